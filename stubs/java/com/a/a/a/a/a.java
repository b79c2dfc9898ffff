// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The device's audio capabilities.
package com.a.a.a.a;

import android.content.Context;

public final class a {
    public static a a(Context context) {
        return new a();
    }
}
