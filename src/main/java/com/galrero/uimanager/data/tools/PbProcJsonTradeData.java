package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import java.util.ArrayList;
import net.minidev.json.JSONArray;

public class PbProcJsonTradeData {
    public PbProcJsonTradeData() { }
    public PbProcJsonTradeData(JSONArray p0, PbTradeData p1) { }
    public ArrayList<PbTradeDataItem> startUp(boolean p0) { return null; }
}
