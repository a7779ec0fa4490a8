package com.galrero.thirdsdkinterface;

import java.util.HashMap;

/**
 * Receives the collected device information, field name to value.
 */
public interface PbInfoCollectCallback {
    void onGetInfo(HashMap<String, String> info);
}
