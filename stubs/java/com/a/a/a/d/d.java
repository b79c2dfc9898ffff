// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The callback a DRM session manager would send its provisioning and key requests through; the
// stand-in opens no DRM session, so it asks nothing of it.
package com.a.a.a.d;

public interface d {
}
