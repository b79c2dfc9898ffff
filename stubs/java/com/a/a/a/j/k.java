// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Reads a uri (http, https or file) with the given user agent; an HTTP error status is an
// IOException.
package com.a.a.a.j;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class k implements r {
    private final String userAgent;

    public k(String userAgent, Object contentTypePredicate) {
        this.userAgent = userAgent;
    }

    @Override
    public InputStream a(String uri) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            // Only 400 and up fails here; ExoPlayer's HTTP source fails on any status outside 200
            // to 299.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + uri);
            }
        }
        return connection.getInputStream();
    }
}
