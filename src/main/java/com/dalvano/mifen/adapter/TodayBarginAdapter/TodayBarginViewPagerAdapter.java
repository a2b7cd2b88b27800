/*
 * Supplies one image page per URL to a ViewPager, loading each with Picasso only when the pager
 * creates that page and removing the view when the pager destroys it.
 */
package com.dalvano.mifen.adapter.TodayBarginAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 今日特价的广告轮播：每页一张广告图
 */
public class TodayBarginViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> mImageUrls = new ArrayList<String>();

    public TodayBarginViewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<String> imageUrls) {
        // Keeps the caller's list itself rather than a copy and turns null into an empty list, so
        // getCount always has a list to measure.
        mImageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // CENTER_CROP fills the whole page and trims the image's overflow instead of leaving bars.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setTag(mImageUrls.get(position));
        Picasso.with(context).load(mImageUrls.get(position)).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes instantiateItem's addView so pages the pager drops do not pile up in the
        // container.
        container.removeView((View) object);
    }
}
