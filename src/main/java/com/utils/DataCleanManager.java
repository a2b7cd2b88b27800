/*
 * Empties the cache, databases, shared_prefs and files directories, the last three found beside
 * one another, but keeps the directories themselves.
 */
package com.utils;

import android.content.Context;

import java.io.File;

/**
 * 退出登录时清除本应用的缓存、数据库、设置和文件
 */
public class DataCleanManager {
    public static void cleanApplicationData(Context context) {
        File data = context.getFilesDir().getParentFile();
        deleteChildren(context.getCacheDir());
        deleteChildren(new File(data, "databases"));
        deleteChildren(new File(data, "shared_prefs"));
        deleteChildren(context.getFilesDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Depth-first, so a directory is already empty when it is deleted; on a plain file
            // listFiles returns null and the recursion stops there.
            deleteChildren(file);
            file.delete();
        }
    }
}
