// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The renderer of closed captions carried in the video stream.
package com.a.a.a.i.a;

import android.os.Looper;

public final class f extends com.a.a.a.x {
    public f(com.a.a.a.w source, com.a.a.a.i.f output, Looper looper) {
    }
}
