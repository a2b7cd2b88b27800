/*
 * Shows one order, fetched by the id passed in the "orderId" extra, and lets the user act on it.
 * onCreate looks up the views, and each onResume shows a progress dialog and starts
 * getSubOrderAsyn. Its callback fills the texts, rebuilds the goods list and adapter, and picks
 * which bottom layout is shown from the status string. The fetch stores orderNo, itemid, statusNo
 * and mlist, which click handlers and the adapter read later, so actions used before the first
 * fetch finishes get null or zero values. Cancel and delete close the screen on success, and
 * confirming receipt triggers a new fetch.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.CustomDialog;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.main.homepage2;
import com.dalvano.mifei.listadapter.MyListView;
import com.dalvano.mifei.listadapter.order_list_adapter;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.AfterSaleService.AfterSaleServiceActivity;
import com.dalvano.mifen.shopping.commodity_info;
import com.dalvano.model.Order;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @Title: ActivityOrderDetail.java
 * @Package com.dalvano.mifen.order
 * @Description: 订单详情
 */
public class ActivityOrderDetail extends Activity implements OnClickListener {
    // 订单信息
    private TextView mOrderNumber, mOrderCreateTime, mOrderPayTime, mOrderDeliverTime, mOrderDealSuccessTime;
    // 商品信息
    private TextView mMidouDiscount, mRealPayMoney, totalPrice,midouNum;
    private TextView mAcceptUserName,mAcceptUserPhone,mAcceptUserAdress;
    // 底部按钮
    private TextView mOneBtn, mTwoBtn, mThreeBtn, mFourBtn, mFiveBtn,mSixBtn,mSevenBtn;
    //底部布局
    private RelativeLayout mOne, mTwo, mThree;
    /**
     * Read from the "orderId" extra and 0 when that extra is missing; the fetch, delete and cancel
     * requests all use it.
     */
    private int mOrderId;

    private SharedPreferences sp;
    private APP_url mApp = new APP_url();
    /**
     * Set only by a successful fetch and null before one, so logistics, pay and confirm-receipt
     * taps made earlier pass null.
     */
    private String orderNo;
    /**
     * The order status string from the last fetch; the fetch callback and MyOrderAdapter.getView
     * both compare it against fixed codes.
     */
    private String statusNo;
    //客服、电话
    private TextView mService, mCall;
    /**
     * Replaced by a new list on each fetch that returns data, then handed to the adapter and to
     * the logistics screen.
     */
    private ArrayList<GoodsInfo> mlist;
    private MyListView listView;
    /**
     * A scratch reference reassigned for each sub-order in the fetch loop, so after the loop it
     * points at the last element added.
     */
    private GoodsInfo mSubOrder;
    /**
     * Extra key under which a sub-order id is sent to AfterSaleServiceActivity.
     */
    public static final String SUBSID = "subsid";
    /**
     * The order's "id" field from the fetch, sent to the evaluation screen inside an Order.
     */
    private int itemid;
    /**
     * Boxed Boolean taken from "isEvaluation" and unboxed in the status branch, so it must come
     * from a fetch before that branch reads it.
     */
    private Boolean isEval;
    /**
     * The progress dialog made in onResume; the fetch callback dismisses whichever instance is
     * held here.
     */
    private Dialog dialog;
    
    /**
     * The page the customer-service view opens in a browser.
     */
    private static final String url="http://p.qiao.baidu.com//im/index?siteid=YOUR_SITE_ID&ucid=YOUR_UCID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_order_detail);
        // Every request reads "logintoken" from this store; when the key is absent the requests
        // receive null.
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mOrderId = getIntent().getIntExtra("orderId", 0);
        initData();
        // The views must be looked up here, before onResume starts the fetch, because the fetch
        // callback writes into them.
        initWidget();
    }


    private void initData() {
    }

    private void initWidget() {
        initTitle();
        initAdress();
        initGoods();
        initOrder();
    }

    private void initTitle() {
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initOrder() {
        mOrderNumber = (TextView) findViewById(R.id.order_number);
        mOrderCreateTime = (TextView) findViewById(R.id.order_create_time);
        mOrderPayTime = (TextView) findViewById(R.id.order_pay_time);
        mOrderDeliverTime = (TextView) findViewById(R.id.order_deliver_time);
        mOrderDealSuccessTime = (TextView) findViewById(R.id.order_deal_success_time);
        mService = (TextView) findViewById(R.id.call_kefu);
        mCall = (TextView) findViewById(R.id.call_telephone);
        mService.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A VIEW intent with the BROWSABLE category, so the system sends the url to an app
				// that can open web links.
				Intent intent = new Intent();        
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse(url);   
		        intent.setData(content_url);  
		        intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        startActivity(intent);
			}
		});
        mCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// ACTION_DIAL opens the dialer with the number from the string resource already
				// filled in, and the user still has to place the call, so no call permission is
				// needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.call_tellphone))); 
		        startActivity(intent);
			}
		});
    }

    private void initGoods() {
        mMidouDiscount = (TextView) findViewById(R.id.midou_discount);
        mRealPayMoney = (TextView) findViewById(R.id.real_pay_money);
        totalPrice = (TextView) findViewById(R.id.total_price_goods);
        midouNum=(TextView) findViewById(R.id.midou_num);
        // listView gets a new MyOrderAdapter after every fetch instead of reusing one.
        listView = (MyListView) findViewById(R.id.mylistview);
    }


    private void initAdress() {
        mAcceptUserName = (TextView) findViewById(R.id.shoujianren);
        mAcceptUserPhone = (TextView) findViewById(R.id.dianhua);
        mAcceptUserAdress = (TextView) findViewById(R.id.dizhi);
        mOne = (RelativeLayout) findViewById(R.id.relative_one);
        mTwo = (RelativeLayout) findViewById(R.id.relative_two);
        mThree = (RelativeLayout) findViewById(R.id.relative_three);
        // All seven action views share this activity as listener; onClick tells them apart by view
        // id.
        mOneBtn = (TextView) findViewById(R.id.delete_order);
        mTwoBtn = (TextView) findViewById(R.id.look_logistics_one);
        mThreeBtn = (TextView) findViewById(R.id.add_to_evaluste_one);
        mFourBtn = (TextView) findViewById(R.id.check_wuliu);
        mFiveBtn = (TextView) findViewById(R.id.cancal_txt);
        mSixBtn=(TextView) findViewById(R.id.pay_money);
        mSevenBtn=(TextView) findViewById(R.id.getok);
        mSevenBtn.setOnClickListener(this);
        mOneBtn.setOnClickListener(this);
        mTwoBtn.setOnClickListener(this);
        mThreeBtn.setOnClickListener(this);
        mFourBtn.setOnClickListener(this);
        mFiveBtn.setOnClickListener(this);
        mSixBtn.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the fetch on each resume refreshes status after returning from the pay,
        // evaluation or after-sale screens; the callback closes this dialog.
        dialog = ProgressUtil.showProgress(this);
        getSubOrderAsyn(mOrderId);

    }
    /**
     * Asks the user to confirm receipt. Yes calls putOrderAsyn with the given order number and
     * closes the dialog; no only closes it. The local dialog hides the field of the same name.
     */
    protected void dialogSure(final String no) {
		CustomDialog dialog = new CustomDialog(ActivityOrderDetail.this);
		dialog.setMessageText("确认收货吗？");
		dialog.show();
		dialog.setOnPositiveListener(new OnClickListener() {
			public void onClick(View v) {
				putOrderAsyn(no);
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
    /**
     * Asks the user to confirm deletion of the order with the given id; only the positive button
     * starts deleteOrderAsyn.
     */
    protected void dialog(final int id) {
		CustomDialog dialog = new CustomDialog(ActivityOrderDetail.this);
		dialog.setMessageText("确认删除吗？");
		dialog.show();
		dialog.setOnPositiveListener(new OnClickListener() {
			public void onClick(View v) {
				deleteOrderAsyn(id);
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

    /**
     * Sends orderByput with the token and the order id off the UI thread. A true "status" closes
     * the screen and false shows a toast. Parse and IO exceptions are printed and give null, which
     * the callback ignores with no message.
     */
    public void cancalAsyn(final int id) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject cancal = null;
                try {
                    cancal = mApp.orderByput(sp.getString("logintoken", null), id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return cancal;

            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject data = (JSONObject) result;
                if (data != null) {
                    Boolean sta = data.getBoolean("status");
                    if (sta) {
                        finish();
                    } else {
                        Toast.makeText(ActivityOrderDetail.this, "取消失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends putOrderStatus with the order number and the fixed value 3. The reply is only logged,
     * and the order is fetched again whatever the outcome, so the screen shows the server's state
     * even when the update failed.
     */
    public void putOrderAsyn(final String orderNo) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject data = null;
                try {
                    data = mApp.putOrderStatus(sp.getString("logintoken", null), orderNo, 3);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject dt = (JSONObject) result;
                Logs.e("dt------" + dt);
                getSubOrderAsyn(mOrderId);
            }
        }.execute();
    }

    /**
     * Same flow as cancalAsyn but calls deleteOrder. Success closes the screen, a false status
     * shows a toast, and a null result does nothing.
     */
    public void deleteOrderAsyn(final int id) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject data = null;
                try {
                    data = mApp.deleteOrder(sp.getString("logintoken", null), id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject data = (JSONObject) result;
                if (data != null) {
                    Boolean sta = data.getBoolean("status");
                    if (sta) {
                        finish();
                    } else {
                        Toast.makeText(ActivityOrderDetail.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }
    

    /**
     * Cancel confirmation uses a platform AlertDialog, unlike the CustomDialog used for delete and
     * receipt; only the confirm button calls cancalAsyn.
     */
    protected void dialogCancal(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ActivityOrderDetail.this);
		builder.setMessage("确认取消吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancalAsyn(id);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

    @Override
    public void onClick(View v) {
        // Which of these ids the user can reach depends on which bottom layout the last fetch made
        // visible.
        switch (v.getId()) {
            case R.id.add_to_evaluste_one:// 添加评论
                Intent intent = new Intent(this, TotalEavlActivity.class);
                // The evaluation screen receives an Order with only its id set, taken from itemid.
                Order order = new Order();
                order.setId(itemid);
                intent.putExtra("order", order);
                startActivity(intent);
                break;

            case R.id.look_logistics_one:// 查看物流
                Intent in = new Intent(this, LogisticsDetailActivity.class);
                // Both logistics buttons send the same two extras: the current goods list and the
                // order number.
                in.putParcelableArrayListExtra("goodinfo", mlist);
                in.putExtra("orderNo", orderNo);
                startActivity(in);
                break;

            case R.id.delete_order:// 删除订单
                dialog(mOrderId);
                break;

            case R.id.check_wuliu:
                Intent intet = new Intent(this, LogisticsDetailActivity.class);
                intet.putParcelableArrayListExtra("goodinfo", mlist);
                intet.putExtra("orderNo", orderNo);
                startActivity(intet);
                break;

            case R.id.getok:// 确认收货
                dialogSure(orderNo);
                break;
            case R.id.pay_money:// 付款
                // The pay screen receives an Order with only orderNo set, under
                // order_list_adapter's ITEM key.
                Order payOrder = new Order();
                Intent payIntent = new Intent(this, order_pay.class);
                payOrder.setOrderNo(orderNo);
                payIntent.putExtra(order_list_adapter.ITEM, payOrder);
                startActivity(payIntent);
                break;

            case R.id.cancal_txt:
                dialogCancal(mOrderId);
                break;

            default:
                break;
        }
    }

    /**
     * Loads the order by id and renders it. Views, orderNo, itemid, statusNo and mlist are only
     * updated when the reply has a "data" object.
     */
    public void getSubOrderAsyn(final int id) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... arg0) {
                JSONObject data = null;
                try {
                    data = mApp.getOrder(sp.getString("logintoken", null), id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject sub = (JSONObject) result;
                // Dismissing before the null checks ends the progress dialog even when the request
                // failed and returned null.
                dialog.dismiss();
                Logs.e("sub---------" + sub);
                if (sub != null) {
                    // optJSONObject gives null when "data" is absent or not an object, and then
                    // the whole update is skipped.
                    JSONObject dta = sub.optJSONObject("data");
                    if (dta != null) {
                    	isEval = dta.getBoolean("isEvaluation");
                        String addres=dta.getString("address");
                        String recever=dta.getString("receiver");
                        String phone=dta.getString("phone");
                        mAcceptUserName.setText("收件人："+recever);
                        mAcceptUserPhone.setText("电话："+phone);
                        mAcceptUserAdress.setText("地址："+addres);
                        orderNo = dta.getString("orderNo");
                        itemid = dta.getInt("id");
                        mOrderNumber.setText("订单号："+orderNo);
                        mRealPayMoney.setText("￥" + dta.getString("totalPrice"));
                        midouNum.setText(dta.getInt("points")+"");//交易米豆
                        mMidouDiscount.setText(dta.getDouble("pointPrice")+"");//抵扣
                        
                        totalPrice.setText("￥" + dta.getString("totalSalePrice"));
                        // The "T" between date and time is replaced by a space, so a value ending
                        // "T12:30:00" is shown ending " 12:30:00".
                        mOrderCreateTime.setText("创建时间：" + dta.getString("createTime").replace("T", " "));
                        // Pay, post and close times are optional keys. When one is absent its view
                        // keeps its earlier text: the layout default or a value from a previous
                        // fetch.
                        if (dta.containsKey("payTime")) {
                            mOrderPayTime.setText("付款时间："+dta.getString("payTime").replace("T", " "));
                        }
                        if (dta.containsKey("postTime")) {
                            mOrderDeliverTime.setText("发货时间："+dta.getString("postTime").replace("T", " "));
                        }
                        if (dta.containsKey("closeTime")) {
                            mOrderDealSuccessTime.setText("成交时间："+dta.getString("closeTime").replace("T", " "));
                        }
                        statusNo = dta.getString("status");
                        isEval=dta.getBoolean("isEvaluation");
                        // Each sub-order becomes a GoodsInfo with its fields plus those of its
                        // nested "goods" object. coverImg is read with optString, so a missing
                        // cover gives an empty string and getView skips the image load.
                        JSONArray array = dta.getJSONArray("subOrders");
                        int num = array.size();
                        mlist = new ArrayList<GoodsInfo>();
                        // An empty "subOrders" array leaves mlist as a new empty list, which the
                        // adapter shows as no rows.
                        if (num > 0) {
                            for (int i = 0; i < num; i++) {
                                JSONObject subnum = array.getJSONObject(i);
                                mSubOrder = new GoodsInfo();
                                mSubOrder.setGoodsSpec(subnum.getString("goodsSkuTitle"));
                                mSubOrder.setNum(subnum.getInt("quantity"));
                                mSubOrder.setIsUp(subnum.getBoolean("isEvaluation"));
                                mSubOrder.setIsAfter(subnum.getBoolean("isAfter"));
                                mSubOrder.setId(subnum.getInt("id"));
                                JSONObject goods =subnum.getJSONObject("goods");
                                mSubOrder.setGoodsImg(goods.optString("coverImg"));
                                mSubOrder.setGoodsName(goods.getString("shopTitle"));
                                mSubOrder.setGoodsSalePrice(goods.getDouble("salePrice"));
                                mSubOrder.setGoodsId(goods.getString("id"));
                                mlist.add(mSubOrder);

                            }
                        }
                    // statusNo is assigned above, before the adapter is attached. getView reads
                    // statusNo, so it must be set before setAdapter. mlist holds this fetch's
                    // sub-orders, empty when there are none; a reply without data changes nothing.
                    MyOrderAdapter adapter = new MyOrderAdapter(ActivityOrderDetail.this);
                    adapter.setData(mlist);
                    listView.setAdapter(adapter);
                    // The status code chooses the bottom bar. "040201" shows only mThree, "040203"
                    // only mTwo, and "040204" only mOne. "040202" and any other value hide all
                    // three, so for example "040203" leaves just the logistics and receipt
                    // actions.
                    if (statusNo.equals("040201")) {
                    	mThree.setVisibility(View.VISIBLE);
                    	mTwo.setVisibility(View.GONE);
                    	mOne.setVisibility(View.GONE);
                    } else if (statusNo.equals("040202")) {
                    	mThree.setVisibility(View.GONE);
                    	mTwo.setVisibility(View.GONE);
                    	mOne.setVisibility(View.GONE);
                    } else if (statusNo.equals("040203")) {
                    	mThree.setVisibility(View.GONE);
                    	mTwo.setVisibility(View.VISIBLE);
                    	mOne.setVisibility(View.GONE);
                    } else if (statusNo.equals("040204")) {
                        // For "040204", a true isEvaluation relabels the evaluate button; nothing
                        // else in the shown code sets that label.
                        if(isEval){
                        	mThreeBtn.setText("追加评价");
                        }
                        mThree.setVisibility(View.GONE);
                        mTwo.setVisibility(View.GONE);
                        mOne.setVisibility(View.VISIBLE);
                    } else {
                    	mThree.setVisibility(View.GONE);
                    	mTwo.setVisibility(View.GONE);
                    	mOne.setVisibility(View.GONE);
                    }
                    }
                }
            }

        }.execute();

    }

    /**
     * Builds one row per GoodsInfo in the order. It reads the outer statusNo, so it is only
     * meaningful once a fetch has set that field.
     */
    public class MyOrderAdapter extends BaseAdapter {
        private ArrayList<GoodsInfo> GoodInfo;
        private Context context;

        public MyOrderAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the given list reference itself. setData must run before the adapter is attached,
         * because getCount reads the list without a null check.
         */
        public void setData(ArrayList<GoodsInfo> GoodInfo) {
            this.GoodInfo = GoodInfo;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return GoodInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return GoodInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The row layout is inflated only when no view is recycled. Its child lookups are
            // cached in a ViewHolder kept as the view's tag, and later calls reuse them.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.order_item_sure, null);
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.goods_name);
                viewHolder.liner=(LinearLayout) convertView.findViewById(R.id.order_lin);
                viewHolder.mSale = (TextView) convertView.findViewById(R.id.goods_price);
                viewHolder.mSize = (TextView) convertView.findViewById(R.id.goods_size);
                viewHolder.mNum = (TextView) convertView.findViewById(R.id.goods_num);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.order_goods_img);
                viewHolder.button = (Button) convertView.findViewById(R.id.apply_sale_service);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GoodsInfo info = (GoodsInfo) getItem(position);
            viewHolder.mTitle.setText(info.getGoodsName());
            viewHolder.mSale.setText("￥" + info.getGoodsSalePrice());
            viewHolder.mSize.setText("尺码：" + info.getGoodsSpec());
            viewHolder.mNum.setText("×" + info.getNum());
            String img = info.getGoodsImg();
            // Rows whose image string is null or empty make no Picasso request; others show the
            // launch drawable until loading finishes.
            if (!TextUtils.isEmpty(img)) {
                Picasso.with(context).load(img).placeholder(R.drawable.luanch).into(viewHolder.image);
            }
            // 订单状态为040204时，未申请售后的商品显示售后按钮
            if (statusNo.equals("040204")) {
            	// The after-sale button is only made visible for goods not yet sent to after-sale,
            	// but the click handler is attached for every row in this status.
            	if(!info.getIsAfter()){
            		viewHolder.button.setVisibility(View.VISIBLE);
            	}
               
                viewHolder.button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent in = new Intent(ActivityOrderDetail.this, AfterSaleServiceActivity.class);
						// The after-sale screen receives only this sub-order's id, under SUBSID.
						in.putExtra(SUBSID, info.getId());
						startActivity(in);
					}
                });
            }
            // Tapping the row body opens the product page with the whole GoodsInfo under
            // homepage2's GOODS key.
            viewHolder.liner.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ActivityOrderDetail.this, commodity_info.class);
		            intent.putExtra(homepage2.GOODS, info);
		            startActivity(intent);
				}
			});
            return convertView;
        }

        /**
         * Holds the child views found when a row is inflated, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView mTitle, mSale, mSize, mNum;
            LinearLayout liner;
            TextView mColor;// 颜色
            ImageView image;
            Button button;
            
        }
    }

}
