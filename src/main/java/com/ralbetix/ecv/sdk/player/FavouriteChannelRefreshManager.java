/*
 * Refreshes the channels that are neither favourites nor the current channel, one at a time,
 * through a ChannelManager. scheduleRefresh posts a runnable that waits in one-second steps while
 * playback is active, then queues a DelayedRefreshTask on the main looper two seconds later, which
 * calls refreshFavourites. Each pass either clears every flag and schedules the next round, or
 * starts one eligible channel; when the channel manager reports that channel, the callback marks
 * it and queues another pass. Events on the default EventBus pause the cycle, cancelling loading
 * channels, and resume it with the remaining delay. release ends the cycle.
 */
package com.ralbetix.ecv.sdk.player;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FavouriteChannelRefreshManager {
    private final String logTag = "FavouriteChannelRefreshManager";
    /**
     * Recheck period for the scheduled runnable while the source reports playback as active.
     */
    private final long pollIntervalMs = 1000L;
    Handler refreshHandler;
    List<ChannelState> channels;
    /**
     * Wall-clock time of the last pause that removed a queued refresh runnable; -1 until the first
     * such pause.
     */
    private long lastRefreshTimeMs = -1;
    /**
     * Round interval, taken from the first scheduleRefresh after construction or release and
     * reused by refreshFavourites for each later round; -1 means not yet set.
     */
    long pendingDelayMs = -1;
    /**
     * Delay and wall-clock time of the latest scheduleRefresh, which resume uses to work out the
     * remaining delay.
     */
    private long lastRequestedDelayMs;
    private long lastRequestTimeMs;
    private Handler mainHandler;
    /**
     * True while paused; compareAndSet lets each pause and each resume take effect once, and
     * scheduleRefresh clears it.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Set when a pass starts a new round, cleared when it goes on to start a channel; pause copies
     * it so resume knows whether to post after a delay or at once.
     */
    boolean needsRefresh = false;
    private boolean wasRefreshing = false;
    /**
     * True while paused, and while set no channel is started; volatile so the write is seen on the
     * handler threads.
     */
    volatile boolean refreshPending = false;
    /**
     * Once true, refreshFavourites returns at once; nothing sets it back.
     */
    boolean released = false;
    /**
     * The most recently queued DelayedRefreshTask, kept so it can be removed before requeuing or
     * on pause.
     */
    private Runnable delayedRefreshTask;
    private Runnable refreshRunnable;
    ChannelManager channelManager;
    RefreshSource favouriteSource;
    /**
     * Latest result of filterNonFavourites; pause and resume do nothing while it is null or empty.
     */
    List<ChannelState> filteredChannels;
    /**
     * Acts only when the reported id is among the filtered channels: each state with that id is
     * marked refreshed and favourite and no longer loading or unavailable, so later passes skip
     * it, and the next pass is queued two seconds on.
     */
    private RefreshCallback channelListener = new RefreshCallback() {
        @Override
        public final void onRefreshRequested(int channelId) {
            // Rebuilding the list also clears the flags on favourite and current channels, as
            // every filterNonFavourites call does.
            filteredChannels = filterNonFavourites(channels);

            if (containsChannel(filteredChannels, channelId)) {
                for (ChannelState channelState : channels) {
                    if (channelState.channelId == channelId) {
                        channelState.loading = false;
                        channelState.refreshed = true;
                        channelState.favourite = true;
                        channelState.unavailable = false;
                    }
                }

                scheduleDelayedRefresh();
            }
        }
    };

    /**
     * Must run on a thread with a Looper, because new Handler() binds refreshHandler to the
     * constructing thread, where the scheduled runnable later runs; DelayedRefreshTask runs on the
     * main looper instead. release undoes the callback and bus registration made here.
     */
    protected FavouriteChannelRefreshManager(ChannelManager channelManager, RefreshSource refreshSource) {
        this.channelManager = channelManager;
        favouriteSource = refreshSource;
        refreshHandler = new Handler();
        mainHandler = new Handler(Looper.getMainLooper());
        RefreshCallback refreshCallback = channelListener;
        if (channelManager.refreshCallbacks == null) {
            channelManager.addRefreshCallback(refreshCallback);
        } else {
            channelManager.refreshCallbacks.add(refreshCallback);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Removing the queued task first keeps at most one DelayedRefreshTask waiting; the new one
     * runs after 2000 ms.
     */
    private void scheduleDelayedRefresh() {
        cancelDelayedRefresh();
        delayedRefreshTask = new DelayedRefreshTask(this);
        mainHandler.postDelayed(delayedRefreshTask, 2000L);
    }

    private static boolean containsChannel(List<ChannelState> states, int channelId) {
        for (ChannelState channelState : states) {
            if (channelId == channelState.channelId) {
                return true;
            }
        }

        return false;
    }

    /**
     * One pass of the cycle, a no-op after release. If every filtered channel is unavailable,
     * refreshed, or unavailable or marked favourite, it resets all flags and schedules the next
     * round; otherwise, if none is loading, it starts the first eligible channel and waits for the
     * callback.
     */
    void refreshFavourites(List<ChannelState> states) {
        if (!released) {
            filteredChannels = filterNonFavourites(states);
            boolean unavailableOnly = true;

            // Each of the three checks is true for an empty list, so a pass with no filtered
            // channels always starts a new round.
            for (ChannelState channelState : filteredChannels) {
                unavailableOnly = unavailableOnly && channelState.unavailable;
            }

            boolean unavailableOrFavourite = true;

            for (ChannelState channelState : filteredChannels) {
                unavailableOrFavourite = unavailableOrFavourite && (channelState.unavailable || channelState.favourite);
            }

            boolean allRefreshed = true;

            for (ChannelState channelState : filteredChannels) {
                allRefreshed = allRefreshed && channelState.refreshed;
            }

            // Example: A unavailable and B refreshed and favourite gives false, false and true, so
            // a new round starts; A unavailable and B untouched gives three falses and the pass
            // moves on.
            boolean canRefresh = unavailableOnly || allRefreshed || unavailableOrFavourite;

            if (canRefresh) {
                needsRefresh = true;

                for (ChannelState channelState : filteredChannels) {
                    channelState.pendingRefresh = false;
                    channelState.unavailable = false;
                    channelState.loading = false;
                    channelState.favourite = false;
                    channelState.refreshed = false;
                }

                // Forced, so the next round waits pendingDelayMs and then the two seconds of the
                // delayed task.
                scheduleRefresh(true, pendingDelayMs);
                return;
            }

            // Nothing new is started while a channel is still loading
            for (ChannelState channelState : filteredChannels) {
                if (channelState.loading) {
                    return;
                }
            }

            needsRefresh = false;

            // Pause and active playback block every channel alike, so such a pass starts nothing
            // and queues nothing; the resume event schedules the cycle again.
            for (ChannelState channelState : filteredChannels) {
                if ((!channelState.unavailable || channelState.refreshed)
                        && !channelState.favourite
                        && !channelState.loading
                        && !refreshPending
                        && !favouriteSource.isPlaybackActive()) {
                    channelState.loading = true;
                    // Drops the mark pauseRefresh leaves on a cancelled channel, since it is being
                    // refreshed again.
                    if (channelState.pendingRefresh) {
                        channelState.pendingRefresh = false;
                    }

                    channelManager.refreshChannel(channelState.channelId);
                    // Only one channel starts per pass; its callback queues the next pass.
                    return;
                }
            }
        }
    }

    private void cancelDelayedRefresh() {
        if (delayedRefreshTask != null) {
            mainHandler.removeCallbacks(delayedRefreshTask);
        }
    }

    /**
     * Keeps, in input order, the channels whose id is neither a favourite nor the current one.
     * Excluded states have pendingRefresh, unavailable, loading and refreshed cleared but
     * favourite kept. Example: favourites 3 and 7 with current 5 turn ids 1, 3, 5 into a list
     * holding only 1.
     */
    final List<ChannelState> filterNonFavourites(List<ChannelState> channelStates) {
        ArrayList<ChannelState> filtered = new ArrayList<>();
        List<Integer> favs = favouriteSource.getFavouriteIds();
        int currentId = favouriteSource.getCurrentChannelId();
        List<Integer> mergedIds = new ArrayList<>(favs);
        mergedIds.add(Integer.valueOf(currentId));

        for (ChannelState channelState : channelStates) {
            if (!mergedIds.contains(channelState.channelId)) {
                filtered.add(channelState);
            } else {
                channelState.pendingRefresh = false;
                channelState.unavailable = false;
                channelState.loading = false;
                channelState.refreshed = false;
            }
        }

        return filtered;
    }

    /**
     * Unregistering first stops bus events, and released is set before pauseRefresh so no later
     * pass starts a channel. pauseRefresh acts only on a non-empty, unpaused list, so the runnable
     * is removed here in every case. Resetting pendingDelayMs lets a later scheduleRefresh set a
     * new interval.
     */
    protected final void release() {
        EventBus.getDefault().unregister(this);
        channelManager.refreshCallbacks.remove(channelListener);
        released = true;
        pauseRefresh();
        if (refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }

        pendingDelayMs = -1L;
    }

    /**
     * Throws IllegalStateException unless channels is non-null and non-empty. A forced call posts
     * the runnable after delayMs, others post it at once. Example: (true, 5000) with no playback
     * reaches refreshFavourites after about 7000 ms, the extra 2000 coming from the delayed task.
     */
    protected final void scheduleRefresh(boolean isForced, long delayMs) {
        if (channels != null && !channels.isEmpty()) {
            if (pendingDelayMs == -1L) {
                pendingDelayMs = delayMs;
            }

            lastRequestedDelayMs = delayMs;
            lastRequestTimeMs = System.currentTimeMillis();
            // A new schedule ends any pause, so a later pause event can act again.
            refreshing.set(false);
            refreshRunnable = new Runnable() {
                @Override
                public final void run() {
                    if (favouriteSource.isPlaybackActive()) {
                        refreshHandler.postDelayed(this, pollIntervalMs);
                    } else {
                        scheduleDelayedRefresh();
                    }
                }
            };
            if (isForced) {
                refreshHandler.postDelayed(refreshRunnable, delayMs);
            } else {
                refreshHandler.post(refreshRunnable);
            }

        } else {
            throw new IllegalStateException("refresh channels empty");
        }
    }

    /**
     * Acts only on a non-empty filtered list that is not already paused: records needsRefresh for
     * resume, blocks new starts, removes the queued runnable, stamping the time, and the delayed
     * task, then cancels each loading channel and marks it pendingRefresh.
     */
    private void pauseRefresh() {
        if (filteredChannels != null && !filteredChannels.isEmpty() && refreshing.compareAndSet(false, true)) {
            wasRefreshing = needsRefresh;

            refreshPending = true;
            if (refreshRunnable != null) {
                refreshHandler.removeCallbacks(refreshRunnable);
                lastRefreshTimeMs = System.currentTimeMillis();
            }

            cancelDelayedRefresh();

            for (ChannelState channelState : filteredChannels) {
                if (channelState.loading) {
                    channelState.pendingRefresh = true;
                    channelState.loading = false;
                    channelManager.cancelChannelRefresh(channelState.channelId);
                }
            }
        }
    }

    /**
     * Two event names pause the cycle, one resumes it, and any other name is ignored.
     */
    @Subscribe
    public final void onEvent(Event event) {
        switch (event.name) {
            case "REFRESH_MANAGER_CALLED_REFRESH_CHANNEL":
            case "CANCEL_REFRESH_DUE_TO_CANCEL_REQUEST":
                pauseRefresh();
                break;
            case "REFRESH_MANAGER_REFRESH_COMPLETED":
                // Only a paused manager resumes. Example: a 5000 ms delay paused 2000 ms after the
                // request resumes with the 3000 ms left; one paused 6000 ms after the request uses
                // the full 5000 ms again.
                if (filteredChannels != null && !filteredChannels.isEmpty() && refreshing.compareAndSet(true, false)) {
                    long delay = lastRequestedDelayMs;
                    if (lastRefreshTimeMs != -1L) {
                        long elapsedTime = lastRefreshTimeMs - lastRequestTimeMs;
                        if (elapsedTime < delay) {
                            delay -= elapsedTime;
                        }
                    }

                    refreshPending = false;
                    // Posts after the remaining delay if the pause came while a new round was
                    // pending; otherwise it posts at once.
                    scheduleRefresh(wasRefreshing, delay);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queried on every pass and filter, so changes to favourites, the current channel or playback
     * show up on the next pass.
     */
    protected interface RefreshSource {
        List<Integer> getFavouriteIds();

        int getCurrentChannelId();

        boolean isPlaybackActive();
    }

    /**
     * Per-channel flags shared by the passes, the callback, pause and filtering; favourite starts
     * false by field default.
     */
    final class ChannelState {
        int channelId;
        boolean loading;
        boolean refreshed;
        boolean unavailable;
        boolean favourite;
        boolean pendingRefresh;

        public ChannelState(int channelId) {
            this.channelId = channelId;
            loading = false;
            refreshed = false;
            unavailable = false;
            pendingRefresh = false;
        }
    }
}
