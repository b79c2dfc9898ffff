// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A source of media chunks for a chunk sample source.
package com.a.a.a.b;

public interface c {
}
