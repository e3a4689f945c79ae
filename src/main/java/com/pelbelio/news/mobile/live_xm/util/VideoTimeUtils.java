/*
 * Formats the remaining milliseconds as a countdown string.
 */
package com.pelbelio.news.mobile.live_xm.util;

import java.util.Locale;

/**
 * Time texts of the live lists.
 */
public class VideoTimeUtils {

    /**
     * A countdown of milliseconds as "d天HH:mm:ss" ("HH:mm:ss" under a day); nothing left is
     * "00:00:00".
     */
    public static String countDownTime(long millis) {
        // Sub-second parts are dropped and negative values clamp to zero. Example: 90061000 ms is
        // 90061 s, which is 1 day plus 3661 s, giving 1天01:01:01.
        long seconds = Math.max(0, millis / 1000);
        long days = seconds / 86400;
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天" + time : time;
    }
}
