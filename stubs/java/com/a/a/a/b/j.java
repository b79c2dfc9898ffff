// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A media format.
package com.a.a.a.b;

public final class j {
}
