/*
 * Callback interface with one method, onEvent, that takes a PlayerEvent.
 */
package com.ralbetix.ecv.sdk.player;

interface PlayerEventListener {

    void onEvent(PlayerEvent event);
}
