package com.galrero.uimanager.data.cloudroom;

import com.galrero.uimanager.data.tools.PbSearchManager;

// GENERATED-STAGE
public interface PbMgrCallback {
    PbSearchManager getInstance();
}
