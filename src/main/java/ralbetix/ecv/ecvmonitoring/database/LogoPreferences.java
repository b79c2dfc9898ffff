/*
 * Reads and writes one string, server_logo_path, in the private preferences of the calling
 * CctvMainActivity.
 */
package ralbetix.ecv.ecvmonitoring.database;

import android.content.Context;
import android.content.SharedPreferences;

import ralbetix.ecv.ecvmonitoring.cctv.CctvMainActivity;

/**
 * Preferences storing the server logo path
 */
public class LogoPreferences {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;


    public static String getServerLogoPath(Context context) {
        // The context must be a CctvMainActivity, or this cast throws ClassCastException.
        // getPreferences ties the stored value to that activity.
        CctvMainActivity activity = (CctvMainActivity) context;
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Yields null when no path has been stored yet.
        return preferences.getString("server_logo_path", null);
    }

    public static void setServerLogoPath(Context context, String path) {
        CctvMainActivity activity = (CctvMainActivity) context;
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("server_logo_path", path);
        // commit writes before it returns, so a following getServerLogoPath sees the new path.
        editor.commit();
    }
}
