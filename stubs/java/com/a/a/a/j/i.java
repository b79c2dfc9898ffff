// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Hands out the buffer memory of one player, in pieces of the given size.
package com.a.a.a.j;

public final class i {
    public i(int individualAllocationSize) {
    }
}
