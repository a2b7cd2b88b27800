/*
 * Shows a product's detail screen with three tabs (introduction, specifications, packaging), each
 * displaying a `GoodsDetailFragment` in one container. On creation it reads the product id and a
 * `pack` string from the intent, then starts two background requests. One stores the attribute
 * text in `data` for the specification tab. The other turns the product description JSON into
 * `desction` and adds it as the initial introduction fragment. Tab clicks replace the container's
 * fragment with whatever value the matching field holds at that moment, so a tap before a request
 * finishes passes null.
 */
package com.dalvano.mifen.shopping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.mifei.user.GoodsSpec;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONObject;

/**
 * 商品详情界面
 * */
public class GoodsDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView mGoodsIntroduceTextView;// 商品介绍文本框
	private TextView mGoodsNormsTextView;// 商品规格文本框
	private TextView mGoodsPackTextView;// 包装售后文本框
	private FragmentManager mFragmentManager;
	/**
	 * Tab keys passed to `GoodsDetailFragment.newInstance` along with that tab's content.
	 */
	public String INTRODUCE = "INTRODUCE";
	public String NORMS = "NORMS";
	public String PACK = "PACK";
	GoodsSpec mSpec;
	/**
	 * Specification content, written on the background thread by `getAttuAsyn` and read by
	 * `dealNorms`.
	 */
	private String data = null;
	APP_url mApp = new APP_url();
	/**
	 * Packaging content taken directly from the intent's `pack` extra, with no request.
	 */
	private String dataUrl;
	private SharedPreferences sp;
	private String id;
	/**
	 * Introduction content: the string form of the description JSON, set once that response
	 * arrives.
	 */
	private String desction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		id = intent.getStringExtra(commodity_info.GOODS_ID);
		dataUrl = intent.getStringExtra("pack");
		initTitleLayout();
		initWidget();
	}

	private void initTitleLayout() {
		// Both requests are skipped when the id is null or empty; a non-empty, non-numeric id
		// still throws from `parseInt`.
		if (!TextUtils.isEmpty(id)) {
			getAttuAsyn(Integer.parseInt(id));
			getGoodsPicture(Integer.parseInt(id));
		}

		findViewById(R.id.goods_detail_title)
				.findViewById(R.id.back_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	private void initWidget() {
		LinearLayout mGoodsDetailLayout = (LinearLayout) findViewById(R.id.goods_detail_layout);
		mFragmentManager = getSupportFragmentManager();
		mGoodsIntroduceTextView = (TextView) mGoodsDetailLayout
				.findViewById(R.id.goods_introduce);
		mGoodsNormsTextView = (TextView) mGoodsDetailLayout
				.findViewById(R.id.goods_norms);
		mGoodsPackTextView = (TextView) mGoodsDetailLayout
				.findViewById(R.id.goods_pack);

		mGoodsIntroduceTextView.setOnClickListener(this);
		mGoodsNormsTextView.setOnClickListener(this);
		mGoodsPackTextView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_introduce:
			changeOnCheckedTextColor(R.id.goods_introduce);
			dealIntroduce();

			break;
		case R.id.goods_norms:
			changeOnCheckedTextColor(R.id.goods_norms);
			dealNorms();
			break;
		case R.id.goods_pack:
			changeOnCheckedTextColor(R.id.goods_pack);
			dealPack();
			break;
		default:
			break;
		}
	}

	private void dealPack() {
		mFragmentManager
				.beginTransaction()
				.replace(R.id.goods_detail_fragment,
						GoodsDetailFragment.newInstance(PACK, dataUrl))
				.commit();
	}

	private void dealNorms() {
		mFragmentManager
				.beginTransaction()
				.replace(R.id.goods_detail_fragment,
						GoodsDetailFragment.newInstance(NORMS, data)).commit();
	}

	public void styleOnClick(View v) {

	}

	private void dealIntroduce() {
		mFragmentManager
				.beginTransaction()
				.replace(
						R.id.goods_detail_fragment,
						GoodsDetailFragment.newInstance(INTRODUCE,
								desction)).commit();
	}

	/**
	 * Greys all three tabs, then highlights only the one whose id was passed; any other id leaves
	 * all three grey.
	 */
	private void changeOnCheckedTextColor(int clickViewId) {
		mGoodsIntroduceTextView.setTextColor(getResources().getColor(
				R.color.grey));
		mGoodsNormsTextView.setTextColor(getResources().getColor(R.color.grey));
		mGoodsPackTextView.setTextColor(getResources().getColor(R.color.grey));
		switch (clickViewId) {
		case R.id.goods_introduce:
			mGoodsIntroduceTextView.setTextColor(getResources().getColor(
					R.color.background));
			break;
		case R.id.goods_norms:
			mGoodsNormsTextView.setTextColor(getResources().getColor(
					R.color.background));
			break;
		case R.id.goods_pack:
			mGoodsPackTextView.setTextColor(getResources().getColor(
					R.color.background));
			break;

		default:
			break;
		}
	}

	// 异步获取商品属性
	public void getAttuAsyn(final int id) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {

				try {
					// Uses the `token` preference with an empty default, unlike the description
					// request below, which defaults to null.
					data = mApp.getAttribute(sp.getString("token", ""), id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The field is returned as well, but `onPostExecute` ignores it; the specification
				// tab reads the field directly.
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			};

		}.execute();
	}

	// 请求商品详情
	public void getGoodsPicture(final int goodsId) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {

					data = mApp.getGoodsPicture(
							sp.getString("token", null), goodsId, 1);

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data = (JSONObject) result;
				if (data != null) {
					desction = data.toString();
					if (!TextUtils.isEmpty(desction)) {
						// `add` places the first fragment in the empty container; later tab clicks
						// use `replace`, which swaps out whatever is there.
						mFragmentManager.beginTransaction()
								.add(R.id.goods_detail_fragment,
										GoodsDetailFragment.newInstance(
												INTRODUCE, desction)).commit();
					}
				}
			}
		}.execute();

	}

}
