/*
 * The first call locks, runs the action and schedules the unlock on the main looper. Calls made
 * while locked return at once, without running the action or notifying the listener.
 */
package ralbetix.ecv.ecvmonitoring.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action only when no other ran in the last lockMillis; actions in between are dropped
 */
public class ActionFilter {

    public interface ActionFilterListener {
        void onFilterLocked();

        void onFilterUnlocked();

        void onActionRun();
    }

    private final long lockMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActionFilterListener listener;
    private boolean locked;

    public ActionFilter(long lockMillis) {
        this.lockMillis = lockMillis;
    }

    public void setListener(ActionFilterListener listener) {
        this.listener = listener;
    }

    public void run(Runnable action) {
        if (locked) return;
        locked = true;
        // A listener must be set before the first run. The three callbacks fire in this order:
        // locked, action run, then unlocked later.
        listener.onFilterLocked();
        action.run();
        listener.onActionRun();
        // The lock time counts from after the action returns. With lockMillis 500 and an action
        // taking 100 ms, the next call can run no sooner than 600 ms after the first began.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locked = false;
                listener.onFilterUnlocked();
            }
        }, lockMillis);
    }
}
