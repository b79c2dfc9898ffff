// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The UTCTiming element of a DASH manifest: scheme and value.
package com.a.a.a.c.a;

public final class k {
    public final String a;
    public final String b;

    k(String schemeIdUri, String value) {
        this.a = schemeIdUri;
        this.b = value;
    }

    @Override
    public String toString() {
        return a + ", " + b;
    }
}
