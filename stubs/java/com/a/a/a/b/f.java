// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A sample source that loads media chunks from a chunk source.
package com.a.a.a.b;

import android.os.Handler;

import java.io.IOException;

public final class f implements com.a.a.a.w {
    public interface a {
        void a(int sourceId, long length, int type, int trigger, j format, long mediaStartMs, long mediaEndMs);

        void a(int sourceId, long bytesLoaded, int type, int trigger, j format, long mediaStartMs, long mediaEndMs,
                long elapsedRealtimeMs, long loadDurationMs);

        void b(int sourceId, long bytesLoaded);

        void a(int sourceId, IOException e);

        void c(int sourceId, long mediaStartMs, long mediaEndMs);

        void a(int sourceId, j format, int trigger, long mediaTimeMs);
    }

    public f(c chunkSource, com.a.a.a.f_2 loadControl, int bufferSize, Handler handler, a listener, int sourceId) {
    }
}
