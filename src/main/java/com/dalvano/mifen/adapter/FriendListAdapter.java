/*
 * Adapter for the friend list: each row shows a friend's avatar and name. Tapping the row's
 * relation area opens MySelfFriendGroupActivity with the friend's id under groupid and its image
 * URL under image, while tapping the cancel text hands the friend's id to the FriendCallBack given
 * at construction, leaving any follow-up to that callback.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.dalvano.mifei.tool.CircleImageView;
import com.dalvano.mifen.myself.FriendGroup.MyselfFriendGroup.MySelfFriendGroupActivity;
import com.dalvano.model.Friend;

import java.util.ArrayList;

/**
 * 类说明  好友列表adapter
 */
public class FriendListAdapter extends BaseAdapter {

    /**
     * Same key the row click uses as a literal for the friend id extra.
     */
    public static final String GROUPID = "groupid";
   private ArrayList<Friend> mFriendList=new ArrayList<Friend>();
    private LayoutInflater mInflater;
private Context mContext;
    private FriendCallBack callBack;

    /**
     * cb is stored as given and must be non-null, since every cancel tap calls it.
     */
    public FriendListAdapter(Context context ,FriendCallBack cb) {
        this.mContext=context;
        mInflater=LayoutInflater.from(context);
        callBack=cb;
    }

    public void setData(ArrayList<Friend> friendList){
        this.mFriendList=friendList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoler mViewHolder=null;
        if(convertView==null){
            mViewHolder=new ViewHoler();
            convertView=mInflater.inflate(R.layout.item_friend,null,false);
            mViewHolder.mCicleImageView=(CircleImageView)convertView.findViewById(R.id.head_picture_img);
            mViewHolder.mFriendName=(TextView)convertView.findViewById(R.id.friend_name);
            mViewHolder.mCancel=(TextView)convertView.findViewById(R.id.whether_attention);
            mViewHolder.layput=(RelativeLayout)convertView.findViewById(R.id.friend_relation);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder=(ViewHoler)convertView.getTag();
        }
       final Friend friend= (Friend) getItem(position);
        // The avatar is fetched only for a non-empty URL, showing the launch drawable as
        // placeholder until it loads.
        if(!TextUtils.isEmpty(friend.getImgUrl())){
            Picasso.with(mContext).load(friend.getImgUrl()).placeholder(R.drawable.luanch).into(mViewHolder.mCicleImageView);
        }
        mViewHolder.layput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent groupIntent=new Intent(mContext, MySelfFriendGroupActivity.class);
                // Needed because mContext need not be an Activity; starting an activity from a
                // non-Activity context requires a new task.
                groupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                groupIntent.putExtra("groupid",friend.getFriendId());
                groupIntent.putExtra("image",friend.getImgUrl());
                mContext.startActivity(groupIntent);
            }
        });
        mViewHolder.mFriendName.setText(friend.getFriendName());
        // Listeners are rebound on each call, so a recycled row reports the friend it now shows.
        mViewHolder.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.getFriendId(friend.getFriendId());
            }
        });
        return convertView;
    }

    private class ViewHoler{
        TextView mFriendName ; //好友昵称
        TextView mCancel; //取消关注
        CircleImageView mCicleImageView;    // 好友头像
        RelativeLayout layput;
    }

    /**
     * Receives the id of the friend whose cancel text was tapped; what happens next is up to the
     * implementer.
     */
    public interface FriendCallBack{
        public abstract void getFriendId(int id);
    }
}
