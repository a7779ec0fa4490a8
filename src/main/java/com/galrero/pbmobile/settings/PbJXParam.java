package com.galrero.pbmobile.settings;

/**
 * One moving-average line of the K-line chart: its label, its period in days and the unit text.
 */
public class PbJXParam {
    private String jxName;
    private String jxEditDay;
    private String jxR;

    public PbJXParam() {
    }

    public PbJXParam(String jxName, String jxEditDay, String jxR) {
        this.jxName = jxName;
        this.jxEditDay = jxEditDay;
        this.jxR = jxR;
    }

    public String getJXName() {
        return jxName;
    }

    public void setJXName(String jxName) {
        this.jxName = jxName;
    }

    public String getJXEditDay() {
        return jxEditDay;
    }

    public void setJXEditDay(String jxEditDay) {
        this.jxEditDay = jxEditDay;
    }

    public String getJXR() {
        return jxR;
    }

    public void setJXR(String jxR) {
        this.jxR = jxR;
    }
}
