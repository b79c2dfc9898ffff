// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A SmoothStreaming manifest; e is its protection element, or null.
package com.a.a.a.h;

import java.util.UUID;

public final class c {
    /** The protection of a stream: a is the id of its DRM system. */
    public static final class a {
        public final UUID a;

        a(UUID systemId) {
            this.a = systemId;
        }
    }

    public final a e;

    c(a protection) {
        this.e = protection;
    }
}
