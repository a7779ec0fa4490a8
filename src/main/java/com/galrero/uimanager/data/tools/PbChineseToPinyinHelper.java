package com.galrero.uimanager.data.tools;

// GENERATED-STAGE
public class PbChineseToPinyinHelper {
    public static PbSearchManager getInstance() { return null; }
}
