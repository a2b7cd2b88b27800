/*
 * Formats the current local time to the second, with a literal T between date and time.
 */
package com.dalvano.mifei.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 请求令牌时带上的当前时间
 */
public class DataUri {
    public static String data_now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
