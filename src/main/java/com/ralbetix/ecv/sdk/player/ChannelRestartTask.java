/*
 * Background job from switchTo that restarts the channel being left, passing its index and the URL
 * captured before currentChannel changed, with both load flags true.
 */
package com.ralbetix.ecv.sdk.player;

final class ChannelRestartTask implements Runnable {

    final ChannelPlayerView2 channelPlayer;
    final int channelIndex;
    final String channelUrl;

    ChannelRestartTask(ChannelPlayerView2 channelPlayer, int channelIndex, String channelUrl) {
        this.channelPlayer = channelPlayer;
        this.channelIndex = channelIndex;
        this.channelUrl = channelUrl;
    }

    @Override
    public final void run() {

        channelPlayer.restartChannel(channelIndex, channelUrl, true, true);
    }

}
