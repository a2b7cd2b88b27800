/*
 * Shows a bottom popup where the user picks one value in each spec group of a product and a
 * quantity, then adds it to the shopping cart. The constructor inflates the layout and calls
 * initWidget, which starts the spec request. The spec reply builds one single-select tag row per
 * group. Once every group has a choice, the chosen value ids go to getGoodsCode, which fills in
 * the price, stock, code and on-sale flag. The confirm button checks the typed quantity against
 * that stock before insertCarAsyn posts the cart entry, and a successful post calls DismissPop.
 */
package com.dalvano.mifen.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifei.sign.signtab;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddToShopCarPop extends PopupWindow implements View.OnClickListener {
	public static final String Type = "typesign";
	private Context context;
	private TextView mDescTextView;// 减
	private TextView mAddTextView;// 加
	private EditText mNumEdit;// 数量
	private View mMenuView;
	private TextView title;
	private TextView price;
	private ImageView mImg;
	private SharedPreferences sp;
	/**
	 * Supplies the goods id, image and name; the id is parsed as an int for the spec and code
	 * requests but passed as text to insertCarAsyn.
	 */
	public GoodsInfo mSpecss;
	private Button btn_choose_ok;
	/**
	 * Quantity to add, starting at 1; the plus/minus handler and the confirm button both rewrite
	 * it from the edit text.
	 */
	private int num = 1;
	APP_url mApp = new APP_url();
	/**
	 * On-sale flag from the latest getGoodsCode reply; it stays false until that reply arrives, so
	 * confirming before then cannot add.
	 */
	Boolean isup = false;
	private TextView stockTxt;
	/**
	 * One tag row per spec group; index i here matches mBanxing[i] and map.get(i).
	 */
	TagFlowLayout[] flow = null;
	/**
	 * mBanxing[i][j] is the title of value j in group i; the select listener turns a tag position
	 * into a title through it.
	 */
	private String[][] mBanxing = null;
	private LinearLayout mSpecLin;
	/**
	 * Indexes of groups that already have a choice; this decides whether a new pick replaces an id
	 * or appends one.
	 */
	ArrayList<Integer> chosenGroups;
	private String banxing;
	private String chima;
	private String yanse;
	private HashMap<String, Object> color;
	private HashMap<String, Object> model;
	private HashMap<String, Object> size;

	public AddToShopCarPop(Activity context, GoodsInfo spec,
			DismissPop dismissPop) {
		super(context);
		this.context = context;
		this.mSpecss = spec;
		this.dismissPop = dismissPop;
		// The token is read once here, and getGoodsCode, insertCarAsyn, the select listener and
		// the confirm button all use this copy.
		this.sp = context.getSharedPreferences("token&refreshtoken",
				Context.MODE_PRIVATE);
		this.loginToken = sp.getString("logintoken", null);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引进布局
		mMenuView = inflater.inflate(R.layout.add_to_shopcar_pop, null);
		// For example, a display height of 1920 px gives a popup 1920 / 2 + 200 = 1160 px high.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// 设置弹出框的View
		this.setContentView(mMenuView);
		// 设置弹出框的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出框的高
		this.setHeight(h / 2 + 200);
		// 设置弹出框可点击
		this.setFocusable(true);
		// 设置弹出框动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 设置弹出框的背景为全透明
		this.getBackground().setAlpha(0);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		initWidget(mMenuView);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The touch y is relative to mMenuView, so a release above the top of poplaout
				// (the transparent area) dismisses. Returning true consumes every touch on the
				// view.
				int height = mMenuView.findViewById(R.id.poplaout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < height) {

						dismiss();
					}
				}
				return true;
			}
		});

		btn_choose_ok = (Button) mMenuView
				.findViewById(R.id.commodity_choose_ok);
		btn_choose_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 数量以输入框为准，手输后直接确定也生效
				String typed = mNumEdit.getText().toString();
				// An empty box counts as a quantity of 1.
				num = TextUtils.isEmpty(typed) ? 1 : Integer.parseInt(typed);
				if (loginToken != null) {
					// Adding needs num within stock. stock stays 0 until getGoodsCode answers, so
					// a tap before then lands on the no-stock toast.
					if (num <= stock) {
						if (isup && stock != 0) {
							String goodsId = String.valueOf(mSpecss.getGoodsId());
							insertCarAsyn(goodsId, num, goodsCode);
						} else {
							NewToast("还没有此产品");
						}
					} else {

						NewToast("无更多库存");
					}
				} else {
					// With no saved token, the tap opens signtab instead of adding, and the popup
					// stays shown.
					Intent intent = new Intent(context, signtab.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
	}

	//获取商品规格
	public void getGoodsSpecAsyn(final int id){
		new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... params){
				JSONObject record = null;
				// Reads the token again from preferences; this local shadows the field.
				String loginToken = sp.getString("logintoken",null);
				try {
					record = mApp.getGoodsSpec(loginToken,id);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Logs.e("record--------"+record);
				
				return record;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject spec = (JSONObject) result;
				// A null reply (the request threw) leaves the spec area empty, and no code is
				// fetched.
				if(spec != null){
					JSONArray data = spec.getJSONArray("data");
					mArrList = new ArrayList<Integer>();
					// This local holds the group count and shadows the quantity field; the select
					// listener compares the chosen-id list against it.
					int num = data.size();
					mTagList = new ArrayList<TagFlowLayout>();
					flow = new TagFlowLayout[num];
					mBanxing = new String[num][];
					map = new ArrayList<HashMap<String,Object>>();
					for(int i = 0; i < num; i++){
						JSONObject c = data.getJSONObject(i);
						JSONObject attribute = c.getJSONObject("attributes");
						JSONArray values = attribute.getJSONArray("values");
						String titleName = attribute.getString("title");
						//规格布局
						LinearLayout layout = new LinearLayout(context);
						ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layout.setLayoutParams(lay);
						layout.setOrientation(LinearLayout.VERTICAL);
						//规格名
						TextView text = new TextView(context);
						ViewGroup.LayoutParams layTxt = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						text.setLayoutParams(layTxt);
						text.setText(titleName);
						layout.addView(text);	
						//规格选择
						flow[i] = new TagFlowLayout(context);
						ViewGroup.LayoutParams layFlow = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						flow[i].setLayoutParams(layFlow);
						flow[i].setMaxSelectCount(1);
						
						layout.addView(flow[i]);
						mTagList.add(flow[i]);
						mSpecLin.addView(layout);
						int numTxt = values.size();
						mBanxing[i] = new String[numTxt];
						// A new map per group keeps equal titles in different groups apart. A
						// title repeated within one group keeps the last id put.
						valueIds = new HashMap<String, Object>();
						for(int j = 0; j < numTxt; j++){
							JSONObject value = values.getJSONObject(j);
							String title = value.getString("title");
							int id = value.getInt("id");
							mBanxing[i][j] = title;
							valueIds.put(title, id);
						}
						map.add(valueIds);
						//规格布局管理器
						flow[i].setAdapter(new TagAdapter<String>(mBanxing[i])
						{
							@Override
							public View getView(FlowLayout parent, int position, String t)
							{
								TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tv,
										null, false);
								tv.setText(t);
								return tv;
							}
						});
					}
					
					// A product with no spec groups fetches its code at once, with a null id list.
					if(num == 0){
						getGoodsCode(Integer.parseInt(mSpecss.getGoodsId()),null);
					}else{
						if(mTagList != null){
							chosenGroups = new ArrayList<Integer>();
							chosenValueIds = new HashMap<Integer, Integer>();
							for(int n = 0; n < mTagList.size();n++){
								final int finalN = n;
								mTagList.get(n).setOnSelectListener(new TagFlowLayout.OnSelectListener()
								{
									@Override
									public void onSelected(Set<Integer> selectPosSet)
									{
										// An empty set, as when a tag is unselected, is ignored,
										// so the group's earlier id stays in mArrList.
										if(selectPosSet.iterator().hasNext()){
											banxing = mBanxing[finalN][selectPosSet.iterator().next()];
											HashMap<String, Object> item = map.get(finalN);
											modId = (Integer) item.get(banxing);
											//同一组规格重新选择时，替换该组之前选中的规格id
											if(chosenGroups.contains(finalN)){
												// chosenValueIds.get returns an Integer, so this calls
												// remove(Object): it removes the old id by value,
												// not by index.
												mArrList.remove(chosenValueIds.get(finalN));
												chosenValueIds.put(finalN, modId);
												mArrList.add(chosenValueIds.get(finalN));
											}else{
												chosenGroups.add(finalN);
												chosenValueIds.put(finalN, modId);
												mArrList.add(modId);
											}
											Logs.e("array---------"+mArrList.size());
											if(loginToken != null){
												// Fires only when the list holds one id per group.
												// With two groups, picking id 5 and then id 9 gives
												// [5, 9] and fetches the code. Picking id 7 in group
												// 0 afterwards gives [9, 7] and fetches it again, so
												// ids follow selection order, not group order.
												if(mArrList.size()==num){
													getGoodsCode(Integer.parseInt(mSpecss.getGoodsId()),mArrList);
												}
											}
										}
				                    }
								});
							}
						}
					}
				}
			}
		}.execute();
	}
	

	//通过商品id、规格id获取商品code
	private HashMap<String,Object> valueIds;
	/**
	 * Sale price from the code reply, shown after a ￥ sign.
	 */
	int pric;
	/**
	 * Sent with the cart insert; it stays null until a code reply arrives.
	 */
	String goodsCode;
	private ArrayList<HashMap<String,Object>> map = null;
	HashMap<Integer, Integer> chosenValueIds ;
	/**
	 * Stock from the code reply; it is 0 before any reply, which fails the confirm check for every
	 * quantity of 1 or more.
	 */
	int stock;
	int modId;
	private ArrayList<Integer> mArrList;
	private ArrayList<TagFlowLayout> mTagList;
	/**
	 * array is null for spec-less goods. The request uses the token field read in the constructor.
	 */
	public void getGoodsCode(final int goodsId,final ArrayList<Integer> array){
		new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... params){
				JSONObject code = null;
				
				try {
					code = mApp.getGoodsCode(loginToken,""+goodsId,array);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return code;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data = (JSONObject) result;
				if(data != null){
					JSONObject dt = data.getJSONObject("data");
					// The fields change only when the reply has a data object; otherwise the
					// previous price, stock and code are kept.
					if(dt != null){
						isup = dt.getBoolean("isUp");
						goodsCode = dt.getString("code");
						pric = dt.getInt("salePrice");
						price.setText("￥" + pric);
						stock = dt.getInt("stockQuantity");
						stockTxt.setText("库存：" + stock);
					}
				}
			}
		}.execute();
	}
	
	
	private String loginToken;
	/**
	 * Sends the token, the goods id, the quantity as text and the goods code, with empty strings
	 * for the other two arguments. A null reply shows no toast and leaves the popup open.
	 */
	public void insertCarAsyn(final String goodsId, final int goodNum,final String goodsCode){
		new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... params)  {
				
				JSONObject data = null;
				try {
					data = mApp.shopCarByPost(loginToken, "", goodsId,""+goodNum, goodsCode, "");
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
				JSONObject data = (JSONObject) result;
				if(data != null){
					// A false status is a refusal: its "data" text is shown and the pop stays open.
					// A true status shows the added toast and tells the caller to dismiss.
					if(!data.getBoolean("status")){
						String dataInfo = data.optString("data", "添加失败");
						NewToast(dataInfo);
					}else{
						String dataInfo = "添加成功";
						NewToast(dataInfo);
						dismissPop.isDismiss(true);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * The caller receives true after a successful add; the popup does not dismiss itself there.
	 */
	public interface DismissPop{
		public void isDismiss(Boolean isDimiss);
	}
	private DismissPop dismissPop;
	
	
	/**
	 * Builds a short toast centred on screen from my_toast_layout, with the text placed in its
	 * my_toast view.
	 */
	public void NewToast(String text) {
		Toast to = new Toast(context);
		to.setGravity(Gravity.CENTER, 0, 0);
		to.setDuration(Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_toast_layout, null);
		TextView txt = (TextView) view.findViewById(R.id.my_toast);
		txt.setText(text);
		to.setView(view);
		to.show();
	}

	
	/**
	 * Binds the views, then fires the spec request before the image and title are filled in. The
	 * image loads only when its URL is non-empty.
	 */
	public void initWidget(View mMenuView) {
		mDescTextView = (TextView) mMenuView.findViewById(R.id.num_desc_textview);//数量减
		mAddTextView = (TextView) mMenuView.findViewById(R.id.num_add_textview);//数量加
		mNumEdit = (EditText) mMenuView.findViewById(R.id.num_textview);//数量
		title = (TextView) mMenuView.findViewById(R.id.textView4);//商品标题
		price = (TextView) mMenuView.findViewById(R.id.textView5);//商品价格
		mImg = (ImageView) mMenuView.findViewById(R.id.imageView1);//商品图片
		stockTxt = (TextView) mMenuView.findViewById(R.id.stock_txt);//商品库存
		mSpecLin = (LinearLayout) mMenuView.findViewById(R.id.spec_goods_lin);//规格父级布局
		getGoodsSpecAsyn(Integer.parseInt(mSpecss.getGoodsId()));
		if (!TextUtils.isEmpty(mSpecss.getGoodsImg()))
			Picasso.with(context).load(mSpecss.getGoodsImg()).into(mImg);
		
		title.setText(mSpecss.getGoodsName());
		
		mDescTextView.setOnClickListener(this);
		mAddTextView.setOnClickListener(this);
	}

	/**
	 * Shared by the minus and plus views. It reads the box (empty counts as 1), lets minus floor
	 * at 1 and plus rise without limit; the stock check happens only on confirm. For example, "3"
	 * with minus gives 2, and "1" with minus gives 0, which is raised to 1.
	 */
	@Override
	public void onClick(View v) {
		String str = mNumEdit.getText().toString();
		if (str != null && !"".equals(str)) {
			num = Integer.parseInt(str);
		} else {
			num = 1;
		}
		switch (v.getId()) {
		case R.id.num_desc_textview:
			num--;
			// 数量最小为1
			if (num <= 1)
				num = 1;
			mNumEdit.setText(String.valueOf(num));
			
			break;
		case R.id.num_add_textview:
			num++;
			mNumEdit.setText(String.valueOf(num));
			
			break;
		default:
			break;
		}
		// Re-reads the box so num matches the shown value, including for clicks that hit the
		// default case.
		num = Integer.parseInt(mNumEdit.getText().toString());
		Log.w("tag", "<>" + num);
	}

}
