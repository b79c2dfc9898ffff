// Stand-in for DBFlow's FlowManager (not served by any registry): it opens the app's database
// definition, found by DBFlow's rule as the generated class "AppDatabase" beside the Application
// class, and hands out its model adapters.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.e.i;

public class FlowManager {

    private static c database;

    /** init(context) */
    public static void a(Context context) {
        Context app = context.getApplicationContext();
        try {
            database = (c) Class.forName(app.getClass().getPackage().getName() + ".AppDatabase")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no database definition beside " + app.getClass().getName(), e);
        }
        database.open(app);
    }

    /** destroy() */
    public static void b() {
        if (database != null) database.close();
        database = null;
    }

    public static i getModelAdapter(Class<?> table) {
        // A class with no registered adapter gives null in this stub, whereas DBFlow's FlowManager
        // throws.
        return database.getModelAdapter(table);
    }
}
