/*
 * Drives the cart screens against the test shop server. Before each test a member logs in and two
 * goods go into the server cart; the tests then tick rows, change quantities, pick promotions,
 * claim a gift, delete rows and check out, comparing the on-screen total with what the server
 * reports. The cart talks to the server on background threads, so results are polled with waitFor.
 * From the assertions, row 0 costs 199 and row 1 costs 258 for its two pieces.
 */
package com.dalvano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.OrderMore;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTest {
    private ListView list;

    @Before
    public void twoGoodsInTheCart() throws Exception {
        login("13800000003", "secret1");
        String token = prefs().getString("logintoken", null);
        new APP_url().shopCarByPost(token, "", "101", "1", "101-11-21", "");
        new APP_url().shopCarByPost(token, "", "103", "2", "103", "");
    }

    private shoppingcar openCart() throws Exception {
        shoppingcar cart = Robolectric.buildActivity(shoppingcar.class, openFromMainTab("购物车")).setup().get();
        list = (ListView) cart.findViewById(R.id.shoppingcar_listorder);
        // A count of two means the cart reply has arrived and filled the adapter; reading rows
        // earlier would find none.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return cart;
    }

    /** The row the list shows at this position, after a layout pass. */
    private View row(int position) {
        // Pending work runs first, then an explicit measure and layout: an unattached ListView
        // creates no child views until it is laid out, and 4000 px of height leaves room for every
        // row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String price(int position) {
        return ((TextView) row(position).findViewById(R.id.total_price)).getText().toString();
    }

    private String total(Activity cart) {
        return ((TextView) cart.findViewById(R.id.pay_money_txt)).getText().toString();
    }

    private JSONArray serverCart(Boolean flag) throws Exception {
        // The tests pass true to read only the rows the server marks selected and null to read
        // every row; the rows come from the reply's data array.
        return new APP_url().getShopcar(prefs().getString("logintoken", null), flag).getJSONArray("data");
    }


    @Test
    public void bothCartsListTheRowsAndTotalTheSelectedOnes() throws Exception {
        shoppingcar cart = openCart();
        ((CheckBox) row(0).findViewById(R.id.shoppingcar_selectimg)).setChecked(true);
        ((CheckBox) row(1).findViewById(R.id.shoppingcar_selectimg)).setChecked(true);
        // Both rows ticked gives 199 + 258 = 457; unticking row 0 leaves 258.
        assertEquals("合计 ￥：457.0", total(cart));
        ((CheckBox) row(0).findViewById(R.id.shoppingcar_selectimg)).setChecked(false);
        assertEquals("合计 ￥：258.0", total(cart));
        // The selection reaches the server asynchronously, so it is polled rather than asserted;
        // only row 1's title should remain.
        waitFor(() -> selectedAtServer().equals("纯棉白衬衫"));

        GoodsInfo info = new GoodsInfo();
        info.setGoodsId("101");
        com.dalvano.mifen.shopping.commodity_info page = Robolectric.buildActivity(
                com.dalvano.mifen.shopping.commodity_info.class, new Intent().putExtra(homepage2.GOODS, info)).setup().get();
        click(page, R.id.commodity_car);
        shoppingcarTwo two = Robolectric.buildActivity(shoppingcarTwo.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView twoList = (ListView) two.findViewById(R.id.shoppingcar_listorder);
        waitFor(() -> twoList.getAdapter() != null && twoList.getAdapter().getCount() == 2);
    }

    private boolean ticked(int position) {
        return ((CheckBox) row(position).findViewById(R.id.shoppingcar_selectimg)).isChecked();
    }

    private String selectedAtServer() throws Exception {
        // Titles are joined by single spaces in server order and trimmed, so an empty selection
        // gives the empty string.
        StringBuilder titles = new StringBuilder();
        for (Object row : serverCart(true)) {
            titles.append(((JSONObject) row).getJSONObject("goods").getString("shopTitle")).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void selectAllNoneAndOneRowAgreeOnScreenAndAtTheServer() throws Exception {
        // A third good, 104, adds a row at 159 and brings the all-selected total to 616.
        new APP_url().shopCarByPost(prefs().getString("logintoken", null), "", "104", "1", "104", "");
        shoppingcar cart = Robolectric.buildActivity(shoppingcar.class, openFromMainTab("购物车")).setup().get();
        list = (ListView) cart.findViewById(R.id.shoppingcar_listorder);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        click(cart, R.id.all_check);
        waitFor(() -> total(cart).equals("合计 ￥：616.0"));
        // settle lets replies still in flight redraw the rows before their ticks are read.
        settle();
        assertTrue(ticked(0) && ticked(1) && ticked(2));
        assertEquals("合计 ￥：616.0", total(cart));
        assertEquals("碎花连衣裙 纯棉白衬衫 亚麻休闲衬衫", selectedAtServer());
        click(cart, R.id.shoppingcar_topaymoeny);
        // Checkout with everything ticked must hand all three rows to the next screen in the
        // moreOrder extra.
        assertEquals(3, shadowOf(cart).getNextStartedActivity().getParcelableArrayListExtra("moreOrder").size());

        click(cart, R.id.all_no_select_txt);
        waitFor(() -> total(cart).equals("合计 ￥：0.0"));
        settle();
        assertTrue(!ticked(0) && !ticked(1) && !ticked(2));
        assertEquals("", selectedAtServer());
        int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // Binding a row must not change the data set; if it did, each redraw would start another.
        list.getAdapter().getView(0, null, list);
        assertEquals("a cleared list settles", 0, redraws[0]);

        // performClick goes through the checkbox's click path rather than setChecked; both the
        // total and the server selection must follow, leaving only row 2 at 159.
        row(2).findViewById(R.id.shoppingcar_selectimg).performClick();
        waitFor(() -> total(cart).equals("合计 ￥：159.0") && selectedAtServer().equals("亚麻休闲衬衫"));
        settle();
        assertTrue(!ticked(0) && !ticked(1) && ticked(2));
        assertEquals("合计 ￥：159.0", total(cart));
        assertEquals("亚麻休闲衬衫", selectedAtServer());
    }

    @Test
    public void quantityPlusThenCheckoutSendsTheNewQuantity() throws Exception {
        shoppingcar cart = openCart();
        View first = row(0);
        ((CheckBox) first.findViewById(R.id.shoppingcar_selectimg)).setChecked(true);
        // Plus on the ticked row takes its quantity from 1 to 2, so the total becomes 2 × 199 =
        // 398.
        first.findViewById(R.id.num_add_textview).performClick();
        assertEquals("合计 ￥：398.0", total(cart));
        click(cart, R.id.shoppingcar_topaymoeny);
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderMore.class.getName(), order.getComponent().getClassName());
        ArrayList<GoodsInfo> rows = order.getParcelableArrayListExtra("moreOrder");
        assertEquals(2, rows.get(0).getNum());
        // The new quantity reaches the server on a background thread, so it is polled.
        waitFor(() -> serverCart(null).getJSONObject(0).getInt("quantity") == 2);
    }

    @Test
    public void cartTwoSendsTheQuantityOfTheCartRow() throws Exception {
        shoppingcarTwo two = Robolectric.buildActivity(shoppingcarTwo.class).setup().get();
        ListView twoList = (ListView) two.findViewById(R.id.shoppingcar_listorder);
        waitFor(() -> twoList.getAdapter() != null && twoList.getAdapter().getCount() == 2);
        // getView with a null convertView makes a fresh row view outside the list, which the test
        // drives directly.
        View second = twoList.getAdapter().getView(1, null, twoList);
        ((CheckBox) second.findViewById(R.id.shoppingcar_selectimg)).setChecked(true);
        second.findViewById(R.id.num_add_textview).performClick();
        click(two, R.id.shoppingcar_topaymoeny);
        // Row 1 started at quantity 2, so one plus must reach the server as 3.
        waitFor(() -> serverCart(null).getJSONObject(1).getInt("quantity") == 3);
    }

    /** Taps the row's promotion and picks the promotion with this title in the popup. */
    private void pickPromotion(int position, String title) throws Exception {
        // Tapping the promotion label opens a popup whose list may still be loading, hence the
        // wait for its adapter.
        row(position).findViewById(R.id.total_goods).performClick();
        waitFor(() -> latestPopup() != null && latestPopup().isShowing()
                && ((ListView) latestPopup().getContentView().findViewById(R.id.shop_item)).getAdapter() != null);
        ListView items = (ListView) latestPopup().getContentView().findViewById(R.id.shop_item);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item matches, so a missing promotion fails the test.
        throw new AssertionError("no promotion " + title);
    }

    private void enterCode(String code) throws Exception {
        // Only the price dialog has dialog_price_edit, which tells it apart from any other dialog
        // that may be the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_price_edit) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_price_edit)).setText(code);
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void promotionAndCouponCodeChangeThePrice() throws Exception {
        openCart();
        pickPromotion(0, "限时九折");
        // Ten percent off 199 is 179.1; row 1 keeps its default label, so the promotion applies to
        // one row only.
        waitFor(() -> price(0).equals("￥179.1"));
        assertEquals("选择活动", ((TextView) row(1).findViewById(R.id.total_goods)).getText().toString());
        pickPromotion(0, "优惠码立减30元");
        enterCode("WRONG");
        waitForToast("优惠码无效");
        // Picking the code promotion drops the ten percent, and a rejected code takes nothing off,
        // so the price returns to 199.
        waitFor(() -> price(0).equals("￥199.0"));
        pickPromotion(0, "优惠码立减30元");
        enterCode("MF30");
        waitForToast("优惠码已使用");
        // A valid code takes 30 off 199, giving 169, and disables the plus button on that row.
        waitFor(() -> price(0).equals("￥169.0"));
        assertTrue(!row(0).findViewById(R.id.num_add_textview).isEnabled());
        // Row 0's view is passed as convertView for row 1: binding must re-enable plus and reset
        // the label, so row 0's state does not leak through recycling.
        View reused = list.getAdapter().getView(1, row(0), list);
        assertTrue(reused.findViewById(R.id.num_add_textview).isEnabled());
        assertEquals("选择活动", ((TextView) reused.findViewById(R.id.total_goods)).getText().toString());
    }

    @Test
    public void giftOfThePromotionIsAddedToTheRow() throws Exception {
        shoppingcar cart = openCart();
        pickPromotion(1, "买就送丝巾");
        // The label must show the chosen promotion before its gift button is used.
        waitFor(() -> ((TextView) row(1).findViewById(R.id.total_goods)).getText().toString().equals("买就送丝巾"));
        row(1).findViewById(R.id.get_btn).performClick();
        ViewGroup strip = (ViewGroup) cart.findViewById(R.id.horiz_scoll_view);
        waitFor(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).performClick();
        View pop = latestPopup().getContentView();
        // The stock text is loaded into the popup, so the test waits for it before confirming.
        waitFor(() -> ((TextView) pop.findViewById(R.id.stock_txt)).getText().toString().equals("库存：50"));
        pop.findViewById(R.id.commodity_choose_ok).performClick();
        waitForToast("领取成功");
        waitFor(() -> row(1).findViewById(R.id.gift_layout).getVisibility() == View.VISIBLE);
        assertEquals("丝巾（赠品）", ((TextView) row(1).findViewById(R.id.name_goods)).getText().toString());
        assertEquals(1, serverCart(null).getJSONObject(1).getJSONArray("gift").size());
        View reused = list.getAdapter().getView(0, row(1), list);
        // Reusing row 1's view for row 0 must hide the gift layout again.
        assertEquals(View.GONE, reused.findViewById(R.id.gift_layout).getVisibility());
    }

    private void confirm() throws Exception {
        // Waits for any showing dialog and presses its positive button; used for both the delete
        // and clear confirmations.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void deleteAndClearEmptyTheCartAfterConfirmation() throws Exception {
        shoppingcar cart = openCart();
        ((CheckBox) row(0).findViewById(R.id.shoppingcar_selectimg)).setChecked(true);
        row(0).findViewById(R.id.delete_btn).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, serverCart(null).size());
        // The tick of the deleted row must not carry over to the row that moved up to position 0.
        assertTrue("the remaining row keeps its own tick", !ticked(0));
        // textView2 is tapped before shoppingcar_clear, whose confirmation must empty both the
        // screen and the server cart.
        click(cart, R.id.textView2);
        click(cart, R.id.shoppingcar_clear);
        confirm();
        waitFor(() -> cart.findViewById(R.id.no_shop_goods).getVisibility() == View.VISIBLE);
        assertEquals(0, serverCart(null).size());
    }

    @Test
    public void checkoutNeedsASelectionAndTheCartNeedsALogin() throws Exception {
        shoppingcar cart = openCart();
        // With nothing ticked, checkout must show the no-selection toast.
        click(cart, R.id.shoppingcar_topaymoeny);
        waitForToast("您还未选择商品");
        // Without logintoken the next carts open logged out; ticking all on either must not throw,
        // and settle runs any work those clicks posted.
        prefs().edit().remove("logintoken").commit();
        shoppingcar noLogin = Robolectric.buildActivity(shoppingcar.class).setup().get();
        waitForToast("您还未登陆，请登录后查看");
        click(noLogin, R.id.all_check);
        shoppingcarTwo twoNoLogin = Robolectric.buildActivity(shoppingcarTwo.class).setup().get();
        click(twoNoLogin, R.id.all_check);
        settle();
    }
}
