/*
 * Wraps a player created with fixed arguments, registering itself as its listener and forwarding
 * the callbacks it implements to optional listener fields or to a copy-on-write list of
 * PlayerEventListeners. prepare pads the renderer array, keeps slots 0 and 1 as video and audio,
 * and moves lifecycle to 3; release moves it to 2 and hands the wrapper back to its PlayerHost.
 * notifyStateChanged folds lifecycle into the state read from the player and notifies listeners
 * only when the (playWhenReady, state) pair changes. The surface field is shared with
 * VideoPlayerView, which sets it before enabling video.
 */
package com.ralbetix.ecv.sdk.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.a.a.a.c.DashChunkSource;
import com.a.a.a.c_2;
import com.a.a.a.g_2;
import com.a.a.a.h_2;
import com.a.a.a.i_2;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerWrapper implements com.a.a.a.b.f.a, DashChunkSource.a, com.a.a.a.d.e.a,
        com.a.a.a.e.h.a, com.a.a.a.f.j.a, com.a.a.a.g.b.a, i_2.c, com.a.a.a.i.f, com.a.a.a.j.d.a,
        com.a.a.a.n.a, com.a.a.a.r.a {
    //Callbacks
    PlaybackListener playbackListener;
    /**
     * The listener fields are set directly by the owner after construction and may stay null; each
     * forwarding callback checks its field before use.
     */
    MetadataListener metadataListener;
    CodecErrorListener errorListener;
    DecoderEventListener decoderListener;
    /**
     * Called without a null check by release here and by VideoPlayerView.reset.
     */
    final PlayerHost host;

    //Components
    final i_2 player;
    final com.a.a.a.k.q positionTracker;
    /**
     * Copy-on-write, so a listener added while a notification loop runs does not break the
     * iteration.
     */
    private final CopyOnWriteArrayList<PlayerEventListener> listeners;
    final Handler handler;

    private c_2 sinkSelector;
    /**
     * Slot 0 of the array given to prepare; release clears it, so setVideoEnabled does nothing
     * until the next prepare.
     */
    private com.a.a.a.aa videoRenderer;
    com.a.a.a.aa audioRenderer;
    private com.a.a.a.j.d trackSelector;

    //Player Events
    //1: idle, 2: building renderers, 3: renderers built
    int lifecycle;
    /**
     * Last pair sent to listeners, used by notifyStateChanged to suppress repeats.
     */
    private boolean playWhenReady;
    private int playbackState;

    /**
     * Set only from input format changes (type 0) while a decoderListener is present; release
     * clears it.
     */
    private com.a.a.a.b.j lastFormat;
    /**
     * Passed to the player on every setVideoEnabled call that gets past its null check;
     * VideoPlayerView sets it before enabling video, and clearSurface and VideoPlayerView.reset
     * null it.
     */
    Surface surface;

    protected ExoPlayerWrapper(PlayerHost host) {

        this.host = host;
        player = i_2.b.a(4, 1000, 5000);
        player.a(this);

        positionTracker = new com.a.a.a.k.q(player);
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();

        // Both start at 1 and playWhenReady starts false, so a first player state of 1 with
        // player.c() false produces no notification.
        playbackState = 1;
        lifecycle = 1;

        player.a(2, -1);
    }

    //Callback
    interface PlaybackListener {
    }

    interface MetadataListener {
        void onMetadata(List<com.a.a.a.g.a.d> metadata);
    }

    interface CodecErrorListener {
        void onVideoError(Exception e);

        void onAudioError(Exception e);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);

        void onDecoderInitError(com.a.a.a.p.a err);

        void onCryptoError(MediaCodec.CryptoException e);

        void onLoadError(IOException err);

        void onVideoDecoderCounters(com.a.a.a.a.b.f counter);

        void onAudioDecoderCounters(com.a.a.a.a.b.d counter);
    }

    interface PlayerEventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    interface DecoderEventListener {
        void onDrmInfo(com.a.a.a.z drmInfo);

        void onInputFormatChanged(com.a.a.a.b.j format, int trigger);

        void onOutputFormatChanged(com.a.a.a.b.j format, int trigger);

        void onDecoderName(String decoderName);

        void onDecoderInitialized(int type, int state, long initializationDurationMs, long totalDurationMs);

        void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDroppedFrames(int count);

        void onAudioSessionId(int sessionId);
    }

    protected interface PlayerHost {
        void onSourceReleased();

        void onPlayerAttached(ExoPlayerWrapper player);
    }

    //Renderer state
    private int getRendererState(int trackIndex) {
        return player.a(trackIndex);
    }

    //ExoPlayer
    public final void addListener(PlayerEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Lifecycle 2 forces state 2; otherwise the player's value is used, with 1 turned into 2 once
     * renderers are built. E.g. lifecycle 3, player state 1, player.c() false, stored pair (false,
     * 1): the reported pair (false, 2) differs, so each listener gets one call and the pair is
     * stored; calling again with the same inputs notifies nobody.
     */
    private void notifyStateChanged() {
        boolean isPlaying = player.c();
        int state;
        if (lifecycle == 2) {
            state = 2;
        } else {
            state = player.b();
            if (lifecycle == 3 && state == 1) {
                state = 2;
            }
        }
        if (playWhenReady != isPlaying || playbackState != state) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayerStateChanged(isPlaying, state);
            }
            playWhenReady = isPlaying;
            playbackState = state;
        }
    }

    final void handleError(Exception e) {
        if (errorListener != null) {
            errorListener.onAudioError(e);
        }
        for (PlayerEventListener listener : listeners) {
            listener.onPlayerError(e);
        }
        // Lifecycle drops to 1 before recomputing, so a player state of 1 is reported as is rather
        // than as 2.
        lifecycle = 1;
        notifyStateChanged();
    }

    public final long getPosition() {
        return player.g();
    }

    final Looper getPlaybackLooper() {
        return player.a();
    }

    /**
     * Does nothing until prepare stores a video renderer. enabled picks player.b, otherwise
     * player.a, each with the constant 1 and the current surface, which may be null.
     */
    public final void setVideoEnabled(boolean enabled) {
        if (videoRenderer != null) {
            if (enabled) {
                player.b(videoRenderer, 1, surface);
            } else {
                player.a(videoRenderer, 1, surface);
            }
        }
    }

    /**
     * Sends 0.0F when muted and 1.0F otherwise, with the constant 1, for audioRenderer, which is
     * passed even while still null before prepare.
     */
    public final void setMuted(boolean muted) {
        if (muted) {
            player.a(audioRenderer, 1, 0.0F);
        } else {
            player.a(audioRenderer, 1, 1.0F);
        }
    }

    /**
     * The array must hold at least four slots; null entries among slots 0 to 3 become new g_2
     * instances, so the player never receives nulls there.
     */
    final void prepare(final com.a.a.a.aa[] renderers, com.a.a.a.j.d trackSelector) {

        for (int i = 0; i < 4; i++) {
            if ((renderers[i] == null)) {
                renderers[i] = new g_2();
            }
        }

        videoRenderer = renderers[0];
        audioRenderer = renderers[1];
        // Cleared first so renderers without a com.a.a.a.p in slot 0 or 1 leave no selector from
        // an earlier prepare; slot 0 wins when both qualify.
        sinkSelector = null;
        if (videoRenderer instanceof com.a.a.a.p) {
            sinkSelector = ((com.a.a.a.p) videoRenderer).a;
        } else if (renderers[1] instanceof com.a.a.a.p) {
            sinkSelector = ((com.a.a.a.p) renderers[1]).a;
        }
        this.trackSelector = trackSelector;
        setVideoEnabled(false);
        player.a(renderers);
        // From here notifyStateChanged reports a player state of 1 as 2, and release calls
        // player.d().
        lifecycle = 3;
    }

    /**
     * The enable branch runs with the surface already null, so player.b receives a null surface.
     */
    public final void clearSurface() {
        surface = null;
        setVideoEnabled(true);
    }

    /**
     * player.d() runs only after prepare (lifecycle 3). Lifecycle 2 then forces the reported state
     * to 2 whatever the player reports, and the host gets this wrapper back last.
     */
    public final void release() {
        if (lifecycle == 3) {
            player.d();
        }
        host.onSourceReleased();
        lastFormat = null;

        videoRenderer = null;
        lifecycle = 2;

        notifyStateChanged();
        host.onPlayerAttached(this);
    }

    //Metadata Event
    @Override
    public final void a(Object metadata) {
        // The cast is unchecked; the list is forwarded only with a metadataListener present and
        // getRendererState(3) not equal to -1.
        List<com.a.a.a.g.a.d> list = (List<com.a.a.a.g.a.d>) metadata;
        if (metadataListener != null && getRendererState(3) != -1) {
            metadataListener.onMetadata(list);
        }
    }

    @Override
    public final void a(int type, long sessionId) {
        if (decoderListener != null) {
            decoderListener.onAudioSessionId(type);
        }
    }

    @Override
    public final void a(int type, long length, int state, int trigger, com.a.a.a.b.j format, long initializationDurationMs, long totalDurationMs) {
        if (decoderListener != null) {
            decoderListener.onDecoderInitialized(type, state, initializationDurationMs, totalDurationMs);
        }
    }

    @Override
    public final void a(int type, long state, int bufferSize, int newValue, com.a.a.a.b.j trigger, long sizeMs, long rawSize, long elapsedSinceLastFeedMs, long average) {
        if (decoderListener != null) {
            decoderListener.onDroppedFrames(type);
        }
    }

    @Override
    public final void a(int type, long state, long effectiveValue) {
        if (decoderListener != null) {
            decoderListener.onAudioUnderrun(type, state, effectiveValue);
        }
    }

    @Override
    public final void b(int type, long elapsedMs) {

    }

    @Override
    public final void c(int type, long state, long duration) {

    }

    @Override
    public final void a(com.a.a.a.a.b.d counter) {
        if (errorListener != null) {
            errorListener.onAudioDecoderCounters(counter);
        }
    }

    @Override
    public final void a(int type, IOException e) {
        if (errorListener != null) {
            errorListener.onLoadError(e);
        }
    }

    @Override
    public final void b(int type, long loadTime, long bandwidth) {
        if (errorListener != null) {
            errorListener.onBandwidthSample(type, loadTime, bandwidth);
        }
    }

    @Override
    public final void a(int type, com.a.a.a.b.j trigger, int mediaTime, long elapsedMs) {
        if (decoderListener != null) {
            // Type 0 records lastFormat and reports an input change, type 1 an output change; any
            // other type is ignored, and with no decoderListener even lastFormat stays unchanged.
            if (type == 0) {
                lastFormat = trigger;
                decoderListener.onInputFormatChanged(trigger, mediaTime);
            } else if (type == 1) {
                decoderListener.onOutputFormatChanged(trigger, mediaTime);
            }
        }
    }

    @Override
    public final void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (PlayerEventListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public final void a(Surface surface) {

    }

    @Override
    public final void a(com.a.a.a.a.b.f counter) {
        if (errorListener != null) {
            errorListener.onVideoDecoderCounters(counter);
        }
    }

    @Override
    public final void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        if (decoderListener != null) {
            decoderListener.onDecoderName(decoderName);
        }
    }

    @Override
    public final void b(Exception e) {
        if (errorListener != null) {
            errorListener.onVideoError(e);
        }
    }

    @Override
    public final void b(boolean playWhenReady, int state) {
        // The arguments are ignored; state is recomputed from the player and lifecycle, so
        // duplicates are filtered.
        notifyStateChanged();
    }

    @Override
    public final void e() {

    }

    @Override
    public final void a(h_2 error) {
        // Unlike handleError, lifecycle is set to 1 without a state recomputation and
        // errorListener is not told.
        lifecycle = 1;
        for (PlayerEventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public final void a(com.a.a.a.p.a decoderInitializationException) {
        if (errorListener != null) {
            errorListener.onDecoderInitError(decoderInitializationException);
        }
    }

    @Override
    public final void a(int type, com.a.a.a.z drmInitData) {
        if (decoderListener != null) {
            decoderListener.onDrmInfo(drmInitData);
        }
    }

    @Override
    public final void a(List<com.a.a.a.i.a_2> list) {
        if (playbackListener != null) {
            getRendererState(2);
        }
    }

    @Override
    public final void q() {

    }

    @Override
    public final void a(MediaCodec.CryptoException e) {
        if (errorListener != null) {
            errorListener.onCryptoError(e);
        }
    }
}
