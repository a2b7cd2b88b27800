/*
 * Supplies a spinner with after-sale reason titles from a string array, drawing each row as a
 * single TextView with dark text on a white background. BaseAdapter's getDropDownView falls back
 * to getView, so the closed spinner and its open list show the same row.
 */
package com.dalvano.mifen.order.AfterSaleService;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 售后原因的下拉框：白底，每项一个原因标题
 */
public class MySpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mTitles;

    public MySpinnerAdapter(Context context, String[] titles) {
        mContext = context;
        // A null array is swapped for an empty one, so getCount returns 0 and the spinner shows no
        // rows.
        mTitles = titles == null ? new String[0] : titles;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the array index; callers map an index back to its data themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is already a TextView. Colour and padding are set
        // again on every call, so a reused row never keeps stale styling. The padding of 20 is in
        // pixels.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        text.setText(mTitles[position]);
        text.setTextColor(0xFF333333);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setPadding(20, 20, 20, 20);
        return text;
    }
}
