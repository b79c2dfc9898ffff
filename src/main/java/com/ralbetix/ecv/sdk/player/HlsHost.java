/*
 * A single callback that names the channel only by its integer index.
 */
package com.ralbetix.ecv.sdk.player;

/**
 * Client of the native smart-hls library, called back when a channel has a segment.
 */
interface HlsHost {
    void onSegmentReady(int index);
}
