// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A source of data at a uri; opening it gives the data to read.
package com.a.a.a.j;

import java.io.IOException;
import java.io.InputStream;

public interface r {
    InputStream a(String uri) throws IOException;
}
