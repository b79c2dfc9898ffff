// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// An HLS playlist; a media playlist is this class, a master playlist is e.
package com.a.a.a.f;

public class h {
}
