// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A source of samples that renderers read from.
package com.a.a.a;

public interface w {
}
