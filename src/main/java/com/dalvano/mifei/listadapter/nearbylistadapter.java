/*
 * Backs a list of nearby companies: each row shows a company's name, address, optional image and
 * its distance from a start point held on the same record. getCount, getItem and getView all read
 * the list passed to setData. Rows are recycled through a ViewHolder kept in the view's tag. Each
 * row wires three actions: the row opens CompanyGoods with the company id, the go-here button
 * opens GPSNaviActivity with start and end coordinates, and the phone button opens the dialer.
 */
package com.dalvano.mifei.listadapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.test.GPSNaviActivity;
import com.utils.Logs;
import com.dalvano.main.CompanyGoods;
import com.dalvano.model.CompanyInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

public class nearbylistadapter extends BaseAdapter {
	private Context context;
	private View.OnClickListener itemsOnClick;
	private ArrayList<CompanyInfo> list;

	public nearbylistadapter(Context context,
			View.OnClickListener itemsOnClicks) {
		this.context = context;
		this.itemsOnClick = itemsOnClicks;
	}

	/**
	 * Keeps the caller's list reference; notifyDataSetChanged makes the attached list view
	 * re-query the count and redraw its rows.
	 */
	public void setData(ArrayList<CompanyInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Intent extra key under which the row click passes only the company id, not the whole record.
	 */
	public static final String COMPANYINFO= "companyinfo";

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change whenever setData
		// swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder li;
		// A null convertView means no recycled row is available, so views are inflated and looked
		// up once and cached in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_nearby_listview, null);
			li = new ViewHolder();
			li.btn_gohere = (Button) convertView.findViewById(R.id.btngohere);
			li.callPhone=(Button) convertView.findViewById(R.id.dianpu_cellphone);
			li.lin_btn = (LinearLayout) convertView.findViewById(R.id.lin_item);
			li.name = (TextView) convertView.findViewById(R.id.dianpu_name);
			li.address = (TextView) convertView.findViewById(R.id.dianpu_dizhi);
			li.distence = (TextView) convertView.findViewById(R.id.dianpu_juli);
			li.image = (ImageView) convertView.findViewById(R.id.map_company);
			convertView.setTag(li);
		} else {
			li = (ViewHolder) convertView.getTag();
		}

		final CompanyInfo info = (CompanyInfo) getItem(position);

		li.name.setText(info.getCompanyName());

		li.address.setText(info.getCompanyAddress());
		String path=info.getImage();
		Logs.e("path----------"+path);
		if(!TextUtils.isEmpty(path)){
		Picasso.with(context) //
				.load(info.getImage()) //
				.into(li.image);
		}else{
			// 没有图片时清掉复用行上一家店的图片
			Picasso.with(context).cancelRequest(li.image);
			li.image.setImageDrawable(null);
		}
		// Listeners are set again on every bind so a recycled row acts on the company now at this
		// position, which the final info captures.
		li.lin_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CompanyGoods.class);
					  //Intent.FLAG_ACTIVITY_NEW_TASK在一个新的栈中开启一个Activity；
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(COMPANYINFO,info.getId());
				     context.startActivity(intent);

			}
		});
		// Great-circle distance (km) between the start point and the company
		double radLng1 = Math.PI/180*info.getStaLong();  
        // parseDouble throws if the company coordinate string is null or not numeric.
        double radLng2 = Math.PI/180*Double.parseDouble(info.getLongtuti());             
        double radLat1 = Math.PI/180*info.getStaLating();  
        double radLat2 = Math.PI/180*Double.parseDouble(info.getLating());  
        // Spherical law of cosines with earth radius 6371 km; Math.min caps the cosine at 1
        // because rounding can push it just above, which would make acos return NaN. Identical
        // points give acos(1) = 0, shown as "0.0km".
        double s=Math.acos(Math.min(1.0, Math.sin(radLat1)*Math.sin(radLat2)+Math.cos(radLat1)*Math.cos(radLat2)*Math.cos(radLng2-radLng1)))*6371;
        BigDecimal b=new BigDecimal(s);
        // Rounds half-up to two decimals, e.g. 3.14159 becomes 3.14 and is shown as "3.14km".
        double distance=b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        
        li.distence.setText(distance+"km");
		li.btn_gohere.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GPSNaviActivity.class);
				  //Intent.FLAG_ACTIVITY_NEW_TASK在一个新的栈中开启一个Activity；
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("stype", "1");
				// The start point comes from the numeric Sta fields, while the destination is
				// parsed from the company's coordinate strings.
				intent.putExtra("NaviLatLng", info.getStaLating());
				intent.putExtra("NaviLong", info.getStaLong());
				intent.putExtra("endlat", Double.parseDouble(info.getLating()));
				intent.putExtra("endlong", Double.parseDouble(info.getLongtuti()));
				Logs.e("NaviLatLng---"+ info.getStaLating()+"--info.getStaLong()--"+info.getStaLong()+
						"--info.getLating()--"+info.getLating()+"--info.getLongtuti()--"+info.getLongtuti());
				context.startActivity(intent);

			}
		});
		li.callPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL);  
				Uri data = Uri.parse("tel:" + info.getTellPhone());

				intent.setData(data);  
				context.startActivity(intent);
			}
		});
		return convertView;

	}

	/**
	 * Holds one row's looked-up views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public Button btn_gohere;
		public Button callPhone;
		TextView name;
		TextView address;
		TextView distence;
		ImageView image;
		LinearLayout lin_btn;

	}
}
