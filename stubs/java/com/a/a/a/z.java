// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a), a renderer: no decoding, no network.
// DRM data a stream carries.
package com.a.a.a;

public interface z {
}
