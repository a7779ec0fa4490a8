/*
 * Mutable holder for one option row. The quote code and market, the underlying's code and market,
 * and the trade market and code are public fields. Values such as mname, mlatestprice, mchicang,
 * mcangcha and baoZJ are private and reached through getters and setters. Each accessor only reads
 * or writes its field, with no check or conversion, so callers get back exactly the text or number
 * they stored.
 */
package com.galrero.uimanager.data;

public class PbOption {
    public String hqCode;
    public short hqMarket;
    /**
     * This field is public and also wrapped by getMxingquan and setMxingquan, so direct writes and
     * setter writes touch the same value.
     */
    public String mxingquan;
    public int optionCp;
    public String targetHqCode;
    public short targetHqMarket;
    public String tradeMarket;
    public String treadeCode;
    private String averateprice;
    private boolean bDBZ;
    private String baoZJ;
    private int days;
    private String fudongyk;
    /**
     * The three image ints are set without range checks. Only image_two and image_three have
     * getters.
     */
    private int image_one;
    private int image_three;
    private int image_two;
    private boolean mMBZ;
    private int mSSL;
    private String mcangcha;
    private String mchicang;
    private String mlatestprice;
    private String mname;
    private String moldtime;
    private String wTSL;
    /**
     * Its accessors keep the lowercase m, as getmDueTime and setmDueTime, unlike the other
     * accessors.
     */
    private String mDueTime;
    private String mgangganlv;
    private String mtruegangganlv;
    /**
     * Getters return the stored value as is. Until a setter runs, strings are null, ints 0 and
     * booleans false.
     */
    public String getAverateprice() { return averateprice; }
    public boolean getBDBZ() { return bDBZ; }
    public String getBaoZJ() { return baoZJ; }
    public int getDays() { return days; }
    public String getFudongyk() { return fudongyk; }
    public int getImage_three() { return image_three; }
    public int getImage_two() { return image_two; }
    public boolean getMMBZ() { return mMBZ; }
    public int getMSSL() { return mSSL; }
    public String getMcangcha() { return mcangcha; }
    public String getMchicang() { return mchicang; }
    public String getMlatestprice() { return mlatestprice; }
    public String getMname() { return mname; }
    public String getMoldtime() { return moldtime; }
    public String getMxingquan() { return mxingquan; }
    public String getWTSL() { return wTSL; }
    public String getmDueTime() { return mDueTime; }
    public void setAverateprice(String averateprice) { this.averateprice = averateprice; }
    public void setBDBZ(boolean bDBZ) { this.bDBZ = bDBZ; }
    public void setBaoZJ(String baoZJ) { this.baoZJ = baoZJ; }
    public void setDays(int days) { this.days = days; }
    public void setFudongyk(String fudongyk) { this.fudongyk = fudongyk; }
    public void setImage_one(int image_one) { this.image_one = image_one; }
    public void setImage_three(int image_three) { this.image_three = image_three; }
    public void setImage_two(int image_two) { this.image_two = image_two; }
    public void setMMBZ(boolean mMBZ) { this.mMBZ = mMBZ; }
    public void setMSSL(int mSSL) { this.mSSL = mSSL; }
    public void setMcangcha(String mcangcha) { this.mcangcha = mcangcha; }
    public void setMchicang(String mchicang) { this.mchicang = mchicang; }
    public void setMgangganlv(String mgangganlv) { this.mgangganlv = mgangganlv; }
    public void setMlatestprice(String mlatestprice) { this.mlatestprice = mlatestprice; }
    public void setMname(String mname) { this.mname = mname; }
    public void setMoldtime(String moldtime) { this.moldtime = moldtime; }
    public void setMtruegangganlv(String mtruegangganlv) { this.mtruegangganlv = mtruegangganlv; }
    public void setMxingquan(String mxingquan) { this.mxingquan = mxingquan; }
    public void setmDueTime(String mDueTime) { this.mDueTime = mDueTime; }
}
