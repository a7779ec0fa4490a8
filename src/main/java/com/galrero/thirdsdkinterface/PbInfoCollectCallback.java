package com.galrero.thirdsdkinterface;

import java.util.HashMap;

public interface PbInfoCollectCallback {
    void onGetInfo(HashMap<String,String> p0);
}
