/*
 * Builds the player's renderers for an HLS source after its manifest loads. onPlayerAttached
 * creates an HlsManifestCallback whose loader fetches uri through j.l and parses it with f.i. On
 * success, the callback checks whether the manifest lists separate audio and subtitle renditions
 * and builds chunk sources, sample sources and renderers to match. All of them share one
 * allocator, one load control and one playlist object, and the result goes to player.prepare.
 * Video and metadata always come from the video sample source, and audio and text fall back to it
 * when no separate rendition is listed.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.a.a.a.f_2;

import java.io.IOException;

/**
 * Renderers are built only once the manifest arrives. onSourceReleased() flags the pending callback so a
 * late result or error is ignored.
 */
public final class HlsSourceFactory implements ExoPlayerWrapper.PlayerHost
{
    private final Context context;
    private final String userAgent;
    private final String uri;

    private HlsManifestCallback manifestCallback;
    private final boolean isLive;

    public HlsSourceFactory(Context context, String userAgent, String uri, boolean isLive)
    {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.isLive = isLive;
    }

    @Override
    public final void onSourceReleased()
    {
        // The loader is not stopped here. Setting cancelled makes both callbacks ignore whatever
        // still arrives, and dropping the reference makes a second onSourceReleased() a no-op.
        if (manifestCallback != null)
        {
            manifestCallback.cancelled = true;
            manifestCallback = null;
        }
    }

    @Override
    public final void onPlayerAttached(ExoPlayerWrapper player)
    {
        // No DRM manager is involved here, unlike the DASH factory, and the renderers get no DRM
        // session.
        manifestCallback = new HlsManifestCallback(context, userAgent, uri, player, isLive);
        HlsManifestCallback callback = manifestCallback;
        callback.manifestLoader.a(callback.player.handler.getLooper(), callback);
    }



    private static final class HlsManifestCallback implements com.a.a.a.k.j.b
    {
        private final Context context;
        private final String userAgent;

        final ExoPlayerWrapper player;
        final com.a.a.a.k.j<com.a.a.a.f.h> manifestLoader;
        boolean cancelled;
        private final boolean isLive;

        public HlsManifestCallback(Context context, String userAgent, String uri, ExoPlayerWrapper player, boolean isLive)
        {
            this.context = context;
            this.userAgent = userAgent;
            this.player = player;
            com.a.a.a.f.i parser = new com.a.a.a.f.i();
            // The manifest is fetched through j.l with the context and user agent, whereas the
            // DASH factory uses j.k.
            this.manifestLoader = new com.a.a.a.k.j<>(uri, new com.a.a.a.j.l(context, userAgent), parser);
            this.isLive = isLive;
        }

        @Override
        public final void a(IOException manifestError)
        {
            // After onSourceReleased(), a manifest error is not passed to the player.
            if (!cancelled)
            {
                player.handleError(manifestError);
            }
        }

        @Override
        public final void a(Object manifest)
        {
            // The cast happens before the cancelled check, so a manifest of another type throws
            // even after release.
            com.a.a.a.f.h hlsManifest = (com.a.a.a.f.h) manifest;
            if (!cancelled)
            {
                Handler mainHandler = player.handler;
                com.a.a.a.j.i allocator = new com.a.a.a.j.i(65536);
                f_2 loadControl = new f_2(allocator);
                // Built with no arguments, unlike the DASH and Uri factories, which pass the main
                // handler.
                com.a.a.a.j.j eventListener = new com.a.a.a.j.j();
                com.a.a.a.j.l dataSourceFactory;
                com.a.a.a.j.l dataSourceFactory2;
                com.a.a.a.j.l dataSourceFactory3;
                boolean haveSubtitles = false;
                boolean haveAudios = false;
                // Only an f.e manifest can declare separate renditions: a non-empty c turns
                // subtitles on and a non-empty b turns audio on. For example, an f.e with an empty
                // c and a non-empty b gives haveAudios true and haveSubtitles false.
                if (hlsManifest instanceof com.a.a.a.f.e) {
                    haveSubtitles = !((com.a.a.a.f.e) hlsManifest).c.isEmpty();
                    haveAudios = !((com.a.a.a.f.e) hlsManifest).b.isEmpty();
                }
                // This one playlist object is passed to every chunk source built below.
                com.a.a.a.f.l playlist = new com.a.a.a.f.l();

                com.a.a.a.o mediaCodecSelector = isLive ? com.a.a.a.o.b : CodecSelector.INSTANCE;

                dataSourceFactory = new com.a.a.a.j.l(context, eventListener, userAgent);
                // Only the video chunk source gets true as its first argument.
                com.a.a.a.f.c videoChunkSource = new com.a.a.a.f.c(true, dataSourceFactory, hlsManifest, com.a.a.a.f.b.a(context), eventListener, playlist, 1);
                com.a.a.a.f.j videoSampleSource = new com.a.a.a.f.j(videoChunkSource, loadControl, 16646144, mainHandler, player, 0);
                com.a.a.a.r videoRenderer = new com.a.a.a.r(context, videoSampleSource, mediaCodecSelector, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, player, 50);
                // Metadata is read from the video sample source, so it exists even without extra
                // renditions.
                com.a.a.a.g.b metadataRenderer = new com.a.a.a.g.b<>(videoSampleSource, new com.a.a.a.g.a.e(), player, mainHandler.getLooper());
                com.a.a.a.n audioRenderer;
                if (haveAudios) {
                    dataSourceFactory2 = new com.a.a.a.j.l(context, eventListener, userAgent);
                    com.a.a.a.f.c audioChunkSource = new com.a.a.a.f.c(false, dataSourceFactory2, hlsManifest, com.a.a.a.f.b.a(), eventListener, playlist, 1);
                    com.a.a.a.f.j audioSampleSource = new com.a.a.a.f.j(audioChunkSource, loadControl, 3538944, mainHandler, player, 1);
                    // With a separate audio rendition, the audio renderer reads from both the
                    // video and the audio sample sources.
                    audioRenderer = new com.a.a.a.n(new com.a.a.a.w[]{videoSampleSource, audioSampleSource}, mediaCodecSelector, null, true, player.handler, player, com.a.a.a.a.a.a(context), AudioManager.STREAM_MUSIC);
                } else {
                    // Without one, audio is taken from the video sample source alone.
                    audioRenderer = new com.a.a.a.n(videoSampleSource, mediaCodecSelector, null, true, player.handler, player, com.a.a.a.a.a.a(context), AudioManager.STREAM_MUSIC);
                }
                com.a.a.a.x textRenderer;
                if (haveSubtitles)
                {
                    dataSourceFactory3 = new com.a.a.a.j.l(context, eventListener, userAgent);
                    com.a.a.a.f.c textChunkSource = new com.a.a.a.f.c(false, dataSourceFactory3, hlsManifest, com.a.a.a.f.b.b(), eventListener, playlist, 1);
                    com.a.a.a.f.j textSampleSource = new com.a.a.a.f.j(textChunkSource, loadControl, 131072, mainHandler, player, 2);
                    textRenderer = new com.a.a.a.i.g(textSampleSource, player, mainHandler.getLooper());
                }
                else
                {
                    // Without subtitle renditions, i.a.f reads text from the video sample source
                    // instead of an i.g over its own source.
                    textRenderer = new com.a.a.a.i.a.f(videoSampleSource, player, mainHandler.getLooper());
                }
                // The slot order is fixed as video 0, audio 1, text 2 and metadata 3; the order of
                // the assignments below does not matter.
                com.a.a.a.aa[] renderers = new com.a.a.a.aa[4];
                renderers[0] = videoRenderer;
                renderers[1] = audioRenderer;
                renderers[3] = metadataRenderer;
                renderers[2] = textRenderer;
                player.prepare(renderers, eventListener);
            }
        }
    }

}
