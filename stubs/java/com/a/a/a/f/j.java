// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The sample source of an HLS stream.
package com.a.a.a.f;

import android.os.Handler;

public final class j implements com.a.a.a.w {
    public interface a extends com.a.a.a.b.f.a {
    }

    public j(c chunkSource, com.a.a.a.f_2 loadControl, int bufferSize, Handler handler, a listener, int sourceId) {
    }
}
