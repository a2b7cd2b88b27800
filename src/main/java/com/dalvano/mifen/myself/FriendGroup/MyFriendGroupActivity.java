/*
 * Shows the friend-circle feed in a pull-to-refresh list whose header carries the user's avatar,
 * name and a changeable background picture. Every onResume, and every like reported by the
 * adapter, requests page 1 again. A pull gesture runs a short delayed task that raises the page
 * counter and then requests that page. getTopicAsyn fetches JSON off the main thread, turns each
 * post into a FriendGroupItem with its replies, images and likes, and passes the list to
 * initListView, which replaces or appends the adapter's data depending on the page. The background
 * can be picked from the gallery or taken with the camera and cropped. The chosen URI is kept in
 * shared preferences under filePath so that loadBackGround can show it again on the next start.
 */
package com.dalvano.mifen.myself.FriendGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifei.tool.CircleImageView;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.myself.FriendGroup.MyselfFriendGroup.MySelfFriendGroupActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * pageNum, friendGroupItems and the progress dialog field are shared by the refresh task, the
 * network task and initListView, and pageNum decides whether a response replaces or extends the
 * list.
 */
public class MyFriendGroupActivity extends Activity {

    //自定义网络请求地址常量类
    private APP_url mApp = new APP_url();
    // 判断请求码的整形值
    private static int CAMERA_REQUST_CODE = 1;
    /**
     * onActivityResult uses these codes to tell which launched screen returned. The camera result
     * starts a crop, so the camera and crop codes together make up one camera flow.
     */
    private static int GALLERY_REQUST_CODE = 2;
    private static int CROP_REQUST_CODE = 3;
    //第一次进入本Activity时给listView加载数据的adapter
    private MyFriendGroupAdapter mMyFriendGroupAdapter;
    //记录PullToRefreshListView的初次加载数据和下拉加载更多数据时的页码
    private int pageNum = 1;
    //自定义listView的
    private ListView mFriendGroupListView;
    //进度条的dialog
    private Dialog dialog;
    //listView的背景
    private ImageView friendGroupBackGroundImageView;
    //下拉刷新的listView
    private PullToRefreshListView mPullRefreshListView;
    // 记录照片文件的路径
    private String filePath;
    //临时文件的变量
    private String mPictureFile;
    //自定义本地临时图片的名字
    private String localTempImgFileName = "bankgroup.jpg";
    //在手机中创建的文件的名字
    private String localTempImgDir = "com.example";
    // 记录选择照片文件的路径
    private Uri fileUri;
    //头像的url
    private String headPictureImgUrl;
    //懒人常量类
    private SharedPreferences sp;
    //存放adapter数据的arraylist
    private ArrayList<FriendGroupItem> friendGroupItems;

    /**
     * sp is read before the adapter is built because the adapter receives it. The progress dialog
     * shown here stays up until the first feed response reaches initListView or the failure branch
     * of getTopicAsyn.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend_group);
        //将某些常用的数据存放到懒人常量类中，方便更改
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        //实例化自定义的adapter对象，用来给listView配置数据的适配器
        mMyFriendGroupAdapter = new MyFriendGroupAdapter(this, sp, new MyFriendGroupAdapter.FlashLikesCallBack() {
            @Override
            public void isChick() {
                // A like changed on some post, so the feed is reloaded from page 1. With pageNum
                // at 1, initListView replaces the adapter data instead of appending to it.
                pageNum = 1;
                getTopicAsyn(getTime(), pageNum + "", "");
            }
        });
        //显示进度条
        dialog = ProgressUtil.showProgress(MyFriendGroupActivity.this);
        //得到自定义的listView的实例对象
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.myfriend_group_listview);
        //给自定义的listView添加下拉刷新事件
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Builds the current date and time in abbreviated form, shown as the last-updated
                // text on the pull header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                //获取正在下拉的加载更多的refresh的视图
                ILoadingLayout mLoadingLayoutProxy = pullToRefreshBase.getLoadingLayoutProxy();
                //给最后一行设置文本提示，当上滑的时候，将会展示
                mLoadingLayoutProxy.setLastUpdatedLabel(label);
                /**
                 * 只有当正在刷新时，刷新动作才执行
                 */
                if (pullToRefreshBase.isRefreshing()) {
                    // The task below waits, raises pageNum by one, then fetches that page. Each
                    // pull therefore asks for the next older page rather than for newer posts.
                    Logs.e("page----" + pageNum);
                    new GetDataTask().execute();

                }
            }

        });


        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });


        // The inner ListView is the one that receives the header view and the adapter; the
        // pull-to-refresh widget only wraps it.
        mFriendGroupListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(mFriendGroupListView);
       //给自定义的listView添加HeaderView，拥有背景和头像等布局。
        addListViewHeader(mFriendGroupListView);
     //标题栏的点击布局，和跳到朋友圈的发表动态界面。
        initTitle();
    }
    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }


    /**
     * Reads name and image from the launching intent. If either is missing or empty, the matching
     * header view keeps whatever its layout shows, because no Picasso load or setText call is made
     * for it.
     */
    private void addListViewHeader(ListView listView) {
        Intent intent = getIntent();
        //自己的姓名和头像
        String name = intent.getStringExtra("name");
        //获取头像的url
        headPictureImgUrl = intent.getStringExtra("image");
        // attachToRoot is false because addHeaderView attaches the view itself; the list is passed
        // only so the header's layout parameters are resolved against it.
        View headView = LayoutInflater.from(this).inflate(R.layout.headview_friend_group, mFriendGroupListView, false);
        listView.addHeaderView(headView);
        //添加朋友圈的背景
        friendGroupBackGroundImageView = (ImageView) headView.findViewById(R.id.friend_group_bg);
        //添加头像
        CircleImageView friend_group_head_picture = (CircleImageView) headView.findViewById(R.id.friend_group_head_picture);
        TextView nameTextView = (TextView) headView.findViewById(R.id.friend_group_name);
        //设置朋友圈的背景
        loadBackGround();
        //添加头像的URL
        if (!TextUtils.isEmpty(headPictureImgUrl)) {
            Picasso.with(this).load(headPictureImgUrl).placeholder(R.drawable.head).into(friend_group_head_picture);
        }
        if (!TextUtils.isEmpty(name)) {
            nameTextView.setText(name);
        }

        /*
        给朋友圈的头像添加单击事件，点击之后将会跳转到在自己的朋友圈中。
         */
        friend_group_head_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toMyselfHome = new Intent(MyFriendGroupActivity.this, MySelfFriendGroupActivity.class);
                // The stored user id defaults to 0 when the id key was never written.
                toMyselfHome.putExtra("groupid", sp.getInt("id", 0));
                toMyselfHome.putExtra("image", headPictureImgUrl);
                startActivity(toMyselfHome);
            }
        });
        /**
         * 给朋友圈的背景添加单击事件，点击之后可以更改背景，替换成自己喜欢的图片
         */
        friendGroupBackGroundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeBgDialog();
            }
        });

    }

    /**
     * 设置朋友圈的背景
     */
    private void loadBackGround() {
        //使用懒人常量类存储
        String cameraStr = sp.getString("filePath", "");
        // The filePath key holds the last gallery or camera URI string saved in onActivityResult.
        // An empty value means no custom background was chosen yet, so the bundled default image
        // is loaded instead.
        if (!TextUtils.isEmpty(cameraStr)) {
            Uri cameraUri = Uri.parse(cameraStr);
            Picasso.with(this).load(cameraUri).into(friendGroupBackGroundImageView);
        } else {
            Picasso.with(this).load(R.drawable.friend_bg).into(friendGroupBackGroundImageView);
        }

    }


    /**
     * 当单击朋友圈的backgroupImageView控件时，弹出的更换背景的dialog
     */
    public void showChangeBgDialog() {
        // This local dialog shadows the progress-dialog field, so dismiss calls inside the two
        // listeners close only this chooser.
        final Dialog dialog = new Dialog(this, R.style.dialog_no_black_border);
        //去掉自定义的dialog的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.friend_group_change_bg_dialog, null, false);
        //将布局机索引添加到dialog中
        dialog.setContentView(dialogLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialogLayout.findViewById(R.id.pick_picture_album_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_REQUST_CODE);
                dialog.dismiss();
            }
        });

        dialogLayout.findViewById(R.id.pick_picture_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SD卡是否可用
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    // This branch runs only when external storage is mounted. The camera is told
                    // to write its full-size picture to the fixed file from setSaveUri, and
                    // getFilePath reads that same path back after the result.
                    try {

                        Uri uri = setSaveUri();
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                        startActivityForResult(intent, CAMERA_REQUST_CODE);
                        // The chooser is dismissed only after the camera launch succeeds. If
                        // startActivityForResult throws because no app handles the capture intent,
                        // the chooser stays open and a toast is shown.
                        dialog.dismiss();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MyFriendGroupActivity.this, "没有找到储存目录",
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(MyFriendGroupActivity.this, "没有储存卡",
                            Toast.LENGTH_LONG).show();
                }
            }

        });

    }

    /**
     * Only the camera branch checks RESULT_OK. The gallery and crop branches treat a null data
     * intent as a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    /*
    更换朋友圈的背景
     */
        if (requestCode == CAMERA_REQUST_CODE && resultCode == RESULT_OK) {
            // getFilePath copies the captured file into MediaStore and returns that entry's URI,
            // which the crop screen then reads; null when the photo could not be stored.
            fileUri = getFilePath();//得到拍照之后, 图片的URI路径
            if (fileUri == null) {
                Toast.makeText(this, "照片保存失败，请重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both the crop launch and the saving of filePath happen in this call. The saved value
            // is the media-store URI even if cropping is later cancelled or no crop app exists.
            startImageZoom(fileUri);
            //将照片的URI路径记录到懒人常量类中
            sp.edit().putString("filePath", fileUri.toString()).commit();

        } else if (requestCode == GALLERY_REQUST_CODE) {//选择相册

            if (data != null) {
                // The picked image is shown at once, scaled and center-cropped to 720 by 720
                // pixels. Its URI string is saved so that loadBackGround shows it on the next
                // start.
                Uri originalUri = data.getData();
                //使用Picasso来加载图片的资源

                Picasso.with(this).load(originalUri).resize(720, 720).centerCrop().into(friendGroupBackGroundImageView);
                //将照片的URI路径记录到懒人常量类中
                sp.edit().putString("filePath", originalUri.toString()).commit();
            }

        } else if (requestCode == CROP_REQUST_CODE) {
            // The crop request asked for return-data, so the 300 by 300 result arrives as a Bitmap
            // under the data extra. It is only displayed; the preference still holds the
            // media-store URI saved by the camera branch, and loadBackGround loads that on the
            // next start.
            Logs.e("data---------照相机-------" + data);
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitMap = bundle.getParcelable("data");
                    friendGroupBackGroundImageView.setImageBitmap(bitMap);
                    Logs.e("bundle---------" + bundle);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Asks a crop app for a square crop (aspect 1 to 1), scaled to 300 by 300 pixels and returned
     * inline as a Bitmap, with the source URI also given as the output target.
     */
    private void startImageZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, CROP_REQUST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有找到裁剪程序", Toast.LENGTH_SHORT).show();
        }
    }


    //私有方法生成Uri
    private Uri convertUri(Uri contentUri) {
        // Decodes the image behind contentUri into a Bitmap and writes it out through saveBitMap.
        // It returns null when the stream cannot be opened or the save fails.
        Uri uri = null;
        try {
            InputStream is = getContentResolver().openInputStream(
                    contentUri);
            Bitmap bitMap = BitmapFactory.decodeStream(is);
            is.close();

            uri = saveBitMap(bitMap);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Ends with a slash so that saveBitMap can append a file name directly.
     */
    public String getPhotoPath() {
        return Environment.getExternalStorageDirectory() + "/DCIM/";
    }

    /**
     * Creates the DCIM subfolder if needed and returns a file URI for the fixed file name. Every
     * capture therefore overwrites the previous one at the same path.
     */
    private Uri setSaveUri() {
        // Callback方法会将数据保存在Uri路径中，我们需要在Uri中指定文件名
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/" + localTempImgDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 生成保存图片数据的文件的Uri
        file = new File(file, localTempImgFileName);
        Logs.e("file-----" + file);
        Uri uri = Uri.fromFile(file);
        return uri;
    }

    private String getFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String datetime = dateFormat.format(Calendar.getInstance().getTime());
        return localTempImgFileName;
    }

    /**
     * Rebuilds the exact path that setSaveUri gave the camera, so the directory and file name here
     * must stay in step with that method.
     */
    private Uri getFilePath() {
        // Callback方法会将数据保存在Uri路径中，我们需要在Uri中指定文件名
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/" + localTempImgDir + "/" + localTempImgFileName);
        Logs.e("file------wenjian----" + file);
        Uri uri = null;
        try {
            // insertImage answers null when the media store does not take the picture.
            String inserted = MediaStore.Images.Media.insertImage(this
                    .getContentResolver(), file.getAbsolutePath(), null, null);
            if (inserted != null) {
                uri = Uri.parse(inserted);
            }
        } catch (FileNotFoundException e) {
            // A missing capture file ends up here, leaving uri null; onActivityResult handles that
            // the same way as a rejected insert.
            e.printStackTrace();
        }

        return uri;
    }


    /**
     * Writes the bitmap to a file under the photo path and returns its file URI, or null if
     * writing fails. The bitmap is recycled after writing, so the caller must not use it again.
     */
    private Uri saveBitMap(Bitmap bitMap) {
        Uri uri = null;
        // 本地图片存储
        File f = new File(Environment.getExternalStorageDirectory()
                + "/com.example");
        if (!f.exists()) {
            f.mkdirs();
        }
        // picture file name
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String datetime = dateFormat.format(Calendar.getInstance().getTime());
        // The yyyyMMdd pattern yields one eight-digit name per day plus .jpg, so two saves on the
        // same day write to the same file.
        mPictureFile = datetime + ".jpg";
        filePath = getPhotoPath() + mPictureFile;
        Logs.w("filePath" + filePath);
        File tempFile = new File(filePath);
        try {
            // PNG is lossless, so the quality value 10 passed to compress does not change the
            // output.
            FileOutputStream out = new FileOutputStream(tempFile);
            // 压缩图片成文件，即是保存图片到外置存储中
            bitMap.compress(Bitmap.CompressFormat.PNG, 10, out);
            out.flush();
            out.close();
            // Recycling frees the pixel data, so it has to come after compress has written the
            // bytes and the stream is closed.
            bitMap.recycle(); // 将Bitmap对象从内存中释放，释放内存
            uri = Uri.fromFile(tempFile);
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return uri;

    }

    /**
     * PullToReFreshListView的异步下拉刷新的内部类。
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        // Simulates a background job.
        @Override
        protected String[] doInBackground(Void... params) {
            // The one-second sleep keeps the pull header visible for at least that long before the
            // next page is requested.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // Starting from 1 after onResume, the first pull requests page 2 and the second pull
            // requests page 3.
            pageNum = pageNum + 1;
            return null;
        }

        /**
         * Runs on the main thread. It starts the request for the new page and closes the pull
         * header right away, without waiting for that request to finish.
         */
        @Override
        protected void onPostExecute(String[] result) {
            //刷新完成后将返回的最新的数据重新绑定到adapter中，再填充到listView中展示
            getTopicAsyn(getTime(), pageNum + "", "");
            //调用此方法移除PullToRefreshHeaderView或FooterView
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * 将获取的动态数据添加到listView中显示
     */
    private void initListView() {
        Logs.e("num-------" + pageNum + "----friendGroupItems.size()----" + friendGroupItems.size());
        // pageNum decides the outcome. Page 1 replaces the adapter's data, even with an empty
        // list. A later page with items is appended. A later page with no items only shows a
        // toast, for example page 3 returning 0 posts.
        if (pageNum == 1) {
            mMyFriendGroupAdapter.setData(friendGroupItems);
            mFriendGroupListView.setAdapter(mMyFriendGroupAdapter);
        } else if (pageNum > 1 && friendGroupItems.size() > 0) {
            mMyFriendGroupAdapter.addData(friendGroupItems);
            // The adapter is set again after appending, as it is for page 1, so the list binds to
            // it after every data change.
            mFriendGroupListView.setAdapter(mMyFriendGroupAdapter);
        } else if (pageNum > 1) {
            Toast.makeText(this, "已经没有了", Toast.LENGTH_SHORT).show();
        }
        // The progress dialog from onCreate is dismissed here, or in getTopicAsyn when a request
        // returns null.
        dialog.dismiss();
    }

    /**
     * 给好友圈的头部的标题栏设置监听事件，跳到发动态的界面
     */
    private void initTitle() {
        findViewById(R.id.friend_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Opens the publish screen. Coming back triggers onResume, which reloads page 1.
        findViewById(R.id.friend_group_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFriendGroupActivity.this, PublishMoodActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次从发表界面，返回到本界面时，刷新此界面，显示最近发表的一条动态
        pageNum = 1;
        // onResume also runs right after onCreate, so this call is the feed's first load as well.
        // The literal "1" matches the pageNum reset just above.
        getTopicAsyn(getTime(), "1", "");

    }

    /**
     * 获取当前系统的时间
     *
     * @return String time:返回当前系统时间
     */
    public String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 异步请求网络获取数据
     */
    public void getTopicAsyn(final String time, final String page, final String pageSize) {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    // time, page and pageSize go straight to getTopic together with the token
                    // stored under logintoken, which is null when that key was never saved.
                    data = mApp.getTopic(sp.getString("logintoken", null),time,page,pageSize);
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
                // This is null when the request threw in doInBackground: the progress dialog is
                // closed and the user told.
                JSONObject topicData = (JSONObject) o;
                if (topicData != null) {
                    JSONArray array = topicData.getJSONArray("data");
                    Logs.e("array-----haoyou---" + array);
                    int num = array.size();
                    // A new list is built for each response. initListView passes it to setData or
                    // addData, so earlier pages are not kept in this field.
                    friendGroupItems = new ArrayList();
                    // When status is false or the data array is empty, the loop is skipped. The
                    // empty list still reaches initListView, which clears page 1 or shows the
                    // no-more toast for later pages.
                    if(topicData.getBoolean("status") && num>0){
                        for (int i = 0; i < num; i++) {
                            FriendGroupItem friendGroupItem = new FriendGroupItem();
                            JSONObject dt = array.getJSONObject(i);
                            friendGroupItem.setPublishMoodContent(dt.getString("content"));
                            JSONObject member = dt.getJSONObject("member");
                            friendGroupItem.setPublishMoodPersonHeadImgUrl(member.getString("avatar"));
                            friendGroupItem.setPublishMoodPersonName(member.getString("nickName"));
                            friendGroupItem.setPublishMoodTime(dt.getString("createTime"));
                            friendGroupItem.setFriendId(member.getInt("id"));
                            // The poster's id comes from the nested member object, while the post
                            // id comes from the post object itself.
                            friendGroupItem.setTopicId(dt.getInt("id"));
                            //对评论的内容进行解析
                            JSONArray reply = dt.getJSONArray("replies");
                            int no = reply.size();

                            // Replies, images and likes are set on the item only when their arrays
                            // are non-empty, so those item fields stay null otherwise.
                            if(no>0){
                                ArrayList<CommentModel> commentModels = new ArrayList<CommentModel>();
                                // The array only holds each model while it is being filled; the
                                // list given to the item holds the same objects.
                                CommentModel[] commentModel = new CommentModel[no];
                                for (int j = 0; j < no; j++) {
                                    commentModel[j] = new CommentModel();
                                    JSONObject friend = reply.getJSONObject(j);
                                    commentModel[j].setReplyContent(friend.getString("content"));
                                    JSONObject person = friend.getJSONObject("member");
                                    commentModel[j].setReplyPerson(person.getString("nickName"));
                                    commentModels.add(commentModel[j]);
                                }
                                friendGroupItem.setCommentContent(commentModels);
                            }
                            //对配图进行解析
                            JSONArray images = dt.getJSONArray("images");
                            int mm = images.size();
                            if(mm>0){
                                ArrayList<String> pictureArrayList = new ArrayList<String>();
                                for (int k = 0; k <mm; k++) {
                                    Logs.e("-----------------"+images.getString(k));
                                    pictureArrayList.add(images.getString(k));
                                }
                                friendGroupItem.setPictureArrayList(pictureArrayList);
                            }
                            //对点赞人的姓名进行解析
                            JSONArray likes = dt.getJSONArray("likes");
                            int likeNum = likes.size();
                            if(likeNum>0){
                                ArrayList<String> likePersonList = new ArrayList();
                                for (int k = 0; k<likeNum; k++) {
                                    JSONObject likeName = likes.getJSONObject(k);
                                    // Each like entry is an object whose member carries the
                                    // nickName that goes into the list.
                                    JSONObject name = likeName.getJSONObject("member");
                                    likePersonList.add(name.getString("nickName"));
                                }
                                    friendGroupItem.setClickLikePersonName(likePersonList);
                            }
                            if(friendGroupItems != null && friendGroupItem != null){
                                friendGroupItems.add(friendGroupItem);
                            }
                        }

                    }
                    Logs.e("friendGroup-----------"+String.valueOf(friendGroupItems));
                    if (friendGroupItems != null) {
                        initListView();
                    }

                } else {
                    // dialog here is the progress-dialog field, not a chooser dialog, so this ends
                    // the loading spinner started in onCreate.
                    dialog.dismiss();
                    Toast.makeText(MyFriendGroupActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                }

            }

        }.execute();
    }



}
