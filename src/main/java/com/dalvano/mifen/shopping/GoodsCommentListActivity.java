/*
 * Shows one product's reviews in a pull-to-refresh list with five filter tabs (all, good, middle,
 * bad, with pictures) and a count beside each tab. The shared fields `id`, `categry` and `pageNum`
 * drive every request: `onResume` and each tab click reset `pageNum` to 1 and reload the current
 * category, and a pull gesture runs `GetDataTask` to advance `pageNum` and fetch the next page.
 * `getEavlList` builds `GoodsComment` objects from the response. It replaces the adapter's rows on
 * page 1, appends them on later pages, and shows a toast when a later page comes back empty.
 * `getEavlNum` fills the five counts separately.
 */
package com.dalvano.mifen.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.Logs;
import com.dalvano.mifei.user.GoodsSpec;
import com.dalvano.mifen.adapter.GoodsCommentListViewAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.GoodsComment;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 商品评价列表界面
 * */
public class GoodsCommentListActivity extends Activity implements
		View.OnClickListener {

	private TextView evalNum;
	private TextView goodNum;
	private TextView middleNum;
	private TextView badNum;
	private TextView prcNum;
	GoodsSpec mSpec;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mGoodsCommentListView;
	private GoodsCommentListViewAdapter mGoodsCommentListViewAdapter;

	private RelativeLayout mCommentAllLayout;// 全部评价点击框
	private TextView comment_all;
	private RelativeLayout mCommentGoodLayout;// 好评点击框
	private TextView comment_good;
	private RelativeLayout mCommentMiddleLayout;// 中评点击框
	private TextView comment_middle;
	private RelativeLayout mCommentBadLayout;// 差评点击框
	private TextView comment_bad;
	private RelativeLayout mCommentPictureLayout;// 晒图评价点击框
	private TextView comment_picture;
	APP_url mApp = new APP_url();
	private SharedPreferences sp;
	private String id;
	/**
	 * Page of the list being shown; 1 means the next response replaces the adapter's rows, and any
	 * larger value means it is appended.
	 */
	private int pageNum = 1;
	/**
	 * Reassigned for each comment that has images, so each such comment gets its own list.
	 */
	private ArrayList<String> imageList;
	/**
	 * Review filter sent with each list request, set by the tab clicks: "" all, "1" good, "2"
	 * middle, "3" bad, "4" with pictures.
	 */
	private String categry = "";
	/**
	 * Rebuilt from scratch on every list response before being handed to the adapter.
	 */
	private ArrayList<GoodsComment> mArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment_list2);
		sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		// Every request parses this with `Integer.parseInt`, so a missing or non-numeric extra
		// throws `NumberFormatException` when the first request is made in `onResume`.
		id = intent.getStringExtra("id");
		initListView();
		initTitle();
		initHead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageNum = 1;
		// The counts are fetched again on every resume, so they reflect reviews added while the
		// screen was hidden.
		getEavlNum(Integer.parseInt(id));

		// The chosen tab's category is kept, so the reload matches the highlighted tab; empty page
		// and page size are passed through unchanged.
		getEavlList(Integer.parseInt(id), categry, "", "");
	}

	private void initListView() {
		mGoodsCommentListViewAdapter = new GoodsCommentListViewAdapter(this);
		evalNum = (TextView) findViewById(R.id.comment_all_num);
		goodNum = (TextView) findViewById(R.id.comment_good_num);
		middleNum = (TextView) findViewById(R.id.comment_middle_num);
		badNum = (TextView) findViewById(R.id.comment_bad_num);
		prcNum = (TextView) findViewById(R.id.comment_picture_num);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.goods_commment_listview);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Formats the current time as an abbreviated date and time, shown as the
						// last-updated label of the pull header.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Do work to refresh the list here.
						new GetDataTask().execute();
					}
				});

		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setAdapter(mGoodsCommentListViewAdapter);
		actualListView.setDividerHeight(15);

		// 注册上下文菜单
		registerForContextMenu(actualListView);
	}

	private void initHead() {
		mCommentAllLayout = (RelativeLayout) findViewById(R.id.comment_all_layout);
		comment_all = (TextView) mCommentAllLayout
				.findViewById(R.id.comment_all);
		mCommentGoodLayout = (RelativeLayout) findViewById(R.id.comment_goood_layout);
		comment_good = (TextView) mCommentGoodLayout
				.findViewById(R.id.comment_good);
		mCommentMiddleLayout = (RelativeLayout) findViewById(R.id.comment_middle_layout);
		comment_middle = (TextView) mCommentMiddleLayout
				.findViewById(R.id.comment_middle);
		mCommentBadLayout = (RelativeLayout) findViewById(R.id.comment_bad_layout);
		comment_bad = (TextView) mCommentBadLayout
				.findViewById(R.id.comment_bad);
		mCommentPictureLayout = (RelativeLayout) findViewById(R.id.comment_picture_layout);
		comment_picture = (TextView) mCommentPictureLayout
				.findViewById(R.id.comment_picture);

		mCommentAllLayout.setOnClickListener(this);
		mCommentGoodLayout.setOnClickListener(this);
		mCommentMiddleLayout.setOnClickListener(this);
		mCommentBadLayout.setOnClickListener(this);
		mCommentPictureLayout.setOnClickListener(this);

	}

	/**
	 * 实现标题动作
	 * */
	private void initTitle() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_all_layout:
			// Each case sets `pageNum` and `categry` before calling its `deal` method, because
			// those methods read the `categry` field and the response handler reads `pageNum`;
			// page 1 makes the handler replace the list instead of appending.
			pageNum = 1;
			categry = "";
			dealCommentAll();
			// Greys every tab first, so the next two lines leave only the tapped tab and its count
			// highlighted.
			dealTextColorHint();
			comment_all.setTextColor(getResources().getColor(
					R.color.background));
			evalNum.setTextColor(getResources()
					.getColor(R.color.background));
			break;
		case R.id.comment_goood_layout:
			categry = "1";
			pageNum = 1;
			dealCommentGood();
			dealTextColorHint();
			comment_good.setTextColor(getResources().getColor(
					R.color.background));
			goodNum.setTextColor(getResources().getColor(
					R.color.background));
			break;
		case R.id.comment_middle_layout:
			categry = "2";
			pageNum = 1;
			dealCommentMiddle();
			dealTextColorHint();
			comment_middle.setTextColor(getResources().getColor(
					R.color.background));
			middleNum.setTextColor(getResources().getColor(
					R.color.background));
			break;
		case R.id.comment_bad_layout:
			categry = "3";
			pageNum = 1;
			dealCommentBad();
			dealTextColorHint();
			comment_bad.setTextColor(getResources().getColor(
					R.color.background));
			badNum.setTextColor(getResources()
					.getColor(R.color.background));
			break;
		case R.id.comment_picture_layout:
			categry = "4";
			pageNum = 1;
			dealCommentPicture();
			dealTextColorHint();
			comment_picture
					.setTextColor(getResources().getColor(R.color.background));
			prcNum.setTextColor(getResources().getColor(R.color.background));
			break;
		default:
			break;

		}
	}

	/**
	 * All five `deal` methods make the same call; the filter comes from the `categry` field the
	 * click handler has just set.
	 */
	private void dealCommentPicture() {
		getEavlList(Integer.parseInt(id), categry, "", "");
	}

	private void dealCommentBad() {
		getEavlList(Integer.parseInt(id), categry, "", "");
	}

	private void dealCommentMiddle() {
		getEavlList(Integer.parseInt(id), categry, "", "");
	}

	private void dealCommentGood() {
		getEavlList(Integer.parseInt(id), categry, "", "");
	}

	private void dealCommentAll() {
		getEavlList(Integer.parseInt(id), categry, "", "");
	}

	/**
	 * Resets all five tab labels and all five count labels to the normal text colour.
	 */
	private void dealTextColorHint() {
		comment_all.setTextColor(getResources().getColor(
				R.color.now_text_color));
		comment_good.setTextColor(getResources().getColor(
				R.color.now_text_color));
		comment_middle.setTextColor(getResources().getColor(
				R.color.now_text_color));
		comment_bad.setTextColor(getResources().getColor(
				R.color.now_text_color));
		comment_picture
				.setTextColor(getResources().getColor(R.color.now_text_color));
		evalNum.setTextColor(getResources().getColor(
				R.color.now_text_color));
		goodNum.setTextColor(getResources().getColor(
				R.color.now_text_color));
		middleNum.setTextColor(getResources().getColor(
				R.color.now_text_color));
		badNum.setTextColor(getResources().getColor(
				R.color.now_text_color));
		prcNum.setTextColor(getResources().getColor(R.color.now_text_color));

	}

	// 异步获取评价数量
	public void getEavlNum(final int goodsId) {
		// Requests the per-category review counts with the stored login token. An `IOException` or
		// `ParseException` is printed and yields null, which leaves the displayed counts
		// unchanged.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {
					data = mApp.getComments(
							sp.getString("logintoken", null), goodsId);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject dt = (JSONObject) result;
				Logs.e("dt-----------" + dt);
				if (dt != null) {

					// Unboxed in the check below, so a response whose `status` is not a boolean
					// fails there.
					Boolean sta = dt.getBoolean("status");

					JSONObject eval = dt.getJSONObject("data");
					Logs.e("eval-----------" + eval);

					// Counts are written only when the request succeeded and `data` has at least
					// one key.
					if (sta && !eval.isEmpty()) {

						// The `+ ""` turns the count into a `String`; passing an `int` to
						// `setText` would look it up as a string resource id instead.
						evalNum.setText(eval.getInt("all") + "");

						goodNum.setText(eval.getInt("good") + "");

						middleNum.setText(eval.getInt("middle") + "");

						badNum.setText(eval.getInt("bad") + "");

						prcNum.setText(eval.getInt("pic") + "");

					}
				}

			}
		}.execute();
	}

	// 异步获取评价列表
	public void getEavlList(final int goodsId, final String category,
			final String page, final String pageSize) {
		// Fetches one page of reviews for the given category; an empty page or page size string is
		// sent as given.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {
					data = mApp.getComments(
							sp.getString("logintoken", null), goodsId,
							category, page, pageSize);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject list = (JSONObject) result;
				if (list != null) {

					// Each array element becomes one `GoodsComment`, built from its nested
					// `member` (avatar and nickname), its `subOrder` SKU title, and its time, text
					// and star mark.
					JSONArray array = list.getJSONArray("data");
					int num = array.size();
					mArrayList = new ArrayList<GoodsComment>();
					for (int i = 0; i < num; i++) {
						GoodsComment mGoodsComment = new GoodsComment();
						JSONObject listdata = array.getJSONObject(i);
						JSONObject member = listdata.getJSONObject("member");
						mGoodsComment.setHeadPictureUrl(member.getString("avatar"));
						mGoodsComment.setUserName(member.getString("nickName"));
						
						mGoodsComment.setCommmentModel(listdata.getJSONObject("subOrder").getString("goodsSkuTitle"));
						
						mGoodsComment.setCommmentDate(listdata.getString("createTime"));
						
						mGoodsComment.setCommmentContent(listdata.getString("description"));
						
						mGoodsComment.setCommmentStarNum(listdata.getInt("mark"));
				// `images` is optional; a comment without it, or with an empty array, never has
				// `setCommentUrl` called.
				if(listdata.containsKey("images"))
				{
					JSONArray arrayImage = listdata.getJSONArray("images");
					int numImage = arrayImage.size();
					if(numImage>0)
					{
						imageList = new ArrayList<String>();
						for(int j=0;j<numImage;j++)
						{
							String image = arrayImage.getJSONObject(j).getString("path");
							imageList.add(image);
						}
						mGoodsComment.setCommentUrl(imageList);
					}
				}
						mArrayList.add(mGoodsComment);
					}
					// `pageNum` is read when the response arrives, not when the request was sent.
					// Example: after a pull, `GetDataTask` has made it 2, so non-empty results are
					// appended and an empty result shows "没有更多了".
					if (pageNum == 1) {
						mGoodsCommentListViewAdapter.setData(mArrayList);
					} else if (pageNum > 1 && mArrayList.size() > 0) {
						mGoodsCommentListViewAdapter.addData(mArrayList);
					} else if (pageNum > 1 ) {
						Toast.makeText(GoodsCommentListActivity.this, "没有更多了",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Call onRefreshComplete when the list has been refreshed.
				mPullRefreshListView.onRefreshComplete();

			}

		}.execute();

	}

	/**
	 * Runs after a pull gesture: it moves to the next page, then requests that page with the
	 * current filter.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Advance to the next page.
			pageNum = pageNum + 1;

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Converts the filter and page to strings for the request. Example: page 2 of good
			// reviews sends category "1" and page "2".
			getEavlList(Integer.parseInt(id), "" + categry, "" + pageNum, "");
			super.onPostExecute(result);
		}
	}

}
