/*
 * Shows a screen of six message rows, each opening its own activity when tapped, plus a back
 * control and a "more" popup menu. On creation the layout is inflated, the views are looked up and
 * the listeners are registered. A background thread then posts one message to the handler, which
 * writes the current date and time into all six time labels on the main thread. The popup is built
 * on the first tap of the more control and toggled after that. Its two entries open the search
 * page or the main tab and finish this screen.
 */
package com.dalvano.mifen.myself;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.main.MainTab;
import com.dalvano.main.seachpage;
import com.dalvano.mifen.myself.MyMessage.jiangjiatixing;
import com.dalvano.mifen.myself.MyMessage.kefuzhushou;
import com.dalvano.mifen.myself.MyMessage.mifenhuodong;
import com.dalvano.mifen.myself.MyMessage.tongzhixiaoxi;
import com.dalvano.mifen.myself.MyMessage.wodefenxiang;
import com.dalvano.mifen.myself.MyMessage.wuliuzhushou;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class sms extends Activity implements OnClickListener {
	LinearLayout Message1, Message2,  Message3,
			 Message4, Message5,Message6;
	TextView time1 ,time2,time3,time4,time5,time6;
	private RelativeLayout backBtn, mMoreInfo;
	private PopupWindow mPopWindow;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Only what == 1 does anything; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The time is read when the message is handled, not when it was posted. All six
				// labels receive the same string: year, month and day, then HH:mm:ss.
				Calendar rightNow = Calendar.getInstance();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
				String sysDatetime = fmt.format(rightNow.getTime());
				time1.setText(sysDatetime);
				time2.setText(sysDatetime);
				time3.setText(sysDatetime);
				time4.setText(sysDatetime);
				time5.setText(sysDatetime);
				time6.setText(sysDatetime);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_sms);
		// The views must be looked up after setContentView, because findViewById needs the
		// inflated layout. The time fields are assigned before the thread starts, so the handler
		// always finds them set.
		initWidget();
		new TimeThread().start();
	}

	public void initWidget() {
		backBtn = (RelativeLayout) findViewById(R.id.setback);
		mMoreInfo = (RelativeLayout) findViewById(R.id.sms_more_img);
		Message1 = (LinearLayout) findViewById(R.id.mifenhuodong);
		Message2 = (LinearLayout) findViewById(R.id.tongzhixiaoxi);
		Message3  = (LinearLayout) findViewById(R.id.wuliuzhushou);
		Message4 = (LinearLayout) findViewById(R.id.kefuzhushou);
		Message5 = (LinearLayout) findViewById(R.id.wodefenxiang);
		Message6 = (LinearLayout) findViewById(R.id.jiangjiatixing);
		// Each label is searched for inside its own row rather than in the whole layout.
		time1 = (TextView) Message1.findViewById(R.id.time1);
		time2 = (TextView) Message2.findViewById(R.id.time2);
		time3 = (TextView) Message3.findViewById(R.id.time3);
		time4 = (TextView) Message4.findViewById(R.id.time4);
		time5 = (TextView) Message5.findViewById(R.id.time5);
		time6 = (TextView) Message6.findViewById(R.id.time6);
		Message1.setOnClickListener(this);
		Message2.setOnClickListener(this);
		Message3.setOnClickListener(this);
		Message4.setOnClickListener(this);
		Message5.setOnClickListener(this);
		Message6.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		mMoreInfo.setOnClickListener(this);

	}

	/**
	 * One listener serves all eight registered views and dispatches on the view id. A click with
	 * any other id does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setback:
			finish();
			break;
		case R.id.sms_more_img:
			// The popup is created lazily. After showPopuWindow the field is non-null, so the
			// toggle below also works on the first tap.
			if (mPopWindow == null) {
				showPopuWindow();
			}
			if (mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else {
				// Anchors the popup directly below the more control, with zero x and y offset.
				mPopWindow.showAsDropDown(mMoreInfo, 0, 0);
			}
			break;
		case R.id.mifenhuodong:
			Intent intent = new Intent(sms.this,
					mifenhuodong.class);
			startActivity(intent);
			break;
		case R.id.tongzhixiaoxi:
			Intent intent2 = new Intent(sms.this,
					tongzhixiaoxi.class);
			startActivity(intent2);
			break;
		case R.id.wuliuzhushou:
			Intent intent3 = new Intent(sms.this,
					wuliuzhushou.class);
			startActivity(intent3);
			break;
		case R.id.kefuzhushou:
			Intent intent4 = new Intent(sms.this,
					kefuzhushou.class);
			startActivity(intent4);
			break;
		case R.id.wodefenxiang:
			Intent intent5 = new Intent(sms.this,
					wodefenxiang.class);
			startActivity(intent5);
			break;
		case R.id.jiangjiatixing:
			Intent intent6 = new Intent(sms.this,
					jiangjiatixing.class);
			startActivity(intent6);
			break;

		}

	}

	// Posts one message so the timestamps are set on the UI thread.
	class TimeThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			// The value 1 matches the handler's only active case; the thread posts once and then
			// ends.
			msg.what = 1;
			sms.this.mHandler.sendMessage(msg);
		}
	}

	public void showPopuWindow() {
		final View pupWindowLayout = LayoutInflater.from(this).inflate(
				R.layout.item_sms_popuwindow, null, false);
		// The popup is created without a size, so the width and height are set explicitly below.
		mPopWindow = new PopupWindow(pupWindowLayout);
		mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set together with outside-touchable, so a touch outside the popup can
		// dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOutsideTouchable(true);
		pupWindowLayout.findViewById(R.id.to_search_layout)
				.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent toSearchPageIntent = new Intent(sms.this,
								seachpage.class);
						startActivity(toSearchPageIntent);
						// Finishing after the launch removes this screen from the back stack.
						finish();
					}
				});
		pupWindowLayout.findViewById(R.id.to_home_page_layout)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent toHomePageIntent = new Intent(sms.this,
								MainTab.class);
						// finish does not cancel the startActivity call that follows, so the main
						// tab still opens.
						finish();
						startActivity(toHomePageIntent);
					}
				});
	}
}
