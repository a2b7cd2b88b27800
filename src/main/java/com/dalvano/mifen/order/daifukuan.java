/*
 * Shows a pull-to-refresh list of orders with status "040201" and lets a row cancel its order
 * after a confirmation. Paging uses one shared pageNum: onResume loads page 1, a pull resets the
 * counter so GetDataTask reloads page 1, and reaching the last row fetches the next page, which is
 * appended. A cancel goes from the adapter's getCancalId callback through dialogCancal's
 * confirmation into cancalAsyn, whose completion reloads page 1. Requests run in AsyncTasks, and
 * views change only in their onPostExecute.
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
import com.utils.CustomDialog;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.order_list_adapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Order;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class daifukuan extends Fragment {
	private View order_list;
	private APP_url mApp = new APP_url();
	private SharedPreferences sp;
	private order_list_adapter order_list_adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Page counter starting at 1. The result handler reads it when a response arrives, so it
	 * decides at that moment whether the page replaces or extends the list.
	 */
	private int pageNum = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		order_list = inflater.inflate(R.layout.order_list, container, false);
		// Must be set before init, because the adapter and every request read the login token
		// through sp. A missing "logintoken" is sent as null.
		sp = getContext().getSharedPreferences("token&refreshtoken",
				getContext().MODE_PRIVATE);
		init();
		return order_list;
	}

	public void init() {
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
						// Only this callback does anything in this list. It opens the confirmation
						// for the row's order id.
						dialogCancal(id);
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
						// Set to 0 because GetDataTask increments first: 0 becomes 1, so the pull
						// reloads page 1 and replaces the rows.
						pageNum = 0;
						new GetDataTask().execute();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row fetches the next page; for example, pageNum 1
						// becomes 2 and the new rows are appended.
						new GetDataTask().execute();
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNum = 1;
		getOrderAsyn(pageNum + "", "100");
	}

	/**
	 * Only the positive button sends the cancel request; both buttons dismiss the dialog. The
	 * listeners are set right after show() in the same main-thread pass, so they are in place
	 * before any tap is handled.
	 */
	protected void dialogCancal(final int id) {
		final CustomDialog dialog = new CustomDialog(getContext());
		dialog.setMessageText("确认取消吗？");
		dialog.show();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts before the dialog closes, and the dialog does not wait for
				// its result.
				cancalAsyn(id);
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private ArrayList<Order> orderList;
	private Order mOrder;
	private ArrayList<Integer> type;
	private ArrayList<String> imgList;

	/**
	 * Requests one page with the stored token, the fixed argument "0" and two empty strings. A
	 * ParseException or IOException is printed and gives null, which onPostExecute skips, leaving
	 * the current rows in place.
	 */
	public void getOrderAsyn(final String page, final String pageSize) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				JSONObject order = null;
				try {
					order = mApp.getOrder(sp.getString("logintoken", null), "0",
							"", "", page + "", pageSize + "");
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
				JSONObject order = (JSONObject) result;
				if (order != null) {
					JSONArray array = order.getJSONArray("data");
					if (array != null) {
						// Rebuilt on each response. Every kept order adds the value 1 to type, so
						// the two lists stay the same length for the adapter.
						type = new ArrayList<Integer>();
						orderList = new ArrayList<Order>();
						for (int i = 0; i < array.size(); i++) {
							// An Order is created for every entry, but only entries matching the
							// status reach orderList.
							mOrder = new Order();
							JSONObject dt = array.getJSONObject(i);
							String status = dt.getString("status");
							// only unpaid orders are listed here
							if (status.equals("040201")) {
								type.add(1);
								mOrder.setOrderPayWay(dt.getString("payWayTitle"));
								mOrder.setId(dt.getInt("id"));
								mOrder.setOrderStutus(status);
								mOrder.setOrderTime(dt.getString("createTime"));
								mOrder.setOrderNo(dt.getString("orderNo"));
								JSONArray arr = dt.getJSONArray("subOrders");
								int money=0;
								imgList = new ArrayList<String>();
								for (int j = 0; j < arr.size(); j++) {
									if (j == 0) {
										Logs.e("no-------"+dt.getString("orderNo"));
									}
									JSONObject subOrder = arr.getJSONObject(j);
									JSONObject goods = subOrder
											.getJSONObject("goods");
									// Goods without coverImg add nothing, so an order can end up
									// with fewer images than sub-orders, or none.
									if (goods.containsKey("coverImg")) {
										imgList.add(goods.getString("coverImg"));
									}
									Logs.e("size--------" + imgList.size());
									money+=subOrder.getInt("subTotal");
									// The title comes from the sub-order only when there is
									// exactly one; multi-item orders get no title here.
									if (arr.size() == 1) {
										mOrder.setOrderTitle(subOrder
												.getString("goodsTitle"));
									}
								}
								mOrder.setOrderImg(imgList);
								// The shown amount is the order's totalPrice read as a double and
								// stored as text; for example 30.0 becomes "30.0".
								mOrder.setOrderMoney(dt.getDouble("totalPrice")
										+ "");
								orderList.add(mOrder);
							}
							if (status.equals("040202")) {
								Logs.e("dt------待付款---" + dt);
							}
						}
						// Page 1 swaps in the new data and reattaches the adapter. Later pages are
						// appended only if filtering kept at least one order. A pageNum of 0 at
						// this point matches neither branch, so the page is dropped.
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

	/**
	 * Sends orderByput with the token and order id on a background thread. The returned JSON is
	 * not inspected, so success and failure both lead to the reload.
	 */
	public void cancalAsyn(final int id) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject cancal = null;
				try {
					cancal = mApp.orderByput(sp.getString("logintoken", null),
							id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cancal;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Resetting to 1 makes the reload replace the list rather than append to it, and
				// later scroll-end paging starts again from page 2.
				pageNum = 1;
				getOrderAsyn("1", "100");
			}

		}.execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The one-second pause runs off the main thread; an interrupt only shortens it.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// Changed on the background thread and read in onPostExecute on the main thread to
			// form the page request.
			pageNum++;
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			getOrderAsyn(pageNum + "", "100");
			// Stops the refresh indicator right after the fetch starts, before its rows arrive.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
