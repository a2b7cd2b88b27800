/*
 * Adapter that binds a list of MemberAdress entries to item_address rows. A row click passes the
 * name, phone, joined address and entry to the BackId callback. The edit control starts
 * editaddress with the entry as the "address" extra.
 */
package com.dalvano.mifei.listadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.mifei.user.MemberAdress;
import com.dalvano.mifen.setting.editaddress;

import java.util.ArrayList;

/**
 * 收货地址列表：每行姓名、电话、地址和默认标记；点一行回传该地址，编辑打开 editaddress
 */
public class addresslistadapter extends BaseAdapter {
    public interface BackId {
        void getInfo(String name, String phone, String address, MemberAdress info);
    }

    private ArrayList<MemberAdress> mList;
    private Context mContext;
    private BackId mBackId;

    public addresslistadapter(ArrayList<MemberAdress> list, Context context, BackId backId) {
        // A null list becomes an empty one, so getCount is 0 instead of failing.
        mList = list == null ? new ArrayList<MemberAdress>() : list;
        mContext = context;
        mBackId = backId;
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

    /**
     * 省市区和详细地址连成的完整地址
     */
    private static String fullAddress(MemberAdress info) {
        // Parts are joined with no separator, so province, city, district and street run together
        // as one string; a null part shows as "null".
        return info.getProAdd() + info.getCityAdd() + info.getAreaAdd() + info.getAddress();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered. Everything below is rebound
            // on each call, because a reused row still holds the previous item's text and
            // listeners.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
        }
        final MemberAdress info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.address_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.address_phone)).setText(info.getCellPhone());
        ((TextView) convertView.findViewById(R.id.address_text)).setText(fullAddress(info));
        // Boolean.TRUE.equals is false for null, so an unset flag hides the marker.
        convertView.findViewById(R.id.address_default).setVisibility(
                Boolean.TRUE.equals(info.getIsDefult()) ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a BackId, a row click does nothing.
                if (mBackId != null) {
                    mBackId.getInfo(info.getName(), info.getCellPhone(), fullAddress(info), info);
                }
            }
        });
        convertView.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, editaddress.class);
                intent.putExtra("address", info);
                // NEW_TASK lets the edit screen start even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
