package com.dalverix.mvms.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Time format class, parse time to string with format</p>
 *
 */

public final class TimeFormatUtils {

    /**
     * One shared instance using the device default locale and time zone, unlike DateUtils, which
     * fixes Locale.US.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatDefault(long mill) {
        return format(mill, defaultFormat);
    }

    /**
     * format time with DateFormat
     *
     * @param mill       milliseconds to be parsed.
     */
    public static String format(long mill, DateFormat formatter) {
        return formatter.format(new Date(mill));
    }
}
