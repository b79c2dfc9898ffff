package com.ralbetix.ecv.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoSourceFactoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalHttpServer server;

    /** Records what the wrapper tells its listeners. */
    static final class Recorder implements ExoPlayerWrapper.PlayerEventListener {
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
        server.bodies.put("/live.m3u8", "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,URI=\"a.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n");
        server.bodies.put("/ss/Manifest", "<SmoothStreamingMedia MajorVersion=\"2\"/>");
        server.bodies.put("/dash.mpd", "<MPD type=\"static\"><Period><AdaptationSet contentType=\"video\"/>"
                + "<AdaptationSet mimeType=\"audio/mp4\"/></Period></MPD>");
    }

    @After
    public void tearDown() {
        server.close();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Attaches a wrapper to its factory the way VideoPlayerView does, and waits for an answer. */
    private Recorder play(ExoPlayerWrapper.PlayerHost factory) throws InterruptedException {
        ExoPlayerWrapper wrapper = new ExoPlayerWrapper(factory);
        Recorder recorder = new Recorder();
        wrapper.addListener(recorder);
        wrapper.release();
        await(() -> recorder.states.contains(4) || !recorder.errors.isEmpty());
        return recorder;
    }

    @Test
    public void eachFactoryBuildsRenderersThatGetReady() throws Exception {
        String ua = "test";
        ExoPlayerWrapper.PlayerHost[] factories = {
                new HlsSourceFactory(context, ua, server.url("/live.m3u8"), true),
                new DashSourceFactory(context, ua, server.url("/ss"), new ManifestCallback(), false),
                new PlayerRendererFactory(context, ua, server.url("/dash.mpd"), new DrmCallback(null, null), false),
                new UriSourceFactory(context, ua, Uri.parse(server.url("/clip.mp4")), false)};
        for (ExoPlayerWrapper.PlayerHost factory : factories) {
            Recorder recorder = play(factory);
            assertEquals(factory.getClass().getSimpleName(), 0, recorder.errors.size());
            assertEquals(factory.getClass().getSimpleName(), 4, (int) recorder.states.get(recorder.states.size() - 1));
        }
    }

    @Test
    public void aManifestErrorReachesHandleError() throws Exception {
        Recorder recorder = play(new HlsSourceFactory(context, "test", server.url("/missing.m3u8"), false));

        assertEquals(1, recorder.errors.size());
        assertTrue(recorder.errors.get(0) instanceof IOException);
        assertEquals(1, (int) recorder.states.get(recorder.states.size() - 1));
    }

    @Test
    public void aLateManifestAfterReleaseIsDropped() throws Exception {
        PlayerRendererFactory factory = new PlayerRendererFactory(context, "test", server.url("/dash.mpd"), null, false);
        ExoPlayerWrapper wrapper = new ExoPlayerWrapper(factory);
        Recorder recorder = new Recorder();
        wrapper.addListener(recorder);
        wrapper.release();
        factory.onSourceReleased();
        await(() -> !server.served.isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.served.size());
        assertEquals(2, wrapper.lifecycle);
        assertTrue(recorder.states.toString(), !recorder.states.contains(4) && recorder.errors.isEmpty());
    }
}
