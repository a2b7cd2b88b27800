/*
 * Builds an order confirmation form. onCreate inflates the layout, and initWidget binds the
 * receiver name, phone, SMS code and address fields, plus the SMS, save-info and balance-purchase
 * controls. Only the back image gets a click listener, and onClick closes the screen when it is
 * tapped.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;

public class OrderEnsureActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout titileLayout;
	private RelativeLayout ensureOrderLayout;
	private ImageView back_btn;//返回按钮
	
	private EditText shouhuoren;//收货人
	private EditText shoujihao;//收货人手机号
	private EditText duanxingyanzhengma;//短信验证码
	private EditText shouhuodizhi;//收货地址
	
	private TextView getSMS;//获取手机验证码
	private Button save_user_info_btn;//是否保存用户信息
	private Button use_count_buy;//使用账户余额购买
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_ensure);
		initWidget();
	
	}
	private void initWidget() {
		
		titileLayout=(LinearLayout)findViewById(R.id.title_layout);
		ensureOrderLayout=(RelativeLayout) findViewById(R.id.ensure_order_title);
		// The back image is searched for only inside the ensure_order_title container, not the
		// whole window.
		back_btn=(ImageView) ensureOrderLayout.findViewById(R.id.back_btn);
		// The activity itself is the listener, so every click it receives is routed through the
		// switch in onClick.
		back_btn.setOnClickListener(this);
		
		shouhuoren=(EditText) findViewById(R.id.shouhuoren);
		shoujihao=(EditText) findViewById(R.id.shoujihao);
		duanxingyanzhengma=(EditText) findViewById(R.id.duanxingyanzhengma);
		shouhuodizhi=(EditText) findViewById(R.id.shouhuodizhi);

		getSMS=(TextView) findViewById(R.id.getSMS);
		save_user_info_btn=(Button) findViewById(R.id.save_user_info_btn);
		use_count_buy=(Button) findViewById(R.id.use_count_buy);
	}
	// 当某个按钮被点击的时候回调
	@Override
	public void onClick(View v) {
		// Any id other than the back button falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
