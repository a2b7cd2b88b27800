/*
 * Shows the micro-blog layout; the activity has no logic beyond setting its content view.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.os.Bundle;

import com.cysazo.mefans.R;

/**
 * 微博Activity。
 *
 */
public class MicroBlogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_blog);
    }
}
