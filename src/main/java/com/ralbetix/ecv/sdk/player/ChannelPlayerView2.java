/*
 * Plays a list of channel sources through one player engine and moves between them by
 * next/previous presses, typed channel numbers or seeks, while keeping the current channel's two
 * neighbours prepared ahead of time. Presses go through switchChannel, which either calls switchTo
 * at once through the switch callback or defers a quick burst on the SwitchController's handler.
 * Number jumps go through switchToChannelNumber. Both update currentChannel, restart the channel
 * being left on a background thread, and then either activate the destination off-thread or reset
 * the sink. The engine reports back through playerCallback, and PLAYER_PREPARED for the current
 * channel starts the progress ticker and schedules neighbour updates. resumePlayer needs channels
 * set first, and release stops the handlers, the schedulers and the monitor thread.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;
import com.ralbetix.ecv.sdk.layout.LayoutParamsFactory;
import com.ralbetix.ecv.sdk.util.DebugLog;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ChannelPlayerView2 extends BasePlayerView {

    private static final String LOG_KEY = "PlayerController";
    /**
     * Background looper thread started in the constructor; monitorHandler posts to it, and release
     * quits it.
     */
    private HandlerThread startMonitorThread;
    private Handler monitorHandler;
    /**
     * Bound to the constructing thread's looper; it runs progressTicker once a second.
     */
    private Handler mainHandler;

    protected PlayerConfig config;
    protected Context context;
    /**
     * When true, switchTo ignores requests and PLAYER_PREPARED skips all of its handling.
     */
    private boolean suspended;

    protected PlayerWiring playerContainer;
    protected List<MediaSource> channels;

    /**
     * The channel being switched to or played; prepare and play events for any other channel are
     * ignored.
     */
    protected MediaSource currentChannel;
    /**
     * Set only when PLAYER_PREPARED arrives for the current channel outside a seek.
     */
    protected MediaSource playingChannel;
    /**
     * The channel reported to channelListener on CHANNEL_CHANGED; it follows every press, even
     * when the switch itself is deferred.
     */
    private MediaSource selectedChannel;

    protected ChannelManager channelManager;
    protected SwitchController switchController;
    /**
     * Counts seconds only while the host is live. It is reset to 0 on prepare and on
     * CHANNEL_CHANGED outside a seek, and seekTo sets it to the target rounded down to tens.
     */
    private int playedSeconds;

    protected ChannelSwitcher numberKeypad;
    protected RefreshManager startMonitor;
    protected HlsCleanupScheduler playlistPoller;
    /**
     * 1 after a forward switchTo, -1 after a backward one, 0 before any; PLAYER_PREPARED refreshes
     * only the neighbour on that side.
     */
    private int switchDirection = 0;
    private Runnable progressTicker;
    /**
     * Consumed once by the next PLAYER_PREPARED for the current channel, which then schedules both
     * neighbours.
     */
    private boolean seekPending = false;

    /**
     * Starts at -1, so the first CHANNEL_CHANGED for a found channel notifies; repeats of the same
     * index are suppressed.
     */
    private int lastNotifiedIndex = -1;

    /**
     * Zero-based indices once channels are known; before that it holds the 1-based list as given,
     * for resumePlayer to validate.
     */
    private List<Integer> favouriteIds;
    /**
     * Holds only the most recently posted neighbour update, which is the one cancelPendingSwitch
     * removes.
     */
    private Runnable pendingSwitch;
    private Runnable pendingMonitorTask;

    /**
     * Set by every switch; the first PLAYER_PREPARED after it starts the neighbour refresh and
     * clears it, so the refresh starts once per switch.
     */
    private boolean needsPlaybackStart = true;
    /**
     * Set by a successful seekTo and cleared by switches; while it is set, prepare events
     * autostart and PLAYER_PREPARED skips progress and neighbour scheduling.
     */
    private boolean seeking = false;
    private boolean errorPending = false;
    /**
     * Makes resumePlayer do its start-up work once; later calls only pause the sink.
     */
    private boolean started = false;
    /**
     * URL of the last channel that reached the fail limit; errorListener fires only when the same
     * URL reaches it again.
     */
    private String lastChannelName;
    /**
     * Set when favourites could not be validated, so resumePlayer runs setFavouriteChannels again.
     */
    private boolean favouritesInvalid = false;
    protected FavouriteChannelRefreshManager favouriteManager;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the view.
     */
    private Handler delayHandler = new Handler();
    /**
     * Static, so it is shared by all instances; PLAYER_PREPARED logs the milliseconds elapsed
     * since it.
     */
    static long lastSwitchMillis = 0;
    FavouriteChannelRefreshManager.RefreshSource favouriteListener = new FavouriteChannelRefreshManager.RefreshSource() {
        @Override
        public final List<Integer> getFavouriteIds() {
            // Three indices in the order current, previous, next.
            return ChannelPlayerView2.this.toChannelIds(ChannelPlayerView2.this.neighbourChannels());
        }

        @Override
        public final int getCurrentChannelId() {
            // Returns the current channel's position in channelManager.
            return ChannelPlayerView2.this.channelManager.indexOf(ChannelPlayerView2.this.currentChannel);
        }

        @Override
        public final boolean isPlaybackActive() {
            return ChannelPlayerView2.this.startMonitor.refreshing;
        }
    };

    /**
     * Receives events from both the engine and channelManager, since both are built with this
     * listener.
     */
    PlayerEventListener playerCallback = new PlayerEventListener() {
        @Override
        public final void onEvent(PlayerEvent event) {

            switch (event.type) {

                case FIFO_SERVICE_CHANNEL_PLAY_SIGNAL:
                case FIFO_SERVICE_CHANNEL_PREPARED: {
                    MediaSource source = event.channel;
                    // Mapped before the check, but only played when the event's channel matches
                    // currentChannel, so late signals from a channel already left are dropped.
                    MediaSource mapped = resolvePlayableChannel(source);
                    if (sameChannel(source, currentChannel)) {
                        // A play signal always autostarts; a prepared event autostarts only during
                        // a seek.
                        if (event.type.equals(PlayerEvent.EventType.FIFO_SERVICE_CHANNEL_PLAY_SIGNAL)) {
                            playChannel(mapped, true);
                        } else if (seeking) {
                            playChannel(mapped, true);
                        } else {
                            playChannel(mapped, false);
                        }
                    }
                    break;
                }

                case PLAYER_PREPARED: {
                    // Uses the sink's own current channel rather than the event's channel.
                    MediaSource prepared = playerContainer.sink.getCurrentChannel();
                    if (sameChannel(prepared, currentChannel) && !suspended) {
                        DebugLog.log("EcvPlayer", "C2",
                                prepared.getUrlProvider().getUrl()
                                        + " " + (System.currentTimeMillis() - lastSwitchMillis) + " ms");
                        // During a seek only the first prepare starts the neighbour refresh;
                        // playingChannel, progress and the listener stay untouched.
                        if (seeking) {
                            if (needsPlaybackStart) {
                                startNeighbourRefresh();
                                needsPlaybackStart = false;
                            }
                            break;
                        }
                        playingChannel = currentChannel;
                        if (preparedListener != null) {
                            preparedListener.onPrepared();
                        }

                        playedSeconds = 0;
                        // The ticker is created and posted once, then reposts itself every 1000
                        // ms; release removes it.
                        if (progressTicker == null) {
                            progressTicker = new Runnable() {
                                @Override
                                public final void run() {
                                    if (playerContainer.host.isLive()) {
                                        playedSeconds++;
                                    }
                                    mainHandler.postDelayed(this, 1000L);
                                }
                            };
                            mainHandler.post(progressTicker);
                        }

                        // seekPending is set by resumePlayer() and by number jumps. Those have no
                        // direction, so both neighbours get delayed updates instead of one.
                        if (seekPending) {
                            scheduleNeighbourUpdates(prepared);
                            seekPending = false;
                            if (needsPlaybackStart) {
                                startNeighbourRefresh();
                                needsPlaybackStart = false;
                            }
                            break;
                        }

                        // After a forward switch the channel after the prepared one is updated in
                        // 4000 ms, and after a backward switch the one before it; with direction 0
                        // nothing is scheduled and toRefresh stays null.
                        MediaSource toRefresh = null;
                        if (switchDirection == 1) {
                            toRefresh = nextOf(prepared);
                            scheduleNeighbourUpdate(toRefresh, 4000L);
                        } else if (switchDirection == -1) {
                            toRefresh = previousOf(prepared);
                            scheduleNeighbourUpdate(toRefresh, 4000L);
                        }

                        if (needsPlaybackStart) {
                            startNeighbourRefresh();
                            requestNeighbourRefresh(toRefresh);
                            needsPlaybackStart = false;
                        }
                    }
                    break;
                }

                case PLAYER_ERROR: {
                    MediaSource failed = event.channel;
                    // The URL result is discarded; the channel's folder is then logged with the
                    // error flag.
                    failed.getUrlProvider().getUrl();
                    logChannelFiles(channelManager.indexOf(failed), true);
                    break;
                }

                default:
                    break;
            }
        }
    };

    private Action restartListener = new Action() {
        @Override
        public final void execute() {
            // Restarts the current channel from its beginning.
            seekTo(0L);
        }
    };

    public ChannelPlayerView2(Context context, PlayerConfig config) {
        super(context, config);
        this.config = config;
        this.context = context;

        WorkingDirectory.create(context).prepareWorkingDirectory(context);

        // Only the EXPERIMENTAL decoder mode turns on the engine's experimental flag.
        boolean experimental = config.decoderMode == MediaPlayer.MediaPlayerBuilder.DecoderMode.EXPERIMENTAL;
        PlayerEngine2 engine = new PlayerEngine2(context, experimental, config, playerCallback);
        // The same engine object fills both engine arguments of the wiring.
        playerContainer = createWiring(ChannelSource.P1, engine, engine);

        addView(playerContainer.host.getSurfaceView(),
                LayoutParamsFactory.relativeMatchParent());
        setLayoutParams(LayoutParamsFactory.linearMatchParent());

        channelManager = new ChannelManager(config, context, playerCallback);

        // onSwitch does nothing, onSwitchDirection performs the switch, and onSwitchTarget records
        // and announces the target at once, so the listener sees every press even while the switch
        // waits.
        SwitchController.SwitchCallback switchCallback = new SwitchController.SwitchCallback() {
            @Override
            public final void onSwitch(MediaSource switchedChannel) {
            }

            @Override
            public final void onSwitchDirection(MediaSource destination, boolean forward) {
                switchTo(destination, forward);
            }

            @Override
            public final void onSwitchTarget(MediaSource source) {
                switchController.lastSource = source;
                selectedChannel = source;
                notifyChannelSelected(source);
            }
        };
        SwitchController controller = new SwitchController(switchCallback);
        // Needs at least three values: the first applies to the first quick follow-up press, the
        // second to the second and third, and the last to all after.
        int[] delays = getSwitchDelays();
        int first = delays[0];
        int second = delays[1];
        int later = delays[2];
        controller.firstDelay = first;
        controller.secondDelay = second;
        controller.laterDelay = later;
        switchController = controller;
        // Creates the number keypad through its lazy getter and keeps it.
        numberKeypad = getChannelSwitcher();
        startMonitor = new RefreshManager(channelManager);
        playlistPoller = new HlsCleanupScheduler(channelManager);

        startMonitorThread = new HandlerThread("SmartHLSChannelStartMonitorThread");
        startMonitorThread.start();
        monitorHandler = new Handler(startMonitorThread.getLooper());
        // Needs a thread with a looper, normally the main one.
        mainHandler = new Handler();
        needsPlaybackStart = true;
    }

    /**
     * Lets a subclass map a listed source to the source the sink should actually play.
     */
    protected abstract MediaSource resolvePlayableChannel(MediaSource source);

    /**
     * A clone made for the local playlist counts as its original.
     */
    @Override
    protected int indexOf(MediaSource channel) {
        return channelManager.indexOf(channel);
    }

    private boolean sameChannel(MediaSource first, MediaSource second) {
        // Requires the first channel to be found, so two unknown channels, both -1, never count as
        // the same.
        return indexOf(first) != -1 && indexOf(first) == indexOf(second);
    }

    @Override
    protected final ChannelSwitcher getChannelSwitcher() {
        // Built once; a typed number is passed to switchToChannelNumber.
        ChannelSwitcher selector;
        if (numberKeypad != null) {
            selector = numberKeypad;
        } else {
            numberKeypad = new ChannelSwitcher(config.switchTimeout, new ChannelSwitcher.ChannelChangeListener() {
                @Override
                public final void onChannelChanged(int number) {
                    switchToChannelNumber(number);
                }
            });
            selector = numberKeypad;
        }
        return selector;
    }

    /**
     * number is 1-based: 7 gives index 6. With the current channel at index 5 the offset is 1, so
     * it becomes a normal next press; 6 does nothing; anything else is a direct jump. Number 0
     * gives -1 and shows the toast.
     */
    private void switchToChannelNumber(int number) {
        int index = number - 1;
        lastSwitchMillis = System.currentTimeMillis();
        if (!isValidIndex(index)) {
            Toast.makeText(context, "Channel unavailable", Toast.LENGTH_SHORT).show();
        } else {
            int offset = index - indexOf(currentChannel);
            if (offset != 0) {
                if (offset == 1) {
                    nextChannel();
                } else if (offset == -1) {
                    previousChannel();
                } else {
                    MediaSource target = channels.get(index);
                    switchController.lastSource = target;
                    setMonitorEnabled(true);
                    cancelPendingSwitch();
                    MediaSource destination = channels.get(index);
                    // Goes ahead unless the view is both suspended and a single source.
                    if (!suspended || !singleSource) {
                        int currentIndex = channelManager.indexOf(currentChannel);
                        // The URL is captured before currentChannel is reassigned, so the
                        // background task restarts the channel being left.
                        String url = new String(currentChannel.getStreamInfo().getResolvedUrl());
                        new Thread(new ChannelStartTask(this, currentIndex, url)).start();
                        MediaSource previous = previousOf(currentChannel);
                        MediaSource next = nextOf(currentChannel);
                        int previousIndex = channelManager.indexOf(previous);
                        int nextIndex = channelManager.indexOf(next);
                        // After a jump the old neighbours are no longer adjacent, so their loads
                        // are cancelled.
                        channelManager.cancelLoad(previousIndex);
                        channelManager.cancelLoad(nextIndex);
                        // A jump has no direction, so the next prepare schedules both neighbours.
                        seekPending = true;
                        currentChannel = destination;
                        selectedChannel = destination;
                        seeking = false;
                        errorPending = false;
                        needsPlaybackStart = true;
                        int destinationIndex = channelManager.indexOf(destination);
                        // The destination is unloaded if the manager asks for it. It is then
                        // activated off-thread when it has no content; otherwise the sink is reset
                        // to use what is already loaded.
                        if (channelManager.needsUnload(destinationIndex)) {
                            unloadChannel(destinationIndex);
                        }
                        if (!channelManager.hasContent(destinationIndex)) {
                            new Thread(new NeighbourPrefetchTask(this, destinationIndex)).start();
                        } else {
                            playerContainer.sink.reset();
                        }
                        // resumePlayer() reads this stored index to restore the last channel.
                        SettingsStore.setStoredValue(context, indexOf(destination));
                    }
                }
            }
        }
    }

    /**
     * Called on background threads by the restart and start tasks, with loadNow and forceLoad both
     * true. A channel that is neither ready nor flagged gets a load request; otherwise it is
     * unloaded and reloaded from url.
     */
    final void restartChannel(int channelIndex, String url, boolean loadNow, boolean forceLoad) {
        DownloadStatus status = channelManager.getStatus(channelIndex);
        boolean flagged = channelManager.downloader.isFlagged(channelIndex);
        boolean ready = status.ready;
        if (!ready && !flagged) {
            requestLoad(channelIndex, loadNow, forceLoad);
        } else {
            channelManager.unload(channelIndex);
            channelManager.loadUrl(channelIndex, url, false, false);
        }
    }

    /**
     * Walks the channel-N folder of the working directory, describing each video file in bytes,
     * kilobytes and megabytes; for example 2097152 bytes gives 2048 kb and 2.0 mb. It then reads
     * master N-http.m3u8 if present, and does nothing when no working directory is set.
     */
    static void logChannelFiles(int channelIndex, boolean error) {
        String directory = WorkingDirectory.workingDirectory;
        if (!TextUtils.isEmpty(directory)) {
            String channelPath = directory + "/channel-" + channelIndex;
            if (error) {
                new StringBuilder("Error with channel: ").append(channelIndex).append(", with path: ").append(channelPath);
            }
            File folder = new File(channelPath);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Files available in folder: " + folder.getAbsolutePath());
                    int videoCount = 0;
                    for (File file : files) {
                        if (file.getAbsolutePath().contains("video")) {
                            videoCount++;
                            builder.append("\n" + file.getAbsolutePath() + ", size: " + file.length() + " bytes (" + file.length() / 1024L + " kb = " + file.length() / 1.048576E06F + " mb). Last modified date: " + new Date(file.lastModified()));
                            // Each builder holds at most five video entries before a new one
                            // starts.
                            if (videoCount % 5 == 0) {
                                builder = new StringBuilder();
                            }
                        }
                    }
                }
            } else {
                new StringBuilder("File: ").append(folder.getAbsolutePath()).append(" not exists");
            }
            String playlistPath = directory + "/master" + channelIndex + "-http.m3u8";
            File playlist = new File(playlistPath);
            new StringBuilder("Check for playlist: ").append(channelIndex).append(", with path: ").append(playlistPath);
            if (playlist.exists()) {
                String content = null;
                try {
                    content = FileUtils.readFile(playlist);
                } catch (IOException e) {
                    // A read failure leaves content null, which skips the playlist step.
                    e.getMessage();
                }
                if (content != null) {
                    new StringBuilder("Playlist ").append(playlistPath).append(" content:\n").append(content);
                }
            }
        }
    }

    private void requestLoad(int channelIndex, boolean loadNow, boolean forceLoad) {
        channelManager.requestLoad(channelIndex, loadNow, forceLoad);
    }

    /**
     * Snapshots the neighbour indices now and, after delay, applies setNeighbours only if every
     * snapshotted index is still a neighbour. For example, a snapshot taken at 5 is [5,4,6]; a
     * move to 8 gives [8,7,9], which lacks 5, so nothing is applied.
     */
    private void scheduleNeighbourUpdate(final MediaSource channel, long delay) {
        if (!suspended || !singleSource) {
            final List<Integer> ids = toChannelIds(neighbourChannels());
            final int[] expected = new int[ids.size()];
            for (int index = 0; index < ids.size(); index++) {
                expected[index] = ids.get(index);
            }
            pendingSwitch = new Runnable() {
                @Override
                public final void run() {
                    List<Integer> current = ChannelPlayerView2.this.toChannelIds(ChannelPlayerView2.this.neighbourChannels());
                    for (int id : expected) {
                        if (!current.contains(id)) {
                            return;
                        }
                    }
                    channelManager.setNeighbours(channel, ids);
                }
            };
            delayHandler.postDelayed(pendingSwitch, delay);
        }
    }

    private void playChannel(MediaSource channel, boolean autoStart) {
        playerContainer.sink.playChannel(channel, autoStart, false, false);
    }

    /**
     * Acts only on the fail-limit event, whose extras are expected as an array holding the fail
     * count and the limit. The failing channel is force-reloaded and reactivated; without a
     * channel it moves to the next one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayFailEvent(Event event) {
        String name = event.name;
        int eventKind = -1;
        switch (name) {
            case "PLAYER_PLAY_FAIL_LIMIT_ACHIEVED":
                eventKind = 0;
                break;
            default:
                break;
        }
        switch (eventKind) {
            case 0:
                MediaSource channel = (MediaSource) event.value;
                Object[] details = (Object[]) event.extras;
                int failCount = -1;
                int limit = 0;
                boolean found = false;
                if (details != null && details.length == 2) {
                    failCount = (Integer) details[0];
                    limit = (Integer) details[1];
                    found = true;
                }
                if (channel != null) {
                    // The first time a URL reaches the limit it is only recorded; errorListener
                    // needs the same URL again with both details present.
                    if (lastChannelName != null && lastChannelName.equals(channel.getUrlProvider().getUrl()) && found) {
                        if (errorListener != null) {
                            errorListener.onError(failCount, limit);
                        }
                    }
                    int index = channelManager.indexOf(channel);
                    requestLoad(index, true, true);
                    unloadChannel(index);
                    channelManager.activate(index, false, false, true, true);
                    errorPending = true;
                    lastChannelName = channel.getUrlProvider().getUrl();
                } else {
                    nextChannel();
                }
                break;
            default:
                break;
        }
    }

    private void switchTo(MediaSource destination, boolean forward) {
        // Ignored when there are no channels, for a single source, or while suspended.
        if (channels.size() != 0 && !singleSource && !suspended) {
            seeking = false;
            errorPending = false;
            int retryId = channelManager.indexOf(currentChannel);
            String retryUrl = new String(currentChannel.getStreamInfo().getResolvedUrl());
            new Thread(new ChannelRestartTask(this, retryId, retryUrl)).start();
            // The neighbour on the far side leaves the window: going forward from 5 to 6 releases
            // 4, because the new neighbours are 5 and 7.
            MediaSource prevPrevious = forward ? previousOf(currentChannel) : nextOf(currentChannel);
            channelManager.releaseChannel(prevPrevious);

            currentChannel = destination;
            int newIndex = channelManager.indexOf(destination);
            // The destination is restarted without loadNow or forceLoad, unlike the channel being
            // left.
            restartChannel(newIndex, currentChannel.getStreamInfo().getResolvedUrl(), false, false);

            setMonitorEnabled(false);
            cancelPendingSwitch();

            // When the destination has no content, its neighbour indices are handed over before it
            // is activated off-thread; otherwise the sink is reset.
            if (!channelManager.hasContent(newIndex)) {
                if (!suspended || !singleSource) {
                    channelManager.setNeighbourIds(newIndex, toChannelIds(neighbourChannels()));
                }
                new Thread(new ChannelPrefetchTask(this, newIndex)).start();
            } else {
                playerContainer.sink.reset();
            }

            // Stored so resumePlayer can restore this channel later.
            SettingsStore.setStoredValue(context, indexOf(currentChannel));

            needsPlaybackStart = true;

            if (forward) {
                switchDirection = 1;
            } else {
                switchDirection = -1;
            }
        }
    }

    private void notifyChannelSelected(MediaSource channel) {
        int channelIndex = channelManager.indexOf(channel);
        if (channelListener != null) {
            // The listener gets the 1-based number; lastNotifiedIndex changes only when a listener
            // exists.
            channelListener.onStateWithSource(channelIndex + 1, channel);
            lastNotifiedIndex = channelIndex;
        }
    }

    /**
     * Steps from switchController.lastSource rather than currentChannel, so presses made while a
     * switch is deferred keep advancing.
     */
    private void switchChannel(boolean forward) {
        lastSwitchMillis = System.currentTimeMillis();
        MediaSource target;
        if (forward) {
            target = nextOf(switchController.lastSource);
        } else {
            target = previousOf(switchController.lastSource);
        }
        switchController.lastSource = target;
        SwitchController sc = switchController;
        sc.forward = forward;
        sc.callback.onSwitchTarget(target);
        sc.targetChannel = target;
        sc.skipped = false;
        sc.cancelled = false;
        sc.fromCache = false;
        // firstSwitchAt is 0 only before the first switch, which always happens at once.
        if (sc.firstSwitchAt == 0L) {
            sc.callback.onSwitchDirection(target, forward);
            sc.firstSwitchAt = System.currentTimeMillis();
        } else {
            // Switches that follow each other too quickly are deferred; the delay grows with the switch count.
            sc.switchCount += 1L;
            // For example, with delays of 300, 500 and 800 ms, a second press 100 ms after the
            // last immediate switch has count 1 and a 300 ms delay, so it is deferred by 200 ms; a
            // press at 600 ms switches at once and resets the count.
            long elapsed = System.currentTimeMillis() - sc.firstSwitchAt;
            long count = sc.switchCount;
            long delay;
            if (count > 0L && count <= 1L) {
                delay = sc.firstDelay;
            } else if (count > 1L && count <= 3L) {
                delay = sc.secondDelay;
            } else {
                delay = sc.laterDelay;
            }
            if (elapsed < delay) {
                long remaining = delay - elapsed;
                sc.callback.onSwitch(target);
                // If the delay tier changed, the posted switch is removed and reposted for the new
                // remaining time; within one tier the existing post stays, and targetChannel
                // carries the latest target.
                if (sc.scheduledDelay != delay) {
                    sc.delayPosted = false;
                    sc.handler.removeCallbacks(sc.delayedSwitch);
                }
                if (!sc.delayPosted) {
                    sc.delayedSwitch = sc.new DelayedSwitch();
                    sc.delayPosted = true;
                    sc.handler.postDelayed(sc.delayedSwitch, remaining);
                }
                sc.scheduledDelay = delay;
            } else {
                sc.callback.onSwitchDirection(target, forward);
                sc.switchCount = 0L;
                sc.firstSwitchAt = System.currentTimeMillis();
                sc.scheduledDelay = -1L;
            }
        }
    }

    private List<MediaSource> neighbourChannels() {
        // Order is current, previous, next; index lookups keep that order.
        List<MediaSource> list = new ArrayList<MediaSource>(3);
        list.add(currentChannel);
        list.add(previousOf(currentChannel));
        list.add(nextOf(currentChannel));
        return list;
    }

    private void setMonitorEnabled(boolean enabled) {
        startMonitor.cancelRefresh(enabled);
    }

    private boolean isValidIndex(int index) {
        // Only -1 and indices at or past the end are rejected.
        return index != -1 && index < channels.size();
    }

    private void unloadChannel(int index) {
        channelManager.unload(index);
    }

    private void scheduleNeighbourUpdates(MediaSource channel) {
        if (!suspended || !singleSource) {
            MediaSource previous = previousOf(channel);
            scheduleNeighbourUpdate(nextOf(channel), 4000L);
            scheduleNeighbourUpdate(previous, 4000L);
        }
    }

    private List<Integer> toChannelIds(List<MediaSource> list) {
        // Maps each channel to its channelManager index and keeps the list order.
        List<MediaSource> copy = new ArrayList<MediaSource>(list);
        List<Integer> ids = new ArrayList<Integer>(3);
        synchronized (copy) {
            for (MediaSource channel : copy) {
                ids.add(channelManager.indexOf(channel));
            }
            return ids;
        }
    }

    /**
     * Turns 1-based numbers into indices: [1,3] becomes [0,2].
     */
    private static List<Integer> toZeroBased(List<Integer> list) {
        List<Integer> result = new ArrayList<Integer>(list.size());
        for (Integer number : list) {
            result.add(number - 1);
        }
        return result;
    }

    private void replayChannel(MediaSource source) {
        // Plays with autostart; seekTo uses it to restart playback at the new position.
        playChannel(resolvePlayableChannel(source), true);
    }

    /**
     * Hands the start monitor the next index and then the previous one, with the configured
     * neighbour refresh delay.
     */
    private void startNeighbourRefresh() {
        MediaSource next = nextOf(currentChannel);
        MediaSource previous = previousOf(currentChannel);
        int delay = playerConfig.neighbourRefreshDelay;
        int nextIndex = channelManager.indexOf(next);
        int previousIndex = channelManager.indexOf(previous);
        ArrayList<Integer> list = new ArrayList<Integer>(2);
        list.add(nextIndex);
        list.add(previousIndex);
        startMonitor.startRefresh(list, delay);
    }

    /**
     * pendingRefresh is set before the refresh is requested for 4000 ms later.
     */
    private void requestNeighbourRefresh(MediaSource channel) {
        int index = channelManager.indexOf(channel);
        RefreshManager monitor = startMonitor;
        monitor.pendingRefresh = index;
        monitor.scheduleRefresh(index, 4000L);
    }

    private void cancelPendingSwitch() {
        if (pendingSwitch != null) {
            delayHandler.removeCallbacks(pendingSwitch);
        }
    }

    /**
     * Converts milliseconds to whole seconds and clamps negatives to 0. It seeks through the HLS
     * library directly when the channel profile is not ready, otherwise through channelManager.
     * For example, 65432 ms seeks to 65 s and sets playedSeconds to 60.
     */
    protected void seekTo(long positionMillis) {
        lastSwitchMillis = System.currentTimeMillis();
        int channelIndex = channelManager.indexOf(currentChannel);
        DownloadStatus status = new DownloadStatus();
        channelManager.downloader.hlsLib.getChannelProfile(channelIndex, status);
        boolean ready = status.ready;

        int seconds = (int) positionMillis / 1000;

        if (seconds < 0) seconds = 0;

        int durationSeconds = getDuration() / 1000;

        Log.d(LOG_KEY, "seekTo time: " + seconds + " seconds, current position: " + playedSeconds + " seconds, duration: " + durationSeconds + " seconds");

        boolean success;

        if (!ready) {
            success = channelManager.downloader.hlsLib.seekTo(channelManager.indexOf(currentChannel), seconds);
        } else {
            success = channelManager.seekChannel(currentChannel, seconds);
        }
        if (!success && !ready) {
            Log.d(LOG_KEY, "seekTo: failed");
        } else {
            Log.d(LOG_KEY, "seekTo: success");
            seeking = true;
            errorPending = false;
            playedSeconds = seconds / 10 * 10;
            // In this branch replay happens only when the seek call returned true.
            if (!ready || (success && ready)) {
                replayChannel(currentChannel);
            }
        }
    }

    /**
     * Plays a single ad-hoc source. Marking the view a single source disables switchTo and makes
     * CHANNEL_CHANGED report number -1.
     */
    protected final void setSource(String channelName, String url) {
        MediaSource channel = MediaSourceFactory.createSource(channelName, url, MediaStream.StreamFormat.UNKNOWN);
        List<MediaSource> channelList = new ArrayList<MediaSource>(1);
        currentChannel = channel;
        channelList.add(channel);
        channels = channelList;
        setChannels(channels);
        singleSource = true;
    }

    /**
     * Gives the sources to the base view and the manager, then registers a fallback URL for each
     * source that has one.
     */
    protected void setChannels(List<MediaSource> channels) {
        this.channels = channels;
        super.applyChannels(channels);
        channelManager.setSources(channels);
        for (MediaSource channel : this.channels) {
            if (!TextUtils.isEmpty(channel.getStreamInfo().getFallbackUrl())) {
                channelManager.registerUrl(channel, channel.getStreamInfo().getFallbackUrl());
            }
        }
    }

    /**
     * Must return at least three delays; see the constructor for how they are used.
     */
    protected abstract int[] getSwitchDelays();

    /**
     * Takes 1-based channel numbers. If channels are not set yet, the list is stored and flagged
     * for resumePlayer() to check again. An empty list, or a number above the channel count, throws after
     * the flag is set.
     */
    protected void setFavouriteChannels(List<Integer> list) {
        if (channels == null || channels.isEmpty()) {
            favouritesInvalid = true;
        } else {
            if (list == null || list.isEmpty()) {
                favouritesInvalid = true;
                throw new IllegalStateException("Cannot set empty favourite channels list");
            }
            for (Integer number : list) {
                if (number > channels.size()) {
                    favouritesInvalid = true;
                    throw new IllegalStateException("In channels there is no available channel with number: " + number + " that belongs to favourite channels");
                }
            }
        }
        // With 10 channels, [2,5] is stored as [1,4]; with no channels yet it is stored unchanged.
        favouriteIds = channels == null || channels.isEmpty() ? list : toZeroBased(list);
    }

    public int getDuration() {
        // The manager reports seconds; the result is milliseconds.
        return channelManager.getDurationSeconds(currentChannel) * 1000;
    }

    protected boolean isPlaying() {
        return playerContainer.host.isLive();
    }

    /**
     * On the first call it picks the starting channel, revalidates favourites, and activates the
     * channel. It sets flags so the first prepare schedules both neighbours, starts the favourite
     * refresh if there are favourites, and starts the cleanup task.
     */
    protected void resumePlayer() {
        if (started) {
            playerContainer.sink.pause();
        } else {
            lastSwitchMillis = System.currentTimeMillis();
            int storedValue = SettingsStore.getStoredValue(context);
            // The stored index is clamped to the list: with 5 channels a stored 9 becomes 0. Lists
            // shorter than three use defaultChannelIndex instead.
            if (storedValue > channels.size() - 1) {
                storedValue = 0;
            }
            if (storedValue < 0) {
                storedValue = 0;
            }
            if (channels.size() >= 3) {
                currentChannel = channels.get(storedValue);
            } else {
                currentChannel = channels.get(defaultChannelIndex());
            }
            if (favouritesInvalid && favouriteIds != null) {
                setFavouriteChannels(favouriteIds);
            }
            selectedChannel = currentChannel;
            int channelIndex = channelManager.indexOf(currentChannel);
            unloadChannel(channelIndex);
            channelManager.activate(channelIndex, false, false, true, true);
            switchController.lastSource = currentChannel;
            seekPending = true;
            errorPending = false;
            needsPlaybackStart = true;
            started = true;
            if (favouriteIds != null && !favouriteIds.isEmpty()) {
                favouriteManager = new FavouriteChannelRefreshManager(channelManager, favouriteListener);
                FavouriteChannelRefreshManager manager = favouriteManager;
                List<Integer> list = favouriteIds;
                List<FavouriteChannelRefreshManager.ChannelState> states = new ArrayList<FavouriteChannelRefreshManager.ChannelState>(list.size());
                for (Integer id : list) {
                    // One state per favourite index; the manager then derives its filtered list
                    // from them.
                    states.add(manager.new ChannelState(id.intValue()));
                }
                manager.channels = states;
                manager.filteredChannels = manager.filterNonFavourites(states);
                favouriteManager.scheduleRefresh(false, config.favouriteDelayMs);
            }
            HlsCleanupScheduler scheduler = playlistPoller;
            scheduler.stopped = false;
            // The cleanup task is created once and posted again on later starts.
            if (scheduler.cleanupTask == null) {
                scheduler.cleanupTask = new HlsCleanupTask(scheduler);
            }
            scheduler.cleanupHandler.post(scheduler.cleanupTask);
        }
    }

    protected void stop() {
        playerContainer.sink.stop();
    }

    protected void pause() {
        playerContainer.sink.pause();
    }

    protected void nextChannel() {
        switchChannel(true);
    }

    protected void previousChannel() {
        switchChannel(false);
    }

    protected void resume() {
        playerContainer.sink.start();
    }

    /**
     * Cancels the pending monitor task and the progress ticker, quits the monitor thread, releases
     * the sink, stops the refresh, favourite and cleanup schedulers, and walks every source with
     * releasing set to true. It stays set, so no later ready report reaches the released view.
     */
    @Override
    protected void release() {
        if (pendingMonitorTask != null) {
            monitorHandler.removeCallbacks(pendingMonitorTask);
        }
        mainHandler.removeCallbacks(progressTicker);
        startMonitorThread.quit();
        playerContainer.sink.release();
        playerContainer.sink.unbind();
        RefreshManager monitor = startMonitor;
        monitor.delayHandler.removeCallbacks(monitor.scheduledRunnable);
        monitor.cancelScheduled();
        monitor.cancelled = true;
        if (favouriteManager != null) {
            favouriteManager.release();
        }
        playlistPoller.stop();
        ChannelManager manager = channelManager;
        manager.releasing = true;
        for (int index = 0; index < manager.sources.size(); index++) {
            manager.downloader.startDownload(index);
        }
    }

    /**
     * Issue events for the current channel get the same forced reload as the fail-limit path;
     * every other event name, including the listed ones, does nothing.
     */
    @Subscribe
    public void onEvent(Event event) {
        switch (event.name) {
            case "PLAYER_ISSUE_WITH_START_CHANNEL":
            case "PLAYER_ISSUE_WITH_PLAYBACK":
                final MediaSource base = (MediaSource) event.value;
                if (sameChannel(base, currentChannel)) {
                    final int idx = channelManager.indexOf(base);
                    requestLoad(idx, true, true);
                    unloadChannel(idx);
                    channelManager.activate(idx, false, false, true, true);
                    errorPending = true;
                }
                break;
            case "SMARTHLS_PLAY_CALLED":
            case "SMARTHLS_PLAY_ROUTE_CALLED":
            case "SMARTHLS_PLAYQ_CALLED":
            case "SMARTHLS_SET_REGISTER_URL_CALLED":
            case "SMARTHLS_SET_REGISTER_URL_VOD_CALLED":
            case "SMARTHLS_SET_REGISTER_URL_ROUTE_CALLED":
            case "SMARTHLS_SET_REGISTER_URL_VOD_ROUTE_CALLED":
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    protected void onEventMainThread(PlayerEvent event) {
        switch (event.type) {
            case PLAYER_INFO:
                // Info and size events need args with at least two entries, and each listener is
                // called only when it is set.
                if (infoListener != null && event.args != null) {
                    int what = event.args.get(0);
                    int extra = event.args.get(1);
                    infoListener.onInfo(what, extra);
                    break;
                }
                break;
            case PLAYER_VIDEO_SIZE_CHANGED:
                if (sizeListener != null && event.args != null) {
                    int width = event.args.get(0);
                    int height = event.args.get(1);
                    sizeListener.onVideoSizeChanged(width, height);
                    break;
                }
                break;
            case PLAYER_SEEK_COMPLETE:
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                    break;
                }
                break;
            case PLAYER_COMPLETION:
                MediaSource failed = event.channel;
                // Completion logs the channel's folder with the error flag before notifying the
                // listener.
                new StringBuilder("Player completion: ").append(failed.getUrlProvider().getUrl());
                int indexOf = channelManager.indexOf(failed);
                logChannelFiles(indexOf, true);
                if (completionListener != null) {
                    completionListener.onCompletion();
                    break;
                }
                break;
            case PLAYER_BUFFERING_UPDATE:
                if (bufferingListener != null && event.args != null) {
                    int percent = event.args.get(0);
                    bufferingListener.onBuffering(percent);
                    break;
                }
                break;
            case CHANNEL_CHANGED:
                // Progress survives a channel change only during a seek.
                if (!seeking) {
                    playedSeconds = 0;
                }
                if (channelListener != null) {
                    // A single source is always reported as number -1.
                    if (singleSource) {
                        channelListener.onStateWithSource(-1, selectedChannel);
                    } else {
                        MediaSource selected = selectedChannel;
                        if (selected != null) {
                            int index = indexOf(selected);
                            if (index != lastNotifiedIndex && channelListener != null) {
                                channelListener.onStateWithSource(index + 1, selected);
                                lastNotifiedIndex = index;
                            }
                            lastNotifiedIndex = index;
                        }
                    }
                }
                break;
            // Layout size changes go to the same listener as video size changes.
            case PLAYER_VIDEO_LAYOUT_SIZE_CHANGED:
                if (sizeListener != null && event.args != null) {
                    int width = event.args.get(0);
                    int height = event.args.get(1);
                    sizeListener.onVideoSizeChanged(width, height);
                    break;
                }
                break;
            default:
                break;
        }
    }


}
