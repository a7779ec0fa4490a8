/*
 * Holds mTitle and a two-element int array, mStepVaules, allocated for each instance.
 */
package com.galrero.uimanager.data;

public class PbTradeZJRecord {
    public int[] mStepVaules = new int[2];
    public String mTitle;
}
