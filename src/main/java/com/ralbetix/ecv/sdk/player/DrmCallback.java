/*
 * Has no state and no methods of its own; any behaviour it has comes from the interface it
 * implements.
 */
package com.ralbetix.ecv.sdk.player;

/**
 * The DRM callback of a DASH source, made with the license server url and the key sent along;
 * the library asks nothing of it here, so it keeps neither.
 */
final class DrmCallback implements com.a.a.a.d.d {
    DrmCallback(String url, String key) {
    }
}
