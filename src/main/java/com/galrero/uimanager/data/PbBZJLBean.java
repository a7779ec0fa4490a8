package com.galrero.uimanager.data;

public class PbBZJLBean {
    public Object kcdwje;
    public float kcjebl;
    public PbBZJLBean() { }
    public PbBZJLBean(String p0, String p1, float p2, float p3) { }
}
