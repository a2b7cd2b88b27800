/*
 * Lets the user drill down a three-level region tree read from a bundled JSON array, then returns
 * the chosen leaf together with its ancestors. Picking a province fills the middle list with its
 * cities and empties the third list. Picking a city fills the third list with its areas. Picking
 * an area builds the result map, passes it to SendAddress and closes the dialog. mPro and mCity
 * hold the current path, so a city click needs an earlier province click and an area click needs
 * an earlier city click.
 */
package com.dalvano.mifen.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cysazo.mefans.R;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择省、市、区的对话框；地区表随应用附带（res/raw/regions.json）
 */
public class Mydialog_quyu extends Dialog {
    /**
     * The map carries the keys pro, proCode, city, cityCode, area and areaCode, each taken from a
     * node's title or code.
     */
    public interface SendAddress {
        void getAddress(HashMap<String, Object> map);
    }

    private SendAddress mSendAddress;
    private ListView mProList, mCityList, mAreaList;
    private JSONArray mRegions;
    /**
     * Set by the click handlers; list positions index into these nodes' arrays, so they must match
     * what the lists currently show.
     */
    private JSONObject mPro, mCity;

    public Mydialog_quyu(Context context, int themeResId, SendAddress sendAddress) {
        super(context, themeResId);
        mSendAddress = sendAddress;
        setContentView(R.layout.dialog_quyu);
        mProList = (ListView) findViewById(R.id.quyu_province);
        mCityList = (ListView) findViewById(R.id.quyu_city);
        mAreaList = (ListView) findViewById(R.id.quyu_area);
        // If reading fails, the text is "[]", which gives an empty province list instead of an
        // exception.
        mRegions = JSONArray.fromObject(readRegions(context));
        show(mProList, mRegions);
        mProList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPro = mRegions.getJSONObject(position);
                show(mCityList, mPro.getJSONArray("cities"));
                // Empties the third list so that no area from the previous selection can be
                // clicked against the new province.
                show(mAreaList, new JSONArray());
            }
        });
        mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCity = mPro.getJSONArray("cities").getJSONObject(position);
                show(mAreaList, mCity.getJSONArray("areas"));
            }
        });
        mAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject area = mCity.getJSONArray("areas").getJSONObject(position);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("pro", mPro.getString("title"));
                map.put("proCode", mPro.getString("code"));
                map.put("city", mCity.getString("title"));
                map.put("cityCode", mCity.getString("code"));
                map.put("area", area.getString("title"));
                map.put("areaCode", area.getString("code"));
                mSendAddress.getAddress(map);
                dismiss();
            }
        });
    }

    /**
     * Builds the titles in array order, so list position i is JSON index i, which the click
     * handlers rely on.
     */
    private void show(ListView list, JSONArray regions) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < regions.size(); i++) {
            titles.add(regions.getJSONObject(i).getString("title"));
        }
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    private static String readRegions(Context context) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.regions);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decodes only after all bytes are collected, so a multi-byte character split across
            // two chunks stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "[]";
        }
    }
}
