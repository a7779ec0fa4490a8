package com.galrero.uimanager.data;

import com.galrero.uimanager.data.tools.PbSearchManager;

// GENERATED-STAGE
public class PbShareInstallDataManager {
    public static PbSearchManager getInstance() { return null; }
}
