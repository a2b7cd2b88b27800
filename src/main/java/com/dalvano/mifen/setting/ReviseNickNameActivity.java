/*
 * Lets the user edit a nickname passed in by the calling screen and send it to the server.
 * onCreate puts the "name" extra into the edit box and wires the cancel and save buttons. Save
 * rejects empty text, then runs a background task that calls putMemberInfo with the login token
 * from the "token&refreshtoken" preferences and blank strings for every other field. On code 204
 * the new name goes back to the caller as the "name" extra with RESULT_OK and the screen closes;
 * any other code shows a failure toast and keeps the screen open.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

/*
修改昵称的一个界面
 */
public class ReviseNickNameActivity extends Activity {
    //编辑框
    private EditText mNickNameEdit;
    /**
     * Used only from doInBackground, where putMemberInfo is called on it.
     */
    APP_url mApp = new APP_url();
    private SharedPreferences sp;
    //用于接收传来的name
    String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_nick_name);
        // Same preferences file the address screen reads; its "logintoken" entry is read later in
        // reviseAsyn.
        sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
        //获取intent中的name
        Intent intent = getIntent();
        // Null if the caller sent no "name" extra; setText then leaves the box empty.
        name = intent.getStringExtra("name");
        mNickNameEdit = (EditText) findViewById(R.id.nickname_edittext);
        //将收到的name赋值给edittext
        mNickNameEdit.setText(name);

        cancelReviseNickName();

        //完成
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReviseNickName();
            }
        });

    }

    /*
    执行保存
     */
    private void saveReviseNickName() {
        String nickNameStr = mNickNameEdit.getText().toString();
        /*
        判断是否是空
         */
        if (TextUtils.isEmpty(nickNameStr)) {
            Toast.makeText(this,"昵称不能为空!",Toast.LENGTH_SHORT).show();
            return;
        }
        Logs.w(nickNameStr);
        reviseAsyn(nickNameStr);
    }

    /*
    取消按钮
     */
    private void cancelReviseNickName() {
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /*
    修改个人信息的异步任务
     */
    public void reviseAsyn(final String name){
        AsyncTask at=new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                // Stays 0 when putMemberInfo throws, so onPostExecute treats a caught exception as
                // failure.
                int in = 0;
                try {
                    in = mApp.putMemberInfo(sp.getString("logintoken",null), name, "", "", "", "", "", "", "", "", "", "", "");
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return in;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // doInBackground always returns the boxed int, so this cast holds.
                int code = (Integer)o;
                // Only 204 counts as success; for example a returned 200 or the default 0 falls to
                // the failure toast.
                if(code == 204){
                    Toast.makeText(ReviseNickNameActivity.this,"修改成功!",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // This name is the method parameter (the text that was sent), not the field
                    // filled from the intent.
                    intent.putExtra("name",name);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    Toast.makeText(ReviseNickNameActivity.this,"修改失败!",Toast.LENGTH_SHORT).show();
                }
            }
        };
        at.execute();
    }
}
