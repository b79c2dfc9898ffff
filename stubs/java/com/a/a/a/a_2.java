// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The error a playlist gives when playback fell behind its live window.
package com.a.a.a;

import java.io.IOException;

public final class a_2 extends IOException {
}
