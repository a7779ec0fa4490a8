package com.galrero.pbmobile.trade.login;

import android.app.Activity;

/**
 * Told by the trade login page that an account has logged in.
 */
public interface PbOnTradeFragmentListener {
    /**
     * requestCode is the login mode the page was opened with.
     */
    void onLoginSuccess(String loginType, Activity activity, int requestCode);
}
