// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An ID3 frame, a general encapsulated object frame: mime type a, file name b, description c.
package com.a.a.a.g.a;

public final class c extends d {
    public String a;
    public String b;
    public String c;
}
