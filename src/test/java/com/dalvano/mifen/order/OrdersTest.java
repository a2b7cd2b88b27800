/*
 * Drives the order screens under Robolectric against the test server. Orders are created directly
 * through APP_url, and then myorderall is opened from the main tab. Its tab fragments are found by
 * class in the support fragment manager. Their pull-to-refresh lists are unwrapped to count, build
 * and click rows. Every UI action is checked against the server's own copy of the order, read by
 * order number. placeOrder is public and static so that other test classes can create orders the
 * same way.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.Logistics.CustomNodeListView;
import com.dalvano.model.Order;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends ShopTest {
    static String token(ShopTest t) {
        // The token is read from prefs on each call, so it always belongs to whichever member
        // logged in last; it is null if no login has stored one.
        return t.prefs().getString("logintoken", null);
    }

    /** Places an order of one goods code (and whatever else is in the cart) through the cart, delivered to the member's default address. */
    public static String placeOrder(ShopTest t, String goodsId, String code, int quantity) throws Exception {
        APP_url app = new APP_url();
        String token = token(t);
        // An address is posted only when the member has none, so repeated calls in one test do not
        // pile up addresses. Its region codes are the same ones postOrder sends below.
        if (app.getMemberAddress(token).getJSONArray("data").isEmpty()) {
            app.postAddress(token, "510000", "510100", "510107", null, null, "天府大道1号", "张三", "13900000001", "", "", "true");
        }
        // The quantity is sent as text. goodsId and code are passed separately, although every
        // caller here passes the same value for both.
        app.shopCarByPost(token, "", goodsId, "" + quantity, code, "");
        // This passes Boolean.TRUE rather than one cart row id (ProfileTest passes an id). This
        // matches the note that the order takes whatever else is in the cart.
        app.shopCarByput(token, Boolean.TRUE);
        // The order number comes from the response's data object. If the server answers without
        // data or orderNo, json-lib throws here instead of returning null.
        return app.postOrder(token, "510000", "510100", "510107", "0", "0", "天府大道1号", "张三", "", "13900000001", "0", "0",
                "040601", "0", "0", "", "040201", "").getJSONObject("data").getString("orderNo");
    }

    private myorderall open() throws Exception {
        myorderall orders = Robolectric.buildActivity(myorderall.class, openFromMainTab("我的订单")).setup().get();
        // Tests index the indicator's children by position (1, 3 and 4), so opening waits until
        // all five tab titles exist.
        waitFor(() -> ((ViewGroup) orders.findViewById(R.id.pagerindicator)).getChildCount() == 5);
        return orders;
    }

    private String tab(Activity orders, int i) {
        // A tab's title carries its count in parentheses, e.g. "待付款(2)" with two unpaid orders,
        // and the tests compare the whole string.
        return ((TextView) ((ViewGroup) orders.findViewById(R.id.pagerindicator)).getChildAt(i)).getText().toString();
    }

    /** The list of the tab fragment of this class. */
    private ListView list(myorderall orders, Class<?> tab) throws Exception {
        // Both the fragment and its view are awaited, because a fragment can be added before
        // onCreateView has produced a view to search.
        waitFor(() -> fragment(orders, tab) != null && fragment(orders, tab).getView() != null);
        return ((PullToRefreshListView) fragment(orders, tab).getView().findViewById(R.id.order_info_list)).getRefreshableView();
    }

    /**
     * This returns the first added fragment of the class, or null while none exists, which keeps
     * list() waiting.
     */
    private Fragment fragment(myorderall orders, Class<?> tab) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The rows of an order list (the pull-to-refresh list wraps them with its header and footer). */
    public static android.widget.ListAdapter rows(ListView list) {
        // Without an adapter this returns null; otherwise the cast assumes the adapter is the
        // header/footer wrapper, and the rows come from what it wraps.
        return list.getAdapter() == null ? null : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(ListView list) {
        // The value -1 separates "not loaded yet" from an empty list, so a wait on count == 0
        // passes only after rows were loaded and then removed.
        return rows(list) == null ? -1 : rows(list).getCount();
    }

    private View row(ListView list, int i) {
        // Each call builds a fresh row view with no recycled view. A row fetched earlier does not
        // follow later reloads, so tests fetch the row again after a change.
        return rows(list).getView(i, null, list);
    }

    /** Scrolls the order list to its last row, which loads the next page, and waits for that page. */
    private void scrollToEnd(ListView list) throws Exception {
        // The GET /order lines already logged are counted first, so the wait below passes only on
        // a new page request, not on earlier loads.
        long pages = server.log().stream().filter(l -> l.startsWith("GET /order -> ")).count();
        android.view.ViewParent pull = list.getParent();
        // The refreshable ListView sits inside its PullToRefreshListView; the walk assumes such an
        // ancestor exists.
        while (!(pull instanceof PullToRefreshListView)) {
            pull = pull.getParent();
        }
        // The private last-item listener is read by reflection and called directly, which runs the
        // app's paging code without scrolling the list.
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener) f.get(pull)).onLastItemVisible();
        waitFor(() -> server.log().stream().filter(l -> l.startsWith("GET /order -> ")).count() > pages);
        // A new request being logged does not mean its rows are bound yet, so the test settles
        // before returning.
        settle();
    }

    private void confirm() throws Exception {
        // The test waits for a dialog that is both created and showing, then presses its
        // dialog_positive view. This serves the confirm dialogs of cancel, delete and receipt.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    private JSONObject order(String no) throws Exception {
        // This reads the server's copy of an order, so tests check what was stored rather than
        // what the screen shows.
        return new APP_url().getOrderByNo(token(this), no).getJSONObject("data");
    }

    @Test
    public void placedOrdersShowUnderAllAndUnpaidThenCancelAndDelete() throws Exception {
        login("13800000006", "secret1");
        // The first order placed is the oldest; the test later treats row 1 of the All list as
        // that order.
        String first = placeOrder(this, "103", "103", 1);
        placeOrder(this, "104", "104", 1);
        myorderall orders = open();
        assertEquals("待付款(2)", tab(orders, 1));
        ListView all = list(orders, quanbu.class);
        waitFor(() -> count(all) == 2);
        ListView unpaid = list(orders, daifukuan.class);
        waitFor(() -> count(unpaid) == 2);

        // The next page is loaded before the oldest row is used.
        scrollToEnd(all);
        View oldest = row(all, 1);
        assertEquals("待付款", ((TextView) oldest.findViewById(R.id.order_status)).getText().toString());
        oldest.findViewById(R.id.order_cancel).performClick();
        confirm();
        // The server's status code is awaited before the screen, so the tab and row checks run
        // after the cancel is stored.
        waitFor(() -> order(first).getString("status").equals("040205"));
        waitFor(() -> tab(orders, 1).equals("待付款(1)"));
        waitFor(() -> ((TextView) row(all, 1).findViewById(R.id.order_status)).getText().toString().equals("已关闭"));
        settle();
        // After settling, the count is still 2: the cancelled order stays under All, and the
        // refresh must not add duplicate rows.
        assertEquals("the reload replaces the rows", 2, count(all));
        row(all, 1).findViewById(R.id.order_delete).performClick();
        confirm();
        waitFor(() -> count(all) == 1);
        // A delete sets the server's deleted flag instead of removing the order, so it is still
        // readable by number.
        assertTrue(order(first).getBoolean("deleted"));
    }

    @Test
    public void shippedOrderShowsItsLogisticsAndReceiptMovesItToEvaluate() throws Exception {
        login("13800000006", "secret1");
        String no = placeOrder(this, "103", "103", 1);
        new APP_url().payOrder(token(this), no);
        // Three tracking nodes are given in time order to the shipped order.
        server.ship(no, "顺丰速运", "SF1001", "已揽件", "到达成都转运中心", "派送中");
        myorderall orders = open();
        assertEquals("待收货(1)", tab(orders, 3));
        ((ViewGroup) orders.findViewById(R.id.pagerindicator)).getChildAt(3).performClick();
        ListView toReceive = list(orders, daishouhuo.class);
        waitFor(() -> count(toReceive) == 1);

        row(toReceive, 0).findViewById(R.id.order_logistics).performClick();
        // The logistics button starts an activity carrying the whole Order as the serializable
        // extra "order". That intent is then used to build the detail screen.
        Intent logistics = shadowOf(orders).getNextStartedActivity();
        assertEquals(no, ((Order) logistics.getSerializableExtra("order")).getOrderNo());
        LogisticsDetailActivity detail = Robolectric.buildActivity(LogisticsDetailActivity.class, logistics).setup().get();
        CustomNodeListView nodes = (CustomNodeListView) detail.findViewById(R.id.listview);
        waitFor(() -> nodes.getAdapter() != null);
        assertEquals("SF1001", ((TextView) detail.findViewById(R.id.log_no_txt)).getText().toString());
        assertEquals(3, nodes.getAdapter().getCount());
        // Node 0 shows the last node given to ship, so the detail lists the newest node first.
        assertEquals("派送中", ((TextView) nodes.getAdapter().getView(0, null, nodes).findViewById(R.id.node_title)).getText().toString());

        scrollToEnd(toReceive);
        row(toReceive, 0).findViewById(R.id.order_sure).performClick();
        confirm();
        waitFor(() -> order(no).getString("status").equals("040204"));
        // After receipt the row leaves the to-receive list; the count is 0, not -1, because the
        // adapter stays.
        waitFor(() -> count(toReceive) == 0);
        // A new myorderall is opened so that tab titles are read fresh after the status change.
        myorderall again = open();
        assertEquals("待评价(1)", tab(again, 4));
        ((ViewGroup) again.findViewById(R.id.pagerindicator)).getChildAt(4).performClick();
        ListView toEvaluate = list(again, daipingjia.class);
        waitFor(() -> count(toEvaluate) == 1);
        scrollToEnd(toEvaluate);
        row(toEvaluate, 0).findViewById(R.id.order_delete).performClick();
        confirm();
        waitFor(() -> order(no).getBoolean("deleted"));
        waitFor(() -> count(toEvaluate) == 0);
    }

    /** Opens the detail of an order and returns which of the three bars shows. */
    private String bar(String no) throws Exception {
        // The detail screen is keyed by the order's numeric id from the server, not by its order
        // number.
        Intent intent = new Intent().putExtra("orderId", order(no).getInt("id"));
        ActivityOrderDetail detail = Robolectric.buildActivity(ActivityOrderDetail.class, intent).setup().get();
        // The bars are checked only after the order number is shown, so their visibility reflects
        // the loaded order and not the empty layout.
        waitFor(() -> ((TextView) detail.findViewById(R.id.order_number)).getText().toString().contains(no));
        StringBuilder shown = new StringBuilder();
        int[] bars = {R.id.relative_one, R.id.relative_two, R.id.relative_three};
        // The 1-based positions of the visible bars are joined, so only the third bar gives "3"
        // and no bar gives "".
        for (int i = 0; i < bars.length; i++) {
            if (detail.findViewById(bars[i]).getVisibility() == View.VISIBLE) {
                shown.append(i + 1);
            }
        }
        return shown.toString();
    }

    @Test
    public void orderDetailShowsTheBarOfEachState() throws Exception {
        login("13800000006", "secret1");
        String no = placeOrder(this, "103", "103", 1);
        // The bar string changes with each state: unpaid "3", paid "", shipped "2", and "1" after
        // putOrderStatus with 3.
        assertEquals("3", bar(no));
        new APP_url().payOrder(token(this), no);
        assertEquals("", bar(no));
        server.ship(no, "顺丰速运", "SF1002", "已揽件");
        assertEquals("2", bar(no));
        new APP_url().putOrderStatus(token(this), no, 3);
        assertEquals("1", bar(no));
    }
}
