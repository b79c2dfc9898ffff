/*
 * Checks that the EXO decoder mode builds a source that reaches state 4 for each stream format
 * served by a local HTTP server. It also checks that a missing manifest reaches the wrapper's
 * error path and that a manifest answered after release changes nothing. setUp maps an HLS master
 * playlist, a Smooth Streaming manifest and a DASH MPD, and every other path gets 404. start()
 * builds the player, gives ChannelPlayerView3 one source and calls pause() to begin, then returns
 * the ExoPlayerWrapper held in the engine's playerHolder. play() attaches a Recorder and runs the
 * looper until state 4 or an error.
 */
package com.ralbetix.ecv.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralbetix.ecv.sdk.factory.MediaSourceFactory;
import com.ralbetix.ecv.sdk.model.MediaStream.StreamFormat;
import com.ralbetix.ecv.sdk.model.QualityConfig.QualityLevel;
import com.ralbetix.ecv.sdk.player.MediaPlayer.MediaPlayerBuilder.DecoderMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExoSourceFactoriesTest {
    private LocalHttpServer server;
    /**
     * start() sets this and tests null it after their own release, so tearDown releases a player
     * at most once.
     */
    private MediaPlayer player;

    /** Records what the wrapper tells its listeners. */
    static final class Recorder implements ExoPlayerWrapper.PlayerEventListener {
        /**
         * Every reported playbackState in arrival order. The tests read the last one.
         */
        final List<Integer> states = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            states.add(playbackState);
        }

        @Override
        public void onPlayerError(Exception e) {
            errors.add(e);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int rotation, float ratio) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        // The master playlist names an audio rendition and one variant whose paths are not in the
        // map.
        server.bodies.put("/live.m3u8", "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,URI=\"a.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n");
        server.bodies.put("/ss/Manifest", "<SmoothStreamingMedia MajorVersion=\"2\"/>");
        server.bodies.put("/dash.mpd", "<MPD type=\"static\"><Period><AdaptationSet contentType=\"video\"/>"
                + "<AdaptationSet mimeType=\"audio/mp4\"/></Period></MPD>");
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.release();
        }
        server.close();
    }

    /** Runs the main looper while a manifest loads; the engine's poll reposts itself, so it is bounded. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, each sleeping 5 ms so loader threads can post to the main looper
        // and then running up to 50 queued tasks. Bounding the inner loop keeps a self-reposting
        // task from spinning forever. After about five seconds of sleeping it returns with the
        // condition possibly still false.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            for (int j = 0; j < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Starts one source on the EXO engine and returns the wrapper its player view built. */
    private ExoPlayerWrapper start(String url, StreamFormat format) throws Exception {
        player = new MediaPlayer.MediaPlayerBuilder(QualityLevel.QUALITY_HIGH, 300L).setDecoderMode(DecoderMode.EXO)
                .build(RuntimeEnvironment.getApplication());
        ChannelPlayerView3 engine = (ChannelPlayerView3) player.getView();
        // A one-element list, so the engine has exactly one channel, with an empty name.
        engine.setChannels(Collections.singletonList(MediaSourceFactory.createSource("", url, format)));
        // pause() begins playback of the channel just set. No stop() follows here.
        player.pause();
        return ((VideoPlayerView) ((PlayerWiring) ExoEnginesTest.field(engine, "playerHolder")).sink).player;
    }

    private Recorder play(String url, StreamFormat format) throws Exception {
        Recorder recorder = new Recorder();
        // The recorder is attached only after start(), so states reported before this call are not
        // recorded.
        start(url, format).addListener(recorder);
        await(() -> recorder.states.contains(4) || !recorder.errors.isEmpty());
        return recorder;
    }

    @Test
    public void eachFormatsFactoryBuildsRenderersThatGetReady() throws Exception {
        // Each pair is a path and a StreamFormat constant name, passed to valueOf and also used as
        // the assertion message.
        String[][] sources = {{"/live.m3u8", "HLS"}, {"/ss", "MSS"}, {"/dash.mpd", "DASH"}, {"/clip.mp4", "UNKNOWN"}};
        for (String[] source : sources) {
            Recorder recorder = play(server.url(source[0]), StreamFormat.valueOf(source[1]));
            assertEquals(source[1], Collections.emptyList(), recorder.errors);
            // The last recorded state, not any earlier one, must be 4.
            assertEquals(source[1], 4, (int) recorder.states.get(recorder.states.size() - 1));
            // Releasing and clearing inside the loop gives every format a fresh player and leaves
            // nothing for tearDown.
            player.release();
            player = null;
        }
    }

    @Test
    public void aManifestErrorReachesHandleError() throws Exception {
        // /missing.m3u8 is not in the map, so the server answers 404.
        Recorder recorder = play(server.url("/missing.m3u8"), StreamFormat.HLS);

        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.errors.get(0) instanceof IOException);
        // After the error the last recorded state must be 1.
        assertEquals(1, (int) recorder.states.get(recorder.states.size() - 1));
    }

    @Test
    public void aManifestArrivingAfterReleaseIsDropped() throws Exception {
        ExoPlayerWrapper wrapper = start(server.url("/dash.mpd"), StreamFormat.DASH);
        player.release();
        player = null;
        // The test waits until the server has seen a request, then sleeps so the response can
        // arrive, then drains the looper so any late callback runs.
        await(() -> !server.served.isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // lifecycle must still be 1 after the late manifest has been handled.
        assertEquals(1, wrapper.lifecycle);
    }
}
