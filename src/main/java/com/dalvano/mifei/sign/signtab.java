/*
 * Runs the sign-in screen: switching between the login panel and a sign-up fragment added on first
 * use, phone and password login, a two-step forgotten-password flow, and third-party sign-in.
 * Network calls go through APP_url on AsyncTasks, each sending the stored "token" read from the
 * preference file opened in onCreate, and results are handled back on the main thread. A
 * successful login saves the login token and member fields through putMember and closes the
 * screen. The forgotten-password flow first checks that the phone is registered and sends an SMS,
 * then verifies the code and hands the phone and returned salt to the reset screen.
 */
package com.dalvano.mifei.sign;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifen.http.APP_url;
import com.sharesdk.login.ThirdPartySignIn;

import net.sf.json.JSONObject;

/**
 * 登录页：手机号密码登录、注册（SignUpFragment）、忘记密码、QQ 与微信登录绑定手机号
 */
public class signtab extends FragmentActivity implements View.OnClickListener {
    private EditText mPhoneEd, mPasswordEd, mCodeEd;
    private View mLoginPanel, mSignUpPanel;
    private SharedPreferences sp;
    /**
     * One client for all requests; it keeps no fields, so calls from different tasks share nothing
     * through it.
     */
    private APP_url mApp = new APP_url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signtab);
        // The same file holds the token sent with every request here and, after login, the login
        // token and member details.
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mPhoneEd = (EditText) findViewById(R.id.login_phone);
        mPasswordEd = (EditText) findViewById(R.id.login_password);
        mCodeEd = (EditText) findViewById(R.id.forget_code);
        mLoginPanel = findViewById(R.id.login_panel);
        mSignUpPanel = findViewById(R.id.signup_container);
        // All of these go to onClick below, which tells them apart by id.
        int[] ids = {R.id.sign_back, R.id.tab_login, R.id.tab_signup, R.id.login_btn, R.id.forget_password,
                R.id.forget_next, R.id.login_qq, R.id.login_wechat};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click so login and both forgot-password steps use the phone field as it
        // stands at that moment.
        String phone = mPhoneEd.getText().toString();
        switch (v.getId()) {
            case R.id.sign_back:
                finish();
                break;
            case R.id.tab_login:
                mLoginPanel.setVisibility(View.VISIBLE);
                mSignUpPanel.setVisibility(View.GONE);
                break;
            case R.id.tab_signup:
                mLoginPanel.setVisibility(View.GONE);
                mSignUpPanel.setVisibility(View.VISIBLE);
                // The fragment is added only on the first switch to sign-up; later switches just
                // show the container again, keeping what was typed.
                if (getSupportFragmentManager().findFragmentById(R.id.signup_container) == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.signup_container, new SignUpFragment()).commit();
                }
                break;
            case R.id.login_btn:
                String password = mPasswordEd.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                } else {
                    loginAsyn(phone, password);
                }
                break;
            case R.id.forget_password:
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // A null code selects the send-SMS step in forgetAsyn.
                    forgetAsyn(phone, null);
                }
                break;
            case R.id.forget_next:
                // The code is passed as typed; any non-null value, even an empty one, selects the
                // verify step.
                forgetAsyn(phone, mCodeEd.getText().toString());
                break;
            case R.id.login_qq:
            case R.id.login_wechat:
                // Both buttons share one handler; the clicked id picks the platform name passed to
                // authorize, and on completion the returned user id and platform name go to the
                // binding screen.
                ThirdPartySignIn.authorize(this, v.getId() == R.id.login_qq ? "QQ" : "Wechat", new ThirdPartySignIn.Callback() {
                    @Override
                    public void onComplete(String platform, String userId) {
                        Intent intent = new Intent(signtab.this, OneKeyRegistTwoActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("name", platform);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * 存服务器返回的会员信息（昵称、头像、觅豆等）
     */
    public static SharedPreferences.Editor putMember(SharedPreferences.Editor editor, JSONObject m) {
        // Returns the editor uncommitted so the caller can chain more puts and commit once; the
        // avatar is stored under both "userimage" and "image". Uses the required getters, so each
        // listed field must be present in m.
        return editor.putString("cellphone", m.getString("cellPhone"))
                .putInt("id", m.getInt("id"))
                .putString("username", m.getString("nickName"))
                .putString("userimage", m.getString("avatar"))
                .putString("image", m.getString("avatar"))
                .putString("link", m.getString("link"))
                .putString("erweima", m.getString("erweima"))
                .putInt("point", m.getInt("point"));
    }

    public void loginAsyn(final String phone, final String password) {
        // Any exception in the request becomes null, and json() also returns null for an error
        // status or a non-JSON body, so all of these are reported alike as a network failure.
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    return mApp.login(sp.getString("token", ""), phone, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res == null) {
                    Toast.makeText(signtab.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else if (!res.getBoolean("status")) {
                    // A reply with status false shows the server's msg, or the fallback text when
                    // msg is absent.
                    Toast.makeText(signtab.this, res.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject m = res.getJSONObject("data");
                    // The login token is put first and the member fields follow on the same
                    // editor, written together by one synchronous commit before the screen closes.
                    putMember(sp.edit().putString("logintoken", m.getString("access_token")), m).commit();
                    Toast.makeText(signtab.this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 忘记密码：没有验证码时发送短信，有验证码时校验，通过后去重置密码
     */
    public void forgetAsyn(final String phone, final String code) {
        // Both steps run in one task; whether code is null decides which request is sent and how
        // the reply is read.
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    String token = sp.getString("token", "");
                    if (code == null) {
                        // The SMS is sent only when the exists check returns data true; a false or
                        // null check is returned as is, so onPostExecute reports not registered or
                        // a network failure.
                        JSONObject exists = mApp.queryByPhone(token, phone);
                        if (exists == null || !exists.getBoolean("data")) {
                            return exists;
                        }
                        return mApp.getSMS(token, phone);
                    }
                    return mApp.verifySMS(token, phone, code);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res == null) {
                    Toast.makeText(signtab.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else if (code == null) {
                    // In the send step either reply, the exists check or the SMS request, is read
                    // through its data field: true is shown as sent, false as not registered.
                    Toast.makeText(signtab.this, res.getBoolean("data") ? "验证码已发送" : "用户还未注册", Toast.LENGTH_SHORT).show();
                } else if (res.getBoolean("data")) {
                    Intent intent = new Intent(signtab.this, ResetPassWordActivity.class);
                    intent.putExtra("cellphone", phone);
                    // The salt from a successful verify is handed to the reset screen along with
                    // the phone, which needs both to reset the password.
                    intent.putExtra("salt", res.getString("salt"));
                    startActivity(intent);
                } else {
                    Toast.makeText(signtab.this, "验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
