/*
 * Base screen that adds each new instance to MyApplication's list so finishAll can close it. This
 * needs MyApplication to be the running application, or getInstance is null.
 */
package com.dalvano.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 界面基类：打开时登记到 MyApplication
 */
public class baseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * 返回 View，界面里把结果直接交给 showAtLocation 等方法时不会有歧义
     */
    @Override
    @SuppressWarnings("unchecked")
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
