/*
 * Covers the profile and settings screens reached from the main tab: nickname, avatar from gallery
 * or camera, the nickname and points MainTab refreshes, password change with an SMS code, log-out,
 * push toggle, share dialog and help page. Server-side results are checked by logging in again
 * through APP_url and reading the member data it returns. Where Robolectric does not connect two
 * activities, the test carries intents and results between them by hand.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.MainTab;
import com.dalvano.main.ShopTest;
import com.dalvano.mifei.webview.WebViewActivity;
import com.dalvano.mifen.myself.midouxiangxi;
import com.dalvano.mifen.http.APP_url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ShopTest {
    /**
     * This is the member most tests log in as; its number also appears as the profile's name until
     * a nickname is set.
     */
    private static final String PHONE = "13800000010";

    private editmyself openProfile() throws Exception {
        return Robolectric.buildActivity(editmyself.class, openFromMainTab("个人资料")).setup().get();
    }

    private TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void newNicknameIsStoredAndShownAndAnEmptyOneRefused() throws Exception {
        login(PHONE, "secret1");
        editmyself profile = openProfile();
        assertEquals(PHONE, text(profile, R.id.username_textview).getText().toString());
        click(profile, R.id.nickname_layout);
        Intent revise = shadowOf(profile).getNextStartedActivity();
        ReviseNickNameActivity nick = Robolectric.buildActivity(ReviseNickNameActivity.class, revise).setup().get();
        type(nick, R.id.nickname_edittext, "");
        click(nick, R.id.save);
        // An empty nickname is refused with a toast.
        assertEquals("昵称不能为空!", latestToast());
        type(nick, R.id.nickname_edittext, "小觅");
        click(nick, R.id.save);
        waitForToast("修改成功!");
        // Robolectric does not pass results between activities, so the nickname screen's result
        // intent is handed to the profile here.
        shadowOf(profile).receiveResult(revise, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        assertEquals("小觅", text(profile, R.id.username_textview).getText().toString());
        // A fresh login returns the member data, so this confirms the server stored the nickname.
        assertEquals("小觅", new APP_url().login("", PHONE, "secret1").getJSONObject("data").getString("nickName"));
    }

    /** Taps the avatar and one of the two ways in its dialog; returns the intent it started. */
    private Intent avatarFrom(editmyself profile, int button) {
        click(profile, R.id.myself_header);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getButton(button).performClick();
        // The main looper is idled so that work posted by the button runs before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void avatarPickedFromTheGalleryIsStored() throws Exception {
        login(PHONE, "secret1");
        editmyself profile = openProfile();
        // The negative button leads to the gallery; the camera test uses the positive one.
        Intent gallery = avatarFrom(profile, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/9");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 50×50 PNG is served for the content URI, so the activity finds real image bytes when
        // it opens the picked URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        // The stored avatar address changes only after the upload is accepted.
        waitFor(() -> new APP_url().login("", PHONE, "secret1").getJSONObject("data").getString("avatar").contains("/img/avatar-"));

        serverUnreachable();
        // The stream is registered again because the first upload consumed the earlier one.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        waitForToast("头像上传失败，请重试");
    }

    @Test
    public void aCameraPhotoThatCannotBeSavedIsReportedNotCropped() throws Exception {
        login(PHONE, "secret1");
        editmyself profile = openProfile();
        Intent camera = avatarFrom(profile, DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // DCIM under external storage is deleted before the photo is returned; the test expects
        // the save-failure toast.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM").delete();
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        waitForToast("照片保存失败，请重试");
        // No activity is started after the failure, so the photo is never sent on to cropping.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void mainTabRefreshesTheStoredNicknameAndPointsFromTheServer() throws Exception {
        login("13700000000", "seed123");
        String token = prefs().getString("logintoken", null);
        APP_url app = new APP_url();
        // The seed member gets a nickname, an address, one cart row and an order, so MainTab has
        // server data to refresh from.
        app.putMemberInfo(token, "晚风轻语", null, null, null, null, null, null, null, null, null, null, null);
        app.postAddress(token, "510000", "510100", "510107", null, null, "天府大道1号", "张三", "13900000001", "", "", "true");
        app.shopCarByPost(token, "", "103", "1", "103", "");
        // This selects the one cart row by its id instead of passing Boolean.TRUE.
        app.shopCarByput(token, app.getShopcar(token, null).getJSONArray("data").getJSONObject(0).getInt("id"));
        app.postOrder(token, "510000", "510100", "510107", "0", "0", "天府大道1号", "张三", "", "13900000001", "0", "30",
                "040601", "0", "0", "", "040201", "");

        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        waitFor(() -> text(main, R.id.main_tab_status).getText().toString().equals("已登录：晚风轻语"));
        assertEquals("晚风轻语", text(openProfile(), R.id.username_textview).getText().toString());
        midouxiangxi points = Robolectric.buildActivity(midouxiangxi.class, openFromMainTab("觅豆明细")).setup().get();
        // After the order seeded above, the points screen is expected to show 70.
        assertEquals("70", text(points, R.id.midou_shuliang).getText().toString());
    }

    private AccountSafeActivity changePassword(boolean rightCode) throws Exception {
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        // The SMS count is taken before the tap, so the wait below ends on the new message and
        // lastSmsCode returns its code.
        long sent = smsSent(PHONE);
        click(safe, R.id.getSMS);
        waitFor(() -> smsSent(PHONE) > sent);
        type(safe, R.id.current_password, "secret1");
        type(safe, R.id.new_password, "secret2");
        type(safe, R.id.ensure_new_password, "secret2");
        String code = lastSmsCode(PHONE);
        // A wrong code is made sure to differ from the real one: "000000" unless that is the real
        // code, in which case "111111" is typed.
        type(safe, R.id.yanzhengma_ed, rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        click(safe, R.id.ensure_commit);
        return safe;
    }

    @Test
    public void passwordChangesWithTheLoggedCode() throws Exception {
        login(PHONE, "secret1");
        changePassword(false);
        waitForToast("验证码错误");
        changePassword(true);
        waitForToast("修改成功");
        // After the change, only the new password logs in.
        assertFalse(new APP_url().login("", PHONE, "secret1").getBoolean("status"));
        assertTrue(new APP_url().login("", PHONE, "secret2").getBoolean("status"));
    }

    @Test
    public void logOutClearsThePrefsAndClosesTheScreens() throws Exception {
        login(PHONE, "secret1");
        editmyself profile = openProfile();
        click(profile, R.id.log_off_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Confirming log-out empties every pref, not just the token, and finishes the profile
        // screen.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void pushIsTurnedOffAndOnAgain() throws Exception {
        openFromMainTab("推送设置");
        android.app.Dialog push = ShadowDialog.getLatestDialog();
        // The push status text is checked only after window focus is given by hand.
        push.onWindowFocusChanged(true);
        assertEquals("推送已开启", ((TextView) push.findViewById(R.id.push_info)).getText().toString());
        push.findViewById(R.id.close_push).performClick();
        assertEquals("推送已关闭", ((TextView) push.findViewById(R.id.push_info)).getText().toString());
        push.findViewById(R.id.open_push).performClick();
        assertEquals("推送已开启", ((TextView) push.findViewById(R.id.push_info)).getText().toString());
    }

    @Test
    public void shareDialogShowsTheFanLinkAndItsQrCode() throws Exception {
        login(PHONE, "secret1");
        // The stored "image" pref is removed and the server made unreachable, yet the dialog still
        // shows the link from prefs and a drawable.
        prefs().edit().remove("image").commit();
        serverUnreachable();
        openFromMainTab("分享我的觅粉链接");
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(prefs().getString("link", null), ((TextView) share.findViewById(R.id.link)).getText().toString());
        assertNotNull(((ImageView) share.findViewById(R.id.imageView1)).getDrawable());
        // MainTab.qrCode builds a code from the same link at size 100.
        assertNotNull(MainTab.qrCode(prefs().getString("link", null), 100));
    }

    @Test
    public void webPageLoadsItsAddressEachTime() throws Exception {
        Intent intent = openFromMainTab("帮助中心");
        // The page is built twice from one intent, and each build loads the help address again.
        for (int i = 0; i < 2; i++) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(APP_url.server() + "page/help",
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
