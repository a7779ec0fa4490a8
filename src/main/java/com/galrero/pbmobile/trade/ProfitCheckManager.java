/*
 * Decides whether an order needs an out-of-money notice and either shows a blocking dialog or lets
 * the order go on. startPriceCheck always calls onProfitChecking first. It then calls
 * onCheckFinished right away when getNotice gives no message, and otherwise only when the user
 * confirms. getNotice and clearContractMap share the set of noticed contracts and are both
 * synchronized on the singleton.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.HashSet;
import java.util.Set;

/**
 * Out-of-money notice before an option buy-open order, as set in the trade settings: by how far
 * the strike is out of the money (type 2) or by the premium rate (type 3), against a percent.
 * With "notice at first order" on, each contract is noticed once until the contract map is
 * cleared (login, account switch, logout).
 */
public class ProfitCheckManager {
    /**
     * Sentinel price meaning no price is known; such prices are skipped.
     */
    private static final float NO_PRICE = -1000000000;
    private static ProfitCheckManager instance;

    /**
     * Keys of the form MarketID_ContractID for contracts that have already produced a notice.
     */
    private final Set<String> noticedContracts = new HashSet<String>();

    public interface AfterCheck {
        void onProfitChecking();

        void onCheckFinished();
    }

    public static class PbTradeInfo {
        public String wtVolume;
        public String wtPrice;
        public int BDFlag;
        /**
         * '0' together with MMLB '0' marks a buy-open order, the only kind that is checked.
         */
        public char KPBZ;
        public char MMLB;
        public char sjType;
    }

    public static synchronized ProfitCheckManager getInstance() {
        if (instance == null) {
            instance = new ProfitCheckManager();
        }
        return instance;
    }

    public PbTradeInfo createTradeInfo() {
        return new PbTradeInfo();
    }

    public synchronized void clearContractMap() {
        noticedContracts.clear();
    }

    /**
     * Calls afterCheck.onCheckFinished at once, or after the user chose to go on past the notice.
     */
    public void startPriceCheck(int pageId, final AfterCheck afterCheck, PbStockRecord option, PbStockRecord underlying, PbTradeInfo tradeInfo) {
        afterCheck.onProfitChecking();
        String message = getNotice(option, underlying, tradeInfo);
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // With no activity to show a dialog on, the order goes on without a notice.
        if (message == null || activity == null) {
            afterCheck.onCheckFinished();
            return;
        }
        new PbAlertDialog(activity).builder()
                .setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", v -> { })
                .setPositiveButton("继续下单", v -> afterCheck.onCheckFinished())
                .show();
    }

    private synchronized String getNotice(PbStockRecord option, PbStockRecord underlying, PbTradeInfo tradeInfo) {
        if (option == null || option.OptionRecord == null || tradeInfo == null
                || tradeInfo.MMLB != '0' || tradeInfo.KPBZ != '0') {
            return null;
        }
        String key = option.MarketID + "_" + option.ContractID;
        // The default setting 0 notices a contract only once. Any other value notices it on every
        // order.
        boolean firstOrderOnly = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeAtFirstOrder", 0) == 0;
        if (firstOrderOnly && noticedContracts.contains(key)) {
            return null;
        }
        float underlyingPrice = PbViewTools.getPriceByFieldNo(5, underlying);
        // The underlying price in field 5 must be known and positive, since it is the divisor in
        // both formulas.
        if (underlyingPrice == NO_PRICE || underlyingPrice <= 0) {
            return null;
        }
        float strike = option.OptionRecord.StrikePrice;
        // OptionCP 0 is taken as a call, and any other value as a put.
        boolean isCall = option.OptionRecord.OptionCP == 0;
        // Any setting other than 3 uses the out-of-money test.
        int type = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeONVirtualValue", 2);
        String message = null;
        if (type == 3) {
            float optionPrice = PbViewTools.getPriceByFieldNo(5, option);
            if (optionPrice == NO_PRICE) {
                return null;
            }
            // For example, a call with option price 0.2, strike 3.0 and underlying price 2.5 gives
            // (3.2 / 2.5 - 1) * 100 = 28, above the default 10. A put with option price 0.3,
            // strike 2.5 and underlying price 2.5 gives (1 - 2.2 / 2.5) * 100 = 12.
            float premium = (isCall ? (optionPrice + strike) / underlyingPrice - 1 : 1 - (strike - optionPrice) / underlyingPrice) * 100;
            int percent = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_price", 10);
            if (premium > percent) {
                message = String.format("该合约溢价率为%.2f%%，超过设定的%d%%，是否继续下单？", premium, percent);
            }
        } else {
            // For example, a call with strike 3.0 and underlying price 2.5 gives (3.0 - 2.5) / 2.5
            // * 100 = 20, which is out of the money by more than 10. An in-the-money contract
            // gives a negative value and no notice.
            float outOfMoney = (isCall ? strike - underlyingPrice : underlyingPrice - strike) / underlyingPrice * 100;
            int percent = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_virtual", 10);
            if (outOfMoney > percent) {
                message = String.format("该合约为虚值合约，虚值度%.2f%%，超过设定的%d%%，是否继续下单？", outOfMoney, percent);
            }
        }
        // Only a contract that produced a notice is remembered, so a contract that passed can
        // still be noticed later when its prices move.
        if (message != null) {
            noticedContracts.add(key);
        }
        return message;
    }
}
