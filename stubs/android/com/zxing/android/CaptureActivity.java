package com.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the camera QR scanner (a camera device is not rebuilt here): a plain screen that
 * says scanning needs the camera, and closes on a tap.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫一扫需要使用相机");
        text.setPadding(40, 40, 40, 40);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setTextColor(0xFF333333);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}
