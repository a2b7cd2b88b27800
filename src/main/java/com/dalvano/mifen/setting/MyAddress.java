/*
 * Lists the signed-in user's delivery addresses. Each time the screen resumes, it fetches the
 * address JSON with the login token from preferences. parseAddress turns each entry into a
 * MemberAdress, and a new adapter over that list is set on the ListView. The new-address link
 * opens another screen, and because loading happens in onResume, the list is fetched again when
 * the user comes back.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.addresslistadapter;
import com.dalvano.mifei.user.MemberAdress;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 我的收货地址 Activity。
 *
 */
public class MyAddress extends Activity {

	private ListView address_list;
	private ImageView setback;
	private TextView tv_newaddress;
	private addresslistadapter listadapter;
	/**
	 * Replaced by a new list on every parseAddress call, so entries from an earlier load are not
	 * kept.
	 */
	private ArrayList<MemberAdress> list;
	SharedPreferences sp;
	/**
	 * Scratch object reused by the parse loop; after parsing it holds the last entry.
	 */
	MemberAdress memberAdress;
	MemberAdress addressTwo;
	APP_url mApp = new APP_url();
	private String mName;
	private String mPhone;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_address);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sp is set by init during onCreate, which runs before onResume, so it is ready here. The
		// null default tells a missing token apart from a stored one.
		String loginToken = sp.getString("logintoken", null);
		if (loginToken != null) {
			getMemberAddressAsyn(loginToken);
		}else{
			Toast.makeText(this, "您还未登录，请登录后选择收货地址", Toast.LENGTH_SHORT).show();
		}
	}

	public void getMemberAddressAsyn(final String loginToken) {
		// 异步加载网络数据信息
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				JSONObject address = null;
				try {
					address = mApp.getMemberAddress(loginToken);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return address;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject data = (JSONObject) o;
				parseAddress(data);
				// A fresh adapter is built on each load. list is empty when the request failed or
				// returned a false status, which gives an empty list view.
				listadapter = new addresslistadapter(list, getApplicationContext(), null);
				address_list.setAdapter(listadapter);
			}
		}.execute();
	}
	
	/**
	 * Always replaces list, and a null response or a false status leaves it empty. For each
	 * element of data it reads the name, phone, address, default flag, id, and the province, city
	 * and county names with their codes, all without key checks.
	 */
	public void parseAddress(JSONObject data){
		list = new ArrayList<MemberAdress>();
		if (data != null) {
			Boolean status = data.getBoolean("status");
			if (status) {
				JSONArray array = data.getJSONArray("data");
				Logs.e("array----------" + array);
				int num = array.size();
				for (int i = 0; i < num; i++) {
					memberAdress = new MemberAdress();
					JSONObject addre = array.getJSONObject(i);
					memberAdress.setName(addre.getString("receiver"));
					// The phone comes from cellPhone when that key exists, otherwise from
					// tellPhone.
					if (addre.containsKey("cellPhone")) {
						memberAdress.setCellPhone(addre.getString("cellPhone"));
					} else {
						memberAdress.setCellPhone(addre.getString("tellPhone"));
					}
					memberAdress.setAddress(addre.getString("address"));
					memberAdress.setIsDefult(addre.getBoolean("isDefault"));
					memberAdress.setId(addre.getString("id"));
					memberAdress.setProAdd(addre.getString("provinceTitle"));
					memberAdress.setProCode(addre.getString("province"));
					memberAdress.setCityAdd(addre.getString("cityTitle"));
					memberAdress.setCityCode(addre.getString("city"));
					memberAdress.setAreaAdd(addre.getString("countyTitle"));
					memberAdress.setAreaCode(addre.getString("county"));
					// Town, street and zip are optional. For town and street, the presence of the
					// code key decides whether both the title and the code are read.
					if (addre.containsKey("town")) {
						memberAdress.setTwonAdd(addre.getString("townTitle"));
						memberAdress.setTwonCode(addre.getString("town"));
					}
					if (addre.containsKey("street")) {
						memberAdress.setStreetAdd(addre.getString("streetTitle"));
						memberAdress.setStreetCode(addre.getString("street"));
					}
					if (addre.containsKey("zipCode")) {
						memberAdress.setZipCode(addre.getString("zipCode"));
					}
					list.add(memberAdress);

				}
			}
		}
	}

	public void init() {
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		address_list = (ListView) findViewById(R.id.setting_address_list);
		init2();

	}

	public void init2() {
		findViewById(R.id.adress_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_newaddress = (TextView) findViewById(R.id.newaddress);
		tv_newaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the add-address screen; onResume reloads the list on return.
				Intent in = new Intent(MyAddress.this, newaddress.class);
				startActivity(in);
			}
		});
	}
}
