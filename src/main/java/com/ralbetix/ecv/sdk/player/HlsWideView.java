package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;

/**
 * Wide-layout variant that uses the same per-channel master playlist as HlsView but with the
 * longer switch delays.
 */
public final class HlsWideView extends ChannelPlayerView2 implements PlayerEngine {
    public HlsWideView(Context context, PlayerConfig config) {
        super(context, config);
        // Paired with unregister in release; a view that is never released stays subscribed.
        EventBus.getDefault().register(this);
    }

    /**
     * Only resolved URLs containing "http" are rewritten, e.g. position 2 maps to
     * master2-http.m3u8. Other sources pass through unchanged.
     */
    @Override
    protected final MediaSource resolvePlayableChannel(MediaSource source) {
        if (source.getStreamInfo().getResolvedUrl().contains("http")) {
            int index = channelManager.indexOf(source);
            return MediaSourceFactory.cloneSource(source, HlsDownloader.getMasterUrl(index), source.getStreamInfo().getFormat());
        } else {
            return source;
        }
    }

    @Override
    public final void seekTo(long seekTime) {
        super.seekTo(seekTime);
    }

    @Override
    public final void setDataSource(String mediaUrl) {
        super.setSource("", mediaUrl);
    }

    @Override
    public final void setChannels(List<MediaSource> mediaSources) {
        super.setChannels(mediaSources);
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void setFavouriteChannels(List<Integer> mediaSources) {
        super.setFavouriteChannels(mediaSources);
    }

    @Override
    public final int getDuration() {
        return super.getDuration();
    }

    @Override
    public final boolean isPlaying() {
        return super.isPlaying();
    }

    @Override
    public final void pause() {
        // PlayerEngine's names are shifted as in ChannelPlayerView5: pause starts (or pauses),
        // resume and stop drive the sink.
        super.resumePlayer();
    }

    @Override
    public final void resume() {
        super.stop();
    }

    @Override
    public final void resumePlayer() {
        super.resumePlayer();
    }

    @Override
    public final void nextChannel() {
        super.nextChannel();
    }

    @Override
    public final void previousChannel() {
        super.previousChannel();
    }

    @Override
    public final void stop() {
        super.resume();
    }

    @Override
    public final void release() {
        EventBus.getDefault().unregister(this);
        super.release();
    }

    @Override
    protected final int[] getSwitchDelays() {
        // Each switch delay doubles the previous one.
        return new int[] {600, 1200, 2400};
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(PlayerEvent event) {
        super.onEventMainThread(event);
    }
}
