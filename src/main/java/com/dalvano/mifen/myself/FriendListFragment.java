/*
 * Shows the signed-in user's friends in a list and lets each row delete a friend. Every resume
 * starts a background fetch that sends the login token read from private preferences. The parsed
 * result replaces the friend list and rebuilds the adapter. A delete request from a row runs in
 * the background and then starts the same fetch, so the list is reloaded from the server after
 * each deletion attempt.
 */
package com.dalvano.mifen.myself;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.adapter.FriendListAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Friend;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FriendListFragment extends Fragment {
    private ListView mFriendListView;
    private FriendListAdapter mFriendListAdapter;
    private ArrayList<Friend> mFriendArrayList;
    private View mFriendList;
    private SharedPreferences sp;
    /**
     * Shared by the fetch and delete tasks; both send the stored login token, or an empty string
     * if none was saved.
     */
    APP_url mApp=new APP_url();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFriendList =inflater.inflate(R.layout.activity_friend_list,container,false);
        // The preferences are opened here so they are ready for onResume, which the lifecycle
        // calls after the view is created and which reads the token.
        sp = getContext().getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        return mFriendList ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the list whenever the screen comes back into view,
        // such as after returning from another screen.
        getFrientAsyn();
    }

    /**
     * Called from the fetch callback once data arrives. It builds a new adapter each time, routes
     * the row callback's friend id to deleteAsyn and hands the adapter the freshly parsed list.
     */
    public void initWidgt(){
        mFriendListView = (ListView) mFriendList.findViewById(R.id.friend_listview);
        mFriendListAdapter = new FriendListAdapter(getActivity(), new FriendListAdapter.FriendCallBack() {
            @Override
            public void getFriendId(int id) {
                Logs.e("id------"+id);
                deleteAsyn(id);
            }
        });
        mFriendListView.setAdapter(mFriendListAdapter);
        mFriendListAdapter.setData(mFriendArrayList);
    }

    //获取好友列表
    public void getFrientAsyn(){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                // Network or parse failures are only logged and leave data null, which
                // onPostExecute treats as nothing to show.
                JSONObject data = null;
                try {
                    data = mApp.getFriend(sp.getString("logintoken",""));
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
                JSONObject listData= (JSONObject) o;
                if (listData !=null){
                    JSONArray arrfriend=listData.getJSONArray("data");
                    Logs.e("arrfriend---------"+arrfriend);
                    int num=arrfriend.size();
                    // an empty result still refreshes the list, e.g. after the last friend was deleted
                    mFriendArrayList=new ArrayList<>();
                    for(int i=0;i<num;i++){
                        Friend mFriend=new Friend();
                        // Each element of the data array wraps the friend under a friend key, and
                        // only its id, nickName and avatar are copied into a Friend.
                        JSONObject frienddata=arrfriend.getJSONObject(i).getJSONObject("friend");
                        mFriend.setFriendId(frienddata.getInt("id"));
                        mFriend.setFriendName(frienddata.getString("nickName"));
                        mFriend.setImgUrl(frienddata.getString("avatar"));
                        mFriendArrayList.add(mFriend);
                    }
                    initWidgt();
                }

            }
        }.execute();
    }

    //删除好友
    public void deleteAsyn(final int id){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    data = mApp.deleteFriend(sp.getString("logintoken",""),id);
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
                getFrientAsyn();
            }
        }.execute();
    }

}
