/*
 * Lists companies that offer one goods item, chosen by the goodid intent extra. Each onResume runs
 * getCompany, which requests the list with the stored token off the main thread. It converts each
 * data entry to a CompanyInfo tagged with the goods id, then calls init to bind a new adapter and
 * the back button. dispatchTouchEvent closes the soft keyboard when a press lands outside the
 * focused text field.
 */
package com.dalvano.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.Companylistadapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.CompanyInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CompanyList extends Activity {
	private ArrayList<CompanyInfo> list;
	private Companylistadapter companyAdapter;
	private ListView nearbyforlistinfo;
	private SharedPreferences sp;
	public static String GOODID= "goodid";
	private String goodsid;
	private RelativeLayout mBackBtn;//返回按钮
	private APP_url mApp=new APP_url();
	private CompanyInfo mCompany;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nearbyforlisttwo);
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		Intent intent=getIntent();
		// Kept as a string for the adapter, and parsed to an int for each company in getCompany.
		goodsid= intent.getStringExtra(GOODID);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void init(){
		nearbyforlistinfo = (ListView) this.findViewById(R.id.nearby_listinfo);
		companyAdapter=new Companylistadapter(this,goodsid);
		companyAdapter.setData(list);
		nearbyforlistinfo.setAdapter(companyAdapter);
		mBackBtn=(RelativeLayout) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void mapOnClick(View view){


	}

	@Override
	protected void onResume() {
		super.onResume();
		getCompany();
	}

	public void getCompany(){
		new AsyncTask(){
			@Override
			protected Object doInBackground(Object[] objects) {
				JSONObject result = null;
				try {
					result=mApp.getCompany(sp.getString("token",null));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject obj=(JSONObject)o;

				if(obj!=null){
					JSONArray array = obj.getJSONArray("data");
					int num = array.size();
					Logs.e("array-------"+array);
					if(array!=null&&num > 0){
						list = new ArrayList<CompanyInfo>();
						for(int i= 0;i<num;i++){
							mCompany = new CompanyInfo();
							JSONObject jsonObject=array.getJSONObject(i);
							mCompany.setCompanyAddress(jsonObject.getString("address"));
							mCompany.setCompanyName(jsonObject.getString("title"));
							mCompany.setTellPhone(jsonObject.getString("cellPhone"));
							mCompany.setImage(jsonObject.getString("imgPath"));
							mCompany.setId(jsonObject.getInt("id"));
							// Requires goodsid to be a decimal string; Integer.parseInt throws
							// NumberFormatException for null or any other text.
							mCompany.setGoodsId(Integer.parseInt(goodsid));
							list.add(mCompany);
						}
					}
					// Runs even for an empty array and binds whatever list was there before, which
					// is null on the first load.
					init();
				}
			}
		}.execute();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the initial press is checked, so drags and releases pass straight through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, event)) {
				// The event is still dispatched below, so the tap also reaches the view under it.
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	// 判断点击位置是否在当前获得焦点的输入框之外
	private boolean isHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Example: a field at left 20 and top 100, 200 wide and 50 high, spans x 20 to 220 and
			// y 100 to 150. A press at (230, 120) returns true, one at (100, 120) returns false,
			// and a press exactly on an edge counts as outside.
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
