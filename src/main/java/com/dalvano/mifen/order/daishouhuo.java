/*
 * Lists, in a pull-to-refresh view, the orders the server returns for filter "2" whose status is
 * "040203", and lets the user confirm receipt of one by its order number. onResume,
 * pull-to-refresh and reaching the last row call getOrderAsyn. The shared pageNum field, read when
 * the response arrives, decides whether the adapter data is replaced (1) or appended (above 1).
 * Confirming receipt sends a status update for that order number and then reloads page 1.
 */
package com.dalvano.mifen.order;

import android.content.Context;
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

public class daishouhuo extends Fragment{

    private PullToRefreshListView mPullRefreshListView;
    private View order_list;
    private order_list_adapter order_list_adapter;
    private ListView actualListView;
    /**
     * Read by getOrderAsyn when a response arrives: 1 replaces the list, larger values append. Set
     * to 1 on resume and after confirming receipt, to 0 by pull-to-refresh, and raised by one in
     * GetDataTask.
     */
    private int pageNum =1;
    private APP_url mApp=new APP_url();
    private SharedPreferences sp;
    private ArrayList<Order> orderList;
    private Order mOrder;
    private ArrayList<String> imgList;
    private ArrayList<Integer> type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        order_list=inflater.inflate(R.layout.order_list, container,false);
        // Must be set before init(), which hands sp to the adapter.
        sp=getContext().getSharedPreferences("token&refreshtoken",Context.MODE_PRIVATE);

        init();
        return order_list;
    }

    public void init(){
        // Only getSureId is handled; it receives the order number, not the numeric id, and opens
        // the confirmation dialog.
        order_list_adapter = new order_list_adapter(getContext(), new order_list_adapter.OrderIdCallBack() {
            @Override
            public void getDeleteId(int id) {

            }

            @Override
            public void getCancalId(int id) {

            }

            @Override
            public void getSureId(String no) {
                Logs.e("nono----queren shouhuo--" + no);
                dialogSure(no);
            }
        }, sp);
        mPullRefreshListView = (PullToRefreshListView) order_list.findViewById(R.id.order_info_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> ptrListView) {
                String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Set to 0 so GetDataTask's increment yields 1 and page "1" replaces the list.
                pageNum = 0;
                new GetDataTask().execute();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page, e.g. page "2" when pageNum was 1, appending any rows it
                // has.
                new GetDataTask().execute();
            }
        });
        actualListView =(ListView)mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads page 1 with page size 100.
        pageNum=1;
      getOrderAsyn(""+pageNum,"100");
    }
    /**
     * 待收货订单
     */
    public void getOrderAsyn(final String page, final String pageSize) {
        AsyncTask<Object, Void, JSONObject> asyn = new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                JSONObject order = null;
                try {
                    // "2" is this tab's filter; failures print the error and yield null.
                    order = mApp.getOrder(sp.getString("logintoken", null), "2",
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
                // A null response leaves the list and adapter as they were.
                if (dt != null) {
                    JSONArray array = dt.getJSONArray("data");
                    Logs.e("array--daishouhuo-----" + array);
                    if (array!= null) {
                        // New lists for each response, so only this page's rows reach the adapter.
                        type=new ArrayList<Integer>();
                       orderList =new ArrayList<Order>();
                        for (int i = 0; i < array.size(); i++) {
                            mOrder = new Order();
                            JSONObject data = array.getJSONObject(i);
                            String status = data.getString("status");
                            // Only status "040203" elements are kept, each adding type 3 and one
                            // Order, so type and orderList grow together.
                            if (status.equals("040203")) {
                                type.add(3);
                                mOrder.setOrderPayWay(data.getString("payWayTitle"));
                                mOrder.setId(data.getInt("id"));
                                mOrder.setOrderStutus(status);
                                mOrder.setOrderTime(data.getString("createTime"));
                                String no = data.getString("orderNo");
                                mOrder.setOrderNo(no);
                                JSONArray subarray = data.getJSONArray("subOrders");
                                int money=0;
                                imgList=new ArrayList<String>();
                                for (int j = 0; j < subarray.size(); j++) {
                                    // Logs the order number once per order, on its first
                                    // sub-order.
                                    if (j==0){
                                        Logs.e("no-------" + data.getString("orderNo"));

                                    }
                                    JSONObject suborder = subarray.getJSONObject(j);
                                    JSONObject good = suborder.getJSONObject("goods");
                                    // Adds a cover image only for sub-orders whose goods object
                                    // has "coverImg".
                                    if (good.containsKey("coverImg")) {
                                        imgList.add(good.getString("coverImg"));
                                    }
                                    money+=suborder.getInt("subTotal");
                                    // Only single-item orders get a title.
                                    if (subarray.size()==1){
                                        mOrder.setOrderTitle(suborder.getString("goodsTitle"));
                                    }
                                }
                                // totalPrice as text, e.g. 30 gives "30.0".
                                mOrder.setOrderMoney(data.getDouble("totalPrice")+"");
                                mOrder.setOrderImg(imgList);
                                orderList.add(mOrder);
                            }
                        }
                        // pageNum is read at response time, not when the request was sent.
                        if (pageNum==1){
                            order_list_adapter.setTypeData(type);
                            order_list_adapter.setData(orderList);
                            actualListView.setAdapter(order_list_adapter);
                        }else if (pageNum>1){
                            // An empty later page leaves the list unchanged.
                            if (orderList.size()>0){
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

    /**
     * 确认收货
     */
    protected void dialogSure(final String no) {
        // The receipt update is sent only from the positive button.
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageText("确认收货吗？");
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 确认
                 */
                putOrderAsyn(no);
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

    public void putOrderAsyn(final String  orderNo) {
        AsyncTask<Object,Void,JSONObject> asyn=new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                JSONObject data = null;
                try {
                    // Sends status 3 for this order number; ParseException or IOException is
                    // printed and null returned.
                    data = mApp.putOrderStatus(sp.getString("logintoken",null),orderNo,3);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(JSONObject o) {
                super.onPostExecute(o);
                JSONObject dt=o;
                // The response is only logged; the reload below runs whatever it holds, null
                // included.
                Logs.e("dt------"+dt);
                // Reloads page "1", which replaces the list.
                pageNum = 1;
                getOrderAsyn("1","100");
            }
        };
        asyn.execute();
    }
    /**
     * Shared by pull-to-refresh and reaching the last row; the page it loads follows from pageNum
     * as the caller left it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // 0 becomes 1 after a pull, 1 becomes 2 after reaching the end.
            pageNum++;
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // getOrderAsyn only starts another task, so the refresh indicator stops before the
            // orders arrive.
            getOrderAsyn(pageNum+"", "100");
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

}
