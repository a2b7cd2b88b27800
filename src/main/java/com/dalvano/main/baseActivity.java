package com.dalvano.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：打开时登记到 MyApplication
 */
public class baseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }
}
