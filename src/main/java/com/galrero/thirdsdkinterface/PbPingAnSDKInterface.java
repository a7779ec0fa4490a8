package com.galrero.thirdsdkinterface;

import android.content.Context;

// GENERATED-STAGE
public interface PbPingAnSDKInterface {
    void initSparta(Context p0);
}
