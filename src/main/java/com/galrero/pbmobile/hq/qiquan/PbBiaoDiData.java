package com.galrero.pbmobile.hq.qiquan;

import java.util.ArrayList;

/**
 * An option underlying with its expiry months, as offered in the underlying choice window.
 */
public class PbBiaoDiData {
    public int marketId;
    public String code = "";
    public String optionBDName = "";
    public String targetSymbol = "";
    public int optionmarketId;
    public ArrayList<PbBiaoDiCodeInfo> mBiaoDiCodeInfoList = new ArrayList<>();

    public void addBiaoDiCodeInfo(PbBiaoDiCodeInfo info) {
        if (info != null) {
            mBiaoDiCodeInfoList.add(info);
        }
    }

    public PbBiaoDiCodeInfo getBiaoDiCodeInfo(int index) {
        return index >= 0 && index < mBiaoDiCodeInfoList.size() ? mBiaoDiCodeInfoList.get(index) : null;
    }
}
