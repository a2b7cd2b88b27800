/*
 * A ViewPager that advances one page per interval while started, wrapping after the last page.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for the auto-scroll view pager library: a support ViewPager that moves to its next
 * page every interval while auto scroll is on, wrapping to the first page after the last.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler mHandler = new Handler();
    private long mInterval = 1500;
    private boolean mRunning;
    private boolean mBorderAnimation = true;
    private double mScrollDurationFactor = 1.0;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= getAdapter().getCount()) {
                    setCurrentItem(0, mBorderAnimation);
                } else {
                    setCurrentItem(next, true);
                }
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mRunning = true;
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, mInterval);
    }

    public void stopAutoScroll() {
        mRunning = false;
        mHandler.removeCallbacks(mNext);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        mBorderAnimation = borderAnimation;
    }

    public void setScrollDurationFactor(double factor) {
        // Only stored here; the library scales its page scroll duration by this factor.
        mScrollDurationFactor = factor;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
