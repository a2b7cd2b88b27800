/*
 * Loads the topics of one group (id from the "groupid" extra) into a pull-to-refresh list whose
 * header shows the avatar URL passed as the "image" extra. Every load goes through
 * getMyInfoComment, which calls APP_url.getTopic off the main thread with the stored login token,
 * turns the JSON into FriendGroupItem objects and hands them to initListViewData. The shared
 * pageNum field decides there whether a result replaces or extends the adapter's list. onResume
 * and a confirmed delete both load page 1 again, while each pull raises pageNum and loads that
 * page.
 */
package com.dalvano.mifen.myself.FriendGroup.MyselfFriendGroup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.utils.CustomDialog;
import com.utils.Logs;
import com.dalvano.mifei.tool.CircleImageView;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.myself.FriendGroup.CommentModel;
import com.dalvano.mifen.myself.FriendGroup.FriendGroupItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 我的朋友圈
 */
public class MySelfFriendGroupActivity extends Activity{

    /**
     * Inner ListView taken from the pull-to-refresh wrapper; the header view and the adapter are
     * attached to it, not to the wrapper.
     */
    private ListView myself_friend_listview;
    private MySelfFriendGroupAdapter  myfriendAdapter;
    private SharedPreferences sp;
    /**
     * Group id from the intent, 0 when the extra is absent; every load uses it, including the
     * reload after a topic is deleted.
     */
    private int id;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Page the next response is treated as: 1 replaces the list, anything above 1 appends.
     * GetDataTask raises it on a background thread, and onResume and delTopicAsyn reset it.
     */
    private int pageNum=1;
    private APP_url mApp= new APP_url();
    /**
     * Items of the latest response only; a new list is built on every non-null response, and on
     * page 1 this list object itself is handed to the adapter.
     */
    private ArrayList<FriendGroupItem> friendGroupItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_self_friend_group);

        // Each request reads "logintoken" from this file and passes null on to APP_url when it has
        // not been stored.
        sp = getSharedPreferences("token&refreshtoken",MODE_PRIVATE);
        id=getIntent().getIntExtra("groupid",0);
        initTitle();
        initListVIew();
    }

    private void initTitle() {
        findViewById(R.id.myself_friend_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
            // Every return to the foreground drops appended pages and shows the first page again.
            pageNum=1;
        // Empty strings are sent for page and pageSize here, rather than "1".
        getMyInfoComment(id,"","");
    }
    private void initListVIew() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.myself_friend_listview);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Time of this pull, shown by the refresh header as the last-updated label.
                String label = DateUtils.formatDateTime(getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new GetDataTask().execute();

            }

        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        myself_friend_listview = mPullRefreshListView.getRefreshableView();

        registerForContextMenu(myself_friend_listview);
        // Added here, before initListViewData first sets an adapter, because older ListView
        // versions refuse headers added after setAdapter.
        View headView=getHeadView(myself_friend_listview);
        if (headView!=null){
            myself_friend_listview.addHeaderView(headView);
        }

    }

    /**
     * The adapter is built on the first load and kept, so later pages are added to it. Page 1
     * sets the list (an empty page 1 empties it), a later page with items appends, and a later
     * page with none shows a toast.
     */
    private void initListViewData() {

        // Created once and kept, so later pages can append to its list; its delete callback
        // receives the topic id of the tapped row and only opens the confirmation dialog.
        if (myfriendAdapter == null) {
        myfriendAdapter=new MySelfFriendGroupAdapter(this, new MySelfFriendGroupAdapter.DelCallBack() {
            @Override
            public void getDelId(int id) {

                dialog(id);


            }
        });
        }
        if(pageNum==1){
            myfriendAdapter.setData(friendGroupItems);
            myself_friend_listview.setAdapter(myfriendAdapter);

        }else if(pageNum>1&&friendGroupItems.size()>0){
            myfriendAdapter.addData(friendGroupItems);
            myself_friend_listview.setAdapter(myfriendAdapter);

        }else if(pageNum>1){

            // Reached when a later page comes back empty or with a false status; pageNum is not
            // lowered, so after an empty page 3 the next pull asks for page 4.
            Toast.makeText(this, "已经没有了", Toast.LENGTH_SHORT).show();
        }



    }
    /**
     * 删除说说的对话框
     */
    protected void dialog(final int id) {
        // The positive button starts the delete request and closes the dialog; the negative button
        // only closes it.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageText("确认删除吗？");
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除请求
                delTopicAsyn(id);
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    /**
     * Sends deleteTopic with the token and topic id off the main thread; the reply is not
     * inspected, so the list is reloaded even when the request failed.
     */
    public void delTopicAsyn(final int id){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object... params) {

                JSONObject mJsonObject=null;
                try{
                    // A ParseException or IOException is printed and null returned; onPostExecute
                    // reloads in either case.
                    mJsonObject=mApp.deleteTopic(sp.getString("logintoken",null),id);
                } catch (ParseException e){
                    e.printStackTrace();
                } catch (IOException e){
                    e.printStackTrace();
                }

                return mJsonObject;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // reload the group's topics, not the deleted topic's id, as a first page that
                // replaces the list
                pageNum=1;
                getMyInfoComment(MySelfFriendGroupActivity.this.id,"","") ;
            }
        }.execute();
    }

    /**
     * Inflated against the list for its layout parameters but not attached, since addHeaderView
     * attaches it. Only the round avatar is filled in, from the "image" extra.
     */
    public View getHeadView(ListView myself_friend_listview){
        View headView= LayoutInflater.from(this).inflate(R.layout.headview_myself_friendgroup,myself_friend_listview,false);
        ImageView friend_group_bg= (ImageView) headView.findViewById(R.id.friend_group_bg);
        CircleImageView friend_group_head_picture= (CircleImageView) headView.findViewById(R.id.friend_group_head_picture);
        TextView    friend_group_name= (TextView) headView.findViewById(R.id.friend_group_name);
        //设置图片
        String image=getIntent().getStringExtra("image");

        Logs.e("image---geren--"+image);
        // With a null or empty URL the avatar keeps the layout's own image; otherwise Picasso
        // loads it asynchronously.
        if(!TextUtils.isEmpty(image)){
            Picasso.with(this).load(image).into(friend_group_head_picture);

        }

        return headView;
    }
    /**
     * Fetches one page of the group's topics with the stored token. page and pageSize are passed
     * on as strings, and an empty page is what onResume and the post-delete reload send.
     */
    public void getMyInfoComment(final   int id,final String page,final String pageSize ){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object... params) {

                JSONObject mJsonObject=null;
                try{
                    mJsonObject=mApp.getTopic(sp.getString("logintoken",null), id,page, pageSize);
                } catch ( ParseException e){
                    e.printStackTrace();
                } catch ( IOException e){
                    e.printStackTrace();
                }

                return mJsonObject;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Null when getTopic threw or returned nothing; then neither the list nor
                // friendGroupItems changes.
                JSONObject object = (JSONObject) o;
                if (object != null) {
                    // The response must carry a "data" array even when status is false, because it
                    // is read before status is checked.
                    JSONArray data=object.getJSONArray("data");
                    int length=data.size();
                    // Every response rebuilds friendGroupItems; only a true status with at least
                    // one entry fills it.
                    friendGroupItems = new ArrayList<FriendGroupItem>();
                    if(object.getBoolean("status")&&length>0){

                        // Each entry needs content, member.avatar, member.nickName, createTime and
                        // an integer id; replies, images and likes must be arrays, possibly empty.
                        for (int i=0;i<length;i++){
                            FriendGroupItem friendGroupItem=new FriendGroupItem();
                            JSONObject dt=data.getJSONObject(i);

                            friendGroupItem.setPublishMoodContent(dt.getString("content"));
                            JSONObject member=dt.getJSONObject("member");
                            friendGroupItem.setPublishMoodPersonHeadImgUrl(member.getString("avatar"));
                            friendGroupItem.setPublishMoodPersonName(member.getString("nickName"));

                            friendGroupItem.setPublishMoodTime(dt.getString("createTime"));
                            friendGroupItem.setTopicId(dt.getInt("id"));

                            JSONArray replies=dt.getJSONArray("replies");
                            int lenRepl=replies.size();
                            // The comment list is set only when the topic has replies, so a topic
                            // without replies never gets one.
                            if(lenRepl>0){
                                ArrayList<CommentModel> commentModels=new ArrayList<CommentModel>();

                                // The array and commentModels hold the same objects; only the list
                                // is stored on the item.
                                CommentModel []  commentModel=new CommentModel[lenRepl];
                                for(int j=0;j<lenRepl;j++){
                                    commentModel[j]=new CommentModel();
                                    JSONObject  friend=replies.getJSONObject(j);
                                    commentModel[j].setReplyContent(friend.getString("content"));
                                    JSONObject person=friend.getJSONObject("member");
                                    commentModel[j].setReplyPerson(person.getString("nickName"));
                                    commentModels.add(commentModel[j]);
                                }
                                friendGroupItem.setCommentContent(commentModels);
                            }

                            JSONArray images=dt.getJSONArray("images");
                            int lenImage=images.size();
                            // Image entries are taken as plain URL strings, in response order; the
                            // adapter shows only the first.
                            if(lenImage>0){
                                ArrayList<String> pictureArrayList=new ArrayList<String>();

                                for (int k=0;k<lenImage;k++){
                                    Logs.e("-----------------"+images.getString(k));
                                    pictureArrayList.add(images.getString(k));
                                }

                                friendGroupItem.setPictureArrayList(pictureArrayList);

                            }
                            JSONArray likes=dt.getJSONArray("likes");
                            int lenLike=likes.size();
                            // Only the nickname of each liker is kept, read from its nested
                            // "member" object.
                            if(lenLike>0){
                                ArrayList<String> likePersonList=new ArrayList<String>();
                                for (int k=0;k<lenLike;k++){
                                    JSONObject likeName=likes.getJSONObject(k);
                                    JSONObject name=likeName.getJSONObject("member");
                                    likePersonList.add(name.getString("nickName"));

                                }
                                friendGroupItem.setClickLikePersonName(likePersonList);
                            }
                            if(friendGroupItems !=null&&friendGroupItem!=null){
                                friendGroupItems.add(friendGroupItem);

                            }
                        }



                    }
                    Logs.e("friendGroup-----------"+friendGroupItems);

                    // Every answered request reaches the list.
                    initListViewData();

                }

            }
        }.execute();
    }

    /**
     * Pull handler: waits one second off the main thread, raises pageNum, then requests that page.
     * Every pull advances the page, so the first pull after onResume loads page 2 and appends it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // An interruption only shortens the wait; pageNum is still raised.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            pageNum++;

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            getMyInfoComment(id,pageNum+"","");
            // The refresh indicator stops as soon as the request has started, not when its
            // response arrives.
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }


}
