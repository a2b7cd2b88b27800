/*
 * Custom view that draws an on/off switch, flips its own checked state on each click and reports
 * the new state to an optional listener; setChecked alone repaints without notifying.
 */
package com.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下在开和关之间切换，并通知监听者
 */
public class WiperSwitch extends View implements View.OnClickListener {
    public interface OnChangedListener {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }

    private boolean mChecked;
    private OnChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WiperSwitch(Context context) {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so OnChanged receives the new value.
        setChecked(!mChecked);
        if (mListener != null) {
            mListener.OnChanged(this, mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 52 by 28 dp, e.g. 104 by 56 pixels at density 2, while resolveSize lets an
        // exact or smaller parent limit win.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        mPaint.setColor(mChecked ? 0xFF2E9E4F : 0xFFBBBBBB);
        // Track with fully rounded ends: the corner radius is half the height.
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob radius is 3 pixels under half the height. Its centre sits half a height from
        // the right edge when checked and from the left edge otherwise.
        canvas.drawCircle(mChecked ? w - h / 2 : h / 2, h / 2, h / 2 - 3, mPaint);
    }
}
