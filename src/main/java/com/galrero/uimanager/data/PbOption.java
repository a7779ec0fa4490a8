package com.galrero.uimanager.data;

public class PbOption {
    public String hqCode;
    public short hqMarket;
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
    private String mDueTime;
    private String mgangganlv;
    private String mtruegangganlv;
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
    public void setAverateprice(String p0) { this.averateprice = p0; }
    public void setBDBZ(boolean p0) { this.bDBZ = p0; }
    public void setBaoZJ(String p0) { this.baoZJ = p0; }
    public void setDays(int p0) { this.days = p0; }
    public void setFudongyk(String p0) { this.fudongyk = p0; }
    public void setMMBZ(boolean p0) { this.mMBZ = p0; }
    public void setMSSL(int p0) { this.mSSL = p0; }
    public void setMcangcha(String p0) { this.mcangcha = p0; }
    public void setMchicang(String p0) { this.mchicang = p0; }
    public void setMgangganlv(String p0) { this.mgangganlv = p0; }
    public void setMlatestprice(String p0) { this.mlatestprice = p0; }
    public void setMname(String p0) { this.mname = p0; }
    public void setMoldtime(String p0) { this.moldtime = p0; }
    public void setMtruegangganlv(String p0) { this.mtruegangganlv = p0; }
    public void setMxingquan(String p0) { this.mxingquan = p0; }
    public void setmDueTime(String p0) { this.mDueTime = p0; }
}
