/*
 * List adapter for contacts: each row shows a friend's name and phone and an apply button, and
 * tapping the button posts a friend request on an AsyncTask through APP_url. The login token comes
 * from the SharedPreferences passed to the constructor under the key logintoken, and the server
 * reply picks a toast message back on the main thread. setData only swaps the backing list
 * reference; it does not call notifyDataSetChanged itself.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Friend;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONObject;

/**
 * 类说明  好友通讯录
 */
public class ContactFriendAdapter extends BaseAdapter {

   private ArrayList<Friend> mContactList=new ArrayList<Friend>();
    private LayoutInflater mLayoutInflater;
   APP_url mApp=new APP_url();
    private Context mContext;
    private SharedPreferences sp;
    private OngetContactCallback mGetContact;
    public ContactFriendAdapter(Context context , SharedPreferences  sp) {
        mLayoutInflater=LayoutInflater.from(context);
        mContext=context;
        this.sp=sp;
    }
    public void setData(ArrayList<Friend> contact){
    this.mContactList=contact;
    }


    @Override
    public int getCount() {
        return mContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh holder is built on every call; when a row is recycled it is discarded and the
        // holder tagged on the view is used instead.
        ViewHolder mViewHoldr = new ViewHolder();
        if(convertView==null){
            convertView=mLayoutInflater.inflate(R.layout.item_contract,null,false);
            mViewHoldr.mContactName=(TextView)convertView.findViewById(R.id.contact_name);
            mViewHoldr.mContactPhone=(TextView)convertView.findViewById(R.id.contact_phone);
            mViewHoldr.mContactApply=(TextView)convertView.findViewById(R.id.contact_apply);
           convertView.setTag(mViewHoldr);
        }else{
            mViewHoldr=(ViewHolder)convertView.getTag();
        }
        final Friend friend= (Friend) getItem(position);
       mViewHoldr.mContactName.setText(friend.getFriendName());
       final String phone=friend.getCellphone();
       Logs.e("phone----------"+phone);
       mViewHoldr.mContactPhone.setText(phone);
        // The listener is reattached on each bind, so a recycled row's button sends the friend now
        // shown in it rather than the one it held before.
        mViewHoldr.mContactApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFriendAsyn(""+friend.getFriendId(),"11111111111");
            }
        });
        return convertView;
    }

    private class ViewHolder{
      TextView mContactName ; //联系人名字
      TextView mContactPhone; //联系人电话
      TextView mContactApply; //申请添加好友
    }

    public  interface OngetContactCallback{
        public abstract void getContactPhone(String phone);
    }

    public void setmGetContact(OngetContactCallback mGetContact){
        this.mGetContact=mGetContact;
    }

    /**
     * Runs FriendApplyByPost off the main thread and reports back in onPostExecute; friendId
     * arrives as text, built by the click handler from the friend's numeric id.
     */
    public void sendFriendAsyn(final String friendId, final String comment) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // A missing logintoken is passed on as null; a ParseException or IOException
                    // is printed and leaves data null.
                    data= mApp.FriendApplyByPost(sp.getString("logintoken", null),friendId,comment);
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
                // request failed, nothing to report
                if(o==null){
                    return;
                }
                // The reply's status flag chooses which of the two short toast messages is shown.
                if(((JSONObject)o).getBoolean("status")){
                    Toast.makeText(mContext, "\u7533\u8bf7\u5df2\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext, "\u597d\u53cb\u7533\u8bf7\u5df2\u53d1\u9001", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
