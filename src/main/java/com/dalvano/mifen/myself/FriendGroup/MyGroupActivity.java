/*
 * Shows one post in full, taken from the launching Intent's serializable extra under COMMENT,
 * drawing the same parts as a MyFriendGroupAdapter row: avatar, name, text, time, thumbnails,
 * liker names and comments. onCreate must call init before getComment, because getComment writes
 * into the views init looks up. The back layout finishes the activity, and tapping a thumbnail
 * opens ImageActivity; nothing here sends data to the server.
 */
package com.dalvano.mifen.myself.FriendGroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifen.shopping.ImageActivity;

import java.util.ArrayList;

public class MyGroupActivity extends Activity {

	private FriendGroupItem friendGroupItem;
	private ImageView mImage;
	private TextView mTitle;
	private TextView mContent;
	private TextView mTime;
	private LinearLayout mLinComment;
	private LinearLayout mLinlayout;
	private LinearLayout mLinGoods;
	private LinearLayout mLinBack;

	/**
	 * Intent key for the post; the adapter's reply click uses the same "comment" string.
	 */
	public static final String COMMENT = "comment";
	private ArrayList<String> likeList = null;

	private ArrayList<CommentModel> replyList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		init();
		Intent intent=getIntent();
		// Must be non-null, since getComment dereferences it at once.
		friendGroupItem = (FriendGroupItem) intent.getSerializableExtra(COMMENT);
		getComment();
	}

	//获取布局
	public void init() {
		mLinlayout = (LinearLayout) findViewById(R.id.ll_dichan_project_pic);
		mImage = (ImageView) findViewById(R.id.iv_dichan_icon);
		mTitle = (TextView) findViewById(R.id.tv_dichan_manager_name);
		mContent = (TextView) findViewById(R.id.tv_dichan_description);
		mTime = (TextView) findViewById(R.id.publish_mood_time);
		mLinGoods = (LinearLayout) findViewById(R.id.like_layout);
		mLinComment = (LinearLayout) findViewById(R.id.ll_pinglun_content);
		mLinBack=(LinearLayout)findViewById(R.id.friend_group_back);
		mLinBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * 跳转过来传递过来的数据
	 */
	public void getComment() {
		
		// Thumbnails are 100 by 100 pixels here; earlier views are cleared only when there is at
		// least one picture to add.
		if (friendGroupItem.getPictureArrayList() != null) {
			final ArrayList<String> pictureArrayList = friendGroupItem
					.getPictureArrayList();
			int dynsize = pictureArrayList.size();
			if (dynsize > 0) {
				mLinlayout.removeAllViews();
				for (int jj = 0; jj < dynsize; jj++) {
					ImageView image = new ImageView(this);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							100, 100);
					image.setLeft(10);
					image.setRight(10);
					image.setPadding(10, 10, 10, 10);
					image.setLayoutParams(layoutParams);
					String imgUrl = pictureArrayList.get(jj);
					Logs.e("图片url" + imgUrl);
					Picasso.with(MyGroupActivity.this).load(imgUrl)
							.placeholder(R.drawable.luanch).into(image);
					image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyGroupActivity.this,
									ImageActivity.class);
							// Passes the whole picture list under "url", whichever thumbnail was
							// tapped.
							intent.putStringArrayListExtra("url",
									pictureArrayList);
							startActivity(intent);
						}
					});
					mLinlayout.addView(image);
				}
			}
		}
		Picasso.with(MyGroupActivity.this)
				.load(friendGroupItem.getPublishMoodPersonHeadImgUrl())
				.into(mImage);
		mTitle.setText(friendGroupItem.getPublishMoodPersonName());
		mContent.setText(friendGroupItem.getPublishMoodContent());
		// Replaces every "T", so "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd HH:mm:ss".
		mTime.setText(friendGroupItem.getPublishMoodTime().replace("T", " "));

		// 点赞

		if (likeList != null) {
			likeList.clear();
		}
		likeList = friendGroupItem.getClickLikePersonName();
		// Liker names are joined with "、", e.g. ["A","B","C"] gives "A、B、C"; the like area is made
		// visible only when at least one name exists, otherwise it keeps the visibility set in the
		// layout.
		if (likeList != null) {
			int size = likeList.size();
			if (size > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < size; i++) {
					String name = likeList.get(i);
					sb.append(name + "、");
				}
				// drop the trailing separator
				String string = sb.substring(0, sb.length() - 1);
				TextView textView = (TextView) mLinGoods
						.findViewById(R.id.like_layout_txt);
				textView.setText(string + "点了赞");
				mLinGoods.setVisibility(View.VISIBLE);
			}
		}
		// 评论回复
		
		if (replyList != null) {
			replyList.clear();
		}
		replyList = friendGroupItem.getCommentContent();
		addMoodList(replyList);
	}

	/**
	 * 添加评论
	 */
	public void addMoodList(ArrayList<CommentModel> replyList) {
		// Rows are rebuilt only for a non-empty list; a null or empty list leaves the comment area
		// as it is, and its visibility is never changed here.
		if (replyList != null) {
			if (replyList.size() > 0) {
				mLinComment.removeAllViews();
				LinearLayout replyLayout;
				for (int i = 0; i < replyList.size(); i++) {
					// attachToRoot false gives the row mLinComment's layout params, and addView
					// below attaches it once.
					replyLayout = (LinearLayout) LayoutInflater.from(
							MyGroupActivity.this).inflate(
							R.layout.item_layout_reply_content, mLinComment,
							false);
					TextView personName = (TextView) replyLayout
							.findViewById(R.id.reply_person_name);
					TextView replyContentText = (TextView) replyLayout
							.findViewById(R.id.reply_content_txt);
					personName.setText(replyList.get(i).getReplyPerson() + ":");
					replyContentText.setText(replyList.get(i)
							.getReplyContent());
					mLinComment.addView(replyLayout);
				}
			}
		}
	}

}
