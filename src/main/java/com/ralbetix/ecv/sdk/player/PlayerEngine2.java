/*
 * Shows IJK-player video inside a RelativeLayout and plays MediaSource channels on it, reporting
 * each player callback as a PlayerEvent on the default EventBus (and some to the
 * PlayerEventListener). playChannel chooses a URL and hands it to openSource, which posts the
 * actual load to the "DelayChangeChannelThread" looper so the caller is not blocked. The view then
 * calls back into this object: onPrepared starts playback and may schedule a stall check, and
 * onError either swaps a stream variant or counts failures and rebuilds the view through
 * reloadChannel on the main looper. resetState clears the prepared, playing and paused flags and
 * the pending seek whenever a channel is (re)opened or the view is torn down. unbind quits both
 * handler threads and drops the view and context, so the instance is finished after it, while
 * reset leaves them in place for further playback.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralbetix.ecv.sdk.layout.LayoutParamsFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the host and controller interfaces and every IMediaPlayer listener it registers on
 * its view, so one instance receives all callbacks from the view it owns.
 */
final class PlayerEngine2 implements PlayerHost, PlaybackController, IMediaPlayer.OnBufferingUpdateListener,
                                     IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
                                     IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
                                     IMediaPlayer.OnVideoLayoutSizeChangedListener {

    /**
     * Reassigned by createVideoView, which reloadChannel calls, and set to null by unbind; the
     * posted reload and stall-check tasks test it for null and do nothing once it is gone.
     */
    private tv.danmaku.ijk.media.a.a videoView;
    private MediaSource channel;
    /**
     * Provider URL of the channel at the last reload; onError compares it with the current
     * channel's provider URL to restart errorCount after a channel change.
     */
    private String lastChannelKey;
    private Context context;
    private RelativeLayout container;
    private IMediaPlayer mediaPlayer;
    private Handler pauseHandler;
    private Runnable pauseTask;
    private Runnable resetBufferTask;
    private Handler uiHandler;
    private Point videoSize;
    private float volume = 0.0F;
    private boolean autoPlay = true;
    private Handler mainHandler;
    private Handler delayHandler;
    private Handler loaderHandler;
    private HandlerThread channelThread;
    private Handler monitorHandler;
    private HandlerThread monitorThread;
    private PlayerConfig config;
    private PlayerEventListener listener;
    private String sourcePath;
    /**
     * Volatile because these flags are written from posted tasks and player callbacks as well as
     * from direct calls.
     */
    private volatile boolean prepared = false;
    private volatile boolean playing = false;
    private volatile boolean paused = false;
    /**
     * Passed to the view's load call in openSource and returned as is by isFullscreen.
     */
    private boolean live = false;
    private Handler watchdogHandler;
    private Runnable watchdogTask;
    private Runnable loadTask;
    private Runnable delayedStopTask;
    private Runnable monitorTask;
    private long monitorStartTime;
    /**
     * Both set only by prepare and read only by onCompletion.
     */
    private boolean notifyOnCompletion = false;
    private Action completionCallback;
    private String currentUrl;
    private Handler retryHandler;
    private Runnable retryTask;
    /**
     * Stall reopens performed since the last playChannel; onPrepared schedules a new check only
     * while this is below 5.
     */
    private int retryCount = 0;
    private TimingTracker tracker;
    /**
     * Consecutive counted failures driving the reload ladder in onError; onPrepared sets it back
     * to 0.
     */
    private int errorCount = 0;
    /**
     * Pending seek target; the load task applies it after loading when it is non-zero and then
     * clears it, and resetState zeroes it.
     */
    private long position;
    /**
     * Attached to every PlayerEvent this class builds; it stays null until setSource is called.
     */
    private volatile ChannelSource source;

    public PlayerEngine2(Context context, boolean isLiveStreaming, PlayerConfig config, PlayerEventListener listener) {
        this.config = config;
        this.live = isLiveStreaming;
        this.context = context;
        this.listener = listener;
        this.tracker = new TimingTracker();
        // config must already be assigned here, because createVideoView reads its decoder mode,
        // latency and buffer settings.
        this.videoView = this.createVideoView(context);

        container = new RelativeLayout(context);
        container.setLayoutParams(LayoutParamsFactory.relativeWrapContent());
        videoView.setLayoutParams(LayoutParamsFactory.relativeMatchParent());

        RelativeLayout.LayoutParams videoLP = LayoutParamsFactory.relativeSized(100, 100);
        videoLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(videoView);

        videoSize = new Point();
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        pauseHandler = new Handler();
        uiHandler = new Handler();
        // Started now, but its Looper is only wrapped in loaderHandler on the first openSource.
        channelThread = new HandlerThread("DelayChangeChannelThread");
        channelThread.start();
        monitorThread = new HandlerThread("PlayerPlaybackMonitorThread");
        monitorThread.start();
        delayHandler = new Handler();
        monitorHandler = new Handler(monitorThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private tv.danmaku.ijk.media.a.a createVideoView(final Context context) {
        // Mode 2 is chosen for either AML8726 decoder mode and 1 for every other, for example
        // EXPERIMENTAL_AML8726_LOCAL gives 2.
        int mode = config.decoderMode == MediaPlayer.MediaPlayerBuilder.DecoderMode.EXPERIMENTAL_AML8726 ||
                config.decoderMode == MediaPlayer.MediaPlayerBuilder.DecoderMode.EXPERIMENTAL_AML8726_LOCAL ?
                2 : 1;
        // Assigns the field rather than a local, so applyBufferConfig configures this new view and
        // reloadChannel's later calls reach it without using the return value.
        videoView = new tv.danmaku.ijk.media.a.a(context, mode);
        if (!config.lowLatency) {
            applyBufferConfig();
        } else {
            // Minimal buffering for low-latency playback
            if (videoView != null) {
                // Low latency ignores the config buffer values and uses these fixed minimal ones.
                videoView.setHighWaterMarkInBytes(1000);
                videoView.setStartHighWaterMarkInMs(1);
                videoView.setNextHighWaterMarkInMs(1);
                videoView.setMaxHighWaterMarkInMs(100);
                videoView.setMaxQueueSize(100);
                videoView.setMinFrames(1);
            }
        }
        if (videoView != null) videoView.setAvSyncType(config.avSyncType);
        if (videoView != null) videoView.setVideoScaleType(config.videoScaleType);

        return videoView;
    }

    @Override
    public MediaSource getCurrentChannel() {
        return channel;
    }

    @Override
    public void setSurfaceSize(int w, int h) {
        // The view is centred at the given size and the container gets the same size;
        // toggleFullscreen later reads the width and height back from the container's layout
        // params.
        RelativeLayout.LayoutParams videoLP = LayoutParamsFactory.relativeSized(w, h);
        videoLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        videoLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        videoView.setLayoutParams(videoLP);
        videoView.requestLayout();
        videoView.invalidate();

        videoSize.x = w;
        videoSize.y = h;

        RelativeLayout.LayoutParams lp = LayoutParamsFactory.relativeSized(w, h);
        container.setLayoutParams(lp);
    }

    @Override
    public void seekTo(long position) {
        // Stored as well, so a load task still waiting on the loader thread also applies this
        // position after it loads.
        this.position = position;
        videoView.a((int) position);
    }

    @Override
    public void playChannel(MediaSource channel, boolean forceChange, boolean smoothTransition, boolean forceFirstFlow) {
        // Posted with the previous channel before any duplicate check, so it goes out even when
        // the request is ignored below.
        PlayerEvent ev = new PlayerEvent(source, PlayerEvent.EventType.CHANNEL_CHANGED, this.channel);
        org.greenrobot.eventbus.EventBus.getDefault().post(ev);

        // Any pending stall check is cancelled and the counter restarted even if this request
        // turns out to be a duplicate.
        retryCount = 0;
        if (retryHandler != null && retryTask != null) {
            retryHandler.removeCallbacks(retryTask);
        }

        // Unless forced, a request is dropped when it is the same channel or shares a non-null
        // resolved URL or a non-null fallback URL with the current one; two distinct objects with
        // equal resolved URLs therefore count as the same channel.
        if (this.channel != null && !forceChange) {

            if (channel.equals(this.channel)) return;

            if (channel.getStreamInfo().getResolvedUrl() != null && this.channel.getStreamInfo().getResolvedUrl() != null
                    && channel.getStreamInfo().getResolvedUrl().equals(this.channel.getStreamInfo().getResolvedUrl()))
                return;

            if (channel.getStreamInfo().getFallbackUrl() != null && this.channel.getStreamInfo().getFallbackUrl() != null
                    && channel.getStreamInfo().getFallbackUrl().equals(this.channel.getStreamInfo().getFallbackUrl()))
                return;
        }

        this.channel = channel;
        // Clears prepared before the new load, so isReady and showControls report false until this
        // source's onPrepared.
        resetState();

        // The resolved URL is used, then the fallback when it is null or empty; with
        // forceFirstFlow and preferLowQuality a non-empty low URL replaces either.
        currentUrl = channel.getStreamInfo().getResolvedUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = channel.getStreamInfo().getFallbackUrl();
        }

        if (forceFirstFlow && config.preferLowQuality) {
            String backupUrl = channel.getStreamInfo().getLowUrl();
            if (!TextUtils.isEmpty(backupUrl)) currentUrl = backupUrl;
        }

        openSource(currentUrl);
    }

    @Override
    public void setSource(ChannelSource source) {
        this.source = source;
    }

    private void openSource(String sourcePath) {
        this.sourcePath = sourcePath;
        // Error and prepared listeners are set before the load is posted; the rest are set just
        // after it.
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        // Reads this.channel, so a channel must already be set before any call here, including the
        // stall-check reopen.
        this.tracker.startEntry(sourcePath, this.channel.getUrlProvider().getUrl());

        final String path = sourcePath;
        final boolean live = this.live;
        // Created once, so every load runs in order on the single channel thread; after unbind has
        // quit that thread, Handler.post returns false and the load never runs.
        if (loaderHandler == null) {
            loaderHandler = new Handler(channelThread.getLooper());
        }

        loadTask = new Runnable() {

            @Override
            public void run() {
                try {
                    videoView.a(path, live);

                    // The seek is applied only after loading and then cleared, so a stored
                    // position is used by one load at most.
                    if (position != 0) {
                        videoView.a(position);
                        position = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Handled as the view's own errors are, on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    });
                }
            }
        };

        loaderHandler.post(loadTask);

        videoView.setOnInfoListener(this);
        videoView.setOnSeekCompleteListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnVideoLayoutSizeChangedListener(this);
    }

    @Override
    public void prepare(boolean onCompletionWorkaround, Action action) {
        // Only stores the values; they take effect when the view reports completion.
        this.notifyOnCompletion = onCompletionWorkaround;
        this.completionCallback = action;
    }

    @Override
    public void start() {
        videoView.a(0.0F, 0.0F);
    }

    @Override
    public void selectSource(ChannelSource source) {

    }

    @Override
    public void stop() {
        // Pending monitor and delayed-stop tasks are removed before the view call, so neither
        // fires against the stopped view.
        cancelMonitor();
        cancelDelayedStop();
        videoView.f();
    }

    @Override
    public void release() {
        // Any exception from the cleanup or the view call is swallowed, so release never throws.
        try {
            cancelMonitor();
            cancelDelayedStop();
            videoView.b();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void pause() {
        startPlayer();
    }

    @Override
    public boolean isReady() {
        return prepared;
    }

    @Override
    public boolean isSeekable() {
        boolean valid = false;

        try {
            // A positive duration is taken as seekable; a null view, zero or negative duration, or
            // an exception all give false.
            if (videoView != null && videoView.getDuration() > 0) {
                valid = true;
            }
        } catch (Exception ignored) {
        }

        return valid;
    }

    @Override
    public void unbind() {
        if (pauseHandler != null && pauseTask != null) {
            pauseHandler.removeCallbacks(pauseTask);
        }
        if (watchdogHandler != null) {
            watchdogHandler.removeCallbacks(watchdogTask);
        }
        if (channelThread != null) {
            try {
                // Quitting the channel thread drops any load still queued on it.
                channelThread.quit();
            } catch (UnsupportedOperationException ignored) {
            }
        }
        cancelMonitor();
        cancelDelayedStop();
        monitorThread.quit();

        if (videoView != null) {
            // The view call with true is followed by resetState, and resetState runs again after
            // the view is nulled, so the flags end cleared either way.
            if (!videoView.a()) {
                videoView.a(true);
                resetState();
            }
        }

        videoView.d();
        videoView = null;
        container = null;
        context = null;
        resetState();
    }

    /**
     * Unlike unbind, this keeps the threads and the view so the engine can play again.
     */
    @Override
    public void reset() {
        if (videoView != null) {
            if (!videoView.a()) {
                videoView.a(false);
                resetState();
            }
        }
    }

    @Override
    public View getSurfaceView() {
        return container;
    }

    @Override
    public void showControls() {
        // Re-announces readiness on the bus, but only after onPrepared and before the next
        // resetState.
        if (prepared)
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerEvent(source, PlayerEvent.EventType.PLAYER_PREPARED));
    }

    @Override
    public void hideControls() {

    }

    @Override
    public void toggleFullscreen() {
        videoView.a(1, new Point(container.getLayoutParams().width, container.getLayoutParams().height));
    }

    @Override
    public boolean isFullscreen() {
        return live;
    }

    @Override
    public int getPosition() {
        int pos = 0;
        try {
            // Any exception from the view is reported as position 0.
            pos = videoView.getCurrentPosition();
        } catch (Exception ignored) {
        }
        return pos;
    }

    @Override
    public boolean isLive() {
        // False once unbind has cleared the view.
        return videoView == null ? false : videoView.h();
    }

    private void reloadChannel(final boolean schedule, long time) {
        // Recreates the video view and replays the current channel
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                // If unbind has already cleared videoView, a pending reload does nothing.
                if (videoView != null) {
                    // Recorded before the rebuild, so a later onError can tell whether it still
                    // concerns this channel.
                    lastChannelKey = channel.getUrlProvider().getUrl();
                    tv.danmaku.ijk.media.a.a oldView = videoView;
                    // Cleared so startPlayer does nothing until the new view's onPrepared supplies
                    // its player.
                    mediaPlayer = null;
                    container.removeView(oldView);
                    oldView.a(true);

                    tv.danmaku.ijk.media.a.a newView = createVideoView(context);
                    container.addView(newView);
                    // forceChange must be true here, because the channel equals this.channel and
                    // the duplicate check would otherwise return at once.
                    playChannel(channel, true, false, false);
                }
            }
        };

        // Without schedule the delay is ignored and the task is posted at once, so onError's call
        // with false and 100 runs immediately.
        if (schedule)
            mainHandler.postDelayed(run, time);
        else
            mainHandler.post(run);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // The percentage is wrapped in a one-element int array as the event payload.
        PlayerEvent ev = new PlayerEvent(source, PlayerEvent.EventType.PLAYER_BUFFERING_UPDATE, new int[] { percent });
        org.greenrobot.eventbus.EventBus.getDefault().post(ev);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // With the workaround enabled the view call with 0 runs and the callback fires before the
        // completion event, which is posted in both cases.
        if (notifyOnCompletion) {
            videoView.a(0L);
            if (completionCallback != null) {
                completionCallback.execute();
            }
        }
        PlayerEvent ev = new PlayerEvent(source, PlayerEvent.EventType.PLAYER_COMPLETION, channel);
        org.greenrobot.eventbus.EventBus.getDefault().post(ev);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Switch from the "_av-p." stream variant to "_av-b." and replay
        if (what == -10000 && extra == 0 && channel != null && channel.getStreamInfo() != null &&
                !TextUtils.isEmpty(channel.getStreamInfo().getResolvedUrl()) && !channel.getStreamInfo().getResolvedUrl().contains("_av-b.")
                && channel.getStreamInfo().getResolvedUrl().contains("_av-p.")) {
            // For example a resolved URL ending "x_av-p.m3u8" becomes "x_av-b.m3u8"; the new URL
            // contains "_av-b.", so a second such error falls through to the normal handling.
            channel.getStreamInfo().setResolvedUrl(channel.getStreamInfo().getResolvedUrl().replace("_av-p.", "_av-b."));
            playChannel(channel, true, false, false);
            // This path returns without posting error events and without touching errorCount.
            return true;
        }

        PlayerError ev = new PlayerError(what, extra);
        Log.e(getClass().getSimpleName(), ev.toString());

        // Only these five kinds count toward the reload ladder; any other error just reaches the
        // bus event below.
        if (ev.matches(PlayerError.SERVER_DIED) || ev.matches(PlayerError.GENERIC_ERROR) ||
                ev.matches(PlayerError.UNKNOWN_ERROR) || ev.matches(PlayerError.UNDEFINED_ERROR) ||
                ev.matches(PlayerError.CANCELLED)) {
            // Before the first reload lastChannelKey is null, so the count carries on regardless
            // of channel.
            if (lastChannelKey != null) {
                if (!lastChannelKey.equals(channel.getUrlProvider().getUrl()))
                    errorCount = 0;
            }

            listener.onEvent(new PlayerEvent(source, PlayerEvent.EventType.PLAYER_ERROR, channel));


            errorCount++;

            // Of consecutive failures, errors 1 to 3 reload without a delay, error 4 reloads after
            // 1200 ms, and error 5 posts the fail-limit events, resets the count and does not
            // reload. A successful onPrepared resets the count to 0.
            if (errorCount < 4) {
                // The 100 ms delay has no effect because schedule is false.
                reloadChannel(false, 100);
            } else if (errorCount == 4) {
                reloadChannel(true, 1200);
            } else {
                errorCount = 0;


                PlayerEvent fail = new PlayerEvent(source, PlayerEvent.EventType.PLAYER_PLAY_FAIL_LIMIT_ACHIEVED, channel);
                org.greenrobot.eventbus.EventBus.getDefault().post(fail);

                org.greenrobot.eventbus.EventBus.getDefault().post(new Event<Object>("PLAYER_PLAY_FAIL_LIMIT_ACHIEVED", channel, what, extra));
            }

        }

        // Posted for every error that gets here, including the one that hits the fail limit; the
        // method returns true on every path.
        PlayerEvent event = new PlayerEvent(source, PlayerEvent.EventType.PLAYER_ERROR, what, extra);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        PlayerEvent event = new PlayerEvent(source, PlayerEvent.EventType.PLAYER_INFO, what, extra);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
        // The event is posted for every info callback, and false is always returned.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // A successful prepare ends the failure streak, and the stored player lets startPlayer,
        // called next, start it.
        errorCount = 0;
        mediaPlayer = mp;
        prepared = true;
        startPlayer();

        if (config.restartOnStall) {
            if (retryCount < 5) {
                if (retryHandler == null) {
                    // The no-argument Handler runs the check on the thread that delivered
                    // onPrepared.
                    retryHandler = new Handler();
                }

                // Removing the previous check keeps at most one pending.
                if (retryTask != null) {
                    retryHandler.removeCallbacks(retryTask);
                }

                // Reopen the source if playback is still at position 0 shortly after preparing
                retryTask = new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            int pos = videoView.getCurrentPosition();

                            // If, 400 ms after preparing, the same check isLive uses holds and the
                            // position is still 0, the source is reopened and counted; with
                            // retryCount at 4 that reopen makes it 5, and the next onPrepared
                            // schedules no further check.
                            if (videoView.h() && pos == 0) {
                                retryCount++;
                                openSource(sourcePath);
                            } else {
                                // Any progress resets the counter, so only consecutive stalls
                                // approach the limit of five.
                                retryCount = 0;
                            }
                        }
                    }

                };

                retryHandler.postDelayed(retryTask, 400);

            }
        }

        if (listener != null) {
            listener.onEvent(new PlayerEvent(source, PlayerEvent.EventType.PLAYER_PREPARED));
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        PlayerEvent ev = new PlayerEvent(source, PlayerEvent.EventType.PLAYER_SEEK_COMPLETE);
        org.greenrobot.eventbus.EventBus.getDefault().post(ev);
        // Playback is started again after every completed seek.
        mp.start();
    }

    @Override
    public void onVideoLayoutSizeChanged(IMediaPlayer mp, int width, int height) {
        PlayerEvent ev = new PlayerEvent(source,
                PlayerEvent.EventType.PLAYER_VIDEO_LAYOUT_SIZE_CHANGED, width, height);
        org.greenrobot.eventbus.EventBus.getDefault().post(ev);
    }

    private void applyBufferConfig() {
        if (videoView != null) {
            videoView.setHighWaterMarkInBytes(config.highWaterMarkInBytes);
            videoView.setStartHighWaterMarkInMs(config.startHighWaterMarkInMs);
            videoView.setNextHighWaterMarkInMs(config.nextHighWaterMarkInMs);
            videoView.setMaxHighWaterMarkInMs(config.maxHighWaterMarkInMs);
            videoView.setMaxQueueSize(config.maxQueueSize);
            videoView.setMinFrames(config.minFrames);
        }
    }

    private void cancelDelayedStop() {
        if (delayedStopTask != null) {
            delayHandler.removeCallbacks(delayedStopTask);
        }
    }

    private void cancelMonitor() {
        // The start time is cleared even when no monitor task exists.
        monitorStartTime = 0;
        if (monitorTask != null) {
            monitorHandler.removeCallbacks(monitorTask);
        }
    }

    private void startPlayer() {

        // Does nothing until onPrepared has stored a player, and the flags change only if start
        // returns without throwing.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                paused = false;
                playing = true;

                // Both runnables are created on the first successful start and reused afterwards.
                if (pauseTask == null)
                    pauseTask = new Runnable() {
                        public void run() {
                            if (mediaPlayer != null)
                                try {
                                    mediaPlayer.pause();
                                    paused = true;
                                    playing = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    };
                if (resetBufferTask == null)
                    resetBufferTask = new Runnable() {
                        public void run() {
                            applyBufferConfig();
                        }
                    };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void resetState() {
        prepared = false;
        playing = false;
        paused = false;
        // Also drops any pending seek, so a position stored before playChannel is not applied to
        // the new source.
        position = 0;
    }
}
