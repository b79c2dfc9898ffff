/*
 * Wraps one core player view and a centered progress bar in a RelativeLayout, and plays one
 * channel at a time, posting player callbacks as PlayerEvent objects on the default EventBus.
 * playChannel picks a URL, opens a load-time entry and registers this instance as the player's
 * listener. onPrepared then pauses the stream, keeps the IMediaPlayer and sets prepared. The poll
 * loop begun by selectSource starts playback once currentState matches the targetState given to
 * setSource and the stream is prepared. unbind tears down the handlers, views and media player,
 * and methods that dereference the player fail after it.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralbetix.ecv.sdk.layout.LayoutParamsFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Registers itself in playChannel for all seven IMediaPlayer callbacks it implements, so one
 * instance handles every callback from its player.
 */
final class ChannelPlayer
        implements
        PlayerHost,
        PlaybackController,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoLayoutSizeChangedListener {

    /**
     * Counter for keeping track of number of player object.
     */
    public static int instanceCount = 0;

    /*
     * Player properties
     */
    private PlayerConfig config;

    private Context context;

    /**
     * Channel last accepted by playChannel, which compares against it to skip reloading the same
     * stream; onError sets it to null so that the next playChannel call always reloads.
     */
    private MediaSource channel;

    /**
     * Keyed by URL: playChannel opens an entry with startEntry, and onPrepared closes it through
     * updateLoadingEntry using currentUrl.
     */
    private TimingTracker loadTimer;

    /**
     * Shown by playChannel when buffer is true, and hidden again by onPrepared or by an error that
     * is not retried.
     */
    private ProgressBar progressBar;

    /**
     * Root view returned by getSurfaceView; it holds the player view and the progress bar, and
     * setSurfaceSize resizes it.
     */
    private RelativeLayout container;

    /**
     * Last width and height passed to setSurfaceSize.
     */
    private Point videoSize;

    /**
     * Created lazily by selectSource on the calling thread, and runs pollRunnable.
     */
    Handler pollHandler;

    /**
     * Null until the first onPrepared stores the prepared IMediaPlayer; pauseMediaPlayer,
     * startPlayback and unbind act only when it is set.
     */
    IMediaPlayer mediaPlayer;

    /**
     * Written by setSource; the poll loop waits until currentState equals it, and every
     * PlayerEvent posted here is tagged with it.
     */
    volatile ChannelSource targetState;

    /**
     * Starts as ChannelSource.UNKNOWN and is changed only by selectSource.
     */
    volatile ChannelSource currentState;

    private float volume = 0F;

    private boolean autoStart = true;

    private Handler retryHandler;

    /**
     * URL chosen by the last playChannel call, reused by onPrepared to close the matching
     * load-time entry.
     */
    private String currentUrl;

    private Handler timeoutHandler;

    private Runnable timeoutRunnable;

    /**
     * Helper flag for indicating player ready.
     */
    volatile boolean prepared = false;

    /**
     * Helper flag for indicating active playback.
     */
    volatile boolean playing = false;

    /**
     * Set by pauseMediaPlayer and cleared by startPlayback and resetFlags; the poll loop pauses
     * only while playing is true and paused is false.
     */
    volatile boolean paused = false;

    /**
     * Core player object.
     */
    private tv.danmaku.ijk.media.a.a player;

    /**
     * Helper flag for indicating live channel.
     */
    private boolean live = false;

    /**
     * Set by prepare; when it is true, onCompletion calls player.a(0L) before posting the
     * completion event.
     */
    boolean looping = false;

    /**
     * Constructs {@link ChannelPlayer} object with given parameters.
     * 
     * @param context used to construct the core player view.
     * @param isLive whether the channel is live.
     * @param config buffering and playback configuration.
     */
    public ChannelPlayer(Context context, boolean isLive, PlayerConfig config) {
        // Decremented again in unbind, so the count tracks instances that have not yet been
        // unbound.
        instanceCount++;

        this.config = config;

        live = isLive;

        this.context = context;

        /** Initializes timer for bookkeeping the video load time. */
        loadTimer = new TimingTracker();

        /** Initializes media player object. */
        player = new tv.danmaku.ijk.media.a.a(context, 1);
        // With lowLatency, the fixed minimal values below replace every buffering value from
        // config; the avSyncType and OpenSL ES settings come from config in both cases.
        if (!config.lowLatency) {
            if (player != null) {
                player.setHighWaterMarkInBytes(config.highWaterMarkInBytes);
                player.setStartHighWaterMarkInMs(config.startHighWaterMarkInMs);
                player.setNextHighWaterMarkInMs(config.nextHighWaterMarkInMs);
                player.setMaxHighWaterMarkInMs(config.maxHighWaterMarkInMs);
                player.setMaxQueueSize(config.maxQueueSize);
                player.setMinFrames(config.minFrames);
            }
        } else { // Minimal buffering settings.
            if (player != null) {
                player.setHighWaterMarkInBytes(1000);
                player.setStartHighWaterMarkInMs(1);
                player.setNextHighWaterMarkInMs(1);
                player.setMaxHighWaterMarkInMs(100);
                player.setMaxQueueSize(100);
                player.setMinFrames(1);
            }
        }
        if (player != null) {
            player.setAvSyncType(config.avSyncType);
        }
        if (player != null) {
            player.setOpenSLESenabled(config.openSLESEnabled);

        }

        /** Initializes UI elements. */
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);

        /** Builds a container for the player and progress bar. */
        container = new RelativeLayout(context);
        container.setLayoutParams(LayoutParamsFactory.relativeWrapContent());

        /** Sets the layout of the core player. */
        player.setLayoutParams(LayoutParamsFactory.relativeMatchParent());

        // The progress bar is a fixed 100 by 100 square, centered over the player view.
        final RelativeLayout.LayoutParams layoutParams = LayoutParamsFactory.relativeSized(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setBackgroundResource(android.R.color.transparent);

        // The player is added first, so the progress bar added after it draws on top.
        container.addView(player);
        container.addView(progressBar);

        videoSize = new Point();

        currentState = ChannelSource.UNKNOWN;

        // Both handlers use the Looper of the constructing thread, so the constructor must run on
        // a thread that has one, such as the main thread.
        timeoutHandler = new Handler();
        retryHandler = new Handler();
    }

    /**
     * Pauses media player.
     */
    static void pauseMediaPlayer(ChannelPlayer self) {
        // Does nothing before the first onPrepared; if pause throws, the stack trace is printed
        // and the flags keep their old values.
        if (self.mediaPlayer != null) {
            try {
                self.mediaPlayer.pause();
                self.paused = true;
                self.playing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts media player.
     */
    final void startPlayback() {
        // Same guard as pauseMediaPlayer: a no-op until onPrepared has stored mediaPlayer, and the
        // flags change only if start returns normally.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                paused = false;
                playing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called for each new channel and on unbind, so that isReady and the poll loop wait for a
     * fresh onPrepared.
     */
    private void resetFlags() {
        prepared = false;
        playing = false;
        paused = false;
    }

    @Override
    public final MediaSource getCurrentChannel() {
        return channel;
    }

    @Override
    public final void setSurfaceSize(int width, int height) {

        // The player view and its container both take the given size, and the player is centered
        // in both directions.
        final RelativeLayout.LayoutParams layoutParams = LayoutParamsFactory.relativeSized(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        player.setLayoutParams(layoutParams);

        player.requestLayout();
        player.invalidate();
        videoSize.x = width;
        videoSize.y = height;

        container.setLayoutParams(LayoutParamsFactory.relativeSized(width, height));
    }

    @Override
    public final void seekTo(long position) {
        // The position is narrowed to int, so values above Integer.MAX_VALUE wrap before they
        // reach the player.
        player.a((int) position);
    }

    @Override
    public final void playChannel(MediaSource channel, boolean reset, boolean buffer, boolean alternate) {

        // This first event carries the channel that was playing before the call, and it is posted
        // even when the request is then ignored.
        PlayerEvent event = new PlayerEvent(targetState, PlayerEvent.EventType.CHANNEL_CHANGED, this.channel);
        EventBus.getDefault().post(event);

        // Unless reset is true, the request is ignored when it equals the current channel or
        // shares its non-null resolved URL or base URL; for example, two different sources with
        // the same resolved URL do not reload. The first call, made while no channel is set,
        // always proceeds.
        if (this.channel != null && !reset && (channel.equals(this.channel)
                || ((channel.getStreamInfo().getResolvedUrl() != null && this.channel.getStreamInfo().getResolvedUrl() != null)
                        && channel.getStreamInfo().getResolvedUrl().equals(this.channel.getStreamInfo().getResolvedUrl())
                || ((channel.getStreamInfo().getBaseUrl() != null && this.channel.getStreamInfo().getBaseUrl() != null)
                        && channel.getStreamInfo().getBaseUrl().equals(this.channel.getStreamInfo().getBaseUrl()))))) {

            return;
        }

        this.channel = channel;

        // The second event carries the newly accepted channel.
        event = new PlayerEvent(targetState, PlayerEvent.EventType.CHANNEL_CHANGED, this.channel);
        EventBus.getDefault().post(event);

        // Flags are cleared before loading, so the poll loop cannot start the new stream before
        // its own onPrepared arrives.
        resetFlags();

        // The primary URL wins; getBaseUrl is used only when it is null or empty.
        String url = channel.getStreamInfo().getResolvedUrl();

        if (TextUtils.isEmpty(url)) {
            url = channel.getStreamInfo().getBaseUrl();
        }

        // Uses the alternate URL when requested, enabled in the config and not empty.
        if (alternate && config.preferLowQuality) {

            String tmp = channel.getStreamInfo().getLowUrl();

            if (!TextUtils.isEmpty(tmp)) {

                url = tmp;
            }
        }

        if (buffer) {

            progressBar.setVisibility(View.VISIBLE);
        }

        // Logs the URL provider's address, which can differ from the url actually loaded below.
        Log.i(ChannelPlayer.this.getClass().getSimpleName(),
                "Change channel: " + this.channel.getUrlProvider().getUrl());

        currentUrl = url;

        // The error and prepared listeners are attached before the load call, and the other five
        // after it.
        player.setOnErrorListener(ChannelPlayer.this);
        player.setOnPreparedListener(ChannelPlayer.this);
        // Timing starts just before the load call, and onPrepared closes the entry keyed by this
        // same url.
        loadTimer.startEntry(url, this.channel.getUrlProvider().getUrl());
        player.a(url, live);
        player.setOnInfoListener(ChannelPlayer.this);
        player.setOnSeekCompleteListener(ChannelPlayer.this);
        player.setOnBufferingUpdateListener(ChannelPlayer.this);
        player.setOnCompletionListener(ChannelPlayer.this);
        player.setOnVideoLayoutSizeChangedListener(ChannelPlayer.this);
    }

    @Override
    public final void setSource(ChannelSource state) {
        // Only records the target; the poll loop started by selectSource reads it on its next
        // pass.
        targetState = state;
    }

    @Override
    public final void prepare(boolean looping, Action action) {
        // Stores looping for onCompletion.
        this.looping = looping;
    }

    @Override
    public final void start() {
        player.a(0.0F, 0.0F);
    }

    @Override
    public final void selectSource(ChannelSource state) {

        // The poll loop compares this value with targetState on every pass.
        currentState = state;

        if (pollHandler == null) {
            pollHandler = new Handler();
        }

        // The runnable is built once and reused, so unbind can remove the same instance.
        if (pollRunnable == null) {
            pollRunnable = new Runnable() {

                @Override
                public void run() {

                    // While the selected and target sources differ, a playing stream is paused and
                    // the runnable reposts itself with no delay, so it keeps running on the
                    // handler thread until setSource or selectSource makes them equal. Example:
                    // with targetState A, selectSource(B) pauses playback and spins until
                    // setSource(B) is called.
                    if (currentState != targetState) {

                        if (playing && !paused) {

                            pauseMediaPlayer(ChannelPlayer.this);
                        }

                        pollHandler.post(this);

                        return;
                    }

                    // Once the sources match, playback starts as soon as onPrepared has set
                    // prepared, and the loop then ends; otherwise it posts itself again.
                    if (!playing && prepared) {

                        startPlayback();
                        pollHandler.removeCallbacks(this);
                    } else {

                        pollHandler.post(this);
                    }
                }
            };
        }

        // Executes polling.
        pollHandler.post(pollRunnable);
    }

    private Runnable pollRunnable;

    @Override
    public final void stop() {

        player.f();
    }

    @Override
    public final void release() {
        // Any exception thrown by the release call is discarded.
        try {
            player.b();
        } catch (Exception e) {
            // Ignored.
        }
    }

    @Override
    public final void pause() {
        startPlayback();
    }

    @Override
    public final boolean isReady() {
        // True only between onPrepared and the next accepted playChannel or unbind.
        return prepared;
    }

    @Override
    public final void unbind() {
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        // After this the player and container are gone, so seekTo, stop or setSurfaceSize throw
        // NullPointerException; isLive and isSeekable check for null, and getPosition returns 0.
        player = null;
        container = null;
        context = null;

        instanceCount--;

        resetFlags();

        // Stops a running poll loop so that it cannot touch the released media player.
        if (pollHandler != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public final void reset() {

    }

    @Override
    public final View getSurfaceView() {
        return container;
    }

    @Override
    public final void showControls() {

        // Reposts PLAYER_PREPARED only once the stream is prepared; otherwise it does nothing.
        if (prepared) {
            final PlayerEvent event = new PlayerEvent(targetState, PlayerEvent.EventType.PLAYER_PREPARED);

            EventBus.getDefault().post(event);
        }
    }

    @Override
    public final void hideControls() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void toggleFullscreen() {

        player.a(1,
                new Point(container.getLayoutParams().width, container.getLayoutParams().height));
    }

    @Override
    public final boolean isFullscreen() {
        return live;
    }

    @Override
    public final int getPosition() {

        // Returns 0 when the player throws, including after unbind has nulled it.
        int pos = 0;

        try {
            pos = player.getCurrentPosition();
        } catch (Exception e) {
            // Do nothing.
        }

        return pos;
    }

    @Override
    public final boolean isSeekable() {

        boolean seekable = false;

        try {
            // A positive duration counts as seekable; a null player or any exception gives false.
            seekable = player != null && player.getDuration() > 0;
        } catch (Exception e) {
            // nothing.
        }
        return seekable;
    }

    @Override
    public final boolean isLive() {
        // False after unbind; otherwise it delegates to player.h().
        return player == null ? false : player.h();
    }

    @Override
    public final void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
        PlayerEvent event;
        // The percentage is sent as a one-element int array.
        event = new PlayerEvent(targetState, PlayerEvent.EventType.PLAYER_BUFFERING_UPDATE, new int[]{percent});
        EventBus.getDefault().post(event);
    }

    @Override
    public final void onCompletion(IMediaPlayer mediaPlayer) {

        // The completion event below is posted whether or not looping is set.
        if (looping) {

            player.a(0L);
        }

        PlayerEvent event;

        event = new PlayerEvent(targetState, PlayerEvent.EventType.PLAYER_COMPLETION);
        EventBus.getDefault().post(event);
    }

    @Override
    public final boolean onError(IMediaPlayer mp, int code, int extra) {

        // Makes one automatic retry: on code -10000 with extra 0, a resolved URL that contains
        // "_av-p." and not "_av-b." is rewritten and replayed. Example: x_av-p.y becomes x_av-b.y.
        // If the same error repeats, the URL now fails the "_av-b." check and falls through to the
        // error branch, so each URL is retried at most once.
        if (code == -10000
                && extra == 0
                && channel != null
                && channel.getStreamInfo() != null
                && (!TextUtils.isEmpty(channel.getStreamInfo().getResolvedUrl()))
                && !channel.getStreamInfo().getResolvedUrl().contains("_av-b.")
                && channel.getStreamInfo().getResolvedUrl().contains("_av-p.")) {

            channel.getStreamInfo().setResolvedUrl(channel.getStreamInfo().getResolvedUrl().replace("_av-p.", "_av-b."));

            // reset is true so playChannel's same-channel check cannot discard the replay; buffer
            // and alternate are false, so the spinner stays hidden and getLowUrl is not consulted.
            playChannel(this.channel, true, false, false);
        } else {

            // Clearing the channel lets a later playChannel with the same channel reload instead
            // of being ignored.
            this.channel = null;

            progressBar.setVisibility(View.GONE);

            final PlayerEvent event = new PlayerEvent(targetState, PlayerEvent.EventType.PLAYER_ERROR, code,
                    extra);

            EventBus.getDefault().post(event);
        }

        // The error is always reported back as handled.
        return true;
    }

    @Override
    public final boolean onInfo(IMediaPlayer mediaPlayer, int code, int extra) {

        final PlayerEvent event = new PlayerEvent(targetState, PlayerEvent.EventType.PLAYER_INFO, code,
                extra);

        EventBus.getDefault().post(event);

        // Every info code is posted, and the method returns false.
        return false;
    }

    @Override
    public final void onPrepared(IMediaPlayer mediaPlayer) {
        try {
            // A NullPointerException while closing the load-time entry is discarded, so
            // preparation still completes.
            EventBus.getDefault().post(loadTimer.updateLoadingEntry(currentUrl, TimingTracker.TimingType.LOADING_TIME));
        } catch (NullPointerException e) {
            // nothing                       
        }

        // Paused at once: the poll loop started by selectSource, not preparation, decides when
        // playback begins.
        mediaPlayer.pause();

        // Stored so that pauseMediaPlayer, startPlayback and unbind can act on it.
        this.mediaPlayer = mediaPlayer;

        prepared = true;

        progressBar.setVisibility(View.GONE);

        final PlayerEvent event = new PlayerEvent(targetState, PlayerEvent.EventType.PLAYER_PREPARED);
        EventBus.getDefault().post(event);
    }

    @Override
    public final void onSeekComplete(IMediaPlayer mediaPlayer) {

        PlayerEvent event = new PlayerEvent(targetState, PlayerEvent.EventType.PLAYER_SEEK_COMPLETE);
        EventBus.getDefault().post(event);

        // start is called after every completed seek, whatever the paused flag says.
        mediaPlayer.start();
    }

    @Override
    public final void onVideoLayoutSizeChanged(IMediaPlayer mediaPlayer, int width, int height) {

        final PlayerEvent event = new PlayerEvent(targetState,
                PlayerEvent.EventType.PLAYER_VIDEO_LAYOUT_SIZE_CHANGED, width, height);
        EventBus.getDefault().post(event);

    }
}
