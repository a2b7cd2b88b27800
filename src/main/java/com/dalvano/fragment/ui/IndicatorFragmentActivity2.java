/*
 * Base screen for paged tabs: the subclass fills a list of TabInfo in supplyTabs, start copies it
 * into mTabs, and both the ViewPager adapter and the row of text labels read from that one list.
 * The pager, adapter and page listener are set up only on the first start. Later calls reuse them,
 * refresh the labels and may switch page. The layout holding the pager and indicator must already
 * be set before start runs.
 */
package com.dalvano.fragment.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签栏的分页界面：子类在 supplyTabs 里给出各个标签，start() 建立或刷新标签栏和分页
 * （布局里要有 R.id.pager 和 R.id.pagerindicator）
 */
public abstract class IndicatorFragmentActivity2 extends FragmentActivity {

    public static class TabInfo {
        public final int id;
        public final String name;
        public final boolean hasTips;
        public final Class<?> fragmentClass;
        public final int count;

        public TabInfo(int id, String name, boolean hasTips, Class<?> fragmentClass, int count) {
            this.id = id;
            this.name = name;
            this.hasTips = hasTips;
            this.fragmentClass = fragmentClass;
            this.count = count;
        }
    }

    private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
    private ViewPager mPager;
    private LinearLayout mIndicator;

    /**
     * 填入标签，返回先显示的标签序号
     */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    /**
     * 建立标签栏和分页；再次调用时刷新各标签的数量提示并切到返回的标签
     */
    protected void start() {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        int current = supplyTabs(tabs);
        mTabs.clear();
        // The list object is kept and refilled rather than replaced, because the adapter's
        // getCount and getItem read mTabs directly.
        mTabs.addAll(tabs);
        if (mPager == null) {
            mPager = (ViewPager) findViewById(R.id.pager);
            mIndicator = (LinearLayout) findViewById(R.id.pagerindicator);
            // Keeps every page alive off screen, using the tab count from the first call only.
            mPager.setOffscreenPageLimit(mTabs.size());
            mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    try {
                        // Pages are made by reflection, so each fragmentClass needs a public
                        // no-argument constructor; any failure is rethrown unchecked.
                        return (Fragment) mTabs.get(position).fragmentClass.newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public int getCount() {
                    return mTabs.size();
                }
            });
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showIndicator();
                }
            });
        }
        mPager.getAdapter().notifyDataSetChanged();
        // An index outside the tab list, such as -1, or the page already shown leaves the pager
        // where it is.
        if (current >= 0 && current < mTabs.size() && current != mPager.getCurrentItem()) {
            mPager.setCurrentItem(current, false);
        }
        // Runs even when the page does not change, so updated counts appear.
        showIndicator();
    }

    public ViewPager getPager() {
        return mPager;
    }

    private void showIndicator() {
        // Clears and re-adds every label, which is why it runs on each page change to move the
        // highlight.
        mIndicator.removeAllViews();
        for (int i = 0; i < mTabs.size(); i++) {
            final int position = i;
            TabInfo tab = mTabs.get(i);
            TextView title = new TextView(this);
            // With tips a label reads like "Orders(3)"; without them it is just the name.
            title.setText(tab.hasTips ? tab.name + "(" + tab.count + ")" : tab.name);
            title.setTextColor(position == mPager.getCurrentItem() ? 0xFFE8383D : 0xFF333333);
            title.setPadding(12, 20, 12, 20);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every label an equal share of the row.
            mIndicator.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
