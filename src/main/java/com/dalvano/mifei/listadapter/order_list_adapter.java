/*
 * Fills a ListView with one row per order, pairing each order with a parallel list of row types
 * that picks the status text and which action buttons show. Orders and types are loaded by
 * separate calls, and only the order calls trigger a redraw, so callers set or add the types
 * before setData or addData. Each getView rebinds a possibly recycled row from scratch: texts, a
 * fresh strip of thumbnails, button visibility and one shared click listener. Cancel, delete and
 * confirm are handed back to the host through OrderIdCallBack; pay, logistics, evaluation and taps
 * elsewhere on the row open other screens directly.
 */
package com.dalvano.mifei.listadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.mifen.order.ActivityOrderDetail;
import com.dalvano.mifen.order.LogisticsDetailActivity;
import com.dalvano.mifen.order.TotalEavlActivity;
import com.dalvano.mifen.order.order_pay;
import com.dalvano.model.Order;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 订单列表：每行一个订单，按状态给出按钮。行的类型：0 已完成已评价，1 待付款，2 待发货，3 待收货，
 * 4 待评价，5 已关闭
 */
public class order_list_adapter extends BaseAdapter {
    /**
     * Intent extra key under which the pay screen receives the order; the logistics and evaluation
     * screens get the order under the literal key "order" instead.
     */
    public static final String ITEM = "item";
    /**
     * Indexed by row type, so types must stay within 0 to 5, the range this array covers.
     */
    private static final String[] STATUS = {"已完成", "待付款", "待发货", "待收货", "待评价", "已关闭"};

    /**
     * Actions the adapter does not carry out itself; confirm passes the order number while delete
     * and cancel pass the numeric order id.
     */
    public interface OrderIdCallBack {
        void getSureId(String orderNo);

        void getDeleteId(int id);

        void getCancalId(int id);
    }

    private Context mContext;
    private OrderIdCallBack mCallBack;
    private SharedPreferences sp;
    private ArrayList<Order> mOrders = new ArrayList<Order>();
    /**
     * Parallel to mOrders by position; a position with no entry here reads as type 0 through
     * type().
     */
    private ArrayList<Integer> mTypes = new ArrayList<Integer>();

    public order_list_adapter(Context context, OrderIdCallBack callBack, SharedPreferences sp) {
        mContext = context;
        mCallBack = callBack;
        this.sp = sp;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter; no redraw
     * is requested here.
     */
    public void setTypeData(ArrayList<Integer> types) {
        mTypes = new ArrayList<Integer>(types);
    }

    /**
     * Appends the types for a further page of orders; give it as many entries as the matching
     * addData so positions keep lining up.
     */
    public void addTypeData(ArrayList<Integer> types) {
        mTypes.addAll(types);
    }

    /**
     * Copies the incoming list and redraws; the types are left as they are, so replace them with
     * setTypeData when the whole list is replaced.
     */
    public void setData(ArrayList<Order> orders) {
        mOrders = new ArrayList<Order>(orders);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Order> orders) {
        mOrders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced or grows in
        // front.
        return position;
    }

    private int type(int position) {
        // Falls back to type 0 when types are shorter than orders: with 5 orders and 3 types, rows
        // 3 and 4 show as completed with only delete visible.
        return position < mTypes.size() ? mTypes.get(position) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the list has no view to recycle; otherwise every field below
            // overwrites what the old order left.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false);
        }
        final Order order = mOrders.get(position);
        int type = type(position);
        ((TextView) convertView.findViewById(R.id.order_no)).setText("订单号：" + order.getOrderNo());
        ((TextView) convertView.findViewById(R.id.order_time)).setText(order.getOrderTime().replace("T", " "));
        ((TextView) convertView.findViewById(R.id.order_status)).setText(STATUS[type]);
        ((TextView) convertView.findViewById(R.id.order_payway)).setText(order.getOrderPayWay());
        ((TextView) convertView.findViewById(R.id.order_title)).setText(order.getOrderTitle() == null ? "" : order.getOrderTitle());
        ((TextView) convertView.findViewById(R.id.order_money)).setText("￥" + order.getOrderMoney());
        LinearLayout images = (LinearLayout) convertView.findViewById(R.id.order_imgs);
        // A recycled row still holds the previous order's thumbnails, so they are cleared before
        // this order's are added.
        images.removeAllViews();
        if (order.getOrderImg() != null) {
            for (String url : order.getOrderImg()) {
                ImageView image = new ImageView(mContext);
                // Each thumbnail is 120 by 120 raw pixels, not density-independent units, placed
                // left to right in the order of the URL list.
                images.addView(image, new LinearLayout.LayoutParams(120, 120));
                Picasso.with(mContext).load(url).placeholder(R.drawable.luanch).into(image);
            }
        }
        // Every button's visibility is set on every bind so a recycled row never keeps buttons
        // from another status; e.g. type 1 shows cancel and pay, type 3 confirm and logistics,
        // type 4 evaluate and delete.
        show(convertView, R.id.order_cancel, type == 1);
        show(convertView, R.id.order_pay, type == 1);
        show(convertView, R.id.order_sure, type == 3);
        show(convertView, R.id.order_logistics, type == 3);
        show(convertView, R.id.order_eval, type == 4);
        show(convertView, R.id.order_delete, type == 0 || type == 4 || type == 5);
        // One listener for the row and all six buttons; it captures this row's order and is
        // replaced on each bind, so a recycled row always acts on the order it now shows.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.order_cancel:
                        mCallBack.getCancalId(order.getId());
                        break;
                    case R.id.order_delete:
                        mCallBack.getDeleteId(order.getId());
                        break;
                    case R.id.order_sure:
                        mCallBack.getSureId(order.getOrderNo());
                        break;
                    case R.id.order_pay:
                        mContext.startActivity(new Intent(mContext, order_pay.class).putExtra(ITEM, order));
                        break;
                    case R.id.order_logistics:
                        mContext.startActivity(new Intent(mContext, LogisticsDetailActivity.class).putExtra("order", order));
                        break;
                    case R.id.order_eval:
                        mContext.startActivity(new Intent(mContext, TotalEavlActivity.class).putExtra("order", order));
                        break;
                    // Reached only by a tap on the row itself, since every button id has its own
                    // case.
                    default:
                        mContext.startActivity(new Intent(mContext, ActivityOrderDetail.class).putExtra("orderId", order.getId()));
                        break;
                }
            }
        };
        for (int id : new int[]{R.id.order_cancel, R.id.order_delete, R.id.order_sure, R.id.order_pay, R.id.order_logistics, R.id.order_eval}) {
            convertView.findViewById(id).setOnClickListener(listener);
        }
        convertView.setOnClickListener(listener);
        return convertView;
    }

    private static void show(View row, int id, boolean visible) {
        // GONE rather than INVISIBLE, so hidden buttons take no space and the visible ones close
        // up.
        row.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
