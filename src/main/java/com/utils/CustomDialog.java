/*
 * A Dialog in the dialog2 style that inflates a layout, caches its message view and two buttons,
 * and lets callers set the text and each button's click listener.
 */
package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysazo.mefans.R;

/**
 * 确认对话框：一条提示，确定和取消两个按钮
 */
public class CustomDialog extends Dialog {
    private TextView mMessage;
    private Button mPositive, mNegative;

    public CustomDialog(Context context) {
        this(context, R.layout.dialog_custom);
    }

    /**
     * 用别的布局，布局里要有确定和取消两个按钮
     */
    protected CustomDialog(Context context, int layout) {
        super(context, R.style.dialog2);
        setContentView(layout);
        // Views are looked up once, after setContentView; an id absent from the layout leaves its
        // field null, and the setter that uses it then throws NullPointerException.
        mMessage = (TextView) findViewById(R.id.dialog_message);
        mPositive = (Button) findViewById(R.id.dialog_positive);
        mNegative = (Button) findViewById(R.id.dialog_negative);
    }

    public void setMessageText(String text) {
        mMessage.setText(text);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
    }
}
