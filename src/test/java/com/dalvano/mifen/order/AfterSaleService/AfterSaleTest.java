/*
 * Tests the after-sale flow: requesting a return, refund or exchange on a received order,
 * cancelling a waiting request, and sending return logistics and a rating once a request is
 * approved. The helpers build the state step by step: received pays, ships and updates an order so
 * it qualifies, subOrderId picks its first sub-order, apply fills and sends one request form, and
 * request reads back a stored request. Requests come back newest first, so request(0) is always
 * the one just made. Some tests open screens from the UI and others start from requests filed
 * directly through APP_url, then check what the server stored.
 */
package com.dalvano.mifen.order.AfterSaleService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.AfterSaleService.shouhou.CommentServiceActivity;
import com.dalvano.mifen.order.AfterSaleService.shouhou.LogisticInfoInputActivity;
import com.dalvano.mifen.order.AfterSaleService.shouhou.MyAfterSaleServiceActivity;
import com.dalvano.mifen.order.AfterSaleService.shouhou.QueryProgressActivity;
import com.dalvano.mifen.order.AfterSaleService.shouhou.ShowAfterSaleActivity;
import com.dalvano.mifen.order.OrdersTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import io.techery.properratingbar.ProperRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterSaleTest extends ShopTest {
    private String token() {
        return prefs().getString("logintoken", null);
    }

    /** A received order of one goods. */
    private String received(String goodsId) throws Exception {
        // Orders one unit of the given goods, then pays, ships with one tracking entry and sets
        // status 3, in that order, and returns the order number.
        String no = OrdersTest.placeOrder(this, goodsId, goodsId, 1);
        new APP_url().payOrder(token(), no);
        server.ship(no, "顺丰速运", "SF3001", "已揽件");
        new APP_url().putOrderStatus(token(), no, 3);
        return no;
    }

    private int subOrderId(String no) throws Exception {
        return new APP_url().getOrderByNo(token(), no).getJSONObject("data").getJSONArray("subOrders").getJSONObject(0).getInt("id");
    }

    private JSONObject request(int index) throws Exception {
        // The server lists requests newest first, so index 0 is the latest.
        return new APP_url().getCustomService(token(), "", "").getJSONArray("data").getJSONObject(index);
    }

    /** Fills and sends one of the three forms: reason, text, and three pictures from the gallery (the form pauses while it is open). */
    private void apply(ActivityController<? extends Activity> screen, int spinner, int text, int picture, int commit) throws Exception {
        Activity form = screen.get();
        Spinner reasons = (Spinner) form.findViewById(spinner);
        // Waits for the two reasons to load, then picks the second; the tests pair that choice
        // with a reason code ending in "02".
        waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);
        reasons.setSelection(1);
        // Runs the queued main-thread work, so the screen's selection listener sees the new choice
        // before the text is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(form, text, "衣服有线头");
        // Sizes 30, 31 and 32 give three different bitmaps, each under its own URI, so each
        // picture slot can be told apart.
        for (int size = 30; size <= 32; size++) {
            click(form, picture);
            Intent gallery = shadowOf(form).getNextStartedActivity();
            Uri uri = Uri.parse("content://media/external/images/media/" + size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            // Pauses the form while the result is delivered and resumes it after, as happens when
            // the gallery opens on top of it.
            screen.pause();
            shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
            screen.resume();
            settle();
        }
        // For the return and exchange forms, the add button's bitmap must be a different object
        // from those in the first two slots of its strip; the refund form is not checked this way.
        if (!(form instanceof ReturnMoneyActivity)) {
            android.widget.ImageView add = (android.widget.ImageView) form.findViewById(picture);
            android.view.ViewGroup strip = (android.view.ViewGroup) add.getParent();
            for (int i = 0; i < 2; i++) {
                assertTrue("the third picture shows on the add button", bitmapOf(add) != bitmapOf((android.widget.ImageView) strip.getChildAt(i)));
            }
        }
        click(form, commit);
        waitForToast("提交成功");
    }

    private static Bitmap bitmapOf(android.widget.ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void returnRequestFromMyAfterSaleIsStoredAndListedInProgress() throws Exception {
        login("13800000008", "secret1");
        received("103");
        MyAfterSaleServiceActivity mine = Robolectric.buildActivity(MyAfterSaleServiceActivity.class,
                openFromMainTab("我的售后")).setup().get();
        ListView orders = ((PullToRefreshListView) mine.findViewById(R.id.after_sale_service_listview)).getRefreshableView();
        waitFor(() -> OrdersTest.rows(orders) != null && OrdersTest.rows(orders).getCount() == 1);
        // The row's click starts the order screen through the application context, so the intent
        // is read from the application's record of started activities, and it is kept to reopen
        // the same screen later.
        OrdersTest.rows(orders).getView(0, null, orders).findViewById(R.id.after_sale_show_img_layout).performClick();
        Intent showOrder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShowAfterSaleActivity show = Robolectric.buildActivity(ShowAfterSaleActivity.class, showOrder).setup().get();
        ListView items = (ListView) show.findViewById(R.id.item_image);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        View item = items.getAdapter().getView(0, null, items);
        // Before any request, the goods row offers the apply button.
        assertEquals(View.VISIBLE, item.findViewById(R.id.apply_sale_service).getVisibility());
        item.findViewById(R.id.apply_sale_service).performClick();
        AfterSaleServiceActivity service = Robolectric.buildActivity(AfterSaleServiceActivity.class,
                shadowOf(show).getNextStartedActivity()).setup().get();
        click(service, R.id.service_tuihuo);
        ActivityController<ReturnGoodsActivity> form = Robolectric.buildActivity(ReturnGoodsActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        apply(form, R.id.reason_spinner_1, R.id.return_intro_1, R.id.after_sevice_add_picture_1, R.id.commit_1);
        JSONObject stored = request(0);
        // A return request is stored with category "0701", the second reason "070102", the waiting
        // status and all three pictures.
        assertEquals("0701", stored.getString("categoryCode"));
        assertEquals("070102", stored.getString("reason"));
        assertEquals("待审核", stored.getString("statusTitle"));
        assertEquals(3, stored.getJSONArray("images").size());
        ShowAfterSaleActivity again = Robolectric.buildActivity(ShowAfterSaleActivity.class, showOrder).setup().get();
        ListView againItems = (ListView) again.findViewById(R.id.item_image);
        waitFor(() -> againItems.getAdapter() != null && againItems.getAdapter().getCount() == 1);
        // Reopening the order screen and drawing into the row used earlier must hide the apply
        // button, since this goods now has a request.
        assertEquals(View.GONE, againItems.getAdapter().getView(0, item, againItems).findViewById(R.id.apply_sale_service).getVisibility());

        click(mine, R.id.jingduchaxun);
        QueryProgressActivity progress = Robolectric.buildActivity(QueryProgressActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) progress.findViewById(R.id.query_progress_listview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("状态：待审核", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.zhuangtai)).getText().toString());
    }

    private ListView progress(QueryProgressActivity[] holder) throws Exception {
        // Stores the built activity in holder[0] so the caller keeps it while the method returns
        // the list; the list must hold exactly one request.
        holder[0] = Robolectric.buildActivity(QueryProgressActivity.class).setup().get();
        ListView rows = (ListView) holder[0].findViewById(R.id.query_progress_listview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        return rows;
    }

    @Test
    public void waitingRequestCanBeCancelled() throws Exception {
        login("13800000008", "secret1");
        // Files the request straight through APP_url on the first sub-order of a new received
        // order, so the test starts from a waiting request without using the forms.
        new APP_url().postCustom(token(), "" + subOrderId(received("103")), "0", "1", "0", "070101", "线头", new String[]{""});
        QueryProgressActivity[] progress = new QueryProgressActivity[1];
        ListView rows = progress(progress);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.is_deal_it_btn).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The row's button opens a detail dialog; its cancel button opens a second confirmation
        // dialog, whose positive button sends the cancel.
        detail.findViewById(R.id.quxiao).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> request(0).getString("statusTitle").equals("已取消"));
    }

    @Test
    public void approvedRequestTakesReturnLogisticsAndAServiceRating() throws Exception {
        login("13800000008", "secret1");
        new APP_url().postCustom(token(), "" + subOrderId(received("103")), "0", "1", "0", "070101", "线头", new String[]{""});
        server.approve(request(0).getInt("id"));
        QueryProgressActivity[] progress = new QueryProgressActivity[1];
        ListView rows = progress(progress);
        View row = rows.getAdapter().getView(0, null, rows);
        // Once the server approves the request, the row's button asks for return logistics.
        assertEquals("填写物流", ((TextView) row.findViewById(R.id.is_deal_it_btn)).getText().toString());
        row.findViewById(R.id.is_deal_it_btn).performClick();
        LogisticInfoInputActivity input = Robolectric.buildActivity(LogisticInfoInputActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        type(input, R.id.logistics_company, "圆通速递");
        type(input, R.id.logistics_number, "YT9001");
        // Keeps the server address so it can be restored after the failure; this local named
        // server hides the inherited server field for the rest of the method.
        String server = System.getProperty(APP_url.SERVER_KEY);
        serverUnreachable();
        click(input, R.id.logistics_commit_btn);
        // With the server unreachable the screen shows the retry toast and stays open, so the same
        // button can be pressed again after the address is restored.
        waitForToast("提交失败，请重试");
        System.setProperty(APP_url.SERVER_KEY, server);
        click(input, R.id.logistics_commit_btn);
        waitFor(() -> request(0).getString("statusTitle").equals("已寄回"));
        // The request moves to the returned status and keeps the tracking number that was typed.
        assertEquals("YT9001", request(0).getString("logisticsNo"));

        rows = progress(progress);
        // Draws the row into its earlier view, so the button's text must change to the progress
        // label rather than keep the logistics one.
        View reused = rows.getAdapter().getView(0, row, rows);
        assertEquals("处理进度", ((TextView) reused.findViewById(R.id.is_deal_it_btn)).getText().toString());
        reused.findViewById(R.id.is_deal_it_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yijingjiejue).performClick();
        CommentServiceActivity rate = Robolectric.buildActivity(CommentServiceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((ProperRatingBar) rate.findViewById(R.id.seekbar_service)).getChildAt(4).performClick();
        click(rate, R.id.commit_btn);
        waitForToast("提交成功");
        assertEquals(5, request(0).getInt("eval"));
    }

    @Test
    public void refundAndExchangeAreStoredWithTheirOwnCategories() throws Exception {
        login("13800000008", "secret1");
        // Two separate received orders, of goods 103 and 104, give each request its own sub-order.
        int refundSub = subOrderId(received("103"));
        int exchangeSub = subOrderId(received("104"));
        AfterSaleServiceActivity service = Robolectric.buildActivity(AfterSaleServiceActivity.class,
                new Intent().putExtra("subsid", refundSub)).setup().get();
        click(service, R.id.service_tuikuan);
        ActivityController<ReturnMoneyActivity> refund = Robolectric.buildActivity(ReturnMoneyActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        apply(refund, R.id.reason_spinner_2, R.id.return_intro_2, R.id.after_sevice_add_picture_2, R.id.commit_2);
        // A refund is stored under "0702", and the exchange below under "0703"; the exchange is
        // read as request(0) because it is newer.
        assertEquals("0702", request(0).getString("categoryCode"));
        assertEquals("070202", request(0).getString("reason"));

        AfterSaleServiceActivity service2 = Robolectric.buildActivity(AfterSaleServiceActivity.class,
                new Intent().putExtra("subsid", exchangeSub)).setup().get();
        click(service2, R.id.service_huanhuo);
        ActivityController<ExchangeGoodsActivity> exchange = Robolectric.buildActivity(ExchangeGoodsActivity.class, shadowOf(service2).getNextStartedActivity()).setup();
        apply(exchange, R.id.reason_spinner_3, R.id.return_intro_3, R.id.after_sevice_add_picture_3, R.id.commit_3);
        assertEquals("0703", request(0).getString("categoryCode"));
        assertEquals("070302", request(0).getString("reason"));
        // The first order in the order list, read back by its number, must have its first
        // sub-order marked as under after-sale.
        assertTrue(new APP_url().getOrderByNo(token(), new APP_url().getOrder(token(), "", "", "", "", "100")
                .getJSONArray("data").getJSONObject(0).getString("orderNo")).getJSONObject("data")
                .getJSONArray("subOrders").getJSONObject(0).getBoolean("isAfter"));
    }
}
