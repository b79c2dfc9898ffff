/*
 * Builds the player's renderers for a manifest-described adaptive source. onPlayerAttached creates
 * a DashManifestCallback that owns the manifest loader and passes it the player handler's looper
 * and itself. On success, the callback creates a DRM session when the manifest carries protection
 * data. It then builds video, audio and text chunk sources that share one allocator and one load
 * control, and calls player.prepare with the renderers. Manifest and DRM failures go to
 * player.handleError instead.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.a.a.a.f_2;

import java.io.IOException;

/**
 * Like the HLS factory, it waits for the manifest before building renderers, and onSourceReleased() flags
 * the pending callback.
 */
public final class DashSourceFactory implements ExoPlayerWrapper.PlayerHost
{
    private final Context context;
    private final String userAgent;
    private final String uri;
    private final com.a.a.a.d.d drmSessionManager;
    private final boolean isLive;

    private DashManifestCallback manifestCallback;


    public DashSourceFactory(Context context, String userAgent, String uri, com.a.a.a.d.d drmSessionManager, boolean isLive)
    {
        this.context = context;
        this.userAgent = userAgent;
        String manifestUri = uri;
        if (!com.a.a.a.k.x.b(uri).endsWith("/manifest")) {
            manifestUri += "/Manifest";
        }
        this.uri = manifestUri;
        this.drmSessionManager = drmSessionManager;
        this.isLive = isLive;
    }

    @Override
    public final void onSourceReleased()
    {
        // The null check makes a second release, or a release before any attach, a no-op.
        if (manifestCallback != null)
        {
            manifestCallback.cancelled = true;
            manifestCallback = null;
        }
    }

    @Override
    public final void onPlayerAttached(ExoPlayerWrapper player)
    {
        // Each attach replaces the stored callback, and only the latest one can be flagged by
        // onSourceReleased.
        manifestCallback = new DashManifestCallback(context, userAgent, uri, drmSessionManager, player, isLive);
        DashManifestCallback callback = manifestCallback;
        callback.manifestLoader.a(callback.player.handler.getLooper(), callback);
    }

    /**
     * Holds everything needed to build the renderers once the loader reports back, together with
     * the cancelled flag set by the factory.
     */
    private static final class DashManifestCallback implements com.a.a.a.k.j.b
    {

        private final Context context;
        private final String userAgent;
        private final com.a.a.a.d.d drmSessionManager;

        final ExoPlayerWrapper player;
        final com.a.a.a.k.j<com.a.a.a.h.c> manifestLoader;
        private final boolean isLive;
        boolean cancelled;
        public DashManifestCallback(Context context, String userAgent, String uri,
                                    com.a.a.a.d.d drmSessionManager, ExoPlayerWrapper player, boolean isLive) {
            this.context = context;
            this.userAgent = userAgent;
            this.drmSessionManager = drmSessionManager;
            this.player = player;
            com.a.a.a.h.d manifestParser = new com.a.a.a.h.d();
            // The manifest is fetched through j.k with the user agent and parsed by h.d.
            this.manifestLoader = new com.a.a.a.k.j<>(uri, new com.a.a.a.j.k(userAgent, null), manifestParser);

            this.isLive = isLive;
        }

        @Override
        public final void a(IOException manifestError)
        {
            // After onSourceReleased(), a manifest error is not passed to the player.
            if (!cancelled) {
                player.handleError(manifestError);
            }
        }

        @Override
        public final void a(Object manifest) {
            // The cast happens before the cancelled check, so a manifest of another type throws
            // even after release.
            com.a.a.a.h.c dashManifest = (com.a.a.a.h.c) manifest;
            if (!cancelled) {
                Handler mainHandler = player.handler;
                com.a.a.a.j.i allocator = new com.a.a.a.j.i(65536);
                f_2 loadControl = new f_2(allocator);
                com.a.a.a.j.j eventListener = new com.a.a.a.j.j(mainHandler, player);

                com.a.a.a.d.e drmSession = null;
                // When dashManifest.e is set, a DRM session is required. If x.a is below 18, the
                // player gets a d.f error with code 1 and no renderers are built.
                if (dashManifest.e != null) {
                    if (com.a.a.a.k.x.a < 18)
                    {
                        player.handleError(new com.a.a.a.d.f(1));
                        return;
                    }
                    try
                    {
                        // A failure to create the session is reported to the player and stops the
                        // build, so prepare is never called.
                        drmSession = new com.a.a.a.d.e(dashManifest.e.a, player.getPlaybackLooper(), drmSessionManager,
                                null, player.handler, player);
                    }
                    catch (com.a.a.a.d.f ex)
                    {
                        player.handleError(ex);
                        return;
                    }
                }
                // Live streams use o.b, and other streams use CodecSelector.INSTANCE; the HLS and
                // Uri factories make the same choice.
                com.a.a.a.o mediaCodecSelector = isLive ? com.a.a.a.o.b : CodecSelector.INSTANCE;

                // Each track gets its own data source factory, while eventListener, loadControl
                // and allocator are shared by all three.
                com.a.a.a.j.l dataSourceFactory = new com.a.a.a.j.l(context, eventListener, userAgent);
                com.a.a.a.h.b videoChunkSource = new com.a.a.a.h.b(manifestLoader, com.a.a.a.h.a.a(context, true, false), dataSourceFactory, new com.a.a.a.b.k.a(eventListener), 30000L);
                // The trailing 0, 1 and 2 given to the sample sources match the array slot that
                // each renderer later takes.
                com.a.a.a.b.f videoSampleSource = new com.a.a.a.b.f(videoChunkSource, loadControl, 13107200, mainHandler, player, 0);
                com.a.a.a.r videoRenderer = new com.a.a.a.r(context, videoSampleSource, mediaCodecSelector, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, drmSession, true, mainHandler, player, 50);

                dataSourceFactory = new com.a.a.a.j.l(context, eventListener, userAgent);
                com.a.a.a.h.b audioChunkSource = new com.a.a.a.h.b(manifestLoader, com.a.a.a.h.a.a(), dataSourceFactory, null, 30000L);
                com.a.a.a.b.f audioSampleSource = new com.a.a.a.b.f(audioChunkSource, loadControl, 3538944, mainHandler, player, 1);
                com.a.a.a.n audioRenderer = new com.a.a.a.n(audioSampleSource, mediaCodecSelector, drmSession, true, mainHandler, player, com.a.a.a.a.a.a(context), AudioManager.STREAM_MUSIC);

                dataSourceFactory = new com.a.a.a.j.l(context, eventListener, userAgent);
                com.a.a.a.h.b textChunkSource = new com.a.a.a.h.b(manifestLoader, com.a.a.a.h.a.b(), dataSourceFactory, null, 30000L);
                com.a.a.a.b.f textSampleSource = new com.a.a.a.b.f(textChunkSource, loadControl, 131072, mainHandler, player, 2);
                com.a.a.a.i.g textRenderer = new com.a.a.a.i.g(textSampleSource, player, mainHandler.getLooper());

                // Four slots are allocated but only three are filled, so slot 3 stays null; the
                // HLS factory puts a metadata renderer there.
                com.a.a.a.aa[] renderers = new com.a.a.a.aa[4];
                renderers[0] = videoRenderer;
                renderers[1] = audioRenderer;
                renderers[2] = textRenderer;
                player.prepare(renderers, eventListener);
            }
        }
    }



}
