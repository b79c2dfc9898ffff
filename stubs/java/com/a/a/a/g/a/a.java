// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An ID3 frame, an attached picture frame: mime type a, description b.
package com.a.a.a.g.a;

public final class a extends d {
    public String a;
    public String b;
}
