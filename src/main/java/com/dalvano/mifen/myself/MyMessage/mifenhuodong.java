/*
 * Lists activity messages. Each onResume requests them in the background with the saved login
 * token and the code 1, then turns every entry of the response's data array into a Receiver and
 * binds the list through a NotifyAction adapter. Tapping a row opens ActionActivity and passes
 * that Receiver's recCode, filled from the entry's description, under the ITEM extra.
 */
package com.dalvano.mifen.myself.MyMessage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.adapter.NotifyAction;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.ActionActivity;
import com.dalvano.model.Receiver;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 米粉活动
 * */
public class mifenhuodong extends Activity{
	
	/**
	 * This is the extra key under which ActionActivity receives the tapped message's recCode.
	 */
	public static final String ITEM = "item";
	
	private APP_url mApp = new APP_url();
	private SharedPreferences sp;
	
	private ListView mList; // 消息listView
    
    private ArrayList<Receiver> mListRec;	//消息列表数组
    private NotifyAction adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mifenhuodong);
		sp = getSharedPreferences("token&refreshtoken",
				MODE_PRIVATE);
		
		initWidget();
	}
	
	private void initWidget() {
		initTitle();
		
	}

	private void initTitle() {
		mList = (ListView) findViewById(R.id.action_item_list);
        // The adapter is created once here; onPostExecute gives it each new list and attaches it
        // to mList.
        adapter = new NotifyAction(this, 1);
		// 返回
		findViewById(R.id.mifenhuodong_title_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		
		//消息列表监听
        mList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	
            	Logs.e("view--------"+position);
            	
            	Toast.makeText(mifenhuodong.this, "setOnItemClickListener", Toast.LENGTH_SHORT).show();
            	
                // This reads the tapped row's Receiver from the adapter; only its recCode is
                // forwarded to the next screen.
                Receiver item = (Receiver) adapter.getItem(position);
                
                Intent intent = new Intent(mifenhuodong.this,ActionActivity.class);
                intent.putExtra(ITEM, item.getRecCode());
                startActivity(intent);

            }
        });

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		getMessageAsyn();
	}
	
	//获取“米粉活动”消息提醒
	public void getMessageAsyn(){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... arg0) {
				JSONObject obj = null;
				try {
					// A null default sends null when no token is stored. A failed request leaves
					// obj null, so the shown list is left unchanged.
					obj = mApp.getMessage(sp.getString("logintoken", null), 1);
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
				
				if(obj != null){
					//获取消息数组
					JSONArray array = obj.getJSONArray("data");
					int num = array.size();
					
					// A fresh list is built each time, so an empty data array produces an empty
					// list instead of keeping the previous messages.
					mListRec = new ArrayList<Receiver>();
					
					for(int i=0;i<num;i++){
						
						//获取消息
						Receiver receiver = new Receiver();
						JSONObject data = array.getJSONObject(i);
						// The title goes to the receiver field, and the description goes to
						// recCode, the value later handed to ActionActivity.
						receiver.setReceiver(data.getString("title"));
						receiver.setRecCode(data.getString("description"));
						
	                    mListRec.add(receiver);
						
					}
					
					adapter.setData(mListRec);
	                // Reattaching after setData makes the ListView rebuild its rows from the new
	                // list.
	                mList.setAdapter(adapter);				
					
				}
				
			}
			
		}.execute();
		
	}

}
