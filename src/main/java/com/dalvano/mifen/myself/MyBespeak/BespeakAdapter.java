/*
 * Binds a list of BespeakModel items to ListView rows, reusing each row's child views through a
 * ViewHolder kept as the row's tag. The owning screen supplies the list through setData and passes
 * a DelBesCallBack at construction. Tapping a row's cancel button only hands that item's id back
 * through the callback; nothing is deleted here. When a row's item has a ShopStore, tapping the
 * shop info field opens a dialog with the store's name, phone and address.
 */
package com.dalvano.mifen.myself.MyBespeak;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 我的预约适配器
 */
public class BespeakAdapter extends BaseAdapter {
	private Context mContetxt;
	private LayoutInflater layoutInflater;
	private List<BespeakModel> mBespeakList;
	/**
	 * getView calls this with the tapped item's id, so it must be non-null before any cancel
	 * button is pressed.
	 */
	private DelBesCallBack callBack;
	public BespeakAdapter(Context context,DelBesCallBack callBack) {
		mContetxt = context;
		layoutInflater=LayoutInflater.from(context);
		this.callBack=callBack;
	}

	/**
	 * Replaces the list reference rather than its contents, then asks the ListView to redraw.
	 * getCount and getItem read this list, so it must be set before the adapter is attached.
	 */
	public void setData(List<BespeakModel> beslist) {
		mBespeakList = beslist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBespeakList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBespeakList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes. The server id
		// reaches the screen only through the cancel callback.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle. The layout is then inflated once
		// and its views cached in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_bespeak_layout,
					null, false);
			viewHolder.bespeak_goods_img = (ImageView) convertView
					.findViewById(R.id.bespeak_goods_img);
			viewHolder.bespeak_goods_name = (TextView) convertView
					.findViewById(R.id.bespeak_goods_name);
			viewHolder.bespeak_time = (TextView) convertView
					.findViewById(R.id.bespeak_time);
			viewHolder.bespeak_connetion_cellphone = (TextView) convertView
					.findViewById(R.id.bespeak_connetion_cellphone);
			viewHolder.bespeak_status = (TextView) convertView
					.findViewById(R.id.bespeak_status);
			viewHolder.brspeak_shop_info = (TextView) convertView
					.findViewById(R.id.brspeak_shop_info);
			viewHolder.cancel_bespeak_btn = (TextView) convertView
					.findViewById(R.id.cancel_bespeak_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		final BespeakModel bespeakModel = (BespeakModel) getItem(position);
		// Picasso shows the placeholder icon until the cover image has loaded into this row.
		Picasso.with(mContetxt).load(bespeakModel.getImgUrl())
				.placeholder(R.drawable.icon)
				.into(viewHolder.bespeak_goods_img);
		// Each label is a fixed prefix joined to the model value, so a null value shows as the
		// text null after the prefix.
		viewHolder.bespeak_goods_name.setText("预约商品:" + bespeakModel.getBespeakName());
		viewHolder.bespeak_time.setText("预约时间:" + bespeakModel.getTime());
		viewHolder.bespeak_connetion_cellphone.setText("联系电话:" + bespeakModel.getCellphone());
		viewHolder.bespeak_status.setText("状态:" + bespeakModel.getStatus());
		final ShopStore shopStore = bespeakModel.getShopStore();
		// The store dialog is only wired up when the item has a store. Otherwise the shop info
		// field has no listener and is greyed out.
		if (shopStore != null) {
			viewHolder.brspeak_shop_info.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.brspeak_shop_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh Dialog and layout are built on every tap, so the dialog always shows
					// the store captured for this row's current item.
					Dialog dialog = new Dialog(mContetxt, R.style.dialog_no_black_border);
					View inflate = layoutInflater.inflate(
							R.layout.shop_store_info_dialog, null, false);
					TextView store_name = (TextView) inflate
							.findViewById(R.id.store_name);
					TextView store_cellphone = (TextView) inflate
							.findViewById(R.id.store_cellphone);
					TextView store_adress = (TextView) inflate
							.findViewById(R.id.store_adress);

					store_name.setText("店铺名称:" + shopStore.getStoreName());
					// A null or empty store phone shows 未知 instead of the raw value.
					if (TextUtils.isEmpty(shopStore.getStoreCellPhone())) {
						store_cellphone.setText("联系电话:未知");
					} else {
						store_cellphone.setText("联系电话:"
								+ shopStore.getStoreCellPhone());
					}
					store_adress.setText("店铺地址:" + shopStore.getStoreAdress());
					dialog.setContentView(inflate);
					dialog.show();
				}
			});
		}else {
			// A reused row drops the previous item's store dialog.
			viewHolder.brspeak_shop_info.setOnClickListener(null);
			viewHolder.brspeak_shop_info.setBackgroundColor(Color.GRAY);
		}
		// This is set on every bind, whether or not the row was recycled, so the button reports
		// the id of the item now shown rather than an earlier one.
		viewHolder.cancel_bespeak_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.getDelId(bespeakModel.getId());
			}
		});
		return convertView;
	}

	// 定义view临时变量
	class ViewHolder {
		ImageView bespeak_goods_img;
		TextView bespeak_goods_name;
		TextView bespeak_time;
		TextView bespeak_connetion_cellphone;
		TextView bespeak_status;
		TextView brspeak_shop_info;
		TextView cancel_bespeak_btn;
	}
	public interface DelBesCallBack{
		public void getDelId(int id);
	}
}
