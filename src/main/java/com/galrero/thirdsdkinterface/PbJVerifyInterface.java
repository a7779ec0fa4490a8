package com.galrero.thirdsdkinterface;

import android.app.Activity;

import net.minidev.json.JSONObject;

/**
 * One-tap login by the carrier's number verification: whether the network allows it, and the
 * verification page; its outcomes come back through the callback.
 */
public interface PbJVerifyInterface {

    interface CallBack {
        void skipPoboVerifyPage(boolean bHaveVistorBtn, boolean bAnimation, int kaihuJump, boolean fromStartup);

        void skipXingYeLoginPage(boolean haveVisitorBtn);

        void gotoVisitorLogin();

        void skipPoboRegisterPage(String url);

        void jverifySucToSaveData(JSONObject data);
    }

    void setActivity(Activity activity);

    void setCallBack(CallBack callBack);

    boolean useJVerify();

    void skipJVerifyPage(boolean bHaveVistorBtn, boolean bAnimation, int kaihuJump);

    void skipJVerifyPage(boolean bHaveVistorBtn, boolean bAnimation, int kaihuJump, boolean fromStartup);
}
