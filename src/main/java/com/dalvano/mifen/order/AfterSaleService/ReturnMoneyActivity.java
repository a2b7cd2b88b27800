/*
 * Lets the user ask for a refund on one order item. On create it loads the refund reasons
 * (after-sale category 1) into a spinner. The spinner's selection sets titleCode. Pictures picked
 * from the gallery are kept as Base64 PNG strings in mImages and shown as thumbnails. Submit sends
 * the token, subsid, reason code, description and the images in one postCustom call, and the
 * activity closes only when the server reports success.
 */
package com.dalvano.mifen.order.AfterSaleService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifen.http.APP_url;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 申请退款：原因（售后类别 1）、说明、最多三张图片，一起提交
 */
public class ReturnMoneyActivity extends Activity {
    /**
     * Lets onActivityResult tell gallery results apart from any other result that reaches this
     * activity.
     */
    private static final int GALLERY_REQUST_CODE = 2;
    private SharedPreferences sp;
    private APP_url mApp = new APP_url();
    private int subsId;
    private EditText mReasonEdit;
    private LinearLayout mPictureLayout;
    /**
     * Starts empty and is replaced by the server's reason array. The spinner's titles are built
     * from it in the same order, so a spinner position is also an index into it.
     */
    private JSONArray mReasons = new JSONArray();
    /**
     * Code of the reason currently chosen in the spinner, written by onItemSelected and sent by
     * applyAsyn.
     */
    private String titleCode;
    /**
     * Base64 strings of the picked images, in pick order; its size limits how many more pictures
     * may be added.
     */
    private ArrayList<String> mImages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_money);
        // Both network calls read the login token from this store under "logintoken".
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        // Defaults to 0 when the launching Intent has no "subsid" extra; applyAsyn sends it as a
        // string.
        subsId = getIntent().getIntExtra("subsid", 0);
        mReasonEdit = (EditText) findViewById(R.id.return_intro_2);
        mPictureLayout = (LinearLayout) findViewById(R.id.after_sevice_add_picture_layout_2);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.after_sevice_add_picture_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of three is checked here, before the picker opens, so three pictures
                // at most reach mImages.
                if (mImages.size() < 3) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUST_CODE);
                }
            }
        });
        findViewById(R.id.commit_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAsyn(mReasonEdit.getText().toString());
            }
        });
        reasonAsyn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and empty picks, where data or its URI is null, so no empty
        // entry is added.
        if (requestCode == GALLERY_REQUST_CODE && data != null && data.getData() != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                // The image is stored as text, Base64.DEFAULT, so it can be passed to postCustom
                // as a String.
                mImages.add(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
                ImageView image = new ImageView(this);
                image.setImageBitmap(bitmap);
                // Each thumbnail goes in just before the layout's last child, so that child stays
                // last. With only that child, the first picture goes to index 0; the second then
                // goes to index 1, after the first.
                mPictureLayout.addView(image, mPictureLayout.getChildCount() - 1, new LinearLayout.LayoutParams(150, 150));
            } catch (Exception e) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 退款原因
     */
    public void reasonAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Runs on a background thread. Any exception becomes null, which onPostExecute
                    // treats like a failed status.
                    return mApp.getCategory(sp.getString("logintoken", ""), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // A null result or a false status leaves the spinner without an adapter and
                // titleCode unchanged, with no message to the user.
                if (json == null || !json.getBoolean("status")) {
                    return;
                }
                mReasons = json.getJSONArray("data");
                // The spinner titles are copied from mReasons in the same order, which keeps
                // spinner position i and mReasons entry i the same reason.
                String[] titles = new String[mReasons.size()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = mReasons.getJSONObject(i).getString("title");
                }
                Spinner spinner = (Spinner) findViewById(R.id.reason_spinner_2);
                spinner.setAdapter(new MySpinnerAdapter(ReturnMoneyActivity.this, titles));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the code by position in mReasons, which relies on the index
                        // match set up above.
                        titleCode = mReasons.getJSONObject(position).getString("code");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }.execute();
    }

    public void applyAsyn(final String desc) {
        // With no pictures, a one-element array holding an empty string is sent in place of an
        // empty array.
        final String[] images = mImages.isEmpty() ? new String[]{""} : mImages.toArray(new String[0]);
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // The literal arguments "1", "1" and "0" are passed through as they stand;
                    // subsId becomes a string by concatenation, so 0 is sent as "0".
                    return mApp.postCustom(sp.getString("logintoken", ""), "" + subsId, "1", "1", "0", titleCode, desc, images);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // Only a non-null response whose status is true closes the page; a thrown
                // exception and a false status both show the same failure toast.
                if (json != null && json.getBoolean("status")) {
                    Toast.makeText(ReturnMoneyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ReturnMoneyActivity.this, "提交服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
