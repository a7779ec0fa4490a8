package com.galrero.uimanager.data.tools;

public class PbHQDefine {
    public static final Object STOCK_ATTR = null;
}
