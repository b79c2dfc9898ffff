/*
 * Hosts a SurfaceView inside a RelativeLayout and drives an ExoPlayerWrapper from it, posting
 * progress to the default EventBus tagged with the ChannelSource set by setSource. playChannel
 * skips unchanged sources; otherwise it tears down the current wrapper, picks a URL, builds a new
 * wrapper whose PlayerHost is chosen by stream format, and registers this view and an EventTimer
 * as listeners. The surface callbacks and setSurface hand the Surface to the wrapper whenever both
 * exist, in whichever order they appear. selectSource polls on a Handler, pausing while
 * targetState differs from playerState and starting playback once they match and the player is
 * ready.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.a.a.a.a_2;
import com.a.a.a.h_2;
import com.a.a.a.i_2;
import com.ralbetix.ecv.sdk.layout.LayoutParamsFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream.StreamFormat;

import org.greenrobot.eventbus.EventBus;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

final class VideoPlayerView implements SurfaceHolder.Callback, i_2.c, PlayerHost, PlaybackController, ExoPlayerWrapper.PlaybackListener, ExoPlayerWrapper.MetadataListener, ExoPlayerWrapper.PlayerEventListener {

    //Player UI
    private RelativeLayout container;
    private SurfaceView surfaceView;

    /**
     * True between surfaceCreated and surfaceDestroyed; lets playChannel attach a surface that
     * appeared before the wrapper.
     */
    private boolean surfaceReady;
    /**
     * Set whenever a wrapper is built and on player errors; the next playChannel that gets past
     * its change check calls release on the wrapper and clears it.
     */
    private boolean needsPrepare;

    /**
     * Held only while no wrapper exists and applied when one is built if greater than 0; reset
     * zeroes it when tearing a wrapper down.
     */
    private long pendingSeekMs;

    /**
     * Volatile because the polling task and outside callers read them; resetFlags clears all three
     * together.
     */
    volatile boolean ready = false;
    volatile boolean playing = false;
    volatile boolean paused = false;

    private boolean live = false;
    private boolean autoPlay = true;

    private MediaSource channel;
    private String streamUrl;

    ExoPlayerWrapper player;
    private PlayerEventListener callbacks;
    private Context context;
    private PlayerConfig config;

    /**
     * The role set by setSource; every event this view posts carries it.
     */
    volatile ChannelSource playerState;
    /**
     * Role requested through selectSource; the polling task compares it with playerState by
     * reference.
     */
    volatile ChannelSource targetState;

    /**
     * One manager shared by every instance, accepting cookies only from the original server.
     */
    private static final CookieManager cookieManager = new CookieManager();

    private EventTimer eventLogger;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private String drmUrl;
    private String drmKey;

    VideoPlayerView(Context context, boolean inFullScreen, PlayerConfig config, PlayerEventListener callbacks) {
        super();
        this.config = config;
        this.live = inFullScreen;
        this.context = context;
        this.callbacks = callbacks;

        container = new RelativeLayout(context);
        container.setLayoutParams(LayoutParamsFactory.relativeWrapContent());

        RelativeLayout.LayoutParams params = LayoutParamsFactory.relativeSized(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        surfaceView = new SurfaceView(context);
        surfaceView.setLayoutParams(LayoutParamsFactory.relativeMatchParent());
        surfaceView.getHolder().addCallback(this);
        container.addView(surfaceView);

		// The process-wide default is replaced only when it is not already this manager, so later
		// instances leave it as is.
		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}
    }

    /**
     * The field is stored before setVideoEnabled because that call reads it; nothing reaches the
     * player until the wrapper has a video renderer from prepare.
     */
    private void setSurface(SurfaceHolder holder) {
        if (player != null) {
            player.surface = holder.getSurface();
            player.setVideoEnabled(true);
        }
    }

    /**
     * The flags change only if positionTracker.start() returns normally; an exception is printed
     * and the flags keep their previous values.
     */
    final void startPlayback() {
        if (player != null) {
            try {
                player.positionTracker.start();
                paused = false;
                playing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetFlags() {
        ready = false;
        playing = false;
        paused = false;
    }

    @Override
    public MediaSource getCurrentChannel() {
        return channel;
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        RelativeLayout.LayoutParams params = LayoutParamsFactory.relativeSized(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        surfaceView.setLayoutParams(params);
        container.setLayoutParams(LayoutParamsFactory.relativeSized(width, height));
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // playerState is null until setSource has been called, and the event carries it as is.
        EventBus.getDefault().post(new PlayerEvent(playerState, PlayerEvent.EventType.PLAYER_VIDEO_SIZE_CHANGED, width, height));
    }

    @Override
    public void seekTo(long position) {

        // With a player present the position goes straight through and is not stored.
        //Seek may be called before the player exists, so keep the position and apply it once the player is created
        if (player == null) {
            pendingSeekMs = position;
        } else {
            player.player.a(position);
        }
    }

    @Override
    public void a(h_2 error) {

    }

    /**
     * The CHANNEL_CHANGED event is posted before the change check and carries the previous
     * channel, which is null on the first call.
     */
    @Override
    public void playChannel(MediaSource mediaSource, boolean newSource, boolean fullScreen, boolean lowQuality) {

        PlayerEvent event = new PlayerEvent(playerState, PlayerEvent.EventType.CHANNEL_CHANGED, channel);
        EventBus.getDefault().post(event);

        //Exit if nothing has changed
        if (channel != null && !newSource && (mediaSource.equals(channel) ||
                (mediaSource.getStreamInfo().getResolvedUrl() != null &&
                        channel.getStreamInfo().getResolvedUrl() != null &&
                        mediaSource.getStreamInfo().getResolvedUrl().equals(channel.getStreamInfo().getResolvedUrl())) ||

                (mediaSource.getStreamInfo().getBaseUrl() != null &&
                        channel.getStreamInfo().getBaseUrl() != null &&
                        mediaSource.getStreamInfo().getBaseUrl().equals(channel.getStreamInfo().getBaseUrl())))) {
            // Reached only with an existing channel and newSource false, when the sources are
            // equal or share a non-null resolved URL or base URL; for example a different object
            // with the same base URL stops here.
            return;
        }

        //Store the current channel
        this.channel = mediaSource;
        mediaSource.getUrlProvider().reset();

        resetFlags();

        //Make sure we have a clean slate
        reset();

        //If we have multiple urls choose the appropriate
        String onDemandUrl = mediaSource.getStreamInfo().getResolvedUrl();
        // The resolved URL is preferred; a null or empty one falls back to the base URL, which may
        // itself be null.
        if (TextUtils.isEmpty(onDemandUrl)) onDemandUrl = mediaSource.getStreamInfo().getBaseUrl();

        String streamUrl = onDemandUrl;
        // All three conditions must hold; e.g. lowQuality true with config.preferLowQuality false
        // keeps the URL chosen above.
        if (lowQuality && config.preferLowQuality && !TextUtils.isEmpty(mediaSource.getStreamInfo().getLowUrl())) {
            streamUrl = mediaSource.getStreamInfo().getLowUrl();
        }

        StreamFormat streamFormat = mediaSource.getStreamInfo().getFormat();

        this.streamUrl = streamUrl;

        //setup player
        if (player == null) {

            String userAgent =
                    com.a.a.a.k.x.a(context, "ExoPlayerDemo");

            // A null format is handled as UNKNOWN, whose branch parses the chosen URL into a Uri.
            switch (streamFormat != null ? streamFormat : StreamFormat.UNKNOWN) {
                case HLS:
                    player = new ExoPlayerWrapper(new HlsSourceFactory(context, userAgent, streamUrl, config.playback.live));
                    break;
                case MSS:
                    player = new ExoPlayerWrapper(new DashSourceFactory(context, userAgent, streamUrl,
                            new ManifestCallback(), config.playback.live));
                    break;
                case DASH:
                    player = new ExoPlayerWrapper(new PlayerRendererFactory(context, userAgent, streamUrl,
                            new DrmCallback(drmUrl, drmKey), config.playback.live));
                    break;

                case UNKNOWN:
                    player = new ExoPlayerWrapper(new UriSourceFactory(context, userAgent,
                            Uri.parse(streamUrl), config.playback.live));
                    break;
                default:
                    //Other formats get no source builder
                    player = new ExoPlayerWrapper(null);
                    break;
            }

            // This view receives state, error and size events through the list and metadata
            // through its field.
            player.addListener(this);
            player.playbackListener = this;
            player.metadataListener = this;

            // With the wrapper now present, seekTo passes the position straight to the player;
            // zero or negative values are not applied.
            if (pendingSeekMs > 0) {
                seekTo(pendingSeekMs);
            }

            needsPrepare = true;

            // The timer captures playerState as it is now and its start time from elapsedRealtime;
            // reset logs the elapsed value.
            eventLogger = new EventTimer(playerState);
            eventLogger.startTime = SystemClock.elapsedRealtime();
            Log.d("EventLogger", "start [0]");
            player.addListener(eventLogger);
            player.decoderListener = eventLogger;
            player.errorListener = eventLogger;
        }

        // For a new wrapper, release finds lifecycle 1 and skips player.d(), notifies the host,
        // sets lifecycle 2 so listeners receive state 2, and passes the wrapper to
        // host.onPlayerAttached.
        if (needsPrepare) {
            player.release();
            needsPrepare = false;
        }
        // Covers a surface that was created before this wrapper existed; otherwise surfaceCreated
        // attaches it later.
        if (surfaceReady) {
            setSurface(surfaceView.getHolder());
        }
        player.player.a(false);
    }

    @Override
    public void setSource(ChannelSource mediaSource) {
        this.playerState = mediaSource;
    }

    @Override
    public void onPlayerError(Exception error) {

        // The posted event carries MEDIA_ERROR_UNKNOWN and 0 whatever the exception; release on
        // the wrapper is called only for an h_2 whose cause is an a_2.
        needsPrepare = true;
        EventBus.getDefault().post(new PlayerEvent(playerState, PlayerEvent.EventType.PLAYER_ERROR, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        if (error instanceof h_2 && error.getCause() instanceof a_2) {
            player.release();
        }
    }

    @Override
    public void onMetadata(List<com.a.a.a.g.a.d> metadata) {

        // Of the frame types checked, only com.a.a.a.g.a.f entries reach the log.
        for (com.a.a.a.g.a.d entry : metadata) {
            if (entry instanceof com.a.a.a.g.a.h) {
                com.a.a.a.g.a.h textInformationFrame = (com.a.a.a.g.a.h) entry;
                String.format("ID3 TimedMetadata %s: description=%s, value=%s", textInformationFrame.e,
                        textInformationFrame.a, textInformationFrame.b);
            } else if (entry instanceof com.a.a.a.g.a.f) {
                com.a.a.a.g.a.f privateFrame = (com.a.a.a.g.a.f) entry;
                Log.i("Player_EX", String.format("ID3 TimedMetadata %s: owner=%s", privateFrame.e, privateFrame.a));
            } else if (entry instanceof com.a.a.a.g.a.c) {
                com.a.a.a.g.a.c geobFrame = (com.a.a.a.g.a.c) entry;
                String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s", geobFrame.e,
                        geobFrame.a, geobFrame.b, geobFrame.c);
            } else if (entry instanceof com.a.a.a.g.a.a) {
                com.a.a.a.g.a.a apicFrame = (com.a.a.a.g.a.a) entry;
                String.format("ID3 TimedMetadata %s: mimeType=%s, description=%s", apicFrame.e, apicFrame.a,
                        apicFrame.b);
            } else if (entry instanceof com.a.a.a.g.a.g) {
                com.a.a.a.g.a.g textInformationFrame = (com.a.a.a.g.a.g) entry;
                String.format("ID3 TimedMetadata %s: description=%s", textInformationFrame.e,
                        textInformationFrame.a);
            } else {
                String.format("ID3 TimedMetadata %s", entry.e);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Playback state 4 sets ready and posts PLAYER_PREPARED; ready is cleared again only by
        // resetFlags.
        if (playbackState == 4) {
            ready = true;

            PlayerEvent event = new PlayerEvent(playerState, PlayerEvent.EventType.PLAYER_PREPARED);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void prepare(boolean live, Action state) {
        
    }

    @Override
    public void start() {
        if (player != null) player.setMuted(true);
    }

    Handler handler;
    private Runnable progressTask;

    /**
     * The Handler is created lazily on the calling thread and the Runnable only once, so later
     * calls reuse them; each call posts the task again, and removeCallbacks drops all queued
     * copies.
     */
    @Override
    public void selectSource(ChannelSource mediaSource) {
        targetState = mediaSource;

        if (handler == null) handler = new Handler();
        if (progressTask == null) {
            progressTask = new Runnable() {
                @Override
                public void run() {
                    // Compared by reference; while the roles differ, a playing, unpaused player is
                    // paused and the task re-posts itself.
                    if (targetState != playerState) {
                        if (playing && !paused) {
                            if (player != null) {
                                try {
                                    player.positionTracker.pause();
                                    paused = true;
                                    playing = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Posted with no delay, so the check repeats on every pass of the
                        // handler's looper.
                        handler.post(this);
                        return;
                    }

                    // Starts only once the roles match and the player has reported ready; the task
                    // then stops polling.
                    if (!playing && ready) {
                        startPlayback();
                        handler.removeCallbacks(this);
                        return;
                    }

                    handler.post(this);
                }
            };
        }
        handler.post(progressTask);
    }

    @Override
    public void b(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void stop() {
        player.positionTracker.pause();
    }

    /**
     * Only the underlying player is released; the wrapper, flags and eventLogger are kept.
     */
    @Override
    public void release() {
        if (player != null) {
            player.player.d();
        }
    }

    @Override
    public void pause() {
        startPlayback();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void unbind() {

        // Stops the polling task before teardown; afterwards getSurfaceView returns null.
        if (handler != null) handler.removeCallbacks(progressTask);

        resetFlags();

        reset();

        surfaceView = null;
        container = null;
        context = null;
    }

    /**
     * eventLogger is created together with the wrapper in playChannel, so it is non-null whenever
     * player is. Unlike ExoPlayerWrapper.release, this sets lifecycle 1, nulls the surface without
     * sending it to the player and sends no state change.
     */
    @Override
    public void reset() {
        if (player != null) {
            pendingSeekMs = 0;
            //Tear down the wrapper and release the underlying player
            ExoPlayerWrapper released = this.player;
            released.host.onSourceReleased();
            released.lifecycle = 1;
            released.surface = null;
            released.player.e();
            player = null;
            Log.d("EventLogger", "end [" + eventLogger.elapsed() + "]");
            eventLogger = null;
        }
    }

    @Override
    public View getSurfaceView() {
        return container;
    }

    /**
     * Repeats the PLAYER_PREPARED event for a player that is already ready.
     */
    @Override
    public void showControls() {
        if (ready) {
            PlayerEvent event = new PlayerEvent(playerState, PlayerEvent.EventType.PLAYER_PREPARED);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void hideControls() {

    }

    @Override
    public void toggleFullscreen() {

    }

    @Override
    public boolean isFullscreen() {
        return live;
    }

    @Override
    public int getPosition() {
        // The long position is cast to int, so values beyond Integer.MAX_VALUE wrap; 0 without a
        // wrapper.
        return player != null ? (int) player.getPosition() : 0;
    }

    @Override
    public boolean isLive() {
        // Reports false when no player exists.
        return player == null ? false : player.positionTracker.isPlaying();
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public void q() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set even without a wrapper, so a later playChannel can attach this holder's
        // surface.
        surfaceReady = true;
        setSurface(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        surfaceReady = false;
        // clearSurface sends a null surface to the player through the enable branch.
        if (player != null) {
            player.clearSurface();
        }
    }
}
