/*
 * Shows a list of messages fetched in the background each time the screen comes to the front, and
 * opens a logistics detail screen when a row is tapped. onCreate opens the preferences, which the
 * background task later reads for the login token. The task's result is parsed into Receiver rows
 * and handed to the adapter. Each row keeps its order number, which the click handler passes on as
 * the "orderNo" extra.
 */
package com.dalvano.mifen.myself.MyMessage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.adapter.NotifyAction;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.LogisticsDetailActivity;
import com.dalvano.model.Receiver;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class wuliuzhushou extends Activity{
	private SharedPreferences sp;
	private ArrayList<Receiver> mListRec;
	private APP_url mApp = new APP_url();
	private ListView mList;
	private NotifyAction adapter;
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliuzhushou);
		// This must be set here, before onResume starts the fetch that reads "logintoken" from it.
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		
	    initWidget();
	}
	private void initWidget() {
		initTitle();
	}

	private void initTitle() {
		
		mList = (ListView) findViewById(R.id.action_item_list);
		// The adapter is created once here, and each refresh only replaces its data.
		adapter = new NotifyAction(this,3);
		findViewById(R.id.wuliuzhushou_title_back).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						finish();
					}
				});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position_item,
					long id) {
				// The row is the Receiver built in onPostExecute, so its code holds that message's
				// "orderNo".
				Receiver rec = (Receiver) adapter.getItem(position_item);
				Intent intent = new Intent(wuliuzhushou.this,
						LogisticsDetailActivity.class);
				intent.putExtra("orderNo",rec.getRecCode());
				startActivity(intent);
				
			}
		});
	}
	protected void onResume() {
		
		super.onResume();
		// The fetch runs again on every resume, so the list is rebuilt after returning from the
		// detail screen.
		getMessageAsyn();
	}
	public void getMessageAsyn() {
		new AsyncTask() {

			protected Object doInBackground(Object... params) {

				JSONObject obj = null;
				try {
					obj = mApp.getMessage(
							sp.getString("logintoken", null), 2);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If either exception is thrown, obj stays null and onPostExecute leaves the
				// current list unchanged.
				return obj;
			}

			protected void onPostExecute(Object result) {
		
				super.onPostExecute(result);
				JSONObject obj = (JSONObject) result;
				Logs.e("obj------" + obj);

				if (obj != null) {
					JSONArray json = obj.getJSONArray("data");
					int jsonlength = json.size();
					// A new list is built on each run so earlier rows are not added twice.
					mListRec= new ArrayList<Receiver>();
					for (int i = 0; i < jsonlength; i++) {
						Receiver receiver = new Receiver();
						JSONObject sonobj = json.getJSONObject(i);
						
						// For example, title "A" and description "B" give the row text "A,B".
						receiver.setReceiver(sonobj.getString("title")+","+sonobj.getString("description"));
						receiver.setRecCode(sonobj.getString("orderNo"));
						mListRec.add(receiver);
					}
					adapter.setData(mListRec);
					mList.setAdapter(adapter);
					
				}

			}

		}.execute();

	}
}
