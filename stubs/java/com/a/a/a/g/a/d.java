// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// An ID3 frame; e is its id.
package com.a.a.a.g.a;

public abstract class d {
    public String e;
}
