/*
 * Background job from a channel-number jump that hands the left channel's index and captured URL
 * to restartChannel, with loadNow and forceLoad true.
 */
package com.ralbetix.ecv.sdk.player;

final class ChannelStartTask implements Runnable {

    final ChannelPlayerView2 view;
    final int channelIndex;
    final String channelUrl;

    ChannelStartTask(ChannelPlayerView2 view, int channelIndex, String channelUrl) {
        this.view = view;
        this.channelIndex = channelIndex;
        this.channelUrl = channelUrl;
    }

    @Override
    public final void run() {
        view.restartChannel(channelIndex, channelUrl, true, true);
    }

}
