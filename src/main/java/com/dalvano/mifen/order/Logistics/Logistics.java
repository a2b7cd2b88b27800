/*
 * Binds a list of LogistInfo entries to item_logistics_node rows, each showing a title and a time.
 * The first row is drawn in green and every later row in grey. The list is used exactly as passed
 * in and in the order given.
 */
package com.dalvano.mifen.order.Logistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.model.LogistInfo;

import java.util.List;

/**
 * 物流节点：每行一条跟踪信息和时间，最新的一条在最上面并突出显示
 */
public class Logistics extends BaseAdapter {
    private List<LogistInfo> mList;
    private Context mContext;

    public Logistics(List<LogistInfo> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when none is recycled. Attaching with parent and false lets the
        // layout params come from the parent without adding the row to it yet.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_logistics_node, parent, false);
        }
        LogistInfo info = mList.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.node_title);
        TextView time = (TextView) convertView.findViewById(R.id.node_time);
        title.setText(info.getTitle());
        time.setText(info.getTimeOrder());
        // Only position 0 is highlighted, so ordering the entries newest-first is the caller's
        // job. The colour is set on every bind because a recycled green row could otherwise show
        // up grey-positioned still green.
        int color = position == 0 ? 0xFF2E9E4F : 0xFF888888;
        title.setTextColor(color);
        time.setTextColor(color);
        convertView.findViewById(R.id.node_dot).setBackgroundColor(color);
        return convertView;
    }
}
