// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Helpers: a is the platform's SDK level, a(context, name) a user agent, b(s) lower case.
package com.a.a.a.k;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class x {
    public static final int a = Build.VERSION.SDK_INT;

    public static String a(Context context, String applicationName) {
        // Omits the app version and the library tag that ExoPlayer's getUserAgent adds.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    public static String b(String s) {
        return s.toLowerCase(Locale.US);
    }
}
