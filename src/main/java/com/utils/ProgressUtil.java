package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.cysazo.mefans.R;

public class ProgressUtil {

	/**
	 * 显示加载对话框
	 * 
	 * @param context
	 * @return 已显示的对话框
	 */
	public static Dialog showProgress(Context context) {
		Dialog dialog = new Dialog(context);
		// It must be requested before setContentView, or the request throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_net_setting);
		dialog.show();
		return dialog;
	}

}
