/*
 * Shows one order's items for review and collects an overall shipping and service rating for the
 * whole order. The Order arrives as a serializable intent extra, and onCreate binds the views and
 * the submit handler. Every onResume shows a progress dialog and reloads the order, which fills a
 * SubOrder list for the inner adapter and hides the overall rating block once the order is marked
 * as evaluated. Submitting posts both ratings and hides that block on a 204 reply. Each list row
 * opens either the first-review screen or the follow-up-review screen for its item.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifei.listadapter.MyListView;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.shopping.GoodsCommentActivity;
import com.dalvano.mifen.shopping.GoodsCommentAddActivity;
import com.dalvano.model.Order;
import com.dalvano.model.SubOrder;

import io.techery.properratingbar.ProperRatingBar;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class TotalEavlActivity extends Activity {

    //评价
    private ProperRatingBar mFaHuoRatingBar,//发货评分
            mFuWuRatingBar;//服务评分
    private TextView mBottomLayout;//评价底部提交
    private LinearLayout imageView;//返回
    private LinearLayout mTotalEavl;//总评价
    private MyListView mLIstview;
    private APP_url mApp = new APP_url();
    private MySubOrderAdapter adapter;
    private Order mOrder;
    /**
     * Created in onResume and dismissed when the load finishes; the load's completion handler
     * relies on it having been set.
     */
    private Dialog dialog;
    private SubOrder mSubOrder;
    /**
     * Whether the whole order has already been rated, taken from the order-level "isEvaluation"
     * flag in the last load.
     */
    private Boolean isEval;
    /**
     * Holds the items from the last load that had a non-empty "subOrders" array. It stays null
     * until such a load arrives and is handed to the adapter after every load.
     */
    ArrayList<SubOrder> mlist;
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_eavl);
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        // The "order" extra must be present, because its id is used in onResume and again on
        // submit.
        mOrder = (Order) getIntent().getSerializableExtra("order");
        initRatingBar();
        initBottomWidget();
    }
    /**
     * 评分Bar初始化
     */
    private void initRatingBar() {
        //返回
        imageView = (LinearLayout) findViewById(R.id.myorder_setback);
        //总评价布局
        mTotalEavl = (LinearLayout) findViewById(R.id.comment_seekbar);
        //发货评分条
        mFaHuoRatingBar = (ProperRatingBar) findViewById(R.id.seekbar_fahuo);
        //服务评分条
        mFuWuRatingBar = (ProperRatingBar) findViewById(R.id.seekbar_fuwu);

        //提交
        mBottomLayout = (TextView) findViewById(R.id.commit_commment);
        mLIstview = (MyListView) findViewById(R.id.eavl_item);
        // The adapter gets its data, and is attached to the list, only when a load completes.
        adapter = new MySubOrderAdapter(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the items after the user comes back from the review
        // screens the rows open, so their labels and click targets follow the new evaluation
        // state.
        dialog=ProgressUtil.showProgress(this);
        getSubOrderAsyn(mOrder.getId());
    }

    /**
     * 底部提交
     */
    private void initBottomWidget() {
        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mFaHuoNum = mFaHuoRatingBar.getRating();
                int mFaWuNum = mFuWuRatingBar.getRating();
                // The service rating goes into the second argument and the shipping rating into
                // the third, matching postParent's service and logistics parameters.
                postParent(mOrder.getId() + "", mFaWuNum, mFaHuoNum);

            }
        });
    }
    /**
     * 子订单
     */
    public void getSubOrderAsyn(final int id){
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data=null;
                try {
                    // With no stored token, null is passed; a ParseException or IOException is
                    // printed and leaves data null.
                    data=mApp.getOrder(sp.getString("logintoken", null), id);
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
                JSONObject sub=(JSONObject) o;
                // The progress dialog is closed before any parsing, so it also goes away when the
                // request fails.
                dialog.dismiss();
                Logs.e("sub---------"+sub);
                if (sub!=null){
                    JSONObject  dta=  sub.getJSONObject("data");
                    if (dta!=null){
                        isEval = dta.getBoolean("isEvaluation");
                        JSONArray  array= dta.getJSONArray("subOrders");
                        int num=array.size();
                        if (num>0){
                            // A new list is built only when items exist, so for an empty array or
                            // a failed request mlist keeps its previous contents.
                            mlist =new ArrayList<SubOrder>();
                            for (int i = 0; i < num; i++) {
                                JSONObject  subnum=array.getJSONObject(i);
                                mSubOrder=new SubOrder();
                                mSubOrder.setId(subnum.getInt("id"));
                                mSubOrder.setNum(subnum.getInt("quantity"));
                                mSubOrder.setIseval(subnum.getBoolean("isEvaluation"));
                                mSubOrder.setSpec(subnum.getString("goodsSkuTitle"));
                                JSONObject  goods = subnum.getJSONObject("goods");
                                mSubOrder.setImage(goods.getString("coverImg"));
                                mSubOrder.setTitle(goods.getString("shopTitle"));
                                // The price is read as an integer and later shown after a currency
                                // sign; for example, a salePrice of 59 is displayed as "￥59".
                                mSubOrder.setPrice(goods.getInt("salePrice"));
                                mlist.add(mSubOrder);
                            }
                        }
                    }
                    // This only hides the overall rating block; nothing in this class shows it
                    // again while the activity lives.
                    if (isEval){
                        mTotalEavl.setVisibility(View.GONE);
                    }
                }
                adapter.setData(mlist);
                // The list is attached only here, after the data is set, so it shows nothing until
                // the first load returns.
                mLIstview.setAdapter(adapter);
            }
        }.execute();

    }
    /**
     * 提交父订单评价
     */
    public void postParent(final String  parentId, final int service, final int logistics) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // mark stays 0 when the request throws, and onPostExecute reports that as a
                // failure.
                int mark = 0;
                try {
                    mark = mApp.shopCarByput(sp.getString("logintoken", null), parentId, service, logistics);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return mark;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                int num = (Integer) o;
                // Only a 204 status counts as success, and it hides the rating block just as a
                // load of an evaluated order does. Any other code, including the 0 from a failed
                // request, shows the failure toast.
                if (num == 204) {
                    mTotalEavl.setVisibility(View.GONE);
                    Toast.makeText(TotalEavlActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TotalEavlActivity.this, "提交服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Row adapter for the order's items; the list may be null, and getCount treats that as empty.
     */
    public class MySubOrderAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<SubOrder> list;
        /**
         * Scratch field that every getView call overwrites, so it only describes the row most
         * recently bound.
         */
        private SubOrder subOrder;
        public MySubOrderAdapter(Context context) {
            this.context = context;
        }
        public void setData(ArrayList<SubOrder> list) {
            this.list = list;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // 请求失败时列表为空
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the row root's layout parameters are not
                // applied from the list.
                view = LayoutInflater.from(context).inflate(R. layout.sub_order_item, null);

                viewHolder.img = (ImageView) view.findViewById(R.id.imageView3);

                viewHolder.title = (TextView) view.findViewById(R.id.textView6);
                viewHolder.price = (TextView) view.findViewById(R.id.textView7);
                viewHolder.spec = (TextView) view.findViewById(R.id.textView8);
                viewHolder.num = (TextView) view.findViewById(R.id.textView10);
                viewHolder.evalBtn = (TextView) view.findViewById(R.id.eval_item_btn);

                // The holder is stored on the row so that recycled rows skip the findViewById
                // lookups.
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            subOrder = (SubOrder) getItem(i);
            if (!TextUtils.isEmpty(subOrder.getImage())) {
                Picasso.with(context).load(subOrder.getImage())
                        .into(viewHolder.img);
            }
            viewHolder.spec.setText(subOrder.getSpec());
            viewHolder.price.setText("￥" + subOrder.getPrice());
            viewHolder.title.setText(subOrder.getTitle());
            viewHolder.num.setText("x" + subOrder.getNum());
            // Evaluated items switch to the follow-up label, which routes the click to the
            // follow-up comment screen below; the others keep the review label, also in a reused row.
            if (subOrder.getIseval()){
                viewHolder.evalBtn.setText("追加评价");
            } else {
                viewHolder.evalBtn.setText("评价商品");
            }
            // The listener is chosen from the label just set, so both branches follow the
            // isEvaluation flag of the item at position i.
            if (viewHolder.evalBtn.getText().toString().equals("评价商品")) {

                viewHolder.evalBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up again from the captured position because the
                        // shared subOrder field will by then hold whichever row was bound last;
                        // for example, after binding rows 0 to 5, tapping row 2 still opens item
                        // 2.
                        subOrder = (SubOrder) getItem(i);
                        Intent intent = new Intent(context, GoodsCommentActivity.class);
                        intent.putExtra("subid", subOrder.getId());
                        startActivity(intent);
                    }
                });
            } else if (viewHolder.evalBtn.getText().toString().equals("追加评价")) {
                viewHolder.evalBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        subOrder = (SubOrder) getItem(i);
                        Intent intent = new Intent(context, GoodsCommentAddActivity.class);
                        intent.putExtra("subid", subOrder.getId());
                        startActivity(intent);
                    }
                });
            }

            return view;
        }

        class ViewHolder {
            ImageView img;
            TextView title;
            TextView price;
            TextView num;
            TextView spec;
            TextView evalBtn;

        }
    }
}
