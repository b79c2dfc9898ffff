// Stand-in for ExoPlayer 1.x (obfuscated com.a.a.a): its renderers decode and load no media.
// A DRM session manager for a scheme (a() is the Widevine one). The host has no secure hardware,
// so its "securityLevel" property is the software level L3.
package com.a.a.a.d;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public final class e {
    public interface a {
        void e();

        void b(Exception e);
    }

    private final HashMap<String, String> properties = new HashMap<>();

    /**
     * Never throws f, unlike ExoPlayer, which throws when the device's MediaDrm does not support
     * the scheme.
     */
    public e(UUID scheme, Looper looper, d callback, HashMap<String, String> keyRequestParameters, Handler handler,
            a listener) throws f {
        properties.put("securityLevel", "L3");
    }

    public static e a(Looper looper, d callback, HashMap<String, String> keyRequestParameters, Handler handler,
            a listener) throws f {
        return new e(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"), looper, callback, keyRequestParameters,
                handler, listener);
    }

    public String b(String key) {
        return properties.get(key);
    }
}
