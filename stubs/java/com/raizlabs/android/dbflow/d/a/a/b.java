// Stand-in for DBFlow's IProperty: a column or function named in a query.
package com.raizlabs.android.dbflow.d.a.a;

public interface b {
    String getQuery();
}
