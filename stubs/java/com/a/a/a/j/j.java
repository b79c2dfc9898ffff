// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The bandwidth meter that the data sources of one player report to.
package com.a.a.a.j;

import android.os.Handler;

public final class j implements d {
    public j() {
    }

    public j(Handler handler, d.a listener) {
    }
}
