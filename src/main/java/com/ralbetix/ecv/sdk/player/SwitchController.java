/*
 * Holds no logic besides DelayedSwitch. The caller sets the target, direction, delays and flags;
 * DelayedSwitch later reads them and resets the counters.
 */
package com.ralbetix.ecv.sdk.player;

import android.os.Handler;

import com.ralbetix.ecv.sdk.model.MediaSource;

/**
 * Throttling state for channel switches. ChannelPlayerView2 drives it; a switch that follows the
 * previous one too quickly is posted as a DelayedSwitch.
 */
final class SwitchController {
    final SwitchCallback callback;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller, so
     * DelayedSwitch runs on that thread.
     */
    final Handler handler = new Handler();
    MediaSource lastSource;
    MediaSource targetChannel;
    boolean forward;
    boolean skipped;
    boolean cancelled;
    boolean fromCache;
    long firstDelay;
    long secondDelay;
    long laterDelay;
    long firstSwitchAt = 0L;
    long switchCount = 0L;
    /**
     * -1 means no delay is scheduled; DelayedSwitch restores this value after it runs.
     */
    long scheduledDelay = -1L;
    boolean delayPosted = false;
    Runnable delayedSwitch;

    SwitchController(SwitchCallback callback) {
        this.callback = callback;
    }

    interface SwitchCallback {
        void onSwitch(MediaSource switchedChannel);

        void onSwitchDirection(MediaSource destination, boolean forward);

        void onSwitchTarget(MediaSource source);
    }

    /**
     * Performs the deferred switch to the latest target, then restarts the count and window.
     */
    final class DelayedSwitch implements Runnable {
        @Override
        public final void run() {
            delayPosted = false;
            // A cancelled switch is not delivered, but the count and the window below are still
            // reset.
            if (!cancelled) {
                callback.onSwitchDirection(targetChannel, forward);
            }
            switchCount = 0L;
            firstSwitchAt = System.currentTimeMillis();
            scheduledDelay = -1L;
        }
    }
}
