/*
 * Runs on the scheduler's cleanup thread, walking a copy of the downloader's contents and
 * resetting channels whose status shows segments in an abnormal, inactive state while the player
 * core reports idle. It sleeps one second per item, checks stopped before each, and reposts itself
 * unless stopped.
 */
package com.ralbetix.ecv.sdk.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class HlsCleanupTask implements Runnable {
    final HlsCleanupScheduler scheduler;
    final long intervalMs;

    HlsCleanupTask(HlsCleanupScheduler scheduler) {
        this.scheduler = scheduler;
        // 1800000 ms is 30 minutes, counted from the end of each pass.
        intervalMs = 1800000L;
    }

    @Override
    public final void run() {
        // The copy keeps the loop unaffected by changes to the downloader's list.
        List<HlsDownloader.HlsContent> contents = new CopyOnWriteArrayList<>(scheduler.streamScheduler.contents);
        DownloadStatus status = new DownloadStatus();
        for (HlsDownloader.HlsContent content : contents) {
            if (scheduler.stopped) {
                break;
            }
            if (content.isReady() && !content.recorded) {
                // Fills the one shared status object, so each check below reads this item's
                // values.
                scheduler.streamScheduler.hlsLib.getChannelProfile(content.recordingId, status);
                boolean mainThreadIdle = scheduler.playerCore.isIdle(status);
                boolean hasSegments = status.segmentCount > 0;
                boolean normalState = status.state == 1 && status.errorCode == 0;
                boolean isActive = ChannelManager.isActive(status);
                if (hasSegments && mainThreadIdle && !normalState && !isActive) {
                    // The index passed is the item's first position in the copy.
                    scheduler.streamScheduler.resetChannel(contents.indexOf(content));
                }
            }
            try {
                // Sleeps for every item, including skipped ones; an interrupt is printed and the
                // loop carries on.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!scheduler.stopped) {
            scheduler.cleanupHandler.postDelayed(this, intervalMs);
        }
    }
}
