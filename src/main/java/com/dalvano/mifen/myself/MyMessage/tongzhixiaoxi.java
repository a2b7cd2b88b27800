/*
 * Shows a back button and, on every onResume, asks APP_url.getMessage in the background for
 * messages with the saved login token and the code 0. The returned JSON is only logged on the main
 * thread and is not shown on screen.
 */
package com.dalvano.mifen.myself.MyMessage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONObject;

/**
 * 通知消息
 * */
public class tongzhixiaoxi extends Activity{
	
	private APP_url mApp = new APP_url();
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongzhixiaoxi);
		// The token saved here under logintoken is read with a null default, so getMessage gets
		// null when it is absent.
		sp = getSharedPreferences("token&refreshtoken",
				MODE_PRIVATE);
		
		initWidget();
	}
	
	private void initWidget() {
		initTitle();
		
	}

	private void initTitle() {
		// 返回
		findViewById(R.id.tongzhixiaoxi_title_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		getMessageAsyn();
	}
	
	//获取“通知消息”消息提醒
	public void getMessageAsyn(){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... arg0) {
				JSONObject obj = null;
				try {
					// A ParseException or IOException is printed, and the null result is then
					// logged like any other.
					obj = mApp.getMessage(sp.getString("logintoken", null), 0);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return obj;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				JSONObject obj = (JSONObject) result;
				
				Logs.e("obj------"+obj);
				
			}
			
		}.execute();
		
	}

}
