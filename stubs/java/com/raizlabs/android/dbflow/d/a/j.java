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
        return new j("COUNT(" + m.columns(properties) + ")");
    }

    @Override
    public String getQuery() {
        return query;
    }
}
