// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// An HLS master playlist: its alternate audio b and subtitles c.
package com.a.a.a.f;

import java.util.List;

public final class e extends h {
    public final List<String> b;
    public final List<String> c;

    /**
     * b and c hold the raw EXT-X-MEDIA lines here, where ExoPlayer's master playlist holds parsed
     * entries.
     */
    e(List<String> audios, List<String> subtitles) {
        this.b = audios;
        this.c = subtitles;
    }
}
