/*
 * Shows a daily goods screen with a banner carousel of ad images above a goods list that loads
 * page by page. onCreate wires the title buttons, the pull-to-refresh scroll view and the list
 * adapter. Each onResume resets pageNum to 1 and starts two background requests: one for the
 * banner images and one for the first goods page. Each pull runs GetDataTask, which raises pageNum
 * and requests that page. pageNum is shared state between the pull task and the goods response
 * handler, which uses it to replace or append the list.
 */
package com.dalvano.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sharesdk.onekeyshare.OnekeyShare;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.MyListView;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.adapter.TodayBarginAdapter.TodayBarginRecycleViewAdapter;
import com.dalvano.mifen.adapter.TodayBarginAdapter.TodayBarginViewPagerAdapter;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DayGoods extends Activity{
	private SharedPreferences sp;
	private MyListView actualListView;
	private AutoScrollViewPager mAutoScrollViewPager;
	APP_url mApp = new APP_url();
	private RecyclerView mRecyclerView;
	private TodayBarginViewPagerAdapter mTodayBarginViewPagerAdapter;
	private TodayBarginRecycleViewAdapter mTodayBarginRecycleViewAdapter;
	private int  pageNum =1;
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;

	private ArrayList<GoodsInfo> mArrayList;
	private ArrayList<String> mArrList;

	private boolean isLoadingMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_goods);
		// Every request reads the token from this preferences file; onCreate runs before onResume,
		// so sp is set before any request starts.
		sp =getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		initTitle();
		initGoodsRecycleView();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes the next goods response replace the list rather than append, and
		// makes the next pull ask for page 2.
		pageNum = 1;
		getStyleData();
		getDayGoodsAsyn("","");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mArrayList!=null){
			mArrayList=null;
		}
		if(mArrList!=null){
			mArrList=null;
		}
		System.gc();

	}

	private void initTitle(){
		findViewById(R.id.today_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.today_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}


	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.shop.example");
		// text是分享文本
		oks.setText("我是分享文本");
		// mArrList is filled only by a banner response with at least one entry; before that the
		// share goes out with no image.
		if(mArrList!=null&&!mArrList.isEmpty()){
			oks.setImageUrl(mArrList.get(0));
		}
		oks.setUrl("http://www.shop.example");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.shop.example");

		// 启动分享GUI
		oks.show(this);
	}


	private void initGoodsRecycleView(){
		mPullRefreshScrollView =(PullToRefreshScrollView)findViewById(R.id.day_goods_scoll);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Each pull starts a new task; the refresh indicator closes only when the goods
				// response handler calls onRefreshComplete.
				new GetDataTask().execute();
			}
		});

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		actualListView =(MyListView)findViewById(R.id.today_goods_listview);
		mTodayBarginRecycleViewAdapter =new TodayBarginRecycleViewAdapter(this);
	}

	/**
	 * The background step only waits one second and raises pageNum, then returns null; the real
	 * request is started from onPostExecute on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			pageNum++;
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// pageNum has already been raised, so the first pull after a resume requests "2"; the
			// page size is sent as an empty string.
			getDayGoodsAsyn(""+pageNum,"");

			super.onPostExecute(result);


		}
	}
	/**
	 * Runs again on every banner response with entries, building a new adapter over the current
	 * mArrList. The pager scrolls every 5000 ms, and the duration factor of 5 makes each slide
	 * animate five times slower. The alpha animation fades the pager in from 0.1 to full opacity.
	 */
	private void initAutoViewPager(){

		mAutoScrollViewPager = (AutoScrollViewPager)findViewById(R.id.today_auto_viewpager);

		mAutoScrollViewPager.startAutoScroll();
		mAutoScrollViewPager.setBorderAnimation(true);
		mAutoScrollViewPager.setScrollDurationFactor(5d);

		mAutoScrollViewPager.setInterval(5000);
		AlphaAnimation alphaAnimation =new AlphaAnimation(0.1f,1.0f);
		alphaAnimation.start();
		mAutoScrollViewPager.startAnimation(alphaAnimation);
		mTodayBarginViewPagerAdapter = new TodayBarginViewPagerAdapter(this);
		mTodayBarginViewPagerAdapter.setData(mArrList);
		mAutoScrollViewPager.setAdapter(mTodayBarginViewPagerAdapter);

	}


	public void getStyleData(){
		new AsyncTask(){
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject adData = null;
				try {
					// The token may be null if none was stored. Parse and IO errors are printed
					// and null is returned, so onPostExecute changes nothing.
					adData = mApp.getAD(sp.getString("token", null),4);
					Logs.e("adData----" + adData);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return adData;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject data = (JSONObject)o;
				if(data!=null){
					// Only a true status with a non-empty array rebuilds the banner; otherwise the
					// previous images and pager stay as they were.
					if(data.getBoolean("status")){
						JSONArray array = data.getJSONArray("data");
						int num = array.size();
						if(num>0){
							mArrList = new ArrayList<String>(); 	// replace arraylist object
							for(int i=0;i<num;i++){
								JSONObject dt = array.getJSONObject(i);
								mArrList.add(dt.getString("imgPath"));
							}
							initAutoViewPager();
						}
					}
				}
			}
		}.execute();
	}


	public void getDayGoodsAsyn(final String page,final String pageSize){
		new AsyncTask(){
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data=null;
				try {
					data = mApp.getDailygoods(sp.getString("token",null),""+page,""+pageSize);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject data = (JSONObject)o;
				Logs.e("data----Daygoods---"+data);
				if(data!=null){
					// Each element must hold a "goods" object with shopTitle, id, coverImg and
					// salePrice; the int id is stored as a string.
					JSONArray array = data.getJSONArray("data");
					int num = array.size();
					mArrayList = new ArrayList<GoodsInfo>(); 	// replace arraylist object
					for(int i=0;i<num;i++){
						GoodsInfo todayBarginGoods = new GoodsInfo();
						JSONObject dt = array.getJSONObject(i);
						JSONObject god = dt.getJSONObject("goods");
						String name = god.getString("shopTitle");
						int id= god.getInt("id");
						String img = god.getString("coverImg");
						double price = god.getDouble("salePrice");
						todayBarginGoods.setGoodsImg(img);
						todayBarginGoods.setGoodsName(name);
						todayBarginGoods.setGoodsSalePrice(price);
						todayBarginGoods.setGoodsId(""+id);
						mArrayList.add(todayBarginGoods);
					}
					// After a resume (pageNum 1), a non-empty page replaces the adapter data.
					// After a pull (pageNum 2 or more), it is appended. The adapter is set again
					// in both cases.
					if(pageNum==1&&mArrayList.size()>0){
						mTodayBarginRecycleViewAdapter.setData(mArrayList);
						actualListView.setAdapter(mTodayBarginRecycleViewAdapter);
					}else if(pageNum>1&&mArrayList.size()>0){
						mTodayBarginRecycleViewAdapter.addData(mArrayList);
						actualListView.setAdapter(mTodayBarginRecycleViewAdapter);
					}else if(pageNum > 1){
						// Shown only when a later page comes back empty; an empty first page
						// leaves the list as it was, with no message.
						Toast.makeText(DayGoods.this,"没有更多了",Toast.LENGTH_SHORT).show();
					}
				}
				// Closes the pull-to-refresh indicator once the request has ended, also when it failed.
				mPullRefreshScrollView.onRefreshComplete();
			}
		}.execute();
	}

}
