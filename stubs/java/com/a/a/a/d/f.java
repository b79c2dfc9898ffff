// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The error of DRM that the device does not support; a is the reason.
package com.a.a.a.d;

public final class f extends Exception {
    public final int a;

    public f(int reason) {
        super("Unsupported DRM, reason " + reason);
        this.a = reason;
    }
}
