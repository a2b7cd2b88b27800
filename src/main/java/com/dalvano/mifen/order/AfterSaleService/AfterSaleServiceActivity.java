/*
 * Presents the after-sale choices for one sub-order. It reads the "subsid" extra from the
 * launching intent, which is 0 when the extra is absent. A tap on the return-goods, refund or
 * exchange entry starts the matching activity and passes that same id under the same "subsid" key.
 * The back button finishes the screen.
 */
package com.dalvano.mifen.order.AfterSaleService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysazo.mefans.R;

public class AfterSaleServiceActivity extends Activity {

    private int subsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_service);
        // The id is read before any listener is set, so every click forwards the value received
        // here; the three target screens read it back under the identical key.
        subsId = getIntent().getIntExtra("subsid", 0);
        initTitle();
        initContent();
    }

    private void initContent() {
        findViewById(R.id.service_tuihuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AfterSaleServiceActivity.this,ReturnGoodsActivity.class);
                intent.putExtra("subsid",subsId);
                startActivity(intent);
            }
        });
        findViewById(R.id.service_tuikuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AfterSaleServiceActivity.this,ReturnMoneyActivity.class);
                intent.putExtra("subsid",subsId);
                startActivity(intent);
            }
        });
        findViewById(R.id.service_huanhuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AfterSaleServiceActivity.this,ExchangeGoodsActivity.class);
                intent.putExtra("subsid",subsId);
                startActivity(intent);
            }
        });
    }

    private void initTitle() {
        findViewById(R.id.after_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
