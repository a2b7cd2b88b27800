/*
 * Renders one product-detail tab as plain text. newInstance stores the tab type and a raw data
 * string in the fragment arguments, and onCreateView reads them back and passes them to content.
 * INTRODUCE data is parsed as a response object and NORMS data as a list of spec groups; any other
 * type is shown exactly as given.
 */
package com.dalvano.mifen.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.mefans.R;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 商品详情的一页：商品介绍（INTRODUCE）、规格参数（NORMS）、包装售后（PACK）
 */
public class GoodsDetailFragment extends Fragment {
    private static final String TYPE = "type";
    private static final String DATA = "data";

    /**
     * Values go into the arguments bundle, so they are still there when the framework recreates
     * the fragment.
     */
    public static GoodsDetailFragment newInstance(String type, String data) {
        GoodsDetailFragment fragment = new GoodsDetailFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_detail, container, false);
        TextView text = (TextView) view.findViewById(R.id.goods_detail_text);
        text.setText(content(getArguments().getString(TYPE), getArguments().getString(DATA)));
        return view;
    }

    private String content(String type, String data) {
        // Null or empty data shows the placeholder whatever the type.
        if (TextUtils.isEmpty(data)) {
            return "暂无信息";
        }
        StringBuilder sb = new StringBuilder();
        if ("INTRODUCE".equals(type)) {
            JSONObject d = JSONObject.fromObject(data).getJSONObject("data");
            // Title, then the introduction, then each picture URL on its own line as text.
            sb.append(d.getString("shopTitle")).append("\n").append(d.getString("introduce"));
            JSONArray pictures = d.getJSONArray("pictures");
            for (int i = 0; i < pictures.size(); i++) {
                sb.append("\n").append(pictures.getString(i));
            }
        } else if ("NORMS".equals(type)) {
            JSONArray groups = JSONObject.fromObject(data).getJSONArray("data");
            for (int i = 0; i < groups.size(); i++) {
                JSONObject group = groups.getJSONObject(i);
                // A newline goes only before groups after the first; groups Color [Red, Blue] and
                // Size [M] give "Color：Red / Blue\nSize：M".
                sb.append(i > 0 ? "\n" : "").append(group.getString("title")).append("：");
                JSONArray values = group.getJSONArray("values");
                for (int j = 0; j < values.size(); j++) {
                    sb.append(j > 0 ? " / " : "").append(values.getJSONObject(j).getString("title"));
                }
            }
        } else {
            // Other types, PACK included, show the string unchanged.
            sb.append(data);
        }
        return sb.toString();
    }
}
