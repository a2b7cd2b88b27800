/*
 * Feeds a list view with today's discounted goods. Each row shows the goods image loaded by
 * Picasso, the goods name and the sale price. Tapping the row or its buy button opens
 * commodity_info with that GoodsInfo as an extra. Rows are recycled through a ViewHolder kept in
 * the view's tag, and the backing list is filled through setData or addData.
 */
package com.dalvano.mifen.adapter.TodayBarginAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.dalvano.main.homepage2;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.shopping.commodity_info;

import java.util.ArrayList;

public class TodayBarginRecycleViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before any setData call.
     */
    private ArrayList<GoodsInfo> mArrayList = new ArrayList<>();

    public TodayBarginRecycleViewAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it, including addData, show
     * through. No observer is notified here, so the caller refreshes the list view itself.
     */
    public void setData(ArrayList<GoodsInfo> arrayList){
        mArrayList = arrayList;
    }

    public void addData(ArrayList<GoodsInfo> arrayList){
        mArrayList.addAll(arrayList);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled convertView already carries its ViewHolder in its tag, so the findViewById
        // lookups happen once per inflated row.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_today_bargin_goods,null);
            viewHolder.today_img_url = (ImageView) convertView.findViewById(R.id.today_img_url);
            viewHolder.today_goods_name = (TextView) convertView.findViewById(R.id.today_goods_name);
            viewHolder.today_now_price = (TextView) convertView.findViewById(R.id.today_now_price);
            viewHolder.today_past_price = (TextView) convertView.findViewById(R.id.today_past_price);
            viewHolder.today_just_buy = (TextView) convertView.findViewById(R.id.today_just_buy);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Captured as final so the click listeners below open the goods shown at this position.
        final GoodsInfo todayBarginGoods = mArrayList.get(position);
        if (todayBarginGoods != null ){
            Picasso.with(context).load(todayBarginGoods.getGoodsImg()).into(viewHolder.today_img_url);
            viewHolder.today_goods_name.setText(todayBarginGoods.getGoodsName());
            viewHolder.today_now_price.setText("\uffe5"+ todayBarginGoods.getGoodsSalePrice() );

            // Listeners are set again on every bind because a recycled row would otherwise keep
            // the listener, and so the goods, of the item it showed before.
            viewHolder.today_just_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in  = new Intent(context,commodity_info.class);
                    in.putExtra(homepage2.GOODS,todayBarginGoods);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity, such as an application context.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in  = new Intent(context,commodity_info.class);
                    in.putExtra(homepage2.GOODS,todayBarginGoods);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            });
        }
        return convertView;
    }

    public class ViewHolder{
        ImageView today_img_url;  //商品图片
        TextView today_goods_name;  //商品名
        TextView today_goods_discount ;//                商品折扣
        TextView today_now_price ;//                  现在的价格
        TextView today_past_price;//                 过去的价格
        TextView today_want_num ;   //                有兴趣人数
        TextView today_just_buy ;
    }
}
