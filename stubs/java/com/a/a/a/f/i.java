// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// Reads an HLS playlist: a master playlist (EXT-X-MEDIA audio and subtitles) or a
// media playlist.
package com.a.a.a.f;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class i implements com.a.a.a.k.j.a<h> {
    @Override
    public h a(String url, InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + url);
        }
        List<String> audios = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();
        boolean master = false;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
            } else if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                audios.add(line);
            } else if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=SUBTITLES")) {
                subtitles.add(line);
            }
        }
        // A media playlist comes back as a bare h that holds nothing, where ExoPlayer's parser
        // returns its segments.
        return master ? new e(audios, subtitles) : new h();
    }
}
