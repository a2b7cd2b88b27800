/*
 * Lets the user choose a receiving way and a self-pickup point, then returns both to the calling
 * screen. On creation it reads the address id and city code from the starting intent, wires up the
 * views, and starts a background request for receiving ways using the stored login token. The
 * reply fills two radio buttons and a title-to-code map. Picking a button copies its title and
 * mapped code into mRec, and tapping the pickup row opens SelfPickGoodsActivity for a result that
 * sets selfId. The confirm button returns mRec and selfId with RESULT_OK.
 */
package com.dalvano.mifen.shopping;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.SelfPickGoodsActivity;
import com.dalvano.mifen.order.order_info_sure;
import com.dalvano.model.Receiver;
import com.dalvano.model.SelfPickInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class commodity_select_type extends Activity {
	/**
	 * Extra key for the city code, read on creation and forwarded unchanged to the pickup-point
	 * screen.
	 */
	public static final String CITY_CODE="citycode";
	public static final String KEY_CODE="Rec";
	public static final String KEY_ADD_CODE="addCode";
	/**
	 * Request code for the pickup-point screen, matched in onActivityResult.
	 */
	public static final int SELF_POINT=3;
	private RadioGroup mGroupOne;
	private RadioGroup mGroupTwo;
	private RadioButton mOne;
	private RadioButton mTwo;
	private RadioButton mThree;
	private RadioButton mFour;
	private Button mSure;
	private TextView mSelfPickTime;
	private TextView mSelfTitle;
	private Receiver mRec;
	APP_url mApp=new APP_url();
	private SharedPreferences sp;
	private int addressid;
	/**
	 * Stays 0 until a pickup point comes back, so confirming earlier returns 0.
	 */
	private int selfId;
	private LinearLayout commodity_choose_takeaddress;
	/**
	 * Maps each displayed receiving-way title to its server code and is filled only in
	 * onPostExecute.
	 */
	Map<String,String> map=new HashMap<String, String>();
	private String cityCode;
	private SelfPickInfo info;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_select_type);
		Intent intent=getIntent();
		// Falls back to 0 when the caller sent no address id.
		addressid=intent.getIntExtra(order_info_sure.ADDRESSID, 0);
		cityCode=intent.getStringExtra(CITY_CODE);
		init();
		// Runs after init because the task reads sp and writes to mThree and mFour.
		RecevierAsyn();
	}

	public void init() {
		initTitle();
		mRec=new Receiver();
		sp=getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		commodity_choose_takeaddress=(LinearLayout) findViewById(R.id.commodity_choose_takeaddress);
		mSelfTitle=(TextView) findViewById(R.id.textView4);
		mGroupTwo=(RadioGroup) findViewById(R.id.group_two);
		mThree=(RadioButton) findViewById(R.id.button3);
		mFour=(RadioButton) findViewById(R.id.button4);
		mSure=(Button) findViewById(R.id.button5);
		mSelfPickTime=(TextView) findViewById(R.id.self_pick_time);
		mSelfPickTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initDialog();
			}
		});
		mGroupTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId=group.getCheckedRadioButtonId();
				RadioButton rb=(RadioButton) findViewById(radioButtonId);
				String text=rb.getText().toString();
				// Looks up the code by the button's text, so it yields null if the map has not
				// been filled yet.
				String recCode=map.get(text);
				mRec.setReceiver(text);
				mRec.setRecCode(recCode);
			}
		});
		mSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// If no button was ever checked, this is the empty Receiver created in init.
				intent.putExtra(KEY_CODE, mRec);
				intent.putExtra(KEY_ADD_CODE, selfId);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		commodity_choose_takeaddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(commodity_select_type.this,SelfPickGoodsActivity.class);
				in.putExtra(CITY_CODE, cityCode);
				startActivityForResult(in, SELF_POINT);
			}
		});
	}
	private void initTitle() {
		findViewById(R.id.peisongfangshi_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores any other request and pickups that were cancelled.
		if (requestCode==SELF_POINT&&resultCode==RESULT_OK) {
			info=(SelfPickInfo) data.getSerializableExtra("selfidinfo");
			selfId=info.getId();
			mSelfTitle.setText(info.getSelfPickName()+" "+info.getSelfPickAdress());
		}
	}

	private void initDialog() {
		Calendar c=Calendar.getInstance();
		new DatePickerDialog(commodity_select_type.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// DatePicker months are zero-based, so one is added, and no zero padding is
				// applied, so a day of 5 shows as "5".
				mSelfPickTime.setText(year+"-"+(month+1)+"-"+dayOfMonth);
			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
	/**
	 * Loads the available receiving ways and shows the first two as options.
	 **/
	public void RecevierAsyn(){
		new AsyncTask<String, Integer, Object>(){

			@Override
			protected Object doInBackground(String... params) {
				JSONObject pay=null;
				try {
					// Runs off the UI thread and uses the token stored under "logintoken". On a
					// parse or IO error the exception is only printed, and null is returned.
					pay = mApp.getOrderReciverWay(sp.getString("logintoken", null));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return pay;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data=(JSONObject) result;
				// A null result from a failed request leaves both buttons with their layout text.
				if (data!=null) {
					JSONArray array=data.getJSONArray("data");
					if (array!=null) {
						// Only the first two entries are used: entry 0 fills mThree and entry 1
						// fills mFour.
						JSONObject one=array.getJSONObject(0);
						String codeOne=one.getString("code");
						String titleOne=one.getString("title");
						mThree.setText(titleOne);
						map.put(titleOne, codeOne);
						JSONObject two=array.getJSONObject(1);
						String codeTwo=two.getString("code");
						String titleTwo=two.getString("title");
						mFour.setText(titleTwo);
						map.put(titleTwo, codeTwo);
					}
				}
			}
		}.execute();
	}

}
