// Stand-in for DBFlow's Method: an SQL function over properties.
package com.raizlabs.android.dbflow.d.a;

import com.raizlabs.android.dbflow.d.a.a.b;

public class j implements b {

    private final String query;

    private j(String query) {
        this.query = query;
    }

    /** count(properties) */
    public static j a(b... properties) {
        StringBuilder columns = new StringBuilder();
        for (b property : properties) {
            if (columns.length() > 0) columns.append(",");
            columns.append(property.getQuery());
        }
        return new j("COUNT(" + (columns.length() == 0 ? "*" : columns) + ")");
    }

    @Override
    public String getQuery() {
        return query;
    }
}
