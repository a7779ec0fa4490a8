package com.galrero.pbmobile.customui.hqdetail;

import java.util.ArrayList;

/**
 * Tabs of an indicator bar: the common types with their names, and optionally the types under
 * "more".
 */
public interface PbHqIndicatorData {
    ArrayList<Integer> initCommonTypes();

    ArrayList<String> initCommonTypeNames();

    default ArrayList<Integer> initMoreTypes() {
        return new ArrayList<>();
    }

    default ArrayList<String> initMoreTypeNames() {
        return new ArrayList<>();
    }
}
