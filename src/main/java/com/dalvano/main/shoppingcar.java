/*
 * Shows the signed-in user's shopping cart and lets them select rows, change a row's promotion,
 * enter a promotion code, delete rows, clear the cart, add suggested items and go to checkout. On
 * resume it clears the local "checktype" preferences, asks the server for the rows returned with
 * status true and sends a per-row update for each, then loads the whole cart. adapterdata turns
 * the JSON rows into GoodsInfo objects, and a new shoppingcarlistadapter is built around them on
 * every load. The adapter reports back through InfoCallBack: the selected rows and their total,
 * delete and promotion requests, and suggested goods. Most edits run as AsyncTasks whose
 * onPostExecute calls shopCarAsyn(null), so the list is rebuilt from the server afterwards;
 * getNumGoods, isCheckedAsyn and isAllCheckedAsyn do not reload.
 */
package com.dalvano.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.CustomDialog;
import com.utils.CustomPriceDialog;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.shoppingcarlistadapter;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.OrderMore;
import com.dalvano.mifen.pop.AddToShopCarPopGift;
import com.dalvano.model.GiftInfo;
import com.dalvano.model.Goods;
import com.dalvano.model.PromotInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@SuppressLint("HandlerLeak")
public class shoppingcar extends baseActivity {

    private ListView mShopCarGoodsShowListView;
    private shoppingcarlistadapter spc_listadapter;
    /**
     * Full row list, replaced by a new list on each adapterdata call and handed to the adapter.
     */
    private ArrayList<GoodsInfo> mGoodsInfo;
    /**
     * Rows last reported by the adapter through getGoodsInfo; null until the adapter first
     * reports. The total and the checkout intent are both built from it.
     */
    private ArrayList<GoodsInfo> mGoodInfo;
    /**
     * Options in the promotion popup. When the server returns any promotion, entry 0 is the
     * "不参与活动" placeholder with id 0.
     */
    private ArrayList<PromotInfo> list;
    /**
     * Scratch reference in adapterdata; each loop pass assigns a new object before adding it, so
     * rows do not share one instance.
     */
    GoodsInfo mInfo;
    GoodsInfo mGiftInfo;
    /**
     * Token preferences, bound in init. onResume reads them and runs after onCreate, so they are
     * set by then.
     */
    SharedPreferences sp;
    private LinearLayout mAllLin;
    private LinearLayout mAllNo;
    private PromotInfo proInfo;
    private PopShopCar mPopShopCar;
    private AddToShopCarPopGift mAddGift;
    private CheckBox mAllSelectBtn;
    /**
     * Callback taken from the current adapter after each successful load. It stays null until the
     * first one, which isAllCheckedAsyn checks for.
     */
    private CarItemCallBack back;
    private LinearLayout mBottomLinearLayout;
    private TextView mPayMoneyTxt;
    private Button mToPayMoney;
    private ImageView mBackgrund;
    APP_url mApp = new APP_url();
    private TextView mTextWrite;
    private TextView mCancal;
    private Button mClearShop;
    /**
     * Sum of sale price times quantity over mGoodInfo. Checkout is refused while it is 0.
     */
    private double mPayMoney;
    /**
     * Cart row id whose promotions were last requested. The promotion popup's selection handler
     * reads it, so getPromat must set it before getPromate opens the popup.
     */
    private int mShopcarid;
    /**
     * Horizontal strip filled with suggested goods by setGoodsList.
     */
    private LinearLayout mSocllLin;
    public static final String NUM="num";


    /**
     * Callback obtained from the adapter via getBack. isAllCheckedAsyn calls isCheck and
     * isAllNoCheck after select-all or clear-all, and the promotion popup passes the chosen
     * promotion id through getgiftId.
     */
    public interface CarItemCallBack extends shoppingcarTwo.CarItemCallBack {
        public void isCheck(Boolean isCheck);

        public void isAllNoCheck(Boolean isAllNo);

        public void getgiftId(int proId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData and init look up views. initData runs first, but
        // its listeners only touch fields that init assigns, and those listeners fire after both
        // have run.
        setContentView(R.layout.shoppingcar);
        initData();
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a login token only a toast is shown, and the list keeps whatever the last load
        // built.
        String loginToken = sp.getString("logintoken", null);
        Logs.e("log---------" + (loginToken != null));
        if (loginToken == null) {
            Toast.makeText(shoppingcar.this, "您还未登陆，请登录后查看", Toast.LENGTH_LONG).show();
        } else {
            // getShopCarTrue unselects the server's selected rows, so the saved ticks start empty too.
            getSharedPreferences("checktype", Context.MODE_PRIVATE).edit().clear().commit();
            getShopCarTrue();
            shopCarAsyn(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a hint to the runtime; nothing here relies on a collection happening.
        System.gc();
    }

    public void init() {
        // Must be assigned before any request task reads it; every task reads the token at run
        // time, not when the task is created.
        sp = this.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mClearShop = (Button) this.findViewById(R.id.shoppingcar_clear);
        mTextWrite = (TextView) this.findViewById(R.id.textView2);
        mCancal = (TextView) this.findViewById(R.id.cancal_shop);
        // Enters edit mode: the bottom bar with the total and checkout is hidden and the clear and
        // cancel controls appear. The cancel handler below reverses exactly these four visibility
        // changes.
        mTextWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomLinearLayout.setVisibility(View.GONE);
                mClearShop.setVisibility(View.VISIBLE);
                mCancal.setVisibility(View.VISIBLE);
                mTextWrite.setVisibility(View.GONE);
            }
        });
        mCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomLinearLayout.setVisibility(View.VISIBLE);
                mClearShop.setVisibility(View.GONE);
                mCancal.setVisibility(View.GONE);
                mTextWrite.setVisibility(View.VISIBLE);
            }
        });
        // Clearing goes through a confirmation dialog; clearShopAsyn only runs from its positive
        // button.
        mClearShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCancalAll();
            }
        });

        mBottomLinearLayout = (LinearLayout) this.findViewById(R.id.shoppingcar_bottom);
        mBackgrund = (ImageView) this.findViewById(R.id.no_shop_goods);
        // Image shown when the cart is empty; adapterdata switches between it and the bottom bar.
        Picasso.with(this).load(R.drawable.shopop).into(mBackgrund);
        // Setting a listener makes the image clickable, so taps on it are consumed and do nothing.
        mBackgrund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // These views are looked up inside the bottom bar, so mBottomLinearLayout must be bound
        // first.
        mAllSelectBtn = (CheckBox) mBottomLinearLayout.findViewById(R.id.all_select);
        mPayMoneyTxt = (TextView) mBottomLinearLayout.findViewById(R.id.pay_money_txt);
        mToPayMoney = (Button) mBottomLinearLayout.findViewById(R.id.shoppingcar_topaymoeny);


        mToPayMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a reported selection and a non-zero total. An empty selection sums to 0
                // and is refused here, and so is a selection whose prices are all zero.
                if (mGoodInfo != null && mPayMoney != 0) {
                    Intent intent = new Intent(shoppingcar.this, OrderMore.class);
                    intent.putParcelableArrayListExtra("moreOrder", mGoodInfo);
                    startActivity(intent);
                    // After OrderMore is started, each selected row's current quantity is sent to
                    // the server, one request per row. The responses are ignored.
                    for (GoodsInfo info : mGoodInfo) {
                        int num = info.getNum();
                        int id = info.getId();
                        getNumGoods(id, num);
                    }
                } else {
                    Toast.makeText(shoppingcar.this, "您还未选择商品", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    public void initData() {
        mShopCarGoodsShowListView = (ListView) findViewById(R.id.shoppingcar_listorder);
        mSocllLin = (LinearLayout) findViewById(R.id.horiz_scoll_view);
        // Lets the list view hold several checked rows at once.
        mShopCarGoodsShowListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAllLin = (LinearLayout) this.findViewById(R.id.all_check);
        // Select-all sends the request first and then switches the bottom controls. The request
        // and the UI change are independent, so the UI switches even if the request fails.
        mAllLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like clearing all, this does not reload: the adapter ticks every row once the
                // request has finished.
                isAllCheckedAsyn(true);
                mAllLin.setVisibility(View.GONE);
                mAllNo.setVisibility(View.VISIBLE);
                mAllSelectBtn.setChecked(true);
            }
        });
        mAllNo = (LinearLayout) this.findViewById(R.id.all_no_select_txt);
        // Clear-all mirrors select-all, updating the controls before the request. isAllCheckedAsyn
        // then calls back.isAllNoCheck.
        mAllNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllLin.setVisibility(View.VISIBLE);
                mAllNo.setVisibility(View.GONE);
                mAllSelectBtn.setChecked(false);
                isAllCheckedAsyn(false);
            }
        });


    }

    public void shopCarOnclick(View view) {
    }

    public void adapterdata(JSONObject jo) {
        Logs.e("jo------gouwuche--------" + jo);
        // Rows come from the response's "data" array; shopCarAsyn only calls this when "status" is
        // true.
        JSONArray dataJson = jo.getJSONArray("data");
        if (dataJson != null) {
            // A fresh list on each load means the new adapter never shares rows with the previous
            // one.
            mGoodsInfo = new ArrayList<GoodsInfo>();
            final int num = dataJson.size();
            // An empty array hides the bottom bar and shows the empty-cart image; any rows swap
            // them back.
            if (num > 0) {
                mBottomLinearLayout.setVisibility(View.VISIBLE);
                mBackgrund.setVisibility(View.GONE);
                for (int i = 0; i < num; i++) {

                    final JSONObject temp = dataJson.getJSONObject(i);
                    mInfo = new GoodsInfo();
                    // The row's own cart id, separate from the goods id read below. getNumGoods
                    // later sends it with the row's quantity.
                    mInfo.setId(temp.getInt("id"));

                    JSONObject goods = temp.getJSONObject("goods");
                    mInfo.setGoodsId(goods.getString("id"));//商品编号
                    mInfo.setGoodsName(goods.getString("shopTitle"));//标题
                    mInfo.setGoodsImg(goods.getString("coverImg"));//封面
                    mInfo.setNum(temp.getInt("quantity"));

                    //活动

                    JSONObject prmot = temp.getJSONObject("promotion");
                    // The promotion object is read for every row, but its fields are only copied
                    // when it has a title. Otherwise the GoodsInfo keeps its defaults.
                    if (prmot.containsKey("title")) {
                        mInfo.setPromationTitle(prmot.getString("title"));
                        mInfo.setPromationId(prmot.getInt("id"));
                        mInfo.setCategryCode(prmot.getString("categoryCode"));
                    }

                    // couponLog is optional; rows without it get no coupon log id.
                    if (temp.containsKey("couponLog")) {
                        JSONObject couLog = temp.getJSONObject("couponLog");
                        mInfo.setCouponLogId(couLog.getInt("id"));
                    }
                    //商品属性
                    JSONArray size = temp.getJSONArray("specs");
                    int num1 = size.size();
                    StringBuilder sb = new StringBuilder();
                    // Joins each spec as title, full-width colon, value and a space. For example,
                    // Color/Red and Size/M give "Color：Red Size：M " with a trailing space.
                    for (int j = 0; j < num1; j++) {
                        JSONObject name = size.getJSONObject(j);
                        String na = name.getString("title");
                        String vau = name.getString("valueStr");
                        sb.append(na + "：" + vau + " ");
                    }
                    mInfo.setGoodsSpec(sb.toString());
                    //总金额：subTotal 是该行小计，单价为小计除以数量
                    mInfo.setGoodsSalePrice(temp.getDouble("subTotal") / temp.getInt("quantity"));
                    JSONObject sku = temp.getJSONObject("goodsSku");
                    // The market price is read as an int, unlike the sale price above.
                    mInfo.setGoodsMarkPrice(sku.getInt("marktPrice"));
                    JSONArray gift = temp.getJSONArray("gift");
                    int giftnum = gift.size();
                    // A gift list is attached only when the row has gifts; otherwise setListGift
                    // is never called for it.
                    if (giftnum > 0) {
                        ArrayList<GiftInfo> listgift = new ArrayList<GiftInfo>();
                        for (int m = 0; m < giftnum; m++) {
                            GiftInfo giftInfo = new GiftInfo();
                            JSONObject listGift = gift.getJSONObject(m);
                            giftInfo.setId(listGift.getInt("id"));
                            JSONObject giftGoods = listGift.getJSONObject("goods");
                            giftInfo.setGiftId(giftGoods.getInt("id"));
                            giftInfo.setTitle(giftGoods.getString("shopTitle"));
                            giftInfo.setPicture(giftGoods.getString("coverImg"));
                            // Gift prices are kept as the server's string, with no parsing.
                            giftInfo.setPrice(giftGoods.getString("salePrice"));
                            listgift.add(giftInfo);
                        }
                        mInfo.setListGift(listgift);
                    }
                    mGoodsInfo.add(mInfo);
                }

            } else {
                mBottomLinearLayout.setVisibility(View.GONE);
                mBackgrund.setVisibility(View.VISIBLE);


            }

        }

        Logs.e("mGoodsinfo------------" + mGoodsInfo.size());
        // With no rows the edit toggle stops receiving taps. Nothing shown here makes it clickable
        // again on a later load.
        if (mGoodsInfo.size() == 0) {
            mTextWrite.setClickable(false);

        }
    }

    /**
     * Sends a new quantity for one cart row. Exceptions are only printed, and onPostExecute does
     * nothing, so a failure is silent.
     */
    public void getNumGoods(final int id, final int quantity) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject jb = null;
                try {
                    jb = mApp.shopCarByputTwo(sp.getString("logintoken", null), id, quantity);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jb;

            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);


            }
        }.execute();

    }

    public void getPromate(final int produceId) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject jb = null;
                try {
                    // Reads the value stored under "token", a different key from the "logintoken"
                    // the other requests use.
                    jb = mApp.getPromotionGoods(sp.getString("token", null), produceId);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jb;

            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject promotion = (JSONObject) result;
                Logs.e("000000000-------" + promotion);
                // A failed request returns null, and then no popup opens.
                if (promotion != null) {
                    JSONArray array = promotion.getJSONArray("data");
                    Logs.e("array------" + array);
                    int num = array.size();
                    // Rebuilt for every request. When the server returns nothing, a toast is shown
                    // but the popup still opens with an empty list.
                    list = new ArrayList<PromotInfo>();
                    if (num > 0) {
                        PromotInfo info = new PromotInfo();
                        info.setProId(0);
                        info.setTitle("不参与活动");
                        info.setValue(0);
                        list.add(info);
                        for (int i = 0; i < num; i++) {
                            PromotInfo info1 = new PromotInfo();
                            JSONObject dt = array.getJSONObject(i);
                            String title = dt.getString("title");
                            int id = dt.getInt("id");
                            double vau = dt.getDouble("value");
                            String categryCode = dt.getString("categoryCode");
                            info1.setProId(id);
                            info1.setTitle(title);
                            info1.setValue(vau);
                            info1.setCategryCode(categryCode);
                            list.add(info1);
                        }
                    } else {

                        Toast.makeText(shoppingcar.this, "此商品没有活动", Toast.LENGTH_SHORT).show();

                    }
                    // Shows the options. Choosing one finds matching entries by title, so if two
                    // options share a title, each match sends its own update.
                    mPopShopCar = new PopShopCar(shoppingcar.this, new PopShopCar.DismissPopshop() {
                        @Override
                        public void isDismiss(Boolean boo) {
                            if (boo) {
                                mPopShopCar.dismiss();
                            }

                        }

                        @Override
                        public void getPopItem(String item) {
                            mPopShopCar.dismiss();
                            for (int j = 0; j < list.size(); j++) {
                                Boolean flag = list.get(j).getTitle().equals(item);
                                if (flag) {
                                    proInfo = list.get(j);
                                    int proid = proInfo.getProId();
                                    String cateCode = proInfo.getCategryCode();
                                    // this promotion category asks the user for a coupon code
                                    if (null!=cateCode&&cateCode.equals("03020101")) {
                                        postUsercoun(mShopcarid);
                                    }else {
                                        back.getgiftId(proid);
                                    }


                                    // Runs in both branches right after the code dialog is shown,
                                    // not after a code is entered. The promotion update and the
                                    // later code request are separate calls.
                                    putShopCarPro(mShopcarid, proid);
                                }
                            }
                        }
                    }, list);
                    mPopShopCar.showAtLocation(shoppingcar.this.findViewById(R.id.shop_car), Gravity.CENTER, 0, 0);//显示窗口
                    // The window is dimmed to 0.8 while the popup is open; the dismiss listener
                    // restores 1.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.8f;
                    getWindow().setAttributes(lp);
                    mPopShopCar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
                }
            }
        }.execute();

    }


    /**
     * Assigns a promotion id to a cart row, then reloads the cart whether or not the request
     * succeeded.
     */
    public void putShopCarPro(final int id, final int promotionId) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject jb = null;
                try {
                    jb = mApp.shopCarByputOne(sp.getString("logintoken", null), id, promotionId);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jb;

            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                shopCarAsyn(null);
            }
        }.execute();

    }

    public void getShopCarTrue() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject jb = null;
                try {
                    // Asks for the cart with status true and sends one shopCarByput request per
                    // returned row id. A null result or a false "status" sends nothing.
                    jb = mApp.getShopcar(sp.getString("logintoken", null), true);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jb;

            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject objBean = (JSONObject) result;
                if (objBean != null) {
                    if (objBean.getBoolean("status")) {
                        JSONArray array = objBean.getJSONArray("data");
                        final int num = array.size();
                        if (num > 0) {
                            for (int i = 0; i < num; i++) {
                                JSONObject goodsId = array.getJSONObject(i);
                                int id = goodsId.getInt("id");
                                isCheckedAsyn(id);
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends a single-row shopCarByput and has no onPostExecute, so the list is not reloaded from
     * here.
     */
    public void isCheckedAsyn(final int id) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject jb = null;
                try {
                    jb = mApp.shopCarByput(sp.getString("logintoken", null), id);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jb;

            }
        }.execute();
    }

    /**
     * Every call in this class passes null, so the cart is fetched without a status filter. A null
     * result or a false "status" leaves the current list and adapter in place.
     */
    public void shopCarAsyn(final Boolean status) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject jb = null;
                try {
                    jb = mApp.getShopcar(sp.getString("logintoken", null), status);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jb;

            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject objBean = (JSONObject) result;
                if (objBean != null) {
                    if (objBean.getBoolean("status")) {
                        adapterdata(objBean);
                        // A new adapter is built on each load. Its callbacks close over this
                        // activity's fields, so they keep working across reloads.
                        spc_listadapter = new shoppingcarlistadapter(mGoodsInfo, getApplicationContext(), new shoppingcarlistadapter.InfoCallBack() {

                            @Override
                            public void getGoodsInfo(ArrayList<GoodsInfo> goodsInfo) {
                                // Total over the reported rows. For example, 29.9 × 2 plus 10 × 1
                                // gives 69.8, appended to the label as Java's default double text
                                // with no rounding.
                                mGoodInfo = goodsInfo;
                                double prc = 0;
                                // A null report gives a total of 0, which the checkout button
                                // treats as nothing selected.
                                if(mGoodInfo!=null){
                                    for (GoodsInfo info : mGoodInfo) {
                                        int num = info.getNum();
                                        Logs.w(info.getGoodsName() + "该件商品数量" + num);

                                        prc = prc + info.getGoodsSalePrice() * num;
                                        Logs.e("prc-------" + prc + "///--------" + info.getGoodsSalePrice());

                                    }
                                }

                                mPayMoney = prc;
                                Logs.e("prc-------" + mPayMoney);
                                mPayMoneyTxt.setText("合计 ￥：" + mPayMoney);
                            }

                            @Override
                            public void deleteGoods(int id) {
                                dialogCancal(id);
                            }



                            @Override
                            public void getPromat(int id,int shopcarId) {
                                // Stores the cart row id before fetching, because the popup's
                                // selection handler reads mShopcarid.
                                mShopcarid=shopcarId;
                                getPromate(id);
                            }

                            @Override
                            public void setGoodsList(final ArrayList<Goods> listItem) {
                            // A null list leaves the strip as it is. Otherwise the strip is
                            // cleared and refilled, so repeated calls do not stack views.
                            if(listItem!=null){
                                Logs.e("size--------"+listItem.size());
                                mSocllLin.removeAllViews();
                                mSocllLin.setVisibility(View.VISIBLE);
                                for (int i = 0; i < listItem.size(); i++) {
                                    final Goods goods = listItem.get(i);
                                    LinearLayout linearLayout = new LinearLayout(shoppingcar.this);
                                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    linearLayout.setLayoutParams(layoutParams);
                                    linearLayout.setLeft(20);
                                    linearLayout.setTop(10);

                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    linearLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Builds a minimal GoodsInfo from the tapped
                                            // suggestion for the add popup, and hides the strip.
                                            mGiftInfo = new GoodsInfo();
                                            mGiftInfo.setGoodsId(String.valueOf(goods.getId()));
                                            mGiftInfo.setGoodsName(goods.getName());
                                            mGiftInfo.setGoodsImg(goods.getImgUrl());
                                            mGiftInfo.setParentId(goods.getParentId());
                                            getPopwindow(mGiftInfo);
                                            mSocllLin.setVisibility(View.GONE);
                                        }
                                    });

                                    ImageView img = new ImageView(shoppingcar.this);
                                    // Fixed 200×200 pixel thumbnails.
                                    ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(200, 200);
                                    img.setLayoutParams(layoutParams1);
                                    Picasso.with(shoppingcar.this).load(goods.getImgUrl()).into(img);

                                    TextView txt = new TextView(shoppingcar.this);
                                    ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    txt.setGravity(Gravity.CENTER);
                                    txt.setLayoutParams(layoutParams2);
                                    txt.setText(goods.getName());
                                    linearLayout.addView(img);
                                    linearLayout.addView(txt);
                                    Picasso.with(shoppingcar.this).load(goods.getImgUrl()).into(img);


                                    mSocllLin.addView(linearLayout);

                                }
                            }

                            }
                        });
                        // Taken from the new adapter so later select-all and promotion calls reach
                        // the rows now on screen.
                        back = spc_listadapter.getBack();
                        mShopCarGoodsShowListView.setAdapter(spc_listadapter);

                    }
                }
            }
        }.execute();
    }

    public void getPopwindow(GoodsInfo info) {

        // The popup calls isDismiss; true closes it and reloads the cart so an added item appears.
        mAddGift = new AddToShopCarPopGift(shoppingcar.this, info, new AddToShopCarPopGift.DismissPop() {

            @Override
            public void isDismiss(Boolean boo) {
                if (boo) {
                    mAddGift.dismiss();
                    shopCarAsyn(null);

                }
            }
        });
        // Anchored at the bottom centre. The window is dimmed while the popup is open, and the
        // dismiss listener restores full opacity.
        mAddGift.showAtLocation(shoppingcar.this.findViewById(R.id.shop_car), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//显示窗口
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        mAddGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Deletes one cart row by id, then reloads whatever the outcome; a failed delete just shows
     * the unchanged cart.
     */
    public void deleteGoodsAsyn(final int id) {
        new AsyncTask() {
            protected Object doInBackground(Object... params) {
                JSONObject jar = null;
                try {
                    jar = mApp.deleteShopCar(sp.getString("logintoken", null), id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jar;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                shopCarAsyn(null);
            }
        }.execute();


    }


    /**
     * Only the positive button deletes; either button closes the dialog.
     */
    protected void dialogCancal(final int id) {
        final CustomDialog dialog = new CustomDialog(shoppingcar.this);
        dialog.setMessageText("确认删除吗？");
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteGoodsAsyn(id);
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Reads the code typed into the dialog and sends it with the cart row id that getPromat
     * stored.
     */
    protected void postUsercoun(final int caId) {
        final CustomPriceDialog dialog = new CustomPriceDialog(shoppingcar.this);
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Code = dialog.getMsgEdit();
                Logs.e("code------gouwu-----"+Code);
                getCodeAsyn(caId, Code);
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Only the positive button clears the cart; cancelling just closes the dialog.
     */
    protected void dialogCancalAll() {
        final CustomDialog dialog = new CustomDialog(shoppingcar.this);
        dialog.setMessageText("确认清空购物车吗？");
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearShopAsyn();
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Submits a promotion code for a cart row. The server's "data" text, if any, is shown as a
     * toast, and the cart is reloaded even when the request failed.
     */
    public void getCodeAsyn(final int carId, final String goodCode) {

        new AsyncTask() {
            protected Object doInBackground(Object... params) {
                JSONObject jar = null;
                try {
                    jar = mApp.getUsercoupon(sp.getString("logintoken", null), carId, goodCode);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jar;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject bean = (JSONObject) result;
                Logs.e("data------购物车活动code----"+bean);
                if (bean!=null){
                    if (bean.containsKey("data"))
                        Toast.makeText(shoppingcar.this, bean.getString("data"), Toast.LENGTH_SHORT).show();
                }
                shopCarAsyn(null);
            }
        }.execute();

    }

    /**
     * The response is discarded. Once the task finishes, the adapter callback ticks or unticks all
     * rows; before the first load back is null and this step is skipped.
     */
    public void isAllCheckedAsyn(final Boolean isCheck) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    mApp.shopCarByput(sp.getString("logintoken", null), isCheck);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;

            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                if (back == null) {
                    return;
                }
                if (isCheck) {
                    back.isCheck(true);
                } else {
                    back.isAllNoCheck(true);
                }

            }
        }.execute();
    }

    /**
     * Uses the deleteShopCar overload without a row id, then reloads, which is how the empty-cart
     * image shows after clearing.
     */
    public void clearShopAsyn() {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject jb = null;
                try {
                    jb = mApp.deleteShopCar(sp.getString("logintoken", null));

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jb;

            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                shopCarAsyn(null);
            }
        }.execute();

    }

}
