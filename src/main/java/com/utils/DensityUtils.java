/*
 * Multiplies dp by the screen density and adds 0.5 before truncating, so 3 dp at density 1.5 gives
 * 5 px.
 */
package com.utils;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
