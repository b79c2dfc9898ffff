/*
 * Builds a new SimpleDateFormat on each call, so no instance is shared. The pattern puts the day
 * first, uses 24-hour time and follows the default locale.
 */
package ralbetix.ecv.ecvmonitoring.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time shown under the device list
 */
public class DateFormatter {

    public static String format(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }
}
