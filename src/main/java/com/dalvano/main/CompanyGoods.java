/*
 * Shows the goods of one company in a pull-to-refresh grid. onCreate inflates the layout, opens
 * the preferences file holding the login token, wires the views through initData, reads the
 * company id from the intent, shows a progress dialog and starts getCompanyGoods. That task calls
 * the server off the main thread. Back on the main thread it dismisses the dialog, turns each
 * entry of the returned data array into a Goods and hands the list to the grid adapter.
 */
package com.dalvano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cysazo.mefans.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.utils.Logs;
import com.utils.ProgressUtil;
import com.dalvano.mifei.user.GoodsInfo;
import com.dalvano.mifen.adapter.MyGridViewTwoAdapter;
import com.dalvano.mifen.http.APP_url;
import com.dalvano.model.Goods;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CompanyGoods extends Activity {
    private GridView mGridView;
    private ArrayList<Goods> listGoods;
    private MyGridViewTwoAdapter adapter;
    private LinearLayout layout;
    private Dialog dialog;
    /**
     * Company whose goods are listed; it is 0 when the launching intent carries no companyinfo
     * extra.
     */
    private int companyid;
    private SharedPreferences sp;
    APP_url mApp=new APP_url();
    private PullToRefreshGridView mPullRefreshGridView;
    private GoodsInfo info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_company_goods);
        // CompanyList opens the same preferences file, but this screen reads the logintoken key
        // rather than token.
        sp = getSharedPreferences("token&refreshtoken", MODE_PRIVATE);
        // Must follow setContentView so the views exist, and must precede getCompanyGoods because
        // its result handler uses the adapter and grid created here.
        initData();
        Intent intent=getIntent();
        companyid=intent.getIntExtra("companyinfo",0);
        // Assigned before the request starts so onPostExecute always has a dialog to dismiss.
        dialog=ProgressUtil.showProgress(this);
        getCompanyGoods(companyid);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化数据
     */
    public void initData(){
        adapter=new MyGridViewTwoAdapter(CompanyGoods.this);
        layout=(LinearLayout)findViewById(R.id.myself_collection_history_back);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPullRefreshGridView=(PullToRefreshGridView)findViewById(R.id.myself_collection_grivideview);
        mGridView=mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new GetDataTask().execute();
            }
        });

    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {




            return null;

        }

        @Override
        protected void onPostExecute(String[] result) {


            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshGridView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }
    /**
     * 获取商家的商品
     */
    public void getCompanyGoods(final int id){
        new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] objects) {
                // Stays null when the request throws, which onPostExecute treats as no data.
                JSONObject result = null;
                try {
                    // A missing logintoken is passed through as null.
                    result=mApp.getCompanyGoods(sp.getString("logintoken",null),id);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Dismissed before parsing so the dialog closes on failure as well as on success.
                dialog.dismiss();
                JSONObject obj=(JSONObject)o;
                Logs.e("obj-----com--"+obj);
                if(obj!=null){

                    JSONArray array = obj.getJSONArray("data");
                    int num = array.size();
                    // Each response builds a fresh list that replaces any earlier one rather than
                    // appending to it.
                    listGoods=new ArrayList<Goods>();
                    Goods goods;
                    for(int i= 0;i<num;i++){
                        goods = new Goods();
                        JSONObject jsonObject=array.getJSONObject(i);
                        // Empty objects in the array are skipped, so listGoods can be shorter than
                        // num; an array of [{}, {...}] yields one item.
                        if(!jsonObject.isEmpty()){
                            goods.setId(jsonObject.getInt("id"));
                            goods.setName(jsonObject.getString("shopTitle"));
                            // coverImg is optional; without it the item's image URL is left unset.
                            if(jsonObject.containsKey("coverImg")){
                                goods.setImgUrl(jsonObject.getString("coverImg"));
                            }

                            goods.setPrice(jsonObject.getInt("salePrice"));
                            listGoods.add(goods);
                        }

                    }

                    // Runs even when every entry was skipped, so an empty data array leaves the
                    // grid bound to an empty list.
                    adapter.setData(listGoods);
                    mGridView.setAdapter(adapter);
                }
            }
        }.execute();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isNull(listGoods);
        isNull(mGridView);
        isNull(adapter);
    }

    /**
     * 请求一次垃圾回收,参数未被使用
     * @param object
     */
    public void isNull(Object object){

            System.gc();

    }
}
