/*
 * Each digit multiplies the running number by ten and adds itself, then pushes the single pending
 * delivery back by delayMs. Delivery resets the number before calling the listener, so a digit
 * typed from inside the listener starts a new number. Example: typing 1 then 2 within the delay
 * delivers 12 once, delayMs after the 2.
 */
package com.ralbetix.ecv.sdk.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Collects the digits of a typed 1-based channel number and hands the number to its listener
 * once no digit has come for the given delay.
 */
final class ChannelSwitcher {
    private final int delayMs;
    private final ChannelChangeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int number;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            int entered = number;
            number = 0;
            listener.onChannelChanged(entered);
        }
    };

    ChannelSwitcher(int delayMs, ChannelChangeListener listener) {
        this.delayMs = delayMs;
        this.listener = listener;
    }

    /**
     * Appends one typed digit and restarts the delay.
     */
    void addDigit(int digit) {
        number = number * 10 + digit;
        handler.removeCallbacks(deliver);
        handler.postDelayed(deliver, delayMs);
    }

    /**
     * Drops a number still being typed.
     */
    void cancel() {
        handler.removeCallbacks(deliver);
        number = 0;
    }

    interface ChannelChangeListener {
        void onChannelChanged(int number);
    }
}
