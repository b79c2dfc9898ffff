// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The video renderer.
package com.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public final class r extends p {
    public interface a extends p.b {
        void a(int droppedFrames, long elapsedMs);

        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void a(Surface surface);
    }

    public r(Context context, w source, o selector, int scalingMode, long joiningTimeMs, Handler handler,
            a listener, int maxDroppedFrames) {
    }

    public r(Context context, w source, o selector, int scalingMode, long joiningTimeMs, com.a.a.a.d.e drm,
            boolean playClearSamples, Handler handler, a listener, int maxDroppedFrames) {
    }
}
