// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Selects the variants of an HLS playlist: video (a(context)), audio (a()) or subtitles (b()).
package com.a.a.a.f;

import android.content.Context;

public final class b {
    public static b a(Context context) {
        return new b();
    }

    public static b a() {
        return new b();
    }

    public static b b() {
        return new b();
    }
}
