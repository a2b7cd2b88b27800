/*
 * Checks that the version screen, opened from the main tab, shows the version heading and the
 * three seeded notes. The class runs the test server on 8089 instead of ShopTest's own port.
 */
package com.dalvano.mifen.setting;

import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VersionTest extends ShopTest {
    /** The version file's address is the app's string resource, which names the default port. */
    @Override
    protected int port() {
        // This must equal the port in the app's string resource, or the screen would request the
        // version file from a port nobody serves.
        return 8089;
    }

    @Test
    public void versionScreenListsTheSeededNotes() throws Exception {
        versioninfo version = Robolectric.buildActivity(versioninfo.class, openFromMainTab("版本信息")).setup().get();
        ListView notes = (ListView) version.findViewById(R.id.mylist_version);
        // The notes arrive from the server after setup, so the adapter is awaited before counting.
        waitFor(() -> notes.getAdapter() != null);
        assertEquals("1.2.0版更新动态", ((TextView) version.findViewById(R.id.news_version)).getText().toString());
        assertEquals(3, notes.getAdapter().getCount());
        assertEquals("新增售后进度查询", notes.getAdapter().getItem(0));
    }
}
