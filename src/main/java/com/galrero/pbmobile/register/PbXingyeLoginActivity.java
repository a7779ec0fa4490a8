/*
 * Web login page (page id 800020) with a native back button and no close button. Back first steps
 * through the in-page history, then either starts a visitor login or closes the page.
 */
package com.galrero.pbmobile.register;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

public class PbXingyeLoginActivity extends PbWebViewWithNativeTitleActivity {
    private boolean haveVisitorButton;

    @Override
    public void initViewCtrl() {
        Log.d("AuthorLogin", "initViewCtrl: ");
        super.initViewCtrl();
        mPagerId = 800020;
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        mIvClose.setVisibility(View.GONE);
        haveVisitorButton = getIntent().getBooleanExtra("bHaveVistorBtn", true);
    }

    /**
     * Steps back in web history unless the address ends with login/index. There, a visitor login
     * with "1" starts if a visitor button was requested (true when the extra is missing);
     * otherwise the activity finishes.
     */
    private void handleBack(){
        String url = mPbWebView.getUrl();
        if(canGoBack()&&!url.endsWith("login/index")){
            goBack();
        }else{
            if(haveVisitorButton){
                gotoVisitorLogin("1");
            }else{
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After handleBack, the back key is still passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {//拦截物理返回键
            handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
