/*
 * Converts between epoch time and text in fixed patterns, using a new US-locale SimpleDateFormat
 * in the default time zone on each call.
 */
package com.dalverix.mvms.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static long parseToSeconds(String datetime) {
        try {
            // Any parse failure, including null input, prints the trace and returns 0.
            return  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(datetime).getTime() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * For example 7 gives "07", 12 gives "12", and zero or any negative gives "00".
     */
    public static String padTwoDigits(int num) {
        if (num >= 10) {
            return String.valueOf(num);
        } else  if (num <= 0) {
            return "00";
        } else {
            return "0" + String.valueOf(num);
        }
    }

    public static String formatDateTime(long mill) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(mill));
    }

    /**
     * Takes seconds, not milliseconds; a null or empty pattern falls back to a dash-separated one.
     */
    public static String formatTimestamp(long second, String format){
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        return new SimpleDateFormat(format, Locale.US).format(new Date(second * 1000L));
    }
}
