/*
 * Declares the playback operations a channel player backend offers: lifecycle calls, source
 * selection, channel playback with failover and refresh flags, seeking and a readiness check.
 */
package com.ralbetix.ecv.sdk.player;

import com.ralbetix.ecv.sdk.model.MediaSource;

/**
 * Playback operations used by the channel player views.
 */
interface PlaybackController {
    void prepare(boolean fresh, Action finalizer);

    void setSource(ChannelSource source);

    void pause();

    void start();

    void stop();

    void release();

    void reset();

    void selectSource(ChannelSource source);

    void playChannel(MediaSource source, boolean fresh, boolean canFailover, boolean shouldRefresh);

    /**
     * Return currently played channel.
     */
    MediaSource getCurrentChannel();

    void seekTo(long msec);

    void unbind();

    boolean isReady();
}
