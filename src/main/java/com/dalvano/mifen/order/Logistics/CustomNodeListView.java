/*
 * Makes a ListView take the full height of all its rows instead of scrolling on its own, so every
 * logistics node is laid out at once, for example inside a parent that scrolls.
 */
package com.dalvano.mifen.order.Logistics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 物流节点列表：不自己滚动，撑开显示全部节点
 */
public class CustomNodeListView extends ListView {
    public CustomNodeListView(Context context) {
        super(context);
    }

    public CustomNodeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 (536870911)
        // is the largest size it can carry. With AT_MOST, ListView sums every row's height and
        // reports that as its own height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
