/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone, and checks whether
 * such a string lies on the current day.
 */
package com.pelnelix.ventures.activity.popup.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatMilliSecondToDateTime(long milliSecond) {
        // A new formatter on each call, since a shared SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(milliSecond));
    }

    /** Whether a date-time of formatMilliSecondToDateTime falls on today. */
    public static boolean isToday(String dateTime) {
        String today = formatMilliSecondToDateTime(System.currentTimeMillis());
        // Compares the first 10 characters (the yyyy-MM-dd part); null or shorter input gives
        // false.
        return dateTime != null && dateTime.length() >= 10 && dateTime.substring(0, 10).equals(today.substring(0, 10));
    }
}
