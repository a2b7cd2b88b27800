/*
 * Shows a side filter panel where the user picks a goods type, a brand, one value in each
 * attribute group of the chosen type, and a price range, then passes these picks to the
 * DismissPopfiflter callback. Tapping the brand or type header fetches that list in an AsyncTask,
 * using the saved token, and fills a TagFlowLayout with it. Tapping a tag stores the id for that
 * title. Choosing a type fetches the type's attribute groups and builds one single-select tag row
 * per group. The listeners on those rows keep mArrList at one value id per group. Reset clears the
 * ids and texts, and Ensure reads the prices and sends every id as a string.
 */
package com.dalvano.mifen.pop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.utils.Logs;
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

/**
 * TagFlowLayout筛选弹出框
 */
public class filterpop extends PopupWindow {
    private Context context;
    /**
     * Receives the final selection when Ensure is tapped; the popup does not dismiss itself there.
     */
    DismissPopfiflter dismissPopfiflter;
    /**
     * Read on every request for its "token" entry; a missing entry passes null to the APP_url
     * calls.
     */
    SharedPreferences sp;
    private View mMenuView;
    private Button mResetBtn;
    private Button mEnsureBtn;

    /**
     * Id of the chosen goods type. It is 0 until a type tag is tapped or after Reset, and it is
     * sent as the string "0" in that case.
     */
    private int typeid;

    private RelativeLayout brandLayout;
    private ImageView brandArrow;
    private TextView brandTxt;
    private TagFlowLayout brandFlowLayout;
    private String brand;
    /**
     * Id of the chosen brand, looked up from brandList by title; 0 means no brand was chosen.
     */
    private int brandId;
    /**
     * The three header flags record whether each section was last opened (true) or closed (false),
     * which decides what the next header tap does.
     */
    private boolean brandFlag = false;

    private RelativeLayout atributeLayout;
    private View atribute;
    private ImageView atributeArrow;
    private TextView attributeTxt;
    private LinearLayout atributeFlowLayout;
    /**
     * Container for the attribute group blocks built in getattrAsyn; it is emptied on Reset and
     * before each rebuild.
     */
    private LinearLayout mSpecLin;
    private ArrayList<String> atributeList;
    private boolean atributeFlag = false;


    private RelativeLayout typeLayout;
    private ImageView typeArrow;
    private TextView typeTxt;
    private TagFlowLayout typeFlowLayout;
    private String type;
    private boolean typeFlag = false;

    private EditText price_start;
    private EditText price_end;

    APP_url mApp = new APP_url();
    private String loginToken;

    /**
     * brandList and typeList hold one single-entry map per tag, title to id, at the same index as
     * its title in brandListitem or typeListItem.
     */
    private ArrayList<HashMap<String, Object>> brandList;
    private ArrayList<HashMap<String, Object>> typeList;
    private ArrayList<String> brandListitem;
    private ArrayList<String> typeListItem;
    /**
     * Holds the title-to-id map of the group being built; after the loop it refers to the last
     * group's map only.
     */
    private HashMap<String, Object> valueIds;

    /**
     * flow and mTagList hold the same per-group TagFlowLayouts; index i in flow, mTagList,
     * mBanxing and map always refers to attribute group i.
     */
    TagFlowLayout[] flow = null;
    private ArrayList<HashMap<String, Object>> map = null;
    /**
     * Indexes of attribute groups that have already put a value id into mArrList.
     */
    ArrayList<Integer> chosenGroups;
    HashMap<Integer, Integer> chosenValueIds;

    /**
     * Id of the most recently selected attribute value; it is overwritten by every group's
     * listener.
     */
    int modId;


    /**
     * Value titles per attribute group, mBanxing[group][position], used both as adapter data and
     * to turn a selected position back into a title.
     */
    private String[][] mBanxing = null;

    /**
     * Filled from the price EditTexts by initPriceLayout just before the callback; they can be
     * empty strings.
     */
    String startPrice, endPrice;

    public filterpop(Activity context, DismissPopfiflter dismissPopfiflter) {
        super(context);
        this.context = context;
        this.dismissPopfiflter = dismissPopfiflter;
        sp = context.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        // Window size and animation are set first, then initWidget inflates and wires the content.
        initContrust();
        initWidget();
    }

    private void initContrust() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses 80% of the display width, so a 1080 px wide display gives an 864 px panel. The
        // height fills the parent.
        this.setWidth((int) (wm.getDefaultDisplay().getWidth() * 0.8)); // 设置弹出窗体的宽
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗体的高
        this.setFocusable(true); // 设置弹出窗体可获得焦点
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style2);

    }

    private void initWidget() {
        // Must run first, because it inflates mMenuView, and every later init looks its views up
        // with findViewById on it.
        initPopWindowClick();
        initBrandLayout();//品牌
        initAtributeLayout();//属性
        initGoodTypeLayout();//类型
        initBottomBtn();
    }

    private void initBottomBtn() {
        // These three labels are used by the tag click listeners, which can only fire after this
        // method has run.
        typeTxt = (TextView) mMenuView.findViewById(R.id.type_show);
        attributeTxt = (TextView) mMenuView.findViewById(R.id.attribute_show);
        brandTxt = (TextView) mMenuView.findViewById(R.id.brand_show);
        mResetBtn = (Button) mMenuView.findViewById(R.id.filter_reset_btn);
        mEnsureBtn = (Button) mMenuView.findViewById(R.id.filter_ensure_btn);
        price_start = (EditText) mMenuView.findViewById(R.id.price_start);
        price_end = (EditText) mMenuView.findViewById(R.id.price_end);

        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts, the chosen ids and the chosen type's attribute groups are cleared.
                price_start.setText("");
                price_end.setText("");
                typeTxt.setText("");
                attributeTxt.setText("");
                brandTxt.setText("");
                typeid = 0;
                brandId = 0;
                // With mArrList null, a later Ensure sends an empty attribute string.
                mArrList = null;
                mSpecLin.removeAllViews();

            }
        });
        mEnsureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPriceLayout();//获取EditText值
                // Joins the chosen value ids with commas and drops the trailing one; for example,
                // [12, 7] becomes "12,7". With none chosen, the string stays empty.
                StringBuilder sb = new StringBuilder();
                if (mArrList != null && mArrList.size() > 0) {
                    for (int k = 0; k < mArrList.size(); k++) {
                        sb.append(mArrList.get(k)).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }

                // Ids are sent as decimal strings, so an unchosen type or brand goes out as "0".
                dismissPopfiflter.getGoods(typeid + "", brandId + "", sb.toString(), startPrice, endPrice);
            }
        });
    }

    private void initGoodTypeLayout() {
        typeLayout = (RelativeLayout) mMenuView.findViewById(R.id.type_layout);
        typeArrow = (ImageView) mMenuView.findViewById(R.id.type_arrow);
        typeFlowLayout = (TagFlowLayout) mMenuView.findViewById(R.id.type_flow_layout);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the tag row. Opening fetches the type list again on every
                // tap, and the row is shown only after the response arrives.
                if (typeFlag) {
                    typeArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
                    hiddenTypeView();
                    typeFlag = false;
                } else {
                    typeArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                    gettypeAsyn();
                    typeFlag = true;
                }

            }
        });
    }

    private void showTypeView() {
        typeFlowLayout.setVisibility(View.VISIBLE);
        // The adapter reads typeListItem, which gettypeAsyn rebuilt just before this call.
        TagAdapter<String> tagAdapter = new TagAdapter<String>(typeListItem) {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.attribute_tv,
                        typeFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        typeFlowLayout.setAdapter(tagAdapter);
        //items点击事件
        typeFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The title at the tapped position is also the only key of the map at the same
                // index in typeList, so this lookup gives the type's id.
                type = typeListItem.get(position);
                typeTxt.setText(type);
                HashMap<String, Object> item = typeList.get(position);
                // Unboxes the Integer that gettypeAsyn stored for this title.
                typeid = (int) item.get(type);

                // Choosing a type replaces any earlier attribute groups with those of this type,
                // once the request returns.
                getattrAsyn(typeid);
                // The row is hidden here but typeFlag stays true, so the next header tap takes the
                // hide branch and turns the arrow down.
                hiddenTypeView();
                return true;
            }
        });
    }

    private void hiddenTypeView() {
        typeFlowLayout.setVisibility(View.GONE);
    }


    private void initAtributeLayout() {
        atributeLayout = (RelativeLayout) mMenuView.findViewById(R.id.shuxin_layout);
        atributeArrow = (ImageView) mMenuView.findViewById(R.id.shuxin_arrow);
        mSpecLin = (LinearLayout) mMenuView.findViewById(R.id.shuxin_flow_layout);
        atributeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike brand and type, the attribute section makes no request here. Its content
                // comes from getattrAsyn after a type is chosen, so before that it shows an empty
                // container.
                if (atributeFlag) {
                    atributeArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
                    hiddenAtributeView();
                    atributeFlag = false;
                } else {
                    atributeArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                    showAtributeView();
                    atributeFlag = true;
                }
            }
        });
    }

    private void showAtributeView() {
        mSpecLin.setVisibility(View.VISIBLE);

    }

    private void hiddenAtributeView() {
        mSpecLin.setVisibility(View.GONE);
    }


    private void initBrandLayout() {
        brandLayout = (RelativeLayout) mMenuView.findViewById(R.id.brand_layout);
        brandArrow = (ImageView) mMenuView.findViewById(R.id.yanse_arrow);
        brandFlowLayout = (TagFlowLayout) mMenuView.findViewById(R.id.brand_flow_layout);
        brandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the type header: every opening fetches the brand list again
                // through getBandAsyn.
                if (brandFlag) {
                    brandArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
                    hiddenView();
                    brandFlag = false;
                } else {
                    brandArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                    getBandAsyn();
                    brandFlag = true;
                }
            }
        });
    }

    private void showView() {
        brandFlowLayout.setVisibility(View.VISIBLE);
        TagAdapter<String> tagAdapter = new TagAdapter<String>(brandListitem) {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.brand_tv,
                        brandFlowLayout, false);
                tv.setText(s);

                return tv;
            }
        };
        brandFlowLayout.setAdapter(tagAdapter);

        brandFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // brandListitem and brandList are filled in the same loop, so position picks the
                // matching title and its single-entry id map.
                brand = brandListitem.get(position);
                brandTxt.setText(brand);

                HashMap<String, Object> item = brandList.get(position);
                // The unboxed id replaces any earlier brand choice; only one brand is kept.
                brandId = (int) item.get(brand);
                Logs.e("brandId----------" + brandId);
                hiddenView();
                return true;
            }
        });

    }

    private void hiddenView() {
        brandFlowLayout.setVisibility(View.GONE);
    }


    /**
     * Fetches brands off the main thread and builds the tag lists in onPostExecute, on the main
     * thread, where the views may be touched.
     */
    public void getBandAsyn() {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject object = null;
                try {
                    // On ParseException or IOException the trace is printed and null is returned,
                    // so onPostExecute does nothing and the row stays hidden.
                    object = mApp.getBrand(sp.getString("token", null));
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
                JSONObject object = (JSONObject) o;
                if (object != null) {
                    // The tag row is shown only when "status" is true. Each entry of "data" gives
                    // one tag, with its "title" as the text and its "id" as the value.
                    boolean status = object.getBoolean("status");
                    if (status) {
                        JSONArray array = object.getJSONArray("data");
                        int num = array.size();
                        // With an empty "data" array, the lists are not rebuilt, and showView runs
                        // with whatever lists an earlier response left.
                        if (num > 0) {
                            brandList = new ArrayList<>();
                            brandListitem = new ArrayList<>();
                            for (int i = 0; i < num; i++) {
                                HashMap<String, Object> map = new HashMap<>();
                                JSONObject dt = array.getJSONObject(i);
                                brandListitem.add(dt.getString("title"));
                                map.put(dt.getString("title"), dt.getInt("id"));
                                brandList.add(map);
                            }
                        }
                        // Setting a new adapter replaces the previous tags, so repeated opens do
                        // not duplicate them.
                        showView();
                    }
                }
            }
        }.execute();
    }

    /**
     * Value ids chosen across attribute groups, one per group while the listeners below maintain
     * it; Ensure joins them into the attribute string.
     */
    private ArrayList<Integer> mArrList;

    /**
     * Same request and parse flow as getBandAsyn, but for goods types; it ends in showTypeView.
     */
    public void gettypeAsyn() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject object = null;
                try {
                    object = mApp.getGoodsType(sp.getString("token", null));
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
                JSONObject object = (JSONObject) o;
                if (object != null) {
                    boolean status = object.getBoolean("status");
                    if (status) {
                        JSONArray array = object.getJSONArray("data");
                        int num = array.size();
                        if (num > 0) {
                            typeList = new ArrayList<>();
                            typeListItem = new ArrayList<>();
                            for (int i = 0; i < num; i++) {
                                HashMap<String, Object> map = new HashMap<>();
                                JSONObject dt = array.getJSONObject(i);
                                typeListItem.add(dt.getString("title"));
                                map.put(dt.getString("title"), dt.getInt("id"));
                                typeList.add(map);
                            }
                        }
                        showTypeView();
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads the attribute groups of goods type id, then rebuilds the whole attribute section and
     * its selection state from the response.
     */
    public void getattrAsyn(final int id) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String str = null;
                try {
                    // This call returns raw text instead of a JSONObject; null or empty text,
                    // including after an exception, skips the rebuild.
                    str = mApp.getAttribute(sp.getString("token", null), id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return str;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String string = (String) o;
                if (!TextUtils.isEmpty(string)) {
                    // There is no "status" check here; the response is expected to contain a
                    // "data" array of groups, each with a "title" and a "values" array.
                    JSONObject object = JSONObject.fromObject(string);
                    JSONArray array = object.getJSONArray("data");
                    Logs.e("这是属性------" + array);
                    // A fresh list drops the ids chosen for a previous type.
                    mArrList = new ArrayList<>();
                    mSpecLin.removeAllViews();
                    int num = array.size();
                    //TagFlowLayout集合
                    mTagList = new ArrayList<>();
                    // All per-group arrays are sized to the group count. With zero groups,
                    // mSpecLin stays empty and no listeners are set.
                    flow = new TagFlowLayout[num];
                    mBanxing = new String[num][];
                    map = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        JSONObject c = array.getJSONObject(i);
                        JSONArray values = c.getJSONArray("values");
                        String titleName = c.getString("title");
                        LinearLayout layout = new LinearLayout(context);
                        ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layout.setLayoutParams(lay);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        TextView text = new TextView(context);
                        ViewGroup.LayoutParams layTxt = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        text.setLayoutParams(layTxt);
                        text.setText(titleName);
                        layout.addView(text);
                        flow[i] = new TagFlowLayout(context);
                        ViewGroup.LayoutParams layFlow = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        flow[i].setLayoutParams(layFlow);
                        // At most one value can be selected in each group, which the listener
                        // below relies on when it reads only the first position.
                        flow[i].setMaxSelectCount(1);
                        layout.addView(flow[i]);
                        mTagList.add(flow[i]);
                        // Each group becomes a vertical block of its title above a tag row,
                        // appended to mSpecLin, which holds only this type's groups.
                        mSpecLin.addView(layout);
                        int numTxt = values.size();
                        mBanxing[i] = new String[numTxt];
                        valueIds = new HashMap<>();
                        // Each value's title goes into mBanxing for display, and title to id goes
                        // into this group's map; if two values share a title, the later id wins.
                        for (int j = 0; j < numTxt; j++) {
                            JSONObject value = values.getJSONObject(j);
                            String title = value.getString("title");
                            int id = value.getInt("id");
                            mBanxing[i][j] = title;
                            valueIds.put(title, id);

                        }
                        // Added at index i, so map.get(i) matches flow[i] and mBanxing[i].
                        map.add(valueIds);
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
                    // One select listener per group; chosenGroups records which group indexes have already
                    // contributed an id.
                    if (mTagList != null) {
                        final StringBuilder sb = new StringBuilder();
                        // These are recreated on each rebuild, so group indexes from a previous
                        // type do not carry over.
                        chosenGroups = new ArrayList<>();
                        chosenValueIds = new HashMap<>();
                        for (int n = 0; n < mTagList.size(); n++) {
                            // Copied into a final local so each anonymous listener keeps its own
                            // group index.
                            final int finalN = n;
                            mTagList.get(n).setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                                @Override
                                public void onSelected(Set<Integer> selectPosSet) {
                                    // An empty set, as when the only selected tag is deselected,
                                    // leaves mArrList and the group records unchanged.
                                    if (selectPosSet.iterator().hasNext()) {
                                        // With one selection at most, next() gives the selected
                                        // position, which is mapped back to its title in this
                                        // group.
                                        banxing = mBanxing[finalN][selectPosSet.iterator().next()];
                                        Logs.e("banixng-----shaixuan------" + banxing);
                                        HashMap<String, Object> item = map.get(finalN);
                                        Logs.e("item-------" + item);
                                        if (!TextUtils.isEmpty(banxing)) {
                                            // Unboxes the id that this group's map stores for the
                                            // selected title.
                                            modId = (int) item.get(banxing);
                                            // 同一属性组再次选择时替换之前选中的值
                                            if (chosenGroups.contains(finalN)) {
                                                // Re-selecting in a group already recorded in chosenGroups
                                                // swaps that group's id in mArrList instead of
                                                // adding a second one; chosenValueIds maps the group index to
                                                // the id that was put in during a swap.
                                                mArrList.remove(chosenValueIds.get(finalN));
                                                chosenValueIds.put(finalN, modId);
                                                // Example: picking id 5 in group 0 gives
                                                // chosenGroups [0], chosenValueIds {0=5} and
                                                // mArrList [5]. Picking id 8 in group 0 then removes
                                                // the Integer 5 by value, because the argument is an
                                                // object rather than an int index, and leaves
                                                // mArrList [8].
                                                mArrList.add(chosenValueIds.get(finalN));
                                            } else {
                                                // First pick in this group: the title is appended to
                                                // the local builder, and the group is recorded with
                                                // its id.
                                                sb.append(banxing).append(" ");
                                                chosenGroups.add(finalN);
                                                chosenValueIds.put(finalN, modId);
                                                mArrList.add(modId);

                                            }

                                        }
                                    }
                                }
                            });
                        }
                    }
                }

            }
        }.execute();


    }

    private ArrayList<TagFlowLayout> mTagList;
    private String banxing;


    /**
     * Called from Ensure, so the prices reflect the fields at the moment of that tap; the text is
     * sent unparsed.
     */
    private void initPriceLayout() {


        startPrice = price_start.getText().toString();
        endPrice = price_end.getText().toString();
    }

    /**
     * 给对话框注册事件
     */
    private void initPopWindowClick() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The filter layout becomes the whole popup content, and every findViewById in this class
        // searches inside it.
        mMenuView = inflater.inflate(R.layout.seach_filterpop, null);
        this.setContentView(mMenuView);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Top edge of the inner panel within mMenuView; touches above it count as outside
                // the panel.
                int height = mMenuView.findViewById(R.id.seach_filterpop_layout)
                        .getTop();
                int y = (int) event.getY();
                // Only the finger-up event can dismiss, and only when y is above that top edge.
                // For example, with the panel top at 200 px, lifting at y 150 dismisses, while
                // lifting at y 250 does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Always returns true, so this listener claims every touch that reaches mMenuView
                // itself.
                return true;
            }
        });
    }

    /**
     * Implemented by the screen that opens the popup. getGoods receives the type id and brand id
     * as numbers in string form, the attribute value ids joined by commas, and the raw price
     * texts.
     */
    public interface DismissPopfiflter {
        void getGoods(String typeId, String brandId, String attrIds, String startPrice, String endPrice);
    }

}
