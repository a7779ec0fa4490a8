package com.galrero.pbkit.trade;

import java.util.ArrayList;

/**
 * One bank with its accounts (one per currency).
 */
public class PbTradeBankInfo {
    public String mYHBM;
    public String mYHMC;
    public ArrayList<PbTradeBankItem> mBankList = new ArrayList<>();
}
