/*
 * Runs a multi-item order confirmation screen. It takes the goods list passed in the launching
 * intent, shows it in a list and sums the goods price. It also fetches the default address,
 * freight, points-deduction rate and usable points through APP_url on background AsyncTasks. Each
 * reply writes shared fields (price, mon, poi, ruleValue, getPoints, address fields), which
 * payMoney combines into the amount due whenever a reply arrives or the points box changes. Child
 * screens for address and receive way return results that overwrite addressTwo, recCode and
 * selfId. Submitting posts the order with whichever address is filled, then hands a GoodsInfo with
 * the amount and returned order number to order_pay and closes this screen.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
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
import com.dalvano.mifei.listadapter.MyListView;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifei.user.MemberAdress;
import com.dalvano.mifei.user.OrderInfo;
import com.dalvano.mifei.webview.WebMiDou;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.setting.address;
import com.dalvano.mifen.shopping.commodity_select_type;
import com.dalvano.model.Receiver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class OrderMore extends Activity {
    /**
     * Goods read once in onCreate from the "moreOrder" extra. Both the price loop in init and the
     * adapter read this same list.
     */
    private ArrayList<GoodsInfo> mGoodInfo;
    /**
     * A fresh GoodsInfo that only carries the amount due and the returned order number to
     * order_pay. The loop in init declares its own mGood, so the price sum never touches this
     * field.
     */
    private GoodsInfo mGood;
    RelativeLayout oderselec;
    RelativeLayout relatBack;
    private LinearLayout order_sure_selectaddress;
    private TextView mNameTxt, mPhoneTxt, mAddressTxt, mPayTxt, mRecTxt;
    private MyListView mListView;
    private TextView mTotal, mTotalPay, mTatolPoints, mUsedPoints, mMoney, mMidou;
    private EditText mPoint;
    private EditText remark;
    private SharedPreferences sp;
    /**
     * Request codes used to start the address picker and the receive-way picker. onActivityResult
     * compares results against order_info_sure's constants of the same names instead of these.
     */
    public static int REQUSET = 1;
    public static int REQUSET_ONE = 2;
    public static String GOODSINFO = "goodsinfo";
    /**
     * Sum of num times sale price over all goods, built once in init. It starts at 0 and is never
     * reset, so init must run only once per instance.
     */
    private double price;
    /**
     * Points the user typed. The text watcher clamps it to getPoints, and an empty box sets it to
     * 0.
     */
    private int poi;
    private String name;
    private String phone;
    private String addres;
    /**
     * Usable points reported by the server. It stays 0 until getUserPoint replies, so any amount
     * typed before then is clamped to 0.
     */
    private int getPoints;
    /**
     * Freight read as an int from the reply of getOrderMoney. It is 0 until the first reply
     * arrives.
     */
    private double mon;
    APP_url mApp = new APP_url();
    //default address
    private int addressId;
    /**
     * Address chosen in the address screen. It starts empty, so an empty getProCode means nothing
     * was picked and submit falls back to the default-address fields below.
     */
    private MemberAdress addressTwo = new MemberAdress();
    /**
     * Default-address codes filled by parseAddress. town and street stay "0" when the reply has no
     * town key. recCode comes back from commodity_select_type and must be set before submit sends
     * anything.
     */
    private String pro, city, county, town = "0", street = "0", recCode;
    //自提服务点id
    private int selfId;
    /**
     * Money deducted per point, parsed from the getDiscunt reply. While it is 0, typed points
     * reduce nothing.
     */
    private double ruleValue;
    private Button commodity_submit;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_sure_more);
        // This preferences file supplies logintoken for every request and the stored point balance
        // shown in init.
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        //接收信息
        mGoodInfo = getIntent().getParcelableArrayListExtra("moreOrder");
        init();
        //获取默认地址
        getMemberAddressAsyn(sp.getString("logintoken", null));
    }

    public void init() {
        mGood = new GoodsInfo();
        commodity_submit = (Button) findViewById(R.id.commodity_submitorder);
        //选择配送方式及收货地址
        oderselec = (RelativeLayout) findViewById(R.id.order_select_payandsendtype);
        order_sure_selectaddress = (LinearLayout) findViewById(R.id.order_sure_selectaddress);
        mNameTxt = (TextView) findViewById(R.id.textView2);
        mPhoneTxt = (TextView) findViewById(R.id.textView3);
        mAddressTxt = (TextView) findViewById(R.id.textView4);
        mPayTxt = (TextView) findViewById(R.id.textView17);
        mRecTxt = (TextView) findViewById(R.id.peisongfangshi);
        relatBack = (RelativeLayout) findViewById(R.id.ensure_order_back);
        relatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mListView = (MyListView) findViewById(R.id.mylistview);
        mTotal = (TextView) findViewById(R.id.textView13);
        mTotalPay = (TextView) findViewById(R.id.textView16);
        mTatolPoints = (TextView) findViewById(R.id.total_points);
        mUsedPoints = (TextView) findViewById(R.id.uesr_points);
        mPoint = (EditText) findViewById(R.id.editText2);
        mMoney = (TextView) findViewById(R.id.textView12);
        remark = (EditText) findViewById(R.id.editText1);
        mMidou = (TextView) findViewById(R.id.textView20);
        mMidou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderMore.this, WebMiDou.class);
                startActivity(intent);
            }
        });
        //设置商品信息
        MyOrderAdapter adapter = new MyOrderAdapter(this);
        // The adapter keeps the same list reference that the price loop below reads.
        adapter.setData(mGoodInfo);
        mListView.setAdapter(adapter);
        //计算总价
        for (GoodsInfo mGood : mGoodInfo) {
            int num = mGood.getNum();
            double priceOne = mGood.getGoodsSalePrice();
            price += num * priceOne;
        }
        //当前用户积分
        mPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Logs.e("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Logs.e("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Setting the clamped text re-enters this method once. On that second pass poi
                // equals getPoints, so no further setText happens and the recursion stops. The
                // amount due is recomputed on every edit.
                String money1 = mPoint.getText().toString();
                Logs.e("money1-----" + money1);
                if (!money1.isEmpty()) {
                    poi = Integer.parseInt(money1);
                } else {
                    poi = 0;
                }
                if (poi > getPoints) {
                    mPoint.setText(getPoints + "");
                    poi = getPoints;
                }
                mTotalPay.setText("￥" + payMoney());
            }
        });
        // mon is still 0 here. getOrderMoney rewrites both totals once freight arrives.
        mTotal.setText("合计：￥" + (price + mon));
        // The balance shown comes from the stored "point" preference, while the usable cap is
        // fetched separately by getUserPoint.
        int point = sp.getInt("point", 0);
        mTatolPoints.setText("您当前有蜜豆：" + point);
        mTotalPay.setText("￥" + (price + mon));
        //支付
        commodity_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If poi exceeds the cap, this tap only clamps poi and sends nothing. Otherwise
                // the checks run in order: a receive way must be chosen, then at least one address
                // source (picked or default) must exist.
                String myRemark = remark.getText().toString();

                if (poi > getPoints) {
                    poi = getPoints;
                } else {
                    if (TextUtils.isEmpty(recCode)) {
                        Toast.makeText(OrderMore.this, "请选择收货方式或支付方式", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(pro) && TextUtils.isEmpty(addressTwo.getProCode())) {
                        Toast.makeText(OrderMore.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
                    } else {
                        // The amount due goes into mGood before the request, so order_pay receives
                        // it together with the order number.
                        mGood.setGoodsPrice(payMoney() + "");
                        // For the "040601" receive way no pickup point is needed, and "0" is sent
                        // as its id. In every branch the picked address wins over the default one
                        // whenever addressTwo has a province code.
                        if (recCode.equals("040601")) {
                            if (TextUtils.isEmpty(addressTwo.getProCode())) {
                                getPayMoenyAsyn(pro, city, county, town, street, addres, name, "", phone, payMoney() + "", poi + "", recCode, "0", "0", dataTime(), "040201", myRemark);
                            } else {
                                getPayMoenyAsyn(addressTwo.getProCode(), addressTwo.getCityCode(), addressTwo.getAreaCode(), addressTwo.getTwonCode(), addressTwo.getStreetCode(), addressTwo.getAddress(), addressTwo.getName(), "", addressTwo.getCellPhone(), payMoney() + "", poi + "", recCode, "0", "0", dataTime(), "040201", myRemark);
                            }
                        } else if (selfId != 0) {
                            if (TextUtils.isEmpty(addressTwo.getProCode())) {
                                getPayMoenyAsyn(pro, city, county, town, street, addres, name, "", phone, payMoney() + "", poi + "", recCode, selfId + "", "0", dataTime(), "040201", myRemark);
                            } else {
                                getPayMoenyAsyn(addressTwo.getProCode(), addressTwo.getCityCode(), addressTwo.getAreaCode(), addressTwo.getTwonCode(), addressTwo.getStreetCode(), addressTwo.getAddress(), addressTwo.getName(), "", addressTwo.getCellPhone(), payMoney() + "", poi + "", recCode, selfId + "", "0", dataTime(), "040201", myRemark);
                            }
                        } else {
                            Toast.makeText(OrderMore.this, "请选择自提地点", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        //选择收货方式
        oderselec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(OrderMore.this, commodity_select_type.class);
                // The selection screen receives the city of the picked address, or the default
                // city when nothing was picked.
                if (TextUtils.isEmpty(addressTwo.getCityCode())) {
                    in.putExtra("citycode", city);
                } else {
                    in.putExtra("citycode", addressTwo.getCityCode());
                }
                startActivityForResult(in, REQUSET_ONE);
            }
        });
        //选择收货地址
        order_sure_selectaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(OrderMore.this, address.class);
                startActivityForResult(in, REQUSET);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on first show and again whenever the user comes back from a child screen,
        // refetching the deduction rate and usable points. Those replies only store values; the
        // displayed amount picks them up on the next edit or freight reply.
        super.onResume();
        getDiscunt();
        getUserPoint();
    }

    //抵用蜜豆比例
    public void getDiscunt() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // IO or parse failures are printed and leave data null.
                JSONObject data = null;
                try {
                    data = mApp.getDeductiblepoint(sp.getString("logintoken", null));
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
                JSONObject data = (JSONObject) o;
                Logs.e("data---zhekou--" + data);
                // A null reply or a false status leaves ruleValue unchanged.
                Boolean status = data != null && data.getBoolean("status");
                if (status) {
                    JSONObject dt = data.getJSONObject("data");
                    if (dt != null) {
                        // The rate arrives as a string and is parsed into a double.
                        ruleValue = Double.parseDouble(dt.getString("ruleValue"));
                    }
                }
            }
        }.execute();
    }

    //应付金额：商品价加运费减蜜豆抵扣，按分取整
    private double payMoney() {
        // Example: price 25, mon 8, poi 37, ruleValue 0.013 gives 33 − 0.481 = 32.519. Times 100
        // that is 3251.9, which rounds to 3252, giving 32.52.
        return Math.round((price + mon - poi * ruleValue) * 100) / 100.0;
    }

    //获取默认收货地址
    public void getMemberAddressAsyn(final String loginToken) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // IO or parse failures are printed and turn into a null result, which parseAddress
                // ignores.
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
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject data = (JSONObject) o;
                parseAddress(data);
            }
        }.execute();
    }

    //解析地址
    public void parseAddress(JSONObject data) {
        // Every entry flagged isDefault overwrites the fields, updates the labels and starts its
        // own freight request. With several flagged, the last one in the array wins. With none
        // flagged, name, phone and pro stay null.
        if (data != null) {
            Boolean status = data.getBoolean("status");
            if (status) {
                JSONArray array = data.getJSONArray("data");
                Logs.e("array----------" + array);
                int num = array.size();
                for (int i = 0; i < num; i++) {
                    JSONObject addre = array.getJSONObject(i);
                    Boolean defalut = addre.getBoolean("isDefault");
                    if (defalut) {
                        addressId = addre.getInt("id");
                        name = addre.getString("receiver");
                        mNameTxt.setText("收件人：" + name);
                        phone = addre.getString("cellPhone");
                        mPhoneTxt.setText("电话：" + phone);
                        addres = addre.getString("address");
                        mAddressTxt.setText("地址：" + addres);
                        pro = addre.getString("province");
                        city = addre.getString("city");
                        county = addre.getString("county");
                        // Without a town key, town and street keep their earlier values, which are
                        // "0" at first.
                        if (addre.containsKey("town")) {
                            town = addre.getString("town");
                            street = addre.getString("street");
                        }
                        //获取运费
                        getOrderMoney(pro);
                    }
                }
            }
        }
    }

    //订单时间
    public String dataTime() {
        // Builds local device time as yyyy-MM-dd HH:mm:ss using the default locale, with a new
        // formatter on each call.
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sysDatetime = fmt.format(rightNow.getTime());
        return sysDatetime;
    }

    //接收选择地址信息及支付方式
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes state, so a cancelled picker keeps the earlier choice.
        if (requestCode == order_info_sure.REQUSET && resultCode == RESULT_OK) {
            //用接收返回的数据
            String name = data.getStringExtra("NAME");
            String phone = data.getStringExtra("PHONE");
            String addre = data.getStringExtra("ADDRESS");
            // Once addressTwo is replaced, submit and the receive-way screen prefer this address.
            // Freight is then refetched for its province code.
            addressTwo = (MemberAdress) data.getSerializableExtra("member");
            Logs.e(name + "/" + phone + "/" + addre);
            //显示收件人信息
            mNameTxt.setText("收件人：" + name);
            mPhoneTxt.setText("电话：" + phone);
            mAddressTxt.setText("地址：" + addre);
            getOrderMoney(addressTwo.getProCode());
        } else if (requestCode == order_info_sure.REQUSET_ONE && resultCode == RESULT_OK) {
            //获取名字
            Receiver rec = (Receiver) data.getSerializableExtra("Rec");
            mRecTxt.setText(rec.getReceiver());
            //如果有自提点选择 返回id
            selfId = data.getIntExtra("addCode", 0);
            recCode = rec.getRecCode();
        }
    }

    //提交信息
    public void getPayMoenyAsyn(final String province, final String city, final String county, final String town, final String street,
                                final String address, final String receiver, final String zipCode, final String phone, final String amount,
                                final String points, final String receiveWay, final String selfServiceId, final String payAccount,
                                final String payTime, final String staus, final String userRemark) {
        Logs.e(amount + "/" + points + "/" + receiveWay + "/" + selfServiceId + "/" + payAccount + "/" + payTime + "/" + staus + "/" + userRemark);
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
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject pay = null;
                try {
                    // The order goes to postOrder as separate strings along with the stored login
                    // token.
                    pay = mApp.postOrder(sp.getString("logintoken", null), province, city, county, town, street, address, receiver, zipCode, phone, amount, points, receiveWay, selfServiceId, payAccount, payTime, staus, userRemark);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return pay;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject data = (JSONObject) o;
                Logs.e("pay-----" + data);
                // The button is re-enabled whatever the reply, so the user can retry after a
                // failure.
                commodity_submit.setEnabled(true);
                // A null reply, or one without status, shows no message and keeps the screen open.
                // A false status shows a failure toast.
                if (data != null && data.containsKey("status")) {
                    Boolean sta = data.getBoolean("status");
                    if (sta) {
                        JSONObject dt = data.getJSONObject("data");
                        // Without a data object the order number stays unset, but order_pay still
                        // opens.
                        if (dt != null) {
                            String orderNO = dt.getString("orderNo");
                            mGood.setOrderNO(orderNO);
                        }
                        Intent in = new Intent(OrderMore.this, order_pay.class);
                        // Uses order_info_sure.GOODSINFO as the extra key. finish then removes
                        // this screen from the back stack.
                        in.putExtra(order_info_sure.GOODSINFO, mGood);
                        startActivity(in);
                        finish();
                    } else {
                        Toast.makeText(OrderMore.this, "提交服务器失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    //获取运费
    public void getOrderMoney(final String province) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject money = null;
                try {
                    // The request is keyed by the province code of whichever address triggered it.
                    money = mApp.getOrderMoney(sp.getString("logintoken", null), province);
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
                JSONObject data = (JSONObject) o;
                // A null reply keeps the old freight and totals.
                if (data != null) {
                    mon = data.getInt("data");
                    mMoney.setText("" + mon);
                    // Both totals refresh with the new freight and the current points deduction.
                    mTotal.setText("合计：￥" + (price + mon));
                    mTotalPay.setText("￥" + payMoney());
                }
            }
        }.execute();
    }

    /**
     * Binds each GoodsInfo to a row. setData stores the list reference and asks the list to
     * redraw.
     */
    public class MyOrderAdapter extends BaseAdapter {
        private ArrayList<GoodsInfo> GoodInfo;
        private Context context;

        public MyOrderAdapter(Context context) {
            this.context = context;
        }

        public void setData(ArrayList<GoodsInfo> GoodInfo) {
            this.GoodInfo = GoodInfo;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return GoodInfo.size();
        }

        @Override
        public Object getItem(int i) {
            return GoodInfo.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // A row is inflated only when no view is offered for reuse. Its child views are cached
            // in a ViewHolder tag and looked up from the tag afterwards.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.order_item_layout, null);
                viewHolder.mTitle = (TextView) view.findViewById(R.id.textView6);
                viewHolder.mSale = (TextView) view.findViewById(R.id.textView7);
                viewHolder.mSize = (TextView) view.findViewById(R.id.textView8);
                viewHolder.mNum = (TextView) view.findViewById(R.id.textView10);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView3);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            GoodsInfo info = (GoodsInfo) getItem(i);
            viewHolder.mTitle.setText(info.getGoodsName());
            // Shows the unit sale price; the quantity appears separately with a × prefix.
            viewHolder.mSale.setText("￥" + info.getGoodsSalePrice());
            viewHolder.mSize.setText("尺码：" + info.getGoodsSpec());
            viewHolder.mNum.setText("×" + info.getNum());
            String img = info.getGoodsImg();
            // An empty image URL skips the load. A non-empty one shows the placeholder until
            // Picasso finishes.
            if (!TextUtils.isEmpty(img)) {
                Picasso.with(context).load(img).placeholder(R.drawable.img1).into(viewHolder.imageView);
            }
            return view;
        }

        class ViewHolder {
            TextView mTitle, mColor, mSale, mSize, mNum;
            ImageView imageView;
        }
    }

    //获取当前用户蜜豆值
    public void getUserPoint() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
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
                JSONObject dataOne = (JSONObject) o;
                if (dataOne != null) {
                    Boolean status = dataOne.getBoolean("status");
                    if (status) {
                        // Becomes the cap for the points box. A false status or a failed request
                        // keeps the previous cap.
                        getPoints = dataOne.getInt("data");
                        mUsedPoints.setText(",本次可使用蜜豆：" + getPoints);
                    }
                }
            }
        }.execute();
    }

    //点击输入框以外区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so drags and releases pass straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        //必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(ev);
    }

    // 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
    private boolean isHideInput(View v, MotionEvent ev) {
        // Acts only when the focused view is an EditText; any other focus leaves the keyboard
        // alone.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // Compares the window position of the focused box with the event coordinates. The
            // comparisons are strict, so a touch exactly on an edge counts as outside and hides
            // the keyboard.
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void HideSoftInput(IBinder token) {
        // A view without a window token has nothing to hide. HIDE_NOT_ALWAYS leaves a keyboard
        // that was forced open showing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
