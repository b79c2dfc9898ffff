package com.ralbetix.ecv.sdk.player;

/**
 * The DRM callback of a DASH source: the license server url and the key sent along.
 */
final class DrmCallback implements com.a.a.a.d.d {
    final String url;
    final String key;

    DrmCallback(String url, String key) {
        this.url = url;
        this.key = key;
    }
}
