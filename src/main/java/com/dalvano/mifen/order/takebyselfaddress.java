/*
 * Activity that only shows the commodity_takebyselfaddress layout and has no logic beyond setting
 * its content view.
 */
package com.dalvano.mifen.order;

import android.app.Activity;
import android.os.Bundle;

import com.cysazo.mefans.R;

public class takebyselfaddress extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_takebyselfaddress);
    }
}
