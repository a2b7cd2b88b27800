/*
 * Walks the review flow that follows a purchase. receivedOrder places an order through
 * OrdersTest.placeOrder, pays it, ships it on the test server and marks it received, then opens
 * TotalEavlActivity. Its rows start GoodsCommentActivity for a first review or
 * GoodsCommentAddActivity for a follow-up. The tests check the whole-order rating, the per-goods
 * review with its length check and picture, and the star and picture tabs of
 * GoodsCommentListActivity. They also check that a reused list row shows its own goods' state.
 * Results are read back through APP_url and the server log.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.shopping.GoodsCommentActivity;
import com.dalvano.mifen.shopping.GoodsCommentAddActivity;
import com.dalvano.mifen.shopping.GoodsCommentListActivity;
import com.dalvano.model.Order;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import io.techery.properratingbar.ProperRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvaluateTest extends ShopTest {
    /** A received order of goods 103 (and these other goods), opened in TotalEavlActivity as the order list opens it. */
    private TotalEavlActivity receivedOrder(String... otherGoods) throws Exception {
        login("13800000007", "secret1");
        APP_url app = new APP_url();
        String token = prefs().getString("logintoken", null);
        // Extra goods go into the cart first. The wait below expects one row per goods, so they
        // end up in the same order as goods 103.
        for (String goods : otherGoods) {
            app.shopCarByPost(token, "", goods, "1", goods, "");
        }
        String no = OrdersTest.placeOrder(this, "103", "103", 1);
        app.payOrder(token, no);
        server.ship(no, "顺丰速运", "SF2001", "已揽件");
        // Status 3 marks the shipped order as received.
        app.putOrderStatus(token, no, 3);
        // TotalEavlActivity is handed an Order holding only its id, looked up by order number, and
        // that number.
        Order order = new Order();
        order.setId(app.getOrderByNo(token, no).getJSONObject("data").getInt("id"));
        order.setOrderNo(no);
        TotalEavlActivity eval = Robolectric.buildActivity(TotalEavlActivity.class, new Intent().putExtra("order", order)).setup().get();
        ListView items = (ListView) eval.findViewById(R.id.eavl_item);
        // The wait ends once the item list has an adapter with 1 + otherGoods.length rows, for
        // example 2 for receivedOrder("104").
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1 + otherGoods.length);
        return eval;
    }

    /**
     * Builds row 0 fresh, passing no view to reuse.
     */
    private View item(Activity eval) {
        ListView items = (ListView) eval.findViewById(R.id.eavl_item);
        return items.getAdapter().getView(0, null, items);
    }

    private JSONObject orderAtServer() throws Exception {
        return new APP_url().getOrder(prefs().getString("logintoken", null), "", "", "", "", "100").getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void receivedOrderIsRated() throws Exception {
        // The star bars count from zero, so child 3 is the fourth star and child 4 the fifth.
        TotalEavlActivity eval = receivedOrder();
        ((ProperRatingBar) eval.findViewById(R.id.seekbar_fuwu)).getChildAt(3).performClick();
        ((ProperRatingBar) eval.findViewById(R.id.seekbar_fahuo)).getChildAt(4).performClick();
        click(eval, R.id.commit_commment);
        waitForToast("评价成功");
    }

    /** A large detailed photo: still over 100 KB as a JPEG of quality 0. */
    private String pictureFile() throws Exception {
        // A fixed seed gives the same picture on every run, and random opaque pixels barely
        // compress, which keeps the file large.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dress.png");
        int[] pixels = new int[1598 * 1599];
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 1598, 1599, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    private GoodsCommentActivity openReview(TotalEavlActivity eval, View item) {
        // Tapping the row's button starts the review screen, whose intent is taken and built by
        // hand.
        item.findViewById(R.id.eval_item_btn).performClick();
        Intent review = shadowOf(eval).getNextStartedActivity();
        return Robolectric.buildActivity(GoodsCommentActivity.class, review).setup().get();
    }

    /**
     * Child 4 is the fifth star, and the text is longer than five characters, so the length check
     * passes.
     */
    private void fiveStars(GoodsCommentActivity review) {
        ((ProperRatingBar) review.findViewById(R.id.seekbar_miaoshu)).getChildAt(4).performClick();
        type(review, R.id.comment_edit, "版型很好看，推荐");
        click(review, R.id.commit_commment);
    }

    private TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void reviewWithThreeStarsAndAPictureIsListedUnderMiddleAndPictures() throws Exception {
        TotalEavlActivity eval = receivedOrder();
        GoodsCommentActivity review = openReview(eval, item(eval));
        ((ProperRatingBar) review.findViewById(R.id.seekbar_miaoshu)).getChildAt(2).performClick();
        type(review, R.id.comment_edit, "面料舒服，尺码偏大");
        click(review, R.id.pulish_comment_picture);
        Intent picker = shadowOf(review).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(pictureFile());
        // The picker's result is faked with the picture path under "select_result". Commit stays
        // disabled until the screen has dealt with the picture.
        shadowOf(review).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitFor(() -> review.findViewById(R.id.commit_commment).isEnabled());
        click(review, R.id.commit_commment);
        waitForToast("评价成功");
        assertTrue(orderAtServer().getBoolean("isEvaluation"));

        APP_url app = new APP_url();
        String token = prefs().getString("logintoken", null);
        // A second order of 103 gets a five-star review with no picture through the API. The list
        // then holds two reviews: one good, one middle, and one with a picture.
        String second = OrdersTest.placeOrder(this, "103", "103", 1);
        app.payOrder(token, second);
        server.ship(second, "顺丰速运", "SF2002", "已揽件");
        app.putOrderStatus(token, second, 3);
        int sub = app.getOrderByNo(token, second).getJSONObject("data").getJSONArray("subOrders").getJSONObject(0).getInt("id");
        app.commentByPost(token, "" + sub, "5", "很喜欢，还会再买", null);

        org.robolectric.android.controller.ActivityController<GoodsCommentListActivity> controller = Robolectric.buildActivity(
                GoodsCommentListActivity.class, new Intent().putExtra("id", "103")).setup();
        GoodsCommentListActivity list = controller.get();
        waitFor(() -> text(list, R.id.comment_all_num).getText().toString().contains("2"));
        assertTrue(text(list, R.id.comment_middle_num).getText().toString().contains("1"));
        assertTrue(text(list, R.id.comment_good_num).getText().toString().contains("1"));
        assertTrue(text(list, R.id.comment_picture_num).getText().toString().contains("1"));
        ListView comments = ((PullToRefreshListView) list.findViewById(R.id.goods_commment_listview)).getRefreshableView();
        click(list, R.id.comment_middle_layout);
        waitFor(() -> OrdersTest.rows(comments) != null && OrdersTest.rows(comments).getCount() == 1);
        // Comment loads are counted before pausing and resuming. The wait ends on a new load and
        // settle lets it render, so the check sees the reloaded list still filtered to the middle
        // tab.
        long loads = server.log().stream().filter(l -> l.startsWith("GET /comment -> ")).count();
        controller.pause().resume();
        waitFor(() -> server.log().stream().filter(l -> l.startsWith("GET /comment -> ")).count() > loads);
        settle();
        assertEquals("back on the screen, the middle tab still lists only its review", 1, OrdersTest.rows(comments).getCount());
        click(list, R.id.comment_picture_layout);
        waitFor(() -> OrdersTest.rows(comments).getCount() == 1);
        View row = OrdersTest.rows(comments).getView(0, null, comments);
        assertEquals("面料舒服，尺码偏大", text(row, R.id.comment_content).getText().toString());
        // Pulling for more on the one-row picture tab finds nothing further.
        pull((PullToRefreshListView) list.findViewById(R.id.goods_commment_listview));
        waitForToast("没有更多了");
    }

    private TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    @Test
    public void followUpIsAppendedAndShortTextIsRefused() throws Exception {
        TotalEavlActivity eval = receivedOrder();
        GoodsCommentActivity review = openReview(eval, item(eval));
        // Two characters are refused with a toast before the five-star review goes through.
        type(review, R.id.comment_edit, "很好");
        click(review, R.id.commit_commment);
        assertEquals("评论必须大于5个字符", latestToast());
        fiveStars(review);
        waitForToast("评价成功");

        // When the screen is reopened with the same intent, the reviewed item's button reads
        // "追加评价" and starts GoodsCommentAddActivity instead.
        TotalEavlActivity again = Robolectric.buildActivity(TotalEavlActivity.class, eval.getIntent()).setup().get();
        ListView items = (ListView) again.findViewById(R.id.eavl_item);
        waitFor(() -> items.getAdapter() != null && text(item(again), R.id.eval_item_btn).getText().toString().equals("追加评价"));
        item(again).findViewById(R.id.eval_item_btn).performClick();
        Intent add = shadowOf(again).getNextStartedActivity();
        assertEquals(GoodsCommentAddActivity.class.getName(), add.getComponent().getClassName());
        GoodsCommentAddActivity follow = Robolectric.buildActivity(GoodsCommentAddActivity.class, add).setup().get();
        // The text is typed only after the member's own comment has loaded and settled.
        waitFor(() -> server.log().contains("GET /comment/mine -> 200"));
        settle();
        type(follow, R.id.add_edit, "穿了一周，没有起球");
        click(follow, R.id.add_eval_btn);
        waitForToast("评价成功");
        // The follow-up is appended to the first comment of goods 103, so its description ends
        // with the "追加评价：" marker and the new text.
        String description = new APP_url().getComments("", 103, "", "", "").getJSONArray("data").getJSONObject(0).getString("description");
        assertTrue(description.endsWith("追加评价：穿了一周，没有起球"));
    }

    @Test
    public void aReusedRowShowsItsOwnGoodsReviewState() throws Exception {
        // Goods 104 is in the order with goods 103, and only row 1 is reviewed.
        TotalEavlActivity eval = receivedOrder("104");
        ListView items = (ListView) eval.findViewById(R.id.eavl_item);
        fiveStars(openReview(eval, items.getAdapter().getView(1, null, items)));
        waitForToast("评价成功");

        TotalEavlActivity again = Robolectric.buildActivity(TotalEavlActivity.class, eval.getIntent()).setup().get();
        ListView list = (ListView) again.findViewById(R.id.eavl_item);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View reviewed = list.getAdapter().getView(1, null, list);
        assertEquals("追加评价", text(reviewed, R.id.eval_item_btn).getText().toString());
        // Passing the reviewed row as the view to reuse for row 0 must reset its label to "评价商品"
        // and its tap to the first-review screen, not keep row 1's follow-up state.
        View reused = list.getAdapter().getView(0, reviewed, list);
        assertEquals("评价商品", text(reused, R.id.eval_item_btn).getText().toString());
        reused.findViewById(R.id.eval_item_btn).performClick();
        assertEquals(GoodsCommentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
