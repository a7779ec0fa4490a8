package com.galrero.uimanager.data;

/**
 * One order as the trade screens build it before sending, or as read back from an entrust
 * record: market, code, direction (mMMLB), open/close flag (mKPBZ), volume, price, holder
 * account (mGDZH), seat (mXWH), hedge flag (mTBBZ), price type (mSJType), underlying code and
 * name (mBiaodiCode, mBiaodiMC).
 */
public class PbTradeLocalRecord {

    public String mMarketCode;
    public String mStockCode;
    public String mStockMC;
    public String contractName;
    public char mMMLB;
    public char mKPBZ;
    public String mWTSL;
    public String mWTPrice;
    public String mGDZH;
    public String mXWH;
    public int mBDFlag;
    public char mSJType;
    public String mTBBZ;
    public String mWTBH;
    public String mWTSHJ;
    public String mXDXW;
    public String mWTZT;
    public String mWTZTMC;
    public String mKCSL;
    public String mKZZD;
    public String mBiaodiCode;
    public String mBiaodiMC;

    public PbTradeLocalRecord() {
        clear();
    }

    public void clear() {
        mMarketCode = "";
        mStockCode = "";
        mStockMC = "";
        contractName = "";
        mMMLB = 0;
        mKPBZ = 0;
        mWTSL = "";
        mWTPrice = "";
        mGDZH = "";
        mXWH = "";
        mBDFlag = 0;
        mSJType = 0;
        mTBBZ = "";
        mWTBH = "";
        mWTSHJ = "";
        mXDXW = "";
        mWTZT = "";
        mWTZTMC = "";
        mKCSL = "";
        mKZZD = "";
        mBiaodiCode = "";
        mBiaodiMC = "";
    }

    public void copy(PbTradeLocalRecord record) {
        if (record == null) {
            return;
        }
        mMarketCode = record.mMarketCode;
        mStockCode = record.mStockCode;
        mStockMC = record.mStockMC;
        contractName = record.contractName;
        mMMLB = record.mMMLB;
        mKPBZ = record.mKPBZ;
        mWTSL = record.mWTSL;
        mWTPrice = record.mWTPrice;
        mGDZH = record.mGDZH;
        mXWH = record.mXWH;
        mBDFlag = record.mBDFlag;
        mSJType = record.mSJType;
        mTBBZ = record.mTBBZ;
        mWTBH = record.mWTBH;
        mWTSHJ = record.mWTSHJ;
        mXDXW = record.mXDXW;
        mWTZT = record.mWTZT;
        mWTZTMC = record.mWTZTMC;
        mKCSL = record.mKCSL;
        mKZZD = record.mKZZD;
        mBiaodiCode = record.mBiaodiCode;
        mBiaodiMC = record.mBiaodiMC;
    }
}
