/*
 * Dialog that shows a QR bitmap passed to the constructor, together with the user's name, avatar
 * and share link read from the shared preferences file. Tapping the share text opens a OnekeyShare
 * panel prefilled with that link and an image URL from the same preferences. onCreate reads the
 * context, bitmap and preferences, and only the three-argument constructor stores them.
 */
package com.dalvano.mifen.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.sharesdk.onekeyshare.OnekeyShare;
import com.squareup.picasso.Picasso;
import com.utils.Logs;

public class Mydialog extends AlertDialog {

	private Context context;
	private TextView mLinkTxt;
	/**
	 * Read from preferences in onCreate and reused by showShare as the title URL, target URL and
	 * site URL.
	 */
	private String linkUrl;
	private TextView mShareText;
	private int theme;
	private ImageView mImage;
	private Bitmap mBitmap;
	private Button butn;
	private SharedPreferences sp;
	/**
	 * Image URL handed to the share panel; the bitmap shown inside the dialog comes from the
	 * constructor instead.
	 */
	private String erweimaUrl;

	public Mydialog(Context context, int theme, Bitmap bitmap) {
		super(context, theme);
		this.context = context;
		this.theme = theme;
		mBitmap = bitmap;
		sp = context.getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
	}

	public Mydialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mifen_share);

		// 获取和加载二维码图片
		mImage = (ImageView) findViewById(R.id.imageView1);
		mImage.setImageBitmap(mBitmap);

		// 显示会员名称头像
		ImageView share_user_name_head_picture = (ImageView) findViewById(R.id.share_user_name_head_picture);
		TextView share_user_name = (TextView) findViewById(R.id.share_user_name);
		String name = sp.getString("username", "");
		String useUrl = sp.getString("image", "");
		linkUrl = sp.getString("link", "");
		erweimaUrl = sp.getString("erweima", "");

		share_user_name.setText(name);
		// 没有头像时不加载，空地址会让图片库抛出异常
		if (useUrl.length() > 0) {
			Picasso.with(context).load(useUrl).into(share_user_name_head_picture);
		}

		// 显示可以转发的文本
		mShareText = (TextView) findViewById(R.id.share_txt);
		mLinkTxt = (TextView) findViewById(R.id.link);
		mLinkTxt.setText(linkUrl);

		// 点击转发
		mShareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showShare();
			}
		});

	}

	// 转发弹出框
	private void showShare() {
		// Builds a new share panel on every tap. The title and site name come from string
		// resources; the other fields come from the values loaded in onCreate.
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setTitle(context.getString(R.string.shareTwo));
		oks.setTitleUrl(linkUrl);
		oks.setText("我的蜜粉链接");
		Logs.e("mLinkTxt.getText().toString().trim()---" + erweimaUrl);
		oks.setImageUrl(erweimaUrl);
		oks.setUrl(linkUrl);
		oks.setComment("我的蜜粉链接");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(linkUrl);
		oks.show(context);
	}

}
