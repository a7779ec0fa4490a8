package com.galrero.uimanager.data;

public class PbTopRankData {
    public String code;
    public int count;
    public double fSortValue;
    public String id;
    public boolean isExpand;
    public short market;
    public String nLastClear;
    public String nLastClose;
    public String nLastPrice;
    public String name;
    public short range;
    public short sortField;
}
