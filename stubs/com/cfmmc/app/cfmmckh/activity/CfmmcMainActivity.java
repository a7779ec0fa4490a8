// Stand-in for the CFMMC account-opening SDK's screen (com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity). The SDK
// opens CFMMC's account-opening form at cfmmcUrl; here the screen names the form's address, company and channel.
package com.cfmmc.app.cfmmckh.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class CfmmcMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextColor(Color.DKGRAY);
        text.setPadding(32, 32, 32, 32);
        text.setText("期货开户\n" + getIntent().getStringExtra("cfmmcUrl") + "\n期货公司：" + getIntent().getStringExtra("brokerId")
                + "\n渠道：" + getIntent().getStringExtra("channel"));
        setContentView(text);
    }
}
