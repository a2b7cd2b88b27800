/*
 * Dialog that lets the user stop or resume JPush notifications. Each button calls the SDK and then
 * getPushState, which asks the SDK whether push is stopped and writes the matching label. The same
 * refresh runs on every window focus change, so the label reflects the SDK's reported state rather
 * than the last button pressed.
 */
package com.dalvano.mifen.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cysazo.mefans.R;

/**
 * 设置Activity选择是否推送 dialog。
 *
 */
public class Mydialog_push extends AlertDialog implements View.OnClickListener {

    private TextView mOpenPush;
    private TextView mClosePush;
    private TextView mPushInfo;
    private Button mCancelBtn;
    public Mydialog_push(Context context, int theme) {
        super(context, theme);
    }

    public Mydialog_push(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mifen_push);
        initWidget();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Refreshing here also covers the first display, since focus arrives after onCreate has
        // bound mPushInfo.
        getPushState();
    }

    private void initWidget() {
        mCancelBtn = (Button) findViewById(R.id.cancel);
        mOpenPush = (TextView) findViewById(R.id.open_push);
        mClosePush = (TextView) findViewById(R.id.close_push);
        mPushInfo = (TextView) findViewById(R.id.push_info);
        mClosePush.setOnClickListener(this);
        mOpenPush.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    private void getPushState() {
        // 这里获取推送状态
        Boolean isStopped = JPushInterface.isPushStopped(getContext());
        if (isStopped) {
            mPushInfo.setText("推送已关闭");
        } else {
            mPushInfo.setText("推送已开启");
        }
        
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                cancelDeal();
                break;
            case R.id.open_push:
                // The state is re-read after resuming or stopping, so the label shows what the SDK
                // reports.
                JPushInterface.resumePush(getContext());
                getPushState();
                break;
            case R.id.close_push:
                JPushInterface.stopPush(getContext());
                getPushState();
                break;
        }
    }

    private void cancelDeal() {
        dismiss();
    }

    private void openPushDeal() {
        mPushInfo.setText("推送已开启");
    }

    private void closePushDeal() {
        mPushInfo.setText("推送已关闭");

    }
}
