/*
 * Shows the installed version name and a list of release notes fetched from the server. onCreate
 * fills in the current version, then starts a CheckVersionTask thread. That thread downloads and
 * parses the update info into the shared info field and posts a message to handler. On the main
 * thread, handler sets the title and splits the description into list rows.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.launch.UpdataInfoParser;
import com.dalvano.mifei.listadapter.MyListView;
import com.dalvano.model.UpdataInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本信息界面：显示当前版本，并从服务器获取最新版本的更新动态
 */
public class versioninfo extends Activity {
	private TextView newsVersion;
	/**
	 * Message codes sent by CheckVersionTask; handler acts only on UPDATA_NONEED, so an error
	 * message leaves the screen unchanged.
	 */
	private final int UPDATA_NONEED = 0;
	private final int GET_UNDATAINFO_ERROR = 2;
	private UpdataInfo info;
	private MyListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versioninfo);
		findViewById(R.id.setback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initInfo();
		getVersion();
	}
	public void initInfo() {
		TextView nowVersion = (TextView) findViewById(R.id.now_version);// 当前版本
		nowVersion.setText("当前版本 " + getVersionName());
		newsVersion = (TextView) findViewById(R.id.news_version);
		listView=(MyListView) findViewById(R.id.mylist_version);
	}
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			// getPackageName()是当前应用的包名
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
	public void getVersion() {
		CheckVersionTask cv = new CheckVersionTask();
		new Thread(cv).start();
	}
	/**
	 * 在子线程中获取服务器上的版本更新信息
	 */
	public class CheckVersionTask implements Runnable {
		InputStream is;
		public void run() {
			try {
				// The server address comes from a string resource; connecting may take up to 5000
				// ms.
				String path = getResources().getString(R.string.url_server);
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// On a reply other than 200, is keeps its previous value, which is passed to the
				// parser anyway; any exception in this block becomes the error message.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
				}
				// info is written on this thread and read by handler only after this message is
				// posted.
				info = UpdataInfoParser.getUpdataInfo(is);
				Message msg = new Message();
				msg.what = UPDATA_NONEED;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_NONEED:// 从服务器上拿取版本信息成功
				newsVersion.setText(info.getVersion()+"版更新动态");
				String s = info.getDescription();
				// Drops the first five characters, e.g. "12345a;b" becomes "a;b".
				s = s.substring(5,s.length());//从第五位截取
				String[] descriptions = null;
				// The ASCII semicolon wins if both kinds appear. "a;b" gives the rows "a" and "b",
				// and text without a separator gives one row.
				if (s.contains(";")) {
					descriptions = s.split(";");
				}else if (s.contains("；")) {
					descriptions = s.split("；");
				}else {
					descriptions = new String[]{s};
				}
				ArrayAdapter accountsAdapter = new ArrayAdapter<String>(versioninfo.this.getApplication(), R.layout.item_array, descriptions);
				listView.setAdapter(accountsAdapter);
				break;
			}
		}
	};

}
