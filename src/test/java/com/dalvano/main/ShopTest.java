/*
 * Common base for the app's Robolectric tests: @Before starts a ShopServer seeded from a JSON file
 * and points APP_url's server property at it, and @After stops it. The helpers poll the main
 * looper, log a member in through the real screens, read SMS codes from the server log and find
 * the latest toast, popup or dialog. Subclass @Before methods run after startServer, so they can
 * already talk to the server.
 */
package com.dalvano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifei.sign.signtab;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.dalvano.mifen.http.APP_url;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import shopstub.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh shop-server stand-in per test, on a free port that APP_url is pointed at.
 */
public abstract class ShopTest {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(port(), "stubs/server/shop-seed.json");
        // Set after the server starts, so the URL carries the port it actually bound.
        System.setProperty(APP_url.SERVER_KEY, "http://127.0.0.1:" + server.port() + "/");
    }

    /** Points the app at a port where no server answers, so its requests fail. */
    protected void serverUnreachable() {
        System.setProperty(APP_url.SERVER_KEY, "http://127.0.0.1:1/");
    }

    /** The stand-in's port: any free one, unless a test needs the app's default address. */
    protected int port() {
        // 0 leaves the choice of port to the server; a subclass overrides this to get a fixed one.
        return 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (background requests finish on their own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 s deadline. The condition is checked after each idle, so work that background
        // replies posted to the main thread has run before it is tested; an exception from the
        // condition ends the wait.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Lets answers already received reach the screen: runs the main looper for a short while. */
    protected void settle() throws Exception {
        // About 300 ms: 15 rounds of idle and a 20 ms sleep, with no condition to stop on.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Count of toasts already matched by waitForToast; JUnit makes a new instance per test, so it
     * starts at 0 each time.
     */
    private int toastsSeen;

    /** Waits for a toast with this text that came after the one the last wait saw. */
    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(latestToast()));
        // Recording the count makes the next wait need a newer toast, so two waits for the same
        // text need two toasts.
        toastsSeen = ShadowToast.shownToastCount();
    }

    /** The text of the latest toast, also when it shows the app's own toast layout. */
    protected String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts using the app's layout carry their text in my_toast; any other toast falls back
        // to the shadow's text.
        if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.my_toast) != null) {
            return ((TextView) toast.getView().findViewById(R.id.my_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pulls a pull-to-refresh view: runs its refresh listener as a finished pull does. */
    @SuppressWarnings("unchecked")
    protected void pull(PullToRefreshBase view) throws Exception {
        // Reads the private listener by reflection and calls it directly, skipping the pull
        // gesture; a view with no listener set gives a NullPointerException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
    }

    /** The popup window shown last. */
    protected PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens MainTab, taps the entry with this label and returns the intent it started. */
    protected Intent openFromMainTab(String label) {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        ViewGroup entries = (ViewGroup) main.findViewById(R.id.main_tab_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View v = entries.getChildAt(i);
            // Only Button children are matched on their text; the intent recorded for that click
            // is returned unstarted, for the caller to build.
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                v.performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Signs a member up through the app's own client calls, with the code from the stand-in's log. */
    protected void register(String phone, String password) throws Exception {
        APP_url app = new APP_url();
        app.getSMS("", phone);
        // The code is read from the server's log for this phone, so getSMS must run first.
        app.verifySMS("", phone, lastSmsCode(phone));
        app.signup_tellphone("", phone, "", password, password, "0", "0");
    }

    /** Registers and logs a member in, storing the keys signtab stores. */
    protected void login(String phone, String password) throws Exception {
        register(phone, password);
        // Removing the old token first makes the wait below see the one this login stores, not a
        // stale one.
        prefs().edit().remove("logintoken").commit();
        signtab sign = Robolectric.buildActivity(signtab.class).setup().get();
        ((EditText) sign.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) sign.findViewById(R.id.login_password)).setText(password);
        sign.findViewById(R.id.login_btn).performClick();
        waitFor(() -> prefs().getString("logintoken", null) != null);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the looper so work the click posted runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected long smsSent(String phone) {
        return server.log().stream().filter(l -> l.startsWith("SMS to " + phone + ": code ")).count();
    }

    protected String lastSmsCode(String phone) {
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith("SMS to " + phone + ": code ")) {
                // The code is the text after the last space, and each later line overwrites it, so
                // the newest code wins; null when none was sent.
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
