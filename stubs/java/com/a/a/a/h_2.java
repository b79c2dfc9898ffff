// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The error a player reports to its listeners.
package com.a.a.a;

public final class h_2 extends Exception {
    public h_2(Throwable cause) {
        super(cause);
    }
}
