/*
 * Dialog with open, close and cancel controls for lock-screen push. Open and close only change the
 * info label, and cancel dismisses the dialog; this class neither stores nor sends any setting.
 */
package com.dalvano.mifen.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysazo.mefans.R;

/**
 * 设置Activity选择是否锁屏推送 dialog。
 *
 */
public class Mydialog_lockpush extends AlertDialog implements View.OnClickListener {

    private TextView mOpenPush;
    private TextView mClosePush;
    private TextView mPushInfo;
    private Button mCancelBtn;
    
    public Mydialog_lockpush(Context context, int theme) {
        super(context, theme);
    }

    public Mydialog_lockpush(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mifen_lookpush);
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs whenever the window gains or loses focus, and getPushState blanks the label each
        // time, so a status message lasts only until the next focus change.
        getPushState();
    }

    private void getPushState() {
        mPushInfo.setText("");
    }

    /**
     * Called from onCreate after setContentView, since findViewById needs the inflated layout. All
     * three controls route to this class's own onClick.
     */
    private void initWidget() {
        mCancelBtn = (Button) findViewById(R.id.cancel);
        mOpenPush = (TextView) findViewById(R.id.lock_push_open);
        mClosePush = (TextView) findViewById(R.id.lock_push_close);
        mPushInfo = (TextView) findViewById(R.id.lock_push_info);

        mClosePush.setOnClickListener(this);
        mOpenPush.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                cancelDeal();
                break;
            case R.id.lock_push_open:
                openPushDeal();
                break;
            case R.id.lock_push_close:
                closePushDeal();
                break;
        }
    }

    private void cancelDeal() {
        dismiss();
    }

    private void openPushDeal() {
        mPushInfo.setText("锁屏推送已开启");
    }

    private void closePushDeal() {
        mPushInfo.setText("锁屏推送已关闭");

    }
}
