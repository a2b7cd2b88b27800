/*
 * Lists Receiver entries as tappable text rows and routes a tap by the type fixed at construction.
 * With type 1 the receiver code goes to ActionActivity under the extra "item"; with type 3 it is
 * logged and sent to LogisticsDetailActivity under "orderNo". Any other type leaves the rows
 * without a tap action. setData must be called before display, since the count is read from the
 * list.
 */
package com.dalvano.mifen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.order.ActionActivity;
import com.dalvano.mifen.order.LogisticsDetailActivity;
import com.dalvano.model.Receiver;

import java.util.ArrayList;

public class NotifyAction extends BaseAdapter {

	private Context context;
	private ArrayList<Receiver> list;
	/**
	 * Chooses the tap action in getView; only the values 1 and 3 are handled.
	 */
	private int type;

	class ViewHolder {
		TextView mTxt;
	}

	public NotifyAction(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public void setData(ArrayList<Receiver> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Requires setData to have run first, otherwise the list is null.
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

		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_action,
					null);
			holder = new ViewHolder();
			holder.mTxt = (TextView) view.findViewById(R.id.text_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Receiver receiver = (Receiver) this.getItem(i);
		holder.mTxt.setText(receiver.getReceiver());
		// Rebound on each call so a reused row acts on its current Receiver.
		holder.mTxt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {

				switch (type) {
				case 1:
					Intent intent = new Intent(context, ActionActivity.class);
					// Marks the launch as a new task so a non-Activity context can start it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("item", receiver.getRecCode());
					context.startActivity(intent);
					break;

				case 3:
					Logs.e("这是物流详情--" + receiver.getRecCode());
					Intent logistics = new Intent(context,
							LogisticsDetailActivity.class);
					logistics.putExtra("orderNo", receiver.getRecCode());
					context.startActivity(logistics);
					break;
				}
			}
		});

		return view;
	}
}
