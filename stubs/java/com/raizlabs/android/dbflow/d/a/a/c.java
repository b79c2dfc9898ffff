// Stand-in for DBFlow's Property: a table column that makes conditions.
package com.raizlabs.android.dbflow.d.a.a;

import com.raizlabs.android.dbflow.d.a.l;

public class c<T> implements b {

    private final String name;

    public c(Class<?> table, String name) {
        // The table argument is ignored here, whereas DBFlow's property keeps it.
        this.name = name;
    }

    @Override
    public String getQuery() {
        return "`" + name + "`";
    }

    /** eq(value): the value is bound as a parameter */
    public l a(final T value) {
        return new l() {
            @Override
            public String query() {
                return value == null ? getQuery() + " IS NULL" : getQuery() + "=?";
            }

            @Override
            public Object value() {
                return value;
            }
        };
    }
}
