// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A renderer: it keeps the last message of each type the player sends it (surface, volume).
package com.a.a.a;

import java.util.HashMap;
import java.util.Map;

public abstract class aa {
    public final Map<Integer, Object> messages = new HashMap<>();

    void handleMessage(int type, Object message) {
        messages.put(type, message);
    }
}
