/*
 * Runs on its own thread to activate one channel in the view's channel manager; switchTo uses it
 * when the destination has no loaded content.
 */
package com.ralbetix.ecv.sdk.player;

final class ChannelPrefetchTask implements Runnable {

    final ChannelPlayerView2 view;
    final int channelIndex;

    ChannelPrefetchTask(ChannelPlayerView2 view, int channelIndex) {
        this.view = view;
        this.channelIndex = channelIndex;
    }

    @Override
    public final void run() {

        view.channelManager.activate(channelIndex, false, false, true, false);
    }

}
