/*
 * Checks the message centre and its sub-pages: the activities list, the logistics helper, the
 * points history and the menu popup. Each page is opened from the message centre by clicking its
 * entry and building the activity from the intent that click started. Tests log in as accounts the
 * server already holds, so the seeded activities and points are known before the test begins, and
 * orders are created through OrdersTest and APP_url before the page that lists them is opened.
 */
package com.dalvano.mifen.myself;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.MainTab;
import com.dalvano.main.ShopTest;
import com.dalvano.main.seachpage;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.myself.MyMessage.mifenhuodong;
import com.dalvano.mifen.myself.MyMessage.wuliuzhushou;
import com.dalvano.mifen.order.ActionActivity;
import com.dalvano.mifen.order.LogisticsDetailActivity;
import com.dalvano.mifen.order.OrdersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ShopTest {
    private sms openSms() throws Exception {
        return Robolectric.buildActivity(sms.class, openFromMainTab("我的消息")).setup().get();
    }

    private ListView list(android.app.Activity page) throws Exception {
        ListView list = (ListView) page.findViewById(R.id.action_item_list);
        // Waits for at least one row, since the lists fill asynchronously after the page is set
        // up.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void activitiesPageListsTheSeededActivitiesAndOpensOne() throws Exception {
        login("13800000009", "secret1");
        sms center = openSms();
        click(center, R.id.mifenhuodong);
        mifenhuodong page = Robolectric.buildActivity(mifenhuodong.class, shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = list(page);
        // The seeded data holds exactly two activities, and the first row is the one checked by
        // name.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("双十二觅粉节", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        list.performItemClick(row, 0, 0);
        ActionActivity action = Robolectric.buildActivity(ActionActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Clicking a row opens the activity detail, whose text field shows that activity's
        // description.
        assertEquals("全场满300减50，12月12日当天有效。", ((TextView) action.findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void logisticsPageListsTheShippedOrderAndOpensItsLogistics() throws Exception {
        login("13800000009", "secret1");
        String no = OrdersTest.placeOrder(this, "103", "103", 1);
        new APP_url().payOrder(prefs().getString("logintoken", null), no);
        // The order is paid and then shipped with two tracking entries, the later one being "运输中".
        server.ship(no, "中通快递", "ZT5001", "已揽件", "运输中");
        sms center = openSms();
        click(center, R.id.wuliuzhushou);
        wuliuzhushou page = Robolectric.buildActivity(wuliuzhushou.class, shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = list(page);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the shipped order's row opens logistics with its order number in the "orderNo"
        // extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(no, open.getStringExtra("orderNo"));
        LogisticsDetailActivity logistics = Robolectric.buildActivity(LogisticsDetailActivity.class, open).setup().get();
        waitFor(() -> ((TextView) logistics.findViewById(R.id.log_company)).getText().toString().equals("中通快递"));
        // Once the company is shown, the status field must show the latest tracking entry, not the
        // first.
        assertEquals("运输中", ((TextView) logistics.findViewById(R.id.wuliu_status)).getText().toString());
    }

    @Test
    public void pointsPageShowsIncomeAndSpendingThatAddUpToTheTotal() throws Exception {
        login("13700000000", "seed123");
        String token = prefs().getString("logintoken", null);
        APP_url app = new APP_url();
        // Creates an address, puts goods 103 in the cart, marks that cart line and places an
        // order, all through APP_url, so the member's points history changes before the page is
        // opened.
        app.postAddress(token, "510000", "510100", "510107", null, null, "天府大道1号", "张三", "13900000001", "", "", "true");
        app.shopCarByPost(token, "", "103", "1", "103", "");
        app.shopCarByput(token, app.getShopcar(token, null).getJSONArray("data").getJSONObject(0).getInt("id"));
        app.postOrder(token, "510000", "510100", "510107", "0", "0", "天府大道1号", "张三", "", "13900000001", "0", "30",
                "040601", "0", "0", "", "040201", "");
        // Logs in again after the order, so the page is opened with state fetched after the points
        // changed.
        login("13700000000", "seed123");

        midouxiangxi points = Robolectric.buildActivity(midouxiangxi.class, openFromMainTab("觅豆明细")).setup().get();
        assertEquals("70", ((TextView) points.findViewById(R.id.midou_shuliang)).getText().toString());
        ListView list = (ListView) points.findViewById(R.id.midou_listview);
        // The history holds exactly two entries here.
        waitFor(() -> list.getAdapter().getCount() == 2);
        int sum = 0;
        for (int i = 0; i < 2; i++) {
            // Each entry's amount is shown with a leading "+", which is stripped before parsing,
            // and the two amounts must add up to the total of 70 in the header.
            sum += Integer.parseInt(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.get_midou_number))
                    .getText().toString().replace("+", ""));
        }
        assertEquals(70, sum);
    }

    @Test
    public void popupOpensSearchAndHome() throws Exception {
        login("13800000009", "secret1");
        sms center = openSms();
        click(center, R.id.sms_more_img);
        PopupWindow popup = latestPopup();
        popup.getContentView().findViewById(R.id.to_search_layout).performClick();
        assertEquals(seachpage.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // A fresh message centre is opened for the second popup item, so each check reads the
        // first activity started by its own screen.
        sms again = openSms();
        click(again, R.id.sms_more_img);
        latestPopup().getContentView().findViewById(R.id.to_home_page_layout).performClick();
        assertEquals(MainTab.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
