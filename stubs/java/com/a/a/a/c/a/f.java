// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A period of a DASH manifest with its adaptation sets c.
package com.a.a.a.c.a;

import java.util.List;

public final class f {
    public final List<a> c;

    f(List<a> adaptationSets) {
        this.c = adaptationSets;
    }
}
