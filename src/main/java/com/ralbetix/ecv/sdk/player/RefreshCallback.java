/*
 * Callback, with one int argument, that RefreshManager registers with ChannelManager.
 */
package com.ralbetix.ecv.sdk.player;

interface RefreshCallback {

    void onRefreshRequested(int index);
}
