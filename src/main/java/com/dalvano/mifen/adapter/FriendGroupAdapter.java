/*
 * List adapter over friend groups: setData replaces the backing list and asks the view to redraw,
 * and getView inflates a row from myself_friendly_adapter or reuses a recycled one, keeping a
 * holder in the view's tag.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.model.FriendGroup;

import java.util.ArrayList;

/**
 * 类说明  好友分组adapter
 */
public class FriendGroupAdapter extends BaseAdapter {

   private ArrayList<FriendGroup> mFriendGroupList=new ArrayList<FriendGroup>();
    private LayoutInflater mInflater;
private Context mContext;
    public FriendGroupAdapter(Context context) {
        this.mContext=context;
        mInflater=LayoutInflater.from(context);
    }

    /**
     * The caller's list is kept as is, not copied, so getCount and getItem read that same list.
     */
    public void setData(ArrayList<FriendGroup> friendList){
        this.mFriendGroupList=friendList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mFriendGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendGroupList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are plain positions, so an item's id changes when items before it are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoler mViewHolder=null;
        if(convertView==null){
            mViewHolder=new ViewHoler();
            // With a null parent, root layout parameters in the row layout are not applied.
            convertView=mInflater.inflate(R.layout.myself_friendly_adapter,null,false);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder=(ViewHoler)convertView.getTag();
        }

        FriendGroup friendGroup= (FriendGroup) getItem(position);
        return convertView;
    }

    private class ViewHoler{
        TextView mFriendName ; //好友昵称
        TextView mCancel; //取消关注
    }
}
