package com.galrero.uimanager.data;

import java.util.ArrayList;
// GENERATED-STAGE
public class PbMainNavigator {
    public Object hideTrade;
    public int mDefaultItem;
    public int mLevel;
    public ArrayList<PbMainNavigatorItem> mNavigatorArray;
}
