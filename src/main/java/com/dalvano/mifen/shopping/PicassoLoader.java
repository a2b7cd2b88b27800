/*
 * Implements the image selector's ImageLoader by loading the given local file path with Picasso,
 * showing a placeholder, and center-cropping to a 200×200 thumbnail.
 */
package com.dalvano.mifen.shopping;

import android.content.Context;
import android.widget.ImageView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.yancy.imageselector.ImageLoader;

import java.io.File;

/**
 * 图片选择器显示本地图片用的加载器（用 Picasso）
 */
public class PicassoLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Picasso.with(context).load(new File(path)).placeholder(R.drawable.img1).resize(200, 200).centerCrop().into(imageView);
    }
}
