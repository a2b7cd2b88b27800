/*
 * Reuses the confirm dialog's message and buttons with its own layout and adds a text field;
 * getMsgEdit returns its trimmed text, an empty string when only spaces were typed.
 */
package com.utils;

import android.content.Context;
import android.widget.EditText;

import com.cysazo.mefans.R;

/**
 * 输入优惠码的对话框
 */
public class CustomPriceDialog extends CustomDialog {
    private EditText mEdit;

    public CustomPriceDialog(Context context) {
        super(context, R.layout.dialog_custom_price);
        mEdit = (EditText) findViewById(R.id.dialog_price_edit);
    }

    /**
     * @return 输入的优惠码，可能为空
     */
    public String getMsgEdit() {
        return mEdit.getText().toString().trim();
    }
}
