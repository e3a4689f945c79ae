/*
 * Converts between Unix-second timestamps held as strings and formatted date text with
 * SimpleDateFormat, and gives the current time as text. Failures come back as an empty string
 * rather than an exception, except in timeStamp2Date.
 */
package com.pelnelix.ventures.usercenter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TMDateUtil {

    /**
     * Turns seconds into milliseconds by appending "000" to the text before parsing, so "90"
     * becomes 90000 ms; null, empty or the literal "null" give "".
     */
    public static String timeStamp2Date(String seconds, String format) {
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        // A null or empty pattern falls back to the full date-time form.
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds+"000")));
    }

    /**
     * Inverse of timeStamp2Date: parses with the given pattern and drops the milliseconds by
     * integer division by 1000; an unparsable string or bad pattern returns "".
     */
    public static String date2TimeStamp(String date_str,String format){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf(sdf.parse(date_str).getTime()/1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getToday(String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date = new Date();
            // Every hyphen is stripped, so a "yyyy-MM-dd" pattern yields eight bare digits.
            return sdf.format(date).replace("-","");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
