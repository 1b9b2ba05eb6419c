/*
 * Turns a creation time into relative text, and formats dates as yyyyMMdd_HHmmss in the US locale.
 */
package com.taltador.tiki.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    public static String formattedTimeWithin24H(String justNow, String formatMinutes, String formatHours, long ctime) {
        // For example, 59 s gives justNow, 90 s gives the minutes format with 1 (whole minutes,
        // truncated), and 30 h gives the hours format with 30, since nothing caps it at 24. A
        // ctime in the future makes elapsed negative and gives justNow.
        long elapsed = System.currentTimeMillis() - ctime;
        if (elapsed < TimeUnit.MINUTES.toMillis(1)) {
            return justNow;
        }
        if (elapsed < TimeUnit.HOURS.toMillis(1)) {
            return String.format(formatMinutes, TimeUnit.MILLISECONDS.toMinutes(elapsed));
        }
        return String.format(formatHours, TimeUnit.MILLISECONDS.toHours(elapsed));
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
    }
}
