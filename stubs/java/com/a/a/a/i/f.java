// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// The output a text renderer would hand its cues to.
package com.a.a.a.i;

import java.util.List;

public interface f {
    void a(List<a_2> cues);
}
