/*
 * Builds the header's date texts for today: the Gregorian date, the weekday and the Chinese lunar
 * date, each computed fresh on every call. The lunar date uses android.icu, which needs API level
 * 24.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date for the header: the date, the weekday and the lunar date.
 */
public class NewsDataUtils {

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] LUNAR_MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** e.g. 2024年05月01日 */
    public static String getYLDate() {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
    }

    /** e.g. 星期三 */
    public static String getWeek() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEK.
        return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** e.g. 农历三月廿三 */
    public static String lunar() {
        ChineseCalendar calendar = new ChineseCalendar(new Date());
        // ICU's lunar MONTH starts at 0, so month 0 picks 正 from LUNAR_MONTH.
        int month = calendar.get(ChineseCalendar.MONTH);
        int day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
        // A leap month puts 闰 before the month name.
        String leap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        // Day 23 gives DAY_TENS[2] + DAY_UNITS[3], 廿三, and day 5 gives 初五. Days 10 and 20 are
        // special-cased because the tables would give 十十 and 廿十.
        String dayName = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
                : DAY_TENS[day / 10] + DAY_UNITS[day % 10];
        return "农历" + leap + LUNAR_MONTH[month] + "月" + dayName;
    }
}
