package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cysazo.mefans.R;

/**
 * 输入优惠码的对话框
 */
public class CustomPriceDialog extends Dialog {
    private EditText mEdit;
    private Button mPositive, mNegative;

    public CustomPriceDialog(Context context) {
        super(context, R.style.dialog2);
        setContentView(R.layout.dialog_custom_price);
        mEdit = (EditText) findViewById(R.id.dialog_price_edit);
        mPositive = (Button) findViewById(R.id.dialog_positive);
        mNegative = (Button) findViewById(R.id.dialog_negative);
    }

    /**
     * @return 输入的优惠码，可能为空
     */
    public String getMsgEdit() {
        return mEdit.getText().toString().trim();
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
    }
}
