/*
 * Launch activity that leaves all startup work to PbStartupActivity, passing onCreate and
 * onRestart straight to the superclass with no added logic.
 */
package com.welbevo.app.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;

import com.galrero.pbmobile.startup.PbStartupActivity;

/**
 * 主页
 */
public class MainActivity extends PbStartupActivity {
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE};
    private int i = 0;
    private Handler handler = new Handler() {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
