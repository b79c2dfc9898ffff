// Stand-in for DBFlow's ModelAdapter: the generated mapping of one model class to its table.
// It registers itself with the database definition it is made for.
package com.raizlabs.android.dbflow.e;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.c;

public abstract class i {

    private final c database;

    public i(c database) {
        this.database = database;
        database.addModelAdapter(this);
    }

    public c database() {
        return database;
    }

    /** newInstance() */
    public abstract h a();

    /** bindToInsertValues() */
    public abstract void a(ContentValues values, h model);

    /** loadFromCursor() */
    public abstract void a(Cursor cursor, h model);

    /** bindToInsertStatement() */
    public abstract void a(com.raizlabs.android.dbflow.e.a.e statement, h model, int start);

    /** exists() */
    public abstract boolean b(h model);

    /** getPrimaryConditionClause() */
    public abstract com.raizlabs.android.dbflow.d.a.e c(h model);

    /** getTableName() */
    public abstract String b();

    /** getCreationQuery() */
    public abstract String d();

    /** getInsertStatementQuery() */
    public abstract String e();

    /** getModelClass() */
    public abstract Class<? extends h> g();
}
