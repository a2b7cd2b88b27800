/*
 * Title-less activity holding one WebView that, on each resume, loads the address its launching
 * intent carries under the extra key named by URL.
 */
package com.dalvano.mifei.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.cysazo.mefans.R;

/**
 * 类说明   网页
 */
public class WebViewActivity extends Activity {
    private WebView mWebView;
    /**
     * URL is the intent extra key, not an address; launchers put the page address under this key.
     */
    public static String URL="url";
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
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        // A missing or empty extra leaves the WebView as it was.
        if(url!=null&&!url.equals("")){
            mWebView.loadUrl(url);
        }
    }
}
