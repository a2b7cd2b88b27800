/*
 * Lets the user write a text post of up to 100 characters, attach pictures picked from the
 * gallery, and send both to the server. Each picked image is scaled to fit 720 by 720 and cached
 * in bitmapList, then shown in the picture row. After every pick, image is rebuilt from the whole
 * cache as Base64 PNG strings, so it matches bitmapList when the publish button is pressed.
 * Publishing runs on an AsyncTask that reads the login token from shared preferences and dismisses
 * the progress dialog when the reply arrives. A camera branch saves a returned thumbnail,
 * recompresses it and hands it to the system crop screen.
 */
package com.dalvano.mifen.myself.FriendGroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifen.http.APP_url;

import java.io.ByteArrayInputStream;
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

import net.sf.json.JSONObject;

/**
 * @ClassName: PublishMoodActivity
 * @Description: 我的心情发表
 * 
 */
public class PublishMoodActivity extends Activity {

	private EditText mPublishMoodEdit;
	private TextView textNum;

	private SharedPreferences sp;
	APP_url mApp = new APP_url();
	/**
	 * Picture payload passed to postTopicFriend. Until a picture is picked it is this one-element
	 * array; after that sendImageToServer replaces it with one string per cached bitmap.
	 */
	private String[] image = { "" };
	private Dialog dialog;

	// 动态添加图片布局
	private ImageView mAddPictureBtn;
	private LinearLayout mPublishMoodAddPictureLayout;



	/**图片相关信息*/
	private String mPictureFile;
	// 缓存图片
	private ArrayList<Bitmap> bitmapList;
	// 照片路径
	private String filePath;

	// 请求
	private static int CAMERA_REQUST_CODE = 1;
	/**
	 * onActivityResult dispatches on the first two codes; CROP_REQUST_CODE is the code
	 * startImageZoom launches with.
	 */
	private static int GALLERY_REQUST_CODE = 2;
	private static int CROP_REQUST_CODE = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_mood);
		sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
		initWidget();

	}

	

	private void initWidget() {
		//绑定标题
		initTitle();
		//绑定评论编辑
		autoTextNumber();
		//绑定加号
		initAddPicture();

	}
	

	/**
	 * Adds a thumbnail for the newest picture: the loop leaves img holding the last bitmap, and it
	 * is inserted at index size-1, so the third pick lands at index 2. Once the row already holds
	 * five children, the add button itself shows a bitmap and stops taking clicks, which ends
	 * picking.
	 */
	private void initAddMorePicture() {
		ImageView img=(ImageView) LayoutInflater.from(this).inflate(R.layout.item_add_picture, mPublishMoodAddPictureLayout, false);
		if(bitmapList!=null&&bitmapList.size()>0){
			int size=bitmapList.size();
			for (int i = 0; i < size; i++) {
				if(mPublishMoodAddPictureLayout.getChildCount()==5){
					mAddPictureBtn.setImageBitmap(bitmapList.get(i));
					mAddPictureBtn.setClickable(false);
					return;
				}
				img.setImageBitmap(bitmapList.get(i));
			}
			mPublishMoodAddPictureLayout.addView(img, size-1);
		}
	}
	private void  initAddPicture(){
		mPublishMoodAddPictureLayout=(LinearLayout) findViewById(R.id.publish_mood_add_picture_layout);
		mAddPictureBtn=(ImageView) mPublishMoodAddPictureLayout.findViewById(R.id.publish_mood_add_picture);
		bitmapList=new ArrayList<Bitmap>();
		mAddPictureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHeaderDialog();
			}
		});
	}
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		findViewById(R.id.publish_comment_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.publish_comment_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bitmapList!=null&&bitmapList.size()>0){
				}
				String txt=mPublishMoodEdit.getText().toString();
				if (TextUtils.isEmpty(txt)) {
					Toast.makeText(PublishMoodActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}else {
					postTopicFriend(mPublishMoodEdit.getText().toString(), image );
					
					// onPostExecute runs on the main thread after this handler returns, so dialog
					// is already assigned when it is dismissed there.
					dialog = ProgressUtil.showProgress(PublishMoodActivity.this);
				}
			}
		});
	}
	
	/**
	 * 文字限制
	 */
	private void autoTextNumber(){
		mPublishMoodEdit = (EditText) findViewById(R.id.publish_mood_edit);
		textNum = (TextView) findViewById(R.id.publish_mood_num);
		mPublishMoodEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int editStart; // 光标开始位置
			private int editEnd; // 光标结束位置
			private final int charMaxNum = 100;
			private Toast toast = null;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 已输入字数/上限
				textNum.setText(s.length() + "/" + charMaxNum);
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mPublishMoodEdit.getSelectionStart();
				editEnd = mPublishMoodEdit.getSelectionEnd();
				if (temp.length() > charMaxNum) {
					showTextToast("输入的字数已经超过了限制！");
					// Removes the selection plus the character before the cursor, undoing the
					// keystroke that went over the limit; this needs editStart >= 1. The delete
					// runs afterTextChanged again, which sets editStart to the cursor after it.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					mPublishMoodEdit.setSelection(tempSelection);
				}
			}

			@SuppressLint("ShowToast")
			private void showTextToast(String msg) {
				// Reuses one Toast so repeated warnings swap its text instead of queueing new
				// toasts; the cancel before show restarts the display.
				if (toast == null) {
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}
				if (toast.equals(toast)) {
					toast.cancel();
				}
				toast.show();
			}

		});
	}
	
	/**
	 * 发表心情
	 */
	public void postTopicFriend(final String content, final String[] img){
		// The network call runs off the main thread. A ParseException or IOException is printed
		// and yields null, which onPostExecute reports as a failure. The token is null when no
		// "logintoken" is stored.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				JSONObject data = null;
				try {
					data = mApp.postTopic(sp.getString("logintoken", null), content,img);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return data;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				JSONObject sta = (JSONObject) result;
				dialog.dismiss();
				// Only a non-null reply whose "status" is true closes the screen; otherwise the
				// typed text stays for a retry.
				if (sta != null && sta.getBoolean("status")) {
					Toast.makeText(PublishMoodActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(PublishMoodActivity.this, "发表失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}

			}

		}.execute();

	}
	public void showHeaderDialog() {
		// 系统(相册)调用方法
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, GALLERY_REQUST_CODE);
	}
	/**
	 * 路径
	 */
	public String getPhotoPath() {
		String photo_path = Environment.getExternalStorageDirectory() + "/DCIM/";
		return photo_path;

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// filePath is set by saveBitMap; storing it lets it survive the activity being recreated
		// while another app is in front.
		outState.putString("filePath", filePath);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (TextUtils.isEmpty(filePath)) {
			filePath = savedInstanceState.getString("filePath");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUST_CODE) {
			if (data != null) {
				// Takes the "data" Bitmap extra and writes it to storage. convertUri then rereads
				// and recompresses it, and the result opens the 800 by 800 square crop screen.
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					Bitmap mBitmap = (Bitmap) bundle.getParcelable("data");
					Uri mySaveBitMapUri = saveBitMap(mBitmap);
					// uri转化
					Uri fileUri = convertUri(mySaveBitMapUri);
					startImageZoom(fileUri);
				}
			}
		} else if (requestCode == GALLERY_REQUST_CODE) {
			// 图库
			if (data != null) {
				// 得到图片的Uri
				Uri mImgUri = data.getData();
				Bitmap mBitmap = getBitmapFromUri(mImgUri);
				if (mBitmap == null) {
					return;
				}

				// Fits the picture inside 720 by 720, keeping its aspect ratio; pictures smaller
				// on both sides pass through unchanged.
				mBitmap = reduce(mBitmap, 720, 720, true);
				
				// 缓存图片
				if (!bitmapList.contains(mBitmap)) {
					bitmapList.add(mBitmap);
				}
				// Shows the new thumbnail, then re-encodes every cached bitmap, not just the new
				// one, into image.
				initAddMorePicture();
				sendImageToServer(bitmapList);
				
			}
		}
	}
	
	/**
	 * 获取图片
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		// Any failure while loading is logged and returns null, which makes onActivityResult drop
		// the pick.
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			return bm;
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the original when both sides are below the target; otherwise each factor is
	 * target/side, truncated to four decimals. With isAdjust the smaller factor is used on both
	 * axes: 1440x1080 gives 0.5 and 0.6666, so 0.5 yields 720x540. At this point one side is at
	 * least the target, so that factor is at most 1 and the image never grows.
	 */
	public Bitmap reduce(Bitmap bitmap, int picWidth, int picHeight, boolean isAdjust) {
		if (bitmap.getWidth() < picWidth && bitmap.getHeight() < picHeight) {
			return bitmap;
		}
		// 缩放比例
		float sx = new BigDecimal(picWidth).divide(new BigDecimal(bitmap.getWidth()), 4, BigDecimal.ROUND_DOWN).floatValue();
		float sy = new BigDecimal(picHeight).divide(new BigDecimal(bitmap.getHeight()), 4, BigDecimal.ROUND_DOWN).floatValue();
		if (isAdjust) {// 按比例缩放
			sx = (sx < sy ? sx : sy);
			sy = sx;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapList != null) {
			bitmapList.clear();
		}
	}
	
	/**
	 * Rebuilds image from scratch, so its length equals the list size, and an empty list gives an
	 * empty array. PNG ignores the quality argument, and Base64.DEFAULT wraps the output into
	 * lines.
	 */
	private void sendImageToServer(ArrayList<Bitmap> parents_teacher_list) {
		if(parents_teacher_list!=null){
			int num=parents_teacher_list.size();
			image=new String[num];
			for (int i = 0; i < num; i++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bitmap = parents_teacher_list.get(i);
				bitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);
				byte[] dd = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
				image[i] = new String(dd);
			}
		}
	}

	// 截图
	private void startImageZoom(Uri mUri) {
		// Requests a 1:1 selection scaled to 800 by 800 and returned as data in the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		startActivityForResult(intent, CROP_REQUST_CODE);
	}

	/**
	 * Reads the saved file back, recompresses it with compressImage and saves it again, returning
	 * the new file Uri; a missing file or an IO error leaves it null.
	 */
	private Uri convertUri(Uri uri) {
		Uri fileUri = null;
		Bitmap bitMap;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			Logs.e("is-----------"+is);
			bitMap = BitmapFactory.decodeStream(is);
			Bitmap viBitmap = compressImage(bitMap);
			Logs.e("viBitmap------"+viBitmap);
			is.close();
			fileUri = saveBitMap(viBitmap);
		} catch (FileNotFoundException fe) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileUri;
	}
	/**
	 * Round-trips through JPEG at quality 10 and decodes the bytes, so the result keeps its
	 * dimensions but loses detail.
	 */
	public static Bitmap compressImage(Bitmap image) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 10, baos);//   把质量压缩  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);  
        return bitmap;  
    } 
	// 保存圖片
	private Uri saveBitMap(Bitmap mBitmap) {
		// Writes the bitmap as PNG under the external DCIM folder and returns its file Uri, or
		// null if writing fails. The name is built from the current day as yyyyMMdd.jpg, so saves
		// on the same day replace one another. It also sets mPictureFile and filePath.
		Uri mUri = null;
		// 存储目录
		File path = new File(Environment.getExternalStorageDirectory() + "/com.example");
		if (!path.exists()) {
			path.mkdirs();
		}
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");
		String sysDatetime = mFormat.format(Calendar.getInstance().getTime());
		mPictureFile = sysDatetime + ".jpg";
		filePath = getPhotoPath() + mPictureFile;
		// 保存到路径
		File mImageFile = new File(filePath);
		try {
			FileOutputStream mFileStream = new FileOutputStream(mImageFile);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 85, mFileStream);
			mFileStream.flush();
			mFileStream.close();
			mUri = Uri.fromFile(mImageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mUri;
	}

}
