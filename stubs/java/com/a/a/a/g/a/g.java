// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An ID3 frame, a url link frame: description a.
package com.a.a.a.g.a;

public final class g extends d {
    public String a;
}
