/*
 * Each callback builds one log line from a short event name and a few of its arguments. log or
 * error then appends the milliseconds since startTime and the source. Ordinary events go to Log.d
 * and failures go to Log.e with the exception, all under one tag. Nothing is stored between calls,
 * so one instance can serve all three listener interfaces at once.
 */
package com.ralbetix.ecv.sdk.player;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

/**
 * The ExoPlayerWrapper's event logger: logs each state change, error and decoder event of one
 * player with the time elapsed since startTime.
 */
final class EventTimer implements ExoPlayerWrapper.PlayerEventListener, ExoPlayerWrapper.DecoderEventListener,
        ExoPlayerWrapper.CodecErrorListener {
    private static final String TAG = "EventLogger";
    private final ChannelSource source;
    /**
     * Set by the owner, and must come from SystemClock.elapsedRealtime for the difference to mean
     * anything. If it is left at 0, elapsed gives the time since boot.
     */
    long startTime;

    EventTimer(ChannelSource source) {
        this.source = source;
    }

    long elapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    private void log(String event) {
        // Example: playWhenReady true and state 3, logged 1250 ms after startTime, writes "state
        // true, 3 [1250, " followed by the source and "]".
        Log.d(TAG, event + " [" + elapsed() + ", " + source + "]");
    }

    private void error(String event, Exception e) {
        Log.e(TAG, event + " [" + elapsed() + ", " + source + "]", e);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        log("state " + playWhenReady + ", " + playbackState);
    }

    @Override
    public void onPlayerError(Exception e) {
        error("playerFailed", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only width and height are logged; the rotation and the pixel ratio are left out.
        log("videoSizeChanged " + width + "x" + height);
    }

    @Override
    public void onDrmInfo(com.a.a.a.z drmInfo) {
        log("drmInfo");
    }

    @Override
    public void onInputFormatChanged(com.a.a.a.b.j format, int trigger) {
        log("inputFormat " + trigger);
    }

    @Override
    public void onOutputFormatChanged(com.a.a.a.b.j format, int trigger) {
        log("outputFormat " + trigger);
    }

    @Override
    public void onDecoderName(String decoderName) {
        log("decoder " + decoderName);
    }

    @Override
    public void onDecoderInitialized(int type, int state, long initializationDurationMs, long totalDurationMs) {
        // Logs the type and the initialization time; state and totalDurationMs are not printed.
        log("decoderInitialized " + type + ", " + initializationDurationMs + " ms");
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        log("audioUnderrun " + bufferSize + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs);
    }

    @Override
    public void onDroppedFrames(int count) {
        log("droppedFrames " + count);
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        log("audioSessionId " + sessionId);
    }

    @Override
    public void onVideoError(Exception e) {
        error("videoError", e);
    }

    @Override
    public void onAudioError(Exception e) {
        error("audioError", e);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        // Logs bytes, time and bitrate in that order, which differs from the parameter order.
        log("bandwidth " + bytes + " bytes in " + elapsedMs + " ms, " + bitrate + " bps");
    }

    @Override
    public void onDecoderInitError(com.a.a.a.p.a err) {
        error("decoderInitError", err);
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        error("cryptoError", e);
    }

    @Override
    public void onLoadError(IOException err) {
        error("loadError", err);
    }

    @Override
    public void onVideoDecoderCounters(com.a.a.a.a.b.f counter) {
        // Only the event is logged; the counters themselves are not printed.
        log("videoDecoderCounters");
    }

    @Override
    public void onAudioDecoderCounters(com.a.a.a.a.b.d counter) {
        log("audioDecoderCounters");
    }
}
