package com.galrero.uimanager.data;

import java.util.ArrayList;
public class PbMainNavigator {
    public Object hideTrade;
    public int mDefaultItem;
    public int mLevel;
    public ArrayList<PbMainNavigatorItem> mNavigatorArray;
}
