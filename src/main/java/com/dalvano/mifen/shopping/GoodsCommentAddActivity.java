/*
 * Lets the user add a follow-up to an existing review. On each resume, the activity fetches the
 * review for the "subid" extra with the stored login token and keeps the returned data.id in
 * mSubId. The submit button sends the trimmed text with mSubId through commentAddByput and closes
 * the screen on a true "status". Until the fetch completes, mSubId is 0 and a submission sends 0.
 */
package com.dalvano.mifen.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONObject;

public class GoodsCommentAddActivity extends Activity {

    private EditText mEditTxt;
    private Button mApply;
    private Dialog dialog;

    private SharedPreferences sp;
    /**
     * The id from the intent, 0 if missing; it is used only to look up the existing review.
     */
    private int id;

    private APP_url mApp = new APP_url();

    /**
     * The server's review id from getOrderInfoAsyn, which is the id the follow-up is sent against.
     */
    private int mSubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment_add);

        sp = getSharedPreferences("token&refreshtoken", Activity.MODE_PRIVATE);

        id = getIntent().getIntExtra("subid", 0);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lookup runs on every resume, so mSubId is refreshed after returning from another
        // screen.
        getOrderInfoAsyn(id);
    }

    public void init() {
        mEditTxt = (EditText) findViewById(R.id.add_edit);
        mApply = (Button) findViewById(R.id.add_eval_btn);

        findViewById(R.id.commment_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsCommentAddActivity.this.finish();
            }
        });

        mApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String comment = mEditTxt.getText().toString().trim();
                // The same length rule as the first review applies: the trimmed text needs at
                // least 6 characters.
                if (comment.length() > 5) {
                    dialog = ProgressUtil.showProgress(GoodsCommentAddActivity.this);
                    applyAsyn(mSubId, comment);
                } else {
                    Toast.makeText(GoodsCommentAddActivity.this, "评论必须大于5个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void applyAsyn(final int subId, final String desc) {
        // A caught exception leaves the reply null, and that case shows a different toast from a
        // reply whose "status" is false.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    data = mApp.commentAddByput(sp.getString("logintoken", null), subId, desc);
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
                JSONObject dat = (JSONObject) o;
                dialog.dismiss();
                Logs.e("dat---------" + dat);
                if (dat != null) {
                    if (dat.getBoolean("status")) {
                        Toast.makeText(GoodsCommentAddActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                        GoodsCommentAddActivity.this.finish();
                    } else {
                        Toast.makeText(GoodsCommentAddActivity.this, "提交服务器失败", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(GoodsCommentAddActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
                }


            }
        }.execute();
    }

    public void getOrderInfoAsyn(final int subId) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject dt = null;
                try {
                    dt = mApp.getComment(sp.getString("logintoken", null), subId);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return dt;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject object = (JSONObject) o;
                if (object != null) {
                    JSONObject data = object.getJSONObject("data");
                    // mSubId is set only when the reply and its "data" object are both present;
                    // otherwise it keeps its previous value.
                    if (data != null) {
                        mSubId = data.getInt("id");
                    }
                }
            }
        }.execute();
    }
}
