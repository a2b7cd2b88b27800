/*
 * A ScrollView that takes over a touch gesture only while the drag stays mostly vertical, so
 * horizontal drags reach its children. The shared canScroll flag is set by the nested gesture
 * listener, and onInterceptTouchEvent resets it when the finger lifts.
 */
package com.dalvano.mifei.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollViewforviewpager extends ScrollView {

	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	private boolean canScroll;
	private Context context;

	public MyScrollViewforviewpager(Context context) {
		super(context);
		this.context = context;
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll = true;
	}

	public MyScrollViewforviewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll = true;
	}

	@Override

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The reset comes first, so the next gesture starts fresh even if this gesture was handed
		// to a child.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// Because of the short-circuit, the detector is only fed events that the base ScrollView
		// already wants to intercept.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Once the flag is false it stays false until ACTION_UP, because this branch is
			// skipped. For example, distanceX=10 and distanceY=4 sets false, and later vertical
			// moves in the same gesture are not intercepted.
			if (canScroll) {
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}
}
