/*
 * Lists the user's orders for after-sale service and links to the help and progress-query screens.
 * The order list is fetched once, in onCreate, by a background call with empty page and size
 * values. Only orders whose status code equals "040204" are kept; each becomes an Order carrying
 * its id, number, creation time, a fixed status label and the cover images of its sub-orders, and
 * the list goes to MyAfterSaleAdapter for display.
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.setting.HelpActivity;
import com.dalvano.model.Order;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MyAfterSaleServiceActivity extends Activity {
    private PullToRefreshListView after_sale_service_listview;
    private MyAfterSaleAdapter mMyAfterSaleAdapter;
    /**
     * Replaced with a fresh list for each kept order, so no two Order objects share an image list.
     */
    private ArrayList<String> imgList;
    private SharedPreferences sp;
    private APP_url mApp=new APP_url();
    /**
     * Rebuilt from scratch on each response that has a "data" array; earlier results are dropped.
     */
    private ArrayList<Order> orderList;
    private TextView shouhoubangzhu;
    private TextView jingduchaxun;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_after_sale_service);
        sp=getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        initTitle();
        initBottom();
        initListView();
    }

    /**
     * 售后服务列表
     */
    private void initListView() {
        after_sale_service_listview= (PullToRefreshListView) findViewById(R.id.after_sale_service_listview);
        // The request starts before the adapter exists, but onPostExecute runs on the main thread
        // only after onCreate returns, so by then the adapter has been set up.
        loadListData();
        mMyAfterSaleAdapter=new MyAfterSaleAdapter(this);
        after_sale_service_listview.setAdapter(mMyAfterSaleAdapter);
    }

    private void loadListData() {
        // Empty strings for page and pageSize are passed through unchanged to getOrder.
        getOrderAsyn("","");
    }

    /**
     * 底部提供的服务
     */
    private void initBottom() {
        shouhoubangzhu= (TextView) findViewById(R.id.shouhoubangzhu);
        jingduchaxun= (TextView) findViewById(R.id.jingduchaxun);
        shouhoubangzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyAfterSaleServiceActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });
        jingduchaxun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the progress query screen, which lists the user's after-sale requests.
                Intent intent=new Intent(MyAfterSaleServiceActivity.this, QueryProgressActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initTitle() {
        findViewById(R.id.shouhoufuwu_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAfterSaleServiceActivity.this.finish();
            }
        });
    }


    public void getOrderAsyn(final String page, final String pageSize){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // Three empty filter arguments come before page and pageSize; concatenating
                    // with "" makes both strings even if they were null.
                    data=mApp.getOrder(sp.getString("logintoken",null),"","","","" + page, "" + pageSize);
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
                JSONObject data= (JSONObject) o;
                // A null response, left by a caught exception, leaves the list as it was.
                if (data!=null){
                    JSONArray orderlist=data.getJSONArray("data");
                    if (orderlist!=null){
                        orderList=new ArrayList<Order>();
                        Logs.e("测试代码"+orderlist);
                        // Every entry is visited, but only those with the matching status code
                        // become rows.
                        for (int i=0;i<orderlist.size();i++){
                            Order mOrder=new Order();
                            JSONObject dt=orderlist.getJSONObject(i);
                            // getString reads the code as text, so an entry passes only when its
                            // status is exactly "040204".
                            if (dt.getString("status").equals("040204")){
                                mOrder.setId(dt.getInt("id"));
                                // The status shown is the fixed label 已完成, not text taken from the
                                // server.
                                mOrder.setOrderStutus("已完成");
                                mOrder.setOrderNo(dt.getString("orderNo"));
                                // createTime is stored raw; the adapter swaps its "T" for a space
                                // when showing it.
                                mOrder.setOrderTime(dt.getString("createTime"));
                                JSONArray arr=dt.getJSONArray("subOrders");
                                imgList=new ArrayList<String>();
                                // Each sub-order contributes at most one image, and only when its
                                // goods object has a "coverImg" key: three sub-orders of which two
                                // carry a cover give two images.
                                for (int j=0;j<arr.size();j++){
                                    JSONObject good=arr.getJSONObject(j).getJSONObject("goods");
                                    if (good.containsKey("coverImg")){
                                        imgList.add(good.getString("coverImg"));
                                    }
                                }
                                mOrder.setOrderImg(imgList);
                                orderList.add(mOrder);
                                // Runs once per kept order with the same growing list; when no
                                // order matches, it never runs and the adapter keeps whatever it
                                // showed before.
                                mMyAfterSaleAdapter.setData(orderList);
                            }
                        }
                    }
                }
            }
        }.execute();
    }
}
