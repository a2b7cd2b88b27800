/*
 * Formats the current moment as year-month-day in the default time zone, using a fresh
 * SimpleDateFormat on each call.
 */
package com.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间与日期工具
 */
public class TimeAndDataUtils {
    /**
     * @return 当前日期，如 2016-05-20
     */
    public static String getCurrentData() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
