/*
 * Launching MainTab must make the app obtain a client token from the test server and store it in
 * prefs; the test waits for it, checks its c- prefix and checks that the server log records
 * issuing that same token.
 */
package com.dalvano.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends ShopTest {
    @Test
    public void storesTheClientTokenTheServerIssued() throws Exception {
        Robolectric.buildActivity(MainTab.class).setup();
        waitFor(() -> prefs().getString("token", null) != null);
        String token = prefs().getString("token", null);
        assertTrue(token.startsWith("c-"));
        assertTrue(server.log().contains("issued client token " + token + " to YOUR_CLIENT_ID"));
    }
}
