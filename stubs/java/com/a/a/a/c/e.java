// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Selects the tracks of a DASH stream: video, audio (a()) or text (b()).
package com.a.a.a.c;

import android.content.Context;

public final class e {
    /**
     * Both flags are ignored here; ExoPlayer filters video representations with them.
     */
    public static e a(Context context, boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
        return new e();
    }

    public static e a() {
        return new e();
    }

    public static e b() {
        return new e();
    }
}
