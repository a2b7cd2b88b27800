/*
 * Shows a bottom popup for choosing one value in each spec group of a gift and a quantity, then
 * posts that choice to the cart under the gift's parent line. The constructor starts specAsyn,
 * which builds one single-select tag row per group and sizes mChosen to match. Each tag change
 * stores the picked value id in mChosen and calls codeAsyn. That method requests the goods code
 * and stock only once every slot is filled, and otherwise clears goodsCode. The confirm button
 * treats a null goodsCode as an incomplete choice, and addGiftAsyn reports success back through
 * DismissPop.
 */
package com.dalvano.mifen.pop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.http.APP_url;
import com.squareup.picasso.Picasso;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.Set;

/**
 * 领取赠品：选赠品的规格和数量，加到购物车里它所属的那一行（parentId）
 */
public class AddToShopCarPopGift extends PopupWindow implements View.OnClickListener {
    /**
     * Implemented by the host; the popup never dismisses itself and calls this with true only
     * after the server accepts the gift.
     */
    public interface DismissPop {
        void isDismiss(Boolean isDimiss);
    }

    private Activity context;
    private GoodsInfo mGift;
    private DismissPop dismissPop;
    /**
     * Every request in this class reads the "logintoken" entry from these preferences.
     */
    private SharedPreferences sp;
    private APP_url mApp = new APP_url();
    private View mMenuView;
    private EditText mNumEdit;
    private TextView mStockTxt;
    private LinearLayout mSpecLin;
    /** 每组规格选中的规格 id，按组的顺序 */
    private Integer[] mChosen;
    /**
     * Stays null until codeAsyn gets a code for a full selection, and is reset to null as soon as
     * any group loses its selection; confirm is refused while it is null.
     */
    private String goodsCode;
    /**
     * Last stockQuantity received together with goodsCode; confirm compares the entered quantity
     * against it.
     */
    private int stock;

    public AddToShopCarPopGift(Activity context, GoodsInfo gift, DismissPop dismissPop) {
        super(context);
        this.context = context;
        this.mGift = gift;
        this.dismissPop = dismissPop;
        sp = context.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mMenuView = LayoutInflater.from(context).inflate(R.layout.add_to_shopcar_pop, null);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        mNumEdit = (EditText) mMenuView.findViewById(R.id.num_textview);
        // Quantity starts at 1, and num() also treats a blank field as 1.
        mNumEdit.setText("1");
        mStockTxt = (TextView) mMenuView.findViewById(R.id.stock_txt);
        mSpecLin = (LinearLayout) mMenuView.findViewById(R.id.spec_goods_lin);
        ((TextView) mMenuView.findViewById(R.id.textView4)).setText(gift.getGoodsName());
        ((TextView) mMenuView.findViewById(R.id.textView5)).setText("赠品");
        if (!TextUtils.isEmpty(gift.getGoodsImg())) {
            Picasso.with(context).load(gift.getGoodsImg()).into((ImageView) mMenuView.findViewById(R.id.imageView1));
        }
        mMenuView.findViewById(R.id.num_desc_textview).setOnClickListener(this);
        mMenuView.findViewById(R.id.num_add_textview).setOnClickListener(this);
        mMenuView.findViewById(R.id.commodity_choose_ok).setOnClickListener(this);
        // The spec request starts at construction; until it returns, mChosen is null and no tags
        // exist.
        specAsyn();
    }

    /**
     * Reads the quantity from the edit text, so typed values count too; for example "" gives 1 and
     * " 3 " gives 3.
     */
    private int num() {
        String str = mNumEdit.getText().toString().trim();
        return TextUtils.isEmpty(str) ? 1 : Integer.parseInt(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_desc_textview:
                // The minus button stops at 1: "5" becomes "4", and "1" stays "1".
                mNumEdit.setText(String.valueOf(Math.max(1, num() - 1)));
                break;
            case R.id.num_add_textview:
                mNumEdit.setText(String.valueOf(num() + 1));
                break;
            case R.id.commodity_choose_ok:
                // The spec check runs before the stock check; with stock 2 and quantity 3 on a
                // complete choice, the stock message is shown and nothing is sent.
                if (goodsCode == null) {
                    Toast.makeText(context, "请选择规格", Toast.LENGTH_SHORT).show();
                } else if (num() > stock) {
                    Toast.makeText(context, "无更多库存", Toast.LENGTH_SHORT).show();
                } else {
                    addGiftAsyn();
                }
                break;
        }
    }

    /**
     * 取赠品的规格组，每组一行标签；没有规格时直接取商品编码
     */
    public void specAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Any failure here, including a goods id that does not parse as an int,
                    // returns null, and onPostExecute then leaves the spec area empty.
                    return mApp.getGoodsSpec(sp.getString("logintoken", null), Integer.parseInt(mGift.getGoodsId()));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res == null) {
                    return;
                }
                JSONArray groups = res.getJSONArray("data");
                // One slot per group, all null at first; when there are zero groups the array is
                // empty, so the codeAsyn call after the loop requests the code with no ids.
                mChosen = new Integer[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    // Copied into a final local so that each row's listener writes only its own
                    // slot of mChosen.
                    final int group = i;
                    JSONObject attributes = groups.getJSONObject(i).getJSONObject("attributes");
                    final JSONArray values = attributes.getJSONArray("values");
                    TextView title = new TextView(context);
                    title.setText(attributes.getString("title"));
                    mSpecLin.addView(title);
                    ArrayList<String> titles = new ArrayList<String>();
                    for (int j = 0; j < values.size(); j++) {
                        titles.add(values.getJSONObject(j).getString("title"));
                    }
                    TagFlowLayout flow = new TagFlowLayout(context);
                    // With a limit of one, the selection set holds at most one position, and an
                    // empty set means the tag was deselected.
                    flow.setMaxSelectCount(1);
                    flow.setAdapter(new TagAdapter<String>(titles) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.tv, null, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                    flow.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                        @Override
                        public void onSelected(Set<Integer> selectPosSet) {
                            // The tag position indexes the same values array the titles came from;
                            // for example, position 2 in group 1 stores values[2].id in
                            // mChosen[1].
                            mChosen[group] = selectPosSet.isEmpty() ? null
                                    : values.getJSONObject(selectPosSet.iterator().next()).getInt("id");
                            codeAsyn();
                        }
                    });
                    mSpecLin.addView(flow);
                }
                // This initial call covers gifts without specs; when groups exist it returns at
                // the first null slot.
                codeAsyn();
            }
        }.execute();
    }

    /**
     * 每组都选了规格后取商品编码和库存
     */
    public void codeAsyn() {
        // Collects the chosen ids in group order; any null slot clears goodsCode and returns
        // before any request, so [12, null] gives no lookup and a null code.
        final ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Integer id : mChosen) {
            if (id == null) {
                goodsCode = null;
                return;
            }
            ids.add(id);
        }
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // An empty id list, meaning a gift with no spec groups, is sent as null.
                    return mApp.getGoodsCode(sp.getString("logintoken", null), mGift.getGoodsId(), ids.isEmpty() ? null : ids);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                // A failed request or a false status leaves goodsCode and stock as they were.
                if (res != null && res.getBoolean("status")) {
                    JSONObject dt = res.getJSONObject("data");
                    goodsCode = dt.getString("code");
                    stock = dt.getInt("stockQuantity");
                    mStockTxt.setText("库存：" + stock);
                }
            }
        }.execute();
    }

    public void addGiftAsyn() {
        // Read on the UI thread before the task starts, so edits made after confirm do not change
        // the request.
        final int quantity = num();
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // The parent id and quantity are sent as strings; the last argument is always
                    // an empty string.
                    return mApp.shopCarByPost(sp.getString("logintoken", null), "" + mGift.getParentId(), mGift.getGoodsId(),
                            "" + quantity, goodsCode, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                if (res == null) {
                    return;
                }
                if (!res.getBoolean("status")) {
                    // When the status is false, the server's "data" text is shown, with a generic
                    // failure text if it is absent.
                    Toast.makeText(context, res.optString("data", "领取失败"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
                    // Only this success path notifies the host.
                    dismissPop.isDismiss(true);
                }
            }
        }.execute();
    }
}
