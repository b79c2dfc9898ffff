// Stand-in for DBFlow's Delete: removes the rows of a model's table that meet the conditions.
package com.raizlabs.android.dbflow.d.a;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.i;

public class f {

    /** table(table, conditions) */
    public static void a(Class<?> table, l... conditions) {
        i adapter = FlowManager.getModelAdapter(table);
        e where = e.h();
        for (l condition : conditions) where.a(condition);
        adapter.database().getWritableDatabase().delete(adapter.b(), where.query(), where.args());
    }
}
