// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Chooses the codec a renderer would decode with; b is the one for live streams.
package com.a.a.a;

public interface o {
    o b = new o() {
    };
}
