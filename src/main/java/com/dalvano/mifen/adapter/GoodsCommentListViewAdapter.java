/*
 * Adapter for product reviews: each row shows the reviewer's avatar, name, date, star rating,
 * review text, model and a grid of attached photos. setData replaces the backing list and addData
 * appends to it, both followed by a redraw; getView fills a recycled or newly inflated row through
 * a holder kept in the view's tag.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.dalvano.model.GoodsComment;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;

/**
 * 类说明  商品评论适配器
 */
public class GoodsCommentListViewAdapter extends BaseAdapter {

   private ArrayList<GoodsComment> mArrayList=new ArrayList<GoodsComment>();
    private Context mContext;

    public GoodsCommentListViewAdapter(Context context) {
        this.mContext=context;
    }
    public void setData(ArrayList<GoodsComment> listData){
        this.mArrayList=listData;
        notifyDataSetChanged();
    }

    /**
     * Appends into whichever list setData last supplied, so the caller's list grows too; a null
     * argument makes addAll throw.
     */
    public void addData(ArrayList<GoodsComment> listData){
        this.mArrayList.addAll(listData);
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder=null;
        if(convertView==null){
            mViewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_comment_listview,null,false);
            mViewHolder.comment_head_picture=(ImageView)convertView.findViewById(R.id.comment_head_picture);
            mViewHolder.comment_username=(TextView)convertView.findViewById(R.id.comment_username);
            mViewHolder.comment_date=(TextView)convertView.findViewById(R.id.comment_date);
            mViewHolder.comment_ratingbar=(ProperRatingBar) convertView.findViewById(R.id.comment_ratingbar);
            mViewHolder.comment_content=(TextView)convertView.findViewById(R.id.comment_content);
            mViewHolder.comment_model=(TextView)convertView.findViewById(R.id.comment_model);
            mViewHolder.goods_comment_img=(GridLayout)convertView.findViewById(R.id.goods_comment_img);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder=(ViewHolder)convertView.getTag();
        }
        GoodsComment mGoodsComment=(GoodsComment)getItem(position);
        // The avatar is fetched only for a non-empty URL, with the launch drawable as placeholder.
        if(!TextUtils.isEmpty(mGoodsComment.getHeadPictureUrl())){
            Picasso.with(mContext).load(mGoodsComment.getHeadPictureUrl()).placeholder(R.drawable.luanch).into(mViewHolder.comment_head_picture);
        }
        mViewHolder.comment_username.setText(mGoodsComment.getUserName());
        // Every T in the date text becomes a space, so a value shaped like YYYY-MM-DDThh:mm:ss
        // shows as YYYY-MM-DD hh:mm:ss; the date must not be null.
        mViewHolder.comment_date.setText(mGoodsComment.getCommmentDate().replace("T"," "));
        mViewHolder.comment_ratingbar.setRating(mGoodsComment.getCommmentStarNum());
        mViewHolder.comment_content.setText(mGoodsComment.getCommmentContent());
        mViewHolder.comment_model.setText(mGoodsComment.getCommmentModel());
        // clear images left over from a recycled row
        mViewHolder.goods_comment_img.removeAllViews();
        // A null or empty photo list adds nothing, leaving the grid empty after the clear above.
        if(mGoodsComment.getCommentUrl()!=null){
            int num=mGoodsComment.getCommentUrl().size();
            if(num>0){
            for(int i=0;i<num;i++){
                // Each photo gets its own ImageView from item_goods_comment_img_gridview, padded
                // 10 pixels per side and loaded by Picasso scaled to 100 by 100; the cast means
                // every entry must be a String.
                ImageView img=(ImageView)LayoutInflater.from(mContext).inflate(R.layout.item_goods_comment_img_gridview,null,false);
                img.setPadding(10, 10, 10, 10);
                Picasso.with(mContext).load((String) mGoodsComment.getCommentUrl().get(i)).resize(100,100).into(img);
                mViewHolder.goods_comment_img.addView(img);
            }
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder{
        ImageView comment_head_picture;
        TextView comment_username;
        TextView comment_date;
        ProperRatingBar comment_ratingbar;
        TextView comment_content;
        GridLayout goods_comment_img;
        TextView comment_model;
    }
}
