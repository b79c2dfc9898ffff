/*
 * Clears both cookie stores: the java.net one on ServerClient and the WebView one. The null
 * callback asks for no completion notice.
 */
package ralbetix.ecv.ecvmonitoring.utils;

import android.webkit.CookieManager;

import ralbetix.ecv.ecvmonitoring.network.ServerClient;

/**
 * Drops the server session that the web console and the camera streams were opened with
 */
public class StreamCleaner {

    public static void clean() {
        ServerClient.cookieManager.getCookieStore().removeAll();
        CookieManager.getInstance().removeAllCookies(null);
    }
}
