/*
 * Shows one after-sale item received through the Intent under "model" and lets the user submit a
 * star rating for it. onCreate opens the preferences file and reads the model before building the
 * widgets, because the product header and the commit handler both depend on them. Tapping commit
 * sends the model's id and the rating from a background task. The screen closes only when that
 * call returns 204; any other result leaves it open with a failure toast.
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.squareup.picasso.Picasso;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;

import io.techery.properratingbar.ProperRatingBar;

import java.io.IOException;
import java.text.ParseException;

public class CommentServiceActivity extends Activity {
    /**
     * Opened in onCreate; the background task reads "logintoken" from it at submit time, and null
     * is passed on when no token is stored.
     */
    private SharedPreferences sp;
    private APP_url mApp=new APP_url();
    /**
     * Must be present: initWidget dereferences it at once to fill the header, and the commit
     * handler reads its id.
     */
    private QueryProgressModel queryProgressModel;
    ImageView goods_imgurl;
    TextView goods_name;
    TextView goods_price;
    Button commit_btn;
    ProperRatingBar seekbar_service;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_service);
        sp=getSharedPreferences("token&refreshtoken",Context.MODE_PRIVATE);
        // The caller must put a serializable QueryProgressModel under "model"; an extra of another
        // type makes this cast throw.
        queryProgressModel= (QueryProgressModel) getIntent().getSerializableExtra("model");
        initTitle();
        initWidget();
    }

    private void initTitle() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentServiceActivity.this.finish();
            }
        });
    }

    private void initWidget() {
        goods_imgurl= (ImageView) findViewById(R.id.goods_imgurl);
        goods_name= (TextView) findViewById(R.id.goods_name);
        goods_price= (TextView) findViewById(R.id.goods_price);
        seekbar_service= (ProperRatingBar) findViewById(R.id.seekbar_service);
        commit_btn= (Button) findViewById(R.id.commit_btn);
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number of stars currently selected is sent unchanged as the eval argument.
                int start=seekbar_service.getRating();
                commentAsyn(queryProgressModel.getId(),start);
            }
        });

        // The placeholder drawable stays in the ImageView until Picasso finishes loading the cover
        // image.
        Picasso.with(this)
                .load(queryProgressModel.getImage())
                .placeholder(R.drawable.luanch)
                .into(goods_imgurl);
        goods_name.setText(queryProgressModel.getGoodsNameQuery());
        // The price string is shown after a yuan sign, so "99.00" appears as "￥99.00".
        goods_price.setText("￥"+queryProgressModel.getPrice());
    }

    public void commentAsyn(final int id, final int eval){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                // Stays 0 when either exception is caught, so a failed call reaches onPostExecute
                // as a non-204 result.
                int data=0;
                try {
                    // Three-argument overload of putCustomService (token, item id, rating) that
                    // returns an int result code.
                    data=mApp.putCustomService(sp.getString("logintoken",null),id,eval);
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
                // doInBackground always returns a boxed int, so this cast only unboxes it.
                int data= (int) o;
                Logs.e("data--000-"+data);
                // 204 is the one value treated as success: the toast confirms the submission and
                // the screen closes; 0 from a caught exception or any other code keeps the screen
                // open for another try.
                if (data==204){
                    Toast.makeText(CommentServiceActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    CommentServiceActivity.this.finish();
                }else {
                    Toast.makeText(CommentServiceActivity.this,"提交服务器失败",Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
