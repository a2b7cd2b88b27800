package com.dalvano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalvano.mifen.http.APP_url;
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
        if (TextUtils.isEmpty(sp.getString("token", null))) {
            getTokenAsyn();
        }
        addEntry("登录 / 注册", new Intent(this, signtab.class), false);
        addEntry("今日特价", new Intent(this, DayGoods.class), false);
        addEntry("搜索商品", new Intent(this, seachpage.class), false);
        addEntry("购物车", new Intent(this, shoppingcar.class), false);
        addEntry("收货地址", new Intent(this, MyAddress.class), false);
        addEntry("我的订单", new Intent(this, myorderall.class).putExtra("type", 0), true);
        addEntry("我的售后", new Intent(this, MyAfterSaleServiceActivity.class), true);
        addEntry("我的消息", new Intent(this, sms.class), true);
        addEntry("觅豆明细", new Intent(this, midouxiangxi.class), true);
        addEntry("自提地址", new Intent(this, takebyselfaddress.class), false);
        addEntry("确认订单（手机验证）", new Intent(this, OrderEnsureActivity.class), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatus.setText(TextUtils.isEmpty(sp.getString("logintoken", null)) ? "未登录" : "已登录：" + sp.getString("username", ""));
    }

    /**
     * 加一个入口；needLogin 的界面在未登录时先打开登录页
     */
    private void addEntry(String name, final Intent intent, final boolean needLogin) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin && TextUtils.isEmpty(sp.getString("logintoken", null))) {
                    startActivity(new Intent(MainTab.this, signtab.class));
                } else {
                    startActivity(intent);
                }
            }
        });
        mEntries.addView(button);
    }

    public void getTokenAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    return new APP_url().token("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", DataUri.data_now());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res != null && res.containsKey("access_token")) {
                    sp.edit().putString("token", res.getString("access_token")).commit();
                }
            }
        }.execute();
    }
}
