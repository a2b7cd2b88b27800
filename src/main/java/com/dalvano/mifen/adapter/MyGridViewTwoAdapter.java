/*
 * Supplies the cells of a grid of goods from a list of Goods that setData replaces and addData
 * extends, each change redrawing the grid. getView reuses cells through a ViewHolder stored as the
 * view tag, loads the goods picture with Picasso, and shows the name and a "￥"-prefixed price.
 * Tapping the picture opens commodity_info with a GoodsInfo carrying only the goods id. The list
 * must be set by setData or addData before the grid asks for its count.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dalvano.main.homepage2;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.shopping.commodity_info;
import com.dalvano.model.Goods;

import java.util.ArrayList;

public class MyGridViewTwoAdapter extends BaseAdapter {
	/** 上下文环境 */
	private Context context;
	private Integer[] imgs;
	/** 商品数据 */
	private ArrayList<Goods> mInfo;
	/** 网格 */
	private GridView gv;
	private String[] str;
	
	class ViewHolder {
		/** 存放图片 */
		public ImageView commodity_img_homepage;
		/** 存放文字 */
		public TextView tv_name;
		public TextView tv_price;
		public TextView tv_num;

	}

	public MyGridViewTwoAdapter(Context context) {
		this.context = context;
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so a later addData also grows that same
	 * caller-owned list.
	 */
	public void setData(ArrayList<Goods> Info) {
		mInfo = Info;
		notifyDataSetChanged();
	}

	/**
	 * With no list yet the given list is adopted as is; otherwise its items are appended in order
	 * after the current ones.
	 */
	public void addData(ArrayList<Goods> InfoAdd) {
		if (mInfo == null) {
			mInfo = InfoAdd;
		} else {
			mInfo.addAll(InfoAdd);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Throws if neither setData nor addData has run, since the list is still null then.
		return mInfo.size();
	}

	@Override
	public Object getItem(int item) {
		return mInfo.get(item);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the id, so ids are not stable across setData or addData.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled cell, so one is inflated and its child
		// views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_gridview_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.commodityname_homepage);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.pirce_homepage);
			viewHolder.commodity_img_homepage = (ImageView) convertView
					.findViewById(R.id.commodityimg_homepage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Goods info = (Goods) getItem(position);
		// NO_CACHE and NO_STORE make Picasso neither read nor fill its memory cache, so every bind
		// fetches again; RGB_565 at 235x312 costs 235*312*2 = 146,640 bytes per bitmap.
		Picasso.with(context)
				.load(info.getImgUrl())
				.placeholder(R.drawable.luanch)
				.config(Bitmap.Config.RGB_565)
				.resize(235, 312)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.into(viewHolder.commodity_img_homepage);
		viewHolder.tv_name.setText(info.getName());
		viewHolder.tv_price.setText("￥" + info.getPrice());
		 // The listener is set again on every bind so a recycled cell opens the goods now shown,
		 // not the one it first held.
		 viewHolder.commodity_img_homepage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final GoodsInfo infos = new GoodsInfo();
				   final Intent in = new Intent(context, commodity_info.class);
		           // The new-task flag lets startActivity work even when the context is not an
		           // Activity.
		           in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		           infos.setGoodsId(String.valueOf(info.getId()));
		           in.putExtra(homepage2.GOODS, infos);
				   context.startActivity(in);
				
				}
		
		});
		return convertView;
	}

}
