/*
 * Tests MediaPlayer end to end across several decoder modes inside a Robolectric activity. build()
 * registers prepared, buffering, error and size listeners that append readable strings to heard,
 * so assertions compare text such as "buffering 100" or "channel 5". start() follows the app's
 * order: set the source, lay out the view, call pause() then stop(), then run the looper until
 * something is heard. The tests cover playback and release, the size report after layout, the
 * digit channel switcher with its three-second timeout, and a source that cannot be opened.
 */
package com.ralbetix.ecv.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.MediaStream.StreamFormat;
import com.ralbetix.ecv.sdk.model.QualityConfig;
import com.ralbetix.ecv.sdk.player.MediaPlayer.MediaPlayerBuilder.DecoderMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private static final String URL = "http://cameras.test/smarthls/7/live.m3u8";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callbacks in arrival order. Its toString() serves as the assertion message so a failure
     * shows everything heard.
     */
    private final List<String> heard = new ArrayList<>();
    private MediaPlayer player;

    @After
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    private MediaPlayer build(DecoderMode mode) {
        player = new MediaPlayer.MediaPlayerBuilder(QualityConfig.QualityLevel.QUALITY_HIGH, 300L)
                .setDecoderMode(mode).build(activity);
        player.setPreparedListener(mp -> heard.add("prepared"));
        player.setBufferingListener((mp, percent) -> heard.add("buffering " + percent));
        player.setErrorListener((mp, type, code) -> heard.add("error " + type + " " + code));
        player.setSizeListener((mp, width, height) -> heard.add("size " + width + "x" + height));
        return player;
    }

    /** The app's start: a source, the view in a layout, then pause() and stop(). */
    private void start(String url) throws Exception {
        player.setDataSource(url);
        activity.setContentView(player.getView());
        player.pause();
        player.stop();
        // This waits only for the first callback of any kind, so callers wait again for what they
        // need.
        ExoSourceFactoriesTest.await(() -> !heard.isEmpty());
    }

    private void playsAndReleases() throws Exception {
        assertTrue(heard.toString(), heard.contains("prepared"));
        assertTrue(heard.toString(), heard.contains("buffering 100"));
        assertTrue(player.isPlaying());
        // resume() during playback must leave the player playing.
        player.resume();
        assertTrue(player.isPlaying());
        player.release();
        assertFalse(player.isPlaying());
        player = null;
    }

    @Test
    public void experimentalLocalPlaysThroughPlayerEngine2() throws Exception {
        List<MediaSource> channels = new ArrayList<>();
        build(DecoderMode.EXPERIMENTAL_LOCAL).setStateListener(new MediaPlayer.StateListener() {
            public void onState(int state) {
            }

            public void onStateWithSource(int number, MediaSource source) {
                // The source of each reported state is kept so the test can check which URL was
                // played.
                channels.add(source);
                heard.add("channel " + number);
            }
        });
        start(URL);
        ExoSourceFactoriesTest.await(() -> heard.contains("prepared"));
        // A single URL has no channel number.
        assertTrue(heard.toString(), heard.contains("channel -1"));
        assertEquals(URL, channels.get(0).getStreamInfo().getResolvedUrl());
        playsAndReleases();
    }

    @Test
    public void aml8726LocalPlaysThroughPlayerEngine2() throws Exception {
        // The view is not laid out yet, so playback starts before the view has a size.
        build(DecoderMode.EXPERIMENTAL_AML8726_LOCAL).setDataSource(URL);
        player.pause();
        player.stop();
        ExoSourceFactoriesTest.await(() -> heard.contains("prepared"));
        // Laid out once playing, the renderer reports its size to the caller.
        activity.setContentView(player.getView());
        ExoSourceFactoriesTest.await(() -> heard.stream().anyMatch(s -> s.startsWith("size")));
        // The reported size must equal the width and height of the view after layout.
        assertTrue(heard.toString(), heard.contains("size " + player.getView().getWidth() + "x" + player.getView().getHeight()));
        playsAndReleases();
    }

    @Test
    public void fullHardwarePlaysThroughChannelPlayerSlots() throws Exception {
        build(DecoderMode.FULL_HW);
        start(URL);
        ExoSourceFactoriesTest.await(() -> player.isPlaying());
        playsAndReleases();
    }

    @Test
    public void typedDigitsMakeOneChannelNumber() throws Exception {
        build(DecoderMode.EXPERIMENTAL_LOCAL);
        start(URL);
        // Two presses of 1 within the timeout join into 11. No toast appears until the timeout
        // passes.
        player.getView().onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        player.getView().onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Idling three seconds lets the switcher's timeout fire and try the typed number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Channel 11 of a single source.
        assertEquals("Channel unavailable", ShadowToast.getTextOfLatestToast());
    }

    /** Types a digit and lets the switcher's timeout pass; the caller runs the looper. */
    private void type(int digit) {
        // KEYCODE_0 through KEYCODE_9 are consecutive, so adding the digit gives its key code.
        int key = KeyEvent.KEYCODE_0 + digit;
        heard.clear();
        player.getView().onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        // This only moves the clock. No task runs until the caller's await drives the looper.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    /** Local channels; nothing stored yet, so channel 2 of five plays first, or channel 1. */
    private void typedNumbersPlayThatChannel(DecoderMode mode, int count, int... numbers) throws Exception {
        // try-with-resources stops the server even when an assertion fails.
        try (LocalHttpServer server = new LocalHttpServer()) {
            List<MediaSource> channels = new ArrayList<>();
            for (int number = 1; number <= count; number++) {
                // Channel number n is served at /n.m3u8 and stored at list index n - 1.
                server.bodies.put("/" + number + ".m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n");
                channels.add(MediaSourceFactory.createSource("cam" + number, server.url("/" + number + ".m3u8"), StreamFormat.HLS));
            }
            build(mode).setStateListener(new MediaPlayer.StateListener() {
                public void onState(int state) {
                }

                public void onStateWithSource(int number, MediaSource source) {
                    heard.add("channel " + number);
                }
            });
            BasePlayerView engine = (BasePlayerView) player.getView();
            // setChannels is looked up on the engine's runtime class. An engine without a public
            // setChannels(List) throws NoSuchMethodException.
            engine.getClass().getMethod("setChannels", List.class).invoke(engine, channels);
            player.pause();
            player.stop();
            for (int number : numbers) {
                type(number);
                ExoSourceFactoriesTest.await(() -> heard.contains("channel " + number) && player.isPlaying());
                // Only these two engine types have an activeSlot whose sink can be checked for the
                // typed channel.
                if (engine instanceof ChannelPlayerView || engine instanceof ChannelPlayerView4) {
                    PlayerWiring active = engine instanceof ChannelPlayerView ? ((ChannelPlayerView) engine).activeSlot
                            : ((ChannelPlayerView4) engine).activeSlot;
                    assertEquals(channels.get(number - 1), active.sink.getCurrentChannel());
                }
                assertTrue(heard.toString(), heard.contains("channel " + number) && player.isPlaying());
            }
            // Nine is beyond the five or two channels used here, so the switcher must report it as
            // unavailable.
            type(9);
            ExoSourceFactoriesTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Channel unavailable", ShadowToast.getTextOfLatestToast());
            player.release();
            player = null;
        }
    }

    @Test
    public void typedNumbersFarAwayPlayOnChannelPlayerSlots() throws Exception {
        typedNumbersPlayThatChannel(DecoderMode.FULL_HW, 5, 5, 2);
    }

    @Test
    public void typedNumbersFarAwayPlayOnVideoPlayerSlots() throws Exception {
        typedNumbersPlayThatChannel(DecoderMode.EX_SW, 5, 5, 2);
    }

    @Test
    public void typedNumbersStepThroughTwoChannels() throws Exception {
        // Two runs in one test. Each builds a fresh player and server and types 2 then 1.
        typedNumbersPlayThatChannel(DecoderMode.FULL_HW, 2, 2, 1);
        typedNumbersPlayThatChannel(DecoderMode.EX_SW, 2, 2, 1);
    }

    @Test
    public void typedNumbersPlayOnTheLocalEngines() throws Exception {
        typedNumbersPlayThatChannel(DecoderMode.EXPERIMENTAL_LOCAL, 5, 5, 2);
        typedNumbersPlayThatChannel(DecoderMode.EXPERIMENTAL_AML8726_LOCAL, 5, 5, 2);
    }

    @Test
    public void aSourceThatCannotBeOpenedReachesTheErrorListener() throws Exception {
        build(DecoderMode.EXPERIMENTAL_LOCAL);
        start("/no/such/camera.m3u8");
        // A path with no scheme must produce exactly one callback: error type 1 with
        // MEDIA_ERROR_IO.
        assertEquals("[error 1 " + android.media.MediaPlayer.MEDIA_ERROR_IO + "]", heard.toString());
        assertFalse(player.isPlaying());
    }
}
