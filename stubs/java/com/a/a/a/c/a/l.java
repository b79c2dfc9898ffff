// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Resolves a UTCTiming element to the offset of server time from elapsed real time: a direct
// value at once, an http-iso / http-xsdate one by reading its url through the data source.
package com.a.a.a.c.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;

public final class l {
    public interface b {
        void a(k element, IOException e);

        void a(k element, long elapsedRealtimeOffsetMs);
    }

    public static void a(final com.a.a.a.j.r dataSource, final k element, final long elapsedRealtime, final b callback) {
        if (element.a.endsWith(":direct:2014")) {
            deliver(element.b, element, elapsedRealtime, callback);
        } else if (element.a.endsWith(":http-iso:2014") || element.a.endsWith(":http-xsdate:2014")) {
            final Handler handler = new Handler(Looper.myLooper());
            new Thread(() -> {
                try (InputStream in = dataSource.a(element.b)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                    handler.post(() -> deliver(out.toString().trim(), element, elapsedRealtime, callback));
                } catch (IOException e) {
                    handler.post(() -> callback.a(element, e));
                }
            }).start();
        } else {
            callback.a(element, new IOException("Unsupported UTCTiming scheme: " + element.a));
        }
    }

    private static void deliver(String time, k element, long elapsedRealtime, b callback) {
        try {
            // OffsetDateTime.parse needs a zone offset, so a time with no Z or +hh:mm is reported
            // as an error here; ExoPlayer's xs:dateTime parsing, used for direct and http-xsdate,
            // reads such a time as UTC.
            callback.a(element, OffsetDateTime.parse(time).toInstant().toEpochMilli() - elapsedRealtime);
        } catch (RuntimeException e) {
            callback.a(element, new IOException("Unreadable time: " + time, e));
        }
    }
}
