// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The empty renderer that fills an unused slot.
package com.a.a.a;

public final class g_2 extends aa {
}
