// Stand-in for DBFlow's Model interface: a row that a model adapter reads and writes.
package com.raizlabs.android.dbflow.e;

public interface h {
}
