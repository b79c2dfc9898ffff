// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A codec renderer's counters.
package com.a.a.a;

public final class c_2 {
}
