package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the image selector library's entry: opens the picker for a result; the result
 * carries the chosen paths as the string list "select_result".
 */
public class ImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.requestCode);
    }
}
