// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Selects the tracks of a SmoothStreaming stream: video, audio (a()) or text (b()).
package com.a.a.a.h;

import android.content.Context;

public final class a {
    /**
     * Both flags are ignored here; ExoPlayer filters video representations with them.
     */
    public static a a(Context context, boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
        return new a();
    }

    public static a a() {
        return new a();
    }

    public static a b() {
        return new a();
    }
}
