/*
 * Builds MainTab, waits for the app to store a client token, prints it or (none), then prints
 * every visible text view in the window with its class name.
 */
package com.dalvano.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: opens MainTab against the running shop-server stand-in (-Dmefans.server)
 * and prints what the screen shows. Run by name only (README), not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabLaunch {
    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(MainTab.class).setup().get();
        SharedPreferences sp = activity.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        // 500 rounds of idle plus a 20 ms sleep cap the wait at about 10 s; the loop ends early
        // once token is set.
        for (int i = 0; i < 500 && sp.getString("token", null) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== MainTab ==");
        System.out.println("client token: " + sp.getString("token", "(none)"));
        print(activity.getWindow().getDecorView());
    }

    private void print(View v) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still printed; buttons and edit texts print too, being TextView subclasses.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
