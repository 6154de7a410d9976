package com.dalverix.mvms.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    /**
     * Seconds since the epoch of a time written in the given pattern, read in the default time
     * zone; 0 if it cannot be read.
     */
    public static long toSeconds(String time, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(time).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
