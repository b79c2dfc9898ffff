// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// The error a playlist gives when playback fell behind its live window.
package com.a.a.a;

import java.io.IOException;

public final class a_2 extends IOException {
}
