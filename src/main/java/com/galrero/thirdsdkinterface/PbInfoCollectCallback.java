package com.galrero.thirdsdkinterface;

import java.util.HashMap;

// GENERATED-STAGE
public interface PbInfoCollectCallback {
    void onGetInfo(HashMap<String,String> p0);
}
