// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The chunk source of a DASH stream; a is its listener.
package com.a.a.a.c;

import android.os.Handler;

public final class DashChunkSource implements com.a.a.a.b.c {
    public interface a {
        void a(int sourceId, com.a.a.a.z drmInitData);
    }

    /**
     * Every argument is ignored here; ExoPlayer's DashChunkSource loads chunks through them.
     */
    public DashChunkSource(com.a.a.a.k.j<com.a.a.a.c.a.d> manifestLoader, e trackSelector, com.a.a.a.j.r dataSource,
            com.a.a.a.b.k.a evaluator, long liveEdgeLatencyMs, long elapsedRealtimeOffsetMs, Handler handler,
            a listener, int sourceId) {
    }
}
