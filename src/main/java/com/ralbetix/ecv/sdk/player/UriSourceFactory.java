/*
 * Prepares the player for a source that needs no manifest, building its video, audio and text
 * renderers at attach time and calling player.prepare right away.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

/**
 * Builds every renderer directly from one uri through a single sample source. No manifest is
 * fetched, so onSourceReleased() has nothing to stop.
 */
public final class UriSourceFactory implements ExoPlayerWrapper.PlayerHost
{
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final boolean isLive;

    public UriSourceFactory(Context context, String userAgent, Uri uri, boolean isLive)
    {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.isLive = isLive;
    }

    @Override
    public final void onSourceReleased()
    {
        // Do nothing.
    }

    @Override
    public final void onPlayerAttached(ExoPlayerWrapper player)
    {
        com.a.a.a.j.i allocator = new com.a.a.a.j.i(65536);
        Handler mainHandler = player.handler;

        // Live streams use o.b, and other streams use CodecSelector.INSTANCE, as in the other
        // factories.
        com.a.a.a.o mediaCodecSelector = isLive ? com.a.a.a.o.b : CodecSelector.INSTANCE;

        // The second argument is null here, whereas the DASH factory passes the player.
        com.a.a.a.j.j eventListener = new com.a.a.a.j.j(mainHandler, null);
        com.a.a.a.j.l dataSourceFactory = new com.a.a.a.j.l(context, eventListener, userAgent);
        // All three renderers read from this one sample source, so its buffer size is shared by
        // every track.
        com.a.a.a.e.h sampleSource = new com.a.a.a.e.h(uri, dataSourceFactory, allocator, 16777216, mainHandler, player, 0);
        com.a.a.a.r videoRenderer = new com.a.a.a.r(context, sampleSource, mediaCodecSelector, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, player, 50);
        com.a.a.a.n audioRenderer = new com.a.a.a.n(sampleSource, mediaCodecSelector, null, true, mainHandler, player, com.a.a.a.a.a.a(context), AudioManager.STREAM_MUSIC);
        com.a.a.a.i.g textRenderer = new com.a.a.a.i.g(sampleSource, player, mainHandler.getLooper());

        // Slot 3 stays null because no metadata renderer is built for this source.
        com.a.a.a.aa[] renderers = new com.a.a.a.aa[4];
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        player.prepare(renderers, eventListener);
    }

}
