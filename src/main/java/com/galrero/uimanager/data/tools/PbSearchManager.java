package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbStockSearchDataItem;
import java.util.ArrayList;

public class PbSearchManager {
    private static PbSearchManager instance;

    public static synchronized PbSearchManager getInstance() {
        if (instance == null) {
            instance = new PbSearchManager();
        }
        return instance;
    }
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayForH5(boolean p0) { return null; }
    public String getSearchResult(String p0, ArrayList<PbStockSearchDataItem> p1) { return null; }
    public String getSearchResultWithCallBack(String p0) { return null; }
    public void initSearchListAsync() { }
}
