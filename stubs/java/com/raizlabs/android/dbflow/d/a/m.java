// Stand-in for DBFlow's Select, with its From and Where steps folded in: it runs the query on the
// model's table through the table's model adapter.
package com.raizlabs.android.dbflow.d.a;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.d.a.a.b;
import com.raizlabs.android.dbflow.e.h;
import com.raizlabs.android.dbflow.e.i;

import java.util.ArrayList;
import java.util.List;

public class m {

    private final b[] properties;
    private i adapter;
    private e where = e.h();

    public m(b... properties) {
        this.properties = properties;
    }

    /** from(table) */
    public m a(Class<?> table) {
        adapter = FlowManager.getModelAdapter(table);
        return this;
    }

    /** where(conditions) */
    public m a(e conditions) {
        where = conditions;
        return this;
    }

    /** the properties' columns, or "*" when there are none */
    static String columns(b... properties) {
        StringBuilder columns = new StringBuilder();
        for (b property : properties) {
            if (columns.length() > 0) columns.append(",");
            columns.append(property.getQuery());
        }
        return columns.length() == 0 ? "*" : columns.toString();
    }

    private String sql() {
        return "SELECT " + columns(properties) + " FROM " + adapter.b()
                + (where.query() == null ? "" : " WHERE " + where.query());
    }

    /** queryList() */
    @SuppressWarnings("unchecked")
    public <T extends h> List<T> b() {
        List<T> list = new ArrayList<>();
        Cursor cursor = adapter.database().getWritableDatabase().rawQuery(sql(), where.args());
        try {
            while (cursor.moveToNext()) {
                h model = adapter.a();
                adapter.a(cursor, model);
                list.add((T) model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** count(): the selected count */
    public long d() {
        return DatabaseUtils.longForQuery(adapter.database().getWritableDatabase(), sql(), where.args());
    }
}
