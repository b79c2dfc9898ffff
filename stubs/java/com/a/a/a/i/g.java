// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The text renderer.
package com.a.a.a.i;

import android.os.Looper;

public final class g extends com.a.a.a.x {
    public g(com.a.a.a.w source, f output, Looper looper) {
    }
}
