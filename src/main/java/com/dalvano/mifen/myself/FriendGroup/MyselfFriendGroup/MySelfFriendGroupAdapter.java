/*
 * Binds FriendGroupItem objects to rows showing each topic's time, text and first picture, plus a
 * delete control. Rows reuse their child views through a ViewHolder kept in the view tag. Tapping
 * a row opens MyGroupActivity with the whole item, while the delete control only reports the topic
 * id through DelCallBack. The owner handles confirmation and the request.
 */
package com.dalvano.mifen.myself.FriendGroup.MyselfFriendGroup;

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
import com.dalvano.mifen.myself.FriendGroup.FriendGroupItem;
import com.dalvano.mifen.myself.FriendGroup.MyGroupActivity;

import java.util.ArrayList;

public class MySelfFriendGroupAdapter  extends BaseAdapter{

    private Context mContext;
    /**
     * Starts as an empty list, so getCount works before setData is first called.
     */
    private ArrayList<FriendGroupItem> friendGroupItems=new ArrayList<FriendGroupItem>();
    private DelCallBack callBack;

    public  MySelfFriendGroupAdapter(Context mContext,DelCallBack callBack){
        this.mContext=mContext;
        this.callBack=callBack;

    }
    @Override
    public int getCount() {
        return friendGroupItems.size();
    }
    /**
     * Keeps the caller's list object rather than a copy, so a later addData grows that same list.
     */
    public void setData(ArrayList<FriendGroupItem> friendGroupItems){
        this.friendGroupItems=friendGroupItems;
        notifyDataSetChanged();

    }
    /**
     * Appends in place to the held list; if none is held, the given list is taken over instead.
     */
    public void addData(ArrayList<FriendGroupItem> friendGroupItems){
        if (this.friendGroupItems!=null){
            this.friendGroupItems.addAll(friendGroupItems);
        }else {
            this.friendGroupItems=friendGroupItems;
        }

        notifyDataSetChanged();

    }
    @Override
    public Object getItem(int position) {
        return friendGroupItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_myself_friend,null,false);
            viewHolder.timeTextview= (TextView) convertView.findViewById(R.id.myself_friend_time);
            viewHolder.pictureImageView= (ImageView) convertView.findViewById(R.id.myself_friend_picture);
            // Hidden on creation; getView also hides it again before each bind.
            viewHolder.pictureImageView.setVisibility(View.GONE);
            viewHolder.contentTextView= (TextView) convertView.findViewById(R.id.myself_friend_content);
            viewHolder.delete_my_mood= (TextView) convertView.findViewById(R.id.delete_my_mood);
            viewHolder.itemLayout= (LinearLayout) convertView.findViewById(R.id. group_item);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        final FriendGroupItem myselfFriendItemModel= (FriendGroupItem) getItem(position);

        // createTime must be at least 10 characters long. Characters 2 to 9 are kept, so a
        // "yyyy-MM-ddTHH:mm:ss" value shows as "yy-MM-dd", and the replace only changes a 'T'
        // inside that range.
        viewHolder.timeTextview.setText(myselfFriendItemModel.getPublishMoodTime().substring(2,10).replace("T"," "));
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MyGroupActivity.class);
                // Needed because startActivity is called on a Context that need not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The whole item travels in the "comment" extra, which requires FriendGroupItem to
                // be Serializable or Parcelable.
                intent.putExtra("comment", myselfFriendItemModel);
                mContext.startActivity(intent);
            }
        });

        // Shown only for a topic with a picture, also in a recycled row.
        viewHolder.pictureImageView.setVisibility(View.GONE);
        if (myselfFriendItemModel.getPictureArrayList()!=null){
            ArrayList<String> pictureArrayList=myselfFriendItemModel.getPictureArrayList();
            int size=pictureArrayList.size();
            if(size>0){

                // Only the first URL is loaded; Picasso fills the view asynchronously and replaces
                // an earlier request for the same recycled view.
                Picasso.with(mContext).load(pictureArrayList.get(0)).into(viewHolder.pictureImageView);
                viewHolder.pictureImageView.setVisibility(View.VISIBLE);

            }


        }

        //头像
        if (myselfFriendItemModel.getPublishMoodPersonHeadImgUrl()!=null){

        }
        //内容
        viewHolder.contentTextView.setText(myselfFriendItemModel.getPublishMoodContent());
        viewHolder.delete_my_mood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the topic id, not the position; the owner decides whether to delete.
                callBack.getDelId(myselfFriendItemModel.getTopicId());
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, stored as the row's tag so a recycled row skips the findViewById
     * calls.
     */
    class ViewHolder{
        TextView timeTextview;
        ImageView pictureImageView;
        TextView contentTextView;
        TextView delete_my_mood;
        LinearLayout itemLayout;

    }
    /**
     * Implemented by the list's owner to receive the topic id of a row whose delete control was
     * tapped.
     */
    public interface DelCallBack{
        void getDelId(int id);
    }

}
