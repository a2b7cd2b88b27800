/*
 * Full-screen pager over the URL list passed in the "url" extra. Each page is a new ImageView
 * filled by Picasso, and tapping a page finishes the activity. A counter shows the current page as
 * "n/total".
 */
package com.dalvano.mifen.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 看大图：动态里的图片一张接一张，左右滑动切换，点一下关闭
 */
public class ImageActivity extends Activity {
    private ArrayList<String> mUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        mUrls = getIntent().getStringArrayListExtra("url");
        // A missing extra becomes an empty list, giving zero pages and the text "0/0".
        if (mUrls == null) {
            mUrls = new ArrayList<String>();
        }
        final TextView index = (TextView) findViewById(R.id.image_index);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageActivity.this);
                // The placeholder shows until the download finishes.
                Picasso.with(ImageActivity.this).load(mUrls.get(position)).placeholder(R.drawable.luanch).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed here, so a page that scrolls back into range is rebuilt and
                // loaded again.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so position 2 of 5 pages shows "3/5".
                index.setText((position + 1) + "/" + mUrls.size());
            }
        });
        // The listener does not fire for the first page, so the counter is set here.
        index.setText(mUrls.isEmpty() ? "0/0" : "1/" + mUrls.size());
    }
}
