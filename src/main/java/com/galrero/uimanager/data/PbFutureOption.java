package com.galrero.uimanager.data;

public class PbFutureOption {
    public Object jzStr;
    public int jzbz;
    public Object zszyCount;
    private String averagePrice;
    private CharSequence ccNum;
    private CharSequence dingshifuyin;
    private CharSequence fDYK;
    private int groupFlag;
    private String hqCode;
    private short hqMarket;
    private String hyName;
    private String kyNum;
    private boolean mMBZ;
    private int mSSL;
    private CharSequence originalAveragePrice;
    private CharSequence originalCBJ;
    private CharSequence tASNum;
    private String tBBZ;
    private String tradeCode;
    private String tradeMarket;
    private boolean gZQQ;
    private boolean qHQQ;
    private String baoZJ;
    private String baozhengjin;
    private String cangweibl;
    private int days;
    private String dueDate;
    private String dueDays;
    private String fuyinbili;
    private int image_one;
    private String yinlijiacha;
    public String getAveragePrice() { return averagePrice; }
    public CharSequence getCcNum() { return ccNum; }
    public CharSequence getDingshifuyin() { return dingshifuyin; }
    public CharSequence getFDYK() { return fDYK; }
    public int getGroupFlag() { return groupFlag; }
    public String getHqCode() { return hqCode; }
    public short getHqMarket() { return hqMarket; }
    public String getHyName() { return hyName; }
    public String getKyNum() { return kyNum; }
    public boolean getMMBZ() { return mMBZ; }
    public int getMSSL() { return mSSL; }
    public CharSequence getOriginalAveragePrice() { return originalAveragePrice; }
    public CharSequence getOriginalCBJ() { return originalCBJ; }
    public CharSequence getTASNum() { return tASNum; }
    public String getTBBZ() { return tBBZ; }
    public String getTradeCode() { return tradeCode; }
    public String getTradeMarket() { return tradeMarket; }
    public boolean isGZQQ() { return gZQQ; }
    public boolean isQHQQ() { return qHQQ; }
    public void setAveragePrice(String p0) { this.averagePrice = p0; }
    public void setBaoZJ(String p0) { this.baoZJ = p0; }
    public void setBaozhengjin(String p0) { this.baozhengjin = p0; }
    public void setCangweibl(String p0) { this.cangweibl = p0; }
    public void setCcNum(String p0) { this.ccNum = p0; }
    public void setDays(int p0) { this.days = p0; }
    public void setDingshifuyin(String p0) { this.dingshifuyin = p0; }
    public void setDueDate(String p0) { this.dueDate = p0; }
    public void setDueDays(String p0) { this.dueDays = p0; }
    public void setFDYK(String p0) { this.fDYK = p0; }
    public void setFuyinbili(String p0) { this.fuyinbili = p0; }
    public void setGZQQ(boolean p0) { this.gZQQ = p0; }
    public void setGroupFlag(short p0) { this.groupFlag = p0; }
    public void setHqCode(String p0) { this.hqCode = p0; }
    public void setHqMarket(short p0) { this.hqMarket = p0; }
    public void setHyName(String p0) { this.hyName = p0; }
    public void setImage_one(int p0) { this.image_one = p0; }
    public void setKyNum(String p0) { this.kyNum = p0; }
    public void setMMBZ(boolean p0) { this.mMBZ = p0; }
    public void setMSSL(int p0) { this.mSSL = p0; }
    public void setOriginalAveragePrice(String p0) { this.originalAveragePrice = p0; }
    public void setOriginalCBJ(String p0) { this.originalCBJ = p0; }
    public void setQHQQ(boolean p0) { this.qHQQ = p0; }
    public void setTASNum(String p0) { this.tASNum = p0; }
    public void setTBBZ(String p0) { this.tBBZ = p0; }
    public void setTradeCode(String p0) { this.tradeCode = p0; }
    public void setTradeMarket(String p0) { this.tradeMarket = p0; }
    public void setYinlijiacha(String p0) { this.yinlijiacha = p0; }
}
