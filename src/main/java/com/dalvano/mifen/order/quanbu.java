/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched through APP_url with the
 * stored "logintoken". Each fetched order becomes an Order plus a type code at the same index, and
 * both lists go to order_list_adapter. The shared field pageNum decides whether a response
 * replaces the list (page 1) or is appended (later pages). onResume, pull-down and reaching the
 * last row each start a fetch. Delete and cancel actions from the adapter first show a confirm
 * dialog, then call the server, reload page 1 and notify the host activity, which must implement
 * OnFragmentInteractionListener.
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

/**
 * Must be attached to an activity that implements OnFragmentInteractionListener, because onAttach
 * throws otherwise.
 */
public class quanbu extends Fragment {

    private View order_list;
    private APP_url mApp = new APP_url();
    /**
     * Rebuilt for every response, so it holds only the orders of the latest page, never the whole
     * list.
     */
    private ArrayList<Order> orderList;
    private ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    private order_list_adapter order_list_adapter;
    private SharedPreferences sp;
    /**
     * Reassigned for each order entry, so every Order gets its own image list rather than a shared
     * one.
     */
    private ArrayList<String> imgList;
    private Order mOrder;
    /**
     * Starts at 1. It is set to 1 by onResume and after delete or cancel, set to 0 by pull-down,
     * and raised by GetDataTask on its background thread. Its value when a response arrives
     * decides replace or append.
     */
    private int pageNum = 1;
    /**
     * Runs parallel to orderList: each parsed order adds exactly one code, so index i of both
     * lists describes the same row.
     */
    private ArrayList<Integer> type;
    /**
     * Set in onAttach and cleared in onDetach; null whenever the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    public quanbu() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        order_list = inflater.inflate(R.layout.order_list, container, false);
        // The "logintoken" key read from here is sent with every request; it is null when absent.
        sp = getContext().getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        // Has to run after order_list and sp are assigned, since init looks up views in order_list
        // and hands sp to the adapter.
        init();
        return order_list;
    }

    public void init() {
        // Of the adapter's callbacks, getSureId does nothing, while delete and cancel ids are
        // routed to their confirm dialogs.
        order_list_adapter = new order_list_adapter(getContext(), new order_list_adapter.OrderIdCallBack() {
            @Override
            public void getSureId(String orderId) {
            }

            @Override
            public void getDeleteId(int id) {

                dialog(id);
            }

            @Override
            public void getCancalId(int id) {
                dialogCancal(id);
            }
        }, sp);
        mPullRefreshListView = (PullToRefreshListView) order_list.findViewById(R.id.order_info_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the current date and time in short form, shown as the last update
                // time in the pull-down header.
                String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Zero rather than 1 because GetDataTask increments before fetching. 0 becomes 1,
                // so the reload arrives as page 1 and replaces the list.
                pageNum = 0;
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });

        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Each time the last row becomes visible, pageNum goes up by one before the fetch.
                // For example, 1 becomes 2, so page "2" is requested and appended below the
                // current rows.
                new GetDataTask().execute();
            }
        });

        // Need to use the Actual ListView when registering for Context Menu
        actualListView = mPullRefreshListView.getRefreshableView();

        // The context menu is registered on the inner ListView that getRefreshableView returns,
        // not on the pull-to-refresh wrapper.
        registerForContextMenu(actualListView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so that the fetch below replaces the list. This also covers the first display
        // after onCreateView, because onResume follows it.
        pageNum = 1;
        // The page argument is empty here; only pageNum decides how the result is applied.
        getOrderAsyn("", "100");
    }


    /**
     * The delete request is sent only from the positive button. Either button closes the dialog.
     */
    protected void dialog(final int id) {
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
     * Same flow as dialog, except that confirming sends the cancel request for this id.
     */
    protected void dialogCancal(final int id) {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessageText("确认取消吗？");
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancalAsyn(id);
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
     * The request runs on a background thread and the parsing runs on the main thread. Replace or
     * append is chosen from pageNum at completion time, not from the page argument, so a later
     * change to pageNum affects how an earlier request is applied.
     */
    public void getOrderAsyn(final String page, final String pageSize) {
        new AsyncTask() {


            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // On ParseException or IOException the stack trace is printed and null is
                    // returned, which onPostExecute treats as "change nothing".
                    data = mApp.getOrder(sp.getString("logintoken", null), "", "", "", page + "", pageSize + "");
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
                Logs.e("data--quanbu----" + data);
                // A null response or a missing "data" array leaves the current list and adapter
                // untouched.
                if (data != null) {
                    JSONArray array = data.getJSONArray("data");
                    if (array != null) {
                        orderList = new ArrayList<Order>();
                        type = new ArrayList<Integer>();
                        for (int i = 0; i < array.size(); i++) {
                            imgList = new ArrayList<String>();
                            // Each entry goes through one branch per recognised status string.
                            // Entries with any other status add nothing to orderList or type, so
                            // the two lists stay aligned.
                            JSONObject dt = array.getJSONObject(i);
                            String status = dt.getString("status");
                            // The five status branches fill the same Order fields in the same way;
                            // only the type code differs. The "040204" branch picks its code from
                            // isEvaluation.
                            if (status.equals("040201")) {
                                mOrder = new Order();
                                type.add(1);
                                mOrder.setOrderPayWay(dt.getString("payWayTitle"));
                                mOrder.setId(dt.getInt("id"));
                                mOrder.setOrderStutus(status);
                                mOrder.setOrderTime(dt.getString("createTime"));
                                mOrder.setOrderNo(dt.getString("orderNo"));
                                // Every sub-order whose goods object has a coverImg adds one
                                // image. With three sub-orders that yields up to three images and
                                // no title, because the title is copied only when there is exactly
                                // one sub-order.
                                JSONArray arr = dt.getJSONArray("subOrders");
                                for (int j = 0; j < arr.size(); j++) {
                                    JSONObject order = arr.getJSONObject(j);
                                    JSONObject goods = order.getJSONObject("goods");
                                    if (goods.containsKey("coverImg")) {
                                        imgList.add(goods.getString("coverImg"));
                                    }
                                    if (arr.size() == 1) {
                                        mOrder.setOrderTitle(order.getString("goodsTitle"));
                                    }
                                }
                                mOrder.setOrderImg(imgList);
                                // totalPrice is stored as a string, not parsed into a number.
                                mOrder.setOrderMoney("" + dt.getString("totalPrice"));
                                orderList.add(mOrder);
                            } else if (status.equals("040202")) {
                                type.add(2);
                                mOrder = new Order();
                                mOrder.setOrderPayWay(dt.getString("payWayTitle"));
                                mOrder.setId(dt.getInt("id"));
                                mOrder.setOrderStutus(status);
                                mOrder.setOrderTime(dt.getString("createTime"));
                                mOrder.setOrderNo(dt.getString("orderNo"));
                                JSONArray arr = dt.getJSONArray("subOrders");
                                for (int j = 0; j < arr.size(); j++) {
                                    JSONObject order = arr.getJSONObject(j);
                                    JSONObject goods = order.getJSONObject("goods");
                                    if (goods.containsKey("coverImg")) {
                                        imgList.add(goods.getString("coverImg"));
                                    }
                                    if (arr.size() == 1) {
                                        mOrder.setOrderTitle(order.getString("goodsTitle"));
                                    }
                                }
                                mOrder.setOrderImg(imgList);
                                mOrder.setOrderMoney("" + dt.getString("totalPrice"));
                                orderList.add(mOrder);

                            } else if (status.equals("040203")) {
                                type.add(3);
                                mOrder = new Order();
                                mOrder.setOrderPayWay(dt.getString("payWayTitle"));
                                mOrder.setId(dt.getInt("id"));
                                mOrder.setOrderStutus(status);
                                mOrder.setOrderTime(dt.getString("createTime"));
                                mOrder.setOrderNo(dt.getString("orderNo"));
                                JSONArray arr = dt.getJSONArray("subOrders");
                                for (int j = 0; j < arr.size(); j++) {
                                    JSONObject order = arr.getJSONObject(j);
                                    JSONObject goods = order.getJSONObject("goods");
                                    if (goods.containsKey("coverImg")) {
                                        imgList.add(goods.getString("coverImg"));
                                    }
                                    if (arr.size() == 1) {
                                        mOrder.setOrderTitle(order.getString("goodsTitle"));
                                    }
                                }
                                mOrder.setOrderImg(imgList);
                                mOrder.setOrderMoney("" + dt.getString("totalPrice"));
                                orderList.add(mOrder);
                            } else if (status.equals("040204")) {
                                mOrder = new Order();
                                mOrder.setOrderPayWay(dt.getString("payWayTitle"));
                                mOrder.setId(dt.getInt("id"));
                                // When isEvaluation is true the code is 0 and setIsEavl is not
                                // called. When it is false the code is 4 and the flag is stored as
                                // false.
                                if (dt.getBoolean("isEvaluation")) {
                                    type.add(0);
                                } else {
                                    type.add(4);
                                    mOrder.setIsEavl(dt.getBoolean("isEvaluation"));
                                }
                                mOrder.setOrderStutus(status);
                                mOrder.setOrderTime(dt.getString("createTime"));
                                mOrder.setOrderNo(dt.getString("orderNo"));
                                JSONArray arr = dt.getJSONArray("subOrders");
                                for (int j = 0; j < arr.size(); j++) {
                                    JSONObject order = arr.getJSONObject(j);
                                    JSONObject goods = order.getJSONObject("goods");
                                    if (goods.containsKey("coverImg")) {
                                        imgList.add(goods.getString("coverImg"));
                                    }
                                    if (arr.size() == 1) {
                                        mOrder.setOrderTitle(order.getString("goodsTitle"));
                                    }


                                }
                                mOrder.setOrderImg(imgList);
                                mOrder.setOrderMoney("" + dt.getString("totalPrice"));
                                orderList.add(mOrder);
                            } else if (status.equals("040205")) {
                                // Status "040205" maps to code 5; no status maps to 0 except
                                // "040204" with isEvaluation true.
                                type.add(5);
                                mOrder = new Order();
                                mOrder.setOrderPayWay(dt.getString("payWayTitle"));
                                mOrder.setId(dt.getInt("id"));
                                mOrder.setOrderStutus(status);
                                mOrder.setOrderTime(dt.getString("createTime"));
                                mOrder.setOrderNo(dt.getString("orderNo"));
                                JSONArray arr = dt.getJSONArray("subOrders");
                                for (int j = 0; j < arr.size(); j++) {
                                    JSONObject order = arr.getJSONObject(j);
                                    JSONObject goods = order.getJSONObject("goods");
                                    if (goods.containsKey("coverImg")) {
                                        imgList.add(goods.getString("coverImg"));
                                    }
                                    if (arr.size() == 1) {
                                        mOrder.setOrderTitle(order.getString("goodsTitle"));
                                    }
                                }
                                mOrder.setOrderImg(imgList);
                                mOrder.setOrderMoney("" + dt.getString("totalPrice"));
                                orderList.add(mOrder);
                            }
                        }
                        // Page 1 replaces both adapter lists. Later pages append, but only when
                        // they parsed at least one order; an empty later page changes nothing. Only
                        // page 1 sets the adapter, so an appended page keeps the list where it is.
                        if (pageNum == 1) {
                            order_list_adapter.setTypeData(type);
                            order_list_adapter.setData(orderList);
                            actualListView.setAdapter(order_list_adapter);

                        } else if (pageNum > 1 && orderList.size() > 0) {
                            order_list_adapter.addTypeData(type);
                            order_list_adapter.addData(orderList);
                            // 追加的行由 addData 通知列表，不重设 adapter，列表停在原位
                            if (actualListView.getAdapter() == null) {
                                actualListView.setAdapter(order_list_adapter);
                            }
                        }
                    }

                }
            }
        }.execute();
    }

    /**
     * The server's reply is ignored. The list is reloaded and the host notified whether or not the
     * delete succeeded, including when the request threw and returned null.
     */
    public void deleteOrderAsyn(final int id) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // The order id from the adapter callback is sent together with the stored
                    // login token.
                    data = mApp.deleteOrder(sp.getString("logintoken", null), id);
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
                // The reload is a first page again, so it replaces the list.
                pageNum = 1;
                getOrderAsyn("", "100");
                // Runs right after the reload is started, so the host is notified before the new
                // data has arrived.
                onButtonPressed();
            }
        }.execute();
    }

    /**
     * Follows the same flow as deleteOrderAsyn, but sends the cancel request through orderByput.
     */
    public void cancalAsyn(final int id) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    data = mApp.orderByput(sp.getString("logintoken", null), id);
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
                // Set to 1 so the reload replaces the list rather than appending to it.
                pageNum = 1;
                getOrderAsyn("", "100");
                onButtonPressed();
            }
        }.execute();
    }

    /**
     * Waits about one second on a background thread, raises pageNum, then fetches that page from
     * the main thread. Pull-down and end-of-list both use it; pull-down sets pageNum to 0 first.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // The increment happens on the background thread, before onPostExecute reads pageNum
            // to build the page string.
            pageNum++;
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The page string comes from the incremented counter, e.g. pageNum 2 requests "2".
            // Because getOrderAsyn is asynchronous, the refresh indicator below stops before this
            // data arrives.
            getOrderAsyn(pageNum + "", "100");

            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Safe to call after detach: with mListener cleared nothing is sent.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity itself is the listener; any other context makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that delete or cancel results arriving after detach do not call into the old
        // activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called after every delete or cancel attempt, once the page-1 reload has been started.
         */
        public void onFragmentInteraction();
    }
}
