// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An ID3 frame; e is its id.
package com.a.a.a.g.a;

public abstract class d {
    public String e;
}
