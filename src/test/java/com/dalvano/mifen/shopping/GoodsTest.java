/*
 * Exercises the goods screens against the test server: the daily-specials list, the goods page
 * with its add-to-cart popup, the goods detail tabs, and search with its filter popup. Popups are
 * taken from latestPopup, and spec groups and filter tags are tapped by child position. Cart
 * contents are read back from the server. The results field is shared state, set by
 * searchAndPickTheSecondBrand, so the filter tests must call it before reading results.
 */
package com.dalvano.mifen.shopping;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.DayGoods;
import com.dalvano.main.ShopTest;
import com.dalvano.main.homepage2;
import com.dalvano.main.seachpage;
import com.dalvano.mifei.sign.signtab;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends ShopTest {

    private commodity_info openGoods(String goodsId) {
        // Only the goods id is set; the page loads its name, pictures and specs from the server.
        GoodsInfo info = new GoodsInfo();
        info.setGoodsId(goodsId);
        Intent intent = new Intent().putExtra(homepage2.GOODS, info);
        return Robolectric.buildActivity(commodity_info.class, intent).setup().get();
    }

    /** Opens add-to-cart on the goods page and waits for its spec groups. */
    private View openAddToCart(commodity_info page, int groups) throws Exception {
        click(page, R.id.commodity_add_car);
        PopupWindow pop = latestPopup();
        ViewGroup specs = (ViewGroup) pop.getContentView().findViewById(R.id.spec_goods_lin);
        // The popup is returned once it shows the expected number of spec groups; goods without
        // specs pass 0.
        waitFor(() -> specs.getChildCount() == groups);
        return pop.getContentView();
    }

    /** Taps tag `tag` of spec group `group` in a popup's spec list. */
    private void pick(View pop, int group, int tag) {
        // In each spec group, child 1 holds the tags, so tag counts from 0 within that row.
        ViewGroup groupLayout = (ViewGroup) ((ViewGroup) pop.findViewById(R.id.spec_goods_lin)).getChildAt(group);
        ((ViewGroup) groupLayout.getChildAt(1)).getChildAt(tag).performClick();
    }

    private JSONArray cart() throws Exception {
        return new APP_url().getShopcar(prefs().getString("logintoken", null), null).getJSONArray("data");
    }

    @Test
    public void dayGoodsShowBannerPagesAndOpenTheGoodsPage() throws Exception {
        DayGoods day = Robolectric.buildActivity(DayGoods.class, openFromMainTab("今日特价")).setup().get();
        ListView list = (ListView) day.findViewById(R.id.today_goods_listview);
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) day.findViewById(R.id.today_auto_viewpager);
        waitFor(() -> list.getAdapter() != null && banner.getAdapter() != null);
        // The seeded first page has three goods and the banner has two pages.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, banner.getAdapter().getCount());
        click(day, R.id.today_share);
        Intent share = shadowOf(day).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing starts a chooser, and the shared text is inside the wrapped EXTRA_INTENT, not on
        // the chooser itself.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("我是分享文本"));

        PullToRefreshBase scroll = (PullToRefreshBase) day.findViewById(R.id.day_goods_scoll);
        pull(scroll);
        // The first pull adds two goods (3 to 5); the second finds no more and toasts.
        waitFor(() -> list.getAdapter().getCount() == 5);
        pull(scroll);
        waitForToast("没有更多了");

        list.getAdapter().getView(4, null, list).performClick();
        Intent goods = shadowOf(day).getNextStartedActivity();
        assertEquals(commodity_info.class.getName(), goods.getComponent().getClassName());
        // Row 4, the last one loaded, is goods 105, and its GoodsInfo is passed as a Parcelable
        // under GOODS.
        assertEquals("105", ((GoodsInfo) goods.getParcelableExtra(homepage2.GOODS)).getGoodsId());

        // The refresh state is reset first, so the failed pull that follows must itself end
        // refreshing.
        scroll.setRefreshing(false);
        serverUnreachable();
        pull(scroll);
        waitFor(() -> !scroll.isRefreshing());
    }

    @Test
    public void addToCartPicksTheGoodsCodeOfTheChosenSpecs() throws Exception {
        login("13800000002", "secret1");
        commodity_info page = openGoods("101");
        waitFor(() -> "碎花连衣裙".equals(((TextView) page.findViewById(R.id.commodity_name)).getText().toString()));
        View pop = openAddToCart(page, 2);
        pick(pop, 0, 0);
        pick(pop, 1, 1);
        // Picking a second color replaces the first, so the final specs are color tag 1 and size
        // tag 1, priced ￥209.
        pick(pop, 0, 1);
        waitFor(() -> ((TextView) pop.findViewById(R.id.textView5)).getText().toString().equals("￥209"));
        // The plus button raises the quantity from 1 to 2, which the cart row shows.
        pop.findViewById(R.id.num_add_textview).performClick();
        pop.findViewById(R.id.commodity_choose_ok).performClick();
        waitForToast("添加成功");
        JSONObject row = cart().getJSONObject(0);
        assertEquals(2, row.getInt("quantity"));
        assertEquals("颜色", row.getJSONArray("specs").getJSONObject(0).getString("title"));
        assertEquals("蓝色", row.getJSONArray("specs").getJSONObject(0).getString("valueStr"));
        assertEquals("M", row.getJSONArray("specs").getJSONObject(1).getString("valueStr"));
    }

    @Test
    public void addToCartTakesTheLastItemsInStockButNoMore() throws Exception {
        login("13800000002", "secret1");
        View pop = openAddToCart(openGoods("101"), 2);
        pick(pop, 0, 0);
        pick(pop, 1, 1);
        waitFor(() -> ((TextView) pop.findViewById(R.id.stock_txt)).getText().toString().equals("库存：2"));
        ((EditText) pop.findViewById(R.id.num_textview)).setText("2");
        // With stock 2 and 2 typed, the plus button asks for 3, so the add is refused with a
        // toast; 2 itself is accepted next.
        pop.findViewById(R.id.num_add_textview).performClick();
        pop.findViewById(R.id.commodity_choose_ok).performClick();
        waitForToast("无更多库存");
        ((EditText) pop.findViewById(R.id.num_textview)).setText("2");
        pop.findViewById(R.id.commodity_choose_ok).performClick();
        waitForToast("添加成功");
        assertEquals(2, cart().getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void addToCartShowsTheServersRefusalAndStaysOpen() throws Exception {
        login("13800000002", "secret1");
        View pop = openAddToCart(openGoods("105"), 0);
        waitFor(() -> ((TextView) pop.findViewById(R.id.stock_txt)).getText().toString().equals("库存：1"));
        // The single item in stock is ordered by another path while the popup is open, so the
        // stock it showed is out of date.
        com.dalvano.mifen.order.OrdersTest.placeOrder(this, "105", "105", 1);
        pop.findViewById(R.id.commodity_choose_ok).performClick();
        waitForToast("库存不足");
        // After the server refuses, the popup stays open and nothing is added to the cart.
        assertTrue(latestPopup().isShowing());
        assertEquals(0, cart().size());
    }

    @Test
    public void addToCartWithoutLoginOpensSignIn() throws Exception {
        commodity_info page = openGoods("103");
        View pop = openAddToCart(page, 0);
        pop.findViewById(R.id.commodity_choose_ok).performClick();
        // Without a login, confirming starts the sign-in screen instead of calling the server.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(signtab.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void detailShowsTheThreeTabsFromTheServer() throws Exception {
        commodity_info page = openGoods("101");
        android.support.v4.view.ViewPager pictures = (android.support.v4.view.ViewPager) page.findViewById(R.id.commodity_pictures);
        waitFor(() -> pictures.getAdapter().getCount() == 3);
        click(page, R.id.commodity_detail);
        Intent intent = shadowOf(page).getNextStartedActivity();
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail).contains("春季新款碎花连衣裙"));
        // The norms tab is opened only after the attribute request is logged, so its text is
        // already there.
        waitFor(() -> server.log().contains("GET /goods/attribute -> 200"));
        click(detail, R.id.goods_norms);
        assertTrue(text(detail).contains("颜色：红色 / 蓝色"));
        assertTrue(text(detail).contains("材质：棉"));
        click(detail, R.id.goods_pack);
        assertEquals("包装：防尘袋一只；七天无理由退换。", text(detail));
    }

    private String text(Activity detail) {
        View t = detail.findViewById(R.id.goods_detail_text);
        // This returns "" while the text view is absent, so waits can poll before the tab's layout
        // exists.
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    @Test
    public void searchFindsByKeywordAndTheFilterNarrowsByBrandAndPrice() throws Exception {
        View filter = searchAndPickTheSecondBrand("连衣裙");
        ((EditText) filter.findViewById(R.id.price_start)).setText("500");
        ((EditText) filter.findViewById(R.id.price_end)).setText("700");
        filter.findViewById(R.id.filter_ensure_btn).performClick();
        // Brand 2 and a price range of 500–700 leave one of the two keyword results.
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("真丝长袖连衣裙", ((GoodsInfo) results.getAdapter().getItem(0)).getGoodsName());
    }

    /**
     * This field is set by searchAndPickTheSecondBrand and is null until then.
     */
    private ListView results;

    /** Searches from MainTab (two goods found), opens the filter and picks its second brand. */
    private View searchAndPickTheSecondBrand(String keyword) throws Exception {
        seachpage search = Robolectric.buildActivity(seachpage.class, openFromMainTab("搜索商品")).setup().get();
        results = (ListView) search.findViewById(R.id.search_listview);
        type(search, R.id.search_keyword, keyword);
        click(search, R.id.search_btn);
        // Both search keywords used here find exactly two goods before filtering.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        click(search, R.id.search_filter);
        View filter = latestPopup().getContentView();
        pickTag(filter, R.id.brand_layout, R.id.brand_flow_layout, 1);
        return filter;
    }

    /** Opens a filter section and taps its tag `index` once the server's tags have come. */
    private void pickTag(View filter, int section, int flow, int index) throws Exception {
        filter.findViewById(section).performClick();
        ViewGroup tags = (ViewGroup) filter.findViewById(flow);
        // Each filter section in the seeded data has exactly two tags, and they appear only after
        // the section opens and the server answers.
        waitFor(() -> tags.getVisibility() == View.VISIBLE && tags.getChildCount() == 2);
        tags.getChildAt(index).performClick();
    }

    @Test
    public void filterResetBringsBackAllGoodsAndATypeShowsOnlyItsAttributes() throws Exception {
        View filter = searchAndPickTheSecondBrand("衬衫");
        filter.findViewById(R.id.filter_ensure_btn).performClick();
        waitFor(() -> results.getAdapter().getCount() == 1);
        // Reset followed by ensure restores both keyword results.
        filter.findViewById(R.id.filter_reset_btn).performClick();
        filter.findViewById(R.id.filter_ensure_btn).performClick();
        waitFor(() -> results.getAdapter().getCount() == 2);

        ViewGroup groups = (ViewGroup) filter.findViewById(R.id.shuxin_flow_layout);
        pickTag(filter, R.id.type_layout, R.id.type_flow_layout, 0);
        // Type 0 brings two attribute groups; type 1 brings only its own material group.
        waitFor(() -> groups.getChildCount() == 2);
        // The type section is clicked once first, and pickTag clicks it again, before the second
        // type is picked.
        filter.findViewById(R.id.type_layout).performClick();
        pickTag(filter, R.id.type_layout, R.id.type_flow_layout, 1);
        waitFor(() -> groups.getChildCount() == 1);
        ViewGroup group = (ViewGroup) groups.getChildAt(0);
        assertEquals("材质", ((TextView) group.getChildAt(0)).getText().toString());
        ((ViewGroup) group.getChildAt(1)).getChildAt(0).performClick();
        ((ViewGroup) group.getChildAt(1)).getChildAt(1).performClick();
        filter.findViewById(R.id.filter_ensure_btn).performClick();
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("亚麻休闲衬衫", ((GoodsInfo) results.getAdapter().getItem(0)).getGoodsName());
    }
}
