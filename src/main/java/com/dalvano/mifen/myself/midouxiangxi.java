/*
 * Shows the user's point total and a combined list of point income and spending records. onCreate
 * binds the views and the adapter, then starts two background requests through APP_url.getPoint,
 * one with type 0 and one with type 1, both using the stored login token. Each result comes back
 * on the UI thread, where parseIncome or parseOut turns its data array into MidouInfo rows,
 * appends them to the shared mMidouList and passes that list to IncomeAdapter. The point total
 * shown at the top is read from preferences, not from either request.
 */
package com.dalvano.mifen.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifei.user.MidouInfo;
import com.dalvano.mifei.webview.WebMiDou;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Description: 我的觅豆积分详情
 */
public class midouxiangxi extends Activity {
	
	/**
	 * Reused as a scratch holder: each parsed row gets a fresh object assigned here before it is
	 * added to mMidouList.
	 */
	private MidouInfo mMidouInfo;
	/**
	 * Shared by both parse methods, so rows appear in the order the two responses arrive, not in a
	 * fixed income-then-spending order.
	 */
	private ArrayList<MidouInfo> mMidouList;
	
	private LinearLayout mLayout;
	private TextView mMidouXiangqing;
	private ListView mMidouListView;
	private LinearLayout mShouZhiLayout;
	
	private IncomeAdapter mIncomeAdapter;
	SharedPreferences sp;
	APP_url mApp = new APP_url();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_midou_info);
		
		mMidouList = new ArrayList<MidouInfo>();
		
		// This file holds the login token and the point total.
		sp = this.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
		
		// init must run before the requests start, because their callbacks call
		// mIncomeAdapter.setData and need the adapter to exist.
		init();
		
		midouGetAsyn();
		
		midouPutAsyn();
		
		initMidou();
				
	}
	private void initMidou() {
		TextView midouNum = (TextView) findViewById(R.id.midou_shuliang);
		// Shows 0 when no point value has been saved yet.
		int num = sp.getInt("point", 0);
		midouNum.setText(num + "");
	}
	public void init() {
		mLayout = (LinearLayout) findViewById(R.id.midou_back);
		mMidouXiangqing = (TextView) findViewById(R.id.textView3);
		mMidouXiangqing.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(midouxiangxi.this, WebMiDou.class);
				startActivity(intent);
				
			}
		});
		mShouZhiLayout = (LinearLayout) findViewById(R.id.shouzhi_layout);
		// The list view is looked up inside the income and spending container rather than the
		// whole layout.
		mMidouListView = (ListView) mShouZhiLayout.findViewById(R.id.midou_listview);
		mIncomeAdapter = new IncomeAdapter(this);
		mMidouListView.setAdapter(mIncomeAdapter);
		
		mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class IncomeAdapter extends BaseAdapter {
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private ArrayList<MidouInfo> data = new ArrayList<MidouInfo>();
		
		public IncomeAdapter(Context mContext){
			this.mContext = mContext;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Keeps the given list by reference; since the activity always passes mMidouList, the
		 * second call redraws the same list with the extra rows added.
		 */
		public void setData(ArrayList<MidouInfo> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; its three text views are
			// stored in a ViewHolder tag so recycled rows skip the findViewById lookups.
			ViewHolder viewHolder = null;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=mLayoutInflater.inflate(R.layout.midou_layout, null,false);
				viewHolder.mGetWayTxt = (TextView) convertView.findViewById(R.id.get_midou_style);
				viewHolder.mGetDataTxt = (TextView)convertView.findViewById(R.id.get_midou_time);
				viewHolder.mGetNumTxt = (TextView)convertView.findViewById(R.id.get_midou_number);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			MidouInfo midouInfo = (MidouInfo) getItem(position);
			if (midouInfo != null) {
				viewHolder.mGetWayTxt.setText(midouInfo.getTitle());
				viewHolder.mGetDataTxt.setText(midouInfo.getNowData());
				viewHolder.mGetNumTxt.setText(midouInfo.getPointInOut());
				// isIncome 0 marks rows built by parseIncome and gets red2; 1 marks rows built by
				// parseOut and gets green.
				if (midouInfo.getIsIncome() == 0) {
					viewHolder.mGetNumTxt.setTextColor(getResources().getColor(R.color.red2));
				} else {
					viewHolder.mGetNumTxt.setTextColor(getResources().getColor(R.color.green));
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView mGetWayTxt;
			TextView mGetDataTxt;
			TextView mGetNumTxt;
		}
	}
	//收入详情
	public void midouGetAsyn() {
		new	AsyncTask(){

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject income = null;
				try {
					// Type 0 asks for income records and the two empty strings are passed as they
					// are. On a parse or I/O error the task returns null, and parseIncome then
					// adds nothing.
					income = mApp.getPoint(sp.getString("logintoken", null), 0,"", "");
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return income;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so the adapter can be updated from here.
				JSONObject 	getIn =(JSONObject)result;
				Logs.e("getIn---------" + getIn);
				parseIncome(getIn);
			}
			
		}.execute();
	}
	//支出详情
	public void midouPutAsyn() {
		new	AsyncTask(){

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject	put =null;
				try {
					// Same call with type 1 for spending records; a null result leaves the list as
					// the other request left it.
					put = mApp.getPoint(sp.getString("logintoken", null), 1,"","");
					
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return put;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				JSONObject PutIn = (JSONObject) result;
				Logs.e("putin---------" + PutIn);
				parseOut(PutIn);
			}

		}.execute();
	}
	//收入
	public void parseIncome(JSONObject PutIn) {
		if (PutIn != null) {
			// Expects a data array of objects with title, createTime and points; the points string
			// gets a leading plus, so a value of 5 shows as +5.
			JSONArray put=PutIn.getJSONArray("data");
			int num =put.size();

			for (int i =0 ; i<num; i++) {
				mMidouInfo = new MidouInfo();
				JSONObject comI = put.getJSONObject(i);
				mMidouInfo.setTitle(comI.getString("title"));
				mMidouInfo.setNowData(comI.getString("createTime"));
				mMidouInfo.setPointInOut("+"+comI.getString("points"));
				mMidouInfo.setIsIncome(0);
				mMidouList.add(mMidouInfo);
			}
			// The list is shown at once, whichever of the two answers comes first.
			mIncomeAdapter.setData(mMidouList);
		}
	}
	
	//支出
	public void parseOut(JSONObject PutIn) {
		if (PutIn != null) {
			JSONArray put=PutIn.getJSONArray("data");
			int num =put.size();

			for (int i =0 ; i<num; i++) {
				mMidouInfo = new MidouInfo();
				JSONObject comI = put.getJSONObject(i);
				mMidouInfo.setTitle(comI.getString("title"));
				mMidouInfo.setNowData(comI.getString("createTime"));
				// Spending amounts get a leading minus, so points of 20 show as -20.
				mMidouInfo.setPointInOut("-"+comI.getString("points"));
				mMidouInfo.setIsIncome(1);
				mMidouList.add(mMidouInfo);
			}
			// Both requests append to the same mMidouList, and each hands it to the adapter and
			// refreshes the list view. Both onPostExecute callbacks run on the UI thread, so the
			// two appends never run at the same time.
			mIncomeAdapter.setData(mMidouList);
			// Logs the total so far: for example, 3 income rows plus 2 spending rows gives 5 if
			// this response arrived second, but only 2 if it arrived first.
			Logs.e("num--------" + mMidouList.size());
		}
	}
}
