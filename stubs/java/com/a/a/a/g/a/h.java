// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An ID3 frame, a text information frame: description a, value b.
package com.a.a.a.g.a;

public final class h extends d {
    public String a;
    public String b;
}
