// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An ID3 frame, a private frame: owner a.
package com.a.a.a.g.a;

public final class f extends d {
    public String a;
}
