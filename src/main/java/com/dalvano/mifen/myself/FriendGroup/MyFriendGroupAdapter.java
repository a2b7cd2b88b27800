/*
 * Binds a list of posts (FriendGroupItem) to list rows, drawing each post's avatar, name, text,
 * time, picture thumbnails, liker names and comments. The owner supplies posts through setData or
 * addData, and getView redraws a recycled row from one item, clearing the picture and comment
 * containers before filling them. Tapping a thumbnail, the avatar or the reply label starts
 * another activity. Tapping the like label runs likesFriendAsyn, which posts the like off the UI
 * thread and, on success, calls the FlashLikesCallBack given to the constructor so the owner can
 * reload.
 */
package com.dalvano.mifen.myself.FriendGroup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.mifen.myself.FriendGroup.MyselfFriendGroup.MySelfFriendGroupActivity;
import com.dalvano.mifen.shopping.ImageActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONObject;

public class MyFriendGroupAdapter extends BaseAdapter {
	private Context mContext;;
	private ArrayList<FriendGroupItem> friendGroupItems;
	/**
	 * Network client used only by likesFriendAsyn, one per adapter.
	 */
	APP_url mApp= new APP_url();
	private FlashLikesCallBack callBack;
	/**
	 * Read only for the "logintoken" value sent with each like.
	 */
	private SharedPreferences sp;
	public MyFriendGroupAdapter(Context context,SharedPreferences sp,FlashLikesCallBack callBack){
		this.mContext=context;
		this.sp=sp;
		this.callBack=callBack;
	}
	/**
	 * Keeps the given list itself, not a copy, so later addData calls append into that same list.
	 */
	public void setData(ArrayList<FriendGroupItem> items){
		this.friendGroupItems=items;
		notifyDataSetChanged();
	}
	/**
	 * Appends the next page to the current list, or adopts the given list when none was set yet;
	 * either way the view is told to redraw.
	 */
	public void addData(ArrayList<FriendGroupItem> items){
		if(friendGroupItems!=null){
			this.friendGroupItems.addAll(items);
			notifyDataSetChanged();
		}else{
			this.friendGroupItems=items;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return friendGroupItems.size();
	}

	@Override
	public Object getItem(int position) {
		return friendGroupItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// Inflate and look up child views only for a fresh row; a recycled row brings its
		// ViewHolder in its tag.
		if (null==convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friendgroup_mood, null);
			holder = new ViewHolder();
			holder.header = (ImageView) convertView
					.findViewById(R.id.iv_dichan_icon);
			holder.publisherName = (TextView) convertView
					.findViewById(R.id.tv_dichan_manager_name);
			holder.publishContent = (TextView) convertView
					.findViewById(R.id.tv_dichan_description);
			holder.publishTime = (TextView) convertView.findViewById(R.id.publish_mood_time);
			holder.like = (TextView) convertView.findViewById(R.id.friendly_dianzhan);
			holder.reply=(TextView)convertView.findViewById(R.id.tv_huifu);
			holder.linImg = (LinearLayout) convertView
					.findViewById(R.id.ll_dichan_project_pic);//图片
			holder.likelayout=(LinearLayout) convertView.findViewById(R.id.like_layout);//点赞列表
			holder.replyContentLayout=(LinearLayout)convertView.findViewById(R.id.ll_pinglun_content);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FriendGroupItem friendGroupItem = (FriendGroupItem)getItem(position);
		// A recycled row still holds the previous post's thumbnails, so they are cleared before
		// this post's are added, also for a post without pictures.
		holder.linImg.removeAllViews();
		if(friendGroupItem.getPictureArrayList() !=null){
			final ArrayList<String> pictureArrayList = friendGroupItem.getPictureArrayList();
			int dynsize = pictureArrayList.size();
			if (dynsize>0) {
				for (int jj = 0; jj < dynsize; jj++) {
					// Thumbnails are built in code at 150 by 150 pixels, and Picasso shows the
					// placeholder drawable until each image loads.
					ImageView image = new ImageView(mContext);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							150, 150);
					image.setLeft(10);
					image.setRight(10);
					image.setPadding(10, 10, 10, 10);
					image.setLayoutParams(layoutParams);
					String imgUrl = pictureArrayList.get(jj);
					Logs.e("图片url"+imgUrl);
					Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.luanch).into(image);
					image.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,ImageActivity.class);
							// Every thumbnail hands over the post's whole picture list under
							// "url", not just the tapped image.
							intent.putStringArrayListExtra("url", pictureArrayList);
							mContext.startActivity(intent);
						}
					});
					holder.linImg.addView(image);
				}
			}
		}
		
		Picasso.with(mContext).load(friendGroupItem.getPublishMoodPersonHeadImgUrl()).into(holder.header);
		holder.header.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,MySelfFriendGroupActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("groupid", friendGroupItem.getFriendId());
				intent.putExtra("image", friendGroupItem.getPublishMoodPersonHeadImgUrl());
				mContext.startActivity(intent);
			}
		});
		holder.publisherName.setText(friendGroupItem.getPublishMoodPersonName());
		holder.publishContent.setText(friendGroupItem.getPublishMoodContent());
		// Replaces every "T" in the string, so a stamp like "yyyy-MM-ddTHH:mm:ss" shows as
		// "yyyy-MM-dd HH:mm:ss".
		holder.publishTime.setText(friendGroupItem.getPublishMoodTime().replace("T", " "));
		
		//点赞
		ArrayList<String> likeList=null;
		if(likeList!=null){
			likeList.clear();
		}
		holder.reply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,ReplyCommentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The whole post goes to the reply screen under "comment", the same key
				// MyGroupActivity reads its post from.
				intent.putExtra("comment", friendGroupItem);
				mContext.startActivity(intent);
			}
		});
		likeList=friendGroupItem.getClickLikePersonName();
		// Hidden unless this post has likes, also in a recycled row.
		holder.likelayout.setVisibility(View.GONE);
		if(likeList!=null){
			int size = likeList.size();
			if (size>0) {
				// Names are joined with "、" and the last one cut: ["A","B"] builds "A、B、" of
				// length 4, and substring(0, 3) leaves "A、B".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < size; i++) {
				String	name = likeList.get(i);
				sb.append(name+"、");
				}
				// drop the trailing separator
				String string = sb.substring(0, sb.length() - 1);
				TextView textView = (TextView) holder.likelayout.findViewById(R.id.like_layout_txt);
				textView.setText(string+"点了赞");
				holder.likelayout.setVisibility(View.VISIBLE);
			}
		}
		holder.like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the like for this post's topic id; the row itself is not changed here, the
				// callback lets the owner reload the data.
				likesFriendAsyn(friendGroupItem.getTopicId());
			}
		});
		//评论回复
		ArrayList<CommentModel> replyList=null;
		if(replyList!=null){
			replyList.clear();
		}
		replyList= friendGroupItem.getCommentContent();
		// Rebuilds the comment area from this item's list on every bind, so a recycled row shows
		// no earlier post's comments.
		addMoodList(replyList, holder);
		return convertView;
	}
	
	/**
	 * 添加评论
	 */
	public void addMoodList (ArrayList<CommentModel> replyList,ViewHolder viewHolder){
		// A null list hides the comment area. A non-null list shows it, redrawn from scratch.
		viewHolder.replyContentLayout.removeAllViews();
		if(replyList!=null){
			viewHolder.replyContentLayout.setVisibility(View.VISIBLE);
			if(replyList.size()>0){
				LinearLayout replyLayout;
				for(int i=0;i<replyList.size();i++){
					// Inflated against the container with attachToRoot false, so the row gets the
					// container's layout params and is attached only once, by addView.
					replyLayout=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.item_layout_reply_content, viewHolder.replyContentLayout, false);
					TextView personName=(TextView)replyLayout.findViewById(R.id.reply_person_name);
					TextView replyContentText=(TextView)replyLayout.findViewById(R.id.reply_content_txt);
					personName.setText(replyList.get(i).getReplyPerson()+":");
					replyContentText.setText(replyList.get(i).getReplyContent());
					viewHolder.replyContentLayout.addView(replyLayout);
				}
			}
		}else{
			viewHolder.replyContentLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 点赞接口
	 */
	public void likesFriendAsyn(final int id){
		// doInBackground runs the HTTP post off the UI thread; onPostExecute runs on the UI
		// thread, where it can show toasts and call back into the owner.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {
					// A missing token is sent as null; a ParseException or IOException is printed
					// and leaves data null.
					data = mApp.postTopic(sp.getString("logintoken", null), id, true);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject sta = (JSONObject)result;
				// Three outcomes: status true shows the success toast and calls back; status false
				// shows nothing; a null result, which includes a failed request, shows the
				// already-liked toast.
				if (sta!=null) {
					if(sta.getBoolean("status")){
						Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
						callBack.isChick();
					}
				}else{
					Toast.makeText(mContext, "已经点过赞了", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}
	/**
	 * 刷新的回调接口
	 */
	public interface FlashLikesCallBack{
		public void isChick();
	}
	/**
	 * Caches a row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder{
		TextView like;
		ImageView header;
		TextView publisherName;
		TextView publishContent;
		TextView publishTime;
		TextView reply;
		LinearLayout linImg;
		LinearLayout likelayout; //点赞
		LinearLayout replyContentLayout; //回复
	}
	
}
