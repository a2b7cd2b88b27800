/*
 * Runs the order confirmation screen for one good passed in the launching Intent. It shows the
 * good, loads the user's default address, the shipping fee for that province, the usable point
 * balance and the per-point deduction rate, each through its own AsyncTask. Those tasks update
 * shared fields (mon, getPoints, ruleValue, the address fields) on the UI thread. The totals are
 * recomputed as price + mon - poi * ruleValue whenever one of them changes. Submitting validates
 * the delivery choice and address, posts the order, then opens order_pay with the good and its
 * order number.
 */
package com.dalvano.mifen.order;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifei.user.MemberAdress;
import com.dalvano.mifei.user.OrderInfo;
import com.dalvano.mifei.webview.WebMiDou;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.pop.commoditypopochoose;
import com.dalvano.mifen.setting.address;
import com.dalvano.mifen.shopping.commodity_select_type;
import com.dalvano.model.Receiver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class order_info_sure extends Activity{

	private Button commodity_submit;
	private RelativeLayout oderselec;
	private LinearLayout order_sure_selectaddress;//地址
	/**
	 * Request codes that onActivityResult uses to tell the address picker result (REQUSET) from
	 * the delivery-method picker result (REQUSET_ONE).
	 */
	public static int REQUSET=1;
	public static int REQUSET_ONE = 2;
	/**
	 * Extra key under which mGood, carrying the payable amount and order number, is handed to
	 * order_pay.
	 */
	public static String GOODSINFO="goodsinfo";
	public static String ORDERINFO="order";
	public static String ADDRESSID = "addressid";

	private TextView mMidouTxt;
	private TextView mNameTxt;//收件人姓名
	private TextView mPhoneTxt;//收件人电话
	private TextView mAddressTxt;//收件人地址
	private TextView mPayTxt;//配送方式
	private TextView mRecTxt;
	private TextView mTitle;//产品
	private TextView mSale;	
	private TextView mSize;
	private TextView mTotal;
	private TextView mColor;
	private TextView mNum; //数量
	private TextView mTatolPoints;//蜜豆
	private TextView mUsedPoints;//本次可用蜜豆
	private TextView mTotalPay;//总计应付款
	private TextView mMoney; //快递费
	private ImageView image;//产品图片
	private EditText mPoint;//本次使用积分
	private EditText reMark;//备注
	/**
	 * Money deducted per point; it stays 0 until getDiscunt succeeds, so points typed before then
	 * reduce nothing.
	 */
	private double ruleValue;//积分折扣信息

	private int addressId;

	/**
	 * Points the user chose to spend, kept no higher than getPoints by the text watcher and by the
	 * submit handler.
	 */
	private int poi;//积分折扣
	private String name;//	姓名
	private String addres;//地址
	private String phone;//电话
	/**
	 * Server-reported usable points; it is 0 until getUserPoint returns, so any earlier entry is
	 * clamped to 0.
	 */
	private int getPoints;//本次可用积分
	/**
	 * Shipping fee from getOrderMoney; it is 0 at first, so the totals shown in init leave out
	 * shipping until that call returns.
	 */
	private double mon;//快递费
	private GoodsInfo mGood;
	private SharedPreferences sp;
	private int selfId;
	private String pro;
	private String city;//市代码
	private String county;//区代码
	/**
	 * Town and street codes fall back to "0" when the default address has no "town" key.
	 */
	private String town = "0";//镇代码
	private String street = "0";//街道代码
	/**
	 * Address chosen in the address picker; once it has a province code, submit and the delivery
	 * picker use it instead of the default-address fields.
	 */
	private MemberAdress addressTwo;
	/**
	 * Delivery method code from the delivery picker; submit refuses to proceed while it is empty.
	 */
	private String recCode;

	APP_url mApp = new APP_url();
	private double price;
	/**
	 * The launching Intent must carry the good under commoditypopochoose.INFO, because init
	 * dereferences mGood at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_sure);
		addressTwo = new MemberAdress();
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		Intent intent = getIntent();
		mGood = intent.getParcelableExtra(commoditypopochoose.INFO);
		init();
		// The address load starts after init so that parseAddress can write into views that are
		// already bound.
		getMemberAddressAsyn(sp.getString("logintoken", null));

	}
	public void init(){
		initTitle();
		commodity_submit=(Button) findViewById(R.id.commodity_submitorder);
		oderselec = (RelativeLayout) findViewById(R.id.order_select_payandsendtype);
		order_sure_selectaddress = (LinearLayout) findViewById(R.id.order_sure_selectaddress);
		mNameTxt = (TextView) findViewById(R.id.textView2);
		mPhoneTxt =(TextView) findViewById(R.id.textView3);
		mAddressTxt =(TextView) findViewById(R.id.textView4);
		mPayTxt =(TextView) findViewById(R.id.textView17);
		mRecTxt = (TextView) findViewById(R.id.peisongfangshi);
		mTitle =(TextView) findViewById(R.id.textView6);
		mSale =(TextView) findViewById(R.id.textView7);
		mSize =(TextView) findViewById(R.id.textView8);
		mColor = (TextView) findViewById(R.id.textView9);
		mNum = (TextView) findViewById(R.id.textView10);
		mTotal = (TextView) findViewById(R.id.textView13);
		mTotalPay = (TextView) findViewById(R.id.textView16);
		mTatolPoints = (TextView) findViewById(R.id.total_points);
		mUsedPoints = (TextView) findViewById(R.id.uesr_points);
		mPoint = (EditText) findViewById(R.id.editText2);
		mMoney = (TextView) findViewById(R.id.textView12);
		reMark =(EditText) findViewById(R.id.editText1);
		image = (ImageView) findViewById(R.id.imageView3);
		mMidouTxt = (TextView) findViewById(R.id.textView20);
		mMidouTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(order_info_sure.this,WebMiDou.class);
				order_info_sure.this.startActivity(intent);
			}
		});

		mTitle.setText(mGood.getGoodsName());
		mSale.setText("￥" + mGood.getGoodsSalePrice());
		String ss = mGood.getGoodsSpec();
		if(!TextUtils.isEmpty(ss)){
			mSize.setText(""+ss);
		}
		Logs.e("ss-----------"+ss);
		mNum.setText("×" + mGood.getNum());

		// The goods price is parsed as an int but held as a double, so totals print with a
		// decimal, e.g. "100" shows as ￥100.0.
		price = Integer.parseInt(mGood.getGoodsPrice());
		mTotal.setText("￥" + (price+mon));
		String imag = mGood.getGoodsImg();
		if(!TextUtils.isEmpty(imag)){
			Picasso.with(this).load(imag).placeholder(R.drawable.luanch).into(image);		
		}


		// The point total shown comes from the value cached in preferences, not from a server
		// call.
		int point = sp.getInt("point", 0);
		mTatolPoints.setText("您当前有蜜豆："+point);

		// Recomputes the payable total on every edit of the point field.
		mPoint.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
										int arg3) {
				Logs.e("onTextChanged");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
											int arg3) {
				Logs.e("beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				String money1 = mPoint.getText().toString();
				Logs.e("money1-----"+money1);
				if(!money1.isEmpty()){
					poi = Integer.parseInt(money1);
				}else{
					poi = 0;
				}

				// Writing the clamped value back fires afterTextChanged again; on that pass poi
				// equals getPoints, so the loop stops after one extra call.
				if(poi > getPoints){
					mPoint.setText(""+getPoints);
					poi = getPoints;
				}

				// Example: price 100, mon 10, poi 50, ruleValue 0.1 gives 100 + 10 - 5 = ￥105.0.
				mTotalPay.setText("￥" + (price + mon - poi * ruleValue));
			}
		});

		mTotalPay.setText("￥" + (price + mon));

		commodity_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String myRemark=reMark.getText().toString();
				// Checks run in order: an over-limit poi is only clamped and the click ends there;
				// then the delivery method is required, then either a default or a picked address.
				if(poi > getPoints){
					poi = getPoints;
				}else if(TextUtils.isEmpty(recCode)){
					Toast.makeText(order_info_sure.this,"请选择收货方式",Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(pro) && TextUtils.isEmpty(addressTwo.getProCode())){
					Toast.makeText(order_info_sure.this,"请选择收货地址",Toast.LENGTH_SHORT).show();
				}else{
					// The good's price is overwritten with the payable amount, and order_pay
					// receives that value through mGood.
					mGood.setGoodsPrice(""+(price + mon - poi * ruleValue));
					// Delivery code "040601" submits with self-service id "0". Any other code
					// needs a nonzero selfId from the delivery picker, or a toast asks for a
					// pickup point.
					if(recCode.equals("040601")){
						if(TextUtils.isEmpty(addressTwo.getProCode())){
							getPayMoenyAsyn(pro,city,county,town,street,addres,name,"",phone,""+(price + mon-poi*ruleValue),""+poi,recCode,"0","0",dataTime(),"040201",myRemark);
						}else{
							getPayMoenyAsyn(addressTwo.getProCode(),addressTwo.getCityCode(),addressTwo.getAreaCode(),addressTwo.getTwonCode(),addressTwo.getStreetCode(),addressTwo.getAddress(),addressTwo.getName(),"",addressTwo.getCellPhone(),""+(price + mon-poi*ruleValue),""+poi,recCode,"0","0",dataTime(),"040201",myRemark);
						}
					}else if(selfId != 0){
						if(TextUtils.isEmpty(addressTwo.getProCode())){
							getPayMoenyAsyn(pro,city,county,town,street,addres,name,"",phone,""+(price + mon-poi*ruleValue),""+poi,recCode,""+selfId,"0",dataTime(),"040201",myRemark);
						}else{
							getPayMoenyAsyn(addressTwo.getProCode(),addressTwo.getCityCode(),addressTwo.getAreaCode(),addressTwo.getTwonCode(),addressTwo.getStreetCode(),addressTwo.getAddress(),addressTwo.getName(),"",addressTwo.getCellPhone(),""+(price + mon-poi*ruleValue),""+poi,recCode,""+selfId,"0",dataTime(),"040201",myRemark);
						}
					}
					else{
						Toast.makeText(order_info_sure.this,"请选择自提地点",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		oderselec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in  = new Intent(order_info_sure.this,commodity_select_type.class);
				// The delivery picker gets the picked address's city code when there is one,
				// otherwise the default address's city.
				if(TextUtils.isEmpty(addressTwo.getCityCode())){
					in.putExtra("citycode",city);
				}else{
					in.putExtra("citycode",addressTwo.getCityCode());
				}
				startActivityForResult(in,REQUSET_ONE);	
			}
		});

		order_sure_selectaddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in =new Intent(order_info_sure.this,address.class);
				startActivityForResult(in, REQUSET);
			}
		});
	}
	private void initTitle() {
		findViewById(R.id.ensure_order_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				order_info_sure.this.finish();
			}
		});
	}
	/**
	 * The discount rate and usable points are fetched again on every resume, including after
	 * returning from either picker.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getDiscunt();
		getUserPoint();
	}

	/**
	 * Fetches the member's address list off the UI thread; IO or parse errors yield null, which
	 * parseAddress ignores.
	 */
	public void getMemberAddressAsyn(final String loginToken){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject address = null;
				try {
					address = mApp.getMemberAddress(loginToken);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return address;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				final JSONObject data = (JSONObject)result;
				parseAddress(data);
			}
		}.execute();
	}

	/**
	 * Every entry flagged isDefault overwrites the name, phone, address and region fields and
	 * triggers a fee lookup, so with several defaults the last one wins. Phone comes from
	 * cellPhone when present, else tellPhone.
	 */
	public void parseAddress(JSONObject data){
		if(data != null){
			Boolean status = data.getBoolean("status");
			if(status){
				JSONArray array = data.getJSONArray("data");
				Logs.e("array----------"+array);
				int num = array.size();
				for(int i=0;i<num;i++){
					JSONObject addre = array.getJSONObject(i);
					if(addre.getBoolean("isDefault")){
						addressId = addre.getInt("id");
						name = addre.getString("receiver");
						mNameTxt.setText("收件人：" + name);
						if(addre.containsKey("cellPhone")){
							phone = addre.getString("cellPhone");
						}else{
							phone = addre.getString("tellPhone");
						}
						mPhoneTxt.setText("电话：" + phone);
						addres = addre.getString("address");
						mAddressTxt.setText("地址：" + addres);
						pro = addre.getString("province");
						city = addre.getString("city");
						county = addre.getString("county");
						if(addre.containsKey("town")){
							town = addre.getString("town");
							street = addre.getString("street");
						}
						// The shipping fee depends on the province, so it is requested for each
						// default address found.
						getOrderMoney(pro);
					}
				}

			}
		}
	}

	/**
	 * Returns the current local time as "yyyy-MM-dd HH:mm:ss", which is sent as the order's pay
	 * time.
	 */
	public String dataTime(){
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sysDatetime = fmt.format(rightNow.getTime());
		return sysDatetime;
	}


	/**
	 * An address result replaces addressTwo and its displayed fields and refetches the fee for its
	 * province. A delivery result stores the method code and pickup id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUSET && resultCode == RESULT_OK){
			String name = data.getStringExtra("NAME");
			String phone = data.getStringExtra("PHONE");
			String addre = data.getStringExtra("ADDRESS");
			addressTwo = (MemberAdress) data.getSerializableExtra("member");
			Logs.e(name +"/"+phone+"/"+addre);
			mNameTxt.setText("收件人：" + name);
			mPhoneTxt.setText("电话：" + phone);
			mAddressTxt.setText("地址：" + addre);
			addressId = Integer.parseInt(addressTwo.getId());
			getOrderMoney(addressTwo.getProCode());
		}else if(requestCode == REQUSET_ONE  && resultCode == RESULT_OK){
			Receiver rec = (Receiver) data.getSerializableExtra("Rec");
			if(rec != null&& mRecTxt != null){
				mRecTxt.setText(rec.getReceiver());
			}
			// Defaults to 0 when the picker returns no "addCode", which makes non-"040601" methods
			// ask for a pickup point.
			selfId=data.getIntExtra("addCode",0);
			recCode = rec.getRecCode();
		}
	}

	/**
	 * Fills an OrderInfo, posts the same values with the stored login token on a background
	 * thread, and on success moves to order_pay. The arguments are forwarded to postOrder in the
	 * order received.
	 */
	public void getPayMoenyAsyn(final String province,final String city,final String county,final String town,final String street,final String address,final String receiver,final String zipCode,final String phone,final String amount,final String points,final String receiveWay,final String selfServiceId,final String payAccount,final String payTime,final String staus,final String userRemark){
		Logs.e(amount +"/"+points+"/"+receiveWay+"/"+selfServiceId+"/"+payAccount+"/"+payTime+"/"+staus+"/"+userRemark);
		final OrderInfo order = new OrderInfo();
		order.setAddress(address);
		order.setProCode(province);
		order.setCity(city);
		order.setCounty(county);
		order.setTown(town);
		order.setStreet(street);
		order.setReceiver(receiver);
		order.setZipCode(zipCode);
		order.setPhone(phone);
		order.setAmount(amount);
		order.setPoints(points);
		order.setReceiveWay(receiveWay);
		order.setSelfServiceId(selfServiceId);
		order.setPayAccount(payAccount);
		order.setPayTime(payTime);
		order.setStaus(staus);
		order.setUserRemark(userRemark);
		// 提交期间按钮不可点，防止重复下单
		commodity_submit.setEnabled(false);
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject pay = null;
				try {
					pay = mApp.postOrder((sp.getString("logintoken", null)),province,city,county,town,street,address,receiver,zipCode,phone,amount,points,receiveWay,selfServiceId,payAccount,payTime,staus,userRemark);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return pay;
			}

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);

				final JSONObject data = (JSONObject)o;
				Logs.e("pay-----"+data);
				// The button is re-enabled for every response. A null response (network or parse
				// failure) leaves the screen as it is with no message.
				commodity_submit.setEnabled(true);
				if(data != null && data.containsKey("status")){
					Boolean sta = data.getBoolean("status");
					if(sta){
						JSONObject dt = data.getJSONObject("data");
						if(data != null){
							String orderNO = dt.getString("orderNo");
							mGood.setOrderNO(orderNO);
						}
						// On success this screen finishes, so returning from order_pay does not
						// come back to it.
						Intent in = new Intent(order_info_sure.this,order_pay.class);
						in.putExtra(GOODSINFO, mGood);
						startActivity(in);
						finish();
					}else{
						Toast.makeText(order_info_sure.this,"提交服务器失败",Toast.LENGTH_SHORT).show();
					}

				}
			}
		}.execute();
	}

	/**
	 * Looks up the shipping fee for a province code and then refreshes the subtotal and payable
	 * total using the current poi and ruleValue.
	 */
	public void getOrderMoney(final String province){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... arg0) {
				JSONObject money = null;
				try {
					money = mApp.getOrderMoney(sp.getString("logintoken", null),province);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				return money;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				JSONObject data = (JSONObject)o;
				if(data != null){
					// The fee is read as an int from "data" and stored as a double.
					mon = data.getInt("data");
					mMoney.setText(""+mon);
					mTotal.setText("￥"+(price+mon));
					mTotalPay.setText("￥" + (price + mon - poi * ruleValue));
				}
			}
		}.execute();
	}

	/**
	 * Fetches how many points this order may use; only a true status updates getPoints and its
	 * label.
	 */
	public void getUserPoint(){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... arg0) {
				JSONObject data = null;
				try {
					data = mApp.postUseablepoint(sp.getString("logintoken", null));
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
				JSONObject dataOne = (JSONObject)o;
				if(dataOne != null){
					Boolean status = dataOne.getBoolean("status");
					if(status){
						getPoints = dataOne.getInt("data");
						mUsedPoints.setText(",本次可使用蜜豆：" + getPoints);
					}
				}
			}
		}.execute();
	}

	/**
	 * Fetches the deduction rule; ruleValue is parsed from the string "ruleValue" inside "data"
	 * and changes only on a true status.
	 */
	public void getDiscunt(){
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object... arg0) {
				JSONObject object = null;
				try {
					object = mApp.getDeductiblepoint(sp.getString("logintoken", null));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return object;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data = (JSONObject)result;
				Logs.e("data---zhekou--" + data);
				if(data != null){
					Boolean status = data.getBoolean("status");
					if(status){
						JSONObject dt = data.getJSONObject("data");
						if(dt != null){
							ruleValue = Double.parseDouble(dt.getString("ruleValue"));

						}
					}
				}

			}
		}.execute();
	}

	/**
	 * On each finger-down, hides the soft keyboard when an EditText has focus and the touch lands
	 * outside it. The event is still passed on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {



		if(ev.getAction()==MotionEvent.ACTION_DOWN){



			View v=getCurrentFocus();



			if(isHideInput(v, ev)){



				HideSoftInput(v.getWindowToken());



			}



		}



		return super.dispatchTouchEvent(ev);



	}



	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. Example: a field at left 20, top 300, size 200×50 keeps the keyboard for a
	 * touch at (100, 320) and hides it for one at (100, 400).
	 */
	private boolean isHideInput(View v, MotionEvent ev){



		if (v != null && v instanceof EditText) {



			int[] leftTop = { 0, 0 };



			//获取输入框当前的location位置



			v.getLocationInWindow(leftTop);



			int left = leftTop[0];



			int top = leftTop[1];



			int bottom = top + v.getHeight();



			int right = left + v.getWidth();



			// Comparisons are strict, so a touch exactly on the field's edge counts as outside.
			if (ev.getX() > left && ev.getX() < right



					&& ev.getY() > top && ev.getY() < bottom) {



				// 点击的是输入框区域，保留点击EditText的事件



				return false;



			} else {



				return true;



			}



		}



		// Non-EditText focus, or no focus at all, never hides the keyboard.
		return false;



	}



	/**
	 * A null token, for example from a view no longer attached to a window, skips the call.
	 */
	private void HideSoftInput(IBinder token){



		if (token != null) {



			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);



			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);



		}



	}

}
