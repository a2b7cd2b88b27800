/*
 * Lets the user pick a pickup point for an order. On every resume it fetches the pickup points for
 * the city code passed in the launching intent, shows them in a list, and returns the tapped one
 * to the caller as the result. Network calls run in AsyncTasks that read the login token from the
 * preferences opened in onCreate, and each task parses the JSON reply on the main thread into
 * SelfPickInfo objects for the adapter. A second path first resolves a city code from an address
 * id and then runs the same pickup-point lookup.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.adapter.SelfPickGoodsAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.SelfPickInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 自提点选择Activity
 *
 */
public class SelfPickGoodsActivity extends Activity {
	public  static final String  SELFIDINFO="selfidinfo";//自提点信息
	public  static final String  SELFID="selfid";//自提点id
	private  RelativeLayout mTitleLayout;//标题
	private  ListView mSelfPickListView;//自提点ListView
	private  ArrayList<SelfPickInfo>  mSelfPickInfo;//自提点信息
	private  SelfPickGoodsAdapter  mSelfPickGoodsAdapter;//自提点适配器
	APP_url mApp=new APP_url();
	private SelfPickInfo  info;
	private int selfId;
	SharedPreferences sp;
	private String cityCode;
	private int addressid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_pick_goods);
		// The preferences must be open before onResume, because both request tasks read the login
		// token from them.
		sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
		Intent intent=getIntent();
		addressid = intent.getIntExtra(order_info_sure.ADDRESSID, 0);
		// A missing "citycode" extra leaves cityCode null, and that null is passed as it is to the
		// request made in onResume.
		cityCode = intent.getStringExtra("citycode");
		initTitle();
		initListView();
	
	}
	/**
	 * 自提点标题
	 */
	private void initTitle(){
		
		mTitleLayout=(RelativeLayout) findViewById(R.id.self_pick_title);
		mTitleLayout.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	/**
	 * 自提点初始化ListView
	 */
	private void initListView(){
		mSelfPickListView=(ListView) findViewById(R.id.self_pick_listview);
		 mSelfPickGoodsAdapter=new SelfPickGoodsAdapter(this);
		 mSelfPickListView.setAdapter(mSelfPickGoodsAdapter);
		 mSelfPickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
						info= (SelfPickInfo) mSelfPickGoodsAdapter.getItem(position);
						selfId=info.getId();
						Intent intent=new Intent();
						// The whole selected SelfPickInfo is returned under SELFIDINFO with
						// RESULT_OK, and finish() hands it back to the screen that started this
						// one for a result.
						intent.putExtra(SELFIDINFO, info);
						setResult(RESULT_OK, intent);
						finish();
						
			}
		});
	}
	
	/**
	 * 自提点详情dialog
	 */
	public void showSelfPickDialog(SelfPickInfo info){
		 SelfPickDialog selfPickDialog= new SelfPickDialog(this,R.style.dialog2,info);

		 Window win = selfPickDialog.getWindow();
		 WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		 win.setAttributes(params);
		 // Touching outside the dialog also closes it, in addition to the acknowledge button and
		 // the phone row.
		 selfPickDialog.setCanceledOnTouchOutside(true);
		 selfPickDialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the screen comes back
		// to the foreground.
		getSince(cityCode);
	}

	/**
	 * 根据地址id获取城市编码
	 *
	 * @param id 地址id
     */
	public void getSelfPickAsyn(final int id){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object[] params) {
				JSONObject selfData=null;
				try {
					// A ParseException or IOException is printed and leaves selfData null, and
					// onPostExecute then does nothing.
					selfData=mApp.getSinceArea(sp.getString("logintoken", ""), id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return selfData;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data=(JSONObject) result;

				if (data!=null){
					JSONArray dt=data.getJSONArray("data");
					if (dt.size()>0){
						String  cityCode = null;
						for (int i = 0; i < dt.size(); i++) {
							JSONObject  subnum=dt.getJSONObject(i);
							// Each pass overwrites cityCode, so only the last entry's code reaches
							// getSince; for entries with codes A, B and C, the lookup runs for C.
							cityCode = subnum.getString("code");
						}
						getSince(cityCode);
					}
				}
			}
		}.execute();
	}
	/**
	 * 根据城市编码获取自提点
	 *
	 * @param code 城市编码
	 */
	public void getSince(final String code){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object[] params) {
				JSONObject selfData=null;
				try {
					// When no token is stored, an empty string is sent, and a failed request
					// returns null, which is skipped below.
					selfData=mApp.getSince(sp.getString("logintoken", ""),code);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return selfData;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data=(JSONObject) result;
				Logs.e("dat---自提地点--"+data);
				if (data!=null){
					JSONArray array = data.getJSONArray("data");
					int  num=array.size();
					// An empty "data" array skips the update, so the adapter keeps showing
					// whatever list it had before.
					if (num>0){
						mSelfPickInfo=new ArrayList<SelfPickInfo>();
						for (int i = 0; i < num; i++) {
							SelfPickInfo  selfPickInfo=new SelfPickInfo() ;
							String  title;
							String  address;
							String  longlitu;
							String  lating;
							JSONObject  dt=array.getJSONObject(i);
							title = dt.getString("title");
							address = dt.getString("address");
							// Coordinates are copied only when "longtitude" is present, and
							// "latitude" is then read on the assumption that it comes with it.
							if (dt.containsKey("longtitude")){
								longlitu = dt.getString("longtitude");
								lating = dt.getString("latitude");
								selfPickInfo.setLontitu(longlitu);
								selfPickInfo.setLating(lating);
							}
							// Unlike the coordinates and the business hours, id and cellPhone are
							// read without a presence check, so every entry is expected to carry
							// them.
							selfPickInfo.setId(dt.getInt("id"));
							selfPickInfo.setCellphone(dt.getString("cellPhone"));
							if (dt.containsKey("businessHours")) {
								selfPickInfo.setTime(dt.getString("businessHours"));
							}
							selfPickInfo.setSelfPickName(title);
							selfPickInfo.setSelfPickAdress(address);
							mSelfPickInfo.add(selfPickInfo);
						}
						
						if(mSelfPickInfo!=null){
							mSelfPickGoodsAdapter.setData(mSelfPickInfo);
						}
					}
				}




			}
		}.execute();
	}
	private  void initData(){
		mSelfPickInfo=new ArrayList<SelfPickInfo>();
		for (int i = 0; i < 30; i++) {
			SelfPickInfo  selfPickInfo=new SelfPickInfo() ;
			selfPickInfo.setSelfPickName("成都总部自提点"+i);
			selfPickInfo.setSelfPickAdress("地址:成都市春熙路"+i);
			selfPickInfo.setSelfPickDistance(1.2*i+"km");
			mSelfPickInfo.add(selfPickInfo);
		}
		
		if(mSelfPickInfo!=null){
			mSelfPickGoodsAdapter.setData(mSelfPickInfo);
		}
	}

}
