// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A renderer that would decode through a media codec; a is its counters.
package com.a.a.a;

import android.media.MediaCodec;

public abstract class p extends x {
    public final c_2 a = new c_2();

    /** The error of a codec that could not be set up: mime type, secure, decoder name. */
    public static final class a extends Exception {
        public String a;
        public boolean b;
        public String c;
    }

    public interface b {
        void a(a e);

        void a(MediaCodec.CryptoException e);

        void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    }
}
