/*
 * List adapter for the after-sale order list: it holds a list of Order objects replaced through
 * setData, and builds one row per order with its number, order time, status text and a strip of
 * cover images. Rows are recycled with a view holder kept in the row's tag. Tapping a row's image
 * strip opens ShowAfterSaleActivity with that order's id.
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.dalvano.mifen.order.AfterSaleService.AfterSaleServiceActivity;
import com.dalvano.model.Order;

import java.util.ArrayList;

public class MyAfterSaleAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 and no rows are built before the first setData call.
     */
    private ArrayList<Order> orderList=new ArrayList<>();
    private Context mContext;

    public MyAfterSaleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(ArrayList<Order> orderList){
        // Keeps the caller's list reference itself, so later changes the caller makes to that list
        // show up on the next redraw.
        this.orderList=orderList;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return orderList.size();
    }
    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the item id, so ids follow position, not the order.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoldr viewHolder;
        // A new row is inflated only when the ListView has none to recycle; a recycled row brings
        // its holder back through getTag.
        if (convertView==null){
            viewHolder=new ViewHoldr();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_myafter_sale_listview,null,false);
            viewHolder.order_number= (TextView) convertView.findViewById(R.id.order_number);
            viewHolder.order_time= (TextView) convertView.findViewById(R.id.order_time);
            viewHolder.order_status= (TextView) convertView.findViewById(R.id.order_status);
            viewHolder.after_sale_show_img_layout= (LinearLayout) convertView.findViewById(R.id.after_sale_show_img_layout);
            // Both holder fields look up the same view, so the click listener set on lin_image
            // belongs to the image strip.
            viewHolder.lin_image= (LinearLayout) convertView.findViewById(R.id.after_sale_show_img_layout);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHoldr) convertView.getTag();
        }
         final Order order= (Order) getItem(position);
        viewHolder.order_number.setText("订单号:"+order.getOrderNo());
        if (order.getOrderTime()!=null){
            // Every "T" in the time string becomes a space, turning an ISO-style date-time
            // separator into a readable gap.
            viewHolder.order_time.setText("下单时间:"+order.getOrderTime().replace("T"," "));

        }else {
            // A null order time is shown as the fixed text 未知 after the same label.
            viewHolder.order_time.setText("下单时间:"+"未知");
        }
        // Concatenating with "" turns a null status into the text "null" rather than throwing.
        viewHolder.order_status.setText(""+order.getOrderStutus());
        // The order's image list must not be null; its size decides how many ImageViews the strip
        // gets.
        final int num=order.getOrderImg().size();
        // Recycled rows still hold the previous order's images, so the strip is cleared before
        // it is refilled, also for an order without images.
        viewHolder.after_sale_show_img_layout.removeAllViews();
        if(num>0){
           for (int i=0;i<num;i++){
           ImageView img=new ImageView(mContext);
               // Each thumbnail is 130 by 130 pixels with 10 pixels of padding on every side.
               LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(130,130);
               img.setPadding(10,10,10,10);
               img.setLayoutParams(lp);
               // The image list is read as raw objects, so each entry is cast to String for its
               // URL.
               Picasso.with(mContext).load((String) order.getOrderImg().get(i)).into(img);
               viewHolder.after_sale_show_img_layout.addView(img);
           }
        }
        viewHolder.lin_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the per-order screen with the order id; it passes the chosen item's
                // sub-order id on to the after-sale forms.
                Intent showIntent=new Intent(mContext,ShowAfterSaleActivity.class);
                showIntent.putExtra("orderid",order.getId());
                mContext.startActivity(showIntent);
            }
        });

        return convertView;
    }


    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    class  ViewHoldr{
        TextView order_number;
        TextView order_time;
        TextView order_status;
        LinearLayout after_sale_show_img_layout;
        LinearLayout lin_image;
    }
}
