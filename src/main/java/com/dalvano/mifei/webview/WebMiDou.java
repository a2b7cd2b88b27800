/*
 * Title-less activity that shows one WebView and loads the page named by the shared static URL
 * field each time it comes to the foreground.
 */
package com.dalvano.mifei.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.cysazo.mefans.R;
import com.utils.Logs;

/**
 * 类说明   米豆网页
 */
public class WebMiDou extends Activity {
    private WebView mWebView;
    public static String URL = "http://p.qiao.baidu.com//im/index?siteid=YOUR_SITE_ID&ucid=YOUR_UC_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_view);
        mWebView = (WebView) findViewById(R.id.webView);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // URL is public, static and writable, so whatever value it holds at resume time decides
        // the page, and the page reloads on every resume.
        if(!URL.equals("")&&URL!=null){
            Logs.e("url--------"+URL);
            mWebView.loadUrl(URL);
        }
    }
}
