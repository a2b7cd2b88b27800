/*
 * Collects a new delivery address from the user and sends it to the server. init wires the form:
 * the default switch updates a flag and shows or hides a hint panel, and the region dialog fills
 * three region codes and a display label. onClick checks the fields in a fixed order and shows a
 * toast for the first failure. Otherwise it calls setStore, which posts the data on a background
 * task with the login token read from preferences, and closes the screen when the reply's status
 * is true.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.customView.WiperSwitch;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * 设置 添加新的收货地址界面
 * 
 */
public class newaddress extends Activity implements View.OnClickListener{
	private EditText nameEd;
	private EditText cellPhoneEd;
	private EditText tellPhoneEd;
	private EditText youbianEd;
	private EditText xiangxidizhiEd;
	private TextView saveBtn;
	private WiperSwitch switchBtn;
	private TextView mBackBtn;
	/**
	 * Starts true, so the switch starts checked and the hint starts visible; its value at save
	 * time is sent as the default flag.
	 */
	private boolean isDefailtAdress=true;
	APP_url mApp=new APP_url();
	/**
	 * proC, cityC and areaC stay null until the region dialog reports a choice; only proC is
	 * checked before saving, as the sign that a region was picked.
	 */
	private String proC;
	private String cityC;
	private String areaC;
	private RelativeLayout regionLayout;
	private TextView mAddress;
	private Mydialog_quyu quyudailog;
	/**
	 * Opened in init and read in doInBackground for the login token, so init must run before
	 * setStore.
	 */
	SharedPreferences sp ;//token
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_newaddress);
		
		//**初始化UI
		init();
	}
	public void init(){
		sp=getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		regionLayout=(RelativeLayout) findViewById(R.id.setting_editaddres_quyudialog);
		nameEd=(EditText) findViewById(R.id.edit_address_name);//编辑姓名框
		cellPhoneEd=(EditText) findViewById(R.id.edit_address_cellphone);//编辑手机框
		xiangxidizhiEd=(EditText) findViewById(R.id.xiangxidizhi);//编辑详细地址框
		youbianEd=(EditText) findViewById(R.id.youbian);//编辑邮编框
		saveBtn=(TextView) findViewById(R.id.save_address_btn);//保存按钮
		saveBtn.setOnClickListener(this);
		switchBtn=(WiperSwitch) findViewById(R.id.switch_btn);//设置开关
		switchBtn.setChecked(isDefailtAdress);
		mBackBtn=(TextView) findViewById(R.id.setback);//返回按钮
		mBackBtn.setOnClickListener(this);
		final LinearLayout hint=(LinearLayout) findViewById(R.id.adress_hint);
		// The hint is set once here from the initial flag, because the listener below runs only
		// when the switch changes.
		if (isDefailtAdress) {
			hint.setVisibility(View.VISIBLE);
		}else{
			hint.setVisibility(View.GONE);
		}
		switchBtn.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				Logs.w("是否设为默认地址的按钮"+checkState);
				isDefailtAdress=checkState;
				if (isDefailtAdress) {
					hint.setVisibility(View.VISIBLE);
				}else{
					hint.setVisibility(View.GONE);
				}
			}
		});
		//**编辑地址中
		//显示地址框
		mAddress=(TextView) findViewById(R.id.address);//地址框
		// The callback reads codes and display names from the map by fixed keys; the codes are
		// kept for the request and the names only for the label.
		quyudailog=new Mydialog_quyu(this, R.style.dialog2, new Mydialog_quyu.SendAddress() {
			public void getAddress(HashMap<String, Object> map) {
				 proC = (String) map.get("proCode");
				 cityC = (String) map.get("cityCode");
				 areaC = (String) map.get("areaCode");
				 Logs.e("pro----111------"+proC);
				String pro=(String) map.get("pro");
				String city=(String) map.get("city");
				String area=(String) map.get("area");
				// For names "A", "B" and "C" the label reads "A B C".
				mAddress.setText(pro+" "+city+" "+area);
			}
		});
	        Window win = quyudailog.getWindow();
	        // Applies a freshly built default LayoutParams to the dialog window before it is first
	        // shown.
	        WindowManager.LayoutParams params = new WindowManager.LayoutParams(); 
	        win.setAttributes(params);
	        quyudailog.setCanceledOnTouchOutside(true);
		regionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quyudailog.show();
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setback:
			finish();
			break;
		case R.id.save_address_btn://点击保存
			//向服务器添加数据
			String name = nameEd.getText().toString().trim();
			String cellPhone = cellPhoneEd.getText().toString().trim();
			String xiangxidizhi = xiangxidizhiEd.getText().toString().trim();//详细地址
			String youbian = youbianEd.getText().toString().trim();//邮编
			// Checks run in this order: phone empty, region, name, detailed address, phone length.
			// Each failure shows one toast and breaks out of the switch, so nothing is sent;
			// postal code and landline are not checked.
			if (TextUtils.isEmpty(cellPhone)) {
				Toast.makeText(newaddress.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(proC)) {
				Toast.makeText(newaddress.this, "请选择地址", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(newaddress.this, "请填写姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(xiangxidizhi)) {
				Toast.makeText(newaddress.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only the length is tested, so a 10-digit entry fails here while any 11 characters
			// pass.
			if (cellPhone.length()!=11) {
				Toast.makeText(newaddress.this, "手机号不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// The landline is sent as an empty string and the town and street codes as null.
			setStore(name, cellPhone, "", proC, cityC, areaC, null, null, xiangxidizhi, youbian, isDefailtAdress);
			break;
		default:
			break;
		}
	}
	public void setStore(final String name,final String cellPhone,final String tellPhone,final String proC,
			final String cityC,final String areaC,final String twonC,final String streetC,final String moreAddress,
			final String zipCode,final Boolean isdefult){
		Logs.e(name+"/"+cellPhone+"/"+tellPhone+"/"+proC+"/"+cityC+"/"+areaC+"/"+twonC+"/"+streetC+"/"+moreAddress+"/"+zipCode+"/"+isdefult);
		// The network call runs off the main thread; onPostExecute, on the UI thread, closes the form
		// once the address was kept.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject address=null;
				try {
					// The token is null if the key is absent, and the Boolean is sent as "true" or
					// "false". If either exception is caught, address stays null and the post step
					// reports failure.
					address = mApp.postAddress(sp.getString("logintoken", null), proC, cityC, areaC, twonC, streetC, moreAddress, name, cellPhone, tellPhone, zipCode, ""+isdefult);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return address;
			}
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The form closes once the server has kept the address; otherwise it stays open.
				JSONObject address = (JSONObject) result;
				if (address == null || !address.getBoolean("status")) {
					Toast.makeText(newaddress.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				finish();
			}
		}.execute();
	}
	
}
