package com.galrero.pbmobile.hq.qiquan;

/**
 * One underlying and expiry month of the option quote page: the underlying (marketId, code, name),
 * the option market, the expiry date and the code the option list is asked under (pbCode).
 */
public class PbBiaoDiCodeInfo {
    public short marketId;
    public String code = "";
    public String name = "";
    public String pbCode = "";
    public int date;
    public int optionmarketId;
    public String showName = "";
    /** 0 stock option, 1 commodity option, 2 index option, -1 not known yet */
    public int biaodiType = -1;
}
