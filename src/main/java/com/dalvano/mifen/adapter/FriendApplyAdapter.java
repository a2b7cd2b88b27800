/*
 * Adapter for pending friend requests: each row shows the requester's avatar and name plus agree
 * and disagree buttons. Either button removes the row from the list at once, then posts the
 * decision on an AsyncTask through APP_url using the stored login token, and refreshes the list.
 * The server reply is only logged, so the list does not wait for or react to the request's
 * outcome.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifei.tool.CircleImageView;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Friend;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONObject;

/**
 * 类说明  好友申请
 */
public class FriendApplyAdapter extends BaseAdapter {

   private ArrayList<Friend> mFriendList=new ArrayList<Friend>();
    private LayoutInflater mInflater;
private Context mContext;
  SharedPreferences sp;
  APP_url mApp=new APP_url();

    public FriendApplyAdapter(Context context) {
        this.mContext=context;
        // Reads the token from the "token&refreshtoken" preferences file, opened in private mode.
        sp= mContext.getSharedPreferences("token&refreshtoken",Context.MODE_PRIVATE);
        mInflater=LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so the removals made by the buttons also change that list.
     */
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHoler mViewHolder=null;
        if(convertView==null){
            mViewHolder=new ViewHoler();
            convertView=mInflater.inflate(R.layout.item_friend_apply,null,false);
            mViewHolder.mCicleImageView=(CircleImageView)convertView.findViewById(R.id.head_picture_img);
            mViewHolder.mFriendName=(TextView)convertView.findViewById(R.id.friend_name);
            mViewHolder.mAgree=(TextView)convertView.findViewById(R.id.agree);
            mViewHolder.mDisAgree=(TextView)convertView.findViewById(R.id.disagree);

            convertView.setTag(mViewHolder);
        }else{
            mViewHolder=(ViewHoler)convertView.getTag();
        }

        final Friend friend= (Friend) getItem(position);
        // The avatar is fetched only for a non-empty URL, with the launch drawable as placeholder
        // while it loads.
        if(!TextUtils.isEmpty(friend.getImgUrl())){
            Picasso.with(mContext).load(friend.getImgUrl()).placeholder(R.drawable.luanch).into(mViewHolder.mCicleImageView);
        }
        mViewHolder.mFriendName.setText(friend.getFriendName());
        // position is captured at bind time and friend is read before the removal, so the id sent
        // is the tapped row's. After a removal later items shift down, so notifyDataSetChanged
        // must follow to rebind rows: with three requests, agreeing at position 1 moves the former
        // item 2 to index 1, and the rebind gives its buttons position 1.
        mViewHolder.mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFriendList.remove(position);
                dealFriendAsyn(friend.getFriendId(),true);
                notifyDataSetChanged();
            }
        });

        mViewHolder.mDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFriendList.remove(position);
                dealFriendAsyn(friend.getFriendId(),false);
                notifyDataSetChanged();

            }
        });
        return convertView;
    }

    private class ViewHoler{
        TextView mFriendName ; //好友昵称
        TextView mAgree; //同意
        TextView mDisAgree; //不同意
        CircleImageView mCicleImageView;    // 好友头像


    }
    /**
     * id and agree go unchanged to postFriendApply; a ParseException or IOException is printed and
     * leaves the result null.
     */
    public void dealFriendAsyn(final int id, final Boolean agree) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    data= mApp.postFriendApply(sp.getString("logintoken", null), id,agree);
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
                // Only logs the reply, which is null when the request threw; the row has already
                // been removed whatever the result.
                JSONObject dta= (JSONObject) o;
Logs.e("dat----------chuli-----"+dta);

            }
        }.execute();
    }

}
