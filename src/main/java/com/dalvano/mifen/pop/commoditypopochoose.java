/*
 * Shows a product's spec groups and a quantity picker in a popup window, and turns the choice into
 * an immediate purchase request. The constructor sizes the window and calls initWidget, which
 * starts getGoodsSpecAsyn. That builds one single-choice tag row per spec group and maps each
 * value title to its id. Once every group has a selection, getGoodsCode fills goodsCode, pric,
 * stock and isup, which the confirm button checks before buyNowAsyn. A successful request opens
 * order_info_sure with the GoodsInfo and reports through DismissPop. Until getGoodsCode returns,
 * stock is 0, so the confirm button only shows a toast.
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
import com.dalvano.mifen.order.order_info_sure;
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

/**
 * Listens to clicks itself only for the minus and plus labels; the confirm button has its own
 * listener set in the constructor.
 */
public class commoditypopochoose extends PopupWindow implements View.OnClickListener {

    /**
     * Current quantity. It is overwritten from the number field on every minus or plus tap and
     * again on confirm, so the field, not this value, is what counts.
     */
    private int num = 1;
    private TextView mDescTextView, mAddTextView, title, price;
    private Button btn_choose_ok;
    private View mMenuView;
    private Context context;
    private EditText mNumEdit;
    private ImageView mImg;
    private GoodsInfo mSpecss;
    private DismissPop dismissPop;
    private SharedPreferences sp;
    private String loginToken;//token
    private LinearLayout mSpecLin;
    /**
     * Holds one entry per spec group, in the order of the response's data array, so index n here
     * is also group n in mBanxing, map and flow.
     */
    private ArrayList<TagFlowLayout> mTagList;//TagFlowLayout集合
    /**
     * Holds the value id currently chosen in each group that has a selection. Its order follows
     * when the groups were first picked, not group order.
     */
    private ArrayList<Integer> mArrList;//接收规格ID的集合
    /**
     * mBanxing[i][j] is the title of value j in group i; j equals the tag position the flow layout
     * reports on selection.
     */
    private String[][] mBanxing = null;//规格
    private TextView stockTxt;
    private String banxing;//接收选择的规格
    /**
     * Rebuilt for each group; after the loop the field keeps only the last group's map, while
     * every group's map is also stored in map.
     */
    private HashMap<String, Object> valueIds;
    /**
     * Comes from isUp in the code response; confirm refuses to buy while it is false.
     */
    Boolean isup = false;//判断是否上架
    public static String INFO = "info";
    APP_url mApp = new APP_url();
    TagFlowLayout[] flow = null;
    /**
     * map.get(i) turns a value title of group i into its id; two values with the same title in one
     * group keep only the later id.
     */
    private ArrayList<HashMap<String, Object>> map = null;
    /**
     * Set from salePrice. Confirm stores num * pric as a string, so 3 items at 25 give "75".
     */
    int pric;//真实价格
    String goodsCode;
    int modId;
    int stock;//库存
    /**
     * Group indices that have had at least one selection; used to tell a first pick from a change
     * of pick.
     */
    ArrayList<Integer> chosenGroups;
    /**
     * Group index to the value id currently chosen in that group, kept so the old id can be
     * removed from mArrList on a change.
     */
    HashMap<Integer, Integer> chosenValueIds;

    /**
     * Takes an Activity because the window manager is needed to read the screen height.
     */
    public commoditypopochoose(Activity context, final GoodsInfo spec, DismissPop dismissPop) {
        super(context);

        this.context = context;
        this.mSpecss = spec;
        this.dismissPop = dismissPop;

        // The login token is read once here, so logging in while the popup is open does not update
        // it.
        sp = context.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        loginToken = sp.getString("logintoken", null);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.commodity_pop_choice, null);

        // Window height is half the screen plus 200 pixels, so a 1920-pixel screen gives 960 + 200
        // = 1160.
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight((h / 2 + 200));
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 背景透明
        getBackground().setAlpha(0);
        // Runs after mMenuView and mSpecss are set, since initWidget reads views from it and
        // starts the spec request with the goods id.
        initWidget(mMenuView);

        // Taps whose release lands above the top of the poplaout view close the popup; returning
        // true consumes every touch on the root view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.poplaout).getTop();
                // The y of the event is in mMenuView's coordinates and is compared with poplaout's
                // top as reported by getTop.
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        btn_choose_ok = (Button) mMenuView.findViewById(R.id.commodity_choose_ok);
        btn_choose_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 数量以输入框为准，手输后直接确定也生效
                String typed = mNumEdit.getText().toString();
                // An empty field counts as 1; otherwise the typed digits are used as the quantity.
                num = TextUtils.isEmpty(typed) ? 1 : Integer.parseInt(typed);
                //立即购买
                spec.setNum(num);
                // The GoodsInfo is updated before the checks, so its count and total change even
                // when the purchase is refused.
                spec.setGoodsPrice(num * pric + "");

                if (loginToken != null) {//判断是否登录
                    //判断库存
                    if (num <= stock) {
                        //判断是否上架
                        if (isup && stock != 0) {
                            buyNowAsyn(String.valueOf(spec.getGoodsId()), num, goodsCode);
                        } else {
                            NewToast("还没有此产品");
                        }
                    } else {
                        NewToast("无更多库存");
                    }

                } else {
                    // Without a login token the sign-in screen opens; NEW_TASK is added to the
                    // intent before starting it.
                    Intent intent = new Intent(context, signtab.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//开启新界面
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取规格
     */
    public void getGoodsSpecAsyn(final int id) {

        // doInBackground runs the network call off the main thread; onPostExecute runs on the main
        // thread, where views are created and added.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                JSONObject record = null;
                try {
                    // On a parse or IO error the record stays null and onPostExecute skips
                    // everything, leaving the spec area empty.
                    record = mApp.getGoodsSpec(loginToken, id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Logs.e("record--------" + record);

                return record;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject spec = (JSONObject) o;
                if (spec != null) {
                    // Expects data to be an array of objects whose attributes hold a title and a
                    // values array of title/id pairs.
                    if (spec.containsKey("data")) {
                        JSONArray data = spec.getJSONArray("data");

                        mArrList = new ArrayList<Integer>();//创建数据
                        // This local num is the number of spec groups. It hides the quantity
                        // field, and the selection listener below compares against it.
                        int num = data.size();
                        mTagList = new ArrayList<TagFlowLayout>();//创建集合
                        flow = new TagFlowLayout[num];//创建TagFlowLayout数据
                        mBanxing = new String[num][];//创建规格数组
                        map = new ArrayList<HashMap<String, Object>>();//创建集合
                        for (int i = 0; i < num; i++) {
                            JSONObject c = data.getJSONObject(i);
                            JSONObject attribute = c.getJSONObject("attributes");
                            JSONArray values = attribute.getJSONArray("values");
                            String titleName = attribute.getString("title");
                            LinearLayout layout = new LinearLayout(context);
                            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layout.setLayoutParams(lay);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            TextView text = new TextView(context);
                            ViewGroup.LayoutParams layTxt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            text.setLayoutParams(layTxt);
                            text.setText(titleName);
                            layout.addView(text);
                            // Each group gets its own TagFlowLayout limited to one selected tag,
                            // placed under a TextView holding the group title.
                            flow[i] = new TagFlowLayout(context);
                            ViewGroup.LayoutParams layFlow = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            flow[i].setLayoutParams(layFlow);
                            flow[i].setMaxSelectCount(1);//设置最大选中数量
                            layout.addView(flow[i]);
                            //添加数据
                            mTagList.add(flow[i]);
                            mSpecLin.addView(layout);
                            int numTxt = values.size();
                            Logs.e("numText--------" + numTxt);
                            mBanxing[i] = new String[numTxt];//创建规格名称的数组
                            valueIds = new HashMap<String, Object>();//创建规格名称到ID的集合
                            //通过for循环获取数据
                            for (int j = 0; j < numTxt; j++) {
                                JSONObject value = values.getJSONObject(j);
                                String title = value.getString("title");
                                int id = value.getInt("id");
                                mBanxing[i][j] = title;
                                //添加数据
                                valueIds.put(title, id);
                            }
                            //添加数据
                            map.add(valueIds);
                            Logs.e("bangxing---------" + mBanxing[i][numTxt - 1]);
                            // The adapter shows mBanxing[i] in order, so a reported position
                            // indexes straight into that array.
                            flow[i].setAdapter(new TagAdapter<String>(mBanxing[i]) {

                                @Override
                                public View getView(FlowLayout parent, int position, String s) {

                                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tv,
                                            null, false);
                                    tv.setText(s);
                                    return tv;
                                }

                            });
                        }
                        // With no spec groups the code request runs at once with a null id list,
                        // so price, stock and code still load.
                        if (num == 0) {
                            getGoodsCode(Integer.parseInt(mSpecss.getGoodsId()), null);//获取code
                        } else {
                            if (mTagList != null) {
                                // sb is shared by all group listeners; it is cleared and refilled
                                // from chosen before the spec text is used.
                                final StringBuilder sb = new StringBuilder();
                                // 每组当前选中的规格值
                                final String[] chosen = new String[mTagList.size()];
                                chosenGroups = new ArrayList<Integer>();
                                chosenValueIds = new HashMap<Integer, Integer>();
                                Logs.e("size--------" + mTagList.size());
                                for (int n = 0; n < mTagList.size(); n++) {
                                    // The loop index is copied into a final variable so each
                                    // anonymous listener keeps its own group number.
                                    final int finalN = n;
                                    Logs.e("mTag-------" + mTagList.get(n));
                                    mTagList.get(n).setOnSelectListener(new TagFlowLayout.OnSelectListener() {

                                        @Override
                                        public void onSelected(Set<Integer> selectPosSet) {

                                            // An empty selection set is ignored, so the group's
                                            // previous id stays in mArrList and chosen.
                                            if (selectPosSet.iterator().hasNext()) {

                                                banxing = mBanxing[finalN][selectPosSet.iterator().next()];
                                                chosen[finalN] = banxing;
                                                //log打印
                                                Logs.e("map--------" + finalN + "-----bangxing-------" + banxing);
                                                //根据map集合给modId设置id
                                                HashMap<String, Object> item = map.get(finalN);
                                                Logs.e("item--------" + item);
                                                // The id of the picked title in this group; the cast
                                                // unboxes the Integer stored in the map.
                                                modId = (int) item.get(banxing);
                                                //根据chosenGroups中是否含有该组判断此组是否已经选择过
                                                if (chosenGroups.contains(finalN)) {
                                                    //先移除之前选中的规格id,在添加之后选中的规格id
                                                    mArrList.remove(chosenValueIds.get(finalN));
                                                    //都将ＩＤ添加集合中
                                                    chosenValueIds.put(finalN, modId);
                                                    mArrList.add(chosenValueIds.get(finalN));
                                                } else {
                                                    // The text is rebuilt from each group's current
                                                    // value before the code request below.
                                                    sb.append(banxing + " ");
                                                    chosenGroups.add(finalN);
                                                    chosenValueIds.put(finalN, modId);
                                                    mArrList.add(modId);
                                                }
                                                Logs.e("array---------" + mArrList.size());
                                                //判断是否登录
                                                if (loginToken != null) {
                                                    //判断是否选择所有规格
                                                    if (mArrList.size() == num) {
                                                        sb.setLength(0);
                                                        for (int spec = 0; spec < mArrList.size(); spec++) {
                                                            sb.append(chosen[spec] + " ");
                                                        }
                                                        String spec = sb.toString();
                                                        mSpecss.setGoodsSpec(spec);//设置规格文字
                                                        // Each later change of pick in a complete selection
                                                        // sends a new code request, replacing goodsCode,
                                                        // pric and stock when it returns.
                                                        getGoodsCode(Integer.parseInt(mSpecss.getGoodsId()), mArrList);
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
            }
        }.execute();
    }

    //加入购物车
    public void insertCarAsyn(final String goodsId, final int goodsNum, final String goodsCode) {
        // Posts the goods id, quantity and code with empty strings for the other arguments; on a
        // true status it opens the order screen the same way buyNowAsyn does.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    data = mApp.shopCarByPost(loginToken, "", goodsId, "" + goodsNum, goodsCode, "");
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
                // A null response, from a caught exception, ends silently with no toast.
                if (data != null) {
                    boolean status = data.getBoolean("status");
                    if (status) {
                        Intent in = new Intent(context, order_info_sure.class);
                        // The extra carries mSpecss with the quantity, total and spec text set
                        // earlier in this popup.
                        in.putExtra(INFO, mSpecss);
                        context.startActivity(in);
                        // Tells the owner the flow finished; the popup is not dismissed here.
                        dismissPop.isDismiss(true);
                    } else {
                        NewToast("选择失败，请稍后重试");
                    }
                }
            }
        }.execute();
    }

    //立即购买
    public void buyNowAsyn(final String goodsId, final int goodsNum, final String goodsCode) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject object = null;
                try {
                    // Same argument pattern as the cart request but through postBuynow; goodsCode
                    // is the one last loaded by getGoodsCode.
                    object = mApp.postBuynow(loginToken, "", goodsId, goodsNum + "", goodsCode, "");
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject data = (JSONObject) o;
                Logs.e("data-----立即购买--" + data);
                // Only a non-null response with a true status moves on; a false status shows the
                // retry toast.
                if (data != null) {
                    boolean status = data.getBoolean("status");
                    if (status) {
                        //跳入填写订单界面
                        Intent in = new Intent(context, order_info_sure.class);
                        in.putExtra(INFO, mSpecss);
                        context.startActivity(in);
                        dismissPop.isDismiss(true);
                    } else {
                        NewToast("选择失败，请稍后重试");
                    }
                }
            }
        }.execute();
    }

    /**
     * toast自定义
     *
     * @param text
     */
    public void NewToast(String text) {
        // Builds the toast from my_toast_layout instead of the default text toast and centers it
        // on screen.
        Toast to = new Toast(context);
        to.setGravity(Gravity.CENTER, 0, 0);
        to.setDuration(Toast.LENGTH_SHORT);
        View view = LayoutInflater.from(context).inflate(R.layout.my_toast_layout, null);
        TextView txt = (TextView) view.findViewById(R.id.my_toast);
        txt.setText(text);
        to.setView(view);
        to.show();
    }

    /**
     * 获取商品code
     */
    public void getGoodsCode(final int goodsId, final ArrayList<Integer> array) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject code = null;
                try {
                    // Reads the token key from preferences when the request runs, unlike the other
                    // requests, which use loginToken read in the constructor.
                    code = mApp.getGoodsCode(sp.getString("token", null), "" + goodsId, array);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return code;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject data = (JSONObject) o;
                Logs.e("daya---------" + data);
                if (data != null) {
                    JSONObject dt = data.getJSONObject("data");
                    // When the response has a data object, all four fields and both labels are
                    // updated together.
                    if (dt != null) {
                        isup = dt.getBoolean("isUp");
                        goodsCode = dt.getString("code");
                        pric = dt.getInt("salePrice");
                        price.setText("￥" + pric);
                        stock = dt.getInt("stockQuantity");
                        // Stock is shown and stored as returned; the confirm button compares the
                        // quantity with it.
                        stockTxt.setText("库存：" + stock);
                    }
                }
            }
        }.execute();
    }

    /**
     * Binds the views, starts the spec request, then fills the image and title while that request
     * runs.
     */
    public void initWidget(View mMenuView) {

        mDescTextView = (TextView) mMenuView.findViewById(R.id.num_desc_textview);
        mAddTextView = (TextView) mMenuView.findViewById(R.id.num_add_textview);
        mNumEdit = (EditText) mMenuView.findViewById(R.id.num_textview);
        title = (TextView) mMenuView.findViewById(R.id.textView4);
        price = (TextView) mMenuView.findViewById(R.id.textView5);
        mImg = (ImageView) mMenuView.findViewById(R.id.imageView1);
        stockTxt = (TextView) mMenuView.findViewById(R.id.stock_txt);
        mSpecLin = (LinearLayout) mMenuView.findViewById(R.id.spec_goods_lin);

        //规格
        getGoodsSpecAsyn(Integer.parseInt(mSpecss.getGoodsId()));

        // The image is loaded with Picasso only when the goods info has a non-empty image address.
        if (!TextUtils.isEmpty(mSpecss.getGoodsImg())) {//判断图片是否为空
            Picasso.with(context).load(mSpecss.getGoodsImg()).into(mImg);
        }
        title.setText(mSpecss.getGoodsName());

        mDescTextView.setOnClickListener(this);
        mAddTextView.setOnClickListener(this);
    }

    /**
     * Handles the minus and plus labels; both start from the field's current text, so typed values
     * are included.
     */
    @Override
    public void onClick(View v) {
        // An empty field counts as 1. The buy button reads the field again, so a typed value
        // counts without a tap on +/-.
        String str = mNumEdit.getText().toString();
        Logs.e("str----------" + str);
        if (str != null && !"".equals(str)) {
            num = Integer.parseInt(str);
        } else {
            num = 1;
        }
        switch (v.getId()) {
            case R.id.num_desc_textview:
                // The minus label never goes below 1: a field showing 1 or 0 ends at 1.
                num--;
                if (num <= 1) {
                    num = 1;
                }
                mNumEdit.setText(String.valueOf(num));
                break;
            case R.id.num_add_textview:
                // The plus label has no upper limit here; the stock limit is checked only when
                // confirming.
                num++;

                mNumEdit.setText(String.valueOf(num));

                break;

            default:
                break;
        }
        // Reads the quantity back from the field, so for other views num equals whatever was
        // typed.
        num = Integer.parseInt(mNumEdit.getText().toString());
        Log.w("tag", "<>" + num);
    }

    /**
     * Callback to the owner of the popup; it receives true after a successful purchase or cart
     * request.
     */
    public interface DismissPop {
        void isDismiss(Boolean dismissed);
    }
}
