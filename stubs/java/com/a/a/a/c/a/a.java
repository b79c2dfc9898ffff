// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An adaptation set of a DASH manifest: its type b (0 video, 1 audio, 2 text, -1 unknown) and
// whether it carries content protection.
package com.a.a.a.c.a;

public final class a {
    public final int b;
    private final boolean contentProtection;

    a(int type, boolean contentProtection) {
        this.b = type;
        this.contentProtection = contentProtection;
    }

    public boolean a() {
        return contentProtection;
    }
}
