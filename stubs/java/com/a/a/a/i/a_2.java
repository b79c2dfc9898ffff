// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// A text cue.
package com.a.a.a.i;

public final class a_2 {
}
