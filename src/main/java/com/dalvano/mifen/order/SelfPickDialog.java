/*
 * Shows the details of one pickup point in a dialog built from the self_pick_dialog layout. It
 * fills the name, address, phone and hours from the SelfPickInfo passed to the three-argument
 * constructor. Tapping the phone row starts a call to that number and closes the dialog, while the
 * acknowledge button only closes it.
 */
package com.dalvano.mifen.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.dalvano.model.SelfPickInfo;

/**
 * 
 *自提点dialog
 */
public class SelfPickDialog extends AlertDialog{
	
	private TextView self_pick_name,//自提点名称
					self_pick_adress,//自提点地址
					self_pick_telephone,//联系电话
					self_pick_time;//售卖时间
	private Button	self_pick_iknow_btn;//我知道了按钮
	private LinearLayout telephone_layout;//电话布局
	private SelfPickInfo info;
	public SelfPickDialog(Context context) {
		super(context);
	}
	
	 public SelfPickDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelfPickDialog(Context context,int theme,SelfPickInfo info) {
		super(context,theme);
		 // The info is only stored here and is read in initWidget during onCreate, so the views
		 // show the object as it is when the dialog is first shown, not as it was at construction.
		 this.info=info;
		 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_pick_dialog);
		initWidget();
	}
	private void initWidget(){
		self_pick_name=(TextView) findViewById(R.id.self_pick_name);
		self_pick_adress=(TextView) findViewById(R.id.self_pick_adress);
		self_pick_telephone=(TextView) findViewById(R.id.self_pick_telephone);
		telephone_layout=(LinearLayout) findViewById(R.id.telephone_layout);
		self_pick_time=(TextView) findViewById(R.id.self_pick_time);
		self_pick_iknow_btn=(Button) findViewById(R.id.self_pick_iknow_btn);
		
		self_pick_telephone.setText(info.getCellphone());
		self_pick_time.setText(info.getTime());
		self_pick_adress.setText(info.getSelfPickAdress());
		self_pick_name.setText(info.getSelfPickName());
		
		//电话按钮监听
		telephone_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent dIntent = new Intent(); 
					dIntent.setAction(Intent.ACTION_CALL);
				 	// The tel: URI is built from the same getCellphone value shown in the phone
				 	// text, so the number dialled is the one the user sees.
				 	dIntent.setData(Uri.parse("tel:"+info.getCellphone())); 
				 	getContext().startActivity(dIntent); 
				 	dismiss();
			}
		});
		//我知道了按钮事件监听
		self_pick_iknow_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}

}
