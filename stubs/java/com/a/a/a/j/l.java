// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The default data source of a player: reads a uri like k does.
package com.a.a.a.j;

import android.content.Context;

public final class l extends k {
    /**
     * The context is unused, so asset and content uris, which ExoPlayer's default source reads,
     * fail here with MalformedURLException.
     */
    public l(Context context, String userAgent) {
        super(userAgent, null);
    }

    public l(Context context, d listener, String userAgent) {
        super(userAgent, null);
    }
}
