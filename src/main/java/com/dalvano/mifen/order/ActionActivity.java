/*
 * Shows the string passed in the "item" extra and closes when the back area is tapped.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;

public class ActionActivity extends Activity {
	private TextView mTxt;
	private String desc;
	private LinearLayout layout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		// The caller must put a String under "item", or desc is null.
		desc = getIntent().getStringExtra("item");
		mTxt = (TextView) findViewById(R.id.text_name);
		mTxt.setText(desc);
		layout = (LinearLayout) findViewById(R.id.mifenhuodong_title_back);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});
	}
}
