// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Picks the format of the next chunk; a adapts it to the measured bandwidth.
package com.a.a.a.b;

public interface k {
    final class a implements k {
        public a(com.a.a.a.j.d bandwidthMeter) {
        }
    }
}
