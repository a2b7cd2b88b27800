/*
 * Lets a user who arrived from a third-party sign-in link that account to an existing phone-number
 * account. On creation it fetches an access token in the background, and a Handler stores it in
 * the "token&refreshtoken" preferences. The bind button looks up the typed number with that stored
 * token. Only if the account exists does it bind the third-party id passed in the launching
 * Intent. Each network call runs in its own AsyncTask and reports back on the main thread, and a
 * touch outside a focused text field closes the soft keyboard.
 */
package com.dalvano.mifei.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifei.tool.DataUri;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class OneKeyRegistTwoActivity extends Activity {
    private EditText signup_onekey_ed;
    private Button onekey_button;
    /**
     * Shared client for the phone lookup and the bind request; the token request creates its own
     * instance.
     */
    APP_url app = new APP_url();
    private String token;
    private SharedPreferences sp;
    SharedPreferences.Editor editor;
    private LinearLayout mLinImage;
    private Dialog dialog;
    /**
     * Both come from the launching Intent: userId is sent as the third-party account, and platName
     * picks the platform code used by the bind request.
     */
    private String userId, platName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signupforonekey_three);
        // The token request starts before editor is assigned. This works because handler_token is
        // bound to the main looper and cannot run handleMessage until onCreate has returned.
        getMessageAsyn();
        initid();
        init();
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void initid() {
        onekey_button = (Button) findViewById(R.id.onekey_button);
        mLinImage = (LinearLayout) findViewById(R.id.sign_setback);
        mLinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        signup_onekey_ed = (EditText) findViewById(R.id.onkeysign_tellphone);
        // userId and platName are read once here and reused by every later bind attempt on this
        // screen.
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        platName = intent.getStringExtra("name");
        Logs.e("userid---------" + userId);
    }

    public void init() {
        onekey_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1提交手机号码,并且查询这次手机号码是否存在
                String tellphone = signup_onekey_ed.getText().toString();
                // Only starts the lookup; whether a bind follows is decided in isReginAsyn's
                // onPostExecute.
                isReginAsyn(tellphone);
                //2 存在,然后绑定，不存在提示注册
            }
        });

    }

    public void getMessageAsyn() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                getMessage();
                return null;
            }
        }.execute();
    }

    /**
     * Runs on the main thread, so the preferences are written there; commit stores the value under
     * "token", the key every request in this screen reads back from sp.
     */
    Handler handler_token = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject res_h = (JSONObject) msg.obj;
            token = res_h.getString("access_token");
            editor.putString("token", token);
            editor.commit();
        }

        ;
    };

    /**
     * Runs on the AsyncTask's worker thread and hands the response to handler_token instead of
     * touching the editor. If the request throws, the exception is only printed and no message is
     * sent, so the stored token stays as it was.
     */
    public void getMessage() {
        APP_url au = new APP_url();
        Message msg = handler_token.obtainMessage();
        try {
            JSONObject js = au.token("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", DataUri.data_now());
            msg.obj = js;
            handler_token.sendMessage(msg);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void isReginAsyn(final String cellphone) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    // The token is read from preferences at request time, with an empty string if
                    // none is stored; a ParseException or IOException leaves data null.
                    data = app.queryByPhone(sp.getString("token", ""), cellphone);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject dat = (JSONObject) o;
                Logs.e("dat--------" + dat);
                // A null result ends the flow without any message to the user.
                if (dat != null) {
                    Boolean sta = dat.getBoolean("status");
                    Boolean data = dat.getBoolean("data");
                    // Both flags must be true to bind; a false status, or a true status with false
                    // data, is treated as an unregistered number.
                    if (sta && data) {
                        // 存在然后进去绑定
                        dialog = ProgressUtil.showProgress(OneKeyRegistTwoActivity.this);
                        // QQ maps to third-party code 0 and Wechat to 2; the code and userId are
                        // forwarded to putLoginBind.
                        if (platName.equals("QQ")){
                        bindNewUserAsyn(cellphone, 0, userId);
                        } else if (platName.equals("Wechat")) {
                            bindNewUserAsyn(cellphone, 2, userId);
                        }


                    } else {
                        // 不存在 提示注册
                        Toast.makeText(OneKeyRegistTwoActivity.this, "用户还未注册，请注册后绑定", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
        //存在之后执行绑定的操作
    }

    //第三方登录绑定
    public void bindNewUserAsyn(final String cellphone, final int thirdParty, final String thirdAccount) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Starts at 0, so a thrown exception yields a non-200 result and the failure
                // toast.
                int object = 0;
                try {
                    object = app.putLoginBind(sp.getString("token", null), cellphone, thirdParty, thirdAccount);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return object;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                dialog.dismiss(); // 关闭提示框
                int coData = (int) o;
                Logs.e("data-------bind-zhanghu--" + coData);
                // Only 200 counts as a successful bind, after which the screen closes; any other
                // code keeps the user here to retry.
                if (coData == 200) {
                    Toast.makeText(OneKeyRegistTwoActivity.this, "绑定成功",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(OneKeyRegistTwoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    /**
     * 这个活动点击软键盘收起软键盘
     * @param ev
     * @return
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first press of a gesture is checked, and the event is always passed on to super
        // so normal touch handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     *  判断点击区域是否为输入框
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch falls outside it;
        // any other focused view, or none, gives false.
        boolean b = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            // Window coordinates match the event's coordinates as dispatched to the activity.
            // Example: a field at (40, 300) sized 600x80 spans x 40..640 and y 300..380, so a tap
            // at (100, 500) lies below it and returns true. The comparisons are strict, so a tap
            // exactly on an edge counts as outside.
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 点击位置如果是EditText的区域
                b = false;

            } else {
                b = true;
            }

        }
        return b;
    }

    /**
     * @Description 多种隐藏软件盘方法的其中一种
     */
    private void HideSoftInput(IBinder token) {
        // A view that is not attached to a window has a null token, and then the keyboard is left
        // alone.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
