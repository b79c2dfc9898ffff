/*
 * Keeps one process-wide downloader that walks a list of HlsContent entries and has SmartHLSLib
 * fetch each channel in turn. Files go into a working directory that is cleared when the
 * downloader is created. start sets WORKING and runs downloadNextContent. That method skips ready
 * or recorded entries, then leaves an initiating channel alone, marks one that already has
 * segments, or schedules startChannel after 2000 ms on the main looper. The library answers
 * through segmentListener.onSegmentReady, which marks the entry, notifies the HlsListener,
 * recomputes latestDownloadedIndex and, while WORKING, continues the walk until no standard entry
 * is left unready. checkAndResume cancels the pending start, may restart the next entry, and
 * normally parks the walk in WAITING.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralbetix.ecv.sdk.model.MediaSource;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HlsDownloader {
    /**
     * Created on the first getInstance call and then returned for every later context.
     */
    private static HlsDownloader instance;
    private final WorkingDirectory storage;
    HlsListener listener;

    private int initSegments = 1;
    private int initialDownloadIndex = 50;
    private int segmentsLimit = 3;
    private int bufferThreshold = 20;
    private int maxTimeshiftTime = 0;
    
    /**
     * Set on every downloadNextContent call; lastActionTime is set on each ready segment and each
     * startDownload.
     */
    private long lastDownloadTime;
    private long lastActionTime;
    private Handler handler;
    private Runnable startRunnable;
    
    
    /**
     * -1 before anything is ready, -2 once every non-recorded entry is ready, otherwise the
     * position just before the first unready non-recorded entry.
     */
    private int latestDownloadedIndex = -1;
    /**
     * Position where the last walk stopped, or -1 past the end; checkAndResume restarts this
     * entry.
     */
    private int nextIndex = -1;

    SmartHLSLib hlsLib; 

    /**
     * Static scratch status reused by every checkAndResume call.
     */
    static final DownloadStatus sharedStatus = new DownloadStatus();
    DownloadStatus tempStatus = new DownloadStatus();

    private DownloaderState state = DownloaderState.IDLE;
    
    List<HlsContent> contents = new ArrayList<HlsContent>();
    
    HlsHost indexListener;
    List<Integer> skippedIndices;
    /**
     * segmentListener is already initialised here, since field initializers run before the
     * constructor body. The directory is cleared before it is prepared, so the library starts from
     * an empty folder.
     */
    private HlsDownloader(Context context) {
        storage = WorkingDirectory.create(context);
        storage.clearWorkingDirectory(context);
        String dir = storage.prepareWorkingDirectory(context);

        hlsLib = new SmartHLSLib(segmentListener, SmartHLSLib.PlayMode.SINGLE, dir);
    }
    
    public static HlsDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new HlsDownloader(context);
        }
        
        return instance;
    }
    
    /**
     * A profile with state 1 and no error counts as still starting up.
     */
    static boolean isInitiating(DownloadStatus status) {
        return status.state == 1 && status.errorCode == 0;
    }

    
    static String getMasterUrl(int channel) {
        // Builds the loopback playlist URL for a channel position, with the position placed
        // between the fixed prefix and suffix.
        return "http://127.0.0.1:12020/master" + Integer.toString(channel) + "-http.m3u8";
    }
    
    static String getCombineMasterUrl(int channel) {
        return "http://127.0.0.1:12020/master-combine" + Integer.toString(channel) + "-http.m3u8";
    }
    
    /**
     * Removes only the most recent scheduled start; at most one is kept, because each new one
     * cancels the last.
     */
    private void cancelPendingStart() {
        if (startRunnable != null) {
            handler.removeCallbacks(startRunnable);
        }
    }
    
    /**
     * Returns at once while WAITING or COMPLETED, so only start moves a parked walk forward.
     */
    private void downloadNextContent() {
        lastDownloadTime = System.currentTimeMillis();
        //We are waiting
        if (state == DownloaderState.WAITING || state == DownloaderState.COMPLETED) {
            return;
        }
        
        // All contents are downloaded
        if (latestDownloadedIndex == -2) {
            state = DownloaderState.COMPLETED;
            if (listener != null) {
                listener.onCompleted();
            }
            
            return;
        }
        
        // Example: latestDownloadedIndex 1, entry 2 ready, entry 3 recorded and entry 4 unready
        // gives index 4. The skip loop runs only when the first candidate is ready, so an unready
        // recorded first candidate reaches the exception below.
        int index = latestDownloadedIndex + 1;
        
        if (index < contents.size() && contents.get(index).isReady()) {
            while (index < contents.size() && (contents.get(index).isReady() || contents.get(index).recorded)) {
                index++;
            }
        }
                
        //Check if there are next segments
        if (index < contents.size()) {
            if (contents.get(index).recorded) {
                throw new IllegalStateException("Cannot start to download channel that is mark as recorded!");
            }
            
            DownloadStatus status = new DownloadStatus();
            hlsLib.getChannelProfile(index, status);
            
            if (isInitiating(status)) {
                // The channel is still initiating, so nothing is done here and the walk resumes
                // from onSegmentReady.
            } else if (hasContent(index, status)) {
                // Marks the entry ready and feeds it back through onSegmentReady, which recurses
                // into this method while WORKING.
                markReady(index);
                segmentListener.onSegmentReady(index);
            } else {
                // Created lazily on the main looper, so the delayed check runs on the main thread.
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                
                cancelPendingStart();
                
                final int channelIndex = index;
                // Rechecks after 2 s and starts the channel only if it is still not initiating,
                // has no segments and has no route requested.
                startRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DownloadStatus status = new DownloadStatus();
                        hlsLib.getChannelProfile(channelIndex, status);
                        
                        boolean isInvited = isInitiating(status);
                        boolean hasContent = hasContent(channelIndex, status);
                        boolean isRouted = contents.get(channelIndex).routeRequested;
                        
                        if (isInvited || hasContent || isRouted) {
                            return;
                        }
                        
                        hlsLib.startChannel(channelIndex);
                    }
                };

                handler.postDelayed(startRunnable, 2000);
            }
        }

        // -1 when there is no content left to download
        nextIndex = index < contents.size() ? index : -1;
    }

    /**
     * Ignores an empty list or a position past the end.
     */
    private synchronized void markReady(int index) {
        if (contents != null && !contents.isEmpty() && index < contents.size()) {
            contents.get(index).setReady(true);
        }
    }

    public void start() {
        state = DownloaderState.WORKING;
        downloadNextContent();
    }
    
    private HlsHost segmentListener = new HlsHost() {
        @Override
        public void onSegmentReady(int index) {
            if (contents == null || contents.isEmpty()) {
                return;
            }
            
            // Clears the loading flag and marks the entry active.
            updateChannel(index, true);
            
            lastActionTime = System.currentTimeMillis();
                        
            // Recorded entries post RECORDING_COMPLETED with their position and are marked ready,
            // but they do not move the walk forward.
            if (contents.get(index).recorded) {
                EventBus.getDefault().post(new Event<>("RECORDING_COMPLETED", (Integer) index));
                onChannelReady(index);
            } else {
                // Entries with a route requested or queued are not announced to the listener here.
                if (!contents.get(index).routeRequested && !contents.get(index).queued) {
                    onChannelReady(index);
                }

                latestDownloadedIndex = getValidIndexOfLastDownloaded();

                if (state == DownloaderState.WORKING) {
                    downloadNextContent();
                }
            }
        }

        // Only non-recorded contents are tested; the index is their position in contents.
        // Examples of ready flags: R,R,N,N gives 1; N,R gives -1; all ready gives -2; an empty
        // list gives 0.
        private int getValidIndexOfLastDownloaded() {
            if (contents == null || contents.isEmpty()) {
                return 0;
            }

            List<HlsContent> standard = new ArrayList<HlsContent>();
            
            //Check all standard channels
            for (int i = 0; i < contents.size(); i++) {
                if (!contents.get(i).recorded) {
                    standard.add(contents.get(i));
                }
            }

            // Index before the first content that is not ready, -2 if there is none
            for (int i = 0; i < standard.size(); i++) {
                if (!standard.get(i).isReady()) {
                    // contents.indexOf matches by identity, since HlsContent does not override
                    // equals. Example: contents [recorded, unready] gives standard [unready],
                    // found at position 1, so 0 is returned.
                    return contents.indexOf(standard.get(i)) - 1;
                }
            }

            return -2;
        }
    };
    

    /**
     * onChannelReady fires for each entry marked ready through onChannelReady; onCompleted fires
     * when a walk finds everything done.
     */
    public interface HlsListener {
        void onChannelReady(int index);
        void onCompleted();
    }

    public enum DownloaderState {
        IDLE, WORKING, WAITING, COMPLETED
    }

    /**
     * Synchronized on the downloader. loadContent passes false and onSegmentReady passes true for
     * the active flag.
     */
    final synchronized void updateChannel(int index, boolean updateCount) {
        if (contents != null && !contents.isEmpty() && index < contents.size()) {
            contents.get(index).setLoading(false);
            contents.get(index).setActive(updateCount);
        }
    }
    
    /**
     * Unlike markReady there is no bounds check, so index must be valid; the same holds for
     * markStarted, markPending, isFlagged and requestRoute.
     */
    final void setChannelFlag(boolean flag, int index) {
        if (contents != null && !contents.isEmpty()) {
            contents.get(index).selected = flag;
        }
    }

    /**
     * Fills status as a side effect before testing it; any segment count above zero counts as
     * content.
     */
    final boolean hasContent(int index, DownloadStatus status) {
        hlsLib.getChannelProfile(index, status);
        return status.segmentCount > 0;
    }

    /**
     * Picks one of four library registrations by isRoute and isVod, passing isPrimary as 1 or 0.
     * Live entries first reset their loading and active flags, VOD entries do not. It returns the
     * library's result.
     */
    final boolean loadContent(int localIndex, String routeBaseAddress, boolean isRoute, boolean isVod, boolean isPrimary) {
        int isPrimaryFlag = isPrimary ? 1 : 0;
        
        boolean registered = false;
        
        if (!isRoute) {
            if (isVod) {
                 registered = hlsLib.setRegisterUrlVod(contents.get(localIndex).recordingId, isPrimaryFlag, routeBaseAddress);
            } else {
                updateChannel(localIndex, false);

                registered = hlsLib.setRegisterUrl(contents.get(localIndex).recordingId, isPrimaryFlag, routeBaseAddress);
            }
        } else {
            if (isVod) {
                 registered = hlsLib.setRegisterUrlVodRoute(contents.get(localIndex).recordingId, isPrimaryFlag, routeBaseAddress);
            } else {
                updateChannel(localIndex, false);

                registered = hlsLib.setRegisterUrlRoute(contents.get(localIndex).recordingId, isPrimaryFlag, routeBaseAddress);
            }
        } 
        
        return registered;
    }

    public void checkAndResume() {
        if (state == DownloaderState.WORKING) {
            cancelPendingStart();
            if (contents != null && nextIndex >= 0 && nextIndex < contents.size()) {
                // Uses the shared scratch status; a state of 0 leaves the entry alone.
                hlsLib.getChannelProfile(nextIndex, sharedStatus);

                if (sharedStatus.state != 0) {
                    // A skipped position returns before WAITING is set, so the walk stays WORKING
                    // with its pending start cancelled.
                    if (skippedIndices != null) {
                        for (int skip : skippedIndices) {
                            if (nextIndex == skip) {
                                return;
                            }
                        }
                    }

                    startDownload(nextIndex);
                }
            }

            state = DownloaderState.WAITING;
        }
    }

    public void setInitialDownloadIndex(int initialIndex) {
        initialDownloadIndex = initialIndex;
        Log.i(getClass().getSimpleName(), "Init: initialDownloadIndex: " + initialDownloadIndex);
    }

    public void setSegmentsLimit(int segmentsLimit) {
        this.segmentsLimit = segmentsLimit;
        Log.i(getClass().getSimpleName(), "Init: segmentsLimit: " + segmentsLimit);
    }

    public void setBufferThreshold(int bufferThreshold) {
        this.bufferThreshold = bufferThreshold;
        Log.i(getClass().getSimpleName(), "Init: bufferThreshold: " + bufferThreshold);
    }

    public void setMaxTimeshiftTime(int maxTimeshiftTime) {
        this.maxTimeshiftTime = maxTimeshiftTime;
        Log.i(getClass().getSimpleName(), "Init: maxTimeshiftTime: " + maxTimeshiftTime);
    }

    public void setInitSegments(int segmentsCount) {
        initSegments = segmentsCount;
        Log.i(getClass().getSimpleName(), "Init: initSegments: " + initSegments);
    }
    
    final void markStarted(int index) {
        if (contents != null && !contents.isEmpty()) {
            contents.get(index).started = true;
        }
    }
    
    final void markPending(int index) {
        if (contents != null && !contents.isEmpty()) {
            contents.get(index).queued = true;
        }
    }
    
    final boolean isFlagged(int index) {
        return contents != null && !contents.isEmpty() && contents.get(index).selected;
    }

    /**
     * Besides flagging the route, this blocks the delayed startChannel and the onChannelReady call
     * in onSegmentReady for this entry.
     */
    final void requestRoute(int index) {
        if (contents != null && !contents.isEmpty()) {
            contents.get(index).routeRequested = true;
            contents.get(index).loaded = false;
        }
    }
    
    /**
     * Requires a valid position; the entry is marked ready before the listener hears of it.
     */
    final void onChannelReady(int index) {
        if (contents == null || contents.size() <= 0) {
            return;
        }
        
        contents.get(index).setReady(true);
        
        if (listener != null) {
            listener.onChannelReady(index);
        }
    }

    /**
     * Recorded entries are left untouched. loaded is cleared only when a route was requested, then
     * the library abort is called for that position.
     */
    final void startDownload(int index) {
        if (instance == null || contents == null || contents.size() == 0) {
            return;
        }
        
        if (contents.size() <= index) {
            return;
        }
        
        if (contents.get(index).recorded) {
            return;
        }
        
        contents.get(index).started = false;
        contents.get(index).queued = false;
        if (contents.get(index).routeRequested) {
            contents.get(index).loaded = false;
        }
        
        contents.get(index).routeRequested = false;
        
        hlsLib.abort(index, true);
        lastActionTime = System.currentTimeMillis();
    }
    
    /**
     * Clears every flag and has the library clean the channel by its recordingId, not by its list
     * position.
     */
    final void resetChannel(int index) {
        HlsContent content = contents.get(index);
        
        content.setReady(false);
        content.started = false;
        content.queued = false;
        content.selected = false;
        content.routeRequested = false;
        content.loaded = false;
        
        hlsLib.cleanChannel(content.recordingId);
    }

/**
 * ready, active and loading go through synchronized accessors; the other flags are plain fields
 * changed by the downloader.
 */
static final class HlsContent {
        protected boolean started;
        protected boolean queued;
        protected boolean selected;
        protected boolean routeRequested;
        protected boolean loaded;
        
        private boolean loading;
        private boolean ready;
        private boolean active;
        
        protected MediaSource content;
        protected int recordingId;
        protected boolean recorded;
        
        public synchronized void setReady(boolean ready) {
            this.ready = ready;
        }
        
        public synchronized boolean isReady() {
            return ready;
        }
        
        protected synchronized void setActive(boolean active) {
            this.active = active;
        }
        
        protected synchronized void setLoading(boolean loading) {
            this.loading = loading;
        }
        
        
        @Override
        public String toString() {
            // Needs content to be non-null, because the name line reads its URL provider.
            StringBuilder sb = new StringBuilder("\nHlsContent");
            String k = "\nrecordingId: " + recordingId;
            String l = "\nname: " + content.getUrlProvider().getUrl();
            String s = "\nready: " + isReady();
            String r = "\nrecorded: " + recorded;
            
            return sb.append(k).append(l).append(s).append(r).toString();
        }
    }
}
