/*
 * Stand-in for ijkplayer's player interface (a renderer library that isn't served here): only the
 * members the SDK calls. The player behind it is tv.danmaku.ijk.media.a.a's core, which keeps
 * state and decodes nothing.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void start();

    void pause();

    void release();

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoLayoutSizeChangedListener {
        void onVideoLayoutSizeChanged(IMediaPlayer mp, int width, int height);
    }
}
