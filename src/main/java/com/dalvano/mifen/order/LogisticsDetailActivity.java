/*
 * Shows shipment tracking for an order. The screen reads an Order, an order number and a goods
 * list from the launching Intent. On each resume it fetches logistics data in the background with
 * the stored login token, then fills in the waybill number, carrier, status and a node list of
 * trace entries. Goods pictures come from the first source present: the Order's image list, then
 * the passed goods list, then a second background request that loads the order by number. Views
 * must be bound in initData before onResume, because every loader writes into those fields.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.Logistics.CustomNodeListView;
import com.dalvano.mifen.order.Logistics.Logistics;
import com.dalvano.model.LogistInfo;
import com.dalvano.model.Order;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** 物流详情

 */

public class LogisticsDetailActivity extends Activity {
	  private Order mOrder;
	  private TextView mLogNo;
	  private TextView mCompany;
	  private RelativeLayout mBackBtn;
	  private APP_url mApp=new APP_url();
	  private ArrayList<String>imgList;
	  private ImageView mImageView;
	  private TextView mTitle;
	  private LinearLayout mLinImage;
	  private SharedPreferences sp;
	private ArrayList<GoodsInfo> goodSubInfo;
	private String mOrderNO;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_detail);
		// Both background requests read the login token from this preferences file under
		// "logintoken"; if it is absent, null is passed on.
		sp= getSharedPreferences("token&refreshtoken",MODE_PRIVATE);
		Intent intent=getIntent();
		// Any of these three extras may be missing. onResume picks its image source by which one
		// is non-null, and mOrder takes precedence.
		mOrder=(Order)intent.getSerializableExtra("order");
		mOrderNO=intent.getStringExtra("orderNo");
		goodSubInfo=intent.getParcelableArrayListExtra("goodinfo");
		// This runs before onResume, so the view fields are set by the time any request result
		// arrives.
		initData();
	}
	public  void initData(){
		mLogNo=(TextView)findViewById(R.id.log_no_txt);
		mCompany=(TextView)findViewById(R.id.log_company);
		mBackBtn=(RelativeLayout)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mImageView=(ImageView)findViewById(R.id.logistics_goods_img);
		mTitle=(TextView)findViewById(R.id.logistics_goods_price);
		mLinImage=(LinearLayout)findViewById(R.id.wuliu_image_lin);
		mStatus=(TextView)findViewById(R.id.wuliu_status);


	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the logistics request and image loading repeat each time
		// the screen comes back to the foreground.
		if(mOrder!=null){
			getLogisticAsyn(mOrder.getOrderNo());
			ArrayList<String > list=mOrder.getOrderImg();
			if(list!=null){
				int num=list.size();
				// With several images, the strip is cleared first so repeated resumes don't stack
				// duplicates, then each image gets a new 150x150 view with 10 padding. With one
				// image, the fixed single image view and title are used instead. An empty list
				// shows nothing.
				if(num>1){
					mLinImage.removeAllViews();
					for(int i=0;i<num;i++){
						ImageView   imageView=new ImageView(this);
						ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(150,150);
						imageView.setPadding(10,10,10,10);
						imageView.setLayoutParams(layoutParams);
						Picasso.with(this).load(list.get(i)).into(imageView);
						mLinImage.addView(imageView);
					}
				}else if(num==1){
					Picasso.with(this).load(list.get(0)).into(mImageView);
					mTitle.setText(mOrder.getOrderTitle());
				}
			}
		}else if(goodSubInfo!=null){
			getLogisticAsyn(mOrderNO);
			int num= goodSubInfo.size();
			if(num>1){
				mLinImage.removeAllViews();
				for(int i=0;i<num;i++){
					ImageView   imageView=new ImageView(this);
					ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(150,150);
					imageView.setPadding(10,10,10,10);
					imageView.setLayoutParams(layoutParams);
					Picasso.with(this).load(goodSubInfo.get(i).getGoodsImg()).into(imageView);
					mLinImage.addView(imageView);
				}
			}else if(num==1){
				Picasso.with(this).load(goodSubInfo.get(0).getGoodsImg()).into(mImageView);
				mTitle.setText(goodSubInfo.get(0).getGoodsName());
			}
		}else{
			getLogisticAsyn(mOrderNO);
			getOrderInfoAsyn(mOrderNO);
		}

	}
	 public void getLogisticAsyn(final  String orderNo){
		 // The network call runs off the main thread. Parse or I/O failures are printed and yield
		 // null, which onPostExecute skips.
		 new AsyncTask(){
			 @Override
			 protected Object doInBackground(Object[] params) {
				 JSONObject data=null;
				 try {
					  data=mApp.getLogistics(sp.getString("logintoken",null),orderNo);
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
				 // onPostExecute runs on the main thread, so writing the views here is allowed.
				 JSONObject logtic=(JSONObject)o;
				 Logs.e("log-----------"+logtic);
				if(logtic!=null){
					JSONObject logData=logtic.getJSONObject("data");
					if(logData!=null){
						logData.getString("orderNo");
						// logisticsNo and company are optional and leave their views unchanged
						// when absent, while stateTitle and traces are read unconditionally.
						if(logData.containsKey("logisticsNo")){
							String  logNo=logData.getString("logisticsNo");
							mLogNo.setText(logNo);
						}
						String statusTitle=logData.getString("stateTitle");
						mStatus.setText(statusTitle);
						JSONArray array=logData.getJSONArray("traces");
						if(logData.containsKey("company")){
							String  company=logData.getString("company");
							mCompany.setText(company);
						}
						int num=array.size();
						if(num>0){
							List<LogistInfo> list=new ArrayList<LogistInfo>();
							// Traces are copied in reverse through index num-1-i. With three
							// traces, for example, the list holds entries 2, 1, 0, so the last
							// entry in the response is shown first.
							for(int  i=0;i<num;i++){
								LogistInfo info=new LogistInfo();
								JSONObject dt=array.getJSONObject(num-1-i);
								String acceptStation=dt.getString("acceptStation");
								String acceptTime=dt.getString("acceptTime");
								info.setTimeOrder(acceptTime);
								info.setTitle(acceptStation);
								list.add(info);
							}
							// The list view is looked up here rather than in initData. An empty
							// traces array leaves it without an adapter.
							CustomNodeListView listview = (CustomNodeListView)findViewById(R.id.listview);
							Logistics adapter = new Logistics(list, LogisticsDetailActivity.this);
							listview.setAdapter(adapter);
						}

				}
			}
		 }
		 }.execute();
	 }
	 /**
	  *根据订单号获取订单详情
	  */
	 public void getOrderInfoAsyn(final String orderNum){
		 // This follows the same pattern: the order lookup runs in the background, and a failed
		 // request returns null.
		 new AsyncTask(){
			 @Override
			 protected Object doInBackground(Object[] params) {
				 JSONObject object=null;
				 try {
					 object= mApp.getOrderByNo(sp.getString("logintoken",null),orderNum);
				 } catch (ParseException e) {
					 e.printStackTrace();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
				 return object;
			 }

			 @Override
			 protected void onPostExecute(Object o) {
				 super.onPostExecute(o);
				 JSONObject data=(JSONObject)o;
				 if(data!=null){
					 JSONObject dta=data.getJSONObject("data");
					 if(dta!=null){
						 JSONArray arr =dta.getJSONArray("subOrders");
						 // The list is recreated for each result so images from an earlier load
						 // are not carried over.
						 imgList=new ArrayList<String>();
						 int num=arr.size();

						 if(num>0){
							 for(int j=0;j<num;j++){
								 JSONObject order=arr.getJSONObject(j);
								 JSONObject goods=order.getJSONObject("goods");
								 if(goods.containsKey("coverImg")){
									 imgList.add(goods.getString("coverImg"));
								 }
								 // With exactly one sub-order, its cover and goodsTitle go into
								 // the single image view and title; optString gives null when the
								 // cover is missing.
								 if(num==1){
									 Picasso.with(LogisticsDetailActivity.this).load(goods.optString("coverImg", null)).into(mImageView);
									 mTitle.setText(order.getString("goodsTitle"));
								 }

							 }
							 // With several sub-orders, the strip is rebuilt from the collected
							 // covers. For example, three sub-orders with one lacking coverImg
							 // produce two 150x150 thumbnails.
							 if(num>1){
								 mLinImage.removeAllViews();
								 // only sub-orders that had a cover image were collected
								 for(int i=0;i<imgList.size();i++){
									 ImageView   imageView=new ImageView(LogisticsDetailActivity.this);
									 ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(150,150);
									 imageView.setPadding(10,10,10,10);
									 imageView.setLayoutParams(layoutParams);
									 Picasso.with(LogisticsDetailActivity.this).load(imgList.get(i)).into(imageView);
									 mLinImage.addView(imageView);
								 }
							 }
						 }
					 }
				 }
			 }
		 }.execute();
	 }
}
