/*
 * A mutable holder of values with no logic of its own beyond storing and returning them. Three
 * fields are public and are read and written directly. The rest are private and reached through
 * get/is/set methods. Several fields and their getters are typed CharSequence, but their setters
 * accept only String. Some setters take a narrower type than the field they fill.
 */
package com.galrero.uimanager.data;

public class PbFutureOption {
    public String jzStr;
    public int jzbz;
    /**
     * Boxed, so it starts as null rather than 0. Unboxing it before it is assigned throws
     * NullPointerException.
     */
    public Integer zszyCount;
    private String averagePrice;
    /**
     * ccNum, dingshifuyin, fDYK, originalAveragePrice, originalCBJ and tASNum are CharSequence.
     * Because their only writers are the String setters below, each holds a String or null.
     */
    private CharSequence ccNum;
    private CharSequence dingshifuyin;
    private CharSequence fDYK;
    /**
     * Stored as int but written only through setGroupFlag(short), so its values stay within
     * -32768..32767.
     */
    private int groupFlag;
    private String hqCode;
    private short hqMarket;
    private String hyName;
    private String kyNum;
    /**
     * Read through getMMBZ rather than an is-prefixed getter, unlike gZQQ and qHQQ, which use
     * isGZQQ and isQHQQ.
     */
    private boolean mMBZ;
    private int mSSL;
    private CharSequence originalAveragePrice;
    private CharSequence originalCBJ;
    private CharSequence tASNum;
    private String tBBZ;
    private String tradeCode;
    private String tradeMarket;
    /**
     * Both flags are false until their setters are called.
     */
    private boolean gZQQ;
    private boolean qHQQ;
    private String baoZJ;
    private String baozhengjin;
    private String cangweibl;
    /**
     * The int fields default to 0 until set.
     */
    private int days;
    private String dueDate;
    private String dueDays;
    private String fuyinbili;
    private int image_one;
    private int image_two;
    private int image_three;
    private String yinlijiacha;
    /**
     * Each getter returns the stored reference or value as is. A getter typed CharSequence returns
     * the String its setter stored, or null if the setter was never called.
     */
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
    public String getBaozhengjin() { return baozhengjin; }
    public String getCangweibl() { return cangweibl; }
    public String getFuyinbili() { return fuyinbili; }
    public String getYinlijiacha() { return yinlijiacha; }
    public boolean isGZQQ() { return gZQQ; }
    public boolean isQHQQ() { return qHQQ; }
    public void setAveragePrice(String averagePrice) { this.averagePrice = averagePrice; }
    public void setBaoZJ(String baoZJ) { this.baoZJ = baoZJ; }
    public void setBaozhengjin(String baozhengjin) { this.baozhengjin = baozhengjin; }
    public void setCangweibl(String cangweibl) { this.cangweibl = cangweibl; }
    public void setCcNum(String ccNum) { this.ccNum = ccNum; }
    public void setDays(int days) { this.days = days; }
    public void setDingshifuyin(String dingshifuyin) { this.dingshifuyin = dingshifuyin; }
    public void setDueDate(String dueDate) { this.dueDate = dueDate; }
    public void setDueDays(String dueDays) { this.dueDays = dueDays; }
    public void setFDYK(String fDYK) { this.fDYK = fDYK; }
    public void setFuyinbili(String fuyinbili) { this.fuyinbili = fuyinbili; }
    public void setGZQQ(boolean gZQQ) { this.gZQQ = gZQQ; }
    /**
     * The short argument widens to int with its sign kept; for example, (short) -1 is stored, and
     * later returned by getGroupFlag, as -1.
     */
    public void setGroupFlag(short groupFlag) { this.groupFlag = groupFlag; }
    public void setHqCode(String hqCode) { this.hqCode = hqCode; }
    /**
     * Unlike groupFlag, hqMarket is short in both the field and its getter, so no widening
     * happens.
     */
    public void setHqMarket(short hqMarket) { this.hqMarket = hqMarket; }
    public void setHyName(String hyName) { this.hyName = hyName; }
    public void setImage_one(int image_one) { this.image_one = image_one; }
    public void setImage_three(int image_three) { this.image_three = image_three; }
    public void setImage_two(int image_two) { this.image_two = image_two; }
    public void setKyNum(String kyNum) { this.kyNum = kyNum; }
    public void setMMBZ(boolean mMBZ) { this.mMBZ = mMBZ; }
    public void setMSSL(int mSSL) { this.mSSL = mSSL; }
    public void setOriginalAveragePrice(String originalAveragePrice) { this.originalAveragePrice = originalAveragePrice; }
    public void setOriginalCBJ(String originalCBJ) { this.originalCBJ = originalCBJ; }
    public void setQHQQ(boolean qHQQ) { this.qHQQ = qHQQ; }
    public void setTASNum(String tASNum) { this.tASNum = tASNum; }
    public void setTBBZ(String tBBZ) { this.tBBZ = tBBZ; }
    public void setTradeCode(String tradeCode) { this.tradeCode = tradeCode; }
    public void setTradeMarket(String tradeMarket) { this.tradeMarket = tradeMarket; }
    public void setYinlijiacha(String yinlijiacha) { this.yinlijiacha = yinlijiacha; }
}
