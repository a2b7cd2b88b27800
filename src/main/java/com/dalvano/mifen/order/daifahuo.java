/*
 * Shows a pull-to-refresh list of orders fetched page by page, keeping only entries whose status
 * is "040202". onCreateView inflates the layout, opens the preferences holding the login token and
 * calls init, which builds the adapter and wires the pull and scroll-end listeners. Each fetch
 * runs on a background AsyncTask and is parsed on the main thread. The shared pageNum decides
 * whether a parsed page replaces the adapter's data (1) or is appended to it (above 1). onResume
 * reloads page 1, and GetDataTask advances pageNum before fetching.
 */
package com.dalvano.mifen.order;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.order_list_adapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Order;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class daifahuo extends Fragment {
	private View order_list;
	private APP_url mApp = new APP_url();
	private SharedPreferences sp;
	private order_list_adapter order_list_adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Page counter starting at 1. The result handler reads it when a response arrives, not when
	 * the request is sent, and its value picks replace or append mode.
	 */
	private int pageNum=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		order_list = inflater.inflate(R.layout.order_list, container, false);
		// Must be set before init, because the adapter receives sp and every fetch reads
		// "logintoken" from it. A missing token is passed on as null.
		sp = getContext().getSharedPreferences("token&refreshtoken",
				getContext().MODE_PRIVATE);
		init();
		return order_list;
	}

	public void init() {
		// All three row callbacks are empty here, so sure, delete and cancel actions from a row do
		// nothing in this list.
		order_list_adapter = new order_list_adapter(getContext(),
				new order_list_adapter.OrderIdCallBack() {

					@Override
					public void getSureId(String no) {
					}

					@Override
					public void getDeleteId(int id) {

					}

					@Override
					public void getCancalId(int id) {

					}
				}, sp);

		mPullRefreshListView = (PullToRefreshListView) order_list
				.findViewById(R.id.order_info_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Set to 0 because GetDataTask increments before fetching. 0 becomes 1, so
						// a pull reloads page 1 and the result replaces the list.
						pageNum=0;
						new GetDataTask().execute();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row asks for the next page. With pageNum at 1,
						// GetDataTask raises it to 2 and the fetched rows are appended.
						new GetDataTask().execute();
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNum=1;
		getOrderAsyn(pageNum+"", "100");
	}

	private ArrayList<Order> orderList;
	private Order mOrder;
	private ArrayList<Integer> type;
	private ArrayList<String> imgList;

	/**
	 * Fetches one page using the stored token, the fixed argument "1" and two empty strings, then
	 * turns each matching entry into an Order. A ParseException or IOException is printed and
	 * yields null, which the result handler skips, leaving the list unchanged.
	 */
	public void getOrderAsyn(final String page, final String pageSize) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				JSONObject order = null;
				try {
					order = mApp.getOrder(
							sp.getString("logintoken", null),
							"1", "", "", page + "", pageSize + "");
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return order;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONArray arr;
				JSONObject order = (JSONObject) result;
				if (order != null) {
					JSONArray array = order.getJSONArray("data");
					if (array != null) {
						// Fresh lists on every call. type gets the value 2 for each kept order, so
						// it stays the same length as orderList and gives the adapter one row type
						// per order.
						orderList = new ArrayList<Order>();
						type = new ArrayList<Integer>();
						for (int i = 0; i < array.size(); i++) {
							JSONObject dt = array.getJSONObject(i);
							String status = dt.getString("status");
							// only paid orders are listed here
							if (status.equals("040202")) {
								Logs.e("dt------已付款---" + dt);
								mOrder = new Order();
								type.add(2);
								mOrder.setOrderPayWay(dt.getString("payWayTitle"));
								mOrder.setOrderTime(dt.getString("createTime"));
								mOrder.setId(dt.getInt("id"));
								mOrder.setOrderStutus(status);
								mOrder.setOrderNo(dt.getString("orderNo"));
								arr = dt.getJSONArray("subOrders");
								imgList = new ArrayList<String>();
								for (int j = 0; j < arr.size(); j++) {
									JSONObject subOrder = arr.getJSONObject(j);
									JSONObject goods = subOrder
											.getJSONObject("goods");
									// Goods without coverImg add no image, so imgList can be
									// shorter than the sub-order list, or empty.
									if (goods.containsKey("coverImg")) {
										imgList.add(goods.getString("coverImg"));
									}
									// A title is set only when there is exactly one sub-order.
									// Orders with several sub-orders get no title here.
									if (arr.size() == 1) {
										mOrder.setOrderTitle(subOrder
												.getString("goodsTitle"));
									}
								}
								mOrder.setOrderImg(imgList);
								Logs.e("total----" + dt.getInt("totalPrice"));
								// totalPrice is read as a double and stored as text; for example
								// 12.5 becomes "12.5".
								mOrder.setOrderMoney(dt.getDouble("totalPrice")
										+ "");
								orderList.add(mOrder);
							}

						}
						// Page 1 replaces the adapter's data and reattaches the adapter. A later
						// page is appended only if filtering kept at least one order. If pageNum
						// is 0 when this runs, neither branch applies and the page is not shown.
						if (pageNum == 1) {
							order_list_adapter.setTypeData(type);
							order_list_adapter.setData(orderList);
							Logs.e("setData----");
							actualListView.setAdapter(order_list_adapter);
						} else if (pageNum > 1) {
							if (orderList.size() > 0) {
								Logs.e("addData----");
								order_list_adapter.addTypeData(type);
								order_list_adapter.addData(orderList);
								// 追加的行由 addData 通知列表，不重设 adapter，列表停在原位
								if (actualListView.getAdapter() == null) {
								    actualListView.setAdapter(order_list_adapter);
								}
							}
						}
					}
				}
			}
		}.execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The one-second pause runs off the main thread before the counter changes. An
				// interrupt only ends the pause early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// Changed on the background thread. onPostExecute then reads it on the main thread to
			// build the page request.
			pageNum++;
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			getOrderAsyn(pageNum+"", "100");
			// Stops the refresh indicator once the next fetch has been started, not when its data
			// arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
