/*
 * Shows, in a pull-to-refresh list, the orders the server returns for filter "3" that have status
 * "040204" and are not yet evaluated, and lets the user delete or cancel one through a
 * confirmation dialog. onResume, pull-to-refresh and reaching the last row all go through
 * getOrderAsyn. getOrderAsyn parses the response into parallel lists of Order rows and row types
 * and hands them to the shared order_list_adapter. The field pageNum is shared state: callers set
 * or raise it before a load, and getOrderAsyn reads it when the response arrives to choose between
 * replacing the list (1) and appending to it (above 1). Delete and cancel both end by resetting
 * pageNum to 1 and reloading the first page.
 */
package com.dalvano.mifen.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.CustomDialog;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.order_list_adapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Order;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class daipingjia extends Fragment{

    private PullToRefreshListView mPullRefreshListView;
    private View order_list;
    private order_list_adapter order_list_adapter;
    private ListView actualListView;
    /**
     * Page counter read by getOrderAsyn when a response arrives: 1 replaces the adapter data,
     * larger values append. onResume and the delete and cancel paths set it to 1, pull-to-refresh
     * sets it to 0, and GetDataTask raises it by one.
     */
    private int pageNum =1;
    private APP_url mApp=new APP_url();
    /**
     * Source of the "logintoken" sent with every request, or null when none is stored.
     */
    private SharedPreferences sp;
    private ArrayList<Order> orderList;
    /**
     * mOrder and imgList are rebuilt for each row in getOrderAsyn, so orders already added keep
     * their own image lists.
     */
    private Order mOrder;
    private ArrayList<String> imgList;
    /**
     * One row type per kept order, parallel to orderList; this tab only ever adds 4.
     */
    private ArrayList<Integer> type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        order_list=inflater.inflate(R.layout.order_list, container,false);
        // Must be read before init(), because init passes sp to the adapter constructor.
        sp=getContext().getSharedPreferences("token&refreshtoken",Context.MODE_PRIVATE);
        init();
        return order_list;
    }

    public void init(){
        // Delete and cancel callbacks open confirmation dialogs; the confirm-receipt callback does
        // nothing in this tab.
        order_list_adapter = new order_list_adapter(getContext(), new order_list_adapter.OrderIdCallBack() {
            @Override
            public void getDeleteId(int id) {
                dialog(id);
            }

            @Override
            public void getCancalId(int id) {
                dialogCancal(id);

            }

            @Override
            public void getSureId(String no) {

            }
        }, sp);
        mPullRefreshListView = (PullToRefreshListView) order_list.findViewById(R.id.order_info_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> ptrListView) {
                String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Set to 0 so that GetDataTask's increment brings it back to 1 and the reload
                // replaces the list with page "1".
                pageNum = 0;
                new GetDataTask().execute();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // GetDataTask raises pageNum first, so after the first page (pageNum 1) this
                // requests page "2" and appends its rows.
                new GetDataTask().execute();
            }
        });
        actualListView =(ListView)mPullRefreshListView.getRefreshableView();
        // The context menu is registered on the inner ListView, not on the pull-to-refresh
        // wrapper.
        registerForContextMenu(actualListView);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads page 1 with page size 100, replacing whatever the
        // list showed.
        pageNum=1;
      getOrderAsyn(""+pageNum,"100");
    }
    /**
     * 删除订单询问
     */

    protected void dialog(int id) {
        // Deletion starts only from the positive button; the negative button just closes the
        // dialog.
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageText("确认删除吗？");
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOrderAsyn(id);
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
     * 删除订单
     */
    public void deleteOrderAsyn(final int id) {
        AsyncTask<Object, Void, JSONObject> asyn = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                JSONObject deleteOrder = null;
                try {
                    // On ParseException or IOException the error is printed and null returned;
                    // onPostExecute reloads without looking at the result.
                    deleteOrder = mApp.deleteOrder(sp.getString("logintoken", null), id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return deleteOrder;
            }

            @Override
            protected void onPostExecute(JSONObject deleteOrder) {
                super.onPostExecute(deleteOrder);
                // Reloads page "1", which replaces the list.
                pageNum = 1;
                getOrderAsyn("1","100");
            }
        };
        asyn.execute();
    }

    /**
     * 待评价订单
     */
    public void getOrderAsyn(final String page, final String pageSize) {
        AsyncTask<Object, Void, JSONObject> asyn = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                JSONObject order = null;
                try {
                    // "3" is this tab's filter; page and pageSize arrive as strings, e.g. "2" and
                    // "100".
                    order = mApp.getOrder(sp.getString("logintoken", null), "3",
                            "", "", page + "", pageSize + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return order;
            }

            @Override
            protected void onPostExecute(JSONObject dt) {
                super.onPostExecute(dt);
                // A null response, as after a caught exception, leaves the current list and
                // adapter untouched.
                if (dt != null) {
                    JSONArray array = dt.getJSONArray("data");
                    if (array!= null) {
                        // New lists for each response, so the adapter receives only this page's
                        // rows, either as the whole data set or as an appended block.
                        type=new ArrayList<Integer>();
                       orderList =new ArrayList<Order>();
                        Logs.e("array---待评价-------" + array);
                        for (int i = 0; i < array.size(); i++) {
                            // An Order is created for every element, but only those passing the
                            // status check below reach orderList; the rest are dropped.
                            mOrder = new Order();
                            JSONObject data = array.getJSONObject(i);
                            String status = data.getString("status");
                            // Orders with any other status, and evaluated ones, get neither an Order
                            // nor a type entry, so type and orderList stay in step.
                            if (status.equals("040204") && !data.getBoolean("isEvaluation")) {
                                mOrder.setOrderPayWay(data.getString("payWayTitle"));
                             if (data.getBoolean("isEvaluation")) {
                                 type.add(0);
                             }else {
                                 type.add(4);
                                 mOrder.setIsEavl(data.getBoolean("isEvaluation"));
                             }
                                mOrder.setId(data.getInt("id"));
                                mOrder.setOrderStutus(status);
                                mOrder.setOrderTime(data.getString("createTime"));
                                String no = data.getString("orderNo");
                                mOrder.setOrderNo(no);
                                JSONArray goods=data.getJSONArray("subOrders");
                                int money=0;
                                // One cover image per sub-order whose goods object has "coverImg",
                                // so the list can be shorter than subOrders.
                                imgList=new ArrayList<String>();
                                for (int j = 0; j < goods.size(); j++) {
                                    JSONObject suborder = goods.getJSONObject(j);
                                    JSONObject good = suborder.getJSONObject("goods");
                                    if (good.containsKey("coverImg")) {
                                        imgList.add(good.getString("coverImg"));
                                    }
                                    Logs.e("size--------" + imgList.size());
                                    money+=suborder.getInt("subTotal");
                                    // The title is set only for single-item orders; orders with
                                    // several sub-orders keep whatever title Order starts with.
                                    if (goods.size()==1){
                                        mOrder.setOrderTitle(suborder.getString("goodsTitle"));
                                    }
                                }
                                mOrder.setOrderImg(imgList);
                                // totalPrice is read as a double and turned into text, e.g. 25
                                // becomes "25.0" and 12.5 becomes "12.5".
                                mOrder.setOrderMoney(data.getDouble("totalPrice")+"");
                             if (!data.getBoolean("isEvaluation")) {

                                 orderList.add(mOrder);
                             }
                            }
                        }
                        // pageNum is read here, when the response arrives, so its value at that
                        // moment decides how this response is applied.
                        if (pageNum==1){
                            order_list_adapter.setTypeData(type);
                        order_list_adapter.setData(orderList);
                            Logs.e("setData----");
                            actualListView.setAdapter(order_list_adapter);
                        }else if (pageNum>1){
                            // An empty later page changes nothing, so each further scroll to the
                            // end asks one page further: page "2" empty, then page "3".
                            if (orderList.size()>0){
                                Logs.e("addData----");
                                order_list_adapter.addTypeData(type);
                                order_list_adapter.addData(orderList);
                            // 追加的行由 addData 通知列表，不重设 adapter，列表停在原位
                            if (actualListView.getAdapter() == null) {
                                actualListView.setAdapter(order_list_adapter);
                            }

                            }else if (pageNum>1){

                            }
                        }
                    }
                }
            }
        };
        asyn.execute();
    }

    protected void dialogCancal(int id) {
        // Cancel uses a standard AlertDialog rather than CustomDialog; only the positive button
        // sends the request.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确认取消吗？");
        builder.setTitle("提示");
        /**
         * 确认
         */
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancalAsyn(id);
                dialog.dismiss();
            }
        });

        /**
         * 取消
         */
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    public void cancalAsyn(final int id) {
        AsyncTask<Object, Void, JSONObject> asyn = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                JSONObject order = null;
                try {
                    // As with delete, failures print and yield null, and the reload below still
                    // runs.
                    order = mApp.orderByput(sp.getString("logintoken", null), id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return order;
            }

            @Override
            protected void onPostExecute(JSONObject order) {
                super.onPostExecute(order);
                // Reloads page "1", which replaces the list.
                pageNum = 1;
                getOrderAsyn("1", "100");
            }
        };
        asyn.execute();
    }
    /**
     * Serves both pull-to-refresh and reaching the last row; the page it loads follows from the
     * value the caller left in pageNum.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // Raised before onPostExecute reads it: 0 becomes 1 after a pull, 1 becomes 2 after
            // reaching the end.
            pageNum++;
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // getOrderAsyn only starts another task, so the refresh indicator is cleared on the
            // next line before the orders arrive.
            getOrderAsyn(pageNum+"", "100");
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
