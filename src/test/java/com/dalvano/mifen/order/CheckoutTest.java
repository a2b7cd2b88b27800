/*
 * Drives the checkout screens through Robolectric against the test server that ShopTest provides.
 * Each test logs in, fills a cart or a goods page, opens the order screen, picks a receiving way
 * in commodity_select_type, submits, and then reads the placed order back through APP_url. The
 * helpers must run in order: login first, because the token comes from prefs, then the order
 * screen, then pickWay. Each screen's data arrives asynchronously and is awaited with waitFor and
 * settle. Results between built activities are handed back by hand with receiveResult. The
 * assertions take a freight of 12 and a value of 0.1 per point.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;
import com.dalvano.main.homepage2;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.shopping.commodity_info;
import com.dalvano.mifen.shopping.commodity_select_type;
import com.pay.PayService;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ShopTest {
    /**
     * Reads the token that login stored in shared preferences; it is null before any login.
     */
    private String token() {
        return prefs().getString("logintoken", null);
    }

    @After
    public void unpaid() {
        // A test that switches PayService to a successful answer would otherwise leave the next
        // test paying at once; resetting it keeps each first pay attempt failing.
        PayService.setAnswerForTest(false);
    }

    /** The seeded member (100 points) with a default address in Chengdu. */
    private void memberWithAddress() throws Exception {
        // The address is posted through the API rather than the screens, so the order screen finds
        // it as the default when it loads.
        login("13700000000", "seed123");
        new APP_url().postAddress(token(), "510000", "510100", "510107", null, null, "天府大道1号", "张三", "13900000001", "", "", "true");
    }

    /** Checks out row 103 x2 of the cart: the OrderMore screen as the cart opens it. */
    private OrderMore cartOrder() throws Exception {
        // Adds two of goods 103 to the server cart and reads back the id of its first row, so the
        // GoodsInfo below points at the row the order will clear.
        new APP_url().shopCarByPost(token(), "", "103", "2", "103", "");
        int row = new APP_url().getShopcar(token(), null).getJSONArray("data").getJSONObject(0).getInt("id");
        new APP_url().shopCarByput(token(), row);
        // The GoodsInfo mirrors what the cart screen passes on: the row id, goods id, name, sale
        // price 129 and count 2, so the goods total is 2 x 129 = 258.
        GoodsInfo info = new GoodsInfo();
        info.setId(row);
        info.setGoodsId("103");
        info.setGoodsName("纯棉白衬衫");
        info.setGoodsSalePrice(129);
        info.setNum(2);
        return orderOf(info);
    }

    /** The OrderMore screen of this cart row, once its address, freight and points have arrived. */
    private OrderMore orderOf(GoodsInfo info) throws Exception {
        // The single row travels in the "moreOrder" list extra, which OrderMore reads on start.
        ArrayList<GoodsInfo> rows = new ArrayList<GoodsInfo>();
        rows.add(info);
        OrderMore order = Robolectric.buildActivity(OrderMore.class, new Intent().putParcelableArrayListExtra("moreOrder", rows)).setup().get();
        waitFor(() -> ((TextView) order.findViewById(R.id.textView2)).getText().toString().equals("收件人：张三"));
        // The freight, point-rule and usable-point replies must all be logged, and settle must let
        // the page apply them, before totals read afterwards are final.
        waitFor(() -> server.log().contains("GET /order/freight -> 200") && server.log().contains("GET /point/rule -> 200")
                && server.log().contains("GET /point/usable -> 200"));
        settle();
        return order;
    }

    /** Picks a receiving way (0 delivery, 1 self-pick) in commodity_select_type and hands the result back. */
    private void pickWay(Activity order, int way) throws Exception {
        // Tapping the way row starts commodity_select_type. Its Intent is taken and built by hand,
        // and its result intent is passed back to the order screen, since built activities do not
        // deliver results to each other here.
        click(order, R.id.order_select_payandsendtype);
        Intent started = shadowOf(order).getNextStartedActivity();
        commodity_select_type select = Robolectric.buildActivity(commodity_select_type.class, started).setup().get();
        RadioButton button = (RadioButton) select.findViewById(way == 0 ? R.id.button3 : R.id.button4);
        // The radio labels are filled in asynchronously. The wait ends once a label is neither
        // empty nor the layout's "button3" text, so checking the button selects a loaded way.
        waitFor(() -> !button.getText().toString().isEmpty() && !button.getText().toString().equals("button3"));
        button.setChecked(true);
        click(select, R.id.button5);
        shadowOf(order).receiveResult(started, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /**
     * Takes the first row of the member's order list as the order just placed; the tests rely on
     * the newest order coming first.
     */
    private JSONObject lastOrder() throws Exception {
        return new APP_url().getOrder(token(), "", "", "", "", "100").getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void cartOrderTotalIsPricePlusFreightLessPoints() throws Exception {
        memberWithAddress();
        OrderMore order = cartOrder();
        pickWay(order, 0);
        type(order, R.id.editText2, "10");
        type(order, R.id.editText1, "请尽快发货");
        order.findViewById(R.id.commodity_submitorder).performClick();
        // Submit disables itself at once, so a second tap cannot place a second order while the
        // first is being sent.
        assertFalse("no second order while the first is sent", order.findViewById(R.id.commodity_submitorder).isEnabled());
        // The order counts as placed once the screen starts order_pay.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(order_pay.class.getName(), pay.getComponent().getClassName());
        JSONObject placed = lastOrder();
        // 2 x 129 = 258 for the goods, plus 12 freight, less 10 points at 0.1 each, gives 269.
        assertEquals(258 + 12 - 10 * 0.1, placed.getDouble("totalPrice"), 0.001);
        // "040201" is the unpaid status; the order moves to "040202" only after a payment
        // succeeds.
        assertEquals("040201", placed.getString("status"));
        // Points fall from the seeded 100 by the 10 spent, and the ordered row leaves the cart.
        assertEquals(90, new APP_url().postUseablepoint(token()).getInt("data"));
        assertEquals(0, new APP_url().getShopcar(token(), null).getJSONArray("data").size());

        order_pay payPage = Robolectric.buildActivity(order_pay.class, pay).setup().get();
        // The pay page shows the same 269 and the order number read back from the server.
        waitFor(() -> ((TextView) payPage.findViewById(R.id.pay_amount)).getText().toString().startsWith("应付金额：￥269"));
        assertEquals("订单号：" + placed.getString("orderNo"), ((TextView) payPage.findViewById(R.id.pay_order_no)).getText().toString());
        // With PayService answering false the order stays unpaid; after the answer is switched to
        // true, paying again moves it on.
        click(payPage, R.id.pay_btn);
        waitForToast("支付未完成");
        assertEquals("040201", lastOrder().getString("status"));
        PayService.setAnswerForTest(true);
        click(payPage, R.id.pay_btn);
        waitForToast("支付成功");
        assertEquals("040202", lastOrder().getString("status"));
    }

    @Test
    public void buyNowPlacesItsOwnOrder() throws Exception {
        memberWithAddress();
        GoodsInfo info = new GoodsInfo();
        info.setGoodsId("102");
        // The goods page gets a GoodsInfo carrying only goods id 102; the page loads the rest.
        commodity_info page = Robolectric.buildActivity(commodity_info.class, new Intent().putExtra(homepage2.GOODS, info)).setup().get();
        click(page, R.id.commodity_buy);
        View pop = latestPopup().getContentView();
        android.view.ViewGroup specs = (android.view.ViewGroup) pop.findViewById(R.id.spec_goods_lin);
        // One spec group appears, and its second child holds the size options.
        waitFor(() -> specs.getChildCount() == 1);
        android.view.ViewGroup sizes = (android.view.ViewGroup) ((android.view.ViewGroup) specs.getChildAt(0)).getChildAt(1);
        // The first size prices at 599 and the second at 619. With a count of 2, the chosen
        // GoodsInfo carries 2 x 619 = 1238 as its price and "L" as its spec.
        sizes.getChildAt(0).performClick();
        waitFor(() -> ((TextView) pop.findViewById(R.id.textView5)).getText().toString().contains("599"));
        sizes.getChildAt(1).performClick();
        waitFor(() -> ((TextView) pop.findViewById(R.id.textView5)).getText().toString().contains("619"));
        ((android.widget.EditText) pop.findViewById(R.id.num_textview)).setText("2");
        pop.findViewById(R.id.commodity_choose_ok).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent sure = shadowOf(page).getNextStartedActivity();
        GoodsInfo chosen = sure.getParcelableExtra(com.dalvano.mifen.pop.commoditypopochoose.INFO);
        assertEquals(2, chosen.getNum());
        assertEquals("1238", chosen.getGoodsPrice());
        assertEquals("L", chosen.getGoodsSpec().trim());

        // Unlike orderOf, only the freight reply is awaited here before the receiving way is
        // picked.
        order_info_sure order = Robolectric.buildActivity(order_info_sure.class, sure).setup().get();
        waitFor(() -> ((TextView) order.findViewById(R.id.textView2)).getText().toString().equals("收件人：张三"));
        waitFor(() -> server.log().contains("GET /order/freight -> 200"));
        settle();
        pickWay(order, 0);
        // 1238 + 12 freight = 1250. Ten points take off 1, giving 1249, and clearing the field
        // puts the 1 back, so the placed order is 1250 with no discount.
        assertEquals("￥1250.0", ((TextView) order.findViewById(R.id.textView16)).getText().toString());
        type(order, R.id.editText2, "10");
        assertEquals("￥1249.0", ((TextView) order.findViewById(R.id.textView16)).getText().toString());
        type(order, R.id.editText2, "");
        assertEquals("￥1250.0", ((TextView) order.findViewById(R.id.textView16)).getText().toString());
        click(order, R.id.commodity_submitorder);
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        JSONObject placed = lastOrder();
        assertEquals(1238 + 12, placed.getDouble("totalPrice"), 0.001);
        assertEquals(2, placed.getJSONArray("subOrders").getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void selfPickOrderTakesThePickedPointAndChargesTheTotalThePageShows() throws Exception {
        memberWithAddress();
        OrderMore order = cartOrder();
        // The self-pick way is set up step by step instead of through pickWay, because a pick
        // point must be chosen inside commodity_select_type before the way is confirmed.
        click(order, R.id.order_select_payandsendtype);
        Intent started = shadowOf(order).getNextStartedActivity();
        commodity_select_type select = Robolectric.buildActivity(commodity_select_type.class, started).setup().get();
        click(select, R.id.commodity_choose_takeaddress);
        Intent pickIntent = shadowOf(select).getNextStartedActivity();
        SelfPickGoodsActivity pick = Robolectric.buildActivity(SelfPickGoodsActivity.class, pickIntent).setup().get();
        android.widget.ListView points = (android.widget.ListView) pick.findViewById(R.id.self_pick_listview);
        waitFor(() -> points.getAdapter().getCount() == 1);
        // The row's see_some button opens a dialog naming the point. Tapping the row itself picks
        // the point and sets the result that is passed back to commodity_select_type.
        points.getAdapter().getView(0, null, points).findViewById(R.id.see_some).performClick();
        assertEquals("成都总部自提点", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.self_pick_name)).getText().toString());
        points.performItemClick(null, 0, 0);
        shadowOf(select).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The picked point's name and address now show in commodity_select_type.
        assertEquals("成都总部自提点 武侯区天府大道100号", ((TextView) select.findViewById(R.id.textView4)).getText().toString());
        RadioButton selfWay = (RadioButton) select.findViewById(R.id.button4);
        waitFor(() -> selfWay.getText().toString().equals("门店自提"));
        selfWay.setChecked(true);
        click(select, R.id.button5);
        shadowOf(order).receiveResult(started, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        click(order, R.id.commodity_submitorder);
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        JSONObject placed = lastOrder();
        // The order carries the picked point's id, 301. Self-pick still totals 258 + 12 = 270, and
        // the page and the server agree on that figure.
        assertEquals("301", placed.getString("selfServiceId"));
        assertEquals("￥270.0", ((TextView) order.findViewById(R.id.textView16)).getText().toString());
        assertEquals(270, placed.getDouble("totalPrice"), 0.001);
    }

    @Test
    public void toPayFigureIsInCentsAndDropsTheDiscountOfAClearedPointsField() throws Exception {
        memberWithAddress();
        GoodsInfo info = new GoodsInfo();
        info.setGoodsId("101");
        info.setGoodsSalePrice(179.1);
        info.setNum(1);
        OrderMore order = orderOf(info);
        // 179.1 + 12 = 191.1, and 3 points take off 0.3, giving 190.8. The label must read exactly
        // "￥190.8" with no stray digits; clearing the field restores 191.1.
        type(order, R.id.editText2, "3");
        assertEquals("￥190.8", ((TextView) order.findViewById(R.id.textView16)).getText().toString());
        type(order, R.id.editText2, "");
        assertEquals("￥191.1", ((TextView) order.findViewById(R.id.textView16)).getText().toString());
    }

    @Test
    public void orderEnsureBackButtonCloses() {
        // The screen is opened with the intent openFromMainTab returns for that label, and tapping
        // back_btn must finish the activity.
        OrderEnsureActivity ensure = Robolectric.buildActivity(OrderEnsureActivity.class, openFromMainTab("确认订单（手机验证）")).setup().get();
        click(ensure, R.id.back_btn);
        org.junit.Assert.assertTrue(ensure.isFinishing());
    }

    @Test
    public void selfPickNeedsAPointAndDeliveryNeedsAnAddress() throws Exception {
        memberWithAddress();
        OrderMore order = cartOrder();
        // Self-pick with no point chosen is refused with a toast.
        pickWay(order, 1);
        click(order, R.id.commodity_submitorder);
        assertEquals("请选择自提地点", latestToast());

        // A second member, who has posted no address, orders for delivery and is refused for lack
        // of an address.
        login("13800000005", "secret1");
        OrderMore noAddress = cartOrder2();
        pickWay(noAddress, 0);
        click(noAddress, R.id.commodity_submitorder);
        assertEquals("请选择收货地址", latestToast());
    }

    /**
     * Builds OrderMore straight from a GoodsInfo, with no cart row and no waiting for loads, which
     * is enough to reach the submit checks.
     */
    private OrderMore cartOrder2() throws Exception {
        GoodsInfo info = new GoodsInfo();
        info.setGoodsId("103");
        info.setGoodsSalePrice(129);
        info.setNum(1);
        ArrayList<GoodsInfo> rows = new ArrayList<GoodsInfo>();
        rows.add(info);
        return Robolectric.buildActivity(OrderMore.class, new Intent().putParcelableArrayListExtra("moreOrder", rows)).setup().get();
    }
}
