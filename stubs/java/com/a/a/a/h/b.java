// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The chunk source of a SmoothStreaming stream.
package com.a.a.a.h;

public final class b implements com.a.a.a.b.c {
    public b(com.a.a.a.k.j<c> manifestLoader, a trackSelector, com.a.a.a.j.r dataSource,
            com.a.a.a.b.k.a evaluator, long liveEdgeLatencyMs) {
    }
}
