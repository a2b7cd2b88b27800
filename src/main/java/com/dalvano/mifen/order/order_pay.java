/*
 * Payment page for one order. The order number comes from the launching Intent, and orderAsyn
 * fetches the amount and status. The pay button hands the number and amount to PayService. When
 * PayService reports success, paidAsyn tells the server the order is paid, and the page closes
 * only once the server confirms.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifei.listadapter.order_list_adapter;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Order;
import com.pay.PayService;

import net.sf.json.JSONObject;

/**
 * 支付页：显示订单号和应付金额，通过支付服务付款，付款成功后告诉服务器
 */
public class order_pay extends Activity implements View.OnClickListener {
    private String mOrderNo;
    /**
     * Null until orderAsyn succeeds; it is the totalPrice string from the server and is passed to
     * PayService unchanged.
     */
    private String mAmount;
    private TextView mNoTxt, mAmountTxt, mStatusTxt;
    private SharedPreferences sp;
    private APP_url mApp = new APP_url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay);
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        GoodsInfo info = getIntent().getParcelableExtra(order_info_sure.GOODSINFO);
        Order order = (Order) getIntent().getSerializableExtra(order_list_adapter.ITEM);
        // A GoodsInfo extra takes priority over an Order extra, so callers must supply at least
        // one of the two.
        mOrderNo = info != null ? info.getOrderNO() : order.getOrderNo();
        mNoTxt = (TextView) findViewById(R.id.pay_order_no);
        mAmountTxt = (TextView) findViewById(R.id.pay_amount);
        mStatusTxt = (TextView) findViewById(R.id.pay_status);
        mNoTxt.setText("订单号：" + mOrderNo);
        findViewById(R.id.pay_back).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
        orderAsyn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_back:
                finish();
                break;
            case R.id.pay_btn:
                // Payment runs in PayService; this page reacts only to the boolean it returns in
                // the callback.
                PayService.pay(this, mOrderNo, mAmount, new PayService.Callback() {
                    @Override
                    public void onResult(boolean paid) {
                        // Only a true result reaches the server call; false shows a toast and
                        // leaves the page open for another try.
                        if (paid) {
                            paidAsyn();
                        } else {
                            Toast.makeText(order_pay.this, "支付未完成", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 取订单的金额和状态
     */
    public void orderAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Unlike the refund page, a missing token is read here as null rather than an
                    // empty string.
                    return mApp.getOrderByNo(sp.getString("logintoken", null), mOrderNo);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res != null && res.getBoolean("status")) {
                    JSONObject order = res.getJSONObject("data");
                    mAmount = order.getString("totalPrice");
                    mAmountTxt.setText("应付金额：￥" + mAmount);
                    // Only status "040201" counts as unpaid; any other value, including one not
                    // listed here, is shown as paid.
                    mStatusTxt.setText("040201".equals(order.getString("status")) ? "待付款" : "已付款");
                    // The same check enables the pay button, so an order already past that status
                    // cannot be paid again from this page. When the fetch fails, the button keeps
                    // its layout state.
                    findViewById(R.id.pay_btn).setEnabled("040201".equals(order.getString("status")));
                }
            }
        }.execute();
    }

    public void paidAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Records the payment on the server for mOrderNo; it runs only after
                    // PayService has reported success.
                    return mApp.payOrder(sp.getString("logintoken", null), mOrderNo);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                // The success toast and closing of the page depend on the server's status, not on
                // the earlier PayService result.
                if (res != null && res.getBoolean("status")) {
                    Toast.makeText(order_pay.this, "支付成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(order_pay.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
