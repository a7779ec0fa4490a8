package com.galrero.pbmobile.home;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;

/**
 * 没有标题的webview界面，跳转到外部url的界面
 */
public class PbWebViewNoNativeTitleActivity  extends PbWebViewBaseActivity
{
    @Override
    public void initViewCtrl()
    {
        setContentView(R.layout.pb_public_webview_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //web
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mVedioView = (FrameLayout) findViewById(R.id.video_view);

        mBaseHandler = mHandler;
        mPagerId = 900005;
    }

    /**
     * 监听按键  如果是访客注册页面就跳转访客登录
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press on a URL that has the registration path and visitor=1
        // calls gotoVisitorLogin("1") and is consumed here. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && mUrl.contains("web1/modules/reg/index.html")&&mUrl.contains("visitor"+"="+ "1")) {
            gotoVisitorLogin("1");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

}
