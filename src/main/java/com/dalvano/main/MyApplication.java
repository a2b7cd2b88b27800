/*
 * Application object that keeps a static reference to itself and a list of activities. addActivity
 * records a screen, and finishAll finishes every one not already finishing, then empties the list.
 */
package com.dalvano.main;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：记下打开的界面，退出登录时一起关闭
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
