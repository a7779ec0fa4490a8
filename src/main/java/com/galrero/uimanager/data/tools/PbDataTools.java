/*
 * Static helpers for the quote and trade screens. They classify markets, contracts and order
 * states, build display names, and convert between quote codes and trade codes. Classification
 * works from an integer market ID and group flag, tested either against fixed ID sets near the end
 * of the class or against market lists held by configuration singletons such as
 * PbOutsideConfigBean and PbFuturesConfigBean. Status, business-flag, currency and login-type
 * helpers map one-character or short string codes to booleans or Chinese labels. Code-mapping
 * helpers strip hyphens and remove digits by numbered rules 0 to 4, both to derive trade codes
 * from a quote code and to test whether two codes match. The class has no mutable state of its
 * own; shared state lives in PbGlobalData, PbHQDataManager and the config beans.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbPublicConfigJson;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbTradeData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 行情、交易属性判断辅助类
 */

public class PbDataTools
{
    /**
     * Contract-ID prefix that isSHBondsReverseRepo requires. The "204" channel-type string in
     * getJygtByPPFType is a separate literal and does not use this constant.
     */
    final static String CODE_204 = "204";

    /**
     * Values returned by getJygtByPPFType, which returns -1 when no channel type matches; the
     * isXxxType helpers below compare against these.
     */
    public static final int JYGT_HengSheng = 1;///< 恒生交易网关
    public static final int JYGT_DingDian = 2;///< 顶点交易网关
    public static final int JYGT_JinShiDa = 3;///< 金仕达交易网关
    public static final int JYGT_JinZheng = 4;///< 金证交易网关
    public static final int JYGT_CTP = 5;///< CTP交易网关
    public static final int JYGT_FM = 6;///< 飞马交易网关
    public static final int JYGT_FC = 7;///< 飞创交易网关

    /**
     * Results of getStockZhlyFlag; ZLHY_FLAG_NOT is also what it returns for any non-futures
     * contract.
     */
    public static final int ZLHY_FLAG_NOT = 0;///< 不是主力合约
    public static final int ZLHY_FLAG_ZL = 1;///< 是主力合约
    public static final int ZLHY_FLAG_CZL = 2;///< 在主力合约列表中但不是虚拟主力合约

    /**
     * 判断是否是TAS合约
     *
     * @param code
     */
    public static boolean isStockTAS(String code) {
        // The market argument is passed as "" because getStockAttr decides from the contract ID
        // alone and never reads its market parameter.
        return getStockAttr("", code) == PbHQDefine.STOCK_ATTR.STOCK_TAS;
    }

    /**
     * 获取contract属性
     *
     * @param market
     * @param ContractID
     */
    public static PbHQDefine.STOCK_ATTR getStockAttr(String market, String ContractID) {

        // The checks run in this order, so a contract ending in "TAS" is reported as TAS even if
        // the arbitrage config would also match it; suffix tests are case-insensitive, e.g. "xx
        // tas" gives STOCK_TAS, and null or empty gives STOCK_NORMAL.
        if (TextUtils.isEmpty(ContractID))
            return PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
        else if (ContractID.toUpperCase().endsWith("TAS"))
            return PbHQDefine.STOCK_ATTR.STOCK_TAS;
        else if (ContractID.toUpperCase().endsWith("(EFP)"))
            return PbHQDefine.STOCK_ATTR.STOCK_EFP;
            // 判断是否是套利合约
        else if (PbDataTools.isSPContract(ContractID))
            return PbHQDefine.STOCK_ATTR.STOCK_TL;
        return PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
    }


    /**
     * 是否是期权
     *
     * @param market
     * @return
     */
    public static boolean isStockQiQuan(int market) {

        // True only for market IDs 1020, 1090, 1021 and 1091, the union of isMarketIdSHGPQQ and
        // isMarketIdSZGPQQ.
        if (!isMarketIdSHGPQQ(market)
                && !isMarketIdSZGPQQ(market)) {
            return false;
        }

        return true;
    }

    /**
     * 是否是债券
     *
     * @param stewItm
     * @return
     */
    public static boolean isStockZQ(PbStockRecord stewItm) {
        if (stewItm == null)
            return false;
        if (stewItm.HQRecord == null)
            return false;

        // A record without HQRecord yields false even if its GroupFlag is a bond group, because
        // the market ID is read from HQRecord.
        return isStockZQ(stewItm.HQRecord.MarketID, stewItm.GroupFlag);
    }

    /**
     * 是不是现货
     *
     * @param nMarket
     * @param nGroupFlag
     */
    public static boolean isStockXH(int nMarket, int nGroupFlag) {
        // True when the market is in the spot-stock config list, or when the group flag is 204
        // regardless of market.
        if (isStockCash_GuPiao(nMarket)
                || isStockCash_QH(nMarket, nGroupFlag)) {
            return true;
        }

        return false;
    }

    /**
     * 是否是现货股票
     *
     * @param nMarket
     *
     * @return
     */
    public static boolean isStockCash_GuPiao(int nMarket) {
        // The comparison unboxes each Integer against the int argument, so it compares values and
        // not object identity; a market absent from the list yields false.
        ArrayList<Integer> marketList = PbSpotConfigBean.getInstance().getXHGPRuluesMarkets();
        boolean bXHGP = false;
        for (int i = 0; i < marketList.size(); i++) {
            if (marketList.get(i) == nMarket) {
                bXHGP = true;
                break;
            }
        }

        return bXHGP;
    }

    /**
     * 是否是外盘市场
     *
     * @param nMarket
     * @param nGroupFlag
     */
    public static boolean isStockWP(int nMarket, int nGroupFlag) {
        // In HK outside-market mode only the outside config list decides and the group flag plays
        // no part; otherwise a market also counts when isWPMarket passes or isStockWH matches by
        // market 11000 or group 200.
        if (PbGlobalData.getInstance().isHKWaiPan()) {
            ArrayList<String> marketList = PbOutsideConfigBean.getInstance().getMarketList();
            if (marketList != null) {
                return marketList.contains(PbSTD.IntToString(nMarket));
            } else {
                return false;
            }
        } else {
            return isWPMarket(nMarket) || isStockWH(nMarket, nGroupFlag);
        }
    }

    /**
     * 外盘市场是否支持KMKM
     *
     * @param nMarket
     * @param groupFlag
     * @return
     */
    public static boolean isSupportKMKMWP(int nMarket,int groupFlag) {
        // Tests the market ID, converted to its string form, against the configured list; the
        // group flag does not enter the result.
        ArrayList<String> kmkmMarketList = PbOutsideConfigBean.getInstance().getSupportKMKMMarketWP();
        return kmkmMarketList.contains(PbSTD.IntToString(nMarket));
    }

    /**
     * 是否是期货期权
     *
     * @param nGroupFlag
     * @return
     */
    public static boolean isStockQHQiQuan(int nMarket, int nGroupFlag) {
        // Group flag 110 alone is enough; otherwise the market must appear in
        // PbFuturesOptionConfigBean's list.
        if (nGroupFlag == 110 || isQHQiQuanMarket(nMarket)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 是否是股指期权
     *
     * @param nGroupFlag
     * @return
     */
    public static boolean isStockGZQiQuan(int nMarket, int nGroupFlag) {
        // Group flag 112 alone is enough; otherwise the market must appear in
        // PbIndexOptionConfigBean's list.
        if (nGroupFlag == 112 || isGZQiQuanMarket(nMarket)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 股指
     *
     * @param stewItm
     * @return
     */
    public static boolean isStockIndexOrIndexFuture(PbStockRecord stewItm) {
        if (stewItm == null)
            return false;

        // Accepts group flags 10, 40 and 101; a null record yields false.
        return (stewItm.GroupFlag == 10
                || stewItm.GroupFlag == 40 || stewItm.GroupFlag == 101);
    }

    /**
     * Each of these predicates maps the channel type through getJygtByPPFType and compares it with
     * one JYGT constant, so they share its matching rules; for example "107" satisfies isCTPType.
     */
    public static boolean isCTPType(String ppfType) {
        return getJygtByPPFType(ppfType) == JYGT_CTP;
    }

    public static boolean isHengShengType(String ppfType) {
        return getJygtByPPFType(ppfType) == JYGT_HengSheng;
    }

    public static boolean isApesoftType(String ppfType) {
        return getJygtByPPFType(ppfType) == JYGT_DingDian;
    }

    public static boolean isKingStar(String ppfType) {
        return getJygtByPPFType(ppfType) == JYGT_JinShiDa;
    }

    public static boolean isFeiChuang(String ppfType) {
        return getJygtByPPFType(ppfType) == JYGT_FC;
    }

    public static boolean isFM(String ppfType) {
        return getJygtByPPFType(ppfType) == JYGT_FM;
    }


    /**
     * 根据通道类型返回交易柜台
     *
     * @param pPFType
     */
    public static int getJygtByPPFType(String pPFType) {
        // Matching is exact apart from case and uses the literal as receiver, so null or an
        // unknown type falls through every branch and returns -1.
        int jygt = -1;

        if ("101".equalsIgnoreCase(pPFType) || "203".equalsIgnoreCase(pPFType)
                || "204".equalsIgnoreCase(pPFType) || "106".equalsIgnoreCase(pPFType)) {
            jygt = JYGT_HengSheng;
        } else if ("104".equalsIgnoreCase(pPFType) || "205".equalsIgnoreCase(pPFType)) {
            jygt = JYGT_DingDian;
        } else if ("103".equalsIgnoreCase(pPFType) || "202".equalsIgnoreCase(pPFType)) {
            jygt = JYGT_JinShiDa;
        } else if ("102".equalsIgnoreCase(pPFType) || "105".equalsIgnoreCase(pPFType)) {
            jygt = JYGT_JinZheng;
        } else if ("201".equalsIgnoreCase(pPFType) || "107".equalsIgnoreCase(pPFType)) {
            jygt = JYGT_CTP;
        } else if ("206".equalsIgnoreCase(pPFType)) {
            jygt = JYGT_FM;
        } else if ("208".equalsIgnoreCase(pPFType)) {
            jygt = JYGT_FC;
        }

        return jygt;
    }

    /**
     * 是否是逆回购
     *
     * @param nameItm
     * @return
     */
    public static boolean isBondsBackReverse(PbNameTableItem nameItm) {
        // Both overloads accept either reverse-repo form: market 1000, group 205 with a contract
        // starting "204", or market 1001 with group 205.
        if (nameItm == null) {
            return false;
        }

        if (isSHBondsReverseRepo(nameItm.MarketID, nameItm.GroupFlag, nameItm.ContractID)
                || isSZBondsReverseRepo(nameItm.MarketID, nameItm.GroupFlag))
            return true;

        return false;
    }

    /**
     * 是否是逆回购
     *
     * @param codeInfo
     * @return
     */
    public static boolean isBondsBackReverse(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return false;
        }

        if (isSHBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag, codeInfo.ContractID)
                || isSZBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag))
            return true;

        return false;
    }

    /**
     * 是否是上证的逆回购
     *
     * @param nMarketID
     * @param nGroupFlag
     * @return
     */
    public static boolean isSHBondsReverseRepo(int nMarketID, int nGroupFlag, String ContractID) {
        // All three conditions must hold; for example market 1000, group 205 and contract "204001"
        // gives true, while the same contract on market 1001 is left to isSZBondsReverseRepo.
        if (nMarketID == 1000 && nGroupFlag == 205
                && ContractID.startsWith(CODE_204))
            return true;

        return false;
    }

    /**
     * 是否是期货的虚拟合约
     *
     * @param nMarketID
     * @return
     */
    public static boolean isFutureVirtualContract(int nMarketID) {
        // Delegates entirely to the trade config, so the answer depends on what PbTradeConfigJson
        // has loaded.
        return PbTradeConfigJson.getInstance().isFutureVirtualContract(nMarketID);
    }

    /**
     * 是否支持套利交易
     *
     * @param nMarketID
     * @return
     */
    public static boolean isSupportArbitrage(int nMarketID) {
        // True exactly for the five market IDs accepted by isMarketIdCFFEX.
        if (isMarketIdCFFEX(nMarketID)) {
            return true;
        }
        return false;
    }

    public static PbStockRecord getStockRecordFromNameTable(short sMarket,
                                                            String ContractID) {
        // Always returns a new record carrying the given market and contract; exchange code, group
        // and name fields are filled only when the name table has an entry, and otherwise keep
        // their defaults.
        PbNameTableItem tableItem = PbHQDataManager.getInstance()
                .getNameTableItem(sMarket, ContractID);

        PbStockRecord record = new PbStockRecord();
        record.MarketID = sMarket;
        record.ContractID = ContractID;
        if (tableItem != null) {
            record.ExchContractID = tableItem.ExchContractID;
            record.GroupFlag = tableItem.GroupFlag;
            record.GroupCode = tableItem.GroupCode;
            record.GroupOffset = tableItem.GroupOffset;
            record.ContractName = tableItem.ContractName;
        }

        return record;
    }

    /**
     * 获取比较价格
     *
     * @param stewItm
     * @return
     */
    public static int getLastBasePrice(PbStockRecord stewItm) {
        // -999999999 is the marker used throughout this class for a missing price; it is returned
        // when there is no record or when both candidate prices are missing.
        int nRet = -999999999;
        if (stewItm == null || stewItm.HQRecord == null) {
            return nRet;
        }

        // Futures-style groups (see isBaseOnLastClear) compare against the previous settlement and
        // fall back to the previous close, others do the reverse; e.g. group 101 with nLastClear
        // missing and nLastClose 3500 returns 3500.
        if (PbDataTools.isBaseOnLastClear(stewItm.HQRecord.MarketID, stewItm.GroupFlag)) {
            nRet = stewItm.HQRecord.nLastClear;
            if (nRet == -999999999) {
                nRet = stewItm.HQRecord.nLastClose;
            }
        } else {
            nRet = stewItm.HQRecord.nLastClose;
            if (nRet == -999999999) {
                nRet = stewItm.HQRecord.nLastClear;
            }
        }

        return nRet;
    }

    /**
     * 获取比较价格
     *
     * @param stewItm
     * @param preKLRecord
     * @return
     */
    public static int getLastBasePriceWithPreKLine(PbStockRecord stewItm, PbKLineRecord preKLRecord) {
        // Same preference as getLastBasePrice, but the candidates come from the previous candle,
        // so the caller must supply the bar before the one being drawn.
        int nRet = -999999999;
        if (stewItm == null || stewItm.HQRecord == null || preKLRecord == null) {
            return nRet;
        }

        if (PbDataTools.isBaseOnLastClear(stewItm.HQRecord.MarketID, stewItm.GroupFlag)) {
            nRet = preKLRecord.clearPrice;
            if (nRet == -999999999) {
                nRet = preKLRecord.close;
            }
        } else {
            nRet = preKLRecord.close;
            if (nRet == -999999999) {
                nRet = preKLRecord.clearPrice;
            }
        }

        return nRet;
    }

    /**
     * 获取比较价格
     *
     * @param stewItm
     * @param trendRecord
     * @return
     */
    public static int getLastBasePriceForTrend(PbStockRecord stewItm, PbTrendRecord trendRecord) {
        int nRet = -999999999;
        if (stewItm == null || stewItm.HQRecord == null || trendRecord == null) {
            return nRet;
        }

        // A third fallback to today's open covers a trend record whose previous close and
        // settlement are both missing; only when all three are missing does the marker come back.
        if (PbDataTools.isBaseOnLastClear(stewItm.HQRecord.MarketID, stewItm.GroupFlag)) {
            nRet = trendRecord.lastClear;
            if (nRet == -999999999) {
                nRet = trendRecord.lastClose;
            }

            if (nRet == -999999999) {
                nRet = trendRecord.todayOpen;
            }
        } else {
            nRet = trendRecord.lastClose;
            if (nRet == -999999999) {
                nRet = trendRecord.lastClear;
            }

            if (nRet == -999999999) {
                nRet = trendRecord.todayOpen;
            }
        }

        return nRet;
    }

    /**
     * 判断是否是已撤销的委托单
     *
     * @param nStatus
     * @return
     */
    public static boolean isCDStatusCanceled(String nStatus) {
        if (nStatus == null)
            return false;

        // String.format("%c", '4') yields the one-character string "4", so only an exact
        // single-character status matches; "04" or "4 " does not.
        if (nStatus.equals(String.format("%c", '4'))) {
            return true;
        }

        return false;
    }

    /**
     * 是否是部成撤单
     *
     * @param nStatus
     * @return
     */
    public static boolean isCDStatusPartTradedCanceled(String nStatus) {
        if (nStatus == null)
            return false;

        if (nStatus.equals(String.format("%c", '5'))) {
            return true;
        }

        return false;
    }

    /**
     * 判断一个委托单是否是活委托单（可以撤消的委托单）
     *
     * @return
     */
    public static boolean isCDStatusEnabled(String nStatus) {
        // Unlike the other status checks, null counts as enabled (cancellable); statuses '3', '4',
        // '5' and 'e' are the only ones treated as finished.
        if (nStatus == null)
            return true;

        if (nStatus.equals(String.format("%c", '3'))
                || nStatus.equals(String.format("%c", '5'))
                || nStatus.equals(String.format("%c", '4')) || nStatus.equals(String.format("%c", 'e'))) {
            return false;
        }

        return true;
    }

    /**
     * 是否已成交
     *
     * @return
     */
    public static boolean isTraded(String nStatus) {
        if (nStatus == null)
            return false;

        // Any status with at least some fill counts: '2', '3', '5' and '7'; isTradeSucceed below
        // accepts only '3'.
        if (nStatus.equals(String.format("%c", '2'))
                || nStatus.equals(String.format("%c", '3'))
                || nStatus.equals(String.format("%c", '5'))
                || nStatus.equals(String.format("%c", '7'))) {
            return true;
        }

        return false;
    }

    /**
     * 全部成交
     * @param nStatus
     * @return
     */
    public static boolean isTradeSucceed(String nStatus) {
        if (nStatus == null)
            return false;
        // Status '3' is counted as fully traded here and as finished in isCDStatusEnabled, so the
        // two stay consistent.
        if (nStatus.equals(String.format("%c", '3'))) {
            return true;
        }
        return false;
    }

    /**
     * 状态为'1'或'2'时返回true
     *
     * @param nStatus
     * @return
     */
    public static boolean isFJYWTEnabled(String nStatus) {
        if (nStatus == null)
            return false;

        // Statuses '1' and '2' pass; null or any other value returns false.
        if (nStatus.equals(String.format("%c", '1'))
                || nStatus.equals(String.format("%c", '2'))) {
            return true;
        }

        return false;
    }

    /**
     * 状态为'3'或'4'时返回true
     *
     * @param nStatus
     * @return
     */
    public static boolean isFJYWTSDJS(String nStatus) {
        if (nStatus == null)
            return false;

        // Statuses '3' and '4' pass; '3' therefore satisfies this check as well as isTradeSucceed.
        if (nStatus.equals(String.format("%c", '3'))
                || nStatus.equals(String.format("%c", '4'))) {
            return true;
        }

        return false;
    }

    public static boolean isAPKAvalible(Context cxt, String mPackageName) {
        PackageManager manager = cxt.getPackageManager();
        // Collects every installed package name, then checks membership; a null package list
        // simply gives false.
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        List<String> packages = new ArrayList<String>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                String pName = infos.get(i).packageName;
                packages.add(pName);
            }
        }
        return packages.contains(mPackageName);
    }

    /**
     * 取名称中"月"字之后（跳过一个字符）最后出现的A~M字母
     *
     * @param stockName
     * @return
     */
    public static String distinguishStockName(String stockName) {
        String szRet = "";
        if (stockName != null && !stockName.isEmpty()) {
            try {
                // Only the first "月" is used; with none the result is "". Example: "X月1BAN" finds
                // "月" at index 1, scanning starts at index 3 over 'B', 'A', 'N', and the last
                // letter in A–M is 'A', so "A" is returned.
                int offset = stockName.indexOf("月");
                if (offset < 0) {
                    return "";
                }
                // Skips "月" and the single character after it, so a letter directly after "月" is
                // never picked; if "月" is last or next to last the loop does not run and ""
                // results.
                offset += 2;
                String szLetter = "";
                for (; offset < stockName.length(); offset++) {
                    char ch = stockName.charAt(offset);
                    if (ch >= 'A' && ch <= 'M') {
                        szLetter = String.valueOf(ch);
                    }
                }
                szRet = szLetter;
            } catch (Exception e) {
            }
        }
        return szRet;
    }

    /**
     * 按购/沽、买/卖或C/P把期权名称拆分成两段
     *
     * @param input
     * @param codeList
     * @return
     */
    public static boolean separateStringByGouGuorCP(String input, ArrayList<String> codeList) {
        boolean bRet = false;
        if (input == null || input.isEmpty() || codeList == null) {
            return bRet;
        }

        codeList.clear();
        // codeList is cleared before any separator is found, so a failed split leaves it empty
        // rather than holding old data; null or empty input returns before clearing.
        int offset = -1;
        // 0: 分隔字符归前半段; 1、2: 分隔字符归后半段
        int splitType;
        if (input.contains("购")) {
            offset = input.indexOf("购");
            splitType = 0;
        } else if (input.contains("沽")) {
            offset = input.indexOf("沽");
            splitType = 0;
        } else if (input.contains("买")) {
            offset = input.indexOf("买");
            splitType = 2;
        } else if (input.contains("卖")) {
            offset = input.indexOf("卖");
            splitType = 2;
        } else if (input.contains("-C-")) {
            offset = input.indexOf("-C-");
            splitType = 1;
        } else if (input.contains("-P-")) {
            offset = input.indexOf("-P-");
            splitType = 1;
        } else if (input.contains("C") || input.contains("P")) {
            // Uses whichever of the last "C" and last "P" sits further right, but only when one of
            // them lies past index 2; e.g. "m2409C3000" splits at 5 into "m2409" and "C3000",
            // while "CP12" is not split.
            int cOffset = input.lastIndexOf("C");
            int pOffset = input.lastIndexOf("P");
            if (cOffset > 2 || pOffset > 2) {
                if (cOffset > pOffset) {
                    offset = cOffset;
                } else {
                    offset = pOffset;
                }
                splitType = 1;
            } else {
                splitType = -1;
            }
        } else {
            splitType = -1;
        }

        // Type 0 keeps the separator on the first part ("50ETF购3月2500" gives "50ETF购" and
        // "3月2500"); types 1 and 2 move it to the second ("IO2406-C-3500" gives "IO2406" and
        // "-C-3500"); both parts must be non-empty for true.
        if (offset >= 0 && offset < input.length()) {
            String code1 = null;
            String code2 = null;
            if (splitType == 0) {
                code1 = input.substring(0, offset + 1);
                code2 = input.substring(offset + 1);
            } else if (splitType == 1 || splitType == 2) {
                code1 = input.substring(0, offset);
                code2 = input.substring(offset);
            }
            if (code1 != null && !code1.isEmpty() && code2 != null && !code2.isEmpty()) {
                codeList.add(code1);
                codeList.add(code2);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * 获取套利合约的两腿合约代码
     *
     * @param contract
     * @return
     */
    public static ArrayList<String> getTLSepareateCode(String contract) {
        // Only arbitrage contracts per PbPublicConfigJson are split; anything else, or any other
        // shape, returns null.
        if (!isSPContract(contract)) {
            return null;
        }
        // The contract must have exactly one space, and the text after it exactly one "&"; for
        // example "X A&B" gives [A, B], while "X A&B&C" returns null.
        String[] parts = contract.split(" ");
        if (parts != null && parts.length == 2) {
            String legs = parts[1];
            if (!TextUtils.isEmpty(legs)) {
                String[] codes = legs.split("&");
                if (codes != null && codes.length == 2) {
                    return new ArrayList<>(Arrays.asList(codes));
                }
            }
        }
        return null;
    }

    /**
     * 字符串格式为XXX:XXX:XXX
     *
     * @param src
     * @param p
     */
    public static void sortListByKey(JSONArray src, final String p, final String key, final boolean checkCDEnable) {
        // Sorts src in place. With checkCDEnable, cancellable orders (status field "156" per
        // isCDStatusEnabled) come first; then times in field p decide, and equal times order by
        // field key, larger number first.
        Collections.sort(src, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                JSONObject objLeft = (JSONObject) lhs;
                JSONObject objRight = (JSONObject) rhs;
                try {
                    if (checkCDEnable) {
                        String Status1 = objLeft.getAsString("156");
                        String Status2 = objRight.getAsString("156");
                        boolean Status1Avaliable = isCDStatusEnabled(Status1);
                        boolean Status2Avaliable = isCDStatusEnabled(Status2);

                        if (Status1Avaliable && !Status2Avaliable) {
                            return -1;
                        }
                        if (!Status1Avaliable && Status2Avaliable) {
                            return 1;
                        }
                    }

                    String time1 = objLeft.getAsString(p);
                    String time2 = objRight.getAsString(p);

                    // 时间相同时，按key字段降序排序
                    if (time1.equals(time2)) {
                        // Equal time strings compare their key fields as integers in descending
                        // order, e.g. key 12 sorts before key 7.
                        int n1 = PbSTD.StringToInt(objLeft.getAsString(key));
                        int n2 = PbSTD.StringToInt(objRight.getAsString(key));
                        return n2 - n1;
                    }

                    String[] strs = time1.split(":");
                    String[] strs2 = time2.split(":");

                    // Each time is expected as three colon-separated integers; a missing part or
                    // non-number throws, which is caught below and treated as equal.
                    int hour1 = Integer.parseInt(strs[0]);
                    int minute1 = Integer.parseInt(strs[1]);
                    int second1 = Integer.parseInt(strs[2]);

                    int hour2 = Integer.parseInt(strs2[0]);
                    int minute2 = Integer.parseInt(strs2[1]);
                    int second2 = Integer.parseInt(strs2[2]);

                    // 夜盘数据
                    if (hour1 < 19 && hour2 >= 19)
                        return -1;
                    // Times before 19:00 sort ahead of times at or after 19:00, so "09:30:00"
                    // precedes "20:15:00" even though the rest of the ordering is descending.
                    if (hour1 >= 19 && hour2 < 19)
                        return 1;

                    // 同一时段内按时间降序
                    int rt = hour1 - hour2;
                    // Within the same session the later time comes first: "10:00:00" against
                    // "09:30:00" returns -1, putting 10:00 ahead.
                    if (rt != 0)
                        return hour2 - hour1;
                    else {
                        rt = minute1 - minute2;
                        if (rt != 0)
                            return minute2 - minute1;
                        else {
                            return second2 - second1;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing time field that makes time1 null, makes the
                    // pair compare as equal instead of aborting the sort.
                    e.printStackTrace();
                }
                return 0;
            }

        });
    }

    public static boolean isSpeculation(String BusinessFlag) {
        // An empty or null flag counts as speculation; only the one-character flags '2' and '3' do
        // not.
        if (TextUtils.isEmpty(BusinessFlag)) {
            return true;
        }

        if (BusinessFlag.equals(String.valueOf((char) 0x32))
                || BusinessFlag.equals(String.valueOf((char) 0x33))) {
            return false;
        }
        return true;
    }

    public static boolean isHedge(String BusinessFlag) {

        // Only the one-character flag '3' is a hedge, so flag '2' is neither speculation nor hedge
        // under these two checks.
        if (TextUtils.isEmpty(BusinessFlag)) {
            return false;
        }

        if (BusinessFlag.equals(String.valueOf((char) 0x33))) {
            return true;
        }
        return false;
    }

    public static boolean isSPContract(String contrct) {
        // Arbitrage detection is left entirely to PbPublicConfigJson; getStockAttr and
        // getTLSepareateCode both depend on it.
        return PbPublicConfigJson.getInstance().isArbitrageContract(contrct);
    }

    /**
     * 获取支持时区后的时间
     *
     * @param nMarketID
     * @param nTime
     * @param format
     * @param t         true时从东八区转换到市场时区，false时从市场时区转换到东八区
     * @return
     */
    public static int getZoneTime(int nMarketID, int nTime, PbTimeZone.ENUM_LOCAL_TIME_FORMAT format, boolean t, Date date) {

        // With time-zone support off, the input time comes back unchanged; the same happens when
        // the market has no info record.
        if (!PbGlobalData.getInstance().isTimeZoneSupport()) {
            return nTime;
        }

        int nRetTime = nTime;

        PbIniFile fileTimeZoneFix = PbGlobalData.getInstance().getm_fileDayLightIni();

        // The market record supplies both the zone offset and the code used to look up a
        // daylight-saving correction in the INI file from PbGlobalData.
        PbMarketInfoRecord record = PbHQDataManager.getInstance().getMarketInfoByMarket(nMarketID);
        if (record != null) {
            int nTimeZoneFix = PbTimeZone.getDayLightFix(record.Code, fileTimeZoneFix);
            short nTimeZoneFrom = record.TimeZone;
            short nTimeZoneTo = 8;
            // The fixed side of the conversion is zone 8; t only decides which end of the
            // conversion the market zone takes.
            if (t) {
                nTimeZoneFrom = 8;
                nTimeZoneTo = record.TimeZone;
            }
            nRetTime = PbTimeZone.convertZoneTime(nTime, format, nTimeZoneFix, nTimeZoneFrom, nTimeZoneTo, date);
        }

        return nRetTime;
    }

    /**
     * 获取支持时区后的时间
     *
     * @param time
     * @param nTime
     * @param format
     * @return
     */
    public static int getZoneTime(PbTimeAdjust time, int nTime, PbTimeZone.ENUM_LOCAL_TIME_FORMAT format, Date date) {

        // Same switch as the other overload, but the zones and daylight correction come
        // pre-computed in a PbTimeAdjust.
        if (!PbGlobalData.getInstance().isTimeZoneSupport()) {
            return nTime;
        }

        int nRetTime = nTime;

        // Without a PbTimeAdjust or its zoneInfo, the time is returned unconverted.
        if (time != null && time.zoneInfo != null) {
            nRetTime = PbTimeZone.convertZoneTime(nTime, format, time.timeZoneFix, time.srcTimeZone, time.dstTimeZone, date);
        }

        return nRetTime;
    }


    /**
     * 获取期权名称
     */
    public static String getOptionNameForTrade(JSONObject curObject) {
        StringBuffer sb = new StringBuffer();
        String szContractID = null;
        // Field "54" is the trade market and "63" the trade contract; the object must be non-null.
        String szMarketID = curObject.getAsString("54");
        szContractID = curObject.getAsString("63");

        // If the mapping writes a quote code into sb, that code is used; otherwise field "64" is
        // tried, then "63" again.
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarketID, szContractID, null, sb);
        if (!TextUtils.isEmpty(sb)) {
            szContractID = sb.toString();
        } else {
            szContractID = curObject.getAsString("64");
            if (TextUtils.isEmpty(szContractID)) {
                szContractID = curObject.getAsString("63");
            }
        }


        ArrayList<String> codeList = new ArrayList<>();
        // A name that splits on 购/沽, 买/卖 or C/P becomes two lines, e.g. "50ETF购3月2500" becomes
        // "50ETF购\n3月2500"; otherwise it is returned as is.
        if (separateStringByGouGuorCP(szContractID, codeList)) {
            StringBuffer buf = new StringBuffer();
            buf.append(codeList.get(0));
            buf.append("\n");
            buf.append(codeList.get(1));
            szContractID = buf.toString();
        }
        return szContractID;
    }

    /**
     * 获取期权名称
     */
    public static String getOptionNameForTrade(JSONObject curObject, CharSequence szZDBJ) {
        String szContractID = null;
        // A caller-supplied name takes priority over fields "64" and "63"; the two-line split is
        // the same as in the overload above.
        if (!TextUtils.isEmpty(szZDBJ)) {
            szContractID = szZDBJ.toString();
        } else {
            szContractID = curObject.getAsString("64");
            if (TextUtils.isEmpty(szContractID)) {
                szContractID = curObject.getAsString("63");
            }
        }
        ArrayList<String> codeList = new ArrayList<>();
        if (separateStringByGouGuorCP(szContractID, codeList)) {
            StringBuffer buf = new StringBuffer();
            buf.append(codeList.get(0));
            buf.append("\n");
            buf.append(codeList.get(1));
            szContractID = buf.toString();
        }
        return szContractID;
    }

    public static String getOptionNameForTrade(String szContractID, String szMarket, String szName) {
        String retName = "";
        // Unlike the JSON overloads, the result is not split into lines; the fallback order is
        // mapped quote code, then szName, then the contract ID itself.
        if (TextUtils.isEmpty(szContractID) || TextUtils.isEmpty(szMarket)) {
            return retName;
        }
        StringBuffer sb = new StringBuffer();
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarket, szContractID, null, sb);
        if (!TextUtils.isEmpty(sb)) {
            retName = sb.toString();
        } else if (!TextUtils.isEmpty(szName)) {
            retName = szName;
        } else if (TextUtils.isEmpty(szName)) {
            retName = szContractID;
        }
        return retName;
    }

    /**
     * 是否是个股明细类型
     *
     * @param nMarket
     * @param nGroupFlag
     * @return
     */
    public static boolean isGeGuMingXiType(int nMarket, int nGroupFlag) {
        // Net effect: group flag 201 on any market, or any bond group listed in isStockZQ(int,
        // int), gives true.
        if (isStockSHGoldXH(nMarket, nGroupFlag)) {
            return true;
        }

        if (isStockGJSXH(nMarket, nGroupFlag)) {
            if (!isStockSHGoldXH(nMarket, nGroupFlag)) {
                return true;
            }
        }

        return isStockZQ(nMarket, nGroupFlag);
    }

    /**
     * 通过HQID得到对应的hq数据
     *
     * @param stewItems
     * @return
     */
    public static String getHQInfoWithHQID(String[] stewItems, PbStockRecord stewItm) {
        // Builds one flat JSON object whose keys are the requested IDs; an empty or null ID list
        // or a null record yields "" instead of "{}".
        if (stewItm == null || stewItems == null || stewItems.length <= 0) {
            return "";
        }

        PbNameTableItem tableItem = null;
        JSONObject obj = new JSONObject();
        for (String id : stewItems) {
            // Unrecognised IDs are skipped without adding a key, and a repeated ID just writes the
            // same key again.
            if (id.equalsIgnoreCase("3")) {
                obj.put(id, stewItm.ContractName);
            } else if (id.equalsIgnoreCase("2")) {
                obj.put(id, stewItm.ExchContractID);
            } else if (id.equalsIgnoreCase("17")) {
                obj.put(id, PbSTD.IntToString(stewItm.GroupOffset));
            } else if (id.equalsIgnoreCase("14")) {
                obj.put(id, PbSTD.IntToString(stewItm.PriceDecimal));
            } else if (id.equalsIgnoreCase("16")) {
                obj.put(id, PbSTD.IntToString(stewItm.PriceRate));
            } else if (id.equalsIgnoreCase("15")) {
                obj.put(id, PbSTD.IntToString(stewItm.VolUnit));
            } else if (id.equalsIgnoreCase("19")) {
                obj.put(id, PbSTD.IntToString(stewItm.Multiplier));
            } else if (id.equalsIgnoreCase("13")) {
                // The price step is looked up in the name table on demand and formatted with %f
                // (six decimals); without an entry the value is "".
                tableItem = PbHQDataManager.getInstance().getNameTableItem(
                        stewItm.MarketID,
                        stewItm.ContractID);

                obj.put(id,
                        tableItem != null ? String.format("%f", tableItem.PriceMovement) : "");
            } else if (id.equalsIgnoreCase("10")) {
                obj.put(id, stewItm.ContractID);
            } else if (id.equalsIgnoreCase("11")) {
                obj.put(id, PbSTD.IntToString(stewItm.MarketID));
            }
            else if (id.equalsIgnoreCase("20")) // 交易日期
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.IntToString(stewItm.HQRecord.nTradeDate) : "");
            } else if (id.equalsIgnoreCase("21")) // 更新日期
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.IntToString(stewItm.HQRecord.nUpdateDate) : "");
            } else if (id.equalsIgnoreCase("22")) // 更新时间
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.IntToString(stewItm.HQRecord.nUpdateTime) : "");
            } else if (id.equalsIgnoreCase("23")) // 昨收价
            {
                // For every price field the missing-price marker becomes "" rather than
                // "-999999999"; volume, amount and interest fields are written as they are
                // whenever HQRecord exists.
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nLastClose != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nLastClose) : "");
            } else if (id.equalsIgnoreCase("24")) // 昨结价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nLastClear != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nLastClear) : "");
            } else if (id.equalsIgnoreCase("25")) // 昨持仓
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.DoubleToString(stewItm.HQRecord.dLastOpenInterest) : "");
            } else if (id.equalsIgnoreCase("26")) // 开盘价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nOpenPrice != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nOpenPrice) : "");
            } else if (id.equalsIgnoreCase("27")) // 最高价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nHighPrice != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nHighPrice) : "");
            } else if (id.equalsIgnoreCase("28")) // 最低价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nLowPrice != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nLowPrice) : "");
            } else if (id.equalsIgnoreCase("29")) // 最新价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nLastPrice != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nLastPrice) : "");
            } else if (id.equalsIgnoreCase("30")) // 涨停价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nUpperLimit != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nUpperLimit) : "");
            } else if (id.equalsIgnoreCase("31")) // 跌停价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nLowerLimit != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nLowerLimit) : "");
            } else if (id.equalsIgnoreCase("32")) // 均价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nAveragePrice != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nAveragePrice) : "");
            } else if (id.equalsIgnoreCase("33")) // 结算价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nClearPrice != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nClearPrice) : "");
            } else if (id.equalsIgnoreCase("34")) // 收盘价
            {
                obj.put(id, stewItm.HQRecord != null && stewItm.HQRecord.nClosePrice != -999999999
                        ? PbSTD.IntToString(stewItm.HQRecord.nClosePrice) : "");
            } else if (id.equalsIgnoreCase("35")) // 总量
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.DoubleToString(stewItm.HQRecord.volume) : "");
            } else if (id.equalsIgnoreCase("36")) // 总额
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.DoubleToString(stewItm.HQRecord.amount) : "");
            } else if (id.equalsIgnoreCase("39")) // 持仓
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.DoubleToString(stewItm.HQRecord.dOpenInterest) : "");
            } else if (id.equalsIgnoreCase("7")) // 交易状态
            {
                // TradingStatus is written as a single character via %c.
                obj.put(id, stewItm.HQRecord != null ? String.format("%c", stewItm.HQRecord.TradingStatus) : "");
            } else if (id.equalsIgnoreCase("64")) // 5分钟涨速
            {
                obj.put(id, stewItm.HQRecord != null ? String.format("%f", stewItm.HQRecord.Min5UpRate) : "");
            } else if (id.equalsIgnoreCase("1003")) // 5日均量
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.DoubleToString(stewItm.HQRecord.Avg5Volume) : "");
            } else if (id.equalsIgnoreCase("44")) // 成交笔数
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.IntToString(stewItm.HQRecord.nTradeTicks) : "");
            } else if (id.equalsIgnoreCase("45")) // 内外盘
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.IntToString(stewItm.HQRecord.nTradeDirect) : "");
            } else if (id.equalsIgnoreCase("47")) // 现手
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.IntToString(stewItm.HQRecord.nCurrentVolume) : "");
            } else if (id.equalsIgnoreCase("48")) // 流动性
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.DoubleToString(stewItm.HQRecord.dLiquidity) : "");
            } else if (id.equalsIgnoreCase("37"))
            {
                obj.put(id, stewItm.HQRecord != null ? PbSTD.DoubleToString(stewItm.HQRecord.dWPL) : "");
            } else if (id.equalsIgnoreCase("BidSize")) {
                if (stewItm.HQRecord != null) {
                    // Depth length is the shorter of the price and volume arrays, so mismatched
                    // arrays never index out of range; each level becomes {"40": price, "41":
                    // volume}, with a missing price written as "".
                    int nListSize = Math.min(
                            stewItm.HQRecord.buyPrice.length,
                            stewItm.HQRecord.buyVolume.length);
                    JSONArray buyList = new JSONArray();
                    for (int i = 0; i < nListSize; i++) {
                        JSONObject buyItem = new JSONObject();


                        if (stewItm.HQRecord.buyPrice[i] != -999999999) {
                            buyItem.put("40", PbSTD.IntToString(stewItm.HQRecord.buyPrice[i]));
                        } else {
                            buyItem.put("40", "");
                        }


                        buyItem.put("41", PbSTD.IntToString(stewItm.HQRecord.buyVolume[i]));

                        buyList.add(buyItem);
                    }

                    obj.put(id, buyList);
                } else {
                    obj.put(id, "");
                }
            } else if (id.equalsIgnoreCase("AskSize")) {
                if (stewItm.HQRecord != null) {
                    int nListSize = Math.min(
                            stewItm.HQRecord.sellPrice.length,
                            stewItm.HQRecord.sellVolume.length);
                    JSONArray sellList = new JSONArray();
                    for (int i = 0; i < nListSize; i++) {
                        JSONObject sellItem = new JSONObject();

                        if (stewItm.HQRecord.sellPrice[i] != -999999999) {
                            sellItem.put("42", PbSTD.IntToString(stewItm.HQRecord.sellPrice[i]));
                        } else {
                            sellItem.put("42", "");
                        }
                        sellItem.put("43", PbSTD.IntToString(stewItm.HQRecord.sellVolume[i]));

                        sellList.add(sellItem);
                    }

                    obj.put(id, sellList);
                } else {
                    obj.put(id, "");
                }
            }
        }
        // Keys follow the order the JSON library keeps, not necessarily the order requested.
        return obj.toJSONString();
    }

    /**
     * 获取第一个数字之前的字符串
     *
     * @param szInput
     * @return
     */
    public static String getStrWithNoLastDigital(String szInput) {
        if (szInput == null) {
            return szInput;
        }
        // Returns the part before the first digit; with no digit, or a digit at index 0, the whole
        // string is returned. E.g. "rb2410" gives "rb", "2410" gives "2410".
        char[] chars = szInput.toCharArray();
        int digitalIndex = -1;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isDigit(chars[i])) {
                digitalIndex = i;
                break;
            }
        }
        // Character.isDigit also accepts non-ASCII digits, unlike isDigitChar further down.
        int length = digitalIndex;
        String szRet = null;
        if (length > 0) {
            char[] subChar = new char[length];
            for (int j = 0; j < length; j++) {
                subChar[j] = chars[j];
            }
            szRet = String.valueOf(subChar);
        } else {
            szRet = String.valueOf(chars);
        }
        return szRet;
    }

    /**
     * 获取没有特殊符号的名称
     *
     * @param szInput
     * @return
     */
    public static String getStrWithNoSpecial(String szInput) {
        if (szInput == null) {
            return szInput;
        }
        char[] chars = szInput.toCharArray();

        // Keeps the leading run of alphabetic characters; Character.isAlphabetic includes Chinese
        // characters, so "豆粕2409" gives "豆粕" and "IF-2406" gives "IF".
        int firstOffset = -1;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isAlphabetic(chars[i])) {
                continue;
            } else {
                firstOffset = i;
                break;
            }
        }
        String szRet = null;
        // A non-letter at index 0 gives firstOffset 0 and thus an empty string, e.g. "-x" gives
        // ""; an all-letter string is returned whole.
        if (firstOffset != -1) {
            char[] subChar = new char[firstOffset];
            for (int i = 0; i < firstOffset; i++) {
                subChar[i] = chars[i];
            }
            szRet = String.valueOf(subChar);
        } else {
            szRet = String.valueOf(chars);
        }

        return szRet;
    }

    public static boolean isTradeMarketCFFEX(String szMarket) {
        // These six checks compare the trade market name case-insensitively with one fixed
        // exchange string; null or empty is false.
        if (!TextUtils.isEmpty(szMarket)) {
            if (szMarket.equalsIgnoreCase("CFFEX")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTradeMarketCZCE(String szMarket) {
        if (!TextUtils.isEmpty(szMarket)) {
            if (szMarket.equalsIgnoreCase("CZCE")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTradeMarketDCE(String szMarket) {
        if (!TextUtils.isEmpty(szMarket)) {
            if (szMarket.equalsIgnoreCase("DCE")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTradeMarketGFEX(String szMarket) {
        if (!TextUtils.isEmpty(szMarket)) {
            if (szMarket.equalsIgnoreCase("GFEX")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTradeMarketSHFE(String szMarket) {
        if (!TextUtils.isEmpty(szMarket)) {
            if (szMarket.equalsIgnoreCase("SHFE")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTradeMarketINE(String szMarket) {
        if (!TextUtils.isEmpty(szMarket)) {
            if (szMarket.equalsIgnoreCase("INE")) {
                return true;
            }
        }
        return false;
    }

    public static String getAccTypeName(String szFlag) {
        // Only "a" (either case) maps to the customer-number label; "0", null and everything else
        // map to the fund-account label.
        if ("0".equalsIgnoreCase(szFlag)) {
            szFlag = "资金账号";
        } else if ("a".equalsIgnoreCase(szFlag)) {
            szFlag = "客户号";
        } else
            szFlag = "资金账号";

        return szFlag;
    }


    public static String getLoginTypeName(String szFlag) {
        // szFlag must be non-null because it is the receiver of equals; "8" and "9" take their
        // titles from PbGlobalData, and any unmatched flag falls to the futures label.
        if (szFlag.equals("8")) {
            szFlag = PbGlobalData.getInstance().getHQTitle("8", false);
        } else if (szFlag.equals("6")) {
            szFlag = "期权";
        } else if (szFlag.equalsIgnoreCase("0")) {
            szFlag = "证券";
        } else if (szFlag.equalsIgnoreCase("5")) {
            szFlag = "融资融券";
        } else if (szFlag.equalsIgnoreCase("7")) {
            szFlag = "贵金属";
        } else if (szFlag.equalsIgnoreCase("10")) {
            szFlag = "现货";
        } else if (szFlag.equalsIgnoreCase("9")) {
            szFlag = PbGlobalData.getInstance().getHQTitle("9", false);
        } else {
            szFlag = "期货";
        }

        return szFlag;
    }

    public static String getLoginTypeTradeName(String szFlag) {
        // Same flag set and default as getLoginTypeName, with "交易" appended for the title-based
        // flags "8" and "9".
        if (szFlag.equals("8")) {
            szFlag = PbGlobalData.getInstance().getHQTitle("8", false) + "交易";
        } else if (szFlag.equals("6")) {
            szFlag = "股票期权交易";
        } else if (szFlag.equalsIgnoreCase("0")) {
            szFlag = "普通沪深交易";
        } else if (szFlag.equalsIgnoreCase("5")) {
            szFlag = "融资融券交易(信用交易)";
        } else if (szFlag.equalsIgnoreCase("7")) {
            szFlag = "黄金交易";
        } else if (szFlag.equalsIgnoreCase("10")) {
            szFlag = "现货交易";
        } else if (szFlag.equalsIgnoreCase("9")) {
            szFlag = PbGlobalData.getInstance().getHQTitle("9", false) + "交易";
        } else {
            szFlag = "期货交易";
        }

        return szFlag;
    }

    public static String getMoneyTransferTitleByTradeLoginType(String loginType) {

        // Only login types "8", "0", "6" and "10" get a specific title; anything else, including
        // null, keeps the generic "转账".
        String title = "转账";

        if ("8".equalsIgnoreCase(loginType)) {
            title = "银期转账";
        } else if ("0".equalsIgnoreCase(loginType)) {
            title = "银证转账";
        } else if ("6".equalsIgnoreCase(loginType)) {
            title = "银衍转账";
        } else if ("10".equalsIgnoreCase(loginType)) {
            title = "银现转账";
        }

        return title;
    }

    public static String getMoneyTransferThreePartNameByTradeLoginType(String loginType) {

        // Same four login types as the title above; others keep the generic "交易".
        String title = "交易";

        if ("8".equalsIgnoreCase(loginType)) {
            title = "期货";
        } else if ("0".equalsIgnoreCase(loginType)) {
            title = "证券";
        } else if ("6".equalsIgnoreCase(loginType)) {
            title = "期权";
        } else if ("10".equalsIgnoreCase(loginType)) {
            title = "现货";
        }

        return title;
    }

    public static String getHBNameFromHBDM(String szHBDM, String szDefaultHBMC) {
        // An empty code returns "" before any default applies; an unknown code returns
        // szDefaultHBMC, or "未知" when that is empty.
        if (TextUtils.isEmpty(szHBDM)) {
            return "";
        }
        String szHBMC = "未知";
        if (!TextUtils.isEmpty(szDefaultHBMC)) {
            szHBMC = szDefaultHBMC;
        }

        // Comparison ignores case, so "A" and "a" both map to the same currency.
        if (szHBDM.equalsIgnoreCase("0")) {
            szHBMC = "人民币";
        } else if (szHBDM.equalsIgnoreCase("1")) {
            szHBMC = "美元";
        } else if (szHBDM.equalsIgnoreCase("2")) {
            szHBMC = "港币";
        } else if (szHBDM.equalsIgnoreCase("3")) {
            szHBMC = "欧元";
        } else if (szHBDM.equalsIgnoreCase("4")) {
            szHBMC = "澳元";
        } else if (szHBDM.equalsIgnoreCase("5")) {
            szHBMC = "日元";
        } else if (szHBDM.equalsIgnoreCase("6")) {
            szHBMC = "新台币";
        } else if (szHBDM.equalsIgnoreCase("7")) {
            szHBMC = "加拿大元";
        } else if (szHBDM.equalsIgnoreCase("8")) {
            szHBMC = "瑞士法郎";
        } else if (szHBDM.equalsIgnoreCase("9")) {
            szHBMC = "英镑";
        } else if (szHBDM.equalsIgnoreCase("a")) {
            szHBMC = "新加坡元";
        } else if (szHBDM.equalsIgnoreCase("b")) {
            szHBMC = "马来西亚零吉特";
        } else if (szHBDM.equalsIgnoreCase("c")) {
            szHBMC = "基币-美元";
        } else if (szHBDM.equalsIgnoreCase("d")) {
            szHBMC = "在港人民币/离岸人民币";
        } else if (szHBDM.equalsIgnoreCase("e")) {
            szHBMC = "在港美元";
        } else if (szHBDM.equalsIgnoreCase("f")) {
            szHBMC = "在港日元";
        } else if (szHBDM.equalsIgnoreCase("g")) {
            szHBMC = "在港港币";
        } else if (szHBDM.equalsIgnoreCase("h")) {
            szHBMC = "韩币";
        }

        return szHBMC;
    }

    /**
     * 获取期货合约的主力合约标记
     *
     * @param nMarketID
     * @param ContractID
     * @param strGroupFlag
     * @return
     */
    public static int getStockZhlyFlag(short nMarketID,
                                       String ContractID, int strGroupFlag) {
        int nRet = ZLHY_FLAG_NOT;
        // Non-futures contracts are rejected first, so the config lists are consulted only for
        // futures group flags 100, 101, 102 and 211.
        if (!PbDataTools.isStockQH(nMarketID, strGroupFlag)) {
            return nRet;
        }

        // Market and contract must both appear in the configured lists; getZLHYMarketList holds
        // Shorts, so the short argument is boxed and compared by value.
        if (PbFuturesConfigBean.getInstance().getZLHYMarketList() != null &&
                PbFuturesConfigBean.getInstance().getZLHYMarketList().contains(nMarketID) &&
                PbFuturesConfigBean.getInstance().getZLHYCodeList() != null &&
                PbFuturesConfigBean.getInstance().getZLHYCodeList().contains(ContractID)) {
            PbFutureBaseInfoRecord record = new PbFutureBaseInfoRecord();
            // When base info is not cached yet, a request is sent and the contract is
            // provisionally treated as ZLHY_FLAG_ZL; later calls use the cached VirtualFlag once
            // it is present.
            if (!PbHQDataManager.getInstance().getFutureBaseInfo(record, nMarketID, ContractID)) {
                PbHQDataManager.getInstance().requestFutureBaseInfo(new PbCodeInfo(nMarketID, ContractID));
                nRet = ZLHY_FLAG_ZL;
            } else if (record.VirtualFlag != 77) {
                nRet = ZLHY_FLAG_CZL;
            } else {
                nRet = ZLHY_FLAG_ZL;
            }
        }

        return nRet;
    }

    /**
     * 根据合约品种获取对应的主力合约
     *
     * @param nMarketID
     * @param ContractID
     * @return
     */
    public static PbCodeInfo getQiHuoPinZhongZL(short nMarketID, String ContractID) {
        if (TextUtils.isEmpty(ContractID) || nMarketID <= 0) {
            return null;
        }
        PbCodeInfo Reteturn = null;
        // 先获取不带数字的字符串
        String contractNameNo = getStrWithNoLastDigital(ContractID);
        // A contract that starts with a digit keeps its full text here, since
        // getStrWithNoLastDigital returns the whole string in that case.
        if (TextUtils.isEmpty(contractNameNo)) {
            return null;
        }

        // The market and code lists are read as parallel lists, entry i of one paired with entry i
        // of the other.
        ArrayList<Short> zlhyMarketList = PbFuturesConfigBean.getInstance().getZLHYMarketList();
        ArrayList<String> zlhyCodeList = PbFuturesConfigBean.getInstance().getZLHYCodeList();
        if (zlhyMarketList == null || zlhyMarketList.size() <= 0 ||
                zlhyCodeList == null || zlhyCodeList.size() <= 0) {
            return null;
        }

        // Entries with a non-positive market ID are skipped, as are entries missing from the name
        // table.
        for (int i = 0; i < zlhyMarketList.size(); i++) {
            short nAuxMarketID = zlhyMarketList.get(i);
            if (nAuxMarketID <= 0) {
                continue;
            }

            PbNameTableItem nameItem;
            try {
                nameItem = PbHQDataManager.getInstance().getNameTableItem(nAuxMarketID,
                        zlhyCodeList.get(i));
                if (nameItem == null) {
                    continue;
                }

                // Matching is by the letter prefix of the exchange code, ignoring case: "rb2410"
                // matches an entry whose ExchContractID is "RB2501".
                String auxContractNameNo = getStrWithNoLastDigital(nameItem.ExchContractID);
                if (contractNameNo.equalsIgnoreCase(auxContractNameNo)) {
                    int nZlhyFlag = PbDataTools.getStockZhlyFlag(nameItem.MarketID, nameItem.ContractID, nameItem.GroupFlag);
                    // The first match is kept; a later match replaces it only if flagged
                    // ZLHY_FLAG_ZL, and a ZL match ends the scan in either branch.
                    if (Reteturn == null) {
                        Reteturn = new PbCodeInfo();
                        Reteturn.ContractID = nameItem.ContractID;
                        Reteturn.ExchContractID = nameItem.ExchContractID;
                        Reteturn.MarketID = nameItem.MarketID;
                        Reteturn.GroupFlag = nameItem.GroupFlag;
                        Reteturn.ContractName = nameItem.ContractName;
                        Reteturn.GroupOffset = nameItem.GroupOffset;
                        if (nZlhyFlag == PbDataTools.ZLHY_FLAG_ZL) {
                            // 同一个名字有多个合约的，优先选取主力合约
                            break;
                        }
                    } else {
                        if (nZlhyFlag == PbDataTools.ZLHY_FLAG_ZL) {
                            // 同一个名字有多个合约的，优先选取主力合约
                            Reteturn.ContractID = nameItem.ContractID;
                            Reteturn.ExchContractID = nameItem.ExchContractID;
                            Reteturn.MarketID = nameItem.MarketID;
                            Reteturn.GroupFlag = nameItem.GroupFlag;
                            Reteturn.ContractName = nameItem.ContractName;
                            Reteturn.GroupOffset = nameItem.GroupOffset;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the scan, such as the code list being shorter than the market
                // list, discards partial results and returns null.
                return null;
            }

        }

        return Reteturn;
    }

    /**
     * 计算行权价值
     *
     * @param cb
     * @return
     */

    public static String getXQJZ(float last, float cb, int quantity, float dot, int direction) {
        // Floats go through String.valueOf so the BigDecimal gets their short decimal text instead
        // of the full binary expansion, e.g. 3.2f becomes exactly 3.2.
        BigDecimal lastPrice = new BigDecimal(String.valueOf(last));
        BigDecimal contractPrice = new BigDecimal(String.valueOf(cb));
        BigDecimal subRet = new BigDecimal("0");

        // Direction 0 uses last minus cost, 1 uses cost minus last, and any other value leaves the
        // difference at 0, giving "0.00".
        if (direction == 0) {
            subRet = lastPrice.subtract(contractPrice);
        } else if (direction == 1) {
            subRet = contractPrice.subtract(lastPrice);
        }

        BigDecimal quantityD = new BigDecimal(String.valueOf(quantity));
        BigDecimal dotD = new BigDecimal(String.valueOf(dot));
        BigDecimal money = subRet.multiply(quantityD);
        money = money.multiply(dotD);

        // Example: last 3.5, cost 3.2, quantity 2, dot 10000, direction 0 gives 0.3 × 2 × 10000 =
        // 6000, returned as "6000.00" after half-up rounding to two places.
        money = money.setScale(2, BigDecimal.ROUND_HALF_UP);
        return money.toPlainString();
    }

    /**
     * 是否是主连合约
     *
     * @param stewItm
     * @return
     */
    public static boolean isMainContract(PbStockRecord stewItm) {
        if (stewItm == null) {
            return false;
        }

        // All three must hold: trading is supported for the market and group, the market has
        // virtual futures contracts, and the futures config gives rule type 1 for this contract.
        return PbGlobalData.getInstance().getSupportTrade(stewItm.MarketID, stewItm.GroupFlag)
                && isFutureVirtualContract(stewItm.MarketID)
                && PbFuturesConfigBean.getInstance().getRuleType(stewItm.MarketID, stewItm.ContractID) == 1;
    }

    public static int convertPriceByFQBackWeightAB(int nPrice, int nPQBackWeightA, float fA, float fB) {
        int ret;
        // Both the weight and fA must be positive or the price is returned untouched; the float
        // result is truncated toward zero by the cast, e.g. 1000 × 1.5 + 50 × 2.0 = 1600.
        if (nPQBackWeightA > 0 && fA > 0) {
            // 先乘法运算后加法运算
            ret = (int) (nPrice * fA + nPQBackWeightA * fB);
        } else {
            ret = nPrice;
        }
        return ret;
    }

    /**
     * 根据买卖类别获取买卖类别名称
     *
     * @param mmlb
     * @return
     */
    public static String getMMLBMCByMMLB(char mmlb) {
        String szName;
        // Only the listed characters are known; case matters, so 'a' and 'A' give different
        // labels, and any other character yields "".
        switch (mmlb) {
            case '0':
                szName = "买入";
                break;
            case '1':
                szName = "卖出";
                break;
            case '2':
                szName = "ETF申购";
                break;
            case '3':
                szName = "ETF赎回";
                break;
            case '4':
                szName = "场内基金申购";
                break;
            case '5':
                szName = "场内基金赎回";
                break;
            case '6':
                szName = "场内基金认购";
                break;
            case '7':
                szName = "基金拆分";
                break;
            case '8':
                szName = "基金合并";
                break;
            case '9':
                szName = "基金转换";
                break;
            case 'A':
                szName = "ETF现金认购";
                break;
            case 'B':
                szName = "ETF股票认购";
                break;
            case 'C':
                szName = "正回购";
                break;
            case 'D':
                szName = "逆回购";
                break;
            case 'E':
                szName = "新股申购";
                break;
            case 'a':
                szName = "融资买入";
                break;
            case 'b':
                szName = "融券卖出";
                break;
            case 'c':
                szName = "买券还券";
                break;
            case 'd':
                szName = "卖券还款";
                break;
            case 'e':
                szName = "直接还券";
                break;
            case 'f':
                szName = "直接还款";
                break;
            case 'g':
                szName = "信用买入";
                break;
            case 'h':
                szName = "信用卖出";
                break;
            case 'i':
                szName = "担保物转入";
                break;
            case 'j':
                szName = "担保物转出";
                break;
            default:
                szName = "";
                break;
        }
        return szName;
    }

    public static boolean isBaseOnLastClear(int nMarketID, int nGroupFlag) {
        // Group flags 100–199 except 130, plus 204, use the previous settlement; e.g. 130 and 200
        // give false, 101 and 204 give true. The market ID is not consulted.
        if ((nGroupFlag >= 100 && nGroupFlag < 200 && 130 != nGroupFlag) || (204 == nGroupFlag))
            return true;
        else
            return false;
    }

    public static boolean isGlobalIndex(int market) {
        // Exactly the 16 consecutive IDs 13000 through 13015 qualify.
        return market == 13000
                || market == 13001
                || market == 13002
                || market == 13003
                || market == 13004
                || market == 13005
                || market == 13006
                || market == 13007
                || market == 13008
                || market == 13009
                || market == 13010
                || market == 13011
                || market == 13012
                || market == 13013
                || market == 13014
                || market == 13015;
    }

    public static boolean isMMLB_BUY(int mmlb) {
        return false;
    }

    public static boolean isMMLB_SELL(int mmlb) {
        return false;
    }

    /**
     * ASCII digits only, used by indexOfDigitBounded.
     */
    private static boolean isDigitChar(char c) {
        return c >= '0' && c <= '9';
    }


    public static boolean tlStockSeparateString(String input, ArrayList<String> codeList) {
        // Null or empty input, or a null list, returns false without touching the list; otherwise
        // the list is cleared first.
        boolean bRet = false;
        if (input == null || input.isEmpty() || codeList == null) {
            return bRet;
        }

        codeList.clear();
        try {
            // Hyphen wins over "/" and "&"; the split must give exactly two parts, so "a-b-c" or
            // "a-" (trailing empty part dropped by split) returns false with an empty list.
            if (input.contains("-")) {
                String[] slist = input.split("-");
                if (slist == null || slist.length != 2) {
                    return bRet;
                }

                codeList.addAll(Arrays.asList(slist));
            } else if (input.contains("/")) {
                int offset = input.indexOf("/");
                // "/" and "&" splits keep the separator on the first part: "a2409/m2409" gives
                // "a2409/" and "m2409". A separator in last position is rejected.
                if (offset < 0 || offset >= input.length() - 1) {
                    return bRet;
                }
                String code1 = input.substring(0, offset + 1);
                String code2 = input.substring(offset + 1);
                if (code1 == null || code1.isEmpty() || code2 == null || code2.isEmpty()) {
                    return bRet;
                }
                codeList.add(code1);
                codeList.add(code2);
            } else if (input.contains("&")) {
                int offset = input.indexOf("&");
                if (offset < 0 || offset >= input.length() - 1) {
                    return bRet;
                }
                String code1 = input.substring(0, offset + 1);
                String code2 = input.substring(offset + 1);
                if (code1 == null || code1.isEmpty() || code2 == null || code2.isEmpty()) {
                    return bRet;
                }
                codeList.add(code1);
                codeList.add(code2);
            } else {
                // With no separator the input is stored as the single entry but false is returned,
                // so callers must check the return value, not the list size.
                codeList.add(input);
                return bRet;
            }
            bRet = true;
        } catch (Exception ex) {

        }
        return bRet;
    }

    /**
     * Finds the last occurrence of needle and accepts it only when it is neither first nor last
     * and has ASCII digits on both sides, e.g. "2409C3000" with "C" gives 4, while "C3000" gives
     * -1.
     */
    private static int indexOfDigitBounded(String s, String needle) {
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(needle)) {
            return -1;
        }
        int idx = s.lastIndexOf(needle);
        // The right-hand check reads the character right after the needle's first character.
        if (idx > 0 && idx < s.length() - 1) {
            char left = s.charAt(idx - 1);
            char right = s.charAt(idx + 1);
            if (isDigitChar(left) && isDigitChar(right)) {
                return idx;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 是股票期权
     *
     * @param nMarketID
     * @return
     */
    public static boolean isQiQuanMarket(int nMarketID) {
        // Same test as isStockQiQuan: market IDs 1020, 1090, 1021 or 1091.
        if (!isMarketIdSHGPQQ(nMarketID)
                && !isMarketIdSZGPQQ(nMarketID)) {
            return false;
        }

        return true;
    }

    public static boolean isQHQiQuanMarket(int nMarketID) {
        // Config entries are strings and are converted with PbSTD.StringToInt before comparing; a
        // null list means no futures-option markets.
        ArrayList<String> marketList = PbFuturesOptionConfigBean.getInstance().getMarketList();
        if (marketList != null) {

            for (int i = 0; i < marketList.size(); i++) {
                if (nMarketID == PbSTD.StringToInt(marketList.get(i))) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static boolean isGZQiQuanMarket(int nMarketID) {
        // Same scan as isQHQiQuanMarket, but over PbIndexOptionConfigBean's market list.
        ArrayList<String> marketList = PbIndexOptionConfigBean.getInstance().getMarketList();
        if (marketList != null) {

            for (int i = 0; i < marketList.size(); i++) {
                if (nMarketID == PbSTD.StringToInt(marketList.get(i))) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static boolean supportCancelAutoExecuteOption(String market) {
        // Case-insensitive match on the trade market name; null gives false because the literal is
        // the receiver.
        if ("DCE".equalsIgnoreCase(market) ||
                "GFEX".equalsIgnoreCase(market)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是外盘
     *
     * @param nMarketID
     * @return
     */
    public static boolean isWPMarket(int nMarketID) {
        // The market ID is compared as a string because both config lists hold strings.
        String tempWPMarketID = PbSTD.IntToString(nMarketID);

        // In HK outside-market mode only the outside list counts; a null list falls through to
        // false.
        if (PbGlobalData.getInstance().isHKWaiPan()) {
            ArrayList<String> marketList2 = PbOutsideConfigBean.getInstance().getMarketList();
            if (marketList2 != null) {
                return marketList2.contains(tempWPMarketID);
            }
        } else {
            ArrayList<String> marketList = PbOutsideConfigBean.getInstance().getMarketList();
            boolean bIsSPFX = false;
            // Otherwise a market in the delay list is accepted without consulting the outside
            // list; if the outside list is null, the delay-list result alone decides.
            ArrayList<String> spfxList = PbOutsideDelayConfigBean.getInstance().getMarketList();
            if (spfxList != null) {
                bIsSPFX = spfxList.contains(tempWPMarketID);
            }

            if (marketList != null && !bIsSPFX) {
                return marketList.contains(tempWPMarketID);
            } else {
                return bIsSPFX;
            }
        }

        return false;
    }

    /**
     * 根据市场和组标记获取交易登录类型
     */
    public static String getTradeLoginType(int market, int groupflag) {
        // Checks run in a fixed precedence and the first hit wins; e.g. market 3000 with group 100
        // gives "7" although isStockQH would also match. No match leaves "".
        String LoginType = "";

        if (PbDataTools.isStockQiQuan(market)) // 期权
        {
            LoginType = "6";
        } else if (PbDataTools.isStockSHGoldTD(market, groupflag) || PbDataTools.isStockSHGoldXH(market, groupflag)) // 延期和即期
        {
            LoginType = "7";
        } else if (PbDataTools.isStockQH(market, groupflag) || PbDataTools.isStockQHQiQuan(market, groupflag)
                || PbDataTools.isStockGZQiQuan(market, groupflag)) {
            // 期货
            LoginType = "8";
        } else if (PbDataTools.isStockXH(market, groupflag)) {
            // 现货
            LoginType = "10";
        } else if (PbDataTools.isStockZQ(market, groupflag)) {
            // 证券
            LoginType = "0";
        } else if (PbDataTools.isWPMarket(market)) {
            //外盘
            LoginType = "9";
        }
        return LoginType;
    }


    /// 按年份、月份映射规则判断行情代码与发送代码是否一致
    public static boolean isEqualbyRules(String hqCode, String sendCode, String curMarket, HashMap<String, String> yearRules, HashMap<String, String> monthRules) {
        // A case-insensitive exact match wins at once; with neither rule map set, any other pair
        // is unequal. sendCode must be non-null as the receiver.
        if (sendCode.equalsIgnoreCase(hqCode)) {
            return true;
        }
        if ((yearRules == null || yearRules.size() == 0) && (monthRules == null || monthRules.size() == 0)) {
            return false;
        } else {
            String shortCode = "";
            String code = "";
            String code1 = "";
            // For HKEX the send code is read as name + two-digit year + two-digit month; the name
            // goes through yearRules (despite its name) and the month through monthRules.
            if ("HKEX".equals(curMarket) && sendCode.length() >= 4) {
                // 名称
                shortCode = sendCode.substring(0, sendCode.length() - 4);
                if (yearRules != null && yearRules.containsKey(shortCode)) {
                    shortCode = yearRules.get(shortCode);
                }
                // 月份
                code = sendCode.substring(sendCode.length() - 2);
                if (monthRules != null && monthRules.containsKey(code)) {
                    code = monthRules.get(code);
                }
                // 两位年份
                code1 = sendCode.substring(sendCode.length() - 4, sendCode.length() - 2);
                // 一位年份
                String code2 = sendCode.substring(sendCode.length() - 3, sendCode.length() - 2);
                // Both a two-digit and a one-digit year form are tried: "ABC2406" with month rule
                // "06"→"M" yields candidates "ABCM24" and "ABCM4".
                code1 = shortCode + code + code1;
                code2 = shortCode + code + code2;
                if (code1.equals(hqCode) || code2.equals(hqCode)) {
                    return true;
                }
            } else {
                // Other markets need the last four characters to agree; then the hq prefix must
                // equal yearRules' value for the send prefix, e.g. "XYZ2406" vs "AB2406" with
                // "XYZ"→"AB" is true.
                if (sendCode.length() >= 4 && hqCode.length() >= 4) {
                    String compare1 = sendCode.substring(sendCode.length() - 4);
                    String compare2 = hqCode.substring(hqCode.length() - 4);
                    if (compare1.equals(compare2)) {
                        shortCode = sendCode.substring(0, sendCode.length() - 4);
                        code = hqCode.substring(0, hqCode.length() - 4);
                        if (yearRules != null && yearRules.containsKey(shortCode)) {
                            return code.equals(yearRules.get(shortCode));
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean mapTradeCode(String hqCode, String sendCode, ArrayList<String> ruleList) {
        if (ruleList == null) {
            return false;
        }
        // Rules are tried in list order and the first one that matches returns true; unknown rule
        // numbers are ignored. Rule 0 is case-sensitive, rules 1–4 compare ignoring case.
        for (int i = 0; i < ruleList.size(); i ++) {
            int nRule = PbSTD.StringToInt(ruleList.get(i));
            boolean equal = false;
            switch (nRule) {
                case 0:
                    equal = hqCode.equals(sendCode);
                    break;

                case 1:
                    // Rule 1 drops one digit after the letter prefix, rule 2 two digits: "rb2410"
                    // matches "rb410" under rule 1 and "rb10" under rule 2.
                    equal = isCodeMatchByDigitPrefix(hqCode, sendCode, 0, 1, true);
                    break;

                case 2:
                    equal = isCodeMatchByDigitPrefix(hqCode, sendCode, 0, 2, true);
                    break;

                case 3:
                    // Rules 3 and 4 cut the longer code to all but its last four characters plus
                    // its last three or two: "rb2410" matches "rb410" (rule 3) and "rb10" (rule
                    // 4).
                    equal = isCodeMatchByTail(hqCode, sendCode, 4, 3);
                    break;

                case 4:
                    equal = isCodeMatchByTail(hqCode, sendCode, 4, 2);
                    break;

                default:
                    break;
            }
            if (equal) {
                return true;
            }
        }
        return false;
    }

    public static boolean mapItemCode(PbNameTableItem nameItem, String sendCode, ArrayList<String> ruleList) {
        boolean result = false;
        // nameItem must be non-null, since its fields are read before ruleList is checked.
        String contractID = nameItem.ContractID;
        String exchContractID = nameItem.ExchContractID;
        if (ruleList == null) {
            return false;
        }
        for (int i = 0; i < ruleList.size(); i ++) {
            int nRule = PbSTD.StringToInt(ruleList.get(i));
            boolean equal = false;
            switch (nRule) {
                case 0:
                    // Each rule accepts a match against either the exchange code or the internal
                    // contract ID.
                    equal = (exchContractID.equals(sendCode) || contractID.equals(sendCode));
                    break;
                case 1:
                    equal = (isCodeMatchByDigitPrefix(exchContractID, sendCode, 0, 1, true)
                            || isCodeMatchByDigitPrefix(contractID, sendCode, 0, 1, true));
                    break;
                case 2:
                    equal = (isCodeMatchByDigitPrefix(exchContractID, sendCode, 0, 2, true)
                            || isCodeMatchByDigitPrefix(contractID, sendCode, 0, 2, true));
                    break;
                case 3:
                    equal = (isCodeMatchByTail(exchContractID, sendCode, 4, 3)
                            || isCodeMatchByTail(contractID, sendCode, 4, 3));
                    break;
                case 4:
                    equal= (isCodeMatchByTail(exchContractID, sendCode, 4, 2) ||
                            isCodeMatchByTail(contractID, sendCode, 4, 2));
                    break;
                default:
                    break;
            }
            if (equal) {
                return true;
            }
        }
        return result;
    }

    /**
     * 根据hqCode获取交易可用的数组，有的合约一个hqCode可能对应多个交易code
     */
    public static ArrayList<String> getTradeRuledCodeArray(int market, String hqCode) {
        if (TextUtils.isEmpty(hqCode)) {
            return null;
        }

        ArrayList<String> stewCodeArr = new ArrayList<String>();

        // The config maps a market ID string to an array of rule strings; values must be String[]
        // or the cast throws.
        HashMap dict = PbTradeConfigJson.getInstance().getHQMarketRules();
        if (dict != null && dict.size() > 0) {
            String[] rules = (String[]) dict.get(String.valueOf(market));
            // Each rule yields one candidate and empty ones are dropped; duplicates are kept. E.g.
            // "rb2410" with rules ["0","1"] gives ["rb2410", "rb410"]. No rules for the market
            // gives just the quote code.
            if (rules != null && rules.length > 0) {
                for (int i = 0; i < rules.length; i++) {
                    String rule = rules[i];
                    if (rule != null) {
                        String stewCode = getShortCodeByRule(hqCode, rule);
                        if (!TextUtils.isEmpty(stewCode)) {
                            stewCodeArr.add(stewCode);
                        }
                    }
                }
            } else {
                stewCodeArr.add(hqCode);
            }
        } else {
            stewCodeArr.add(hqCode);
        }

        return stewCodeArr;
    }

    public static String getR0ShortCode(String hqCode) {
        // Rule 0 keeps the quote code as is.
        return hqCode;
    }

    private static String getShortCodeByRule(String hqCode, String rule) {
        // An unknown rule string yields "", which getTradeRuledCodeArray then drops.
        String shortCode = "";
        if (rule.equals("0")) {
            shortCode = getR0ShortCode(hqCode);
        } else if (rule.equals("1")) {
            shortCode = getR1ShortCode(hqCode);
        } else if (rule.equals("2")) {
            shortCode = getR2ShortCode(hqCode);
        } else if (rule.equals("3")) {
            shortCode = getR3ShortCode(hqCode);
        } else if (rule.equals("4")) {
            shortCode = getR4ShortCode(hqCode);
        }
        return shortCode;
    }

    /**
     * 获得交易可用的code
     */

    public static String getR1ShortCode(String hqCode) {
        // Rules 1 and 2 remove one or two characters right after the letter prefix; rules 3 and 4
        // keep everything before the last four characters plus the last three or two.
        return stripContractCode(hqCode, 0, 1, true);
    }

    public static String getR2ShortCode(String hqCode) {
        return stripContractCode(hqCode, 0, 2, true);
    }

    /**
     * For "rb2410", rule 3 gives "rb" + "410" = "rb410", the same as rule 1; they differ when the
     * letter prefix and the four-character tail overlap differently.
     */
    public static String getR3ShortCode(String hqCode) {
        return getShortCodeFromEnd(hqCode, 4, 3);
    }

    public static String getR4ShortCode(String hqCode) {
        return getShortCodeFromEnd(hqCode, 4, 2);
    }

    private static String stripContractCode(String code, int start, int length, boolean keepPrefix) {
        // Hyphens are removed before anything else, so "IO2406-C-3500" is treated as
        // "IO2406C3500".
        String stewCode = code.replace("-", "");
        int stewCodeLen = stewCode.length();
        int prefixLen = 0;
        if (keepPrefix) {
            for (int i = 0; i < stewCodeLen; i++) {
                if ('0' <= stewCode.charAt(i) && stewCode.charAt(i) <= '9') {
                    break;
                }
                prefixLen++;
            }
        }

        StringBuffer theCode = new StringBuffer();
        theCode.append(stewCode.substring(0, prefixLen));
        // When the cut reaches the end, only the prefix is kept; a code with no digits has
        // prefixLen equal to its length and is returned whole.
        if (prefixLen + start + length < stewCodeLen) {
            theCode.append(stewCode.substring(prefixLen + start + length, stewCodeLen));
        }

        return theCode.toString();
    }

    private static String getShortCodeFromEnd(String code, int headLength, int tailLength) {
        // Needs at least headLength characters once hyphens are removed; a shorter code makes
        // substring throw StringIndexOutOfBoundsException, which the callers do not catch.
        String stewCode = code.replace("-", "");
        int codeLen = stewCode.length();

        StringBuffer theCode = new StringBuffer();
        // Example with 4 and 3: "rb2410" has length 6, giving "rb" + "410" = "rb410".
        theCode.append(stewCode.substring(0, codeLen - headLength));
        theCode.append(stewCode.substring(codeLen - tailLength, codeLen));

        return theCode.toString();
    }

    private static boolean isCodeMatchByDigitPrefix(String hqCode, String sendCode, int start, int length,
                                                    boolean keepPrefix) {
        if (hqCode == null || sendCode == null) {
            return false;
        }

        // Hyphens are ignored on both sides, so "IO2406-C-3500" and "IO2406C3500" count as the
        // same text.
        String hqCode1 = hqCode.replace("-", "");
        String sendCode1 = sendCode.replace("-", "");
        // Only pairs whose lengths differ by exactly length are compared; the shorter becomes
        // code1 and the longer is trimmed to match it.
        if (hqCode1.length() + length == sendCode1.length() || hqCode1.length() == sendCode1.length() + length) {
            // code1为较短的代码，code2为较长的代码
            String code1 = hqCode1;
            String code2 = sendCode1;
            int lenCode1 = code1.length();
            int lenCode2 = code2.length();
            if (lenCode1 > lenCode2) {
                code1 = sendCode1;
                code2 = hqCode1;
                lenCode1 = code1.length();
                lenCode2 = code2.length();
            }

            // Both codes must have the same count of leading non-digits; with equal prefixes and a
            // length difference of exactly length, the substring bounds below cannot exceed the
            // longer code.
            int prefixLen1 = 0;
            int prefixLen2 = 0;
            if (keepPrefix) {
                for (int i = 0; i < lenCode1; i++) {
                    if ('0' <= code1.charAt(i) && code1.charAt(i) <= '9') {
                        break;
                    }
                    prefixLen1++;
                }
                for (int i = 0; i < lenCode2; i++) {
                    if ('0' <= code2.charAt(i) && code2.charAt(i) <= '9') {
                        break;
                    }
                    prefixLen2++;
                }
                if (prefixLen1 != prefixLen2) {
                    return false;
                }
            }

            // Example: "rb2410" against "rb410": prefix "rb" plus "410" equals the shorter code,
            // ignoring case, so it matches.
            StringBuffer st2 = new StringBuffer();
            st2.append(code2.substring(0, prefixLen2));
            st2.append(code2.substring(prefixLen2 + start + length, lenCode2));

            if (code1.equalsIgnoreCase(st2.toString())) {
                return true;
            }
        }

        return false;
    }

    private static boolean isCodeMatchByTail(String hqCode, String sendCode, int headLength, int tailLength) {
        if (hqCode == null || sendCode == null) {
            return false;
        }

        // Hyphens are removed as in isCodeMatchByDigitPrefix before lengths are compared.
        String hqCode1 = hqCode.replace("-", "");
        String sendCode1 = sendCode.replace("-", "");
        // Lengths must differ by headLength − tailLength, 1 for rule 3 and 2 for rule 4; the
        // longer code is the one trimmed.
        if (hqCode1.length() + headLength - tailLength == sendCode1.length()
                || hqCode1.length() == sendCode1.length() + headLength - tailLength) {
            // code2为被截取的较长代码，长度相同时取sendCode
            String code1 = hqCode1;
            String code2 = sendCode1;
            int lenCode2 = code2.length();
            if (hqCode1.length() > sendCode1.length()) {
                code1 = sendCode1;
                code2 = hqCode1;
                lenCode2 = code2.length();
            }

            // Example with 4 and 2: "rb2410" becomes "rb" + "10" = "rb10", which matches "RB10"
            // ignoring case.
            StringBuffer st2 = new StringBuffer();
            st2.append(code2.substring(0, lenCode2 - headLength));
            st2.append(code2.substring(lenCode2 - tailLength, lenCode2));

            if (code1.equalsIgnoreCase(st2.toString())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isMarketIdCFFEX(int nMarketID) {
        // Fixed market-ID sets used by the checks above, e.g. isSupportArbitrage relies on this
        // one.
        return nMarketID == 21004 || nMarketID == 2300 || nMarketID == 2390 || nMarketID == 2310 || nMarketID == 2302;
    }

    public static boolean isMarketIdCZCE(int nMarketID) {
        // The IDs of isMarketIdCZCE_QHQQ (2290, 2202) are also in this set, so the two lists must
        // be kept in step.
        return nMarketID == 21003 || nMarketID == 2200 || nMarketID == 21007 || nMarketID == 2201
                || nMarketID == 2290 || nMarketID == 2202 || nMarketID == 2210 || nMarketID == 2211;
    }

    public static boolean isMarketIdCZCE_QHQQ(int nMarketID) {
        return nMarketID == 2290 || nMarketID == 2202;
    }

    public static boolean isMarketIdDCE(int nMarketID) {
        return nMarketID == 2100 || nMarketID == 2101 || nMarketID == 2102 || nMarketID == 2190
                || nMarketID == 21002 || nMarketID == 21006 || nMarketID == 2110 || nMarketID == 2111;
    }

    public static boolean isMarketIdDCE_QHQQ(int nMarketID) {
        // Both IDs here (2102, 2190) also belong to isMarketIdDCE's set.
        return nMarketID == 2102 || nMarketID == 2190;
    }

    public static boolean isMarketIdGFEX_QHQQ(int nMarketID) {
        return nMarketID == 2502 || nMarketID == 2590;
    }

    public static boolean isMarketIdINE(int nMarketID) {
        return nMarketID == 2400 || nMarketID == 2490 || nMarketID == 2402;
    }

    public static boolean isMarketIdSHFE(int nMarketID) {
        return nMarketID == 2000 || nMarketID == 2001 || nMarketID == 2090 || nMarketID == 21001
                || nMarketID == 21005 || nMarketID == 22001 || nMarketID == 2002 || nMarketID == 2010
                || nMarketID == 2011;
    }

    public static boolean isMarketIdSHGPQQ(int nMarketID) {
        return nMarketID == 1020 || nMarketID == 1090;
    }

    public static boolean isMarketIdSZGPQQ(int nMarketID) {
        return nMarketID == 1021 || nMarketID == 1091;
    }

    /**
     * 是否是深证的逆回购
     */
    public static boolean isSZBondsReverseRepo(int nMarketID, int nGroupFlag) {
        // Unlike the SH variant, no contract-prefix check is made; market 1001 with group 205 is
        // enough.
        return nMarketID == 1001 && nGroupFlag == 205;
    }

    public static boolean isStockBKIndex(int nMarket, int nGroupFlag) {
        return nGroupFlag == 40;
    }

    public static boolean isStockCash_QH(int nMarket, int nGroupFlag) {
        // Group 204 is also one of the groups isBaseOnLastClear treats as settlement-based.
        return nGroupFlag == 204;
    }

    public static boolean isStockGJSXH(int nMarket, int nGroupFlag) {
        return nGroupFlag == 201;
    }

    public static boolean isStockIndex(int nMarket, int nGroupFlag) {
        // Group 10 counts here and in isStockIndexOrIndexFuture, but 120 only here.
        return nGroupFlag == 10 || nGroupFlag == 120;
    }

    public static boolean isStockMG(int nMarket, int nGroupFlag) {
        return false;
    }

    public static boolean isStockQH(int nMarket, int nGroupFlag) {
        // Group 100 also satisfies isStockSHGoldTD when the market is 3000, which is why
        // getTradeLoginType tests that case first.
        return nGroupFlag == 100 || nGroupFlag == 101 || nGroupFlag == 102 || nGroupFlag == 211;
    }

    public static boolean isStockSHGoldTD(int nMarket, int nGroupFlag) {
        // Needs both market 3000 and group 100; the market alone is not enough.
        return nMarket == 3000 && nGroupFlag == 100;
    }

    public static boolean isStockSHGoldXH(int nMarket, int nGroupFlag) {
        return nMarket == 3000 && nGroupFlag == 201;
    }

    public static boolean isStockWH(int nMarket, int nGroupFlag) {
        // Either condition alone suffices: market 11000 with any group, or group 200 on any
        // market.
        return nMarket == 11000 || nGroupFlag == 200;
    }

    public static boolean isStockZQ(int nMarket, int nGroupFlag) {
        // Group 205 is listed here too, so every reverse-repo contract also counts as a bond and
        // maps to login type "0" unless an earlier check in getTradeLoginType matches.
        return nGroupFlag == 20 || nGroupFlag == 30 || nGroupFlag == 31 || nGroupFlag == 32 || nGroupFlag == 33
                || nGroupFlag == 202 || nGroupFlag == 205;
    }
}
