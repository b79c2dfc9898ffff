// Stand-in for the DBFlow type of a generated table's provider field: nothing is called on it.
package com.raizlabs.android.dbflow.c.a;

public interface a {
}
