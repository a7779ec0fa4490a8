package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * K-line bars of one contract in the multi-column watch list, with how many of them were built from
 * today's trend (those the quote pushes keep updating).
 */
public class KLineDataBean {
    public ArrayList<PbKLineRecord> kLineRecords = new ArrayList<>();
    public int mKLineNumFromTrend;
}
