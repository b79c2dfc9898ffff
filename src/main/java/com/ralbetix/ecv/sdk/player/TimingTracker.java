/*
 * Times one channel load at a time: startEntry opens an entry with start time, URL and source, and
 * updateLoadingEntry closes it once.
 */
package com.ralbetix.ecv.sdk.player;

public class TimingTracker {
    private TimingEntry currentEntry;

    protected final TimingEntry updateLoadingEntry(String url, TimingType type) {
        if (currentEntry == null || url == null) {
            return null;
        }

        // Example: after startEntry("a"), update("a") stamps endTime and returns the entry, a
        // second update("a") returns null, and update("b") returns null.
        if (currentEntry.url.equals(url)) {
            if (currentEntry.lastUrl == null || !url.equals(currentEntry.lastUrl)) {
                currentEntry.lastUrl = url;
                currentEntry.type = type;
                currentEntry.endTime = System.currentTimeMillis();

                return currentEntry;
            }
        }

        return null;
    }

    protected final void startEntry(String url, String source) {
        // Replaces any open entry, so only the latest load can be closed.
        currentEntry = new TimingEntry();
        currentEntry.startTime = System.currentTimeMillis();
        currentEntry.url = url;
        currentEntry.source = source;
    }

    public class TimingEntry {
        private long startTime;
        private long endTime;
        private String url;
        private String lastUrl;
        private String source;
        private TimingType type;
    }

    public enum TimingType {
        LOADING_TIME, REAL_LOADING_TIME
    }
}
