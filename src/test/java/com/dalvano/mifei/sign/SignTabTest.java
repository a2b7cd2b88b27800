/*
 * Drives the sign-in screen through its sign-up, sign-in, password-reset and QQ-binding flows,
 * checking the toasts it shows, the prefs it writes and what the server then accepts. Each test
 * opens the screen from the main tab and fills fields with the inherited type and click helpers.
 * The helpers run in a fixed order: askCode opens the sign-up tab and requests an SMS code, and
 * signUp then fills the code and both passwords on that same activity and submits. SMS codes are
 * read back from the server with lastSmsCode, so no test has to know a code in advance.
 */
package com.dalvano.mifei.sign;

import android.content.Intent;

import com.cysazo.mefans.R;
import com.dalvano.main.ShopTest;
import com.dalvano.mifen.http.APP_url;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignTabTest extends ShopTest {
    private static final String PHONE = "13800000001";

    /**
     * Builds the activity from the intent the main tab produces for its sign-in entry, so it
     * starts with the extras a real launch would carry.
     */
    private signtab openSignTab() {
        Intent intent = openFromMainTab("登录 / 注册");
        return Robolectric.buildActivity(signtab.class, intent).setup().get();
    }

    /** Opens the sign-up tab, asks for a code and returns the activity with the phone filled in. */
    private signtab askCode(String phone) throws Exception {
        signtab sign = openSignTab();
        click(sign, R.id.tab_signup);
        // The sign-up tab is only ready once a token is stored in the prefs and the code button
        // exists; typing or clicking before then could hit a missing view.
        waitFor(() -> prefs().getString("token", null) != null && sign.findViewById(R.id.getSMS) != null);
        type(sign, R.id.onkeysign_tellphone, phone);
        click(sign, R.id.getSMS);
        return sign;
    }

    private void signUp(signtab sign, String code, String password, String confirm) {
        type(sign, R.id.yanzhengma_ed, code);
        type(sign, R.id.password_ed, password);
        type(sign, R.id.confirm_ed, confirm);
        click(sign, R.id.onekey_button);
    }

    @Test
    public void newPhoneSignsUpWithTheLoggedCode() throws Exception {
        signtab sign = askCode(PHONE);
        // The code is sent asynchronously, so the test waits until the server has logged one for
        // this phone before reading it.
        waitFor(() -> lastSmsCode(PHONE) != null);
        signUp(sign, lastSmsCode(PHONE), "secret1", "secret1");
        waitForToast("注册成功");
        // A finishing activity shows that the screen closes itself after a successful sign-up.
        assertTrue(sign.isFinishing());
        // Logs in directly through APP_url to show the password was stored, not just that the
        // toast appeared.
        assertTrue(new APP_url().login("", PHONE, "secret1").getBoolean("status"));
    }

    @Test
    public void signUpRefusesWrongCodeExistingPhoneAndUnequalPasswords() throws Exception {
        signtab sign = askCode(PHONE);
        waitFor(() -> lastSmsCode(PHONE) != null);
        // Picks "000000" unless that happens to be the real code, in which case it uses "111111",
        // so the code sent is always wrong.
        signUp(sign, "000000".equals(lastSmsCode(PHONE)) ? "111111" : "000000", "secret1", "secret1");
        waitForToast("验证码错误");

        // A fresh activity asks for a second code; waiting until two SMS have been sent makes
        // lastSmsCode return the new one rather than the first.
        signtab again = askCode(PHONE);
        waitFor(() -> smsSent(PHONE) == 2);
        signUp(again, lastSmsCode(PHONE), "secret1", "other22");
        waitForToast("注册失败");

        // Once the phone is registered, asking for a code is refused with the user-exists toast
        // instead of sending an SMS.
        register(PHONE, "secret1");
        askCode(PHONE);
        waitForToast("用户已存在");
    }

    @Test
    public void memberLogsInAndThePrefsHoldItsKeys() throws Exception {
        register(PHONE, "secret1");
        signtab sign = openSignTab();
        type(sign, R.id.login_phone, PHONE);
        type(sign, R.id.login_password, "wrong");
        click(sign, R.id.login_btn);
        waitForToast("密码错误");
        // A wrong password must leave no login token behind.
        assertNull(prefs().getString("logintoken", null));

        // The same activity is reused, so the phone typed earlier is still in its field and only
        // the password changes.
        type(sign, R.id.login_password, "secret1");
        click(sign, R.id.login_btn);
        waitForToast("登录成功");
        // After a real login the prefs hold the server's member keys: a token starting "u-", the
        // phone as both cellphone and username, a positive id, a link containing "/fan/" and a
        // point balance of 0 for a new member.
        assertTrue(prefs().getString("logintoken", "").startsWith("u-"));
        assertEquals(PHONE, prefs().getString("cellphone", null));
        assertTrue(prefs().getInt("id", 0) > 0);
        assertEquals(PHONE, prefs().getString("username", null));
        assertTrue(prefs().getString("link", "").contains("/fan/"));
        assertEquals(0, prefs().getInt("point", -1));
        assertTrue(sign.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAfterTheCodeIsChecked() throws Exception {
        register(PHONE, "secret1");
        signtab sign = openSignTab();
        type(sign, R.id.login_phone, PHONE);
        click(sign, R.id.forget_password);
        waitForToast("验证码已发送");
        // The code field is filled with the last code the server logged for this phone after the
        // forgotten-password request.
        type(sign, R.id.forget_code, lastSmsCode(PHONE));
        click(sign, R.id.forget_next);
        waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null);
        // The reset screen receives the phone through the "cellphone" extra; the same intent is
        // then used to build it.
        Intent intent = shadowOf(sign).getNextStartedActivity();
        assertEquals(PHONE, intent.getStringExtra("cellphone"));

        ResetPassWordActivity reset = Robolectric.buildActivity(ResetPassWordActivity.class, intent).setup().get();
        type(reset, R.id.new_psw, "newpass");
        type(reset, R.id.ensure_new_psw, "newpass");
        click(reset, R.id.ensure);
        waitForToast("重置密码成功");

        // Back on the original sign-in activity, the new password has to log in, which proves the
        // reset reached the server.
        type(sign, R.id.login_password, "newpass");
        click(sign, R.id.login_btn);
        waitForToast("登录成功");
    }

    @Test
    public void qqAccountIsBoundToTheMembersPhone() throws Exception {
        register(PHONE, "secret1");
        signtab sign = openSignTab();
        click(sign, R.id.login_qq);
        // The QQ button starts the binding screen at once, with "QQ" as the name extra and the QQ
        // user id as "userId".
        Intent intent = shadowOf(sign).getNextStartedActivity();
        assertEquals("QQ", intent.getStringExtra("name"));
        String qqId = intent.getStringExtra("userId");

        OneKeyRegistTwoActivity bind = Robolectric.buildActivity(OneKeyRegistTwoActivity.class, intent).setup().get();
        type(bind, R.id.onkeysign_tellphone, "13900000009");
        click(bind, R.id.onekey_button);
        // An unregistered phone is refused, and the same screen then accepts a registered one.
        waitForToast("用户还未注册，请注册后绑定");
        type(bind, R.id.onkeysign_tellphone, PHONE);
        click(bind, R.id.onekey_button);
        waitForToast("绑定成功");
        // The server log records the binding as a line starting "bound QQ <userId> to ", which
        // ties the QQ id from the intent to a member.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("bound QQ " + qqId + " to ")));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
