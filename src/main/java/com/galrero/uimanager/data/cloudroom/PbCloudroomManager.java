package com.galrero.uimanager.data.cloudroom;

import com.galrero.uimanager.data.tools.PbSearchManager;

// GENERATED-STAGE
public class PbCloudroomManager {
    public static PbSearchManager getInstance() { return null; }
}
