/*
 * Loads the store list from the server on a background task, then pairs every store with the
 * phone's last known position. It hands the list to nearbylistadapter, which is attached to the
 * list view only once the data arrives. The back button simply finishes the screen.
 */
package com.dalvano.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cysazo.mefans.R;
import com.dalvano.mifei.listadapter.nearbylistadapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.CompanyInfo;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;

/**
 * 附近的店铺：按手机最近一次的位置算出到各店的距离，可进店看商品、导航、打电话
 */
public class CompanyNearby extends Activity {
    private ListView mListView;
    private nearbylistadapter mAdapter;
    private SharedPreferences sp;
    private APP_url mApp = new APP_url();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearbyforlist);
        // Same preferences file the main screen writes; its "token" value goes with the request.
        sp = getSharedPreferences("token&refreshtoken", Context.MODE_PRIVATE);
        mListView = (ListView) findViewById(R.id.nearby_listinfo);
        // Starts with no data; setData fills it after the request completes.
        mAdapter = new nearbylistadapter(this, null);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCompanyAsyn();
    }

    /**
     * 手机最近一次知道的位置，先 GPS 后网络
     */
    private Location lastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only cached fixes are read, so no new fix is requested. GPS wins, and the network
            // fix is the fallback.
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // Missing location permission is treated the same as having no position.
            return null;
        }
    }

    public void getCompanyAsyn() {
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... objects) {
                try {
                    // Runs off the main thread; any failure, including a network error, becomes
                    // null for onPostExecute.
                    return mApp.getCompany(sp.getString("token", null));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject res) {
                // The position is read when the response arrives, on the main thread.
                Location here = lastLocation();
                if (res == null || here == null) {
                    // When both are missing, the location message is the one shown.
                    Toast.makeText(CompanyNearby.this, here == null ? "无法获取当前位置" : "网络连接失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray array = res.getJSONArray("data");
                ArrayList<CompanyInfo> list = new ArrayList<CompanyInfo>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject store = array.getJSONObject(i);
                    CompanyInfo info = new CompanyInfo();
                    info.setId(store.getInt("id"));
                    info.setCompanyName(store.getString("title"));
                    info.setCompanyAddress(store.getString("address"));
                    info.setTellPhone(store.getString("cellPhone"));
                    info.setImage(store.getString("imgPath"));
                    info.setLating(store.getString("latitude"));
                    info.setLongtuti(store.getString("longitude"));
                    // Every entry gets the same phone position, while the store coordinates stay
                    // as the server's strings.
                    info.setStaLating(here.getLatitude());
                    info.setStaLong(here.getLongitude());
                    list.add(info);
                }
                mAdapter.setData(list);
                // The adapter is attached only here, so the list stays empty when either input is
                // missing.
                mListView.setAdapter(mAdapter);
            }
        }.execute();
    }
}
