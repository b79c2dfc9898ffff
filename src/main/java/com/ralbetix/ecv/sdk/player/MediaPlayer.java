/*
 * Public player facade over one playback engine. MediaPlayerBuilder collects settings; the private
 * constructor copies them into fields and a PlayerConfig, picks the engine class from the decoder
 * mode, and installs adapters that forward each engine callback to the matching app listener with
 * this player added. Playback calls pass straight to the engine. Listeners can be set, replaced or
 * cleared at any time, since each adapter reads its listener field when an event arrives.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.view.View;
import com.ralbetix.ecv.sdk.model.MediaSource;
import com.ralbetix.ecv.sdk.model.QualityConfig.QualityLevel;
import com.ralbetix.ecv.sdk.player.MediaPlayer.MediaPlayerBuilder.DecoderMode;

/**
 * Main Media Player Class
 */
public class MediaPlayer {
    /**
     * App listeners; while one is null, its events are dropped.
     */
    private StateListener stateListener;
    private ErrorListener errorListener;
    private InfoListener infoListener;
    private ProgressListener progressListener;
    private SizeListener sizeListener;
    private CompletionListener completionListener;
    private PreparedListener preparedListener;
    private SeekCompleteListener seekCompleteListener;
    private BufferingListener bufferingListener;
    /**
     * Adapters handed to the engine, each forwarding one callback kind to the listener field
     * above.
     */
    private PlayerEngine.EngineStateListener stateAdapter;
    private PlayerEngine.EngineCompletionListener completionAdapter;
    private PlayerEngine.EngineSeekCompleteListener seekCompleteAdapter;
    private PlayerEngine.EngineProgressListener progressAdapter;
    private PlayerEngine.EngineSizeListener sizeAdapter;
    private PlayerEngine.EngineErrorListener errorAdapter;
    private PlayerEngine.EngineInfoListener infoAdapter;
    private PlayerEngine.EnginePreparedListener preparedAdapter;
    private PlayerEngine.EngineBufferingListener bufferingAdapter;

    /**
     * Chosen once in the constructor and used by every playback call.
     */
    private PlayerEngine engine;

    /**
     * Settings copied from the builder; after construction nothing in this class reads them again.
     */
    private long minBufferMs;
    private boolean fastStart;
    private boolean lowLatency;
    private QualityLevel source;
    private DecoderMode decoderMode;
    private boolean muted;
    private long maxBufferMs;
    private int bufferSizeBytes;
    private int bufferPercent;
    private int bufferStepMs;
    private int targetLatencyMs;
    private int cacheBytes;
    private int timeoutMs;
    private boolean autoRetry;
    private int retryCount;
    private int startOffsetMs;
    private boolean loop;
    private boolean dropFrames;
    private boolean showStats;
    private boolean adaptive;
    private int minBitrate;
    private int maxBitrate;
    private int maxWidth;
    private boolean maxHeight;
    private int threadCount;

    private int minChunks;
    private int retryIntervalMs;
    private boolean secure;
    private int maxConcurrentDownloads;
    private int idleTimeoutMs;

    private int maxSeekDistance;

    /**
     * Reached only through MediaPlayerBuilder.build.
     */
    private MediaPlayer(Context context, MediaPlayerBuilder builder) {
        this.source = builder.source;
        this.minBufferMs = builder.minBufferMs;
        this.fastStart = builder.fastStart;
        this.lowLatency = builder.lowLatency;
        this.decoderMode = builder.decoderMode;
        this.muted = builder.muted;
        this.maxBufferMs = builder.maxBufferMs;
        this.bufferSizeBytes = builder.bufferSizeBytes;
        this.bufferPercent = builder.bufferPercent;
        this.bufferStepMs = builder.bufferStepMs;
        this.targetLatencyMs = builder.targetLatencyMs;
        this.cacheBytes = builder.cacheBytes;
        this.timeoutMs = builder.timeoutMs;
        this.autoRetry = builder.autoRetry;
        this.retryCount = builder.retryCount;
        this.startOffsetMs = builder.startOffsetMs;
        this.loop = builder.loop;
        this.dropFrames = builder.dropFrames;
        this.showStats = builder.showStats;
        this.adaptive = builder.adaptive;
        this.minBitrate = builder.minBitrate;
        this.maxBitrate = builder.maxBitrate;
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.threadCount = builder.threadCount;

        this.minChunks = builder.minChunks;
        this.retryIntervalMs = builder.retryIntervalMs;
        this.secure = builder.secure;
        this.maxConcurrentDownloads = builder.maxConcurrentDownloads;
        this.idleTimeoutMs = builder.idleTimeoutMs;

        this.maxSeekDistance = builder.maxSeekDistance;

        // Argument order differs from the field order, with fastStart before minBufferMs and
        // startOffsetMs last, so this call must match PlayerConfig's constructor exactly.
        PlayerConfig config = new PlayerConfig(this.source, this.fastStart, this.minBufferMs,
                this.lowLatency, this.decoderMode, this.muted,
                this.maxBufferMs, this.bufferSizeBytes, this.bufferPercent,
                this.bufferStepMs, this.targetLatencyMs, this.cacheBytes,
                this.timeoutMs, this.autoRetry, this.retryCount,
                this.loop, this.dropFrames, this.showStats,
                this.adaptive, this.minBitrate, this.maxBitrate,
                this.maxWidth, this.maxHeight, this.threadCount,
                this.minChunks, this.retryIntervalMs, this.secure,
                this.maxConcurrentDownloads, this.idleTimeoutMs,
                this.maxSeekDistance, this.startOffsetMs);

        this.engine = null;
        // A null mode makes this switch throw NullPointerException. FULL_HW and SW have no case of
        // their own and get the default engine.
        switch (config.decoderMode) {
            case EXPERIMENTAL:
            case EXPERIMENTAL_WITH_ACCELERATION:
                this.engine = new HlsView(context, config);
                break;
            case EXPERIMENTAL_AML8726:
                this.engine = new HlsWideView(context, config);
                break;
            case EXPERIMENTAL_AML8726_LOCAL:
                this.engine = new ChannelPlayerViewLocal(context, config);
                break;
            case EXPERIMENTAL_LOCAL:
                this.engine = new ChannelPlayerView5(context, config);
                break;
            case EX_HW:
            case EX_SW:
                this.engine = new ChannelPlayerView(context, config);
                break;
            case EXO:
            case EXO_SW:
                this.engine = new ChannelPlayerView3(context, config);
                break;
            case DASH_HW:
            case DASH_SW:
                this.engine = new CombinedHlsView(context, config);
                break;
            default:
                this.engine = new ChannelPlayerView4(context, config);
                break;
        }

        // Each adapter checks its listener at call time, so a listener set after construction
        // still receives events.
        this.bufferingAdapter = new PlayerEngine.EngineBufferingListener() {
            @Override
            public void onBuffering(int percent) {
                if (bufferingListener != null) bufferingListener.onBuffering(MediaPlayer.this, percent);
            }
        };
        this.preparedAdapter = new PlayerEngine.EnginePreparedListener() {
            @Override
            public void onPrepared() {
                if (preparedListener != null) preparedListener.onPrepared(MediaPlayer.this);
            }
        };
        this.infoAdapter = new PlayerEngine.EngineInfoListener() {
            @Override
            public boolean onInfo(int category, int code) {
                if (infoListener != null) infoListener.onInfo(MediaPlayer.this, category, code);
                // The engine gets false whatever the app listener returns.
                return false;
            }
        };
        this.errorAdapter = new PlayerEngine.EngineErrorListener() {
            @Override
            public boolean onError(int category, int code) {
                if (errorListener != null) errorListener.onError(MediaPlayer.this, category, code);
                // As with info events, the app listener's result is discarded and false is
                // returned.
                return false;
            }
        };
        this.sizeAdapter = new PlayerEngine.EngineSizeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                if (sizeListener != null) sizeListener.onVideoSizeChanged(MediaPlayer.this, width, height);
            }
        };
        this.progressAdapter = new PlayerEngine.EngineProgressListener() {
            @Override
            public void onProgress(int position, int duration) {
                if (progressListener != null) progressListener.onProgress(MediaPlayer.this, position, duration);
            }
        };
        this.seekCompleteAdapter = new PlayerEngine.EngineSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(MediaPlayer.this);
            }
        };
        this.completionAdapter = new PlayerEngine.EngineCompletionListener() {
            @Override
            public void onCompletion() {
                if (completionListener != null) completionListener.onCompletion(MediaPlayer.this);
            }
        };
        this.stateAdapter = new PlayerEngine.EngineStateListener() {
            @Override
            public void onState(int state) {
                // State listeners receive no MediaPlayer argument, unlike the others.
                if (stateListener != null) MediaPlayer.this.stateListener.onState(state);
            }

            @Override
            public void onStateWithSource(int state, MediaSource source) {
                if (stateListener != null) MediaPlayer.this.stateListener.onStateWithSource(state, source);
            }
        };

        // Each engine's listener field of the same interface gets its adapter.
        BasePlayerView view = (BasePlayerView) this.engine;
        // The cast assumes every engine class in the switch extends BasePlayerView; otherwise
        // construction throws ClassCastException.
        view.channelListener = this.stateAdapter;
        view.completionListener = this.completionAdapter;
        view.seekCompleteListener = this.seekCompleteAdapter;
        view.progressListener = this.progressAdapter;
        view.sizeListener = this.sizeAdapter;
        view.errorListener = this.errorAdapter;
        view.infoListener = this.infoAdapter;
        view.preparedListener = this.preparedAdapter;
        view.bufferingListener = this.bufferingAdapter;
    }

    /**
     * Each setter only stores the listener; passing null stops forwarding for that event.
     */
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setSizeListener(SizeListener listener) {
        this.sizeListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setSeekCompleteListener(SeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setBufferingListener(BufferingListener listener) {
        this.bufferingListener = listener;
    }

    /**
     * These calls delegate to the engine with no checks or state of their own.
     */
    public View getView() {
        return this.engine.getView();
    }

    public void setDataSource(String path) {
        this.engine.setDataSource(path);
    }

    public boolean isPlaying() {
        return this.engine.isPlaying();
    }

    public void pause() {
        this.engine.pause();
    }

    public void resume() {
        this.engine.resume();
    }

    public void stop() {
        this.engine.stop();
    }

    public void release() {
        this.engine.release();
    }

    public interface StateListener {
        /**
         * Called when the state of the player changes.
         *
         * @param state new state
         */
        void onState(int state);

        /**
         * i receives the engine's state value, with the source it concerns.
         */
        void onStateWithSource(int i, MediaSource source);
    }

    /**
     * Error Listener
     */
    public interface ErrorListener {
        /**
         * The forwarding adapter discards the returned value.
         */
        boolean onError(MediaPlayer mediaPlayer, int type, int code);
    }

    /**
     * Information Listener
     */
    public interface InfoListener {
        /**
         * The forwarding adapter discards the returned value.
         */
        boolean onInfo(MediaPlayer mediaPlayer, int type, int code);
    }

    /**
     * Progress Listener
     */
    public interface ProgressListener {
        /**
         * mod receives the engine's position and rem its duration.
         */
        void onProgress(MediaPlayer mediaPlayer, int mod, int rem);
    }

    /**
     * Video Size Change Listener
     */
    public interface SizeListener {
        void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
    }

    /**
     * Completion Listener
     */
    public interface CompletionListener {
        void onCompletion(MediaPlayer mediaPlayer);
    }

    /**
     * Buffering Listener
     */
    public interface BufferingListener {
        void onBuffering(MediaPlayer mediaPlayer, int percent);
    }

    /**
     * Player Prepared Listener
     */
    public interface PreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    /**
     * Seek Complete Listener
     */
    public interface SeekCompleteListener {
        void onSeekComplete(MediaPlayer mediaPlayer);
    }

    /**
     * MediaPlayer Builder
     */
    public static class MediaPlayerBuilder {

        /**
         * Set only by the constructor.
         */
        private QualityLevel source;
        /**
         * Has no default and is set only through setDecoderMode.
         */
        private DecoderMode decoderMode;

        /**
         * The 1500 default of minBufferMs is always replaced by the constructor argument.
         */
        private long minBufferMs = 1500, maxBufferMs = 4000;
        private boolean fastStart = false;
        private boolean lowLatency = false;
        private boolean muted = false;
        /**
         * 256 * 1024 is 262144 bytes.
         */
        private int bufferSizeBytes = 256 * 1024;
        private int bufferPercent = 100, bufferStepMs = 1000;
        private int targetLatencyMs = 5000;
        /**
         * 10 * 1048576 is 10485760 bytes.
         */
        private int cacheBytes = 10 * 1048576;
        private int timeoutMs = 50000;
        private boolean autoRetry = true;
        private int retryCount = 1;
        private int startOffsetMs = 0;
        private boolean loop = false, dropFrames = false, showStats = false;
        private boolean adaptive = true;
        /**
         * No initialisers, so these start at 0, and maxHeight and threadCount at false and 0.
         */
        private int minBitrate, maxBitrate, maxWidth;
        private boolean maxHeight;
        private int threadCount;

        /**
         * Apart from source, minBufferMs and decoderMode, no field here can be changed, so every
         * build uses these defaults.
         */
        private int minChunks = 3;
        private int retryIntervalMs = 60000;
        private boolean secure = false;
        private int maxConcurrentDownloads = 300;
        private int idleTimeoutMs = 600000;

        private int maxSeekDistance = 20;

        public MediaPlayerBuilder(QualityLevel source, long minBufferMs) {
            this.source = source;
            this.minBufferMs = minBufferMs;
        }

        public MediaPlayerBuilder setDecoderMode(DecoderMode decoderMode) {
            this.decoderMode = decoderMode;
            return this;
        }

        /**
         * Each call creates a new player and engine from the builder's current values, so one
         * builder can build several players.
         */
        public MediaPlayer build(Context context) {
            return new MediaPlayer(context, this);
        }

        /**
         * Chooses the engine class in the MediaPlayer constructor; each constant also carries a
         * hardware-acceleration flag.
         */
        public enum DecoderMode {
            FULL_HW(true),
            EXPERIMENTAL(true),
            EXPERIMENTAL_WITH_ACCELERATION(false),
            EXPERIMENTAL_LOCAL(true),
            SW(false),
            EXPERIMENTAL_AML8726(true),
            EXPERIMENTAL_AML8726_LOCAL(true),
            EX_HW(true),
            EX_SW(false),
            EXO(true),
            EXO_SW(false),
            DASH_HW(true),
            DASH_SW(false);

            protected final boolean hardwareAccelerated;

            private DecoderMode(boolean hardwareAccelerated) {
                this.hardwareAccelerated = hardwareAccelerated;
            }
        }
    }
}
