/*
 * Phone-number sign-up form: the user requests an SMS code, enters it with a password and
 * confirmation, and is registered once the code checks out. Attaching the fragment fetches an
 * access token, and its Handler saves the token in the token field and under "token" in shared
 * preferences. The SMS button first looks the number up, and only for an unregistered number does
 * it send a code and start a 60-second countdown. The sign-up button verifies the code. tokentask
 * then builds a User from the form and device id, submits it, and closes the host activity on
 * success.
 */
package com.dalvano.mifei.sign;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifei.tool.DataUri;
import com.dalvano.mifei.user.User;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class SignUpFragment extends Fragment {
    private EditText signup_onekey_ed;
    private Button onekey_button;
    /**
     * Shared client for the lookup, SMS, verification and sign-up calls.
     */
    APP_url app = new APP_url();
    private View view;

    private TextView getSMS;
    private EditText yanzhengma_ed, password_ed, confirm_ed;
    private String password;
    private String confirm;
    private String imei;
    private Dialog dialog;
    /**
     * Latest text of the code field, copied on the main thread at each countdown tick; once it is
     * non-empty the countdown ends early.
     */
    String codenum = null;
    private SharedPreferences sp;
    private String token;
    SharedPreferences.Editor editor;
    /**
     * Built by startRegisterNewUser inside tokentask and read right after it in the same
     * background call.
     */
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.signupforonekey, container, false);
        initid();
        init();
        // Same preferences file and "token" key that the activity screens read, so a token saved
        // here is visible to them too.
        sp = getContext().getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        editor = sp.edit();
        return view;
    }

    public void initid() {
        onekey_button = (Button) view.findViewById(R.id.onekey_button);
        signup_onekey_ed = (EditText) view.findViewById(R.id.onkeysign_tellphone);
        getSMS = (TextView) view.findViewById(R.id.getSMS);
        yanzhengma_ed = (EditText) view.findViewById(R.id.yanzhengma_ed);
        password_ed = (EditText) view.findViewById(R.id.password_ed);
        confirm_ed = (EditText) view.findViewById(R.id.confirm_ed);
    }

    public void init() {
        onekey_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and number are read at press time; startRegisterNewUser reads the
                // number and passwords again before submitting.
                String str = yanzhengma_ed.getText().toString();
                Log.e("tag", "onClick");

                String tellphone = signup_onekey_ed.getText().toString();
                password = password_ed.getText().toString();
                confirm = confirm_ed.getText().toString();
                verifySMS(tellphone, str);

            }
        });
        getSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tellphone = signup_onekey_ed.getText().toString();
                // Only an empty number is refused here; the 11-character length check happens
                // later in tokentask.
                if (tellphone.equals("") || tellphone == null) {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    User user = new User();
                    user.setCellPhone(tellphone);
                    // Lookup comes first: a code is requested only if the number is not registered
                    // yet.
                    isReginAsyn(tellphone);
                }


            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The token request starts as soon as the fragment attaches, before its views exist.
        getMessageAsyn();
    }

    private void startRegisterNewUser() {
        String tellphone = signup_onekey_ed.getText().toString();
        password = password_ed.getText().toString();
        confirm = confirm_ed.getText().toString();
        // The device id from TelephonyManager is sent as the IMEI with the registration.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        user = new User();
        user.setCellPhone(tellphone);
        user.setPassword(password);
        user.setConfirm(confirm);
        // Fixed values for reComId, remId and from are sent with every registration from this
        // form.
        user.setReComId("0");
        user.setRemId("0");
        user.setImei(imei);
        user.setFrom("2");
    }

    public void getMessageAsyn() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                getMessage();
                return null;
            }
        }.execute();
    }

    /**
     * Runs on the main thread. The token field is what tokentask sends, and the preferences copy
     * is what the lookup, SMS and verify requests read.
     */
    Handler handler_token = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject res_h = (JSONObject) msg.obj;
            token = res_h.getString("access_token");
            editor.putString("token", token);
            editor.commit();
        }

        ;
    };

    /**
     * Called on a worker thread; if anything throws, no message is sent, so token stays null and
     * the stored value is unchanged.
     */
    public void getMessage() {
        APP_url au = new APP_url();
        Message msg = handler_token.obtainMessage();
        try {
            JSONObject js = au.token("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", DataUri.data_now());
            Log.e("token", "111111run");
            msg.obj = js;
            handler_token.sendMessage(msg);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void signUserAsyn() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                // 倒计时 60 秒，填入验证码后提前结束
                for (int i = 0, time = 60; i < time; time--) {
                    if (!TextUtils.isEmpty(codenum)) {
                        time = 1;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(time);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
                // The field is read here on the main thread and copied into codenum for the worker
                // loop to test.
                codenum = yanzhengma_ed.getText().toString();
                getSMS.setText(values[0] + "s后重新发送");
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Re-enables the button that isReginAsyn disabled, whether or not a code was
                // actually sent.
                getSMS.setEnabled(true);
                getSMS.setText("获取验证码");
            }
        }.execute();
    }


    public void isReginAsyn(final String cellphone) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    data = app.queryByPhone(sp.getString("token", ""), cellphone);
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
                Logs.e("dat--------" + dat);
                // A null response leaves the button enabled and does nothing else.
                if (dat != null) {
                    Boolean sta = dat.getBoolean("status");
                    Boolean data = dat.getBoolean("data");
                    // This is the reverse of the bind screen: an existing number stops here.
                    // Anything else, including a false status, goes on to request a code.
                    if (sta && data) {
                        Toast.makeText(getContext(), "用户已存在", Toast.LENGTH_SHORT).show();
                    } else {
                        // The button stays disabled until the countdown's onPostExecute.
                        getSMS.setEnabled(false);
                        sendSms(cellphone);
                    }
                }
            }
        }.execute();
    }

    public void sendSms(final String cellPhone) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // The countdown starts together with the SMS request and runs whatever the
                // request's result.
                signUserAsyn();
                JSONObject data = null;
                try {
                    // Uses the stored token, or an empty string if none; exceptions leave data
                    // null.
                    data = app.getSMS(sp.getString("token", ""), cellPhone);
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
                if (sms != null) {
                    Boolean sta = sms.getBoolean("status");
                    if (sta) {

                    }
                }
            }
        }.execute();
    }

    public void verifySMS(final String cellphone, final String code) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                JSONObject data = null;
                try {
                    // Checks the code against the typed number; the outcome is handled in
                    // onPostExecute.
                    data = app.verifySMS(sp.getString("token", ""), cellphone, code);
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
                // A null response leaves the form unchanged; a false status shows the wrong-code
                // toast.
                if (code != null) {
                    Boolean da = code.getBoolean("status");
                    if (da) {
                        // The dialog is kept in a field so tokentask can dismiss it in its
                        // onPostExecute.
                        dialog = ProgressUtil.showProgress(getContext());
                        //注册
                        new tokentask().execute();
                    } else {
                        Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Registers the user in the background and reports on the main thread; obj holds the server
     * response and stays null when validation fails or the request throws.
     */
    class tokentask extends AsyncTask<Void, Void, String> {
        JSONObject obj = null;

        public tokentask() {
        }


        @Override
        protected String doInBackground(Void... arg0) {

            // Rebuilds user from the current form contents, so edits made after verification are
            // what get submitted.
            startRegisterNewUser();
            try {
                // Requires a non-empty phone and password and a phone of exactly 11 characters. An
                // empty phone has length 0 and takes the wrong-number branch. The incomplete-info
                // toast therefore appears only for an 11-character number with an empty password.
                if (!TextUtils.isEmpty(user.getCellPhone()) && !TextUtils.isEmpty(user.getPassword())
                        && user.getCellPhone().length() == 11) {
                    // Sends the token field set by handler_token, not the copy in preferences.
                    obj = app.signup_tellphone(token, user.getCellPhone(), user.getImei(), user.getPassword(), user.getConfirm(), user.getRemId(), user.getReComId());

                } else if (user.getCellPhone().length() != 11) {
                    showToast("输入手机号有误，请重新输入");
                } else {
                    showToast("请填写完整信息");

                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return "";
        }

        // 提示须在主线程中显示
        private void showToast(final String text) {
            // doInBackground runs off the main thread, so the toast is posted to the activity's UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
           
            // The dialog shown in verifySMS is dismissed whatever the outcome. A null obj counts
            // as failure, so the failure toast also follows a validation toast.
            dialog.dismiss();
            Boolean ststu = obj != null && obj.getBoolean("status");
            Logs.e("stastu---" + ststu);

            if (ststu) {
                Toast.makeText(getContext(), "注册成功", Toast.LENGTH_SHORT).show();
                // Success closes the whole host activity, not just this fragment.
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), "注册失败", Toast.LENGTH_SHORT).show();
            }


        }
    }
}
