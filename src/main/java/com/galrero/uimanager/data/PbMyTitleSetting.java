package com.galrero.uimanager.data;

public class PbMyTitleSetting {
    public String id;
    public boolean isChecked;
    public boolean isFixed;
    public short market;
    public String name;
    public String sortType;
    public Object subID;
    public boolean isEQuqla(PbMyTitleSetting p0) { return false; }
}
