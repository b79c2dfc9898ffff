// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// A codec renderer's counters.
package com.a.a.a;

public final class c_2 {
}
