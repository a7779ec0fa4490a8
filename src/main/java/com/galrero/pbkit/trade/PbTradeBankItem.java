package com.galrero.pbkit.trade;

/**
 * One bank account of a trade account (bank-futures transfer): bank code and name, branch, bank
 * and fund account numbers, currency and which passwords a transfer or balance query needs.
 */
public class PbTradeBankItem {
    public String mHBDM;
    public String mYECXMMBZ;
    public String mYHBM;
    public String mYHFZXDM;
    public String mYHMC;
    public String mYHMMBZ;
    public String mZJZH;
    public String mZJMMBZ;
    public String mYHZH;

    public void copy(PbTradeBankItem other) {
        if (other == null) {
            return;
        }
        mHBDM = other.mHBDM;
        mYECXMMBZ = other.mYECXMMBZ;
        mYHBM = other.mYHBM;
        mYHFZXDM = other.mYHFZXDM;
        mYHMC = other.mYHMC;
        mYHMMBZ = other.mYHMMBZ;
        mZJZH = other.mZJZH;
        mZJMMBZ = other.mZJMMBZ;
        mYHZH = other.mYHZH;
    }
}
