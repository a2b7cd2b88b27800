/*
 * Collects an exchange request for one sub-order and posts it to the server. On resume it fetches
 * the reason categories once in the background, fills the spinner with their titles and stores the
 * selected title's code in titleCode. Each picked gallery image is loaded and shrunk to fit
 * 720×720, then shown in the picture row. All picks so far are then re-encoded to Base64 into the
 * image array. Submitting shows a progress dialog and sends the sub-order id, reason code, typed
 * description and that array, with category, quantity and return way fixed; the reply closes the
 * dialog, and success closes the screen.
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

/**
 * Screen for one exchange request, whose reason codes and images are gathered before submit.
 */
public class ExchangeGoodsActivity extends Activity {

    private EditText mReasonEdit;
    private ImageView mAddPictureBtn;
    private Button mPostApplay;
    /**
     * Sub-order id from the "subsid" extra, 0 when the extra is absent; it is sent as a decimal
     * string on submit.
     */
    private int subsId;
    /**
     * Code of the reason chosen in the spinner; it stays null until a selection sets it.
     */
    private String titleCode;
    private APP_url mApp = new APP_url();

    /**
     * One single-entry map per reason, from title to code, kept in the same order as strs so that
     * one spinner position indexes both.
     */
    private ArrayList<HashMap<String, Object>> mListItem;
    private LinearLayout afterServiceAddPictureLayout;
    private static int GALLERY_REQUST_CODE = 2;

    /**
     * Every picked and shrunk image, in pick order; its size also decides where the next thumbnail
     * is inserted.
     */
    private ArrayList<Bitmap> bitmapList;
    /**
     * Base64 strings sent with the request; it keeps its initial one-element value until the first
     * image is picked and is then rebuilt from bitmapList on every pick.
     */
    private String[] image = {""};
    private String filePath;
    private String mPictureFile;
    /**
     * Reason titles for the spinner; they stay null until a successful fetch returns at least one
     * reason, and onResume tests exactly that.
     */
    String[] strs;
    private SharedPreferences sp;
    private Spinner spinner;
    ArrayList<Uri> uriList;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_goods);
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        subsId = getIntent().getIntExtra("subsid", 0);
        initWidget();
    }

    private void initWidget() {
        initAddPicture();
        mPostApplay = (Button) findViewById(R.id.commit_3);
        mReasonEdit = (EditText) findViewById(R.id.return_intro_3);

        mPostApplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The dialog must exist before applyService runs, because its onPostExecute
            	// dismisses it.
            	dialog = ProgressUtil.showProgress(ExchangeGoodsActivity.this);
                String subOrderId = ""+subsId;
                // Category, quantity and return way are sent as these fixed strings with every
                // exchange request.
                String category = "2";
                String quantity = "1";
                String returnWay = "0";
                String reason = titleCode;
                String desc = mReasonEdit.getText().toString();
               applyService(subOrderId,category,quantity,returnWay,reason,desc,image);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAddPicture() {
        afterServiceAddPictureLayout = (LinearLayout) findViewById(R.id.after_sevice_add_picture_layout_3);
        mAddPictureBtn = (ImageView) afterServiceAddPictureLayout
                .findViewById(R.id.after_sevice_add_picture_3);

        bitmapList = new ArrayList<Bitmap>();

        mAddPictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image MIME type lets the user pick one image from any
                // content provider; the result comes back to onActivityResult under
                // GALLERY_REQUST_CODE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_REQUST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_REQUST_CODE) {
            if (data != null) {// 第一张有时候是空的
                Uri originalUri = data.getData(); // 获得图片的uri
                Bitmap bitmap = getBitmapFromUri(originalUri);
                if (bitmap == null) {
                    Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The image is shrunk before it is stored. The thumbnail row is updated first, and
                // then the whole list is re-encoded, so image always reflects every pick so far.
                bitmap = reduce(bitmap, 720, 720, true);
                if (!bitmapList.contains(bitmap)) {
                    bitmapList.add(bitmap);
                }
                initAddMorePicture();
                sendImageToServer(bitmapList);
            }
        }
    }

    /**
     * Decodes the full image behind the Uri through the content resolver; any exception is logged
     * and turned into null, which the caller reports with a toast.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        try {
            // 读取uri所在的图片
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            return bitmap;
        } catch (Exception e) {
            Log.e("[Android]", String.valueOf(e.getMessage()));
            Log.e("[Android]", "目录为：" + uri);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 改变位图的大小
     */
    public Bitmap reduce(Bitmap bitmap, int minWidth, int minHeight, boolean isAdjust) {
        // Only images smaller than the box in both dimensions are returned as they are. If either
        // side reaches the limit, each factor is the limit divided by that side, cut to four
        // decimals by rounding down.
        if (bitmap.getWidth() < minWidth && bitmap.getHeight() < minHeight) {
            return bitmap;
        }
        float wScale = new BigDecimal(minWidth).divide(new BigDecimal(bitmap.getWidth()), 4,
                BigDecimal.ROUND_DOWN).floatValue();
        float hScale = new BigDecimal(minHeight).divide(new BigDecimal(bitmap.getHeight()), 4,
                BigDecimal.ROUND_DOWN).floatValue();
        // With isAdjust set, the smaller factor is used on both axes, which keeps the aspect
        // ratio. A 1440×960 image gives 0.5 and 0.75, so 0.5 is used and the result is 720×480. A
        // 700×1000 image gives 1.0285 and 0.72, so the result is 504×720.
        if (isAdjust) {
            float scale = wScale < hScale ? wScale : hScale;
            wScale = scale;
            hScale = scale;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }


    /**
     * Only prepares the upload and sends nothing itself. It replaces image with a fresh array the
     * size of the list and encodes each bitmap in order; a null list leaves the previous array in
     * place.
     */
    private void sendImageToServer(ArrayList<Bitmap> list) {
        if (list != null) {
            int size = list.size();
            image = new String[size];
            for (int i = 0; i < size; i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap bitmap = list.get(i);
                // PNG is lossless, so the quality value 85 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, baos);
                // Flag 0 is Base64.DEFAULT, whose output is wrapped with line breaks.
                byte[] dd = Base64.encode(baos.toByteArray(), 0);
                image[i] = new String(dd);

            }
        }
    }

    private void initAddMorePicture() {
        // A single new view is inflated per pick. The loop leaves it showing the last bitmap in
        // the list; the third pick is shown on the add button.
        ImageView img = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_add_picture,
                afterServiceAddPictureLayout, false);

        if (bitmapList != null && bitmapList.size() > 0) {
            int size = bitmapList.size();
            for (int i = 0; i < size; i++) {
                // This check depends only on the row's current child count, so it triggers on the
                // first loop pass; the freshly inflated view is then dropped without being added,
                // and the add button stops accepting taps.
                if (afterServiceAddPictureLayout.getChildCount() == 3) {
                    mAddPictureBtn.setImageBitmap(bitmapList.get(size - 1));
                    mAddPictureBtn.setClickable(false);
                    return;
                }
                img.setImageBitmap(bitmapList.get(i));
            }
            // Inserting at index size - 1 keeps thumbnails in pick order: the first goes to index
            // 0 and the second to index 1.
            afterServiceAddPictureLayout.addView(img, size - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmapList != null) {
            bitmapList.clear();
        }
    }

    /**
     * Decodes the stream behind the Uri into a bitmap and saves it through saveBitMap, returning
     * the saved file's Uri; a missing source or an I/O error yields null.
     */
    private Uri convertUri(Uri uri) {
        InputStream is;
        try {
            is = getContentResolver().openInputStream(uri);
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

        // Makes sure the com.jordan folder exists on external storage; the image itself is written
        // under getPhotoPath().
        File rootFile = new File(Environment.getExternalStorageDirectory() + "/com.jordan");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");

        String sysDatetime = fmt.format(Calendar.getInstance().getTime());

        // The name is the current day in yyyyMMdd plus .jpg, so every save on the same day uses
        // one file name; the bytes written are PNG.
        mPictureFile = sysDatetime + ".jpg";

        filePath = getPhotoPath() + mPictureFile;
        File imageFile = new File(filePath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            bitMap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
            // Returns a file Uri for the written image, or null if opening or writing fails.
            return Uri.fromFile(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPhotoPath() {
        return Environment.getExternalStorageDirectory()
                + "/DCIM/";
    }

    // 条目数据适配器
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setDataAdapter() {
        spinner = (Spinner) findViewById(R.id.reason_spinner_3);
        spinner.setBackgroundColor(getResources().getColor(android.R.color.white));
        spinner.setPopupBackgroundResource(android.R.color.white);
        // The adapter receives the titles array, so spinner positions line up with mListItem.
        MySpinnerAdapter spinnerAdapter = new MySpinnerAdapter(this, strs);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected title is the key into the map at the same position. For a reason
                // titled T with code C at position 0, selecting it sets titleCode to C.
                String s = parent.getAdapter().getItem(position).toString();
                HashMap<String, Object> one = mListItem.get(position);
                if (one.containsKey(s)) {
                    titleCode = (String) one.get(s);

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
        // 初始化数据：原因只取一次，回到此页（如选完图片）不重建下拉框，已选的原因不变
        if (strs == null) {
            // A failed or empty fetch leaves strs null, so the next resume tries again.
            getReturnAsyn();
        }
    }

    public void getReturnAsyn() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject json = null;
                String accessToken = sp.getString("logintoken", "");
                try {
                    // The type argument 2 is passed to getCategory; parse or I/O errors are
                    // printed and leave json null, which onPostExecute skips.
                    json = mApp.getCategory(accessToken, 2);
                } catch (ParseException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }
                return json;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JSONObject json = (JSONObject) result;
                if (null != json) {
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        int len = jsonArray.size();
                        // Titles and codes are filled only when at least one reason came back, yet
                        // setDataAdapter is still called after any reply whose status is true.
                        if (len > 0) {
                            mListItem = new ArrayList<HashMap<String, Object>>();
                            strs = new String[len];
                            for (int i = 0; i < len; i++) {
                                HashMap<String, Object> mMap = new HashMap<String, Object>();
                                JSONObject item = jsonArray.getJSONObject(i);
                                String title = item.getString("title");
                                String code = item.getString("code");
                                strs[i] = title;
                                // Each map holds one title-to-code pair, and lookup goes by
                                // position first. Two reasons with the same title therefore still
                                // resolve to their own codes.
                                mMap.put(title, code);
                                mListItem.add(mMap);
                            }
                        }
                        setDataAdapter();
                    }
                }
            }
        }.execute();
    }
    /**
     * Sends the request off the main thread and reports the outcome with a toast.
     */
    public void applyService(final String subOrderId, final String category, final String quantity, final String returnWay, final String reason, final String desc, final String[] img) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject jsonObject = null;
                String accessToken = sp.getString("logintoken", "");
                try {
                    // img is the array as it stood at submit time; with no picture picked, it is
                    // still the initial one-element array.
                    jsonObject = mApp.postCustom(accessToken, subOrderId, category, quantity, returnWay, reason, desc, img);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Dismissed before the result is examined, so the dialog closes on both success
                // and failure.
                dialog.dismiss();
                JSONObject json = (JSONObject) result;
                // a failed request yields no response object
                boolean status = json != null && json.getBoolean("status");
                // Only a reply whose status is true counts as success and closes the screen;
                // otherwise the form stays open for another submit.
                if (status) {
                    Toast.makeText(ExchangeGoodsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ExchangeGoodsActivity.this, "提交服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
