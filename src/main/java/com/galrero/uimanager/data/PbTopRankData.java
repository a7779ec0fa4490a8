/*
 * Public-field holder of one ranking row: its code, market, name, sort field, fSortValue, nLast*
 * ints and expand state.
 */
package com.galrero.uimanager.data;

public class PbTopRankData {
    public String code;
    public int count;
    public double fSortValue;
    public short id;
    public boolean isExpand;
    public short market;
    public int nLastClear;
    public int nLastClose;
    public int nLastPrice;
    public String name;
    public short range;
    public short sortField;
}
