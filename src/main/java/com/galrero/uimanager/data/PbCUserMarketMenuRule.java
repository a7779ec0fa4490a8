/*
 * Holds one rule of a breed menu as five public strings.
 */
package com.galrero.uimanager.data;

public class PbCUserMarketMenuRule {
    public String mCategory;
    public String mCode;
    public String mGroupCode;
    public String mMarketID;
    public String mType;
}
