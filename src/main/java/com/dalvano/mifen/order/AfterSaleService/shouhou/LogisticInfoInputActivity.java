/*
 * Collects a logistics company name and tracking number for the after-sale item received under
 * "model" and sends them with the item's id from a background task. The texts are read from the
 * two fields only when commit is tapped and are sent as typed, empty strings included. The
 * server's JSON answer decides the outcome: a null answer or a false "status" shows a failure
 * toast, while a successful one produces no visible change.
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONObject;

public class LogisticInfoInputActivity extends Activity {
    /**
     * Shared preferences file that also holds the login token used by the other after-sale
     * screens.
     */
    private SharedPreferences sp;
    private APP_url mApp=new APP_url();
    /**
     * Supplies only the id sent with the logistics data; it must be present before commit is
     * tapped.
     */
    private QueryProgressModel queryProgressModel;
    private Button logistics_commit_btn;
    private EditText logistics_company,logistics_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic_info_input);
         // The "logintoken" entry is read later, in the background task, not here.
         sp=getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        queryProgressModel= (QueryProgressModel) getIntent().getSerializableExtra("model");
        initTitle();
        initContent();
    }

    private void initContent() {
        logistics_number= (EditText) findViewById(R.id.logistics_number);
        logistics_company= (EditText) findViewById(R.id.logistics_company);
        logistics_commit_btn= (Button) findViewById(R.id.logistics_commit_btn);
        logistics_commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read as typed, with no trimming or empty check before sending.
                String logistics_num=logistics_number.getText().toString();
                String logistics_com=logistics_company.getText().toString();
                // The company goes before the tracking number, matching the parameter order of
                // commentLogAsyn even though the number was read first.
                commentLogAsyn(queryProgressModel.getId(),logistics_com,logistics_num);
            }
        });
    }

    private void initTitle() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogisticInfoInputActivity.this.finish();
            }
        });
    }

    public  void commentLogAsyn(final int id, final String logistics, final String number){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                // Stays null when either exception is caught; onPostExecute reports that as a
                // failure.
                JSONObject data = null;
                try {
                    // Four-argument overload of putCustomService carrying the item id, company and
                    // tracking number; it returns the parsed JSON answer.
                    data= mApp.putCustomService(sp.getString("logintoken",null),id,logistics,number);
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
                // The screen stays open; a submission the server did not take is reported.
                JSONObject data= (JSONObject) o;
                Logs.e("data----物流信息--"+data);
                // The null check runs first, so getBoolean is never called on a missing response.
                if (data == null || !data.getBoolean("status")) {
                    Toast.makeText(LogisticInfoInputActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
