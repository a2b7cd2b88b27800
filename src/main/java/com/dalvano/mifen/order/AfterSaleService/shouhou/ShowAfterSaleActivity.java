/*
 * Shows the sub-orders of one order and lets the user start an after-sale request for any
 * sub-order that has none. The order id comes from the "orderid" extra, and the order is fetched
 * again on every resume with the login token from SharedPreferences. An AsyncTask does the network
 * call off the main thread. Its onPostExecute then parses the JSON into GoodsInfo objects and
 * attaches a new MyOrderAdapter. Each row's button starts AfterSaleServiceActivity with the
 * sub-order id as "subsid".
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.AfterSaleService.AfterSaleServiceActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ShowAfterSaleActivity extends Activity{
	private LinearLayout mLayout;
	private SharedPreferences sp;
	private APP_url mApp = new APP_url();
	/**
	 * Falls back to 0 when the launching Intent carries no "orderid" extra.
	 */
	private int mOrderId;
	private ArrayList<GoodsInfo> mlist;
	private int itemid;
	private GoodsInfo mSubOrder;
    private ListView mListView;
	/**
	 * Only sets up views and reads inputs; loading is left to onResume, so coming back from the
	 * after-sale screen reloads the sub-orders with their current isAfter flags.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_after_sale);
		sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
		mOrderId = getIntent().getIntExtra("orderid", 0);
		mListView = (ListView) findViewById(R.id.item_image);
		
		mLayout = (LinearLayout) findViewById(R.id.shouhoufuwu_back_btn);
		mLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen starts a fresh request and builds a
		// new adapter.
		getSubOrderAsyn(mOrderId);
	}
	 /**
     * 获得订单的详细信息的方法
     * */
    public void getSubOrderAsyn(final int id) {
		// doInBackground does only the network call; ParseException or IOException are printed and
		// yield null, which onPostExecute skips without touching the list.
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject result = null;
				try {
					// The token is read under "logintoken" and is null when none is stored; it is
					// passed on as is.
					result = mApp.getOrder(
							sp.getString("logintoken", null),id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject sub = (JSONObject) result;
				Logs.e("sub---------"+sub);
				if (null!=sub) {
					//返回的数据
					JSONObject subdata = sub.optJSONObject("data");
					if (null!=subdata) {
						itemid = subdata.getInt("id");
						JSONArray array = subdata.getJSONArray("subOrders");
						int index = array.size();
						// mlist holds this load's sub-orders, empty when there are none.
						mlist = new ArrayList<GoodsInfo>();
						// With zero sub-orders the loop is skipped and the empty list still
						// replaces the previous adapter, so the list view clears.
						if (index > 0) {
							for (int i = 0; i < index; i++) {
								JSONObject object = array.getJSONObject(i);
								
									mSubOrder = new GoodsInfo();
									
									mSubOrder
											.setGoodsSpec(object.getString("goodsSkuTitle"));
									mSubOrder.setNum(object.getInt("quantity"));
									mSubOrder.setIsUp(object.getBoolean("isEvaluation"));//该商品是否被评论
									mSubOrder.setIsAfter(object.getBoolean("isAfter"));//是否申请售后服务
									mSubOrder.setId(object.getInt("id"));
									JSONObject goods = object.getJSONObject("goods");
									mSubOrder.setGoodsImg(goods.getString("coverImg"));
									mSubOrder.setGoodsName(goods.getString("shopTitle"));
									// The price is read as an int and shown later with a "￥"
									// prefix, for example 59 displays as "￥59".
									mSubOrder.setGoodsSalePrice(goods.getInt("salePrice"));
									mSubOrder.setGoodsId(goods.getString("id"));
									mlist.add(mSubOrder);
								}
							}
						// A new adapter per load, filled before it is attached, so the list never
						// binds before its data is set.
						MyOrderAdapter adapter = new MyOrderAdapter(ShowAfterSaleActivity.this);
						adapter.setData(mlist);
						mListView.setAdapter(adapter);
					}
				}
				}
		};
		asyncTask.execute();

	}
  
  /**
   * Inner non-static class, so its click handlers can call the activity's startActivity and use it
   * as the Intent context.
   */
  public class MyOrderAdapter extends BaseAdapter{
	private ArrayList<GoodsInfo> GoodInfo;
	private Context context;
	
	
	public MyOrderAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(ArrayList<GoodsInfo> GoodInfo){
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			// Inflated with no parent, so the root layout parameters of order_item_sure are not
			// applied from a container.
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item_sure, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.goods_name);
			holder.liner = (LinearLayout) convertView.findViewById(R.id.order_lin);
			holder.mSale = (TextView) convertView.findViewById(R.id.goods_price);
			holder.mSize = (TextView) convertView.findViewById(R.id.goods_size);
			holder.mNum = (TextView) convertView.findViewById(R.id.goods_num);
			holder.image = (ImageView) convertView.findViewById(R.id.order_goods_img);
			holder.button = (Button) convertView.findViewById(R.id.apply_sale_service);
			convertView.setTag(holder);
		}else
		holder = (ViewHolder) convertView.getTag();
		// Final so the click listener below captures the sub-order of this bind rather than of a
		// later reuse.
		final GoodsInfo info = (GoodsInfo) getItem(position);
		holder.mTitle.setText(info.getGoodsName());
		holder.mSale.setText("￥"+info.getGoodsSalePrice());
		holder.mSize.setText(info.getGoodsSpec());
		holder.mNum.setText("x"+info.getNum());
		String coverImg = info.getGoodsImg();
		// Picasso shows the launch drawable until the image arrives, and nothing is requested when
		// the cover URL is empty.
		if(!TextUtils.isEmpty(coverImg)){
			Picasso.with(context).load(coverImg).placeholder(R.drawable.luanch).into(holder.image);
		}
		// The apply button shows only for sub-orders without an after-sale request, also when the
		// row is reused.
		if(!info.getIsAfter()){
			holder.button.setVisibility(View.VISIBLE);
		}else{
			holder.button.setVisibility(View.GONE);
		}
		// Set on every bind, even when the button is hidden, so a reused row always opens the
		// request for its current sub-order; the "subsid" extra is that sub-order's id.
		holder.button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowAfterSaleActivity.this,AfterSaleServiceActivity.class);
				intent.putExtra("subsid", info.getId());
				startActivity(intent);
			}
		});
		return convertView;
	}
	  class ViewHolder{
		 TextView mTitle;
		 TextView mSale;
		 TextView mSize;
		 TextView mNum;
		 LinearLayout liner;
		 Button button;
		 ImageView image;
	  }
	
  }
	

}
