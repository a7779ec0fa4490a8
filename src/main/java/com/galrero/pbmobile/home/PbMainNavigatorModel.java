/*
 * Holds one navigation level's items and picks its default item. That is the item at
 * mDefaultItemIndex when that index is in range, otherwise the first item, or none when the list
 * is empty.
 */
package com.galrero.pbmobile.home;

import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

/**
 * One level of the main navigation (level 0 is the bottom bar) with its items and default item.
 */
public class PbMainNavigatorModel {
    public int mLevel;
    public int mDefaultItemIndex;
    private ArrayList<PbMainNavigatorItem> mNavMenuList = new ArrayList<PbMainNavigatorItem>();

    public void setNavMenuList(ArrayList<PbMainNavigatorItem> navMenuList) {
        // A null list is replaced by an empty one, so the getters never see null.
        mNavMenuList = navMenuList != null ? navMenuList : new ArrayList<PbMainNavigatorItem>();
    }

    public ArrayList<PbMainNavigatorItem> getNavMenuList() {
        return mNavMenuList;
    }

    public PbMainNavigatorItem getDefaultItem() {
        if (mDefaultItemIndex >= 0 && mDefaultItemIndex < mNavMenuList.size()) {
            return mNavMenuList.get(mDefaultItemIndex);
        }
        return mNavMenuList.isEmpty() ? null : mNavMenuList.get(0);
    }

    public int getDefaultItemPagerId() {
        PbMainNavigatorItem item = getDefaultItem();
        // -1 means no page, which happens only when the level has no items.
        return item != null ? item.mPageId : -1;
    }
}
