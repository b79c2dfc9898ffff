// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Loads a manifest: reads the url through the data source on a thread of its own, parses it and
// answers the callback on the given looper with the manifest, or with the IOException.
package com.a.a.a.k;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

public final class j<T> {
    public interface a<T> {
        T a(String url, InputStream in) throws IOException;
    }

    public interface b<T> {
        void a(T manifest);

        void a(IOException e);
    }

    private final String url;
    private final com.a.a.a.j.r dataSource;
    private final a<T> parser;
    private volatile long loadCompletedAt;

    public j(String url, com.a.a.a.j.r dataSource, a<T> parser) {
        this.url = url;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public void a(Looper looper, final b<T> callback) {
        final Handler handler = new Handler(looper);
        new Thread(() -> {
            try (InputStream in = dataSource.a(url)) {
                final T manifest = parser.a(url, in);
                loadCompletedAt = SystemClock.elapsedRealtime();
                handler.post(() -> callback.a(manifest));
            } catch (IOException e) {
                // Only an IOException is answered; a runtime exception from the parser ends the
                // thread unanswered, where ExoPlayer's loader passes it to the error callback.
                handler.post(() -> callback.a(e));
            }
        }, "ManifestLoader").start();
    }

    /** The elapsed real time at which the last manifest was loaded. */
    public long c() {
        return loadCompletedAt;
    }
}
