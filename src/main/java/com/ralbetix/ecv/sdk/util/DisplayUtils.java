/*
 * Reads the default display's size and density into a DisplayMetrics for the given context.
 */
package com.ralbetix.ecv.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {
    @SuppressLint("NewApi")
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display d = wm.getDefaultDisplay();
        try {
            // getRealMetrics covers the whole display, including system decorations. Older
            // versions fall back to getMetrics, which reports only the area available to the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                d.getRealMetrics(metrics);
            } else {
                d.getMetrics(metrics);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return metrics;
    }

}
