// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// Codec lookup; b is the error of a failed lookup.
package com.a.a.a;

public final class q {
    public static final class b extends java.io.IOException {
    }
}
