/*
 * Product page. onCreate reads a GoodsInfo from the intent and shows what it already holds, then
 * getGoodsAsyn fetches the full record. The fetch overwrites name, image and price on the same
 * mGoods object, fills the pager with the cover followed by the other pictures, stores the pack
 * text and renders the page again. The buttons either open a bottom popup, for add-to-cart or buy,
 * or start another activity with the goods id.
 */
package com.dalvano.mifen.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.CompanyList;
import com.dalvano.main.homepage2;
import com.dalvano.main.shoppingcarTwo;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.adapter.TodayBarginAdapter.TodayBarginViewPagerAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.pop.AddToShopCarPop;
import com.dalvano.mifen.pop.commoditypopochoose;

import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 商品页：商品的图片（可左右滑动）、名称、价格，加入购物车、立即购买、商品详情、评价、可试衣的店铺和购物车的入口
 */
public class commodity_info extends Activity implements View.OnClickListener {
    /**
     * Extra key for the goods id when opening the detail activity.
     */
    public static final String GOODS_ID = "goods_id";
    private GoodsInfo mGoods;
    /**
     * Null until the fetch succeeds; opening details earlier sends a null "pack" extra.
     */
    private String mPack;
    private TextView mName, mPrice;
    private ViewPager mPictures;
    private TodayBarginViewPagerAdapter mPictureAdapter;
    /**
     * Holds whichever popup was opened last; the callbacks dismiss the popup held here at the time
     * they run.
     */
    private PopupWindow popup;
    private SharedPreferences sp;
    private APP_url mApp = new APP_url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_info);
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        // Every method uses mGoods without a null check.
        mGoods = getIntent().getParcelableExtra(homepage2.GOODS);
        mName = (TextView) findViewById(R.id.commodity_name);
        mPrice = (TextView) findViewById(R.id.commodity_price);
        mPictures = (ViewPager) findViewById(R.id.commodity_pictures);
        mPictureAdapter = new TodayBarginViewPagerAdapter(this);
        mPictures.setAdapter(mPictureAdapter);
        int[] ids = {R.id.commodity_back, R.id.commodity_add_car, R.id.commodity_buy, R.id.commodity_detail, R.id.commodity_comments, R.id.commodity_stores, R.id.commodity_car};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        showGoods();
        getGoodsAsyn();
    }

    private void showGoods() {
        mName.setText(mGoods.getGoodsName());
        // A price of 0 or less shows as blank, and 59.0 shows as "￥59.0".
        mPrice.setText(mGoods.getGoodsSalePrice() > 0 ? "￥" + mGoods.getGoodsSalePrice() : "");
        // Seeds the pager with the single intent image only while it is empty, so the call after
        // the fetch does not replace the full picture list.
        if (!TextUtils.isEmpty(mGoods.getGoodsImg()) && mPictureAdapter.getCount() == 0) {
            mPictureAdapter.setData(new ArrayList<String>(Arrays.asList(mGoods.getGoodsImg())));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commodity_back:
                finish();
                break;
            case R.id.commodity_add_car:
                popup = new AddToShopCarPop(this, mGoods, new AddToShopCarPop.DismissPop() {
                    @Override
                    public void isDismiss(Boolean isDimiss) {
                        // Closes the popup only when it reports true.
                        if (isDimiss) {
                            popup.dismiss();
                        }
                    }
                });
                // Shown at the bottom of the window's decor view.
                popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.commodity_buy:
                popup = new commoditypopochoose(this, mGoods, new commoditypopochoose.DismissPop() {
                    @Override
                    public void isDismiss(Boolean isDimiss) {
                        if (isDimiss) {
                            popup.dismiss();
                        }
                    }
                });
                popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.commodity_car:
                startActivity(new Intent(this, shoppingcarTwo.class));
                break;
            case R.id.commodity_comments:
                startActivity(new Intent(this, GoodsCommentListActivity.class).putExtra("id", mGoods.getGoodsId()));
                break;
            case R.id.commodity_stores:
                startActivity(new Intent(this, CompanyList.class).putExtra(CompanyList.GOODID, mGoods.getGoodsId()));
                break;
            case R.id.commodity_detail:
                Intent detail = new Intent(this, GoodsDetailActivity.class);
                detail.putExtra(GOODS_ID, mGoods.getGoodsId());
                detail.putExtra("pack", mPack);
                startActivity(detail);
                break;
        }
    }

    /**
     * 取商品的名称、图片、价格和包装售后说明
     */
    public void getGoodsAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Uses the "token" preference and the goods id parsed as an int; any failure
                    // returns null.
                    return mApp.getGoodsPicture(sp.getString("token", null), Integer.parseInt(mGoods.getGoodsId()), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                // On null or a false status, the page keeps the data from the intent.
                if (res != null && res.getBoolean("status")) {
                    JSONObject d = res.getJSONObject("data");
                    mGoods.setGoodsName(d.getString("shopTitle"));
                    mGoods.setGoodsImg(d.getString("coverImg"));
                    mGoods.setGoodsSalePrice(d.getDouble("salePrice"));
                    mPack = d.getString("pack");
                    // The cover comes first, then the pictures in order; cover c with pictures
                    // [p1, p2] gives [c, p1, p2].
                    ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(d.getString("coverImg")));
                    for (int i = 0; i < d.getJSONArray("pictures").size(); i++) {
                        pictures.add(d.getJSONArray("pictures").getString(i));
                    }
                    mPictureAdapter.setData(pictures);
                    // setData has already run, so the pager count is non-zero and showGoods skips
                    // the seeding step.
                    showGoods();
                }
            }
        }.execute();
    }
}
