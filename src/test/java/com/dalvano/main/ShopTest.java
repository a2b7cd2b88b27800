package com.dalvano.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalvano.mifen.http.APP_url;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        server = ShopServer.start(0, "stubs/server/shop-seed.json");
        System.setProperty(APP_url.SERVER_KEY, "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (background requests finish on their own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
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

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String lastSmsCode(String phone) {
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith("SMS to " + phone + ": code ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
