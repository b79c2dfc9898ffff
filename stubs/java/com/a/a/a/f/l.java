// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Hands out the timestamp adjusters that the chunk sources of one HLS stream share.
package com.a.a.a.f;

public final class l {
}
