// Stand-in for the smart customer-service module (com.galrero.zhinengkefu.PbZhiNengKeFuSdkManager). The chat runs on
// the vendor's server; none is here, so no chat opens and no link is ever handed back.
package com.galrero.zhinengkefu;

import android.app.Activity;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbZhiNengKeFuSdkInterface;

public class PbZhiNengKeFuSdkManager implements PbZhiNengKeFuSdkInterface {
    public void open(Activity activity, String userId, OnLinkListener linkListener) {
        Log.d("PbZhiNengKeFuSdkManager", "open: customer-service chat not available");
    }
}
