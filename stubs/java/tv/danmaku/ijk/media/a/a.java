/*
 * Stand-in for ijkplayer's video view (a renderer library that isn't served here), under the
 * obfuscated names the SDK calls. It decodes nothing and opens no connection: it keeps the opened
 * path, the prepared and playing state and the position, and answers through the set listeners
 * on the main looper; its buffering, output and volume settings change nothing. A local file that
 * doesn't exist, or an empty path, fails to open with an I/O error; any other path prepares.
 */
package tv.danmaku.ijk.media.a;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class a extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Core core = new Core();

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnVideoLayoutSizeChangedListener layoutSizeListener;

    private volatile String path;
    private boolean opened;
    private boolean prepared;
    private boolean playing;
    /** Position at the last start, pause or seek, and the clock time playing started from. */
    private long position;
    private long playingSince;

    public a(Context context, int mode) {
        super(context);
    }

    /** Opens a path; the answer, prepared or error, comes on the main looper. */
    public void a(String path, boolean live) {
        this.path = path;
        final String opening = path;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (opening != a.this.path) {
                    return;
                }
                opened = true;
                playing = false;
                position = 0;
                if (!readable(opening)) {
                    prepared = false;
                    if (errorListener != null) {
                        errorListener.onError(core, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                    return;
                }
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(core);
                }
                // Nothing is fetched, so the buffer counts as full once prepared.
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(core, 100);
                }
            }
        });
    }

    private static boolean readable(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath()).exists();
        }
        return true;
    }

    /** Seeks to a position in milliseconds. */
    public void a(int msec) {
        a((long) msec);
    }

    public void a(long msec) {
        position = msec;
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(core);
                }
            }
        });
    }

    /** Sets the volume. */
    public void a(float left, float right) {
    }

    /** Lays the video out in a mode at a size, and reports that size. */
    public void a(int layoutMode, final Point size) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (layoutSizeListener != null) {
                    layoutSizeListener.onVideoLayoutSizeChanged(core, size.x, size.y);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutSizeListener != null) {
            layoutSizeListener.onVideoLayoutSizeChanged(core, w, h);
        }
    }

    /** Whether no path is open. */
    public boolean a() {
        return !opened;
    }

    /** Closes the open path; with clear, the path is forgotten too. */
    public void a(boolean clear) {
        core.release();
        if (clear) {
            path = null;
        }
    }

    /** Stops playback; the path stays, and playing it again needs a new open. */
    public void b() {
        core.pause();
        prepared = false;
        position = 0;
    }

    /** Detaches the listeners, so nothing answers any more. */
    public void d() {
        bufferingListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        seekCompleteListener = null;
        layoutSizeListener = null;
    }

    /** Starts or resumes playback of a prepared path. */
    public void f() {
        core.start();
    }

    /** Whether it is playing. */
    public boolean h() {
        return playing;
    }

    public int getCurrentPosition() {
        return (int) (playing ? position + SystemClock.uptimeMillis() - playingSince : position);
    }

    /** Nothing is decoded, so no duration is known. */
    public int getDuration() {
        return 0;
    }

    public void setHighWaterMarkInBytes(int value) {
    }

    public void setStartHighWaterMarkInMs(int value) {
    }

    public void setNextHighWaterMarkInMs(int value) {
    }

    public void setMaxHighWaterMarkInMs(int value) {
    }

    public void setMaxQueueSize(int value) {
    }

    public void setMinFrames(int value) {
    }

    public void setAvSyncType(int value) {
    }

    public void setVideoScaleType(int value) {
    }

    public void setOpenSLESenabled(boolean value) {
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoLayoutSizeChangedListener(IMediaPlayer.OnVideoLayoutSizeChangedListener listener) {
        layoutSizeListener = listener;
    }

    /** The player handed to the listeners. */
    private final class Core implements IMediaPlayer {
        @Override
        public void start() {
            if (prepared && !playing) {
                playing = true;
                playingSince = SystemClock.uptimeMillis();
            }
        }

        @Override
        public void pause() {
            if (playing) {
                position += SystemClock.uptimeMillis() - playingSince;
                playing = false;
            }
        }

        @Override
        public void release() {
            pause();
            opened = false;
            prepared = false;
            position = 0;
        }
    }
}
