/*
 * Profile page that shows the nickname and avatar URL passed in as intent extras. It opens the
 * nickname, account-security and address-list pages, and it logs out by clearing app data and the
 * token preferences, then finishing every activity registered with MyApplication. A new avatar
 * comes from the camera or from the gallery. A camera thumbnail is saved to a file and sent to the
 * system crop screen. A gallery image is scaled down to at most 720 pixels per side. Either bitmap
 * is shown at once, encoded as Base64 PNG and uploaded in a background task. If the upload fails,
 * the view reverts to the URL passed in.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.text.TextUtils;
import android.widget.Toast;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.CustomDialog;
import com.utils.DataCleanManager;
import com.utils.Logs;
import com.dalvano.main.MyApplication;
import com.dalvano.mifei.tool.CircleImageView;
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
import java.util.Calendar;

import net.sf.json.JSONObject;

public class editmyself extends Activity {
    /**
     * Request code for the nickname screen; its result carries the new name in the "name" extra.
     */
    private static final int RESCODE = 4;
    private RelativeLayout settingedit_back, settingaddress;//返回按钮
    /**
     * Camera, gallery and crop results share onActivityResult and are told apart by these codes.
     */
    private static int CAMERA_REQUST_CODE = 1;
    private static int GALLERY_REQUST_CODE = 2;
    private static int CROP_REQUST_CODE = 3;
    /**
     * Set by saveBitMap, and kept in the saved instance state so that it survives the activity
     * being recreated while another app is in front.
     */
    private String filePath;//图片路径
    private CircleImageView mHeaderImage;
    private Button mLogOffBtn;
    /**
     * Avatar URL from the intent. showAvatar reloads it after a failed upload, and no branch in
     * this activity changes it.
     */
    private String image;
    private String name;
    private String mPictureFile;
    private TextView mUserNameTxt;
    private APP_url mApp = new APP_url();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_edit_myself);
        mLogOffBtn = (Button) findViewById(R.id.log_off_btn);
        // Both extras must be read before init, which displays them.
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("image");
        init();
        MyApplication main = MyApplication.getInstance();
        // Registers with the application so that finishAll on logout closes this page too.
        main.addActivity(this);

    }

    public void init() {
        sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
        settingedit_back = (RelativeLayout) findViewById(R.id.settingedit_back);
        settingaddress = (RelativeLayout) findViewById(R.id.setting_address);
        mHeaderImage = (CircleImageView) findViewById(R.id.myself_header);
        showAvatar();
        mHeaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeaderDialog();
            }
        });
        mUserNameTxt = (TextView) findViewById(R.id.username_textview);
        mUserNameTxt.setText(name);
        findViewById(R.id.nickname_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mReviseNickNameIntent = new Intent(editmyself.this, ReviseNickNameActivity.class);
                mReviseNickNameIntent.putExtra("name", name);
                // Started for a result so that the new nickname can be shown on return (the
                // RESCODE branch).
                startActivityForResult(mReviseNickNameIntent, RESCODE);
            }
        });
        findViewById(R.id.account_safe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mAccountSafeIntent = new Intent(editmyself.this, AccountSafeActivity.class);
                startActivity(mAccountSafeIntent);
            }
        });
        //返回按钮点击事件
        settingedit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //跳到地址列表的按钮点击事件
        settingaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(editmyself.this, MyAddress.class);
                startActivity(in);
            }
        });
        mLogOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExitDiaLog();
            }
        });
    }

    /**
     * 提示是否退出登录的自定义dialog
     */
    protected void isExitDiaLog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageText("确认要退出登录吗？");
        dialog.show();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order on logout: clear app data, clear the stored tokens, then finish all
                // registered activities.
                DataCleanManager.cleanApplicationData(getApplication());
                sp.edit().clear().commit();
                MyApplication exit = MyApplication.getInstance();
                exit.finishAll();
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });


    }


    /**
     * 更换头像的
     * 方法
     */
    public void showHeaderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle("更换头像");
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Without an output URI, the camera app returns only a small thumbnail in the
                // "data" extra, which the CAMERA branch reads.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUST_CODE);
            }
        });
        builder.setNegativeButton("从相册选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Gallery results skip cropping; they are scaled in onActivityResult instead.
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLERY_REQUST_CODE);
            }
        });
        builder.create().show();
    }

    public String getPhotoPath() {
        // Directory where saveBitMap writes the camera thumbnail before it is cropped.
        return Environment.getExternalStorageDirectory() + "/DCIM/";//系统相机路径
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A filePath already set in this instance wins over the saved one.
        if (TextUtils.isEmpty(filePath)) {
            filePath = savedInstanceState.getString("filePath");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera thumbnail, then saveBitMap, then the crop screen. A failed save shows a toast,
        // and nothing is uploaded.
        if (requestCode == CAMERA_REQUST_CODE && resultCode == RESULT_OK) {
            //拍照返回的图片
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                    Uri uri = saveBitMap(bitmap);
                    if (uri == null) {
                        Toast.makeText(this, "照片保存失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        startImageZoom(uri);
                    }
                }
            }
        } else if (requestCode == GALLERY_REQUST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri contentUri = data.getData();
                // A null bitmap means the content could not be decoded; getBitmapFromUri logs the
                // error and returns null.
                Bitmap bitmap = getBitmapFromUri(contentUri);
                if (bitmap == null) {
                    Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: a 1440x1080 image gives ratios 0.5 and 0.6666; with isAdjust both
                // become 0.5, giving 720x540.
                bitmap = reduce(bitmap, 720, 720, true);
                //把图片设置到头像控件上
                mHeaderImage.setImageBitmap(bitmap);
                sendImageToServer(bitmap);
            }
        } else if (requestCode == CROP_REQUST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                Logs.e("data-----头像----" + data);
                // With "return-data" set, the crop screen returns the 150x150 bitmap in the "data"
                // extra.
                Bitmap bitMap = (Bitmap) data.getExtras().getParcelable("data");

                mHeaderImage.setImageBitmap(bitMap);
                sendImageToServer(bitMap);
            }
        } else if (requestCode == RESCODE && resultCode == RESULT_OK) {
            // Updates only the label and the field; this page sends nothing for the nickname.
            name = data.getStringExtra("name");
            mUserNameTxt.setText(name);
        }
    }

    /**
     * 显示保存着的头像：有地址时加载，否则是默认头像
     */
    private void showAvatar() {
        // An empty or null URL shows the bundled default head image.
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(this).load(image).placeholder(R.drawable.head).into(mHeaderImage);
        } else {
            mHeaderImage.setImageResource(R.drawable.head);
        }
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bm = null;
        try {
            // Any failure is logged together with the URI and yields null.
            bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            Log.e("[Android]", String.valueOf(e.getMessage()));
            Log.e("[Android]", "目录为：" + uri);
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * 压缩图片至指定大小
     *
     * @param bitmap 原图
     * @param width  图片最大宽度
     * @param height 图片最大高度
     * @param isAdjust 是否保持宽高比例缩放
     * @return 生成的图片
     */
    public Bitmap reduce(Bitmap bitmap, int width, int height, boolean isAdjust) {
        // 如果大于最大宽度或者高
        if (bitmap.getWidth() >= width || bitmap.getHeight() >= height) {
            // Scaling happens when either side reaches the limit, so a 720-pixel-wide image is
            // still redrawn at scale 1.0. Each ratio is the limit divided by the side, cut to four
            // decimal places.
            float sx, sy;
            // 计算实际比例
            sx = new BigDecimal(width).divide(new BigDecimal(bitmap.getWidth()), 4, BigDecimal.ROUND_DOWN).floatValue();
            // 计算实际比例
            sy = new BigDecimal(height).divide(new BigDecimal(bitmap.getHeight()), 4, BigDecimal.ROUND_DOWN).floatValue();
            // 如果需要调整大小
            if (isAdjust) {
                // 取较小的比例作为两边共同的比例
                if (sx < sy) {
                    // Using the smaller ratio for both axes keeps the aspect ratio and fits both
                    // sides within the limits. Without isAdjust, each axis is scaled on its own,
                    // and the shape can change.
                    sy = sx;
                } else {
                    sx = sy;
                }
            }
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy); // 长和宽放大缩小的比例
            // createBitmap with the matrix returns a new bitmap; the original is not changed.
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return resizeBmp;
        }

        // Images with both sides under the limits are returned as they are.
        return bitmap;
    }

    private void sendImageToServer(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 85 has no effect. Base64.DEFAULT wraps the output
        // into lines.
        bitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);
        byte[] dd = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
        String mm = new String(dd);
        asyncLoadPicture(mm);
    }

    public void asyncLoadPicture(final String avater) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // Here a missing token is sent as an empty string.
                    data = mApp.putMemberInfoByAvatar(sp.getString("logintoken", ""), avater);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject data = (JSONObject) o;
                // Success needs no action, because the new image is already displayed.
                if (data == null || !data.getBoolean("status")) {
                    // 没有保存成功：提示，并换回原来的头像
                    Toast.makeText(editmyself.this, "头像上传失败，请重试", Toast.LENGTH_SHORT).show();
                    // Reloads the stored URL, which hides the image that failed to upload.
                    showAvatar();
                }
            }
        }.execute();
    }

    /**
     * 图片剪裁
     * 方法
     *
     * @param uri
     */
    private void startImageZoom(Uri uri) {
        // Asks the system crop activity for a square 150x150 crop, returned as a bitmap in the
        // result intent.
        Intent imageZoomIntent = new Intent("com.android.camera.action.CROP");
        imageZoomIntent.setDataAndType(uri, "image/*");
        imageZoomIntent.putExtra("crop", "true");
        imageZoomIntent.putExtra("aspectX", 1);
        imageZoomIntent.putExtra("aspectY", 1);
        imageZoomIntent.putExtra("outputX", 150);
        imageZoomIntent.putExtra("outputY", 150);
        imageZoomIntent.putExtra("return-data", true);
        startActivityForResult(imageZoomIntent, CROP_REQUST_CODE);
    }

    /**
     * Decodes the content behind the URI and stores it through saveBitMap; if the content cannot
     * be opened or read, it returns null.
     */
    private Uri convertUri(Uri uri) {
        InputStream iStream = null;
        Uri saveUri = null;
        try {
            iStream = getContentResolver().openInputStream(uri);
            Bitmap bitMap = BitmapFactory.decodeStream(iStream);
            iStream.close();
            saveUri = saveBitMap(bitMap);
        } catch (FileNotFoundException ex) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return saveUri;
    }

    /**
     * Returns a file URI for the written image, or null if writing fails. As a side effect it sets
     * mPictureFile and filePath.
     */
    private Uri saveBitMap(Bitmap bitMap) {
        Uri uri = null;
        File rootFile = new File(Environment.getExternalStorageDirectory() + "/com.bruce");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        String sysDatetime = fmt.format(Calendar.getInstance().getTime());
        // The name holds only the day, so a second save on the same day overwrites the first file.
        mPictureFile = sysDatetime + ".jpg";

        filePath = getPhotoPath() + mPictureFile;
        File imageFile = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitMap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
            // The URI is made only after the stream is closed without an exception.
            uri = Uri.fromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }
}
