/*
 * Robolectric tests that build a MediaPlayer for two Exo-based decoder modes and start a URL with
 * the app's pause-then-stop sequence. They then check readiness, listener forwarding, resume and
 * release. Each test instance subscribes to the default EventBus for its own lifetime, so
 * PLAYER_PREPARED events from the engine fill the prepared list. start() runs the looper until the
 * player reports playing and then pulls the VideoPlayerView out of the engine.
 * playsPausesAndReleases holds the shared assertions, and each test only picks the decoder mode
 * and the ChannelSource that must be reported as prepared.
 */
package com.ralbetix.ecv.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.ralbetix.ecv.sdk.model.QualityConfig.QualityLevel;
import com.ralbetix.ecv.sdk.player.MediaPlayer.MediaPlayerBuilder.DecoderMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoEnginesTest {
    /**
     * Sources carried by PLAYER_PREPARED events. JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<ChannelSource> prepared = new ArrayList<>();
    /**
     * Counts prepared-listener calls. It is only checked as above zero, because more than one call
     * is not ruled out.
     */
    private int preparedCalls;

    @Before
    public void setUp() {
        // Registering before any player is built means no prepared event is missed. Without the
        // matching unregister in tearDown, the process-wide default bus would keep delivering to
        // finished test instances.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(PlayerEvent event) {
        if (event.type == PlayerEvent.EventType.PLAYER_PREPARED) {
            prepared.add(event.source);
        }
    }

    /**
     * getDeclaredField only sees fields declared on the owner's exact runtime class. A field
     * inherited from a superclass throws NoSuchFieldException here.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Plays a url as the app does (pause, then stop) and returns the engine's active player view. */
    private VideoPlayerView start(MediaPlayer player, BasePlayerView engine) throws Exception {
        assertFalse(player.isPlaying());
        // A stop before any player is built is harmless.
        player.stop();
        player.setPreparedListener(mediaPlayer -> preparedCalls++);
        player.setDataSource("http://127.0.0.1:9/clip.mp4");
        player.pause();
        player.stop();
        // This returns after its bounded number of rounds even if playback never starts, so the
        // isPlaying assertion that follows in the caller is what fails.
        ExoSourceFactoriesTest.await(player::isPlaying);
        // ChannelPlayerView exposes its active slot directly, while other engines keep their
        // wiring in a private playerHolder field read through field(). A sink that is not a
        // VideoPlayerView throws ClassCastException.
        return engine instanceof ChannelPlayerView ? (VideoPlayerView) ((ChannelPlayerView) engine).activeSlot.sink
                : (VideoPlayerView) ((PlayerWiring) field(engine, "playerHolder")).sink;
    }

    private void playsPausesAndReleases(DecoderMode mode, ChannelSource active) throws Exception {
        MediaPlayer player = new MediaPlayer.MediaPlayerBuilder(QualityLevel.QUALITY_HIGH, 300L).setDecoderMode(mode)
                .build(RuntimeEnvironment.getApplication());
        VideoPlayerView view = start(player, (BasePlayerView) player.getView());

        // While playing, b() on the wrapped player must answer 4. After release the same captured
        // object must answer 1.
        assertEquals(4, view.player.player.b());
        assertTrue(view.player.audioRenderer instanceof com.a.a.a.n);
        assertTrue(view.isReady());
        assertTrue(player.isPlaying());
        assertTrue(preparedCalls > 0);
        assertTrue(prepared.contains(active));
        // Entry 1 of the audio renderer's messages must hold 0.0F once playback has started.
        assertEquals(0.0F, view.player.audioRenderer.messages.get(1));

        // Array slots let the lambdas write results back, because captured locals must be
        // effectively final. The width goes in seen[0] and the error type in seen[1].
        int[] seen = new int[3];
        player.setSizeListener((mediaPlayer, width, height) -> seen[0] = width);
        player.setErrorListener((mediaPlayer, type, code) -> (seen[1] = type) != 0);
        // Calling the wrapper directly checks forwarding: a 640-wide size change reaches the size
        // listener, and an IOException reaches the error listener as MEDIA_ERROR_UNKNOWN.
        view.player.a(640, 360, 0, 1F);
        view.player.handleError(new java.io.IOException("gone"));
        assertEquals(640, seen[0]);
        assertEquals(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, seen[1]);

        player.resume();
        assertFalse(player.isPlaying());

        // The player object is captured first because release() sets view.player to null.
        com.a.a.a.i_2 exo = view.player.player;
        player.release();
        assertFalse(player.isPlaying());
        assertNull(view.player);
        assertEquals(1, exo.b());
    }

    @Test
    public void exEngineStartsItsMiddlePlayerOnceReady() throws Exception {
        playsPausesAndReleases(DecoderMode.EX_HW, ChannelSource.P2);
    }

    @Test
    public void exoEngineStartsItsPlayerOnceReady() throws Exception {
        playsPausesAndReleases(DecoderMode.EXO_SW, ChannelSource.P1);
    }
}
