/*
 * Runs a repeating two-step refresh of a pair of channel ids through a ChannelManager.
 * startRefresh waits the given delay, marks the first id as refreshing and the second as next, and
 * schedules refreshChannel for the first 2000 ms later. Each onRefreshRequested from the manager
 * either moves on to the second id or, after the second, posts REFRESH_MANAGER_REFRESH_COMPLETED
 * and calls startRefresh again with the same list and delay. The cycle repeats until
 * cancelRefresh, and all steps run on handlers bound to the constructing thread.
 */
package com.ralbetix.ecv.sdk.player;

import android.os.Handler;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

final class RefreshManager {

    ChannelManager channelSource;

    private RefreshCallback callback;

    Handler handler;

    private DownloadStatus refreshTimer;

    /**
     * Rebuilt by startRefresh and by the callback; cancelRefresh, and the callback when cancelled,
     * remove whichever instance is current.
     */
    Runnable refreshRunnable;

    Handler delayHandler;

    /**
     * At most one delayed refresh is queued, because scheduleRefresh removes the previous one
     * before posting.
     */
    Runnable scheduledRunnable;

    /**
     * Channel being currently refreshed.
     */
    int refreshingChannel = -1;

    /**
     * Channel to be refreshed next after 'refreshingChannel'.
     */
    int nextChannel = -1;

    private int delayMs = -1;

    private long startTime = -1L;

    List<Integer> channels;

    /**
     * Checked by the callback, which then removes the pending step instead of advancing.
     */
    volatile boolean cancelled = false;

    /**
     * When no cycle is running, a callback for this id posts completion and resets it to -1.
     */
    int pendingRefresh = -1;

    boolean refreshing = false;

    /**
     * Default constructor for {@link RefreshManager}.
     * 
     * @param channelSource manager of the channels to refresh.
     */
    RefreshManager(ChannelManager channelSource) {

        this.channelSource = channelSource;

        callback = new RefreshCallback() {

            @Override
            public void onRefreshRequested(int id) {

                // Ids that are neither the one being refreshed nor in the current list are
                // ignored.
                if (channels == null || channels.isEmpty()) {
                    return;
                }

                if (id != refreshingChannel && !channels.contains(id)) {
                    return;
                }

                if (cancelled) {
                    handler.removeCallbacks(refreshRunnable);
                    return;
                }

                // Example with channels [5, 9]: the first step sets refreshingChannel 5 and
                // nextChannel 9. A callback then takes the last branch and moves to 9. The next
                // callback finds both equal to 9, posts completion for 9 and restarts with [5, 9].
                if (refreshingChannel == -1 && nextChannel == -1) {

                    if (pendingRefresh == id) {

                        pendingRefresh = -1;
                        refreshing = false;

                        final Event<Integer> event = new Event<Integer>(
                                "REFRESH_MANAGER_REFRESH_COMPLETED", id);
                        EventBus.getDefault().post(event);
                    }
                } else if (refreshingChannel == nextChannel) {

                    refreshingChannel = -1;
                    nextChannel = -1;
                    refreshing = false;

                    final Event<Integer> event = new Event<Integer>(
                            "REFRESH_MANAGER_REFRESH_COMPLETED", id);
                    EventBus.getDefault().post(event);

                    startRefresh(channels, delayMs);
                } else {

                    refreshRunnable = new Runnable() {

                        @Override
                        public void run() {

                            refreshingChannel = channels.get(1);

                            // The second id is read from the current list, not from nextChannel.
                            scheduleRefresh(channels.get(1), 2000L);
                        }
                    };

                    handler.post(refreshRunnable);
                }
            }
        };

        // Handlers are created before the callback is registered, so the callback never sees them
        // null; both use the constructing thread's Looper.
        handler = new Handler();
        refreshTimer = new DownloadStatus();

        delayHandler = new Handler();

        channelSource.addRefreshCallback(callback);
    }

    /**
     * Cancels current scheduled refresh.
     */
    final void cancelScheduled() {

        if (scheduledRunnable != null) {

            delayHandler.removeCallbacks(scheduledRunnable);
        }
    }

    final void scheduleRefresh(final int channelId, long delayMs) {

        // Stays true until a callback completes the cycle or a pending refresh.
        refreshing = true;

        cancelScheduled();

        scheduledRunnable = new Runnable() {

            @Override
            public void run() {

                // The event is posted just before the manager is asked to refresh the channel.
                final Event<Integer> event = new Event<Integer>("REFRESH_MANAGER_CALLED_REFRESH_CHANNEL",
                        channelId);
                EventBus.getDefault().post(event);

                channelSource.refreshChannel(channelId);
            }
        };

        delayHandler.postDelayed(scheduledRunnable, delayMs);
    }

    /**
     * Schedules the refresh of the given two channels, one after the other.
     * 
     * @param channels : the channels to refresh, at most two.
     * @param retryInterval : delay in milliseconds before the refresh starts.
     */
    protected final void startRefresh(final List<Integer> channels, int retryInterval) {

        // Lists of more than two ids are rejected, and a list with fewer than two makes get(1)
        // throw IndexOutOfBoundsException.
        if (channels.size() > 2) {

            throw new IllegalStateException("Cannot refresh more than 2 channels");
        }

        final int firstChannel = channels.get(0);
        final int secondChannel = channels.get(1);

        // The list is kept by reference and read again by the callback and by cancelRefresh.
        this.channels = channels;

        delayMs = retryInterval;

        refreshRunnable = new Runnable() {

            @Override
            public void run() {

                refreshingChannel = firstChannel;
                nextChannel = secondChannel;

                // No refresh is scheduled when the first channel is the pending
                // one and the channel manager reports it as ready.

                if (pendingRefresh != -1 && pendingRefresh == firstChannel
                        && channelSource.isChannelReady(pendingRefresh)) {

                    // Nothing to do.
                } else {

                    scheduleRefresh(firstChannel, 2000L);
                }
            }
        };

        startTime = System.currentTimeMillis();

        handler.postDelayed(refreshRunnable, retryInterval);
    }

    /**
     * Cancels refresh job. And remove scheduled task from Handler queue.
     */
    protected final void cancelRefresh(boolean unload) {

        // Removes both pending steps and resets the cycle ids, so the callback sees an idle
        // manager; with unload, both listed channels are also unloaded.
        handler.removeCallbacks(refreshRunnable);

        cancelScheduled();

        refreshingChannel = -1;
        nextChannel = -1;

        final Event<Object> event = new Event<Object>("CANCEL_REFRESH_DUE_TO_CANCEL_REQUEST",
                null);
        EventBus.getDefault().post(event);

        if (channels != null && unload) {
            channelSource.unload(channels.get(0));
            channelSource.unload(channels.get(1));
        }
    }
}
