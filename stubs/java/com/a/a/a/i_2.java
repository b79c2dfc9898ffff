// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The player: it keeps its renderers, play-when-ready flag, playback state (1 idle, 2 preparing,
// 4 ready) and position, and tells its listeners of each change on its looper. Prepared
// renderers are ready on the next turn of the looper, as nothing has to be decoded.
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public final class i_2 {
    public static final class b {
        /**
         * minBufferMs and minRebufferMs are ignored; ExoPlayer waits for that much buffered media
         * before it starts or resumes playing.
         */
        public static i_2 a(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new i_2(rendererCount);
        }
    }

    public interface c {
        void b(boolean playWhenReady, int playbackState);

        void q();

        void a(h_2 error);
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<c> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;
    private aa[] renderers;
    private boolean playWhenReady;
    private int state = 1;
    private long position;
    private long since;

    private i_2(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    public void a(c listener) {
        listeners.add(listener);
    }

    public Looper a() {
        return handler.getLooper();
    }

    public int a(int renderer) {
        return selectedTracks[renderer];
    }

    public void a(int renderer, int track) {
        selectedTracks[renderer] = track;
    }

    public boolean c() {
        return playWhenReady;
    }

    public int b() {
        return state;
    }

    /**
     * Grows with real time while playing, with no end, and the state never reaches 5 (ended);
     * ExoPlayer's position follows the renderers and stops where the media ends.
     */
    public long g() {
        return position + (playWhenReady && state == 4 ? SystemClock.elapsedRealtime() - since : 0);
    }

    public void a(long positionMs) {
        position = positionMs;
        since = SystemClock.elapsedRealtime();
    }

    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            a(g());
            this.playWhenReady = playWhenReady;
            handler.post(() -> {
                for (c listener : listeners) {
                    listener.b(this.playWhenReady, state);
                    listener.q();
                }
            });
        }
    }

    public void a(final aa[] renderers) {
        this.renderers = renderers;
        setState(2);
        handler.post(() -> {
            if (this.renderers == renderers) {
                setState(4);
            }
        });
    }

    public void a(aa renderer, int type, Object message) {
        handler.post(() -> b(renderer, type, message));
    }

    public void b(aa renderer, int type, Object message) {
        if (renderer != null) {
            renderer.handleMessage(type, message);
        }
    }

    public void d() {
        renderers = null;
        setState(1);
    }

    public void e() {
        d();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int state) {
        a(g());
        this.state = state;
        handler.post(() -> {
            for (c listener : listeners) {
                listener.b(playWhenReady, this.state);
            }
        });
    }
}
