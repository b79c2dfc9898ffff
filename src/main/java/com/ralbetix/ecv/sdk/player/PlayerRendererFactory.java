/*
 * Builds video, audio and text renderers for one manifest URL and hands them to an
 * ExoPlayerWrapper. onPlayerAttached creates a RendererBuilderTask and passes it to the manifest
 * loader together with the wrapper handler's looper. The task's a(Object) callback keeps the
 * manifest and may first look up a timing element. buildRenderers then sets up the
 * drmSessionManager, chunk sources, sample sources and renderers, and calls prepare on the
 * wrapper. onSourceReleased marks the current task cancelled so its later callbacks do nothing.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import com.a.a.a.f_2;
import com.a.a.a.c.DashChunkSource;

import java.io.IOException;

/**
 * Keeps the constructor arguments so each onPlayerAttached can build a fresh task from them.
 */
public final class PlayerRendererFactory implements ExoPlayerWrapper.PlayerHost {

    private RendererBuilderTask builderTask;
    private final Context context;
    private final String url;
    private final String userAgent;
    private final com.a.a.a.d.d drmSession;
    private final boolean secure;

    public PlayerRendererFactory(Context context, String userAgent, String url,
            com.a.a.a.d.d drmSession, boolean secure) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmSession = drmSession;
        this.secure = secure;
    }

    @Override
    public final void onSourceReleased() {
        // The task is flagged rather than stopped: callbacks still in flight arrive, but each one
        // returns without effect.
        if (builderTask != null) {
            builderTask.cancelled = true;
            builderTask = null;
        }
    }

    @Override
    public final void onPlayerAttached(ExoPlayerWrapper listener) {
        // A new task is created on every attach and replaces the field.
        builderTask = new RendererBuilderTask(context, userAgent, url, drmSession,
                listener, secure);
        RendererBuilderTask task = builderTask;
        // The task, which implements com.a.a.a.k.j.b, is passed to the loader as its listener.
        task.manifestLoader.a(task.rendererCallback.handler.getLooper(), task);
    }

    /**
     * The two-argument a overrides take a com.a.a.a.c.a.k element with an IOException or a long;
     * the one-argument ones take an IOException or the manifest object.
     */
    private static final class RendererBuilderTask
            implements com.a.a.a.c.a.l.b, com.a.a.a.k.j.b {

        private com.a.a.a.c.a.d manifest;
        /**
         * Set by onSourceReleased; all four callbacks check it first and return without effect
         * when it is true.
         */
        boolean cancelled;
        private final Context context;
        private final com.a.a.a.d.d drmSession;
        private final com.a.a.a.j.r dataSource;
        /**
         * Defaults to 0 and is set only by the successful timing callback; buildRenderers passes
         * it to every chunk source.
         */
        private long lastUtcOffset;
        final ExoPlayerWrapper rendererCallback;
        final com.a.a.a.k.j<com.a.a.a.c.a.d> manifestLoader;
        private final boolean preferSecure;
        private final String userAgent;

        public RendererBuilderTask(Context context, String userAgent, String url,
                com.a.a.a.d.d drmSession, ExoPlayerWrapper player, boolean preferSecure) {
            this.context = context;
            this.userAgent = userAgent;
            this.drmSession = drmSession;
            this.rendererCallback = player;
            com.a.a.a.c.a.e parser = new com.a.a.a.c.a.e();
            // This data source serves the manifest and timing lookups; buildRenderers creates a
            // separate one for each renderer, built with the bandwidth meter.
            this.dataSource = new com.a.a.a.j.l(context, userAgent);
            this.manifestLoader = new com.a.a.a.k.j<com.a.a.a.c.a.d>(url, this.dataSource, parser);
            this.preferSecure = preferSecure;
        }

        /**
         * A failed timing lookup is logged and rendering still proceeds, with lastUtcOffset
         * unchanged.
         */
        @Override
        public final void a(com.a.a.a.c.a.k element, IOException e) {
            if (!this.cancelled) {
                Log.e("RendererBuilderDash", "Failed to resolve UtcTiming element [" + element + "]", e);
                buildRenderers();
            }
        }

        @Override
        public final void a(com.a.a.a.c.a.k element, long now) {
            if (!this.cancelled) {
                this.lastUtcOffset = now;
                buildRenderers();
            }
        }

        /**
         * A manifest load failure goes straight to the wrapper's handleError, and nothing is
         * built.
         */
        @Override
        public final void a(IOException e) {
            if (!this.cancelled) {
                this.rendererCallback.handleError(e);
            }
        }

        @Override
        public final void a(Object obj) {
            com.a.a.a.c.a.d newManifest = (com.a.a.a.c.a.d) obj;
            if (!this.cancelled) {
                this.manifest = newManifest;
                // Renderers are built at once unless the manifest's d flag is set and its g field
                // is non-null; in that case com.a.a.a.c.a.l.a gets g and this task, and building
                // happens in one of the two-argument callbacks.
                if (!newManifest.d || this.manifest.g == null) {
                    buildRenderers();
                } else {
                    com.a.a.a.c.a.l.a(this.dataSource, this.manifest.g, this.manifestLoader.c(),
                            this);
                }
            }
        }

        private void buildRenderers() {
            // Only the first period, index 0, is inspected and used.
            com.a.a.a.c.a.f period = this.manifest.a(0);
            Handler sourceHandler = this.rendererCallback.handler;
            // One allocator is shared by the three sample sources.
            f_2 allocator = new f_2(new com.a.a.a.j.i(65536));
            // The bandwidth meter reports to the wrapper on the wrapper's handler; it feeds all
            // three renderer data sources and is passed to prepare.
            com.a.a.a.j.j bandwidthMeter = new com.a.a.a.j.j(sourceHandler, this.rendererCallback);
            boolean hasContentProtection = false;

            int i;
            // Adaptation sets whose b field is -1 are skipped; hasContentProtection becomes true
            // if a() returns true for any remaining set.
            for (i = 0; i < period.c.size(); i++) {
                com.a.a.a.c.a.a adaptationSet = period.c.get(i);
                if (adaptationSet.b != -1) {
                    hasContentProtection |= adaptationSet.a();
                }
            }
            // Stays null when no set is protected, in which case filterHdContent stays false.
            com.a.a.a.d.e drmSessionManager = null;
            boolean filterHdContent = false;
            if (hasContentProtection) {
                // With protection present and com.a.a.a.k.x.a below 18, an error constructed with
                // 1 is reported and no renderers are built.
                if (com.a.a.a.k.x.a < 18) {
                    this.rendererCallback.handleError(new com.a.a.a.d.f(1));
                    return;
                } else {
                    try {
                        drmSessionManager = com.a.a.a.d.e.a(this.rendererCallback.getPlaybackLooper(), this.drmSession, null, this.rendererCallback.handler, this.rendererCallback);
                        // The security level is mapped into the reused i: 1 for L1, 3 for L3 and
                        // -1 otherwise. Any value other than 1 turns on filterHdContent, which is
                        // passed to com.a.a.a.c.e.a for the video chunk source. Example: L3 gives
                        // 3, so filtering is on.
                        String securityLevel = drmSessionManager.b("securityLevel");
                        if (securityLevel.equals("L1")) {
                            i = 1;
                        } else {
                            i = securityLevel.equals("L3") ? 3 : -1;
                        }
                        if (i != 1) {
                            filterHdContent = true;
                        }
                    } catch (com.a.a.a.d.f e) {
                        // A failure while creating the manager is reported to the wrapper and ends
                        // the build.
                        this.rendererCallback.handleError(e);
                        return;
                    }
                }
            }

            // preferSecure selects com.a.a.a.o.b; otherwise the local CodecSelector.INSTANCE is
            // used.
            com.a.a.a.o codecSelector = this.preferSecure ? com.a.a.a.o.b : CodecSelector.INSTANCE;

            // Video renderer.
            com.a.a.a.j.l videoDataSource = new com.a.a.a.j.l(this.context, bandwidthMeter, this.userAgent);
            // Only the video chunk source gets a com.a.a.a.b.k.a built on the bandwidth meter,
            // while audio and text pass null. The trailing 0, 1 or 2 on each chunk and sample
            // source matches that renderer's slot in the array.
            DashChunkSource videoChunkSource = new DashChunkSource(this.manifestLoader, com.a.a.a.c.e.a(this.context, true, filterHdContent), videoDataSource, new com.a.a.a.b.k.a(bandwidthMeter), 1000L, this.lastUtcOffset, sourceHandler, this.rendererCallback, 0);
            com.a.a.a.b.f videoSampleSource = new com.a.a.a.b.f(videoChunkSource, allocator, 13107200, sourceHandler, this.rendererCallback, 0);
            com.a.a.a.r videoRenderer = new com.a.a.a.r(this.context, videoSampleSource, codecSelector, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, drmSessionManager, true, sourceHandler, this.rendererCallback, 50);

            // Audio renderer.
            com.a.a.a.j.l audioDataSource = new com.a.a.a.j.l(this.context, bandwidthMeter, this.userAgent);
            DashChunkSource audioChunkSource = new DashChunkSource(this.manifestLoader, com.a.a.a.c.e.a(), audioDataSource, null, 1000L, this.lastUtcOffset, sourceHandler, this.rendererCallback, 1);
            com.a.a.a.b.f audioSampleSource = new com.a.a.a.b.f(audioChunkSource, allocator, 3538944, sourceHandler, this.rendererCallback, 1);
            com.a.a.a.n audioRenderer = new com.a.a.a.n(audioSampleSource, codecSelector, drmSessionManager, true, sourceHandler, this.rendererCallback, com.a.a.a.a.a.a(this.context), AudioManager.STREAM_MUSIC);

            // Text renderer.
            com.a.a.a.j.l textDataSource = new com.a.a.a.j.l(this.context, bandwidthMeter, this.userAgent);
            DashChunkSource textChunkSource = new DashChunkSource(this.manifestLoader, com.a.a.a.c.e.b(), textDataSource, null, 1000L, this.lastUtcOffset, sourceHandler, this.rendererCallback, 2);
            com.a.a.a.b.f textSampleSource = new com.a.a.a.b.f(textChunkSource, allocator, 131072, sourceHandler, this.rendererCallback, 2);
            com.a.a.a.i.g textRenderer = new com.a.a.a.i.g(textSampleSource, this.rendererCallback, sourceHandler.getLooper());

            // The fourth slot stays empty.
            com.a.a.a.aa[] rendererArr = new com.a.a.a.aa[4];
            rendererArr[0] = videoRenderer;
            rendererArr[1] = audioRenderer;
            rendererArr[2] = textRenderer;
            // prepare receives the array and the same bandwidth meter the data sources report to.
            this.rendererCallback.prepare(rendererArr, bandwidthMeter);
        }
    }
}
