// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The load control that the sample sources of one player share.
package com.a.a.a;

public final class f_2 {
    public f_2(com.a.a.a.j.i allocator) {
    }
}
