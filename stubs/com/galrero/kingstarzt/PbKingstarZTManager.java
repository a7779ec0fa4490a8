// Stand-in for the Kingstar account-opening module (com.galrero.kingstarzt.PbKingstarZTManager). Its flow runs on
// Kingstar's servers; none is here, so no account-opening screen opens.
package com.galrero.kingstarzt;

import android.content.Context;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbKingstarZTInterface;

public class PbKingstarZTManager implements PbKingstarZTInterface {
    public void openZT(Context context, String serviceUrl, String webUrl, String doubleVideoUrl) {
        Log.d("PbKingstarZTManager", "openZT: account-opening service not available");
    }
}
