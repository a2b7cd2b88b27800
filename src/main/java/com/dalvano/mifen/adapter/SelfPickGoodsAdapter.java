/*
 * Fills a list of self-pick points, showing each point's name and address in a reused row. Its
 * "see" text opens a SelfPickDialog for that row's SelfPickInfo, styled dialog2 and closed by a
 * touch outside it. The list starts empty, so the count is zero until setData supplies one.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.order.SelfPickDialog;
import com.dalvano.model.SelfPickInfo;

import java.util.ArrayList;

public class SelfPickGoodsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Starts as an empty list so getCount returns 0 before any setData call.
	 */
	private ArrayList<SelfPickInfo> mSelfPickInfo = new ArrayList<SelfPickInfo>();
	
	public SelfPickGoodsAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Replaces the list reference and redraws; the given list must not be null, because getCount
	 * reads its size.
	 */
	public void setData(ArrayList<SelfPickInfo> friendList) {
		mSelfPickInfo = friendList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSelfPickInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mSelfPickInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler mViewHolder;
		// On first use a row is inflated without attaching it to the parent, and its views are
		// cached in the holder tag for reuse.
		if(convertView == null) {
			mViewHolder = new ViewHoler();
			convertView = mInflater.inflate(R.layout.item_self_pick_goods, null, false);
			mViewHolder.mWhetherImageView = (ImageView) convertView.findViewById(R.id.item_whether_check);
			mViewHolder.mSelfPickName = (TextView) convertView.findViewById(R.id.self_pick_name);
			mViewHolder.mSelfPickAdress = (TextView) convertView.findViewById(R.id.self_pick_adress);
			mViewHolder.seeSomething = (TextView) convertView.findViewById(R.id.see_some);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHoler) convertView.getTag();
		}
		final SelfPickInfo selfPickInfo = (SelfPickInfo) getItem(position);
		mViewHolder.mSelfPickName.setText(selfPickInfo.getSelfPickName());
		mViewHolder.mSelfPickAdress.setText(selfPickInfo.getSelfPickAdress());
		// Set on every bind so the dialog shows the row's current item, not the one a recycled row
		// first held.
		mViewHolder.seeSomething.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logs.e("ooooooooooooooooooooo");
				showSelfPickDialog(selfPickInfo);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds the dialog for the given point, then replaces its window attributes with a fresh
	 * LayoutParams, whose width and height default to MATCH_PARENT, before showing it.
	 */
	public void showSelfPickDialog(SelfPickInfo info) {
		SelfPickDialog selfPickDialog = new SelfPickDialog(mContext ,R.style.dialog2, info);
		Window win = selfPickDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		win.setAttributes(params);
		selfPickDialog.setCanceledOnTouchOutside(true);
		selfPickDialog.show();
	}
	
	/**
	 * Caches a row's child views so that reused rows skip repeated findViewById lookups.
	 */
	private class ViewHoler {
		ImageView mWhetherImageView;
		TextView mSelfPickDistance;
		TextView mSelfPickName;
		TextView mSelfPickAdress;
		TextView seeSomething;
	}

}
