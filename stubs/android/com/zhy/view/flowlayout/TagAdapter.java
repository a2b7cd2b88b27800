package com.zhy.view.flowlayout;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the flow layout library's tag adapter: the tags' data and the view of each.
 */
public abstract class TagAdapter<T> {
    private final List<T> mData;

    public TagAdapter(T[] data) {
        this(Arrays.asList(data));
    }

    public TagAdapter(List<T> data) {
        mData = data;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
