/*
 * Edits one saved delivery address, received in the "address" intent extra, and sends the changes
 * to the server or deletes the address there. onCreate reads the extra, then init binds the views
 * and listeners, then setInitData fills the form, so both later steps depend on the object being
 * present. The region dialog writes the chosen province, city and area codes back into the shared
 * memberAdress. The switch updates isDefailtAdress. The save and delete buttons each start a
 * background request through mApp, using the login token from the "token&refreshtoken"
 * preferences. Either request closes the page only when the reply's "status" is true.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.customView.WiperSwitch;
import com.utils.Logs;
import com.dalvano.mifei.user.MemberAdress;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * 编辑收货地址页面
 *
 */
public class editaddress extends Activity implements View.OnClickListener {

    //返回键、保存按钮和删除按钮
    private TextView mBackBtn, saveBtn,mDeletBtn;
    //输入框
    private EditText nameEd, cellPhoneEd, tellPhoneEd, xiangxidizhiEd, youbianEd;
    //自定义view 用于判断用户是否添加默认地址
    private WiperSwitch switchBtn;
    //右边尖括号提示的地址选择
    private TextView mAddress;
    //模型类，把地址类型的数据封装成对象形式，方便传值
    private MemberAdress memberAdress;
    //地址选择器
    private Mydialog_quyu quyudailog;
    //地址选择器的父布局
    private RelativeLayout regionLayout;
    //地址的编码 省，市,区,乡镇,街道
    private String proC, cityC, areaC, townC, streetC;
    //是否是默认地址
    private boolean isDefailtAdress;
    /**
     * One HTTP helper shared by the save and delete tasks; both call it from doInBackground, off
     * the UI thread.
     */
    APP_url mApp = new APP_url();
    /**
     * Opened in init and read only inside background tasks, for the "logintoken" entry.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_editaddress);
        //加载intent 传过来的地址对象
        memberAdress = (MemberAdress) getIntent().getSerializableExtra("address");
        // Views are bound here first, so that setInitData can fill them next.
        init();
        setInitData();
    }

    /**
     * 对页面的初始化 以及控件的绑定
     *
     */
    public void init() {
        sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
        regionLayout = (RelativeLayout) findViewById(R.id.setting_editaddres_quyudialog);
        nameEd = (EditText) findViewById(R.id.edit_address_name);
        cellPhoneEd = (EditText) findViewById(R.id.edit_address_cellphone);
        xiangxidizhiEd = (EditText) findViewById(R.id.xiangxidizhi);
        youbianEd = (EditText) findViewById(R.id.youbian);
        saveBtn = (TextView) findViewById(R.id.save_address_btn);
        mBackBtn = (TextView) findViewById(R.id.setback);
        mDeletBtn = (TextView) findViewById(R.id.delete_adress);
        mDeletBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        switchBtn = (WiperSwitch) findViewById(R.id.switch_btn);
        final LinearLayout hint = (LinearLayout) findViewById(R.id.adress_hint);
        // Seeds the default flag and the hint from the loaded address; from then on only the
        // switch listener changes them.
        isDefailtAdress = memberAdress.getIsDefult();
        if (isDefailtAdress) {
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
        }
        //监听switch的状态改变
        switchBtn.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                Logs.w("是否设为默认地址的按钮" + checkState);
                // This field, not memberAdress, is what a save sends as the default flag.
                isDefailtAdress = checkState;
                if (isDefailtAdress) {
                    hint.setVisibility(View.VISIBLE);
                } else {
                    hint.setVisibility(View.GONE);
                }
            }
        });
        mAddress = (TextView) findViewById(R.id.address);
        //实例化 地址选择器
        quyudailog = new Mydialog_quyu(this, R.style.dialog2, new Mydialog_quyu.SendAddress() {
            @Override
            public void getAddress(HashMap<String, Object> map) {
                // Only the province, city and area codes are replaced; the town and street codes
                // sent on save stay as they came with the loaded address. Writing them into
                // memberAdress is what lets the save check on getProCode pass after a pick.
                proC = (String) map.get("proCode");
                cityC = (String) map.get("cityCode");
                areaC = (String) map.get("areaCode");
                Logs.e("pro----111------" + proC);
                memberAdress.setProCode(proC);//后台所需要的地址编码
                memberAdress.setCityCode(cityC);
                memberAdress.setAreaCode(areaC);
                String pro = (String) map.get("pro");
                String city = (String) map.get("city");
                String area = (String) map.get("area");
                // The label shows the names joined by single spaces, in the same form that
                // setInitData builds from the loaded address.
                mAddress.setText(pro + " " + city + " " + area);
            }
        });
        Window win = quyudailog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Applies default layout parameters to the dialog window before it is first shown.
        win.setAttributes(params);
        // A touch outside the picker cancels it without calling getAddress, so the earlier codes
        // stay in place.
        quyudailog.setCanceledOnTouchOutside(true);
        // 弹出地址自定义dialog
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quyudailog.show();
            }
        });
    }
    /**
     *  初始化页面的数据设置 姓名，电话号码之类等等
     */
    public void setInitData() {
        nameEd.setText(memberAdress.getName());
        cellPhoneEd.setText(memberAdress.getCellPhone());
        // Empty or null town and street names on the shared object become empty strings; the label
        // below uses only the province, city and area names.
        if (TextUtils.isEmpty(memberAdress.getTwonAdd()))
            memberAdress.setTwonAdd("");
        if (TextUtils.isEmpty(memberAdress.getStreetAdd()))
            memberAdress.setStreetAdd("");
        mAddress.setText(memberAdress.getProAdd() + " " + memberAdress.getCityAdd() + " " + memberAdress.getAreaAdd());
        xiangxidizhiEd.setText(memberAdress.getAddress());
        youbianEd.setText(memberAdress.getZipCode());
        // Puts the switch in the loaded default state; isDefailtAdress already holds the same
        // value from init.
        switchBtn.setChecked(memberAdress.getIsDefult());

    }

    /**
     * 页面中控件的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setback:
                finish();
                break;
            case R.id.save_address_btn:
                // The checks run in a fixed order: empty phone, no province code, empty name,
                // empty street detail, then a phone length other than 11. The first failure shows
                // its toast and breaks out, so only one message appears; a 10-digit phone, for
                // example, passes the empty check and stops at the length check.
                String name = nameEd.getText().toString().trim();
                String cellPhone = cellPhoneEd.getText().toString().trim();
                // No landline field is bound, so an empty landline is always sent.
                String tellPhone = "";
                //详细地址
                String xiangxidizhi = xiangxidizhiEd.getText().toString().trim();
                String youbian = youbianEd.getText().toString().trim();
                String myaddress = mAddress.getText().toString().trim();
                if (TextUtils.isEmpty(cellPhone)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Province code comes from the loaded address or from the latest region pick.
                if (TextUtils.isEmpty(memberAdress.getProCode())) {
                    Toast.makeText(this,"请选择地址", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this,"请填写姓名" , Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(xiangxidizhi)) {
                    Toast.makeText(this,"请填写详细地址" , Toast.LENGTH_SHORT).show();
                    break;
                }
                //验证手机号的合法性
                if (cellPhone.length() != 11) {
                    Toast.makeText(this, "手机号不正确", Toast.LENGTH_SHORT).show();
                    break;
                }

                //地址的编码 省，市,区,乡镇,街道
                String pro = memberAdress.getProCode();
                String city = memberAdress.getCityCode();
                String area = memberAdress.getAreaCode();
                String twon = memberAdress.getTwonCode();
                String street = memberAdress.getStreetCode();
                // All five codes come from memberAdress, while the text fields and the flag come
                // from the form.
                setChange(name, cellPhone, tellPhone, pro, city, area, twon, street, xiangxidizhi, youbian, isDefailtAdress);
                break;
            case R.id.delete_adress:
                //调用删除方法 删除地址
                setDelet(memberAdress.getId());

                break;
        }

    }

    /**
     * 删除地址方法
     *
     * @param id
     */
    public void setDelet(final String id) {
        // An IOException or ParseException leaves data null, and onPostExecute treats that as a
        // failure.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // When no token is stored, null is passed as the token.
                    data = mApp.deleteAddress(sp.getString("logintoken", null), id);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Only a true status counts as deleted; otherwise the page stays open.
                JSONObject data = (JSONObject) o;
                if (data == null || !data.getBoolean("status")) {
                    Toast.makeText(editaddress.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(editaddress.this, "删除成功", Toast.LENGTH_SHORT).show();

                // Closes the page only after a confirmed delete.
                finish();
            }
        }.execute();

    }

    /**
     * 更改收货地址方法
     *
     * @param name
     * @param cellPhone
     * @param tellPhone
     * @param proC
     * @param cityC
     * @param areaC
     * @param twonC
     * @param streetC
     * @param moreAddress
     * @param zipCode
     * @param isdefult
     */
    public void setChange(final String name, final String cellPhone, final String tellPhone, final String proC, final String cityC, final String areaC, final String twonC, final String streetC, final String moreAddress, final String zipCode, final Boolean isdefult) {
        //关于具体地址的log值
        Logs.e(name + "/" + cellPhone + "/" + tellPhone + "/" + proC + "/" + cityC + "/" +
                areaC + "/" + twonC + "/" + streetC + "/" + moreAddress + "/" + zipCode + "/" + isdefult + "");
        // The same pattern as setDelet: a failed call returns null and shows the save-failure
        // toast.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // Arguments are passed in the helper's order, not this method's: id, the five
                    // codes, detail, name, phones, zip. The flag is sent as the string "true" or
                    // "false".
                    data = mApp.putAddress(sp.getString("logintoken", null), memberAdress.getId(), proC, cityC,
                            areaC, twonC, streetC, moreAddress, name, cellPhone, tellPhone, zipCode, isdefult + "");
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
                // The page closes once the server has kept the change; otherwise it stays open with
                // the user's edits.
                JSONObject data = (JSONObject) o;
                if (data == null || !data.getBoolean("status")) {
                    Toast.makeText(editaddress.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Returns to the previous page only after a confirmed save; on a failure the form
                // stays open, so the user can retry.
                finish();
            }
        }.execute();
    }

}
