package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbStockSearchDataItem;
import java.util.ArrayList;

// GENERATED-STAGE
public class PbSearchManager {
    public static PbSearchManager getInstance() { return null; }
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayForH5(boolean p0) { return null; }
    public String getSearchResult(String p0, ArrayList<PbStockSearchDataItem> p1) { return null; }
    public String getSearchResultWithCallBack(String p0) { return null; }
    public void initSearchListAsync() { }
}
