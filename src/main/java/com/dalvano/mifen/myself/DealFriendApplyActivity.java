/*
 * Lists the friend applications the logged-in user has received. Each time the screen comes to the
 * foreground, onResume fetches the applications from the server with the stored login token and a
 * read flag of true. Each entry becomes a Friend, and initWidgt binds the new list to a fresh
 * FriendApplyAdapter. The back button just finishes the activity.
 */
package com.dalvano.mifen.myself;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cysazo.mefans.R;
import com.dalvano.mifen.adapter.FriendApplyAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Friend;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DealFriendApplyActivity extends Activity {

    private ListView mFriendListView;
    private FriendApplyAdapter mFriendApplyAdapter;
    private ArrayList<Friend> mFriendArrayList;
    APP_url mApp = new APP_url();
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_friend_apply);

        // The logintoken read by dealFriendApply comes from this preferences file.
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        //返回按钮控件
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list every time the activity returns
        // to the foreground.
        dealFriendApply(true);
    }
    /**
     * 初始化listview
     */
    public void initWidgt() {
        // Makes a new adapter on each call, so it must run after mFriendArrayList is filled; it
        // replaces whatever the list view showed before.
        mFriendListView = (ListView) findViewById(R.id.friend_apply_listview);
        mFriendApplyAdapter = new FriendApplyAdapter(DealFriendApplyActivity.this);
        mFriendListView.setAdapter(mFriendApplyAdapter);
        mFriendApplyAdapter.setData(mFriendArrayList);
    }

    /**
     * 处理好友申请
     *
     */
    public void dealFriendApply(final Boolean read) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject dataFriend = null;
                try {
                    // Errors are only printed and give null, which leaves the screen as it was.
                    dataFriend = mApp.getFriendApply(sp.getString("logintoken", null), read);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return dataFriend;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject data = (JSONObject) o;
                if (data != null) {
                    JSONArray array = data.getJSONArray("data");
                    int num = array.size();
                    // Every answer rebuilds the list, so an empty array empties the screen.
                    mFriendArrayList = new ArrayList<Friend>();
                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            Friend mFriend = new Friend();
                            JSONObject friend = array.getJSONObject(i);
                            // Name and avatar come from the nested friend object, but the id
                            // stored below is the outer entry's id, not the nested friend's.
                            JSONObject dtFriend = friend.getJSONObject("friend");
                            String image = dtFriend.getString("avatar");
                            String name = dtFriend.getString("nickName");
                            int id = friend.getInt("id");
                            mFriend.setImgUrl(image);
                            mFriend.setFriendName(name);
                            mFriend.setFriendId(id);
                            mFriendArrayList.add(mFriend);
                        }
                    }
                    // Runs only after a non-null reply, so a failed first fetch leaves the list
                    // view with no adapter.
                    initWidgt();
                }
            }
        }.execute();
    }
}
