/*
 * Lets the user find other users and send them friend requests in three ways: a typed account
 * search, matching the phone's contacts against the server, and a QR code. A search sends the
 * typed text to the server through APP_url and lists matches in MyfriendAdapter, whose buttons
 * send a request. The contacts button reads the phone numbers of the contacts, posts them with the
 * login token, and lists the registered ones through ContactFriendAdapter. The profile row encodes
 * the stored user id into a QR bitmap shown in a dialog, and the scan button opens
 * CaptureActivity. Server calls run in AsyncTask background work and update views in
 * onPostExecute, reading the token from the shared preferences sp.
 */
package com.dalvano.mifen.myself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.MyListView;
import com.dalvano.mifen.adapter.ContactFriendAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Contact;
import com.dalvano.model.Friend;
import com.zxing.android.CaptureActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Also serves as ContactFriendAdapter's callback, receiving a phone number back through
 * getContactPhone.
 */
public class AddFriendActivity extends Activity implements View.OnClickListener, ContactFriendAdapter.OngetContactCallback {
    private EditText mAddFriendEdit;
    private ImageView mBackBtn;
    /**
     * Holds the latest non-empty search result; it is replaced only when a search returns at least
     * one member.
     */
    private ArrayList<Friend> friendList;
    private MyfriendAdapter adapter;
    private MyListView myListFriend;
    /**
     * Registered users matched from the contacts, rebuilt on each reply whose data array is not
     * empty.
     */
    private ArrayList<Friend> friendListitem;
    private SharedPreferences sp;
    APP_url mApp = new APP_url();
    private String mSearchInfo;
    TextView mSearchBtn;

    private MyListView mListView;
    private ContactFriendAdapter mContactFriendAdapter;
    private ArrayList<Contact> mContactList;
    private String TAG = "tag";
    /**
     * Phone numbers collected from the contacts, added in step with mContactList; this is the
     * payload posted to the server.
     */
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        initWidget();
        findViewById(R.id.contract_friend_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh lists on each tap, so pressing the button again reads the contacts from
                // scratch rather than appending to the last run.
                mContactList = new ArrayList<Contact>();
                list = new ArrayList<String>();
                initListView();
            }
        });

    }

    /**
     * 初始化控件
     */
    private void initListView() {
        mListView = (MyListView) findViewById(R.id.contract_friend_listview);
        //初始化适配器
        mContactFriendAdapter = new ContactFriendAdapter(AddFriendActivity.this, sp);
        //获取通讯录好友
        readAllContacts();
    }

    @Override
    public void getContactPhone(String phone) {
        // Puts the phone handed back by ContactFriendAdapter into the search box, so a following
        // tap on search looks it up.
        mAddFriendEdit.setText(phone);
        Toast.makeText(AddFriendActivity.this, phone, Toast.LENGTH_SHORT).show();

    }

    /**
     * 获取通讯录好友列表
     */
    public void getFriendListAsyn(final ArrayList<String> list) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    // A ParseException or IOException is only printed, leaving data null, and
                    // onPostExecute then does nothing.
                    data = mApp.getPhonelist(sp.getString("logintoken", null), list);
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
                JSONObject dt = (JSONObject) o;
                Logs.e("dttdtdtttdttd----" + dt);
                // Only a non-null reply with status true is used; a false status shows nothing.
                if (dt!=null) {
                    if (dt.getBoolean("status")) {
                        JSONArray array = dt.getJSONArray("data");
                        int num = array.size();
                        if (num > 0) {
                            friendListitem = new ArrayList<Friend>();
                            for (int i = 0; i < num; i++) {
                                JSONObject object = array.getJSONObject(i);
                                Friend friend = new Friend();
                                friend.setFriendId(object.getInt("id"));
                                friend.setCellphone(object.getString("cellPhone"));
                                friend.setImgUrl(object.getString("avatar"));
                                friend.setFriendName(object.getString("nickName"));
                                friendListitem.add(friend);
                            }
                            // The adapter is attached first, then setData hands it the new list.
                            mListView.setAdapter(mContactFriendAdapter);
                            mContactFriendAdapter.setData(friendListitem);
                        }else {
                            Toast.makeText(AddFriendActivity.this, "目前没有通讯录好友",Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        }.execute();
    }

    /**
     * 获取本地联系人
     */
    public void readAllContacts() {
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int idIndex = 0;
        int nameIndex = 0;
        //如果联系人不为空
        if (cursor.getCount() > 0) {
            // Column indexes are looked up only when rows exist; with no rows the loop below never
            // runs, so the default 0 is never read.
            idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        } else {
            Toast.makeText(this, "联系人为空!", Toast.LENGTH_SHORT).show();
        }

        while (cursor.moveToNext()) {
            String id = cursor.getString(idIndex);
            String name = cursor.getString(nameIndex);

            Log.i(TAG, id);
            Log.i(TAG, name);
            // The phone rows of each contact are queried by its _ID, so a contact with two numbers
            // yields two Contact entries with the same name.
            Cursor cursor_phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
            int phoneNum_id = 0;
            if (cursor_phone.getCount() > 0) {
                phoneNum_id = cursor_phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            }

            while (cursor_phone.moveToNext()) {
                String phone = cursor_phone.getString(phoneNum_id);
                Log.i(TAG, phone);
                Contact contact = new Contact();
                contact.setName(name);
                contact.setPhone(phone);
                //将当前的联系人对象添加至集合中
                if (!mContactList.contains(contact)) {
                    // list is appended only together with mContactList, so a Contact that equals
                    // one already held adds no phone to the payload.
                    mContactList.add(contact);
                    list.add(phone);
                }
            }
            // Each per-contact cursor is closed before the next contact, so only one phone cursor
            // is open at a time.
            cursor_phone.close();

            Cursor cursor_email = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
            int email_idIndex = 0;
            if (cursor_email.getCount() > 0) {
                email_idIndex = cursor_email.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            }
            while (cursor_email.moveToNext()) {
                String email = cursor_email.getString(email_idIndex);
                Log.i(TAG, email);
            }
            cursor_email.close();
        }
        cursor.close();
        String jsonarray = JSONArray.fromObject(list).toString();
        JSONArray jActorArray = JSONArray.fromObject(list);
        // The server lookup starts after the contact cursor is closed, and it runs even when list
        // is empty.
        getFriendListAsyn(list);
    }

    private void initWidget() {
        // initQRcode only registers click listeners, which read sp when clicked, so assigning sp
        // after it still has sp ready before any click.
        initQRcode();
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mAddFriendEdit = (EditText) findViewById(R.id.add_friend_ed);
        mSearchBtn = (TextView) findViewById(R.id.search_btn);
        // The search adapter is created now but attached to myListFriend only after a search
        // returns members.
        adapter = new MyfriendAdapter(this);
        myListFriend = (MyListView) findViewById(R.id.search_friend_listview);
        mBackBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
    }

    private void initQRcode() {
        initQrcodeWidget();
    }

    private void initQrcodeWidget() {
        initCreateMyQrcode();
        initScanQRcodeAddFriend();
    }

    private void initScanQRcodeAddFriend() {
        TextView mQrcodeBtn = (TextView) findViewById(R.id.eqcode_friend_btn);
        mQrcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraScanerQRcode();
            }
        });
    }

    private void initCreateMyQrcode() {
        LinearLayout mMyQRcodeLayout = (LinearLayout) findViewById(R.id.my_qrcode);
        mMyQRcodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the default for a missing entry, so without a stored id no code is shown.
                int id = sp.getInt("id", 0);
                if (id != 0) {
                    // The QR payload is the id as decimal text, e.g. id 42 gives "42".
                    String userId = "" + id;
                    Bitmap myQrCodeImage = createQRcodeImage(userId);
                    // createQRImage returns null on empty text or an encoding error, and in that
                    // case no dialog opens.
                    if (myQrCodeImage != null) {
                        showQRcodeDialog(myQrCodeImage);
                    }
                }
            }
        });
    }

    private void startCameraScanerQRcode() {
        Intent in = new Intent(AddFriendActivity.this, CaptureActivity.class);
        startActivity(in);
    }

    private void showQRcodeDialog(Bitmap myQrCodeImage) {
        Dialog dialog = new Dialog(AddFriendActivity.this, R.style.dialog_no_black_border);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout dialog_show_qrcode_layout =
                (LinearLayout) LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.dialog_show_qrcode,
                        null, false);
        ImageView headPicture = (ImageView) dialog_show_qrcode_layout.findViewById(R.id.user_name_head_picture);
        TextView name = (TextView) dialog_show_qrcode_layout.findViewById(R.id.user_name);
        // Falls back to the default name when no username is stored; the avatar is loaded only
        // when a non-empty URL was saved.
        String nameStr = sp.getString("username", "名字");
        String userImageurl = sp.getString("userimage", "");
        if (!TextUtils.isEmpty(userImageurl)) {
            Picasso.with(AddFriendActivity.this).load(userImageurl).into(headPicture);
        }
        if (!TextUtils.isEmpty(nameStr)) {
            name.setText(nameStr);
        }
        // 显示二维码
        ImageView show_my_qrcode = (ImageView) dialog_show_qrcode_layout.findViewById(R.id.show_my_qrcode);
        show_my_qrcode.setImageBitmap(myQrCodeImage);
        dialog.setContentView(dialog_show_qrcode_layout);
        // A tap outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private Bitmap createQRcodeImage(String userId) {
        // 500 by 500 pixels, so the bitmap holds 250,000 ARGB pixels.
        Bitmap qrCodeImage = createQRImage(userId, 500, 500);
        return qrCodeImage;
    }

    public Bitmap createQRImage(String url, final int width,
                                final int height) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // UTF-8 is set as the character set so text outside ASCII encodes the same way on
            // every device.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, width, height, hst);
            // 二维矩阵转为一维像素数组
            int[] pixels = new int[width * height];

            // Row-major fill: pixel (x, y) goes to index y * width + x, so in a 500-wide image the
            // point (3, 2) lands at 1003. Set modules become opaque black and the rest opaque
            // white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back and search buttons route here; the other views set their own listeners.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search_btn:
                mSearchInfo = mAddFriendEdit.getText().toString();
                // An empty search box shows a prompt instead of calling the server.
                if (mSearchInfo != "" && !mSearchInfo.equals("")) {
                    getFriendAsyn(mSearchInfo);
                } else {
                    Toast.makeText(AddFriendActivity.this, "请输入搜索账号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 按条件查询-------好友列表
     *
     * @param name 搜索账号
     */
    public void getFriendAsyn(final String name) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    // Searches by the typed text, with the other two query arguments passed as
                    // empty strings.
                    data = mApp.getSearch(sp.getString("logintoken", null), name, "", "");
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
                JSONObject have = (JSONObject) o;
                if (have != null) {
                    JSONArray members = have.getJSONArray("data");
                    // A reply with no data array leaves the shown list as it was.
                    if (members != null) {
                        int num = members.size();
                        if (num > 0) {
                            myListFriend.setVisibility(View.VISIBLE);
                            friendList = new ArrayList<Friend>();
                            for (int i = 0; i < members.size(); i++) {
                                Friend friend = new Friend();
                                JSONObject friendData = members.getJSONObject(i);
                                // avatar is optional in a search result, while nickName and id are
                                // read for every member.
                                if (friendData.containsKey("avatar")) {
                                    friend.setImgUrl(friendData.getString("avatar"));
                                }
                                friend.setFriendName(friendData.getString("nickName"));
                                friend.setFriendId(friendData.getInt("id"));
                                friendList.add(friend);
                            }
                        } else {
                            // On no match, friendList keeps the previous search's result, and that
                            // result is set on the adapter again below.
                            Toast.makeText(AddFriendActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // friendList stays null until the first search that finds someone, so nothing
                    // is attached before then.
                    if (friendList != null) {
                        adapter.setData(friendList);
                        myListFriend.setAdapter(adapter);
                    }
                }
            }

        }.execute();
    }

    /**
     * 添加好友-----申请加好友
     *
     * @param friendId 好友ID
     * @param comment  验证
     */
    public void sendFriendAsyn(final String friendId, final String comment) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    // Posts a friend request for friendId with the given verification text and the
                    // login token.
                    data = mApp.FriendApplyByPost(sp.getString("logintoken", null), friendId, comment);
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
                JSONObject sta = (JSONObject) o;
                if (sta == null) {
                    // A failed call yields null and shows nothing.
                    return;
                }
                if (sta.getBoolean("status")) {
                    Toast.makeText(AddFriendActivity.this, "申请已发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    // A false status shows the server's msg when present, otherwise nothing.
                    if (sta.containsKey("msg")) {
                        String msg = sta.getString("msg");
                        Toast.makeText(AddFriendActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Lists search results. Each row's button sends a friend request through the activity's
     * sendFriendAsyn, which is why this is an inner, non-static class.
     */
    public class MyfriendAdapter extends BaseAdapter {

        private ArrayList<Friend> list;
        private Context context;

        public MyfriendAdapter(Context context) {
            this.context = context;
        }

        public void setData(ArrayList<Friend> list) {
            this.list = list;
            // notifyDataSetChanged makes an already attached list view redraw with the new
            // results.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // list is null until setData, which getFriendAsyn calls before attaching the adapter.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.friend_num, null);
                viewHolder.img = (ImageView) view.findViewById(R.id.tv1);
                viewHolder.friendTxt = (TextView) view.findViewById(R.id.friend_info_txt);
                viewHolder.addFriend = (Button) view.findViewById(R.id.friend_apply_btn);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Friend item = (Friend) getItem(i);
            viewHolder.friendTxt.setText(item.getFriendName());
            if (!TextUtils.isEmpty(item.getImgUrl())) {
                // Picasso shows img1 while the avatar loads; no load starts when the URL is empty.
                Picasso.with(context).load(item.getImgUrl()).placeholder((R.drawable.img1)).into(viewHolder.img);

            }
            // Set on each bind so a recycled row sends the request for the friend it now shows.
            viewHolder.addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The friend id is sent as decimal text, and the verification argument is a
                    // fixed string.
                    sendFriendAsyn(String.valueOf(item.getFriendId()), "11111111111111");

                }
            });
            return view;
        }

        public class ViewHolder {
            ImageView img;
            TextView friendTxt;
            Button addFriend;


        }
    }
}
