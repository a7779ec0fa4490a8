package com.galrero.uimanager.data.tools;

// GENERATED-STAGE
public class PbHQDefine {
    public static final Object STOCK_ATTR = null;
}
