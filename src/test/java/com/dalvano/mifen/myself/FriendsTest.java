/*
 * Exercises the friend features: finding a member by search or from the phone book, applying and
 * accepting, posting moods to the circle, liking and replying, paging and deleting one's own
 * moods. Two phones, A and B, act as the two members; tests switch between them with login, which
 * replaces the token and id that token() and id() read from the prefs. The friends() helper sets
 * up an accepted pair directly through APP_url so the mood tests can start from that state, and
 * topics() reads a member's posts back from the server to check what the screens did. Contacts is
 * a content provider registered for the contacts authority so the add-friend screen reads a known
 * phone book.
 */
package com.dalvano.mifen.myself;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.myself.FriendGroup.MyFriendGroupActivity;
import com.dalvano.mifen.myself.FriendGroup.PublishMoodActivity;
import com.dalvano.mifen.myself.FriendGroup.ReplyCommentActivity;
import com.dalvano.mifen.myself.FriendGroup.MyselfFriendGroup.MySelfFriendGroupActivity;
import com.dalvano.mifen.order.OrdersTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.sf.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends ShopTest {
    private static final String A = "13800000021", B = "13800000022";

    /** The device's phone book: one contact holding B's phone. It keeps the cursors it hands out. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so it outlives a single query and is shared by every test; the contacts test
         * clears it right before the click it measures, and then checks every cursor was closed.
         */
        static final java.util.List<Cursor> handedOut = new java.util.ArrayList<Cursor>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Paths starting "/contacts" return the single contact row; every other query gets a
            // "data1" cursor that holds B's phone only when the path contains "phones", so other
            // lookups come back empty.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
                c.addRow(new Object[]{"1", "乙"});
                handedOut.add(c);
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            if (uri.getPath().contains("phones")) {
                c.addRow(new Object[]{B});
            }
            handedOut.add(c);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String token() {
        return prefs().getString("logintoken", null);
    }

    private int id() {
        return prefs().getInt("id", 0);
    }

    /**
     * Waits for at least one row, so it cannot be used to check that a list is empty.
     */
    private ListView list(Activity a, int id) throws Exception {
        ListView list = (ListView) a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** A and B as friends, through the stand-in's calls; ends logged in as A. */
    private int[] friends() throws Exception {
        register(B, "secret1");
        login(A, "secret1");
        int a = id();
        // The id is read from the first search hit for B and turned into a string, because
        // FriendApplyByPost takes it as text.
        String bId = "" + new APP_url().getSearch(token(), B, "", "").getJSONArray("data").getJSONObject(0).getInt("id");
        new APP_url().FriendApplyByPost(token(), bId, "我是甲");
        login(B, "secret1");
        // B accepts the first pending application, which is A's since B has no other applicants at
        // this point.
        int apply = new APP_url().getFriendApply(token(), true).getJSONArray("data").getJSONObject(0).getInt("id");
        new APP_url().postFriendApply(token(), apply, true);
        int b = id();
        login(A, "secret1");
        // Returns A's id first and B's second; the mood test relies on index 0 being A.
        return new int[]{a, b};
    }

    @Test
    public void memberFoundBySearchAppliesAndTheAcceptedPairListEachOther() throws Exception {
        register(B, "secret1");
        login(A, "secret1");
        friendlytab tab = Robolectric.buildActivity(friendlytab.class, openFromMainTab("觅友")).setup().get();
        click(tab, R.id.deal_friend_apply);
        // The add-friend entry sits in a popup window opened by the apply button, so it is clicked
        // through the popup's content view.
        latestPopup().getContentView().findViewById(R.id.add_friend).performClick();
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        click(add, R.id.search_btn);
        // An empty search field is refused with a toast before any request is made.
        assertEquals("请输入搜索账号", latestToast());
        type(add, R.id.add_friend_ed, B);
        click(add, R.id.search_btn);
        ListView found = list(add, R.id.search_friend_listview);
        found.getAdapter().getView(0, null, found).findViewById(R.id.friend_apply_btn).performClick();
        waitForToast("申请已发送成功");

        login(B, "secret1");
        // A first apply screen is left open while a second one accepts, so the test can check
        // later that resuming the first reloads it.
        org.robolectric.android.controller.ActivityController<DealFriendApplyActivity> other = Robolectric.buildActivity(DealFriendApplyActivity.class).setup();
        list(other.get(), R.id.friend_apply_listview);
        DealFriendApplyActivity deal = Robolectric.buildActivity(DealFriendApplyActivity.class).setup().get();
        ListView applies = list(deal, R.id.friend_apply_listview);
        applies.getAdapter().getView(0, null, applies).findViewById(R.id.agree).performClick();
        waitFor(() -> new APP_url().getFriend(token()).getJSONArray("data").size() == 1);
        // Pausing and resuming the older screen must refetch the list; after the accept it has no
        // pending rows left.
        other.pause().resume();
        ListView handled = (ListView) other.get().findViewById(R.id.friend_apply_listview);
        waitFor(() -> handled.getAdapter().getCount() == 0);
        friendlytab mine = Robolectric.buildActivity(friendlytab.class, openFromMainTab("觅友")).setup().get();
        // The friend list lives in a fragment, so the test waits until exactly one fragment exists
        // and has its view before looking up the list.
        waitFor(() -> mine.getSupportFragmentManager().getFragments().size() == 1
                && mine.getSupportFragmentManager().getFragments().get(0).getView() != null);
        ListView friends = list(mine, R.id.friend_listview);
        assertEquals(A, ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.friend_name)).getText().toString());
        login(A, "secret1");
        assertEquals(B, new APP_url().getFriend(token()).getJSONArray("data").getJSONObject(0).getJSONObject("friend").getString("nickName"));
    }

    @Test
    public void moodIsPostedLikedOnceRepliedAndDeletedByItsAuthor() throws Exception {
        int[] ids = friends();
        MyFriendGroupActivity circle = Robolectric.buildActivity(MyFriendGroupActivity.class).setup().get();
        click(circle, R.id.friend_group_camera);
        PublishMoodActivity mood = Robolectric.buildActivity(PublishMoodActivity.class, shadowOf(circle).getNextStartedActivity()).setup().get();
        click(mood, R.id.publish_comment_btn);
        assertEquals("内容不能为空", latestToast());
        android.widget.EditText text = (android.widget.EditText) mood.findViewById(R.id.publish_mood_edit);
        // Fills the field with exactly 100 copies of one character, the limit the counter below
        // reports.
        text.setText(new String(new char[100]).replace('\0', '好'));
        assertEquals("100/100", ((TextView) mood.findViewById(R.id.publish_mood_num)).getText().toString());
        text.setSelection(100);
        // Commits one more character through an input connection, as a keyboard would; the field
        // stays at 100 characters, does not contain the new one, and keeps the cursor at the end.
        text.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("多", 1);
        assertEquals(100, text.length());
        assertTrue(!text.getText().toString().contains("多"));
        assertEquals("100/100", ((TextView) mood.findViewById(R.id.publish_mood_num)).getText().toString());
        assertEquals(100, text.getSelectionStart());
        text.setSelection(0);
        // Inserting at the start of a full field is also refused, and the cursor stays at 0.
        text.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("多", 1);
        assertEquals(0, text.getSelectionStart());
        type(mood, R.id.publish_mood_edit, "今天的新裙子");
        click(mood, R.id.publish_mood_add_picture);
        Intent gallery = shadowOf(mood).getNextStartedActivity();
        Uri uri = Uri.parse("content://media/external/images/media/11");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×40 PNG is registered under the gallery URI, so the result handed back to the screen
        // resolves to real image data.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(mood).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        click(mood, R.id.publish_comment_btn);
        waitForToast("发表成功");

        login(B, "secret1");
        MyFriendGroupActivity feed = Robolectric.buildActivity(MyFriendGroupActivity.class).setup().get();
        ListView posts = ((PullToRefreshListView) feed.findViewById(R.id.myfriend_group_listview)).getRefreshableView();
        waitFor(() -> OrdersTest.rows(posts) != null && OrdersTest.rows(posts).getCount() == 1);
        View post = OrdersTest.rows(posts).getView(0, null, posts);
        assertEquals("今天的新裙子", ((TextView) post.findViewById(R.id.tv_dichan_description)).getText().toString());
        post.findViewById(R.id.friendly_dianzhan).performClick();
        waitForToast("点赞成功");
        // Each like click uses a freshly built row; the second click on the same post is refused
        // with the already-liked toast.
        OrdersTest.rows(posts).getView(0, null, posts).findViewById(R.id.friendly_dianzhan).performClick();
        waitForToast("已经点过赞了");
        OrdersTest.rows(posts).getView(0, null, posts).findViewById(R.id.tv_huifu).performClick();
        // The reply screen is started through the application context, so its intent is taken from
        // the application's record of started activities.
        ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        type(reply, R.id.reply_comment, "好看！");
        click(reply, R.id.tijiao_reply);
        // The server copy of A's post must end up with one reply, one like and the one picture
        // that was attached.
        waitFor(() -> topics(ids[0]).getJSONObject(0).getJSONArray("replies").size() == 1);
        assertEquals(1, topics(ids[0]).getJSONObject(0).getJSONArray("likes").size());
        assertEquals(1, topics(ids[0]).getJSONObject(0).getJSONArray("images").size());
        // Adds a second post with no pictures; the list shows newest first, so it becomes row 0
        // and the richer post row 1.
        new APP_url().postTopic(token(), "路过", (String[]) null);
        MyFriendGroupActivity again = Robolectric.buildActivity(MyFriendGroupActivity.class).setup().get();
        ListView reloaded = ((PullToRefreshListView) again.findViewById(R.id.myfriend_group_listview)).getRefreshableView();
        waitFor(() -> OrdersTest.rows(reloaded) != null && OrdersTest.rows(reloaded).getCount() == 2);
        View rich = OrdersTest.rows(reloaded).getView(1, null, reloaded);
        // Row 0 is drawn into the view row 1 used, so pictures, likes and comments left over from
        // the richer post must be cleared or hidden.
        View plain = OrdersTest.rows(reloaded).getView(0, rich, reloaded);
        assertEquals(0, ((android.view.ViewGroup) plain.findViewById(R.id.ll_dichan_project_pic)).getChildCount());
        assertEquals(View.GONE, plain.findViewById(R.id.like_layout).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.ll_pinglun_content).getVisibility());
        // Drawing the richer post back into the reused view must show its comments again.
        rich = OrdersTest.rows(reloaded).getView(1, plain, reloaded);
        assertEquals(View.VISIBLE, rich.findViewById(R.id.ll_pinglun_content).getVisibility());
        OrdersTest.rows(reloaded).getView(1, null, reloaded).findViewById(R.id.tv_huifu).performClick();
        ReplyCommentActivity replied = Robolectric.buildActivity(ReplyCommentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Opening the reply screen for the richer post shows who liked it and its one existing
        // reply.
        assertEquals(B + "点了赞", ((TextView) replied.findViewById(R.id.like_layout_txt)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) replied.findViewById(R.id.ll_pinglun_content)).getChildCount());

        login(A, "secret1");
        MySelfFriendGroupActivity mine = Robolectric.buildActivity(MySelfFriendGroupActivity.class,
                new Intent().putExtra("groupid", ids[0])).setup().get();
        ListView own = ((PullToRefreshListView) mine.findViewById(R.id.myself_friend_listview)).getRefreshableView();
        waitFor(() -> OrdersTest.rows(own) != null && OrdersTest.rows(own).getCount() == 1);
        OrdersTest.rows(own).getView(0, null, own).findViewById(R.id.delete_my_mood).performClick();
        // Deleting asks for confirmation in a dialog; only its positive button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> topics(ids[0]).isEmpty());
        // The screen must drop the row itself, not only the server copy.
        waitFor(() -> OrdersTest.rows(own).getCount() == 0);

        serverUnreachable();
        Robolectric.buildActivity(MyFriendGroupActivity.class).setup();
        waitForToast("加载失败，请重试");
        // When the feed cannot reach the server, it shows the failure toast and must not leave its
        // loading dialog on screen.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownMoodsPageOnAPullAndAReusedRowShowsItsOwnPicture() throws Exception {
        login(A, "secret1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The first post carries one picture as Base64 text with default flags; the ten that
        // follow have none, for 11 posts in all.
        new APP_url().postTopic(token(), "第一条", new String[]{android.util.Base64.encodeToString(png.toByteArray(), 0)});
        for (int i = 2; i <= 11; i++) {
            new APP_url().postTopic(token(), "第" + i + "条", (String[]) null);
        }
        MySelfFriendGroupActivity mine = Robolectric.buildActivity(MySelfFriendGroupActivity.class,
                new Intent().putExtra("groupid", id())).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.myself_friend_listview);
        ListView own = pull.getRefreshableView();
        // The first load shows 10 posts and pulling adds the 11th, which is the oldest and
        // therefore the one with the picture, at index 10.
        waitFor(() -> OrdersTest.rows(own) != null && OrdersTest.rows(own).getCount() == 10);
        pull(pull);
        waitFor(() -> OrdersTest.rows(own).getCount() == 11);
        View withPicture = OrdersTest.rows(own).getView(10, null, own);
        assertEquals(View.VISIBLE, withPicture.findViewById(R.id.myself_friend_picture).getVisibility());
        // Row 0 drawn into the picture row's view must hide the picture rather than keep the old
        // one.
        View reused = OrdersTest.rows(own).getView(0, withPicture, own);
        assertEquals(View.GONE, reused.findViewById(R.id.myself_friend_picture).getVisibility());

        OrdersTest.rows(own).getView(0, null, own).findViewById(R.id.delete_my_mood).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Deleting the newest post leaves 10 on the server and 10 rows in the list.
        waitFor(() -> topics(id()).size() == 10);
        waitFor(() -> OrdersTest.rows(own).getCount() == 10);
    }

    private JSONArray topics(int member) throws Exception {
        return new APP_url().getTopic(token(), member, "", "").getJSONArray("data");
    }

    @Test
    public void contactsHoldingAMembersPhoneOfferThatMember() throws Exception {
        // Registers Contacts under the contacts authority, so every phone-book query the screen
        // makes reaches it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        register(B, "secret1");
        login(A, "secret1");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        Contacts.handedOut.clear();
        click(add, R.id.contract_friend_btn);
        // Loading the phone book makes exactly three queries and must close every cursor it gets.
        assertEquals(3, Contacts.handedOut.size());
        for (Cursor c : Contacts.handedOut) {
            assertTrue("the phone book's cursors are closed", c.isClosed());
        }
        ListView contacts = list(add, R.id.contract_friend_listview);
        View row = contacts.getAdapter().getView(0, null, contacts);
        // The contact row shows B's phone, which came from the provider's "phones" query.
        assertTrue(((TextView) row.findViewById(R.id.contact_phone)).getText().toString().contains(B));
        row.findViewById(R.id.contact_apply).performClick();
        login(B, "secret1");
        // The apply sent from the contact row shows up as B's single pending application.
        waitFor(() -> new APP_url().getFriendApply(token(), true).getJSONArray("data").size() == 1);
    }
}
