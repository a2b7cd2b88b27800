/*
 * Lists the user's appointments. Each onResume fetches them in the background using the login
 * token from shared preferences, parses the JSON into BespeakModel objects with their goods and
 * store, and hands the list to a BespeakAdapter. Cancelling runs back through the adapter's
 * callback into dialogCancal. Confirming that dialog starts delBesakeAsyn, whose completion
 * triggers a fresh fetch, so the list shows the server's state after the delete.
 */
package com.dalvano.mifen.myself.MyBespeak;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.cysazo.mefans.R;
import com.utils.CustomDialog;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 我的预约
 */
public class MyBespeakActivity extends Activity {
	/**
	 * This is rebuilt as a new list on every successful fetch and passed by reference to the
	 * adapter.
	 */
	private List<BespeakModel> mBespeakList = null;
	private ListView mMyBespeakListView;
	private BespeakAdapter mBespeakAdapter;
	private SharedPreferences sp;
	APP_url mApp = new APP_url();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bespeak);
		// The token stored under logintoken is sent with each request; an empty string is sent
		// when none is stored.
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);

		initWidget();
	}

	private void initWidget() {
		initTitle();
		initListView();
	}

	private void initListView() {
		mMyBespeakListView = (ListView) findViewById(R.id.my_bespeak_listview);

		// The adapter is created here, but loadListData attaches it to the ListView only after a
		// fetch returns.
		mBespeakAdapter = new BespeakAdapter(this, new BespeakAdapter.DelBesCallBack() {
			@Override
			public void getDelId(int id) {
				dialogCancal(id);
			}
		});
	}

	private void loadListData() {
		mBespeakAdapter.setData(mBespeakList);// 为数据源设置适配器
		// Attaching again on every load makes the ListView rebuild its rows from the list just
		// set.
		mMyBespeakListView.setAdapter(mBespeakAdapter);
	}

	private void initTitle() {
		// 返回
		findViewById(R.id.my_bespeak_title_back).setOnClickListener(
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
		// Fetching in onResume rather than onCreate reloads the list each time the screen returns
		// to the front.
		getBespackAsyn();
	}

	// 获取预约信息
	public void getBespackAsyn() {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] arg0) {
				JSONObject jsonObject = null;
				try {
					// A ParseException or IOException is only printed and leaves jsonObject null.
					// onPostExecute skips a null result, so the list keeps what it showed before.
					jsonObject = mApp.getBespeak(sp.getString("logintoken", ""));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return jsonObject;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, which lets the parsed list be bound to
				// views directly.
				JSONObject data = (JSONObject) result;
				Logs.e("data------yuyuexinxi-----" + data);
				if (data != null) {
					JSONArray jsonArray = data.getJSONArray("data");
					int size = jsonArray.size();
					if (size > 0) {
						// A size of zero takes the else branch, which binds an empty list so stale
						// rows disappear.
						mBespeakList = new ArrayList<BespeakModel>();
						for (int i = 0; i < size; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							BespeakModel bespeakModel = new BespeakModel();
							String statusTitle = jsonObject
									.getString("statusTitle");
							bespeakModel.setStatus(statusTitle);
							String cellPhone = jsonObject
									.getString("cellPhone");
							bespeakModel.setCellphone(cellPhone);
							String fittingTime = jsonObject
									.getString("fittingTime");
							bespeakModel.setTime(fittingTime);
							int bespkeId = jsonObject.getInt("id");
							bespeakModel.setId(bespkeId);
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("goods");
							bespeakModel.setImgUrl(jsonObject2
									.getString("coverImg"));
							String shopTitle = jsonObject2.getString("shopTitle");
							bespeakModel.setBespeakName(shopTitle);
							
							JSONObject jsonObject3=jsonObject.getJSONObject("store");
							// Every parsed entry gets a ShopStore here, so rows filled by this
							// fetch always take the adapter's store-dialog branch.
							ShopStore shopStore=new ShopStore();
							
							int id = jsonObject3.getInt("id");
							shopStore.setStoreId(id);
							String address = jsonObject3.getString("address");
							shopStore.setStoreAdress(address);
							String title = jsonObject3.getString("title");
							shopStore.setStoreName(title);
							bespeakModel.setShopStore(shopStore);
							mBespeakList.add(bespeakModel);
						}
						loadListData();
					} else {
						// 没有预约时清空列表
						mBespeakList = new ArrayList<BespeakModel>();
						loadListData();
					}
				}
			}
		}.execute();
	}
	//取消预约
	protected void dialogCancal(final int id) {
		// The delete request starts only from the positive button. Both buttons dismiss the
		// dialog, and the negative one does nothing else.
		final CustomDialog dialog=new CustomDialog(this);
		dialog.setMessageText("确认取消预约吗？");
		dialog.show();
		dialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				delBesakeAsyn(id);
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	//删除预约
	public void delBesakeAsyn(final int id) {
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				JSONObject jsonObject = null;
				try {
					jsonObject = mApp.deleteBespeak(
							sp.getString("logintoken", ""), id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return jsonObject;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject dt = (JSONObject) result;
				Logs.e("dt-----yuyue---quxiao---" + dt);
				// The list is refetched whatever the delete returned, including null after a
				// failure, so the list follows the server.
				getBespackAsyn();
			}
		}.execute();
	}
}
