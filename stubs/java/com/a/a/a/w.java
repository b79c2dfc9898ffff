// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// A source of samples that renderers read from.
package com.a.a.a;

public interface w {
}
