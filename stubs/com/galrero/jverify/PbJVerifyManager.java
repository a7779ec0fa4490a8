// Stand-in for the one-tap sign-in module built on the JVerification SDK (com.galrero.jverify.PbJVerifyManager).
// One-tap sign-in needs the SDK started against the vendor's server and a mobile-data SIM (see the
// JVerificationInterface stand-in); neither is here, so it is unavailable and the verification page falls back to
// the app's own sign-in page.
package com.galrero.jverify;

import android.app.Activity;
import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.galrero.thirdsdkinterface.PbJVerifyInterface;

public class PbJVerifyManager implements PbJVerifyInterface {
    private static final String TAG = "PbJVerifyManager";

    private Activity mActivity;
    private CallBack mCallBack;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public boolean useJVerify() {
        return mActivity != null && JVerificationInterface.isInitSuccess()
                && JVerificationInterface.checkVerifyEnable(mActivity);
    }

    public void skipJVerifyPage(boolean haveVisitorBtn, boolean animation, int kaihuJump) {
        skipJVerifyPage(haveVisitorBtn, animation, kaihuJump, false);
    }

    public void skipJVerifyPage(boolean haveVisitorBtn, boolean animation, int kaihuJump, boolean fromStartup) {
        Log.d(TAG, "one-tap sign-in unavailable, showing the app's verification page");
        if (mCallBack != null) {
            mCallBack.skipPoboVerifyPage(haveVisitorBtn, animation, kaihuJump, fromStartup);
        }
    }
}
