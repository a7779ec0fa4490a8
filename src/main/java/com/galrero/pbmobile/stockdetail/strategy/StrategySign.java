package com.galrero.pbmobile.stockdetail.strategy;

import com.galrero.commutils.strbuf.PbSTD;

/**
 * One strategy signal on a K-line: the bar it belongs to ("datetime" yyyyMMdd HHmmss), its price
 * and its colour ("red"/"magenta" sell signals above the bar, others buy signals below it).
 */
public class StrategySign {
    public String datetime;
    public String price;
    public String color;
    public String name;

    public int getDate() {
        String digits = digits();
        return digits.length() >= 8 ? PbSTD.StringToInt(digits.substring(0, 8)) : 0;
    }

    /** hhmmss of the bar */
    public int getTime() {
        String digits = digits();
        return digits.length() > 8 ? PbSTD.StringToInt(digits.substring(8)) : 0;
    }

    private String digits() {
        return datetime == null ? "" : datetime.replaceAll("[^0-9]", "");
    }
}
