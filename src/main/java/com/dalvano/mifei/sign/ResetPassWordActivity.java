/*
 * Lets the user set a new password and sends it to the server with the phone number and salt
 * received from the previous screen. The confirm button passes both typed fields to a background
 * request. That request is authorized with the token stored under "token" in the shared
 * "token&refreshtoken" preferences. On a true status the screen shows a success toast and closes.
 */
package com.dalvano.mifei.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONObject;

public class ResetPassWordActivity extends Activity {

    private EditText mNewPasswordEd;
    private EditText mEnsureNewPasswordEd;
    private Button mEnsureBtn;
    private APP_url mApp = new APP_url();
    /**
     * Both come from the launching Intent extras "cellphone" and "salt" and are sent unchanged
     * with every attempt.
     */
    private String phone, salt;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word);
        Intent intent = getIntent();
        phone = intent.getStringExtra("cellphone");
        salt = intent.getStringExtra("salt");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initWidget();
    }

    private void initWidget() {
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mNewPasswordEd = (EditText) findViewById(R.id.new_psw);
        mEnsureNewPasswordEd = (EditText) findViewById(R.id.ensure_new_psw);
        mEnsureBtn = (Button) findViewById(R.id.ensure);
        mEnsureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mNewPassword = mNewPasswordEd.getText().toString();
                String mEnsureNewPassword = mEnsureNewPasswordEd.getText().toString();
                // The two fields are sent exactly as typed, without being compared in this screen.
                sendPasswordAsyn(mNewPassword, mEnsureNewPassword, salt, phone);
            }
        });
    }

    public void sendPasswordAsyn(final String passwrod, final String confirm, final String salt, final String cellPhone) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    // null is passed as the token when none is stored; a ParseException or
                    // IOException leaves data null.
                    data = mApp.resetPwdThree(sp.getString("token", null), passwrod, confirm, salt, cellPhone);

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
                JSONObject t = (JSONObject) o;
                // A null response and a false status both leave the screen open with no message,
                // so the user can try again.
                Boolean status = t != null && t.getBoolean("status");
                if (status) {
                    Toast.makeText(ResetPassWordActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute();
    }

}
