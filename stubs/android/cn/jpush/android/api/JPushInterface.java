package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push service's client: push can be stopped and resumed, and the choice is kept
 * on the device (no push server is reached).
 */
public class JPushInterface {
    private static final String PREFS = "push_state";

    public static boolean isPushStopped(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", false).commit();
    }
}
