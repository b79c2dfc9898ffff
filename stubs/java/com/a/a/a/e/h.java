// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A sample source that would extract samples from one media uri.
package com.a.a.a.e;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

public final class h implements com.a.a.a.w {
    public interface a {
        void a(int sourceId, IOException e);
    }

    public h(Uri uri, com.a.a.a.j.r dataSource, com.a.a.a.j.i allocator, int bufferSize, Handler handler, a listener,
            int sourceId) {
    }
}
