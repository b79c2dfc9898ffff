/*
 * Contract each playback engine offers MediaPlayer: a View to display, a data source, and pause,
 * resume, stop and release calls. The nested listener interfaces are the engine-side callbacks;
 * MediaPlayer implements them as adapters and forwards each call to the app's listener.
 */
package com.ralbetix.ecv.sdk.player;

import android.view.View;
import com.ralbetix.ecv.sdk.model.MediaSource;

interface PlayerEngine {
    View getView();

    void setDataSource(String url);

    boolean isPlaying();

    void pause();

    void resume();

    void stop();

    void release();

    // Nested listener interfaces

    interface EngineErrorListener {
        /**
         * The result goes back to the engine; MediaPlayer's adapter returns false.
         */
        boolean onError(int category, int code);
    }

    interface EngineInfoListener {
        boolean onInfo(int category, int code);
    }

    interface EngineBufferingListener {
        void onBuffering(int percent);
    }

    interface EnginePreparedListener {
        void onPrepared();
    }

    interface EngineSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface EngineProgressListener {
        void onProgress(int position, int duration);
    }

    interface EngineStateListener {
        void onState(int state);
        /**
         * Like onState, but also passes the source the state applies to.
         */
        void onStateWithSource(int state, MediaSource source);
    }

    interface EngineCompletionListener {
        void onCompletion();
    }

    interface EngineSeekCompleteListener {
        void onSeekComplete();
    }
}
