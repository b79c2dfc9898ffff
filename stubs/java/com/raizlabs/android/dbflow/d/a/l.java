// Stand-in for DBFlow's SQLCondition: SQL with at most one "?" and the value bound to it.
package com.raizlabs.android.dbflow.d.a;

public interface l {
    String query();

    Object value();
}
