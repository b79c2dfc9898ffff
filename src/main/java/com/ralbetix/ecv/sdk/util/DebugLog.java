/*
 * Writes debug-level log lines that start with the current time, down to milliseconds, in the form
 * "time -> sender - message".
 */
package com.ralbetix.ecv.sdk.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DebugLog {
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss:SSS");

    private static String timestamp() {
        Date now = new Date();
        return timeFormat.format(now);
    }

    public static void log(String tag, String sender, String message) {
        Log.d(tag, timestamp() + " -> " + sender + " - " + message);
    }
}
