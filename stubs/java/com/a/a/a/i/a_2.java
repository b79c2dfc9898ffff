// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A text cue.
package com.a.a.a.i;

public final class a_2 {
}
