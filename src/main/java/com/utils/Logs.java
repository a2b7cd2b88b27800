/*
 * Sends messages to android.util.Log under one fixed tag; String.valueOf turns a null message into
 * the text null.
 */
package com.utils;

import android.util.Log;

/**
 * 日志工具：统一的标签，e 记错误，w 记警告
 */
public class Logs {
    public static final String TAG = "mefans";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
