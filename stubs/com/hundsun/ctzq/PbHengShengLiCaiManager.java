// Stand-in for the Hundsun wealth-management (GMU) module (com.hundsun.ctzq.PbHengShengLiCaiManager). Its set-up
// downloads the vendor's page bundle; there is no vendor server here, so set-up reports failure and no page opens.
package com.hundsun.ctzq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbHengShengLiCaiCallback;
import com.galrero.thirdsdkinterface.PbHengShengLiCaiManagerInterface;

public class PbHengShengLiCaiManager implements PbHengShengLiCaiManagerInterface {
    public void init(Context context) {
    }

    public void GmuManagerInit(PbHengShengLiCaiCallback callback) {
        if (callback != null) {
            callback.initResult(false);
        }
    }

    public void pushPager(Activity activity, boolean animated) {
    }

    public void GMUOpen(Activity activity, String url, String token, Bundle pageParams, Bundle pageOptions) {
        Log.d("PbHengShengLiCaiManager", "GMUOpen: wealth-management pages not available");
    }
}
