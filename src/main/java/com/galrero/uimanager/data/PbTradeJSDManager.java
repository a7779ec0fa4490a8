package com.galrero.uimanager.data;

import com.galrero.uimanager.data.tools.PbSearchManager;

// GENERATED-STAGE
public class PbTradeJSDManager {
    public static PbSearchManager getInstance() { return null; }
}
