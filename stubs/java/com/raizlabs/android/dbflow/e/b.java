// Stand-in for DBFlow's BaseModel: a model that saves itself through its table's model adapter.
package com.raizlabs.android.dbflow.e;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.d.a.e;

public class b implements h {

    /** save(): updates the row with this primary key, or inserts it when there is none */
    public void a() {
        i adapter = FlowManager.getModelAdapter(getClass());
        SQLiteDatabase db = adapter.database().getWritableDatabase();
        if (adapter.b(this)) {
            ContentValues values = new ContentValues();
            adapter.a(values, this);
            e clause = adapter.c(this);
            db.update(adapter.b(), values, clause.query(), clause.args());
        } else {
            com.raizlabs.android.dbflow.e.a.e statement = new com.raizlabs.android.dbflow.e.a.e(db.compileStatement(adapter.e()));
            adapter.a(statement, this, 0);
            statement.executeInsert();
        }
    }
}
