package com.ralbetix.ecv.sdk.player;

/**
 * The DRM callback of a SmoothStreaming source: its license requests go to the server that its
 * manifest names, so it is given nothing.
 */
final class ManifestCallback implements com.a.a.a.d.d {
}
