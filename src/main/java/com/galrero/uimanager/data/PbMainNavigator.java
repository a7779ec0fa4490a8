/*
 * Public-field holder that pairs hideTrade, a default item number and a level with a list of
 * PbMainNavigatorItem entries.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;
public class PbMainNavigator {
    public String hideTrade;
    public int mDefaultItem;
    public int mLevel;
    public ArrayList<PbMainNavigatorItem> mNavigatorArray;
}
