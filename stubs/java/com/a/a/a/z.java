// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// DRM data a stream carries.
package com.a.a.a;

public interface z {
}
