package com.galrero.pbmobile.customui.hqdetail;

/**
 * One button of the detail screen's bottom bar: its image resource name and its text.
 */
public class PbHqBottomBtnData {
    public String imageRes;
    public String textStr;

    public PbHqBottomBtnData(String imageRes, String textStr) {
        this.imageRes = imageRes;
        this.textStr = textStr;
    }
}
