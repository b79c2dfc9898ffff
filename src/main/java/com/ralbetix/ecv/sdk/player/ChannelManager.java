/*
 * Keeps an engine's sources and the downloader's per-channel contents in step, one content per
 * index, and drives the native library by that index. Callers pick a channel by index or by
 * MediaSource, which indexOf maps back by identity or url. The channel entry points check isValid
 * first, so an unknown source or an out-of-range index does nothing. Loading runs setChannelFlag,
 * loadContent and startChannel in that order. The library's ready callback returns through the
 * downloader's listener into reportReady, which posts the event to the main thread.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralbetix.ecv.sdk.model.MediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands an engine's channels to the process-wide HlsDownloader and its native library, and turns
 * the downloader's ready callbacks into FIFO_SERVICE events for the engine's listener. A channel's
 * index is its position in sources and is also its id in the native library.
 */
final class ChannelManager {
    /**
     * The native library gives no durations; a segment holds 10 seconds.
     */
    private static final int SEGMENT_SECONDS = 10;

    /**
     * Shared by the whole process, so this constructor replaces any listener that an earlier
     * manager set on it.
     */
    final HlsDownloader downloader;
    /**
     * Replaced by a copy in setSources, so a caller that changes its own list later cannot shift
     * the indexes.
     */
    List<MediaSource> sources = new ArrayList<MediaSource>();
    /**
     * Volatile, so a write from any thread is seen by the main-thread check in reportReady's
     * posted runnable.
     */
    volatile boolean releasing = false;
    /**
     * Created on the first add. A copy-on-write list lets refreshChannel iterate while callbacks
     * are being added; the loop sees the list as it was when the loop began.
     */
    List<RefreshCallback> refreshCallbacks;
    private final PlayerEventListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ChannelManager(PlayerConfig config, Context context, PlayerEventListener listener) {
        this.listener = listener;
        downloader = HlsDownloader.getInstance(context);
        downloader.listener = new HlsDownloader.HlsListener() {
            @Override
            public void onChannelReady(int index) {
                reportReady(index);
            }

            @Override
            public void onCompleted() {
            }
        };
    }

    /**
     * The downloader's contents follow the sources, one per index.
     */
    void setSources(List<MediaSource> channels) {
        // Example: three channels give contents with recordingId 0, 1 and 2, matching their
        // positions in sources.
        sources = new ArrayList<MediaSource>(channels);
        List<HlsDownloader.HlsContent> contents = new ArrayList<HlsDownloader.HlsContent>(channels.size());
        for (int index = 0; index < channels.size(); index++) {
            HlsDownloader.HlsContent content = new HlsDownloader.HlsContent();
            content.content = channels.get(index);
            content.recordingId = index;
            contents.add(content);
        }
        // Swaps in the whole list, so the started and loaded flags held in the previous contents
        // are dropped.
        downloader.contents = contents;
    }

    void addRefreshCallback(RefreshCallback callback) {
        if (refreshCallbacks == null) {
            refreshCallbacks = new CopyOnWriteArrayList<RefreshCallback>();
        }
        refreshCallbacks.add(callback);
    }

    /**
     * A clone made for the local playlist reads its original's url provider, so it matches the
     * original. -1 for null or an unknown source.
     */
    int indexOf(MediaSource source) {
        if (source == null) {
            return -1;
        }
        for (int index = 0; index < sources.size(); index++) {
            MediaSource candidate = sources.get(index);
            // The first match wins, so two sources with the same url both map to the lower index.
            // TextUtils.equals also treats two null urls as equal.
            if (candidate == source || TextUtils.equals(candidate.getUrlProvider().getUrl(), source.getUrlProvider().getUrl())) {
                return index;
            }
        }
        return -1;
    }

    private boolean isValid(int index) {
        // sources and contents are set together only in setSources, but contents lives on the
        // shared downloader, so both bounds are checked.
        return index >= 0 && index < sources.size() && index < downloader.contents.size();
    }

    /**
     * Registers the source's url and starts the channel. With playSignal, its ready callback
     * becomes a PLAY_SIGNAL (a forced play) instead of PREPARED.
     */
    void activate(int index, boolean isRoute, boolean isVod, boolean isPrimary, boolean playSignal) {
        if (isValid(index)) {
            // Set before the channel starts, so the ready report that follows reads it;
            // reportReady then clears it.
            downloader.contents.get(index).started = playSignal;
            load(index, sources.get(index).getStreamInfo().getResolvedUrl(), isRoute, isVod, isPrimary);
        }
    }

    void loadUrl(int index, String url, boolean isRoute, boolean isVod) {
        if (isValid(index)) {
            load(index, url, isRoute, isVod, true);
        }
    }

    private void load(int index, String url, boolean isRoute, boolean isVod, boolean isPrimary) {
        downloader.setChannelFlag(isVod, index);
        // loaded records whether the url was registered; refreshChannel registers it again only
        // while this is false.
        downloader.contents.get(index).loaded = downloader.loadContent(index, url, isRoute, isVod, isPrimary);
        downloader.hlsLib.startChannel(index);
    }

    /**
     * forceLoad drops what the channel holds first. A channel with content is reported ready at
     * once; one without is started only with loadNow.
     */
    void requestLoad(int index, boolean loadNow, boolean forceLoad) {
        if (!isValid(index)) {
            return;
        }
        // Unloading first means the content check below sees the channel as unload left it.
        if (forceLoad) {
            unload(index);
        }
        if (hasContent(index)) {
            reportReady(index);
        } else if (loadNow) {
            // Started without a play signal, so the ready report that follows is PREPARED.
            activate(index, false, false, true, false);
        }
    }

    /**
     * Clears the channel's flags and cleans it in the native library.
     */
    void unload(int index) {
        if (isValid(index)) {
            downloader.resetChannel(index);
        }
    }

    void releaseChannel(MediaSource channel) {
        unload(indexOf(channel));
    }

    /**
     * Stops a channel that is still loading; one that has content keeps it.
     */
    void cancelLoad(int index) {
        if (isValid(index) && !hasContent(index)) {
            downloader.startDownload(index);
        }
    }

    void cancelChannelRefresh(int index) {
        cancelLoad(index);
    }

    /**
     * A channel that failed in the native library must be unloaded before it is activated again.
     */
    boolean needsUnload(int index) {
        // Asks the library afresh on each call; any nonzero errorCode counts as a failure.
        return isValid(index) && getStatus(index).errorCode != 0;
    }

    boolean hasContent(int index) {
        return isValid(index) && downloader.hasContent(index, new DownloadStatus());
    }

    DownloadStatus getStatus(int index) {
        // Builds a fresh status on each call for the library to fill. There is no range check
        // here, so callers must pass a valid index.
        DownloadStatus status = new DownloadStatus();
        downloader.hlsLib.getChannelProfile(index, status);
        return status;
    }

    boolean isChannelReady(int index) {
        return isValid(index) && downloader.contents.get(index).isReady();
    }

    /**
     * Starts the neighbours in ids that have no content; index itself is started by the caller.
     */
    void setNeighbourIds(int index, List<Integer> ids) {
        for (int id : ids) {
            if (id != index) {
                prefetch(id);
            }
        }
    }

    /**
     * Starts the neighbour channel when it has no content; ids is the window it was chosen in.
     */
    void setNeighbours(MediaSource channel, List<Integer> ids) {
        int index = indexOf(channel);
        // An unknown channel gives -1; even if ids holds -1, prefetch's range check rejects it.
        if (ids.contains(index)) {
            prefetch(index);
        }
    }

    private void prefetch(int index) {
        if (isValid(index) && !hasContent(index)) {
            activate(index, false, false, true, false);
        }
    }

    void registerUrl(MediaSource channel, String backupUrl) {
        int index = indexOf(channel);
        if (isValid(index)) {
            downloader.hlsLib.setBackupUrl(index, backupUrl);
        }
    }

    boolean seekChannel(MediaSource channel, int seconds) {
        int index = indexOf(channel);
        // The && skips the native seek for an unknown channel and reports false.
        return isValid(index) && downloader.hlsLib.seekTo(index, seconds);
    }

    int getDurationSeconds(MediaSource channel) {
        int index = indexOf(channel);
        // Example: 6 segments give 60 seconds; an unknown channel gives 0.
        return isValid(index) ? getStatus(index).segmentCount * SEGMENT_SECONDS : 0;
    }

    /**
     * Fetches fresh segments for the channel, registering its url first if needed, then tells
     * every refresh callback.
     */
    void refreshChannel(int index) {
        if (!isValid(index)) {
            return;
        }
        if (!downloader.contents.get(index).loaded) {
            // Registers the primary url, as neither route nor VOD, only when no earlier load
            // registered one.
            downloader.contents.get(index).loaded = downloader.loadContent(index, sources.get(index).getStreamInfo().getResolvedUrl(), false, false, true);
        }
        downloader.hlsLib.refreshChannel(index);
        if (refreshCallbacks != null) {
            // Callbacks run on the calling thread, after the refresh has been issued.
            for (RefreshCallback callback : refreshCallbacks) {
                callback.onRefreshRequested(index);
            }
        }
    }

    /**
     * Idle: not releasing, and the channel is not loading.
     */
    boolean isIdle(DownloadStatus status) {
        // Not static, unlike isActive, because it also reads releasing.
        return !releasing && !status.loading;
    }

    /**
     * State 2: the channel is downloading.
     */
    static boolean isActive(DownloadStatus status) {
        return status.state == 2;
    }

    /**
     * Posts the channel's FIFO_SERVICE event to the engine's listener on the main thread; once the
     * engine is released, neither a new report nor one still queued reaches it.
     */
    private void reportReady(int index) {
        if (releasing || !isValid(index)) {
            return;
        }
        HlsDownloader.HlsContent content = downloader.contents.get(index);
        // started is read and then cleared, so only the first report after a play-signal
        // activation is a PLAY_SIGNAL; later reports are PREPARED.
        PlayerEvent.EventType type = content.started
                ? PlayerEvent.EventType.FIFO_SERVICE_CHANNEL_PLAY_SIGNAL
                : PlayerEvent.EventType.FIFO_SERVICE_CHANNEL_PREPARED;
        content.started = false;
        final PlayerEvent event = new PlayerEvent(ChannelSource.UNKNOWN, type, sources.get(index));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again at delivery, because release may come between posting and running.
                if (!releasing) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
