/*
 * Public-field holder for one navigator entry: its name, two image strings, class name, URL, and
 * jump, level and page numbers.
 */
package com.galrero.uimanager.data;

public class PbMainNavigatorItem {
    public String mClassName;
    public String mImgNormal;
    public String mImgSelected;
    public String mItemName;
    public int mJumpType;
    public int mLevel;
    public int mPageId;
    public String mURL;
}
