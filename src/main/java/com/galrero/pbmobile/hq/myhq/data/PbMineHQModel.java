package com.galrero.pbmobile.hq.myhq.data;

/**
 * One tab of "my quotes": a market page of one quote kind (hqType: 0 stocks, 1 futures, 2/7/12
 * options, 3 outer market, 4 spot, 5 precious metals, 11 bank, 14 delayed outer market). The footer
 * is the "add" tab at the end.
 */
public class PbMineHQModel {
    public int id;
    public int hqType;
    public String shortName = "";
    public boolean footer;

    public PbMineHQModel() {
    }

    public PbMineHQModel(int id, int hqType, String shortName) {
        this.id = id;
        this.hqType = hqType;
        this.shortName = shortName == null ? "" : shortName;
    }
}
