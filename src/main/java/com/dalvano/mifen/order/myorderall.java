/*
 * Hosts the order tabs and counts, from one unfiltered order request, how many orders fall under
 * each of four statuses so each tab can be flagged when it is non-empty. onCreate wires the
 * customer-service button to open a web page and the back button to finish, then starts the count.
 * getOrderAsyn resets the counters, tallies the response and calls start(), and supplyTabs turns
 * each count into a tab flag. The quanbu tab can trigger a recount through onFragmentInteraction.
 */
package com.dalvano.mifen.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cysazo.mefans.R;
import com.dalvano.fragment.ui.IndicatorFragmentActivity2;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class myorderall extends IndicatorFragmentActivity2 implements quanbu.OnFragmentInteractionListener{
    private ImageView img_setback;
    APP_url mApp = new APP_url();
    SharedPreferences sp;

    /**
     * one to four hold the counts for statuses "040201" to "040204"; four counts only orders not
     * yet evaluated.
     */
    private int one, two, three, four, five;
    private int type1;

    /* 客服页面地址，在浏览器中打开 */
    private static final String url = "http://p.qiao.baidu.com//im/index?siteid=YOUR_SITE_ID&ucid=YOUR_UCID";
    private ImageView mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_all);
        sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
        mService = (ImageView) findViewById(R.id.service_user);
        // Opens the page with an ACTION_VIEW intent in the browsable category, so a browser
        // handles it.
        mService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);

            }
        });
        img_setback = (ImageView) findViewById(R.id.myorder_setback);
        img_setback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The count is fetched on create; onResume does not reload it.
        getOrderAsyn();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Each status tab's flag is true exactly when its count is non-zero, and the count is
        // passed along: three = 2 gives the daishouhuo tab flag true and count 2.
        if (tabs != null) {
            tabs.clear();
            tabs.add(new TabInfo(0, getString(R.string.all), false, quanbu.class,0));
            if (one == 0) {
                tabs.add(new TabInfo(1, getString(R.string.obligation), false, daifukuan.class,one));
            } else {
                tabs.add(new TabInfo(1, getString(R.string.obligation), true, daifukuan.class,one));
            }
            if (two == 0) {
                tabs.add(new TabInfo(2, getString(R.string.daifahuo), false, daifahuo.class,two));
            }else {
                tabs.add(new TabInfo(2, getString(R.string.daifahuo), true, daifahuo.class,two));

            }
            if (three==0) {
                tabs.add(new TabInfo(3, getString(R.string.daishouhuo), false, daishouhuo.class,three));
            } else {
                tabs.add(new TabInfo(3, getString(R.string.daishouhuo), true, daishouhuo.class,three));


            }
            if (four==0){
                tabs.add(new TabInfo(4, getString(R.string.daipingjia), false, daipingjia.class,four));
            }else {
                tabs.add(new TabInfo(4, getString(R.string.daipingjia), true, daipingjia.class,four));

            }

            // The result is the launching intent's "type" extra, 0 when absent; with a null list
            // the previous type1 is returned.
            type1 = getIntent().getIntExtra("type", 0);
        }
        return type1;
    }

    /**
     * 全部
     */
    public void getOrderAsyn() {
        AsyncTask<Object, Void, JSONObject> asyn = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                JSONObject order = null;
                try {
                    // Empty status filter and empty page, with page size "100".
                    order = mApp.getOrder(sp.getString("logintoken", null), "",
                            "", "", "" + "", "" + "100");
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return order;
            }

            @Override
            protected void onPostExecute(JSONObject dt) {
                super.onPostExecute(dt);
                if (dt != null) {
                    // optJSONArray yields null for a missing "data", which skips the recount and
                    // start().
                    JSONArray array = dt.optJSONArray("data");
                    if (array != null) {
                        // recount from scratch on every reload
                        one = 0;
                        two = 0;
                        three = 0;
                        four = 0;
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            String status = data.getString("status");
                            if (status.equals("040201")) {
                                one++;
                            } else if (status.equals("040202")) {
                              two++;

                            } else if (status.equals("040203")) {
                               three++;

                            } else if (status.equals("040204")) {
                                // For "040204", only orders not yet evaluated are counted, the
                                // same rows daipingjia keeps.
                                if (!data.getBoolean("isEvaluation")) {
                                   four++;
                                }
                            } else if (status.equals("040205")) {

                            }
                        }
                        // start() runs only after all four counters hold this response's totals.
                        start();
                    }
                }
            }

        };
        asyn.execute();
    }

    @Override
    public void onFragmentInteraction() {
        // Each interaction from the quanbu tab re-fetches and recounts.
        getOrderAsyn();
    }

}
