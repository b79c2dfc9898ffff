// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A DASH manifest: d tells a dynamic (live) one, g is its UTCTiming element or null.
package com.a.a.a.c.a;

import java.util.List;

public final class d {
    public final boolean d;
    public final k g;
    private final List<f> periods;

    d(boolean dynamic, k utcTiming, List<f> periods) {
        this.d = dynamic;
        this.g = utcTiming;
        this.periods = periods;
    }

    public f a(int index) {
        return periods.get(index);
    }
}
