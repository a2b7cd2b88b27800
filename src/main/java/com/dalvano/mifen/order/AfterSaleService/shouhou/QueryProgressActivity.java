/*
 * Shows the user's after-sale service requests and lets a row cancel one. onResume refetches the
 * list each time the screen comes to the front, which covers the first load after onCreate and the
 * return from any screen opened from here. Each entry of the response's "data" array is mapped to
 * a QueryProgressModel, including product details read from the nested subOrder.goods object. The
 * adapter's cancel callback starts cancalAsyn, which refetches the list once its request finishes,
 * whatever the answer was.
 */
package com.dalvano.mifen.order.AfterSaleService.shouhou;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cysazo.mefans.R;
import com.utils.Logs;
import com.dalvano.mifen.http.APP_url;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class QueryProgressActivity extends Activity {
    QueryProgressAdapter queryProgressAdapter;
    private SharedPreferences sp;
    private APP_url mApp=new APP_url();
    /**
     * Rebuilt as a new list on each successful response and handed to the adapter.
     */
    ArrayList<QueryProgressModel> queryProgressModelList;
    ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_progress);
        sp=getSharedPreferences("token&refreshtoken",Context.MODE_PRIVATE);
        initTitle();
        initListView();
    }
    private void initTitle() {
        findViewById(R.id.shouhoufuwu_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryProgressActivity.this.finish();
            }
        });
    }

    private void initListView() {
        mListView= (ListView) findViewById(R.id.query_progress_listview);
        // The adapter is created here but attached to the ListView only once a response with at
        // least one entry arrives.
        queryProgressAdapter=new QueryProgressAdapter(this, new QueryProgressAdapter.CustomServiceCallBack() {
            @Override
            public void getcancalId(int id) {
                // A row's cancel action reports the request id here, which starts the cancel
                // request.
                cancalAsyn(id);
            }
            @Override
            public void getOverId(int id) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well as on each return to this screen, so no separate first load
        // is needed.
        getCustomAsyn("","");
    }

    /**
     * 获取所有的售后服务
     */
    public void getCustomAsyn(final String page, final String pageSize){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // Empty page and pageSize strings are sent as given.
                    data=mApp.getCustomService(sp.getString("logintoken",null),page,pageSize);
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
                JSONObject data= (JSONObject) o;
                Logs.e("data-----"+data);
                if (data!=null){
                    // A response with status false leaves the previous list on screen; an empty
                    // data array empties it.
                    if (data.getBoolean("status")){
                        JSONArray array= data.getJSONArray("data");
                        int num=array.size();
                        if (num>0){
                            queryProgressModelList=new ArrayList<QueryProgressModel>();
                            for (int i=0;i<num;i++){
                                JSONObject obj=array.getJSONObject(i);
                                QueryProgressModel model=new QueryProgressModel();
                                // Maps the entry's serial number, status title, id, category code
                                // and creation time onto the model.
                                model.setFuwudanhao(obj.getString("serialNumber"));
                                model.setZhuangtai(obj.getString("statusTitle"));
                                model.setId(obj.getInt("id"));
                                model.setReturnNo(obj.getString("categoryCode"));
                                model.setShenqingshjian(obj.getString("createTime"));
                                // Each entry must carry a subOrder object holding a goods object,
                                // from which the title, price and cover image are taken.
                                JSONObject good=obj.getJSONObject("subOrder").getJSONObject("goods");
                                model.setGoodsNameQuery(good.getString("shopTitle"));
                                model.setPrice(good.getString("salePrice"));
                                model.setImage(good.getString("coverImg"));
                                queryProgressModelList.add(model);
                            }
                            queryProgressAdapter.setData(queryProgressModelList);
                            // The adapter is attached again on each non-empty response, so the
                            // ListView redraws from the new data.
                            mListView.setAdapter(queryProgressAdapter);
                        }else{
                            // An empty array gives the adapter an empty list; setAdapter is not
                            // called on this branch.
                            queryProgressModelList=new ArrayList<QueryProgressModel>();
                            queryProgressAdapter.setData(queryProgressModelList);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 取消售后服务
     */
    public void cancalAsyn(final int id){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // Single-argument overload of putCustomService (token, id) used for cancelling
                    // a request.
                    data=mApp.putCustomService(sp.getString("logintoken",null),id);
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
                // The list is refetched whether the cancel succeeded, failed or returned null, so
                // the screen shows the server's current state.
                getCustomAsyn("","");
            }
        }.execute();
    }

    /**
     * 确认售后服务
     */
    public void overAsyn(final int id){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                JSONObject data = null;
                try {
                    // putCustomServiceEnd sends the end request for the given id.
                    data=mApp.putCustomServiceEnd(sp.getString("logintoken",null),id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data;
            }
            @Override
            protected void onPostExecute(Object o) {
                // The response is discarded and the list is not refetched after this request.
                super.onPostExecute(o);
            }
        }.execute();
    }
}
