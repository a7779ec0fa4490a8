/*
 * Holds one contract's quote as public fields, with all prices as scaled ints. Every price field,
 * including each level of the buy and sell books, starts at EMPTY_PRICE, while volumes and amounts
 * start at 0. copy gives a clone whose four book arrays are its own; strings stay shared, which is
 * harmless because they are immutable.
 */
package com.galrero.hqunit.data;

import java.util.Arrays;

/**
 * Quote of one contract. Prices are integers scaled by the contract's PriceRate; -999999999 marks
 * a price not known.
 */
public class PbHQRecord implements Cloneable {
    /**
     * Code reading a price must compare it with this value before scaling, or a missing price
     * turns into a huge negative number.
     */
    public static final int EMPTY_PRICE = -999999999;
    /**
     * The size of each buy and sell array; a book deeper than five levels does not fit.
     */
    public static final int MAX_LEVEL = 5;

    public short MarketID;
    public String ContractID = "";
    public int nTradeDate;
    public int nUpdateDate;
    public int nUpdateTime;
    public int nLastClose = EMPTY_PRICE;
    public int nLastClear = EMPTY_PRICE;
    public int nOpenPrice = EMPTY_PRICE;
    public int nHighPrice = EMPTY_PRICE;
    public int nLowPrice = EMPTY_PRICE;
    public int nLastPrice = EMPTY_PRICE;
    public int nClosePrice = EMPTY_PRICE;
    public int nClearPrice = EMPTY_PRICE;
    public int nAveragePrice = EMPTY_PRICE;
    public int nUpperLimit = EMPTY_PRICE;
    public int nLowerLimit = EMPTY_PRICE;
    public double volume;
    public double amount;
    public int nCurrentVolume;
    public double currentCJ;
    public int currentCJAveragePrice;
    public double dOpenInterest;
    public double dLastOpenInterest;
    public double dLiquidity;
    public double dWPL;
    public double Avg5Volume;
    public int Min5UpRate;
    public double CapitalFlow;
    public int nTradeDirect;
    public int nTradeTicks;
    public int TradingStatus;
    public boolean bPriceOrVolumeUpdated;
    /**
     * Each record gets fresh arrays from emptyPrices, so no two records share a book.
     */
    public int[] buyPrice = emptyPrices();
    public int[] buyVolume = new int[MAX_LEVEL];
    public int[] sellPrice = emptyPrices();
    public int[] sellVolume = new int[MAX_LEVEL];

    private static int[] emptyPrices() {
        int[] prices = new int[MAX_LEVEL];
        Arrays.fill(prices, EMPTY_PRICE);
        return prices;
    }

    /**
     * Package-private; PbStockRecord.copyData uses it to deep-copy a stock's quote.
     */
    PbHQRecord copy() {
        PbHQRecord r;
        try {
            // clone copies every field, but the arrays would still be shared, hence the four
            // clones below.
            r = (PbHQRecord) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
        r.buyPrice = buyPrice.clone();
        r.buyVolume = buyVolume.clone();
        r.sellPrice = sellPrice.clone();
        r.sellVolume = sellVolume.clone();
        return r;
    }

    public int getnLastClose() {
        return nLastClose;
    }

    public int getnLastPrice() {
        return nLastPrice;
    }
}
