// Stand-in for DBFlow's DatabaseStatement: a compiled SQLite statement taking bound values.
package com.raizlabs.android.dbflow.e.a;

import android.database.sqlite.SQLiteStatement;

public class e {

    private final SQLiteStatement statement;

    public e(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** bindString() */
    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    /** bindNull() */
    public void a(int index) {
        statement.bindNull(index);
    }

    public long executeInsert() {
        // Closes after one insert here, whereas DBFlow's statement stays open until closed.
        try {
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
