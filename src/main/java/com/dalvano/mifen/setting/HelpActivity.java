/*
 * Shows a back button and a WebView that loads a fixed help page URL when the screen is created.
 */
package com.dalvano.mifen.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cysazo.mefans.R;

/**
 * 帮助Activity。
 *
 */
public class HelpActivity extends Activity {

	/**
	 * Loaded once by initWebview during onCreate.
	 */
	private String helpUrl="http://m.help.example/Service";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initWidget();
    }

    private void initWidget() {
        initTitle();
        initWebview();
    }
    
    
    private void initWebview(){
    	WebView help_webview=(WebView) findViewById(R.id.help_webview);
    	help_webview.loadUrl(helpUrl);
    }

    private void initTitle() {
        // The back control only finishes the activity.
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
