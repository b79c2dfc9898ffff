// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// A media format.
package com.a.a.a.b;

public final class j {
}
