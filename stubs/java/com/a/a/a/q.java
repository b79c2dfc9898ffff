// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Codec lookup; b is the error of a failed lookup.
package com.a.a.a;

public final class q {
    public static final class b extends java.io.IOException {
    }
}
