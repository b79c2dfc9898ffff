// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// The ID3 metadata parser.
package com.a.a.a.g.a;

public final class e {
}
