/*
 * Picker screen that lists media-store image paths newest first, with a done button that returns
 * the ticked paths.
 */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Stand-in for the image selector library's picker screen: lists the device's pictures (from the
 * media store), lets the user tick up to the configured number and returns their paths.
 */
public class ImageSelectorActivity extends Activity {
    static final String EXTRA_CONFIG = "config";
    private final ArrayList<String> mAll = new ArrayList<String>();
    private ArrayList<String> mChosen;
    private ImageConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = (ImageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        mChosen = new ArrayList<String>(mConfig.getPathList());
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                mAll.add(c.getString(0));
            }
            c.close();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Only titleBgColor is used, as the page background; the toolbar and text colours and
        // filePath are ignored here, while the library applies them to its title bar and camera.
        root.setBackgroundColor(mConfig.titleBgColor == 0 ? 0xFFFFFFFF : mConfig.titleBgColor);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, mChosen));
                finish();
            }
        });
        root.addView(done);
        ListView list = new ListView(this);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mAll.size();
            }

            @Override
            public Object getItem(int position) {
                return mAll.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final String path = mAll.get(position);
                LinearLayout row = new LinearLayout(ImageSelectorActivity.this);
                ImageView image = new ImageView(ImageSelectorActivity.this);
                row.addView(image, new LinearLayout.LayoutParams(160, 160));
                mConfig.loader.displayImage(ImageSelectorActivity.this, path, image);
                final CheckBox box = new CheckBox(ImageSelectorActivity.this);
                box.setChecked(mChosen.contains(path));
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (box.isChecked() && (mConfig.mutiSelect ? mChosen.size() < mConfig.maxSize : mChosen.isEmpty())) {
                            mChosen.add(path);
                        } else {
                            box.setChecked(false);
                            mChosen.remove(path);
                        }
                    }
                });
                row.addView(box);
                return row;
            }
        });
        root.addView(list);
        setContentView(root);
    }
}
