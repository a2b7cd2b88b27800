/*
 * Lets a user file a return request for one sub-order, with gallery photos, a reason picked from a
 * server-supplied list and a typed description. onResume loads the reason list in the background
 * and fills the spinner, whose selection sets titleCode. Each picked photo is decoded, scaled to
 * fit 720x720, appended to bitmapList and shown as a thumbnail, and then the whole list is
 * re-encoded into the Base64 image array. The submit button shows a progress dialog and posts the
 * sub-order id, titleCode, the typed text and image in a background task, which closes the screen
 * when the response status is true.
 */
package com.dalvano.mifen.order.AfterSaleService;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifen.http.APP_url;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ReturnGoodsActivity extends Activity{// 退货

	/** 相册请求码 */
	private static int GALLERY_REQUST_CODE = 2;
	/** 添加照片 */
	private ImageView mAddPictureBtn;
	/** 申请售后 */
	private Button mPostApplay;
	/** 退货的原因Edittext */
	private EditText mReasonEdit;
	/** 添加照片的layout */
	private LinearLayout afterServiceAddPictureLayout;
	/** bitmap的集合 */
	private ArrayList<Bitmap> bitmapList;
	/** 退货商品id */
	private int subsId;
	/** 照片文件名 */
	private String mPictureFile;
	/** 照片地址 */
	private String filePath;

	ArrayList<Uri> uriList;
	/** 上传到服务器的图片 */
	private String[] image;
	private APP_url mApp;// 网络接口
	private Dialog dialog;// 圆形进度条
	private Spinner spinner;// 售后种类下拉内容填充
	/**
	 * One single-entry map per spinner row, mapping title to code, at the same index as the
	 * matching title in strs.
	 */
	private ArrayList<HashMap<String, Object>> mListItem;
	/**
	 * Stays null until a non-empty reason list arrives, which is what onResume checks before
	 * fetching.
	 */
	private String[] strs;// 种类内容填充
	private SharedPreferences sp;// sp文件
	/**
	 * Null until the spinner reports a selection; it is sent in the reason slot of applyService.
	 */
	private String titleCode;// 所选原因的code

	public ReturnGoodsActivity() {
		super();
		 // Until a photo is picked, image holds one empty entry, and this array is what the submit
		 // button sends.
		 image = new String[]{""} ;
		mApp = new APP_url();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_goods);

		sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);// 实例化sp文件
		// Falls back to 0 when the Intent carries no "subsid" extra.
		subsId = getIntent().getIntExtra("subsid", 0);// 获取子订单id
		initWidget();// 初始化
	}

	private void initWidget() {
		initAddPicture();
		mPostApplay = (Button) findViewById(R.id.commit_1);
		mReasonEdit = (EditText) findViewById(R.id.return_intro_1);
		mPostApplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is kept in a field so that applyService's onPostExecute can dismiss
				// it when the request finishes.
				ReturnGoodsActivity.this.dialog = ProgressUtil.showProgress(ReturnGoodsActivity.this);
				String reason = mReasonEdit.getText().toString();
				Logs.e("sub-----" + subsId + "----//-item----//--title---" + titleCode + "-----image-----" + image);
				// Positional mapping: category "0", quantity "1", returnWay "0", the selected code
				// as reason and the typed text as desc.
				applyService(subsId + "", "0", "1", "0", titleCode, reason, image);
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {// 返回

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initAddPicture() {
		afterServiceAddPictureLayout = (LinearLayout) findViewById(R.id.after_sevice_add_picture_layout_1);
		mAddPictureBtn = (ImageView) afterServiceAddPictureLayout
				.findViewById(R.id.after_sevice_add_picture_1);
		bitmapList = new ArrayList<Bitmap>();

		mAddPictureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				// ACTION_GET_CONTENT with an image MIME type lets any image picker answer, and its
				// result returns to onActivityResult under GALLERY_REQUST_CODE.
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent,
						GALLERY_REQUST_CODE);
			}
		});

	}

	// 选择图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick usually returns no Intent, so the null check skips that case.
		if ((requestCode == GALLERY_REQUST_CODE) && (data != null) ) {

			Uri contentUri = data.getData();
			
			Bitmap bitmap = getBitmapFromUri(contentUri);
			if (bitmap == null) {
				Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// The image is scaled before it is stored, so the thumbnail and the uploaded PNG are
			// both built from the smaller copy.
			bitmap = reduce(bitmap, 720, 720, true);// 对选取的图片按比例缩小
			// 加到list集合中
			if (!bitmapList.contains(bitmap)) {
				bitmapList.add(bitmap);
			}
			initAddMorePicture();// 图片拼接

			// Every bitmap is re-encoded, not just the new one, so that image matches bitmapList
			// in length and order.
			sendImageToServer(bitmapList);// 转为Base64待上传
		}

	}

	/**
	 * 根据Uri获得bitmap
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Decodes the full-size image through the content resolver. Any exception is logged
			// and turned into null, which the caller reports with a toast.
			bitmap = MediaStore.Images.Media
					.getBitmap(getContentResolver(), uri);
		} catch (Exception e) {
			Log.e("[Android]", String.valueOf(e.getMessage()));
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * 重置图片
	 * 
	 * @param bitmap
	 * @param dstWidth
	 * @param dstHeight
	 * @param isAdjust
	 * @return
	 */
	public Bitmap reduce(Bitmap bitmap, int dstWidth, int dstHeight,
			boolean isAdjust) {

		// The original is returned only when both sides are strictly below the target. If either
		// side reaches the target, the image is rescaled, which can also enlarge the other axis.
		if ((bitmap.getWidth() < dstWidth) && (bitmap.getHeight() < dstHeight))
			return bitmap;
		// Ratios are kept to four decimals and rounded down.
		float sx = new BigDecimal(dstWidth).divide(
				new BigDecimal(bitmap.getWidth()), 4, BigDecimal.ROUND_DOWN)
				.floatValue();
		float sy = new BigDecimal(dstHeight).divide(
				new BigDecimal(bitmap.getHeight()), 4, BigDecimal.ROUND_DOWN)
				.floatValue();
		// With isAdjust, the smaller ratio is used on both axes so the aspect ratio is kept. For
		// example, 1440x960 gives sx 0.5 and sy 0.75, so 0.5 is used and the result is 720x480;
		// 800x300 gives 0.9 and 2.4, so the result is 720x270.
		if (isAdjust)
			sx = sy = sx < sy ? sx : sy;
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	private void sendImageToServer(ArrayList<Bitmap> bitmapList) {

		if (bitmapList != null) {
			int num = bitmapList.size();
			// The array is reallocated to the list size on each call, so its length equals the
			// photo count.
			image = new String[num];
			for (int i = 0; i < num; i++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bitmap = bitmapList.get(i);
				// Each bitmap is written as PNG bytes and then converted to Base64 text;
				// Base64.DEFAULT inserts line breaks into long output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);// 第二个参数，0-100。数值越小，质量越不好

				byte[] encode = Base64.encode(baos.toByteArray(),
						Base64.DEFAULT);
				image[i] = new String(encode);
			}
		}
	}

	/**
	 * 将图片添加到layout里面
	 */
	private void initAddMorePicture() {
		// 引入要添加的图片布局
		ImageView img = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.item_add_picture, afterServiceAddPictureLayout, false);
		// A single ImageView is inflated per call. The loop assigns each bitmap to it in turn, so
		// it ends up showing the last one, which is the photo just added.
		if (bitmapList != null && bitmapList.size() > 0) {
			int size = bitmapList.size();
			for (int i = 0; i < size; i++) {
				//如果已有3张照片，则在添加按钮上显示图片并禁止点击
				if (afterServiceAddPictureLayout.getChildCount() == 3) {
					// The child count does not change inside the loop, so the check is settled on
					// the first pass. When it holds, the newest photo replaces the add button's
					// image and no thumbnail view is added.
					mAddPictureBtn.setImageBitmap(bitmapList.get(size - 1));
					mAddPictureBtn.setClickable(false);
					return;
				}
				img.setImageBitmap(bitmapList.get(i));

			}
			// Index size - 1 puts the thumbnail at the same position as its bitmap in bitmapList,
			// ahead of any child already at that index.
			afterServiceAddPictureLayout.addView(img, size - 1);// 加到layout里面
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapList != null) {
			// Drops the list's references to the decoded photos when the screen is destroyed.
			bitmapList.clear();
		}
	}

	private Uri convertUri(Uri contentUri) {
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(contentUri);
			Bitmap bitMap = BitmapFactory.decodeStream(is);
			is.close();
			return saveBitMap(bitMap);

		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	private Uri saveBitMap(Bitmap bitMap) {
		File path = new File(
				Environment.getExternalStorageDirectory() + "/com.bruce");
		if (!path.exists()) {
			path.mkdirs();// 创建文件夹
		}
		// 以当前的日期作为文件名字
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String sysDatetime = format.format(Calendar.getInstance().getTime());
		mPictureFile = sysDatetime + ".jpg";
		filePath = getPhotoPath() + mPictureFile;
		File imageFile = new File(filePath);
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitMap.compress(Bitmap.CompressFormat.PNG, 85, fos);
			fos.flush();
			fos.close();
			return Uri.fromFile(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getPhotoPath() {
		return Environment.getExternalStorageDirectory() + "/" + "DCIM"
				+ "/";
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setDataadapter() {
		// Called from getReturnAsyn's onPostExecute after strs and mListItem have been filled.
		spinner = (Spinner) findViewById(R.id.reason_spinner_1);
		spinner.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		spinner.setPopupBackgroundResource(android.R.color.white);
		MySpinnerAdapter spinnerAdapter = new MySpinnerAdapter(this, strs);
		spinner.setAdapter(spinnerAdapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String getItem = parent.getAdapter().getItem(position)
						.toString();
				// mListItem and strs share indexes, so position finds the map built for that row.
				// titleCode changes only if the adapter item's text is that row's title key.
				HashMap<String, Object> one = mListItem.get(position);
				if (one.containsKey(getItem)) {
					titleCode = (String) one.get(getItem);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Categories are fetched once, so coming back (e.g. from the gallery) keeps the chosen
		// reason.
		if (strs == null) {
			getReturnAsyn();
		}
	}

	/**
	 * 获取种类信息
	 */
	public void getReturnAsyn() {
		new AsyncTask() {
			protected Object doInBackground(Object[] params) {
				JSONObject data = null;
				try {
					// Runs off the UI thread with the stored login token, or an empty string if
					// none is stored. A ParseException or IOException leaves data null.
					data = mApp.getCategory(sp.getString("logintoken", ""), 0);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			};

			@TargetApi(Build.VERSION_CODES.KITKAT)
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject object = (JSONObject) result;
				Logs.e("object00---------"+object);

				// A null result or a false status leaves the spinner without an adapter.
				if(object != null&&object.getBoolean("status")){
					JSONArray array = object.getJSONArray("data");
					String code;
					JSONObject dt;
					int num = array.size();
					// When the array is empty, strs stays null, so the next onResume asks the
					// server again.
					if (num > 0) {
						mListItem = new ArrayList<HashMap<String, Object>>();
						strs = new String[num];
						for (int i = 0; i < num; i++) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							dt = array.getJSONObject(i);
							String title = dt.getString("title");
							code = dt.getString("code");
							strs[i] = title;
							// Each map holds one entry keyed by the title, which onItemSelected
							// reads back.
							item.put(title, code);
							mListItem.add(item);
						}
					}
					setDataadapter();
				}
			};
		}.execute();
	}
	
	/**
	 * 申请售后
	 * @param subOrderId
	 * @param category
	 * @param quantity
	 * @param returnWay
	 * @param reason
	 * @param desc
	 */
	public void applyService(final String subOrderId,final String category,final String quantity,final String returnWay,final String reason,final String desc,final String[] images){
		new AsyncTask(){
			protected Object doInBackground(Object[] params) {
				JSONObject data = null;
				try {
					// Runs on a background thread with the login token from sp. Exceptions leave
					// the result null, and onPostExecute treats that as a failure.
					data = mApp.postCustom(sp.getString("logintoken", ""), subOrderId, category, quantity, returnWay, reason, desc, images);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			};
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is checked, so it closes on success
				// and failure alike.
				dialog.dismiss();
				JSONObject jObject = (JSONObject) result;
				if (jObject != null && jObject.getBoolean("status")) {
					Toast.makeText(ReturnGoodsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					// Only a true status closes the screen; on failure the form stays filled so
					// the user can submit again.
					finish();
				}else{
					Toast.makeText(ReturnGoodsActivity.this, "提交服务器失败", Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();
	};
	
}
