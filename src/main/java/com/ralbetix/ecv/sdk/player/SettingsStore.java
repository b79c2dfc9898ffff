/*
 * Keeps one int in private SharedPreferences under fixed file and key names. Reads return 1 until
 * a value is written, and writes go through apply(), which does not block the caller.
 */
package com.ralbetix.ecv.sdk.player;

import android.content.Context;
import android.content.SharedPreferences;

final class SettingsStore {
    private static final String storeKey = "01_2sa53x";
    private static final String key = "kki!__765zbbx";

    static void setStoredValue(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(storeKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    static int getStoredValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(storeKey, Context.MODE_PRIVATE);
        return prefs.getInt(key, 1);
    }
}
