/*
 * Shows the logged-in user's shopping cart and keeps it in step with the server. Clearing,
 * deleting a row, picking a promotion, entering a coupon code and adding a suggested item each run
 * as an AsyncTask whose onPostExecute ends up calling shopCarAsyn to reload. That reload parses
 * the reply in adapterdata into mGoodsInfo, builds a new shoppingcarlistadapter and stores its
 * CarItemCallBack in back. The adapter calls back through InfoCallBack with the rows it reports,
 * delete and promotion requests, and a strip of suggested goods. Requests read their tokens from
 * the preferences in sp, which init sets during onCreate.
 */
package com.dalvano.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.CustomDialog;
import com.utils.CustomPriceDialog;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.shoppingcarlistadapter;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.order.OrderMore;
import com.dalvano.mifen.pop.AddToShopCarPopGift;
import com.dalvano.model.GiftInfo;
import com.dalvano.model.Goods;
import com.dalvano.model.PromotInfo;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 
 * @funcation：购物车页面 业务逻辑：获取用户购物车列表，初始值为全选。
 * 
 */
@SuppressLint("HandlerLeak")
public class shoppingcarTwo extends baseActivity {
	/**
	 * Placeholder image shown instead of the bottom bar when the cart list is empty; adapterdata
	 * switches between the two.
	 */
	private ImageView mBackgrund;
	private PopShopCar mPopShopCar;
	private PromotInfo proInfo;
	/**
	 * Cart row id saved by the adapter's getPromat callback before getPromate runs; the promotion
	 * popup later applies the picked promotion or coupon to this row, so a second request before
	 * the popup closes changes which row it targets.
	 */
	private int mShopcarid;
	private TextView mPayMoneyTxt;
	private Button mToPayMoney;
	/**
	 * Sum of unit price times quantity over the rows last reported by the adapter; zero blocks
	 * checkout.
	 */
	private double mPayMoney;
	private ImageView mImg;
	private CheckBox mAllSelectBtn;
	/**
	 * Each call on this client returns the parsed reply directly, so it is only called from
	 * doInBackground.
	 */
	APP_url mApp = new APP_url();
	private Button mClearShop;
	private LinearLayout mBottomLinearLayout;
	/**
	 * Rebuilt by adapterdata on each successful load and handed to the new adapter.
	 */
	private ArrayList<GoodsInfo> mGoodsInfo;
	private shoppingcarlistadapter spc_listadapter;
	private ListView mShopCarGoodsShowListView;
	/**
	 * Callback of the current adapter, null until the first successful list load; isAllCheckedAsyn
	 * checks for null, and the promotion popup uses it for promotions that are not coupons.
	 */
	private CarItemCallBack back;
	GoodsInfo mInfo;
	GoodsInfo mGiftInfo;
	private TextView mTextWrite, mCancal;
	private LinearLayout mAllLin, mAllNo, mSocllLin;

	SharedPreferences sp;
	/**
	 * List the adapter last passed to getGoodsInfo; checkout sends it to the order page and to the
	 * quantity updates.
	 */
	private ArrayList<GoodsInfo> mGoodInfo;
	/**
	 * Promotion choices for the popup, replaced by each getPromate reply; the popup's item
	 * callback matches titles against it.
	 */
	private ArrayList<PromotInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first because initData and init look up views; initData runs
		// before init, but its listeners only touch views that init finds, and only when clicked.
		setContentView(R.layout.shoppingcar);
		initData();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sp is set in init during onCreate, which runs before the first onResume.
		String loginToken = sp.getString("logintoken", null);
		Logs.e("log---------" + loginToken);
		// With no token nothing is reloaded, so any list already on screen stays.
		if (loginToken == null) {
			Toast.makeText(this, "您还未登陆，请登录后查看", Toast.LENGTH_LONG).show();
		} else {
			// Both calls start independent tasks. The list load does not wait for the per-item
			// select requests that getShopCarTrue sends; those unselect the server's selected
			// rows, so the saved ticks start empty too.
			getSharedPreferences("checktype", MODE_PRIVATE).edit().clear().commit();
			getShopCarTrue();
			shopCarAsyn(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	/**
	 * Wires the edit-mode toggle, clear-all and checkout controls, and opens the preferences every
	 * request reads its token from.
	 */
	public void init() {
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		mClearShop = (Button) findViewById(R.id.shoppingcar_clear);
		mTextWrite = (TextView) findViewById(R.id.textView2);
		mCancal = (TextView) findViewById(R.id.cancal_shop);
		// Edit mode hides the bottom bar with total and checkout and shows clear-all and cancel;
		// the cancel listener below restores the opposite state.
		mTextWrite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBottomLinearLayout.setVisibility(View.GONE);
				mClearShop.setVisibility(View.VISIBLE);
				mCancal.setVisibility(View.VISIBLE);
				mTextWrite.setVisibility(View.GONE);
			}

		});
		mCancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mBottomLinearLayout.setVisibility(View.VISIBLE);
				mClearShop.setVisibility(View.GONE);
				mCancal.setVisibility(View.GONE);
				mTextWrite.setVisibility(View.VISIBLE);
			}

		});
		mClearShop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogCancalAll();
			}

		});
		mBackgrund = (ImageView) findViewById(R.id.no_shop_goods);
		mBackgrund.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		mBottomLinearLayout = (LinearLayout) findViewById(R.id.shoppingcar_bottom);
		// The select-all checkbox, total text and checkout button are looked up inside the bottom
		// bar.
		mAllSelectBtn = (CheckBox) mBottomLinearLayout.findViewById(R.id.all_select);
		mPayMoneyTxt = (TextView) mBottomLinearLayout.findViewById(R.id.pay_money_txt);
		mToPayMoney = (Button) mBottomLinearLayout.findViewById(R.id.shoppingcar_topaymoeny);
		mToPayMoney.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取商品集合
				if ((mGoodInfo == null) || (mPayMoney == 0)) {
					Toast.makeText(shoppingcarTwo.this, "您还未选择商品", Toast.LENGTH_SHORT).show();
					return;
				}
				// The order page starts before the quantity updates are sent, one per cart row.
				Intent intent = new Intent(shoppingcarTwo.this, OrderMore.class);
				intent.putParcelableArrayListExtra("moreOrder", mGoodInfo);
				startActivity(intent);
				// Each id here is the cart row id set in adapterdata, so each update targets one
				// cart row with its current count.
				for (GoodsInfo info : mGoodInfo) {
					int num = info.getNum();
					int id = info.getId();
					getNumGoods(id, num);
				}
			}

		});
	}

	/**
	 * 批量修改商品数量
	 */
	public void getNumGoods(final int id, final int quantity) {
		// Sends the quantity for one cart row. The reply is ignored.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {
					data = mApp.shopCarByputTwo(sp.getString("logintoken", null), id, quantity);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Asks for confirmation; only the positive button clears, and the dialog closes on either
	 * button.
	 */
	protected void dialogCancalAll() {
		final CustomDialog dialog = new CustomDialog(shoppingcarTwo.this);
		dialog.setMessageText("确认清空购物车吗？");
		dialog.show();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearShopAsyn();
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

	/**
	 * 清空购物车
	 */
	public void clearShopAsyn() {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					// Failures are only printed; onPostExecute still reloads, so the list shows
					// whatever the server now holds.
					mApp.deleteShopCar(sp.getString("logintoken", null));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so the reload is started from there.
				shopCarAsyn(null);
			}

		}.execute();
	}

	public void initData() {
		mShopCarGoodsShowListView = (ListView) findViewById(R.id.shoppingcar_listorder);
		mSocllLin = (LinearLayout) findViewById(R.id.horiz_scoll_view);
		// Multiple choice mode lets several rows stay checked at once.
		mShopCarGoodsShowListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mImg = (ImageView) findViewById(R.id.setback);
		mImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow2));
		mImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAllLin = (LinearLayout) findViewById(R.id.all_check);
		// Select-all and clear-all swap visibility so only one shows; the bottom-bar checkbox
		// changes at once, before the server answers.
		mAllLin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 全选：不重新加载，请求完成后由列表勾选每一行
				isAllCheckedAsyn(true);
				mAllLin.setVisibility(View.GONE);
				mAllNo.setVisibility(View.VISIBLE);
				mAllSelectBtn.setChecked(true);
			}
		});
		mAllNo = (LinearLayout) findViewById(R.id.all_no_select_txt);
		mAllNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mAllLin.setVisibility(View.VISIBLE);
				mAllNo.setVisibility(View.GONE);
				mAllSelectBtn.setChecked(false);
				isAllCheckedAsyn(false);
			}
		});

	}

	/**
	 * 表格数据 整理
	 */
	public void adapterdata(JSONObject jo) {
		Logs.e("jo------gouwuche--------" + jo);
		// The data array holds one object per cart row; each becomes a GoodsInfo with cart id,
		// goods fields, quantity, optional promotion and coupon, spec text, prices and gifts.
		JSONArray jArray = jo.getJSONArray("data");

		// If the array is null, mGoodsInfo keeps the previous list, so the adapter built next
		// shows the old rows.
		if (jArray != null) {
			mGoodsInfo = new ArrayList<GoodsInfo>();
			int num = jArray.size();
			// An empty cart leaves mGoodsInfo as an empty list, hides the bottom bar and shows the
			// placeholder.
			if (num > 0) {
				mBottomLinearLayout.setVisibility(View.VISIBLE);
				mBackgrund.setVisibility(View.GONE);
				for (int i = 0; i < num; i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					mInfo = new GoodsInfo();

					mInfo.setId(jsonObject.getInt("id"));// 购物车id
					JSONObject goodId = jsonObject.getJSONObject("goods");
					// 商品参数
					mInfo.setGoodsId(goodId.getString("id"));
					mInfo.setGoodsName(goodId.getString("shopTitle"));
					mInfo.setGoodsImg(goodId.getString("coverImg"));
					mInfo.setNum(jsonObject.getInt("quantity"));
					// 活动参数
					JSONObject prmot = jsonObject.getJSONObject("promotion");
					// Promotion fields are filled only when the promotion object has a title;
					// otherwise they keep GoodsInfo's defaults.
					if (prmot.containsKey("title")) {
						mInfo.setPromationTitle(prmot.getString("title"));
						mInfo.setPromationId(prmot.getInt("id"));
						mInfo.setCategryCode(prmot.getString("categoryCode"));
					}
					// 优惠券
					if (jsonObject.containsKey("couponLog")) {
						JSONObject couLog = jsonObject.getJSONObject("couponLog");
						mInfo.setCouponLogId(couLog.getInt("id"));
					}
					// 尺寸
					JSONArray size = jsonObject.getJSONArray("specs");
					int specNum = size.size();
					StringBuilder sb = new StringBuilder();
					// Example: specs Color/Red and Size/L give "Color：Red Size：L " with a trailing
					// space.
					for (int j = 0; j < specNum; j++) {
						JSONObject name = size.getJSONObject(j);
						String na = name.getString("title");
						String vau = name.getString("valueStr");
						sb.append(na).append("：").append(vau).append(" ");
					}
					mInfo.setGoodsSpec(sb.toString());// 商品规格
					// 商品售价：subTotal 是该行小计，单价为小计除以数量
					mInfo.setGoodsSalePrice(jsonObject.getDouble("subTotal") / jsonObject.getInt("quantity"));
					JSONObject sku = jsonObject.getJSONObject("goodsSku");
					mInfo.setGoodsMarkPrice(sku.getInt("marktPrice"));// 市场价
					// 购物车赠品
					JSONArray gift = jsonObject.getJSONArray("gift");

					int giftnum = gift.size();
					// The gift list is set only when there is at least one gift; otherwise the row
					// keeps GoodsInfo's default.
					if (giftnum > 0) {
						ArrayList<GiftInfo> listgift = new ArrayList<GiftInfo>();
						for (int m = 0; m < giftnum; m++) {
							GiftInfo giftInfo = new GiftInfo();
							JSONObject listGift = gift.getJSONObject(m);
							JSONObject giftGoods = listGift.getJSONObject("goods");
							giftInfo.setGiftId(giftGoods.getInt("id"));
							giftInfo.setTitle(giftGoods.getString("shopTitle"));
							giftInfo.setPicture(giftGoods.getString("coverImg"));
							giftInfo.setPrice(giftGoods.getString("salePrice"));
							listgift.add(giftInfo);
						}
						mInfo.setListGift(listgift);
					}
					// mInfo is a field reused for every row, but each pass assigns a new object
					// before adding it, so list entries do not share state.
					mGoodsInfo.add(mInfo);
				}
			} else {
				mBottomLinearLayout.setVisibility(View.GONE);
				mBackgrund.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 获取商品活动列表
	 * 
	 * @param produceId
	 */
	public void getPromate(final int produceId) {
		// Loads the promotions for one goods id and shows them in a centred popup over the dimmed
		// screen; the popup is shown even when the reply lists no promotions.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... args0) {
				JSONObject data = null;
				try {
					data = mApp.getPromotionGoods(sp.getString("token", null), produceId);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject promotion = (JSONObject) result;
				Logs.e("000000000-------" + promotion);
				if (promotion != null) {
					JSONArray array = promotion.getJSONArray("data");
					Logs.e("array------" + array);
					int num = array.size();
					list = new ArrayList<PromotInfo>();
					PromotInfo proItem;
					// A leading "不参与活动" choice with id 0 and value 0 is added only when the server
					// lists at least one promotion; with none, the popup gets an empty list after
					// the toast.
					if (num > 0) {
						proItem = new PromotInfo();
						proItem.setProId(0);
						proItem.setTitle("不参与活动");
						proItem.setValue(0);
						list.add(proItem);
						for (int i = 0; i < num; i++) {
							proItem = new PromotInfo();
							JSONObject dt = array.getJSONObject(i);
							String title = dt.getString("title");
							int id = dt.getInt("id");
							double vau = dt.getDouble("value");
							String categryCode = dt.getString("categoryCode");
							proItem.setProId(id);
							proItem.setTitle(title);
							proItem.setValue(vau);
							proItem.setCategryCode(categryCode);
							list.add(proItem);
						}
					} else {
						Toast.makeText(shoppingcarTwo.this, "此商品没有活动", Toast.LENGTH_SHORT).show();
					}
					// 弹窗显示类目
					mPopShopCar = new PopShopCar(shoppingcarTwo.this, new PopShopCar.DismissPopshop() {

						@Override
						public void isDismiss(Boolean flag) {
							if (flag) {
								mPopShopCar.dismiss();
							}
						}

						@Override
						public void getPopItem(String item) {
							mPopShopCar.dismiss();
							// Every entry whose title equals the picked text is applied. Example:
							// the leading id 0 entry has no category code, so getgiftId(0) is
							// called and putShopCarPro sends promotion 0 for the row.
							for (int j = 0; j < list.size(); j++) {
								Boolean flag = list.get(j).getTitle().equals(item);
								if (flag) {
									proInfo = list.get(j);
									int proid = proInfo.getProId();// 活动id
									String cateCode = proInfo.getCategryCode();
									// This category code opens the coupon-code dialog instead of
									// reporting a gift id; in both branches putShopCarPro runs at
									// once, without waiting for the dialog.
									if (cateCode != null && cateCode.equals("03020101")) {
										postUsercoun(mShopcarid);
									} else {
										back.getgiftId(proid);
									}

									putShopCarPro(mShopcarid, proid);
								}
							}
						}
					}, list);
					mPopShopCar.showAtLocation(findViewById(R.id.shop_car), Gravity.CENTER, 0, 0);
					WindowManager.LayoutParams lp = shoppingcarTwo.this.getWindow().getAttributes();
					// The 0.8 dimming is undone by the dismiss listener below, which resets alpha
					// to 1.
					lp.alpha = 0.8f;
					shoppingcarTwo.this.getWindow().setAttributes(lp);
					mPopShopCar.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = shoppingcarTwo.this.getWindow().getAttributes();
							lp.alpha = 1f;
							shoppingcarTwo.this.getWindow().setAttributes(lp);
						}
					});
				}
			}

		}.execute();

	}

	/**
	 * 设置购物车产品活动
	 * 
	 * @param id
	 * @param promotionId
	 */
	public void putShopCarPro(final int id, final int promotionId) {
		// Sends the chosen promotion id for a cart row, then reloads the list whatever the reply.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {
					data = mApp.shopCarByputOne(sp.getString("logintoken", null), id, promotionId);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				shopCarAsyn(null);
			}
		}.execute();
	}

	/**
	 * 输入优惠券code
	 */
	protected void postUsercoun(final int caId) {
		// The positive button reads the typed code and sends it with the cart row caId; either
		// button closes the dialog.
		final CustomPriceDialog dialog = new CustomPriceDialog(this);
		dialog.show();
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String Code = dialog.getMsgEdit();
				Logs.e("code------gouwu-----" + Code);
				getCodeAsyn(caId, Code);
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

	/**
	 * 输入优惠券code
	 * 
	 * @param carId
	 * @param goodCode
	 */
	public void getCodeAsyn(final int carId, final String goodCode) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... args0) {

				JSONObject object = null;
				try {
					object = mApp.getUsercoupon(sp.getString("logintoken", null), carId, goodCode);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return object;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data = (JSONObject) result;
				Logs.e("data------购物车活动code----" + data);
				if (data != null) {
					// The server's data text is shown as the message; the list is reloaded even
					// when the request failed and data is null.
					if (data.containsKey("data")) {
						String mes = data.getString("data");
						Toast.makeText(shoppingcarTwo.this, mes, Toast.LENGTH_SHORT).show();
					}
				}
				shopCarAsyn(null);
			}
		}.execute();
	}

	/**
	 * 获取购物车列表，默认为true
	 */
	public void getShopCarTrue() {
		// Fetches the cart with the true flag, then starts one isCheckedAsyn per returned row id;
		// nothing from this reply is shown.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... args0) {
				JSONObject data = null;
				try {
					data = mApp.getShopcar(sp.getString("logintoken", null), true);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject goodsData = (JSONObject) result;
				if (goodsData != null) {
					boolean Bstatus = goodsData.getBoolean("status");
					if (Bstatus) {
						JSONArray goods = goodsData.getJSONArray("data");
						int num = goods.size();
						if (num > 0) {
							for (int i = 0; i < num; i++) {
								JSONObject goodsId = goods.getJSONObject(i);
								int id = goodsId.getInt("id");
								isCheckedAsyn(id);
							}
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * 设置购物车是否选择属性 默认为true
	 */
	public void isCheckedAsyn(final int id) {
		// Sends the selection request for one cart row id; with no onPostExecute, the reply is
		// dropped.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject check = null;
				try {
					check = mApp.shopCarByput(sp.getString("logintoken", null), id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return check;
			}
		}.execute();
	}

	/**
	 * 获取购物车列表
	 */
	public void shopCarAsyn(final Boolean status) {
		// Loads the cart, passing status through to getShopcar (null from every caller here), and
		// on a true status rebuilds the adapter from adapterdata's list.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject address = null;
				try {
					address = mApp.getShopcar(sp.getString("logintoken", null), status);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return address;

			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data = (JSONObject) result;
				if (data != null) {
					Boolean Bstatus = data.getBoolean("status");
					if (Bstatus) {
						adapterdata(data);
						// A new adapter is built on every load, so the callbacks below and back
						// always belong to the latest list.
						spc_listadapter = new shoppingcarlistadapter(mGoodsInfo, getApplicationContext(),
								new shoppingcarlistadapter.InfoCallBack() {
									@Override
									public void getGoodsInfo(ArrayList<GoodsInfo> goodsInfoList) {
										mGoodInfo = goodsInfoList;
										// Example: rows at 12.5 x2 and 3.0 x1 give 28.0, shown as
										// "合计 ￥：28.0"; a null list gives 0, which blocks checkout.
										double prc = 0;
										if (mGoodInfo != null) {
											for (GoodsInfo info : mGoodInfo) {
												int num = info.getNum();
												Logs.w(info.getGoodsName() + "该件商品数量" + num);
												prc = prc + info.getGoodsSalePrice() * num;
												Logs.e("prc-------" + prc + "///--------" + info.getGoodsSalePrice());
											}
										}
										mPayMoney = prc;
										Logs.e("prc-------" + mPayMoney);
										mPayMoneyTxt.setText("合计 ￥：" + mPayMoney);
									}

									@Override
									public void deleteGoods(int id) {
										dialogCancal(id);
									}

									@Override
									public void getPromat(final int id, int shopcarId) {
										// The cart row id is kept for the popup, while the goods
										// id goes to the promotion request.
										mShopcarid = shopcarId;
										getPromate(id);
									}

									@Override
									public void setGoodsList(final ArrayList<Goods> listItem) {
										if (listItem != null) {
											Logs.e("size--------" + listItem.size());
											// Clearing first means a repeated report replaces the
											// strip instead of appending to it.
											mSocllLin.removeAllViews();
											mSocllLin.setVisibility(View.VISIBLE);
											for (int i = 0; i < listItem.size(); i++) {
												final Goods goods = listItem.get(i);

												LinearLayout linearLayout = new LinearLayout(shoppingcarTwo.this);
												LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
														LayoutParams.WRAP_CONTENT);
												linearLayout.setLayoutParams(layoutParams);
												linearLayout.setLeft(20);
												linearLayout.setTop(10);
												linearLayout.setOrientation(LinearLayout.VERTICAL);

												linearLayout.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Tapping a tile builds a GoodsInfo from the
														// suggested goods, opens the spec chooser and hides
														// the strip.
														mGiftInfo = new GoodsInfo();
														mGiftInfo.setGoodsId(String.valueOf(goods.getId()));
														mGiftInfo.setGoodsName(goods.getName());
														mGiftInfo.setGoodsImg(goods.getImgUrl());
														mGiftInfo.setParentId(goods.getParentId());
														getPopwindow(mGiftInfo);// 显示选择规格页
														mSocllLin.setVisibility(View.GONE);
													}
												});
												ImageView img = new ImageView(shoppingcarTwo.this);
												LayoutParams layoutParams1 = new LayoutParams(200, 200);
												img.setLayoutParams(layoutParams1);
												Picasso.with(shoppingcarTwo.this).load(goods.getImgUrl()).into(img);
												TextView txt = new TextView(shoppingcarTwo.this);
												LayoutParams layoutParams2 = new LayoutParams(
														LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
												txt.setGravity(Gravity.CENTER);
												txt.setLayoutParams(layoutParams2);
												txt.setText(goods.getName());
												linearLayout.addView(img);
												linearLayout.addView(txt);
												Picasso.with(shoppingcarTwo.this).load(goods.getImgUrl()).into(img);
												mSocllLin.addView(linearLayout);
											}
										}
									}
								});
						// back is read after the adapter is built and before it is attached to the
						// list.
						back = spc_listadapter.getBack();
						mShopCarGoodsShowListView.setAdapter(spc_listadapter);
					}
				}
			}
		}.execute();
	}

	/**
	 * Deletes one cart row by id and reloads the list afterwards, even if the request threw.
	 */
	public void deleteGoodsAsyn(final int id) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {
					data = mApp.deleteShopCar(sp.getString("logintoken", null), id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				shopCarAsyn(null);
			}

		}.execute();
	}

	/**
	 * Opens the spec chooser for a suggested item at the bottom of the dimmed screen; a dismiss
	 * reporting true reloads the cart, and any dismissal restores full alpha.
	 */
	public void getPopwindow(GoodsInfo info) {
		mAddGift = new AddToShopCarPopGift(this, info, new AddToShopCarPopGift.DismissPop() {
			@Override
			public void isDismiss(Boolean flag) {
				if (flag) {
					mAddGift.dismiss();
					shopCarAsyn(null);
				}
			}

		});
		mAddGift.showAtLocation(shoppingcarTwo.this.findViewById(R.id.shop_car),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		mAddGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private AddToShopCarPopGift mAddGift;

	/**
	 * Calls from the activity into the current adapter: the select-all and clear-all results, and
	 * the id of a promotion that is not a coupon.
	 */
	public interface CarItemCallBack {
		void isCheck(Boolean flag);

		void isAllNoCheck(Boolean flag);

		void getgiftId(int proId);
	}

	/**
	 * Confirmation before deleting one row; only the positive button calls deleteGoodsAsyn.
	 */
	protected void dialogCancal(final int id) {
		final CustomDialog dialog = new CustomDialog(shoppingcarTwo.this);
		dialog.setMessageText("确认删除吗？");
		dialog.show();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteGoodsAsyn(id);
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

	/**
	 * 全部商品选择或取消全选
	 * 
	 * @param isCheck
	 */
	public void isAllCheckedAsyn(final Boolean isCheck) {
		// Sends the select-all or select-none flag; shopCarByput gets a Boolean here but an int
		// row id in isCheckedAsyn.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					JSONObject ische = mApp.shopCarByput(sp.getString("logintoken", null), isCheck);
					Logs.e("ische-------" + ische);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The server reply is only logged. The adapter is told of the change once the
				// request finishes, whatever its outcome, once a list has loaded.
				if (back == null) {
					return;
				}
				if (isCheck) {
					back.isCheck(true);
				} else {
					back.isAllNoCheck(true);
				}

			}

		}.execute();

	}

}
