package com.ralbetix.ecv.sdk.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Owns the HlsCleanThread thread; work posted to cleanupHandler runs there, off the main thread.
 */
final class HlsCleanupScheduler {
    private HandlerThread cleanupThread;
    Handler cleanupHandler;
    ChannelManager playerCore;
    HlsDownloader streamScheduler;
    volatile boolean stopped = false;
    Runnable cleanupTask;

    protected HlsCleanupScheduler(ChannelManager playerCore) {
        streamScheduler = playerCore.downloader;
        this.playerCore = playerCore;
        cleanupThread = new HandlerThread("HlsCleanThread");
        cleanupThread.start();
        cleanupHandler = new Handler(cleanupThread.getLooper());
    }

    /**
     * Removes any queued task. A task already running checks stopped between items and does not
     * repost; the thread ends once it is done.
     */
    protected final void stop() {
        if (cleanupTask != null) {
            cleanupHandler.removeCallbacks(cleanupTask);
        }

        stopped = true;
        cleanupThread.quitSafely();
    }
}
