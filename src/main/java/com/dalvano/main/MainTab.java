/*
 * Home screen built in code: onCreate adds one button per destination to the entries container,
 * some of them gated behind login, and starts a client token request if none is stored. Login
 * state lives in shared preferences. "logintoken" marks a signed-in user, and keys such as
 * "username", "image" and "link" supply the entries' extras. onResume refreshes the status line
 * and member data each time the screen returns.
 */
package com.dalvano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.mifei.sign.signtab;
import com.dalvano.mifei.tool.DataUri;
import com.dalvano.mifei.webview.WebViewActivity;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.setting.MicroBlogActivity;
import com.dalvano.mifen.setting.Mydialog;
import com.dalvano.mifen.setting.Mydialog_lockpush;
import com.dalvano.mifen.setting.Mydialog_push;
import com.dalvano.mifen.setting.editmyself;
import com.dalvano.mifen.setting.versioninfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dalvano.mifen.myself.MyBespeak.MyBespeakActivity;
import com.dalvano.mifen.myself.friendlytab;
import com.dalvano.mifen.myself.midouxiangxi;
import com.dalvano.mifen.myself.sms;
import com.dalvano.mifen.order.AfterSaleService.shouhou.MyAfterSaleServiceActivity;
import com.dalvano.mifen.order.OrderEnsureActivity;
import com.dalvano.mifen.order.myorderall;
import com.dalvano.mifen.order.takebyselfaddress;
import com.dalvano.mifen.setting.MyAddress;

import net.sf.json.JSONObject;

/**
 * 主页：启动时取客户端令牌，列出各个界面的入口
 */
public class MainTab extends Activity {
    private SharedPreferences sp;
    private LinearLayout mEntries;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mEntries = (LinearLayout) findViewById(R.id.main_tab_entries);
        mStatus = (TextView) findViewById(R.id.main_tab_status);
        // Fetched only when absent, so a stored token is reused across launches. A failed fetch
        // leaves it empty, and the next launch tries again.
        if (TextUtils.isEmpty(sp.getString("token", null))) {
            getTokenAsyn();
        }
        // Buttons appear in the order they are added; the boolean marks entries that need login.
        addEntry("登录 / 注册", new Intent(this, signtab.class), false);
        addEntry("今日特价", new Intent(this, DayGoods.class), false);
        addEntry("搜索商品", new Intent(this, seachpage.class), false);
        addEntry("购物车", new Intent(this, shoppingcar.class), false);
        addEntry("收货地址", new Intent(this, MyAddress.class), false);
        addEntry("我的订单", new Intent(this, myorderall.class).putExtra("type", 0), true);
        addEntry("我的售后", new Intent(this, MyAfterSaleServiceActivity.class), true);
        addEntry("我的消息", new Intent(this, sms.class), true);
        addEntry("觅豆明细", new Intent(this, midouxiangxi.class), true);
        addEntry("我的预约", new Intent(this, MyBespeakActivity.class), true);
        addEntry("附近的店铺", new Intent(this, CompanyNearby.class), false);
        // Entries given a listener instead of an Intent run custom code, but still pass through
        // the same login gate.
        addEntry("觅友", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and image are read from preferences at click time, so they reflect the
                // latest member refresh.
                startActivity(new Intent(MainTab.this, friendlytab.class).putExtra("name", sp.getString("username", ""))
                        .putExtra("image", sp.getString("image", "")));
            }
        });
        addEntry("个人资料", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        addEntry("分享我的觅粉链接", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a 400 by 400 pixel code of the stored link each time the dialog opens.
                new Mydialog(MainTab.this, R.style.dialog2, qrCode(sp.getString("link", ""), 400)).show();
            }
        });
        addEntry("推送设置", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Mydialog_push(MainTab.this, R.style.dialog2).show();
            }
        });
        addEntry("锁屏推送", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Mydialog_lockpush(MainTab.this, R.style.dialog2).show();
            }
        });
        addEntry("版本信息", new Intent(this, versioninfo.class), false);
        // The help page address is the server base from APP_url followed by "page/help".
        addEntry("帮助中心", new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.URL, APP_url.server() + "page/help"), false);
        addEntry("微博", new Intent(this, MicroBlogActivity.class), false);
        addEntry("自提地址", new Intent(this, takebyselfaddress.class), false);
        addEntry("确认订单（手机验证）", new Intent(this, OrderEnsureActivity.class), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login screen updates the status line without
        // a restart.
        showStatus();
        if (!TextUtils.isEmpty(sp.getString("logintoken", null))) {
            getMemberAsyn();
        }
    }

    private void showStatus() {
        // Shows "未登录" when no login token is stored, otherwise the stored user name.
        mStatus.setText(TextUtils.isEmpty(sp.getString("logintoken", null)) ? "未登录" : "已登录：" + sp.getString("username", ""));
    }

    /**
     * 从服务器刷新已存的会员信息（昵称、头像、觅豆），再更新状态行
     */
    public void getMemberAsyn() {
        // The token is captured on the main thread when the request starts, so the result can be
        // matched against the token current when it ends.
        final String token = sp.getString("logintoken", null);
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    return new APP_url().getMember(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                // 期间退出或换了账号时不写
                if (res != null && res.getBoolean("status") && token.equals(sp.getString("logintoken", null))) {
                    // The result of signtab.putMember is committed before showStatus rereads the
                    // stored name.
                    signtab.putMember(sp.edit(), res.getJSONObject("data")).commit();
                    showStatus();
                }
            }
        }.execute();
    }

    /**
     * 加一个入口；needLogin 的入口在未登录时先打开登录页
     */
    private void addEntry(String name, final boolean needLogin, final View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on each click, not when the button is made, so signing in later
                // opens the gated entries without rebuilding them.
                if (needLogin && TextUtils.isEmpty(sp.getString("logintoken", null))) {
                    startActivity(new Intent(MainTab.this, signtab.class));
                } else {
                    action.onClick(v);
                }
            }
        });
        mEntries.addView(button);
    }

    private void addEntry(String name, final Intent intent, boolean needLogin) {
        addEntry(name, needLogin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same Intent instance is started on every click.
                startActivity(intent);
            }
        });
    }

    /**
     * 个人资料页：带上已存的昵称和头像
     */
    private void openProfile() {
        Intent intent = new Intent(this, editmyself.class);
        intent.putExtra("name", sp.getString("username", ""));
        intent.putExtra("image", sp.getString("image", ""));
        startActivity(intent);
    }

    /**
     * 我的觅粉链接的二维码
     */
    public static Bitmap qrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // Pixels are row major at index y * size + x, e.g. x 5, y 2 at size 400 gives 805. Set
            // modules are opaque black and the others opaque white.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure yields null, which is what the share dialog then receives.
            return null;
        }
    }

    public void getTokenAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Sends the client id, the secret and DataUri.data_now() through
                    // APP_url.token; any exception becomes null.
                    return new APP_url().token("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", DataUri.data_now());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                // Saved under "token" only when the reply has access_token, so an error reply
                // leaves the previous value.
                if (res != null && res.containsKey("access_token")) {
                    sp.edit().putString("token", res.getString("access_token")).commit();
                }
            }
        }.execute();
    }
}
