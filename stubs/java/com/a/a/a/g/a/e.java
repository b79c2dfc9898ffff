// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The ID3 metadata parser.
package com.a.a.a.g.a;

public final class e {
}
