// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The audio renderer.
package com.a.a.a;

import android.os.Handler;

public final class n extends p {
    public interface a extends p.b {
        void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void a(com.a.a.a.a.b.d e);

        void a(com.a.a.a.a.b.f e);
    }

    public n(w source, o selector, com.a.a.a.d.e drm, boolean playClearSamples, Handler handler, a listener,
            com.a.a.a.a.a capabilities, int streamType) {
    }

    public n(w[] sources, o selector, com.a.a.a.d.e drm, boolean playClearSamples, Handler handler, a listener,
            com.a.a.a.a.a capabilities, int streamType) {
    }
}
