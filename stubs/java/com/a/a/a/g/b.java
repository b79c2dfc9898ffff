// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The metadata renderer; a is the output it would hand decoded metadata to.
package com.a.a.a.g;

import android.os.Looper;

public final class b<T> extends com.a.a.a.x {
    public interface a<T> {
        void a(T metadata);
    }

    public b(com.a.a.a.w source, com.a.a.a.g.a.e parser, a<T> output, Looper looper) {
    }
}
