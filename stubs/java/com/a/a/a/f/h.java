// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An HLS playlist; a media playlist is this class, a master playlist is e.
package com.a.a.a.f;

public class h {
}
