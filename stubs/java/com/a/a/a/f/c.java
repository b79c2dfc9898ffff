// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The chunk source of an HLS stream.
package com.a.a.a.f;

public final class c {
    public c(boolean isMaster, com.a.a.a.j.r dataSource, h playlist, b trackSelector, com.a.a.a.j.d bandwidthMeter,
            l timestampAdjusterProvider, int adaptiveMode) {
    }
}
