// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Measures bandwidth; a is the listener of its samples.
package com.a.a.a.j;

public interface d {
    interface a {
        void b(int elapsedMs, long bytes, long bitrate);
    }
}
