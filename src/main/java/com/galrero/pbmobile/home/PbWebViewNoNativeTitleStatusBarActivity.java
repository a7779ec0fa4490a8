/*
 * Shows a web page in a layout with no native title bar, wires the base class handler, assigns
 * page id 900014 and makes the status bar translucent, all in initViewCtrl after the layout is
 * set.
 */
package com.galrero.pbmobile.home;

import android.view.WindowManager;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;

/**
 * 没有标题栏、状态栏透明的webview界面，跳转到外部url的界面
 */
public class PbWebViewNoNativeTitleStatusBarActivity extends PbWebViewBaseActivity
{
    @Override
    public void initViewCtrl()
    {
        setContentView(R.layout.pb_public_webview_statusbar_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //web
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);

        mBaseHandler = mHandler;
        mPagerId = 900014;

        //状态栏透明
        mSystemBarEngine.setStatusBarTranslucentOrNot(true, null,false);
    }

}
