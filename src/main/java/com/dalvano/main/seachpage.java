/*
 * Search screen: the search button queries with the typed keyword and no filters, while the filter
 * popup calls back through getGoods with its selections, and both paths end in searchAsyn. Results
 * are fetched on a background task, turned into GoodsInfo rows and set on the list view.
 */
package com.dalvano.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.adapter.TodayBarginAdapter.TodayBarginRecycleViewAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.pop.filterpop;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;

/**
 * 搜索页：按关键字搜索商品，筛选（类型、属性、品牌、价格）缩小结果，点一行打开商品页
 */
public class seachpage extends Activity implements View.OnClickListener, filterpop.DismissPopfiflter {
    private EditText mKeyword;
    private ListView mListView;
    private TodayBarginRecycleViewAdapter mAdapter;
    private filterpop mFilterPop;
    private SharedPreferences sp;
    private APP_url mApp = new APP_url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seachpage);
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mKeyword = (EditText) findViewById(R.id.search_keyword);
        mListView = (ListView) findViewById(R.id.search_listview);
        mAdapter = new TodayBarginRecycleViewAdapter(this);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_filter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_btn:
                // An unfiltered search sends type and brand as "0" and attributes and prices as
                // empty strings.
                searchAsyn("0", "0", "", "", "");
                break;
            case R.id.search_filter:
                // The popup is built on first use, and the same instance is shown afterwards.
                if (mFilterPop == null) {
                    mFilterPop = new filterpop(this, this);
                }
                // Shown over the window's decor view, anchored to the right side.
                mFilterPop.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
                break;
        }
    }

    @Override
    public void getGoods(String typeId, String brandId, String attrIds, String startPrice, String endPrice) {
        // mFilterPop is already set here, because this callback comes from the popup that onClick
        // created and showed; it is dismissed before the new search.
        mFilterPop.dismiss();
        searchAsyn(typeId, brandId, attrIds, startPrice, endPrice);
    }

    public void searchAsyn(final String typeId, final String brandId, final String attrIds, final String startPrice,
                           final String endPrice) {
        // The keyword is read on the main thread before the task starts, so the search uses the
        // text present at that moment.
        final String keyword = mKeyword.getText().toString().trim();
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Always asks for page "1" with "50" items, so only the first page of results
                    // is requested.
                    return mApp.searchGoods(sp.getString("token", null), keyword, typeId, brandId, attrIds, startPrice,
                            endPrice, "1", "50");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                // A missing reply and a reply with status false show the same network message.
                if (res == null || !res.getBoolean("status")) {
                    Toast.makeText(seachpage.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray array = res.getJSONArray("data");
                ArrayList<GoodsInfo> list = new ArrayList<GoodsInfo>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject god = array.getJSONObject(i);
                    GoodsInfo info = new GoodsInfo();
                    // The numeric id is stored as a string.
                    info.setGoodsId("" + god.getInt("id"));
                    info.setGoodsName(god.getString("shopTitle"));
                    info.setGoodsImg(god.getString("coverImg"));
                    info.setGoodsSalePrice(god.getDouble("salePrice"));
                    list.add(info);
                }
                if (list.isEmpty()) {
                    // An empty result still replaces the adapter data below, so earlier results
                    // disappear.
                    Toast.makeText(seachpage.this, "没有找到相关商品", Toast.LENGTH_SHORT).show();
                }
                mAdapter.setData(list);
                // The adapter is set again on every search, which also takes the list back to its
                // first row.
                mListView.setAdapter(mAdapter);
            }
        }.execute();
    }
}
