/*
 * Shows one post passed in under the COMMENT extra and lets the user send a reply to it. onCreate
 * first binds the views in init. It then reads the FriendGroupItem, and getComment fills the
 * pictures, avatar, name, text, time, likes and existing replies from it. Pressing the reply
 * button shows a progress dialog, and replyAsyn posts the topic id and typed text on a background
 * task, closing the screen on success.
 */
package com.dalvano.mifen.myself.FriendGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.shopping.ImageActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONObject;

/**
 * @ClassName: ReplyCommentActivity
 * @Description: 回复评论
 * 
 */
public class ReplyCommentActivity extends Activity {

	private LinearLayout mLinlayout;
	private ImageView mImage;
	private TextView mTitle;
	private TextView mContent, mTime;
	private LinearLayout mLinGoods;
	private LinearLayout mLinComment, mLinBack;
	
	//回复按钮
	private Button mReply;
	//输入框
	private EditText mEditTxt;
	
	
	private SharedPreferences sp;
	private APP_url mApp = new APP_url();
	private Dialog dialog;

	
	public static final String COMMENT="comment";
	private FriendGroupItem friendGroupItem;
	private ArrayList<String> likeList = null;
	private ArrayList<CommentModel> replyList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		// init must run first because getComment writes into the views it looks up;
		// friendGroupItem is assigned before getComment reads it, and the reply button reads it
		// later.
		init();
		//得到上个界面传来的数据
		friendGroupItem=(FriendGroupItem) getIntent().getSerializableExtra(COMMENT);
		getComment();
		

	}


	/**
	 * 实例化控件
	 */
	public void init(){
		mReply=(Button) findViewById(R.id.tijiao_reply);
		mEditTxt=(EditText) findViewById(R.id.reply_comment);
		
		mLinlayout = (LinearLayout) findViewById(R.id.ll_dichan_project_pic);
		mImage = (ImageView) findViewById(R.id.iv_dichan_icon);
		mTitle = (TextView) findViewById(R.id.tv_dichan_manager_name);
		mContent = (TextView) findViewById(R.id.tv_dichan_description);
		mTime = (TextView) findViewById(R.id.publish_mood_time);
		mLinGoods = (LinearLayout) findViewById(R.id.like_layout);
		mLinComment = (LinearLayout) findViewById(R.id.ll_pinglun_content);
		mLinBack=(LinearLayout) findViewById(R.id.friend_group_back);
		mLinBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is created here, before the task starts, and is dismissed in
				// onPostExecute.
				dialog = ProgressUtil.showProgress(ReplyCommentActivity.this);
				String comment = mEditTxt.getText().toString();
				replyAsyn(""+friendGroupItem.getTopicId(),comment);
			}
		});
	}
	
	/**
	 * 得到数据
	 */
	public void getComment(){
		// Each picture URL becomes a 100 by 100 thumbnail loaded by Picasso with a placeholder.
		// Tapping any thumbnail opens ImageActivity with the full URL list under "url", not just
		// the tapped picture.
		if(friendGroupItem.getPictureArrayList()!=null){
			final ArrayList<String> pictureArrayList = friendGroupItem.getPictureArrayList();
			int size=pictureArrayList.size();
			if (size>0) {
				// Old thumbnails are cleared only when there is at least one new picture to show.
				mLinlayout.removeAllViews();
				for (int i = 0; i <size; i++) {
					ImageView image = new ImageView(this);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(100, 100);
					image.setLeft(10);
					image.setRight(10);
					image.setPadding(10, 10, 10, 10);
					image.setLayoutParams(layoutParams);
					String imgUrl = pictureArrayList.get(i);
					Logs.e("图片url"+imgUrl);
					Picasso.with(ReplyCommentActivity.this).load(imgUrl).placeholder(R.drawable.luanch).into(image);
					/**点击图片*/
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ReplyCommentActivity.this, ImageActivity.class);
							intent.putStringArrayListExtra("url", pictureArrayList);
							startActivity(intent);
						}
					});
					mLinlayout.addView(image);
				}
			}
		}
		Picasso.with(this).load(friendGroupItem.getPublishMoodPersonHeadImgUrl()).into(mImage);
		mTitle.setText(friendGroupItem.getPublishMoodPersonName());
		mContent.setText(friendGroupItem.getPublishMoodContent());
		// A timestamp with a T between the date and the time is shown with a space there instead.
		mTime.setText(friendGroupItem.getPublishMoodTime().replace("T", " "));
		if (likeList != null) {
			likeList.clear();
		}
		likeList = friendGroupItem.getClickLikePersonName();
		if(likeList!=null){
			int likeNum=likeList.size();
			if(likeNum>0){
				// Appends each name followed by 、 and then drops the trailing one, so names A and
				// B give "A、B点了赞". The like row is made visible only when at least one name
				// exists.
				StringBuffer sb=new StringBuffer();
				for (int i = 0; i < likeNum; i++) {
					String name=likeList.get(i);
					sb.append(name+"、");
				}
				// 去掉末尾的分隔符
				sb.deleteCharAt(sb.length()-1);
				TextView textView=(TextView) mLinGoods.findViewById(R.id.like_layout_txt);
				textView.setText(sb+"点了赞");
				mLinGoods.setVisibility(View.VISIBLE);
			}
		}
		if(replyList!=null){
			replyList.clear();
		}
		// addMoodList renders these replies and keeps the existing rows when the list is null or
		// empty.
		replyList =friendGroupItem.getCommentContent();// 回复内容
		addMoodList(replyList );
	}

	/**
	 * Replaces mLinComment's rows with one row per reply. Null or empty lists leave it as it is.
	 */
	public void addMoodList(ArrayList<CommentModel> replyList) {
		if (replyList != null && replyList.size() > 0) {
			mLinComment.removeAllViews();
			for (int i = 0; i < replyList.size(); i++) {
				// Inflating against mLinComment with attachToRoot false gives the row layout
				// params from that parent; addView below attaches it.
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_layout_reply_content, mLinComment, false);
				TextView replyName = (TextView) layout.findViewById(R.id.reply_person_name);
				TextView replyTxt = (TextView) layout.findViewById(R.id.reply_content_txt);
				String str = replyList.get(i).getReplyPerson();// 名称
				String content = replyList.get(i).getReplyContent(); // 内容
				replyName.setText(str + ":");
				replyTxt.setText(content);

				mLinComment.addView(layout);
			}
		}
	}
	/**
	 * 提交回复
	 */
	public void replyAsyn( final String id, final String content){
		// Sends the stored login token, the topic id and the reply text through mApp.postTopic off
		// the main thread. An exception is printed and yields null, which onPostExecute shows as a
		// failure.
		new AsyncTask<Object, Object, Object>() {
			
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject object = null;
				try {
					 object = mApp.postTopic(sp.getString("logintoken",
							null), id,content);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return object;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject data=(JSONObject) result;
				dialog.dismiss();
				Logs.e("data-----回复----"+data);
				// Only a non-null reply whose "status" is true closes the screen; otherwise the
				// typed text stays for another try.
				if(data != null && data.getBoolean("status")){
					Toast.makeText(ReplyCommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ReplyCommentActivity.this, "提交回复失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
	}
}
