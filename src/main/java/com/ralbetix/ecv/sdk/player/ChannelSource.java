package com.ralbetix.ecv.sdk.player;

/**
 * Identifies the player an event or wiring belongs to.
 */
enum ChannelSource {
    P1, P2, P3,
    /**
     * The channel player views never report TEMP events as channel changes.
     */
    TEMP,
    UNKNOWN
}
