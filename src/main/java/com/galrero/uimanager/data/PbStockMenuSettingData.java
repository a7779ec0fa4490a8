/*
 * Menu entry holder: id, name, hqType, pageId, a checked flag and a PbStockMenuPlateData list.
 */
package com.galrero.uimanager.data;

import java.util.List;

public class PbStockMenuSettingData {
    public boolean checked;
    public int hqType;
    public int id;
    public List<PbStockMenuPlateData> list;
    public String name;
    public int pageId;
}
