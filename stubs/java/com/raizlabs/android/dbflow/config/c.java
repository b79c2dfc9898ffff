// Stand-in for DBFlow's DatabaseDefinition: an SQLite database (android.database.sqlite) whose
// tables are made by the model adapters registered with it.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.e.i;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class c {

    private final Map<Class<?>, i> adapters = new LinkedHashMap<>();
    private SQLiteOpenHelper helper;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public void addModelAdapter(i adapter) {
        adapters.put(adapter.g(), adapter);
    }

    public i getModelAdapter(Class<?> table) {
        return adapters.get(table);
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    void open(Context context) {
        helper = new SQLiteOpenHelper(context, getDatabaseName() + ".db", null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (i adapter : adapters.values()) db.execSQL(adapter.d());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only the creation queries run again here, whereas DBFlow also runs the
                // migrations declared for the new version.
                onCreate(db);
            }
        };
    }

    void close() {
        helper.close();
    }
}
