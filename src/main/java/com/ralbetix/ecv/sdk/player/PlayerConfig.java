/*
 * Only lowLatency and decoderMode come from the constructor. Every other field is set in its
 * declaration, so all instances share those values whatever arguments are passed in.
 */
package com.ralbetix.ecv.sdk.player;

import com.ralbetix.ecv.sdk.model.QualityConfig.QualityLevel;
import com.ralbetix.ecv.sdk.player.MediaPlayer.MediaPlayerBuilder.DecoderMode;

/**
 * The settings MediaPlayer hands to its engine, in MediaPlayer's positional order; the engines
 * read lowLatency and decoderMode of them, and their own settings below take fixed defaults.
 */
final class PlayerConfig {
    final boolean lowLatency;
    final DecoderMode decoderMode;

    /**
     * Delay of the channel switcher after the last typed digit.
     */
    final int switchTimeout = 2000;

    /**
     * Whether a channel's low (backup) URL may be played.
     */
    final boolean preferLowQuality = false;

    /**
     * Whether the engine stays on the given source and does not step between channels.
     */
    final boolean localOnly = false;

    /**
     * Every config marks its streams as live.
     */
    final Playback playback = new Playback(true);

    // ijkplayer buffering and output settings, used when lowLatency is off.
    final int highWaterMarkInBytes = 256 * 1024;
    /**
     * The start, next and max high-water marks are 100, 1000 and 5000 ms; the byte mark above is
     * 256 × 1024 = 262144 bytes.
     */
    final int startHighWaterMarkInMs = 100;
    final int nextHighWaterMarkInMs = 1000;
    final int maxHighWaterMarkInMs = 5000;
    /**
     * 15 × 1024 × 1024 = 15728640 bytes.
     */
    final int maxQueueSize = 15 * 1024 * 1024;
    final int minFrames = 50;
    final int avSyncType = 0;
    final int videoScaleType = 0;
    final boolean openSLESEnabled = false;
    final boolean restartOnStall = false;

    final boolean forcePreview = false;
    final int previewDelay = 3000;
    final long favouriteDelayMs = 2000;
    final int neighbourRefreshDelay = 5000;

    PlayerConfig(QualityLevel source, boolean fastStart, long minBufferMs, boolean lowLatency,
            DecoderMode decoderMode, boolean muted, long maxBufferMs, int bufferSizeBytes,
            int bufferPercent, int bufferStepMs, int targetLatencyMs, int cacheBytes, int timeoutMs,
            boolean autoRetry, int retryCount, boolean loop, boolean dropFrames, boolean showStats,
            boolean adaptive, int minBitrate, int maxBitrate, int maxWidth, boolean maxHeight,
            int threadCount, int minChunks, int retryIntervalMs, boolean secure,
            int maxConcurrentDownloads, int idleTimeoutMs, int maxSeekDistance, int startOffsetMs) {
        this.lowLatency = lowLatency;
        this.decoderMode = decoderMode;
    }

    /**
     * Whether the played streams are live.
     */
    static final class Playback {
        /**
         * Final, so a Playback's live flag is fixed when it is built.
         */
        final boolean live;

        Playback(boolean live) {
            this.live = live;
        }
    }
}
