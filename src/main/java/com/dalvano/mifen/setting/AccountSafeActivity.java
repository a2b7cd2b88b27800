/*
 * Lets a signed-in user change their password after an SMS check. The get-code link sends a code
 * to the phone number stored in preferences and runs a 60-second countdown on itself. The submit
 * button reads all four fields and calls verifySMS, which chains into revisePassword when the
 * server accepts the code. Each network call runs in its own AsyncTask, uses the shared APP_url
 * client and the preferences opened in initTitle, and reports back on the UI thread.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONObject;

/**
 * 账号安全Activity。
 *
 */
public class AccountSafeActivity extends Activity {

    /**
     * Input fields, bound in initContent before any listener can fire.
     */
    private EditText mCurrentPassWordEd;
    private EditText mNewPassWordEd;
    private EditText mEnsureNewPassWordEd;
    private EditText mIdentifyingCodeEd;
    private TextView mGetIdentifyingCode;

    /**
     * Snapshots of the field text taken on submit; verifySMS's callback passes them to
     * revisePassword, so the submit handler fills them before starting verification.
     */
    private String mCurrentPassWord;
    private String mNewPassWord;
    private String mEnsureNewPassWord;
    /**
     * Also read by the countdown's background loop, which cuts the wait short once a code has been
     * submitted.
     */
    private String mIdentifyingCode;
    private APP_url mApp=new APP_url();
    /**
     * Opened in initTitle, which onCreate calls before any click listener exists, so every handler
     * finds it set.
     */
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initTitle();
        initContent();
        initCommit();
        
        // The link stays disabled for the whole countdown, so a second request cannot start while
        // one is pending; onPostExecute enables it again.
        mGetIdentifyingCode = (TextView) findViewById(R.id.getSMS);
        mGetIdentifyingCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mGetIdentifyingCode.setEnabled(false);
                sendSms(sp.getString("cellphone",""));
                
                new AsyncTask()
                {

                    @Override
                    protected Object doInBackground(Object[] objects)
                    {
                        // Counts down from 60 seconds: each pass sleeps one second, then publishes
                        // the current value and decrements it. The label therefore shows 60, 59
                        // ... 1, and the loop ends after 60 ticks.
                        int time = 60;
                        // 每秒倒计时一次，直到归零
                        while (time > 0) {
                            // Once the submit button has stored a non-empty code, time drops to 1,
                            // so the next tick shows 1s and the loop ends. For example, submitting
                            // at 40s leaves about one more second before the link resets.
                            if (!TextUtils.isEmpty(mIdentifyingCode)) {
                                time = 1;
                            }
                            
                            
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            publishProgress(time--);
                        }
                        
                        return null;
                    }
                    
                    @Override
                    protected void onProgressUpdate(Object[] values)
                    {
                        super.onProgressUpdate(values);
                        
                        // Runs on the UI thread; values[0] is the number passed to
                        // publishProgress.
                        mGetIdentifyingCode.setText(values[0] + "s后重新发送");
                    }

                    @Override
                    protected void onPostExecute(Object o)
                    {
                        super.onPostExecute(o);
                        // Restores the link and its original label so the user can ask for a new
                        // code.
                        mGetIdentifyingCode.setEnabled(true);

                        mGetIdentifyingCode.setText("获取验证码");
                    }
                    
                }.execute();
            }
        });
    }

    private void initTitle() {
        // The cellphone, token and logintoken values used by the other methods are all read from
        // this preferences file.
        sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initContent() {
        mCurrentPassWordEd = (EditText) findViewById(R.id.current_password);
        mNewPassWordEd = (EditText) findViewById(R.id.new_password);
        mEnsureNewPassWordEd = (EditText) findViewById(R.id.ensure_new_password);
        mIdentifyingCodeEd = (EditText) findViewById(R.id.yanzhengma_ed);
    }


    private void initCommit() {
        findViewById(R.id.ensure_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is captured before the verification call because the later
                // callback reads these fields, not the views.
                mCurrentPassWord = mCurrentPassWordEd.getText().toString();
                mNewPassWord = mNewPassWordEd.getText().toString();
                mEnsureNewPassWord = mEnsureNewPassWordEd.getText().toString();
                mIdentifyingCode=mIdentifyingCodeEd.getText().toString();
                // Only verification starts here; the password change waits for verifySMS's result.
                verifySMS(sp.getString("cellphone", ""), mIdentifyingCode);
                
               
            }
        });
    }

    /**
     * Sends the old and new passwords with the login token. A result of 204 counts as success and
     * closes the screen; any other value shows a failure toast.
     */
    public void revisePassword(final String oldPass,final String newPass,final String confirm) {
        // 异步加载网络数据信息
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Stays 0 when either exception is caught, so a network or parse failure ends in
                // the failure toast.
                int data=0;
                try {
                    data=mApp.modifypwd(sp.getString("logintoken", ""), oldPass, newPass, confirm);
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
                // The cast holds because doInBackground always returns the boxed int.
                int ki=(Integer)o;
               if(ki==204){
                    Toast.makeText(AccountSafeActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(AccountSafeActivity.this, "密码修改失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
    
    /**
     * Requests an SMS code for the given phone, authenticated with the value stored under the
     * token key rather than logintoken.
     */
    public void sendSms(final String cellPhone) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Null when the request throws; onPostExecute checks for null before reading
                // status.
                JSONObject data = null;
                try {
                    data = mApp.getSMS(sp.getString("token", ""), cellPhone);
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
                JSONObject sms = (JSONObject) o;
                if(sms!=null){
                    Boolean sta=sms.getBoolean("status");
                    if(sta){
                      
                    }
                }
            }
        }.execute();
    }

    /**
     * Checks the code with the server. A data flag of false shows an error toast, and true starts
     * revisePassword with the snapshot fields. A null result from a failed request shows nothing.
     */
    public void verifySMS(final String cellphone,final String code) {
        // 异步加载网络数据信息
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    data = mApp.verifySMS(sp.getString("token", ""), cellphone, code);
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
                JSONObject code = (JSONObject) o;
                if(code!=null){
                    Boolean da=code.getBoolean("data");
                    if(!da){
                       Toast.makeText(AccountSafeActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    }else{
                        revisePassword(mCurrentPassWord,mNewPassWord,mEnsureNewPassWord);
                    }
                }
            }
        }.execute();
    }
}
