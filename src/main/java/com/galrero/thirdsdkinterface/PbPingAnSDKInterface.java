package com.galrero.thirdsdkinterface;

import android.content.Context;

public interface PbPingAnSDKInterface {
    void initSparta(Context context);
}
