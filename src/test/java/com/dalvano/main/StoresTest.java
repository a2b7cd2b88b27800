/*
 * Tests the store screens against the test shop server: booking a try-on at the first store of
 * goods 101, finding and cancelling it under my bookings, and the nearby list's distances, store
 * goods and navigation. openStores and book drive the real views step by step and return the
 * screen or popup they end on. Each test logs a member in first, because bookings are read back
 * with its logintoken.
 */
package com.dalvano.main;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.myself.MyBespeak.MyBespeakActivity;
import com.dalvano.mifen.shopping.commodity_info;
import com.dalvano.mifei.user.GoodsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.test.GPSNaviActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoresTest extends ShopTest {
    private CompanyList openStores() throws Exception {
        GoodsInfo info = new GoodsInfo();
        info.setGoodsId("101");
        commodity_info page = Robolectric.buildActivity(commodity_info.class, new Intent().putExtra(homepage2.GOODS, info)).setup().get();
        // The goods page's stores button starts CompanyList, which the test builds from the
        // recorded intent and waits on until both stores are listed.
        click(page, R.id.commodity_stores);
        CompanyList stores = Robolectric.buildActivity(CompanyList.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = (ListView) stores.findViewById(R.id.nearby_listinfo);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return stores;
    }

    /** Opens the booking popup of the first store and fills spec (changing the first group once), date, time and phone. */
    private View book(CompanyList stores, String phone, Calendar day, int hour, int minute) throws Exception {
        ListView list = (ListView) stores.findViewById(R.id.nearby_listinfo);
        // A fresh view of row 0 is enough to reach its try_get button, which opens the booking
        // popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.try_get).performClick();
        View pop = latestPopup().getContentView();
        ViewGroup specs = (ViewGroup) pop.findViewById(R.id.spec_goods_lin);
        waitFor(() -> specs.getChildCount() == 2);
        ((ViewGroup) ((ViewGroup) specs.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        for (int group = 0; group < 2; group++) {
            ((ViewGroup) ((ViewGroup) specs.getChildAt(group)).getChildAt(1)).getChildAt(0).performClick();
        }
        // The server log is cumulative, so once any booking has looked up the code this wait
        // passes at once; settle then gives the newest lookup time to arrive.
        waitFor(() -> server.log().contains("GET /goods/code -> 200"));
        settle();
        pop.findViewById(R.id.try_dress_data).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the picker's month, so the value passes through
        // unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pop.findViewById(R.id.try_dress_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker callbacks before the phone is typed and the form is saved.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) pop.findViewById(R.id.phone)).setText(phone);
        // Validation toasts appear on this click, so callers can read latestToast right after it.
        pop.findViewById(R.id.try_save_btn).performClick();
        return pop;
    }

    @Test
    public void bookingIsListedInMyBookingsAndCancelled() throws Exception {
        login("13800000011", "secret1");
        CompanyList stores = openStores();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // 23:59 tomorrow is in the future whenever the test runs, yet a ten-digit phone must still
        // be refused.
        book(stores, "1390000000", tomorrow, 23, 59);
        assertEquals("输入电话有误，请重新输入", latestToast());
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // A date a month back must be refused even with a valid eleven-digit phone.
        book(stores, "13900000002", lastMonth, 23, 59);
        assertEquals("预约日期有误，请重新选择", latestToast());
        View pop = book(stores, "13900000002", tomorrow, 23, 59);
        waitForToast("预约成功,请注意查收短信");
        // The server records the SMS it would send, naming the booked store.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("SMS to 13900000002: booked 觅粉春熙路店")));

        MyBespeakActivity mine = Robolectric.buildActivity(MyBespeakActivity.class, openFromMainTab("我的预约")).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.my_bespeak_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Non-digits are stripped, so any label around the shown number does not matter.
        assertEquals("13900000002", ((TextView) row.findViewById(R.id.bespeak_connetion_cellphone)).getText().toString().replaceAll("[^0-9]", ""));
        row.findViewById(R.id.cancel_bespeak_btn).performClick();
        // The cancel button asks first; the positive button of the newest dialog confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Cancelling is checked at the server: the member's booking list must become empty.
        waitFor(() -> new APP_url().getBespeak(prefs().getString("logintoken", null)).getJSONArray("data").isEmpty());
    }

    @Test
    public void nearbyStoresShowTheirDistanceGoodsAndNavigation() throws Exception {
        login("13800000011", "secret1");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.657);
        here.setLongitude(104.071);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The app reads this last known GPS fix, which becomes the origin of every distance.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        CompanyNearby nearby = Robolectric.buildActivity(CompanyNearby.class, openFromMainTab("附近的店铺")).setup().get();
        ListView list = (ListView) nearby.findViewById(R.id.nearby_listinfo);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View chengdu = list.getAdapter().getView(0, null, list);
        // The first store lies 0.01° of longitude east at the same latitude, about 0.956 km, shown
        // rounded to 0.96km.
        assertEquals("0.96km", ((TextView) chengdu.findViewById(R.id.dianpu_juli)).getText().toString());
        View beijing = list.getAdapter().getView(1, null, list);
        // The second store is only checked to be far away, over 1500 km.
        assertTrue(Double.parseDouble(((TextView) beijing.findViewById(R.id.dianpu_juli)).getText().toString().replace("km", "")) > 1500);

        chengdu.findViewById(R.id.lin_item).performClick();
        CompanyGoods goods = Robolectric.buildActivity(CompanyGoods.class, shadowOf(nearby).getNextStartedActivity()).setup().get();
        GridView grid = ((PullToRefreshGridView) goods.findViewById(R.id.myself_collection_grivideview)).getRefreshableView();
        // Three goods of the store must load into the grid; the third tile must open goods 103.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.commodityimg_homepage).performClick();
        Intent tile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("103", ((GoodsInfo) tile.getParcelableExtra(homepage2.GOODS)).getGoodsId());

        chengdu.findViewById(R.id.btngohere).performClick();
        Intent navi = shadowOf(nearby).getNextStartedActivity();
        // The navigation intent carries the store's longitude as endlong; GPSNaviActivity built
        // from it must show the same end point and distance.
        assertEquals(104.081, navi.getDoubleExtra("endlong", 0), 1e-9);
        GPSNaviActivity map = Robolectric.buildActivity(GPSNaviActivity.class, navi).setup().get();
        assertEquals("终点：30.657,104.081", ((TextView) map.findViewById(R.id.navi_end)).getText().toString());
        assertTrue(((TextView) map.findViewById(R.id.navi_distance)).getText().toString().startsWith("直线距离：0.96km"));
    }
}
