package com.ralbetix.ecv.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream;
import com.ralbetix.ecv.sdk.model.QualityConfig;
import com.ralbetix.ecv.sdk.player.MediaPlayer.MediaPlayerBuilder.DecoderMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HlsEnginesTest {
    private MediaPlayer player;

    /** Collects the channels the neighbour refresh asks for. */
    public static class RefreshLog {
        /**
         * Channel indices from refresh events, in the order they were posted.
         */
        final List<Integer> refreshed = new ArrayList<>();

        @Subscribe
        public void onEvent(Event<?> event) {
            // Events with other names are ignored. The cast assumes this event name always carries
            // an Integer.
            if (event.name.equals("REFRESH_MANAGER_CALLED_REFRESH_CHANNEL")) {
                refreshed.add((Integer) event.value);
            }
        }
    }

    @After
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * The chosen mode must produce a ChannelPlayerView2, or the cast throws ClassCastException.
     */
    private ChannelPlayerView2 build(DecoderMode mode) {
        player = new MediaPlayer.MediaPlayerBuilder(QualityConfig.QualityLevel.QUALITY_HIGH, 300L)
                .setDecoderMode(mode).build(RuntimeEnvironment.getApplication());
        return (ChannelPlayerView2) player.getView();
    }

    /**
     * Camera i is named "cam" + i with an HLS URL under the reserved .test domain, so list index
     * and camera number match.
     */
    private static List<MediaSource> cameras(int count) {
        List<MediaSource> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(MediaSourceFactory.createSource("cam" + i, "http://cameras.test/" + i + ".m3u8", MediaStream.StreamFormat.HLS));
        }
        return list;
    }

    /** Runs the main looper, letting the engine's loader thread answer, until the condition holds. */
    private static void await(BooleanSupplier condition) throws Exception {
        ExoSourceFactoriesTest.await(condition);
        // This fails the test outright if the bounded wait ended without the condition holding.
        assertTrue(condition.getAsBoolean());
    }

    private static void advance(long millis) {
        // The number of steps is millis divided by 500, rounded up. For example, 20000 runs 40
        // steps and 2600 runs 6 steps, 3000 ms in all.
        for (long done = 0; done < millis; done += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The process-wide downloader on fresh registered channels, the ith recorded if recorded[i]. */
    private static HlsDownloader downloader(final List<Integer> events, boolean... recorded) {
        // getInstance returns the shared downloader, so assigning a new contents list drops
        // channels left by earlier tests.
        HlsDownloader downloader = HlsDownloader.getInstance(RuntimeEnvironment.getApplication());
        downloader.contents = new ArrayList<>();
        for (int i = 0; i < recorded.length; i++) {
            HlsDownloader.HlsContent content = new HlsDownloader.HlsContent();
            // Index i in contents, recordingId and the channel index passed to resetChannel and
            // loadContent are all the same number.
            content.recordingId = i;
            content.recorded = recorded[i];
            downloader.contents.add(content);
            // The channel is reset before loading, so each index starts from a fresh native state.
            downloader.resetChannel(i);
            downloader.loadContent(i, "http://cameras.test/" + i + ".m3u8", false, false, true);
        }
        // Ready channels, then -1 once the walk completes.
        downloader.listener = new HlsDownloader.HlsListener() {
            public void onChannelReady(int index) {
                events.add(index);
            }

            public void onCompleted() {
                events.add(-1);
            }
        };
        return downloader;
    }

    /** The app's start: pause() starts the channel, then stop(). */
    private void start() {
        player.pause();
        player.stop();
    }

    private void startsAndStops(DecoderMode mode, String playlist) throws Exception {
        final ChannelPlayerView2 view = build(mode);
        final boolean[] prepared = new boolean[1];
        // The flag is written from the listener and read by the await lambda, so it is a
        // one-element array.
        player.setPreparedListener(mediaPlayer -> prepared[0] = true);
        player.setDataSource("http://cameras.test/single.m3u8");
        start();

        // Registered with the native library, started and reported ready.
        DownloadStatus status = view.channelManager.getStatus(0);
        // Right after start, channel 0 must be in state 2 with segments. After release it must be
        // back in state 0.
        assertEquals(2, status.state);
        assertTrue(status.segmentCount > 0);
        assertTrue(view.channelManager.isChannelReady(0));
        await(() -> prepared[0] && player.isPlaying());
        // The playing channel's resolved URL must be the local playlist passed by the test, not
        // the data-source URL.
        assertEquals(playlist, view.playerContainer.sink.getCurrentChannel().getStreamInfo().getResolvedUrl());

        // The controller names are shifted on purpose: a later pause and resume both start the
        // renderer.
        player.pause();
        player.resume();
        assertTrue(player.isPlaying());

        player.release();
        assertFalse(player.isPlaying());
        player = null;
        // Release must cancel the start monitor and stop the playlist poller, so no timed task
        // keeps running after it.
        assertTrue(view.startMonitor.cancelled);
        assertTrue(view.playlistPoller.stopped);
        assertEquals(0, view.channelManager.getStatus(0).state);
    }

    @Test
    public void hlsViewPlaysTheLocalPlaylist() throws Exception {
        startsAndStops(DecoderMode.EXPERIMENTAL, "http://127.0.0.1:12020/master0-http.m3u8");
    }

    @Test
    public void hlsWideViewPlaysTheLocalPlaylist() throws Exception {
        startsAndStops(DecoderMode.EXPERIMENTAL_AML8726, "http://127.0.0.1:12020/master0-http.m3u8");
    }

    @Test
    public void combinedHlsViewPlaysTheCombinedPlaylist() throws Exception {
        // DASH_HW also yields a ChannelPlayerView2, but its channel resolves to the combined
        // playlist rather than master0.
        startsAndStops(DecoderMode.DASH_HW, "http://127.0.0.1:12020/master-combine0-http.m3u8");
    }

    @Test
    public void neighboursAreRefreshedInCycles() throws Exception {
        RefreshLog log = new RefreshLog();
        // The finally block unregisters even when an assertion fails, so later tests do not add to
        // this log.
        EventBus.getDefault().register(log);
        try {
            final HlsView view = (HlsView) build(DecoderMode.EXPERIMENTAL);
            view.setChannels(cameras(4));
            // Nothing stored yet: SettingsStore answers 1, so camera 1 plays and 2 and 0 are its
            // neighbours.
            start();
            await(() -> player.isPlaying());
            // Twenty seconds of looper time. Refreshes alternate between the two neighbours, and
            // the first four must be 2, 0, 2, 0.
            advance(20000);
            // subList throws IndexOutOfBoundsException if fewer than four refreshes were logged.
            assertEquals(Arrays.asList(2, 0, 2, 0), log.refreshed.subList(0, 4));
        } finally {
            EventBus.getDefault().unregister(log);
        }
    }

    /**
     * Six cameras with favourites 4 and 5, set either before or after setChannels. Both orders
     * must give the same refresh behaviour.
     */
    private void favouritesOutsideTheNeighboursAreRefreshed(boolean favouritesFirst) throws Exception {
        final HlsView view = (HlsView) build(DecoderMode.EXPERIMENTAL);
        if (favouritesFirst) {
            view.setFavouriteChannels(Arrays.asList(4, 5));
        }
        view.setChannels(cameras(6));
        if (!favouritesFirst) {
            view.setFavouriteChannels(Arrays.asList(4, 5));
        }
        start();
        // Segment counts are taken right after start, so growth is measured from there.
        int before3 = view.channelManager.getStatus(3).segmentCount;
        int before4 = view.channelManager.getStatus(4).segmentCount;
        advance(60000);
        // Over 60 seconds channels 3 and 4 must each gain at least two segments.
        assertTrue(view.channelManager.getStatus(3).segmentCount >= before3 + 2);
        assertTrue(view.channelManager.getStatus(4).segmentCount >= before4 + 2);
    }

    @Test
    public void favouritesOutsideTheNeighboursAreRefreshed() throws Exception {
        favouritesOutsideTheNeighboursAreRefreshed(false);
    }

    @Test
    public void favouritesSetBeforeTheChannelsAreRefreshed() throws Exception {
        favouritesOutsideTheNeighboursAreRefreshed(true);
    }

    @Test
    public void cleanupResetsStaleChannelsOnly() throws Exception {
        ChannelPlayerView2 view = build(DecoderMode.EXPERIMENTAL);
        ((HlsView) view).setChannels(cameras(3));
        start();
        ChannelManager manager = view.channelManager;
        manager.activate(2, false, false, true, false);
        // Stopped with its cache kept: ready and with segments, but no longer downloading.
        manager.downloader.startDownload(2);
        assertTrue(manager.hasContent(2));

        // The cleanup task runs directly on the view's poller instead of waiting for its schedule.
        new HlsCleanupTask(view.playlistPoller).run();

        // The stale channel 2 loses both its content and its ready flag, while channel 1, which is
        // playing, keeps its content.
        assertFalse(manager.hasContent(2));
        assertFalse(manager.isChannelReady(2));
        assertTrue(manager.hasContent(1));
    }
    @Test
    public void nextChannelPlaysTheNextLocalPlaylist() throws Exception {
        final HlsView view = (HlsView) build(DecoderMode.EXPERIMENTAL);
        view.setChannels(cameras(4));
        start();
        // Channel 1 is the starting channel, so the next one is channel 2.
        view.nextChannel();
        await(() -> {
            // The sink's current channel can be null while switching, so it is checked before its
            // URL is read.
            MediaSource playing = view.playerContainer.sink.getCurrentChannel();
            return playing != null && HlsDownloader.getMasterUrl(2).equals(playing.getStreamInfo().getResolvedUrl());
        });
        assertTrue(view.channelManager.hasContent(2));
    }

    @Test
    public void releaseRightAfterASwitchThrowsNothing() throws Exception {
        HlsView view = (HlsView) build(DecoderMode.EXPERIMENTAL);
        view.setChannels(cameras(4));
        start();
        await(() -> player.isPlaying());
        view.nextChannel();
        // The new channel's ready report is queued on the main looper before the release.
        Thread.sleep(200);
        player.release();
        player = null;
        // Running the queued tasks after release executes the late ready report. The test passes
        // if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repeatedPlayFailLimitReachesTheErrorListener() throws Exception {
        ChannelPlayerView2 view = build(DecoderMode.EXPERIMENTAL);
        final List<Integer> errors = new ArrayList<>();
        player.setErrorListener(new MediaPlayer.ErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int type, int code) {
                errors.add(type);
                errors.add(code);
                return false;
            }
        });
        player.setDataSource("http://cameras.test/single.m3u8");
        start();
        // The single data source becomes channel 0 of the view.
        MediaSource channel = view.channels.get(0);
        view.channelManager.downloader.startDownload(0);

        // The two trailing values are what the error listener later receives as type and code.
        EventBus.getDefault().post(new Event<Object>("PLAYER_PLAY_FAIL_LIMIT_ACHIEVED", channel, 5, 4));
        shadowOf(Looper.getMainLooper()).idle();
        // The failing channel is loaded and started again; only a repeat reaches the listener.
        assertEquals(2, view.channelManager.getStatus(0).state);
        assertTrue(errors.isEmpty());
        EventBus.getDefault().post(new Event<Object>("PLAYER_PLAY_FAIL_LIMIT_ACHIEVED", channel, 5, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(5, 4), errors);
    }

    @Test
    public void aPlayFailLimitWithoutAChannelPlaysTheNextOne() throws Exception {
        final HlsView view = (HlsView) build(DecoderMode.EXPERIMENTAL);
        view.setChannels(cameras(4));
        start();
        // With a null channel, the view moves from the starting channel 1 to channel 2.
        EventBus.getDefault().post(new Event<Object>("PLAYER_PLAY_FAIL_LIMIT_ACHIEVED", null, 5, 4));
        await(() -> view.currentChannel == view.channels.get(2));
    }

    @Test
    public void theWalkStartsEachStandardChannelInTurn() throws Exception {
        // Channel 1 has segments before channel 0: channel 0 is still started.
        List<Integer> events = new ArrayList<>();
        // Two standard channels. Channel 1 is started on the native library before the walk
        // begins.
        HlsDownloader downloader = downloader(events, false, false);
        downloader.hlsLib.startChannel(1);
        downloader.start();
        advance(2500);
        // Ready reports arrive in the order 1 then 0, and -1 marks the end of the walk.
        assertEquals(Arrays.asList(1, 0, -1), events);

        // A recorded channel between two standard ones is passed over.
        events.clear();
        downloader = downloader(events, false, true, false);
        downloader.hlsLib.startChannel(0);
        downloader.start();
        advance(2500);
        // The recorded channel 1 never reports, so only 0 and 2 appear before -1.
        assertEquals(Arrays.asList(0, 2, -1), events);
    }

    @Test
    public void checkAndResumeAfterTheLastChannelThrowsNothing() throws Exception {
        HlsDownloader downloader = downloader(new ArrayList<>(), false, false);
        downloader.hlsLib.startChannel(0);
        downloader.hlsLib.play(1, true, false);
        downloader.start();
        // Channel 1 is downloading, so it is restarted.
        downloader.checkAndResume();
        // With one channel left, the walk finds nothing after channel 0.
        downloader(new ArrayList<>(), false).start();
        downloader.checkAndResume();
    }
}
