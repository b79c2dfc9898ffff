// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The audio track; d and f are the errors of setting it up and of writing to it.
package com.a.a.a.a;

public final class b {
    public static final class d extends Exception {
    }

    public static final class f extends Exception {
    }
}
