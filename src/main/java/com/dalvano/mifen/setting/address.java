/*
 * Shows the member's saved delivery addresses and hands the chosen one back to the calling screen.
 * On each onResume with a login token in preferences, a background task fetches the address JSON,
 * parseAddress turns it into a list of MemberAdress, and a new addresslistadapter is set on the
 * list view. The adapter's callback stores the pick in fields and finishes with RESULT_OK, putting
 * name, phone, address text and the MemberAdress under the KEY_ constants and MEMBERADDRESS. The
 * back bar returns those same fields if an address was picked, otherwise it asks the user to
 * choose. The "new address" text opens newaddress without waiting for a result.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifei.listadapter.addresslistadapter;
import com.dalvano.mifei.user.MemberAdress;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/*
收货地址的界面
 */
public class address extends Activity {
    private RelativeLayout setback;
    private TextView tv_newaddress;
    APP_url mApp=new APP_url();
    private ListView address_list;
    private addresslistadapter listadapter;
    private ArrayList<MemberAdress> list;
    MemberAdress memberAdress;
    /**
     * Set in init during onCreate, before onResume reads "logintoken" from it.
     */
    SharedPreferences sp ;
    private String mName;
    private String mPhone;
    private String mAddress;
    MemberAdress addressTwo;
    /**
     * Extra keys of the result intent; the item callback and the back bar both write the same
     * four.
     */
    public final static String KEY_USER_PHONE="PHONE";
    public final static String KEY_USER="NAME";
    public final static String KEY_USER_ADDRESS="ADDRESS";
    public final static String MEMBERADDRESS="member";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_address);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate so the list is fetched again whenever the screen
        // returns to the front, for example after newaddress closes.
        String loginToken = sp.getString("logintoken", null);
        if(loginToken!=null){
            getMemberAddressAsyn(loginToken);
        }else{
            Toast.makeText(address.this,"您还未登录，请登录后选择收货地址",Toast.LENGTH_SHORT).show();
        }
    }

    /*
    获取收货地址的异步任务
     */
    public void getMemberAddressAsyn(final String loginToken){
        AsyncTask at = new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                // Stays null if the request throws; onPostExecute then leaves the list view as it
                // was.
                JSONObject address = null;
                try {
                    address = mApp.getMemberAddress(loginToken);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return address;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject address = (JSONObject)o;
                if(address!=null){
                    // parseAddress replaces list before the adapter is built, so each fetch gives
                    // the adapter fresh entries.
                    parseAddress(address);
                    listadapter=new addresslistadapter(list,getApplicationContext(), new addresslistadapter.BackId() {
                        @Override
                        public void getInfo(String s, String phone, String share,MemberAdress info) {
                            // Kept in fields so the back bar handler can return the same pick.
                            mName = s;
                            mPhone=phone;
                            mAddress=share;
                            addressTwo=info;
                            Intent intent = new Intent();
                            intent.putExtra(KEY_USER,mName);
                            intent.putExtra(KEY_USER_PHONE,mPhone);
                            intent.putExtra(KEY_USER_ADDRESS,mAddress);
                            intent.putExtra(MEMBERADDRESS,addressTwo);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    });
                    address_list.setAdapter(listadapter);
                }
            }
        };
        at.execute();
    }
    /*
    解析收货地址的返回值,得到ArrayList
     */
    public void parseAddress(JSONObject address){
        // A new list on each call, so a false status leaves it empty instead of keeping the
        // previous entries.
        list = new ArrayList<>();
        if(address!=null){
            Boolean status=address.getBoolean("status");
            if(status){
                JSONArray data=address.getJSONArray("data");
                Logs.e("array----------"+data);
                int num = data.size();
                for(int i = 0;i<num;i++){
                    memberAdress=new MemberAdress();
                    JSONObject object = data.getJSONObject(i);
                    memberAdress.setName(object.getString("receiver"));
                    // Falls back to tellPhone when cellPhone is absent; for example an entry with
                    // only tellPhone still gets a phone number.
                    if(object.containsKey("cellPhone")) {
                        memberAdress.setCellPhone(object.getString("cellPhone"));
                    }else{
                        memberAdress.setCellPhone(object.getString("tellPhone"));
                    }
                    memberAdress.setAddress(object.getString("address"));
                    memberAdress.setIsDefult(object.getBoolean("isDefault"));
                    memberAdress.setId(object.getString("id"));
                    memberAdress.setProAdd(object.getString("provinceTitle"));
                    memberAdress.setProCode(object.getString("province"));
                    memberAdress.setCityAdd(object.getString("cityTitle"));
                    memberAdress.setCityCode(object.getString("city"));
                    memberAdress.setAreaAdd(object.getString("countyTitle"));
                    memberAdress.setAreaCode(object.getString("county"));
                    // Town is optional: its title and code are copied only when the "town" key
                    // exists, and the title key has no check of its own.
                    if(object.containsKey("town")){
                        memberAdress.setTwonAdd(object.getString("townTitle"));
                        memberAdress.setTwonCode(object.getString("town"));
                    }
                    // Street follows the same rule as town, keyed on "street".
                    if(object.containsKey("street")){
                        memberAdress.setStreetAdd(object.getString("streetTitle"));
                        memberAdress.setStreetCode(object.getString("street"));
                    }
                    // When zipCode is absent it is left unset on the MemberAdress.
                    if(object.containsKey("zipCode")){
                        memberAdress.setZipCode(object.getString("zipCode"));
                    }
                    list.add(memberAdress);
                }
            }
        }
    }

    public void init(){
        sp=getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
        address_list=(ListView)findViewById(R.id.setting_address_list);
        init2();
    }
    public void init2(){
        setback=(RelativeLayout)findViewById(R.id.adress_back);
        setback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.e(mName+"//"+mPhone+"//"+mAddress);
                // mName is set only in the item callback; while it is null or empty, back shows
                // the "choose an address" toast and the screen stays open.
                if(!TextUtils.isEmpty(mName)) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_USER, mName);
                    intent.putExtra(KEY_USER_PHONE, mPhone);
                    intent.putExtra(KEY_USER_ADDRESS, mAddress);
                    intent.putExtra(MEMBERADDRESS,addressTwo);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Toast.makeText(address.this,"请选择地址",Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_newaddress=(TextView)findViewById(R.id.newaddress);
        tv_newaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(address.this,newaddress.class);
                startActivity(in);
            }
        });
    }
}
