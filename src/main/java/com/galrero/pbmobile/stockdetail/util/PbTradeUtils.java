/*
 * Helpers that connect quote (HQ) contract data to the current trading session: they check the
 * login state, map HQ market and contract codes to trade codes, and read per-contract trade
 * parameters. Most methods start from the PbJYDataManager singleton's current PbTradeData, so
 * results depend on which account is current and on whether it is logged in. The core is building
 * holding rows (PbFutureOption) from the hold-stock JSON. getChiCangOfStock fills each row and
 * stores the raw average and cost prices. updateContractChicangPush later reuses those prices to
 * recompute gains on quote pushes. updatePositionStatus sums buy and sell quantities into a
 * six-slot array, which the isNOCC, isTotalBuyPing, isTotalSellPing and isSuoChange predicates
 * classify.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Stateless static utility class; the only shared state is the counter below.
 */
public class PbTradeUtils {
    /**
     * Process-wide sequence source for getGeneratorNO. Since incrementAndGet is atomic, concurrent
     * callers each get a distinct value.
     */
    static final AtomicInteger generatorCounter = new AtomicInteger(0);

    /**
     * 获取是否为登录状态
     */
    public static boolean isInLoginState(PbStockRecord stockRecord) {
        // A null record means there is no contract to check, so the answer is "not logged in".
        if (stockRecord == null) {
            return false;
        }
        String tradeLoginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);

        // Only the first online account id for this login type is checked, so other online
        // accounts of the same type do not affect the result.
        ArrayList<Integer> array = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(tradeLoginType);
        if (array == null || array.size() == 0) {
            return false;
        }
        // Both a missing trade object and one whose login flag is false give false.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(array.get(0));
        if ((tradeData != null) && (tradeData.mTradeLoginFlag)) {
            return true;
        }

        return false;
    }

    /**
     * Same logic as the PbStockRecord overload, keyed on a PbCodeInfo's market and group flag.
     */
    public static boolean isInLoginState(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return false;
        }

        String tradeLoginType = PbDataTools.getTradeLoginType(codeInfo.MarketID, codeInfo.GroupFlag);

        //取第一个在线账号
        ArrayList<Integer> array = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(tradeLoginType);
        if (array == null || array.size() == 0) {
            return false;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(array.get(0));
        if ((tradeData != null) && (tradeData.mTradeLoginFlag)) {
            return true;
        }

        return false;
    }

    /**
     * Returns 1, 2, 3 … on successive calls, starting from the counter's initial 0.
     */
    public static int getGeneratorNO() {
        return generatorCounter.incrementAndGet();
    }

    /**
     * True only when both the trade market id and the trade code can be derived. Because
     * getTradeStockCode returns null without current trade data, this is false while no trade data
     * exists.
     */
    public static boolean isInTradeListFlag(PbCodeInfo hqCodeInfo) {
        if (hqCodeInfo == null) {
            return false;
        }

        String tdMarketID = getTradeMarketCode(hqCodeInfo);
        String tdCode = getTradeStockCode(hqCodeInfo);

        if (TextUtils.isEmpty(tdCode)) {
            //获取不到交易代码
            return false;
        }

        if (TextUtils.isEmpty((tdMarketID))) {
            //获取不到交易市场ID
            return false;
        }

        return true;
    }

    public static boolean isSPCode(PbCodeInfo hqCodeInfo) {
        if (hqCodeInfo == null) {
            return false;
        }
        // The trade code, not the HQ contract id, is what gets tested. When no trade data exists,
        // null is passed on.
        String tdCode = getTradeStockCode(hqCodeInfo);
        return PbDataTools.isSPContract(tdCode);
    }

    // 获取contractname
    public static String getContractName(PbStockRecord stockRecord) {
        // Reads display field 22 of the record through PbViewTools.
        return PbViewTools.getStringByFieldID(stockRecord, 22);
    }

    public static String getTradeMarketCode(PbStockRecord hqInfo) {
        if (hqInfo == null) {
            return null;
        }
        // Uses GroupOffset to resolve the trade market, whereas the position methods below pass
        // GroupFlag.
        return PbTradeData.GetTradeMarketFromHQMarket(hqInfo.MarketID, hqInfo.GroupOffset);
    }

    public static String getTradeMarketCode(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return null;
        }
        return PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupOffset);
    }

    // 获取TradeCode
    public static String getTradeStockCode(PbStockRecord hqInfo) {
        String tdCode = null;
        // Stays null when there is no current trade data or no record, so callers must handle a
        // null code.
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null && hqInfo != null) {
            tdCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(hqInfo.ContractID, hqInfo.ExchContractID, hqInfo.MarketID);
        }
        return tdCode;
    }

    public static String getTradeStockCode(PbCodeInfo codeInfo) {
        String tdCode = null;
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null && codeInfo != null) {
            tdCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(codeInfo.ContractID, codeInfo.ExchContractID, codeInfo.MarketID);
        }
        return tdCode;
    }

    // 获取当前交易对象，未登录时返回null
    public static PbTradeData getTradeData() {
        // Unlike the other lookups here, this also requires the login flag. A trade object that
        // exists but is logged out yields null.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return null;
        }

        if (!tradeData.mTradeLoginFlag) {
            // 未登录状态
            return null;
        } else {
            return tradeData;
        }
    }

    // 获取最小变动价位
    public static float getMinPriceStep(PbStockRecord hqInfo) {
        // Does not check the login flag; only the existence of current trade data matters.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return 0;
        }
        if (hqInfo != null) {
            PbTradeDataItem tradeItem = tradeData.getTradeDataItem(hqInfo.MarketID, hqInfo.ContractID);
            if (tradeItem != null) {
                float minPriceStep = 0.0f;
                PbLog.d("PbLineTrade", " get min price step:" + tradeItem.strMinPrice);
                // strMinPrice is a string on the trade item and is parsed with
                // PbSTD.StringToValue. The default 0 is returned when trade data, the record or
                // the item is missing.
                minPriceStep = (PbSTD.StringToValue(tradeItem.strMinPrice));
                return minPriceStep;
            }
        }
        return 0;
    }

    public static int getHYCS(String tdMarketID, String tdCode) {
        // Goes through getTradeData, so the multiplier is 0 whenever the session is not logged in.
        PbTradeData tradeData = getTradeData();
        if (tradeData != null) {
            return tradeData.getHYCS(tdMarketID, tdCode);
        } else {
            return 0;
        }
    }

    // 获取股东帐户
    public static String getTradeGDZH(String tradeMarketCode) {
        PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
        if (trade == null) {
            return "";
        }
        // Returns "" without trade data; otherwise the market-to-account lookup is given "" as its
        // second argument.
        return trade.GetGDZHFromMarket(tradeMarketCode, "");
    }

    // 获取席位号
    public static String getTradeXWH(String tradeMarketCode) {
        PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
        if (trade == null) {
            return "";
        }
        // Returns "" without trade data, mirroring getTradeGDZH.
        return trade.GetXWHFromMarket(tradeMarketCode);
    }


//<editor-fold defaultstate="collapsed" desc="持仓相关">
    //是否是同一个合约
    //合约不存在返回false，json和合约都存在相等为true，json不存在为true
    public static boolean isSameContract(int cid, JSONObject jsonObject, PbStockRecord stockInfo) {
        // Only the first row of the JSON's "data" array is compared, so a response holding several
        // positions is judged by its first entry alone.
        if (stockInfo == null) {
            //合约不存在
            return false;
        }
        if (jsonObject == null) {
            return true;
        }
        // The trade data is taken for the given account id cid, not the current account.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null) {
            return false;
        }
        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        if (jsonArray == null || jsonArray.size() <= 0 || jsonArray.get(0) == null) {
            return false;
        }
        // The first row must be a JSONObject; the cast would fail for any other element type.
        JSONObject jobj = (JSONObject) jsonArray.get(0);
        if (jobj == null)
            return false;

        //持仓市场代码
        String majsonobj = PbTradeData.GetTradeMarketFromHQMarket(stockInfo.MarketID, stockInfo.GroupFlag);
        //合约交易代码
        String codejsonobj = tradeData.GetTradeCodeFromHQCode(stockInfo.ContractID, stockInfo.MarketID);
        //持仓交易代码
        String contractCode = jobj.getAsString("63");
        //市场代码一致且合约交易代码包含持仓交易代码则为同一个合约
        if (majsonobj.equalsIgnoreCase(jobj.getAsString("54"))
                && codejsonobj.contains(contractCode)) {
            return true;
        }
        return false;
    }

    /**
     * PbCodeInfo twin of the overload above, with identical null handling and first-row
     * comparison.
     */
    public static boolean isSameContract(int cid, JSONObject jsonObject, PbCodeInfo stockInfo) {
        if (stockInfo == null) {
            //合约不存在
            return false;
        }
        if (jsonObject == null) {
            return true;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null) {
            return false;
        }
        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        if (jsonArray == null || jsonArray.size() <= 0 || jsonArray.get(0) == null) {
            return false;
        }
        JSONObject jobj = (JSONObject) jsonArray.get(0);
        if (jobj == null)
            return false;

        //持仓市场代码
        String majsonobj = PbTradeData.GetTradeMarketFromHQMarket(stockInfo.MarketID, stockInfo.GroupFlag);
        //合约交易代码
        String codejsonobj = tradeData.GetTradeCodeFromHQCode(stockInfo.ContractID,stockInfo.MarketID);
        //持仓交易代码
        String contractCode = jobj.getAsString("63");
        //市场代码一致且合约交易代码包含持仓交易代码则为同一个合约
        if (majsonobj.equalsIgnoreCase(jobj.getAsString("54"))
                && codejsonobj.contains(contractCode)) {
            return true;
        }
        return false;
    }

    // 返回某合约的持仓列表
    public static ArrayList<PbFutureOption> getChiCangOfStock(PbCodeInfo contractInfo) {
        // Default view: speculative positions only (bList false), and TAS contracts return an
        // empty list (bStatistic false).
        return getChiCangOfStock(contractInfo, false, false);
    }

    // 更新合约Item的盈亏字段
    public static void updateContractChicangPush(ArrayList<PbFutureOption> chicangs, PbCodeInfo stockInfo, PbStockRecord hqInfo) {
        // Nothing is updated unless the list, the quote and the contract are all present.
        if ((chicangs == null) || (hqInfo == null) || stockInfo == null) {
            return;
        }

        for (int index = 0; index < chicangs.size(); index++) {
            PbFutureOption contractChiCangItem = chicangs.get(index);
            short mainHQMarket = contractChiCangItem.getHqMarket();
            String hqcode = contractChiCangItem.getHqCode();
            // Rows are skipped unless their HQ market equals the contract's market and the
            // contract has an id. The id is then compared with the row's HQ code ignoring case.
            if (stockInfo.MarketID != mainHQMarket || TextUtils.isEmpty(stockInfo.ContractID)) {
                continue;
            }
            if (stockInfo.ContractID.equalsIgnoreCase(hqcode)) {
                boolean isMMBZ = contractChiCangItem.getMMBZ();

                // The raw average price, cost price, quantity and TAS quantity were stored by
                // getChiCangOfStock. Defaults of "0" (or "" for the cost price) stand in when a
                // field was never set.
                String originAvgPrice = "0";
                if (contractChiCangItem.getOriginalAveragePrice() != null) {
                    originAvgPrice = contractChiCangItem.getOriginalAveragePrice().toString();
                }

                String CBJ = "";
                if (contractChiCangItem.getOriginalCBJ() != null) {
                    CBJ = contractChiCangItem.getOriginalCBJ().toString();
                }

                String ccNum = "0";
                if (contractChiCangItem.getCcNum() != null) {
                    ccNum = contractChiCangItem.getCcNum().toString();
                }

                String TAS_NUM = "0";
                if (contractChiCangItem.getTASNum() != null) {
                    TAS_NUM = contractChiCangItem.getTASNum().toString();
                }

                // Uses the multiplier saved on the row when it was built, which may already be the
                // getHYCS fallback value.
                int mmsl = contractChiCangItem.getMSSL();

                // Quote field 5 of the pushed record serves as the current price for every gain
                // figure below.
                String NowPrice = PbViewTools.getStrPriceByFieldNo(5, hqInfo);

                // TAS lots are removed before computing gains. For example, ccNum "10" with TAS
                // "3" gives "7". A TAS count of 0 or less leaves ccNum unchanged.
                int tasNum = PbSTD.StringToInt(TAS_NUM);
                if (tasNum > 0) {
                    //持仓数量扣除TAS数量
                    int allNum = PbSTD.StringToInt(ccNum);
                    allNum -= tasNum;
                    ccNum = PbSTD.IntToString(allNum);
                }

                // The floating gain uses the average price, and the result is formatted to 2
                // digits.
                String yingkui = PbTradeDetailUtils.calFloatingGain(isMMBZ, NowPrice, originAvgPrice, String.valueOf(mmsl), ccNum);
                contractChiCangItem.setFDYK(PbTradeDetailUtils.formatWithDigits(yingkui, 2));


                String calYkjc = PbTradeDetailUtils.calYingLiJiaCha(isMMBZ, NowPrice, originAvgPrice);
                // The ratio is computed from the unrounded price difference, before the line below
                // reformats calYkjc for display.
                String calFybl = PbTradeDetailUtils.calFYBL(calYkjc, originAvgPrice);
                float fykj = PbSTD.StringToValue(calYkjc);
                // Display decimals are the quote's PriceDecimal plus one, with negative values
                // treated as 0. For example, PriceDecimal 2 gives "%.3f", so 1.5 becomes "1.500".
                calYkjc = String.format("%." + ((hqInfo.PriceDecimal >= 0 ? hqInfo.PriceDecimal : 0) + 1) + "f", fykj);
                // The second gain figure uses the cost price (CBJ) instead of the average price,
                // with the same quantity and multiplier.
                String dingShiYingkui = PbTradeDetailUtils.calFloatingGain(isMMBZ, NowPrice, CBJ, String.valueOf(mmsl), ccNum);
                dingShiYingkui = PbTradeDetailUtils.formatWithDigits(dingShiYingkui, 2);

                contractChiCangItem.setYinlijiacha(calYkjc);
                contractChiCangItem.setFuyinbili(calFybl);
                contractChiCangItem.setDingshifuyin(dingShiYingkui);
            }
        }
    }

    // 返回某合约的持仓列表
    public static ArrayList<PbFutureOption> getChiCangOfStock(PbCodeInfo contractInfo, boolean bList, boolean bStatistic) {
        // Every early exit returns this empty list, never null, so callers can iterate without
        // checks.
        ArrayList<PbFutureOption> chicangList = new ArrayList<PbFutureOption>();
        if (null == contractInfo) {
            return chicangList;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return (chicangList);
        }
        JSONObject jsonObject = tradeData.GetHoldStock();
        if (null == jsonObject) {
            return (chicangList);
        }
        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        if (null == jsonArray || jsonArray.size() == 0) {
            return (chicangList);
        }

        // Rejects a contract without an id before any code mapping is attempted.
        if (contractInfo == null || TextUtils.isEmpty(contractInfo.ContractID)) {
            return (chicangList);
        }

        // Position rows are matched against this trade market (resolved with GroupFlag) and the
        // trade code below.
        String tdMarketID = PbTradeData.GetTradeMarketFromHQMarket(contractInfo.MarketID, contractInfo.GroupFlag);
        String tdCode = tradeData.GetTradeCodeFromHQCode(contractInfo.ContractID,contractInfo.MarketID);

        if (TextUtils.isEmpty(tdCode) || TextUtils.isEmpty(tdMarketID)) {
            // 不存在该contract
            return chicangList;
        }

        // TAS合约取对应的交易代码
        boolean bTAS = false;
        // For a TAS contract, tdCode is replaced with the code returned by getTradeCodeFromTAS, so
        // matching runs against that code rather than the TAS code.
        if (PbHQDefine.STOCK_ATTR.STOCK_TAS == PbDataTools.getStockAttr("", tdCode)) {
            tdCode = PbTradeData.getTradeCodeFromTAS(tdCode);
            bTAS = true;
        }

        // TAS contracts produce holdings only when bStatistic is true. Otherwise the list is empty
        // even if positions exist.
        if (bTAS && !bStatistic) {
            // 非统计时TAS合约不返回持仓
            return chicangList;
        }

        for (int index = 0; index < jsonArray.size(); index++) {
            // A fresh item is created for each JSON row, but only rows whose market and code match
            // are added to the result.
            PbFutureOption contractChiCangItem = new PbFutureOption();
            JSONObject jobj = (JSONObject) jsonArray.get(index);
            // Field 1008 is the stop-loss/stop-profit array; only its size is kept on the item.
            JSONArray zszyArray = (JSONArray) jobj.get("1008");
            if (zszyArray != null) {
                //有止损止盈字段
                contractChiCangItem.zszyCount = zszyArray.size();
            }
            String trCode = jobj.getAsString("63");
            String marketCode = jobj.getAsString("54");
            String tbbz = jobj.getAsString("119");

            // Field 119 is the hedge flag. Only speculative rows are taken unless bList is set, in
            // which case every row of any flag can match.
            if (PbDataTools.isSpeculation(tbbz) || bList) {
                if (tdMarketID.equalsIgnoreCase(marketCode) && tdCode.equalsIgnoreCase(trCode)) {

                    contractChiCangItem.setTradeCode(trCode);
                    contractChiCangItem.setTradeMarket(marketCode);

                    short mainHQMarket = contractInfo.MarketID;
                    // Option classification below is made from the market with a code argument of
                    // 0.
                    short mainHQCode = 0;
                    String hqcode = contractInfo.ContractID;
                    String hyName = contractInfo.ContractName;

                    contractChiCangItem.setHqMarket(mainHQMarket);
                    contractChiCangItem.setHqCode(hqcode);

                    String mmslStr = jobj.getAsString("244");
                    int mmsl = PbSTD.StringToInt(mmslStr);
                    // A multiplier of 0 or an unparsable field 244 falls back to getHYCS. That is
                    // itself 0 when the session is not logged in.
                    if (mmsl == 0) {
                        // 回报#244字段为0时，改用交易数据中的合约乘数
                        mmsl = PbTradeUtils.getHYCS(marketCode, trCode);
                        mmslStr = String.valueOf(mmsl);
                    }

                    contractChiCangItem.setMSSL(mmsl);

                    boolean bQHQQStock = PbDataTools.isStockQHQiQuan(mainHQMarket, mainHQCode);
                    contractChiCangItem.setQHQQ(bQHQQStock);

                    boolean bGZQQStock = PbDataTools.isStockGZQiQuan(mainHQMarket, mainHQCode);
                    contractChiCangItem.setGZQQ(bGZQQStock);

                    if (tbbz == null || tbbz.isEmpty()) {
                    } else {
                        contractChiCangItem.setTBBZ(tbbz);
                    }

                    // Name fallback order: the contract's own name, then field 64, then field 63.
                    // An empty or null value at each step moves on to the next.
                    if (hyName == null || hyName.isEmpty()) {
                        hyName = "";
                    }

                    // 取持仓中的合约名称
                    if (hyName == null || hyName.isEmpty()) {
                        hyName = jobj.getAsString("64");
                    }

                    // 取持仓中的交易代码
                    if (hyName == null || hyName.isEmpty()) {
                        hyName = jobj.getAsString("63");
                    }

                    if (bQHQQStock || bGZQQStock) {
                        // 期权拆分沽购、C/P
                        StringBuilder stringBuilder = new StringBuilder();
                        ArrayList<String> list = new ArrayList<>();
                        // For options, when the helper can split the name, the two parts are
                        // joined with a newline so the name shows on two lines. Otherwise the name
                        // is kept as is.
                        if (PbDataTools.separateStringByGouGuorCP(hyName, list)) {
                            stringBuilder.append(list.get(0));
                            stringBuilder.append("\n");
                            stringBuilder.append(list.get(1));
                            hyName = stringBuilder.toString();
                        }
                    }

                    contractChiCangItem.setHyName(hyName);

                    float isChuCang = PbSTD.StringToValue(jobj.getAsString("112"));
                    // Field 112 parsed as 0 marks the row as buy-side (isMMBZ true); any other
                    // value marks it as sell-side.
                    boolean isMMBZ = isChuCang == 0;
                    contractChiCangItem.setMMBZ(isMMBZ);

                    //平今昨标志
                    int jzbz = getPingJinFlag(marketCode, jobj);
                    String jzStr = PbContractDetailUtil.getJzFlagStr(isMMBZ, (bQHQQStock || bGZQQStock), marketCode, jobj);

                    contractChiCangItem.jzStr = jzStr;
                    contractChiCangItem.jzbz = jzbz;

                    String ccNum = jobj.getAsString("135");
                    contractChiCangItem.setCcNum(ccNum);

                    String kppcrNum = jobj.getAsString("137");
                    contractChiCangItem.setKyNum(kppcrNum);

                    String tasNum = jobj.getAsString("7093");
                    // The TAS quantity is normalised with subZeroAndDot before storing. The raw
                    // string is parsed again when gains are computed.
                    tasNum = PbSTD.subZeroAndDot(tasNum);
                    contractChiCangItem.setTASNum(tasNum);

                    PbStockRecord hqInfo = new PbStockRecord();
                    // The quote snapshot is fetched once per matching row. Its success gates the
                    // option details, price formatting and gain values below.
                    boolean isValidHQ = PbHQDataManager.getInstance().getHQData(hqInfo, mainHQMarket, hqcode, 0);

                    String baozjStr = jobj.getAsString("152");
                    if (bQHQQStock || bGZQQStock) {
                        //期权
                        if (!isMMBZ) {
                            //卖方显示保图标
                            contractChiCangItem.setImage_three(PbContractDetailUtil.getBaoIconResId());
                        }
                        if (isValidHQ) {
                            //期权显示期
                            contractChiCangItem.setImage_two(PbContractDetailUtil.getQiIconResId());

                            // The due date is read from field 308 only when option data exists,
                            // and is empty otherwise.
                            String dateStrike = (hqInfo.OptionRecord != null) ? PbViewTools.getStringByFieldID(hqInfo, 308) : "";
                            //到期日
                            contractChiCangItem.setDueDate(dateStrike);

                            int cha = 0;
                            if (hqInfo.OptionRecord != null) {
                                int liveDate = PbHQDataManager.getInstance().getMarketTradeDate(mainHQMarket);
                                cha = PbViewTools.getDaysDruationFromToday(liveDate, hqInfo.OptionRecord.StrikeDate);
                            }

                            //剩余天数
                            contractChiCangItem.setDays(cha);
                            // Days remaining decide the label: for example 5 gives "剩余5天". At 0
                            // the label depends on a real strike date and the side. A negative
                            // value clears it.
                            if (cha > 0) {
                                contractChiCangItem.setDueDays(String.format("剩余%d天", cha));
                            } else if (cha == 0) {
                                if ((hqInfo.OptionRecord != null) && (hqInfo.OptionRecord.StrikeDate > 0)) {
                                    if (isMMBZ) {
                                        //买方0天
                                        contractChiCangItem.setDueDays("剩余0天");
                                    } else {
                                        //卖方，提示等待权利方行权
                                        contractChiCangItem.setDueDays("等待权利方行权");
                                    }
                                } else {
                                    //无到期日
                                    contractChiCangItem.setDueDays("剩余--天");
                                }
                            } else {
                                //负值，不显示天数
                                contractChiCangItem.setDueDays("");
                            }
                            // Margin is shown with two decimals here, only for options with a
                            // valid quote; setBaozhengjin below applies to every row.
                            contractChiCangItem.setBaoZJ(String.format("%.2f", PbSTD.StringToValue(baozjStr)));
                        }
                    }

                    int nPositionIcon = getPositionIconResId((bQHQQStock || bGZQQStock), isMMBZ, jzbz);
                    contractChiCangItem.setImage_one(nPositionIcon);

                    String avgPrice = jobj.getAsString("136");

                    // 持仓成本价
                    String CBJ = jobj.getAsString("139");

                    String showPrice = "";
                    short nPriceDecimal = 0;
                    if (isValidHQ) {
                        nPriceDecimal = hqInfo.PriceDecimal;
                        try {
                            float price = PbSTD.StringToValue(avgPrice);
                            // Same display precision rule as in the push update: quote decimals
                            // plus one. If formatting throws, showPrice stays "".
                            showPrice = String.format("%." + (nPriceDecimal + 1) + "f", price);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a quote, the raw price is shown with trailing zeros trimmed, or
                        // "----" when absent.
                        showPrice = (avgPrice != null && !avgPrice.isEmpty()) ? PbSTD.subZeroAndDot(avgPrice) : "----";
                    }

                    contractChiCangItem.setAveragePrice(showPrice);
                    // The unformatted average and cost prices are kept so
                    // updateContractChicangPush can recompute gains from them later.
                    contractChiCangItem.setOriginalAveragePrice(avgPrice);
                    contractChiCangItem.setOriginalCBJ(CBJ);

                    String yingkui = "";
                    String fykjSub = "";
                    String str = "";
                    String dingShiYingkui = "";

                    //有行情数据，才计算盈亏数据
                    if (isValidHQ) {
                        //先修改盈亏字段
                        String NowPrice = PbViewTools.getStrPriceByFieldNo(5, hqInfo);

                        // The same TAS deduction as in the push update, so the initial gains and
                        // later recomputed gains use the same quantity.
                        int tasNumTemp = PbSTD.StringToInt(tasNum);
                        if (tasNumTemp > 0) {
                            //持仓数量扣除TAS数量
                            int allNum = PbSTD.StringToInt(ccNum);
                            allNum -= tasNumTemp;
                            ccNum = PbSTD.IntToString(allNum);
                        }

                        yingkui = PbTradeDetailUtils.calFloatingGain(isMMBZ, NowPrice, avgPrice, mmslStr, ccNum);
                        yingkui = PbTradeDetailUtils.formatWithDigits(yingkui, 2);

                        String calYkjc = PbTradeDetailUtils.calYingLiJiaCha(isMMBZ, NowPrice, avgPrice);
                        String calFybl = PbTradeDetailUtils.calFYBL(calYkjc, avgPrice);
                        float fykj = PbSTD.StringToValue(calYkjc);
                        calYkjc = String.format("%." + (nPriceDecimal + 1) + "f", fykj);
                        dingShiYingkui = PbTradeDetailUtils.calFloatingGain(isMMBZ, NowPrice, CBJ, mmslStr, ccNum);
                        dingShiYingkui = PbTradeDetailUtils.formatWithDigits(dingShiYingkui, 2);

                        fykjSub = calYkjc;
                        str = calFybl;
                    } else {
                        // Without a quote every gain field is set to "----" rather than left
                        // empty.
                        dingShiYingkui = "----";
                        fykjSub = "----";
                        str = "----";
                        yingkui = "----";
                    }

                    contractChiCangItem.setFDYK(yingkui);
                    contractChiCangItem.setYinlijiacha(fykjSub);
                    contractChiCangItem.setFuyinbili(str);
                    contractChiCangItem.setBaozhengjin(PbTradeDetailUtils.roundDecimal(baozjStr));
                    contractChiCangItem.setDingshifuyin(dingShiYingkui);

                    chicangList.add(contractChiCangItem);
                }
            }
        }
        return chicangList;
    }


    private static int getPingJinFlag(String marketCode, JSONObject jobj) {
        // Field 742 is read only for markets that support the close-today flag; a null field gives
        // 0.
        if (PbTradeData.IsTradeMarketSupportPingJin(marketCode)) {
            String jzbz = jobj.getAsString("742");
            if (jzbz != null) {
                // A non-numeric flag is parsed by PbSTD.StringToInt. Any result other than 1 or 2
                // selects the default icon.
                return PbSTD.StringToInt(jzbz);
            }
        }
        return 0;
    }

    /**
     * Picks one of twelve drawables: option buyer, option seller, futures long or futures short.
     * Flag 1 selects the "zuo" variant, flag 2 the "jin" variant, and any other value the plain
     * icon.
     */
    private static int getPositionIconResId(boolean isQQ, boolean isMMBZ, int jzbz) {
        int resId;
        if (isQQ) {
            if (isMMBZ) {
                switch (jzbz) {
                    case 1:
                        resId = R.drawable.pb_position_quanli_zuo;
                        break;
                    case 2:
                        resId = R.drawable.pb_position_quanli_jin;
                        break;
                    default:
                        resId = R.drawable.pb_position_quanli;
                        break;
                }
            } else {
                switch (jzbz) {
                    case 1:
                        resId = R.drawable.pb_position_yiwu_zuo;
                        break;
                    case 2:
                        resId = R.drawable.pb_position_yiwu_jin;
                        break;
                    default:
                        resId = R.drawable.pb_position_yiwu;
                        break;
                }
            }
        } else {
            if (isMMBZ) {
                switch (jzbz) {
                    case 1:
                        resId = R.drawable.pb_duozuo_qh;
                        break;
                    case 2:
                        resId = R.drawable.pb_duojin_qh;
                        break;
                    default:
                        resId = R.drawable.pb_duocang_qh;
                        break;
                }
            } else {
                switch (jzbz) {
                    case 1:
                        resId = R.drawable.pb_kongzuo_qh;
                        break;
                    case 2:
                        resId = R.drawable.pb_kongjin_qh;
                        break;
                    default:
                        resId = R.drawable.pb_kongcang_qh;
                        break;
                }
            }
        }
        return resId;
    }

    public static boolean getQHStockHQData(PbStockRecord stockRecord, PbCodeInfo stockInfo) {
        // stockInfo is dereferenced before any check, so it must not be null. An empty record,
        // market 0 or an empty code returns false without a lookup.
        short stockMarketID = stockInfo.MarketID;
        String stockCode = stockInfo.ContractID;
        if (null == stockRecord || stockMarketID == 0 || null == stockCode || stockCode.isEmpty()) {
            return false;
        }
        return PbHQDataManager.getInstance().getHQData(stockRecord, stockInfo.MarketID, stockInfo.ContractID, stockInfo.GroupFlag);
    }

    public static boolean getHQStockFromTrade(String strMarketID, String strTradeCode, PbStockRecord stock) {
        if ((TextUtils.isEmpty(strMarketID)) || (TextUtils.isEmpty(strTradeCode))) {
            return false;
        }
        // The conversion writes the HQ code and group into these buffers and returns the HQ market
        // id, which is narrowed to short below.
        StringBuffer mainMarketHQ = new StringBuffer();
        StringBuffer mainCodeHQ = new StringBuffer();
        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarketID, strTradeCode, mainCodeHQ, mainMarketHQ);
        String code = mainCodeHQ.toString();
        String groupFlag = mainMarketHQ.toString();
        PbCodeInfo stockInfo = new PbCodeInfo((short) marketID, code);

        // Only the market id and code feed the lookup; the PbCodeInfo is built with the
        // two-argument constructor.
        return getQHStockHQData(stock, stockInfo);
    }

    //更新持仓
    public static int[] updatePositionStatus(PbTradeData tradeData, PbCodeInfo stockInfo) {
        // Both tradeData and its hold-stock object must be non-null. Only a missing "data" array
        // is handled, by returning all zeros.
        JSONObject jsonObject = tradeData.GetHoldStock();
        // Result layout: [0] buy close, [1] sell close, [2] buy close-today, [3] sell close-today,
        // [4] buy total, [5] sell total.
        int[] ints = new int[6];
        float buyPing = 0;
        float buyPingJin = 0;
        float sellPing = 0;
        float sellPingJin = 0;
        float buyTotal = 0;
        float sellTotal = 0;
        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        if (null == jsonArray) {
            //无持仓数据
            return ints;
        }

        String tdMarketID = getTradeMarketCode(stockInfo);
        String tdCode = getTradeStockCode(stockInfo);

        // Without a trade market or code nothing can match, so the zero array is returned.
        if (TextUtils.isEmpty(tdCode) || TextUtils.isEmpty(tdMarketID)) {
            //获取不到交易市场或交易代码
            return ints;
        }

        for (int index = 0; index < jsonArray.size(); index++) {
            JSONObject jobj = (JSONObject) jsonArray.get(index);
            String marketCode = jobj.getAsString("54");
            String trCode = jobj.getAsString("63");
            String tbbzStr = jobj.getAsString("119");

            // Only speculative rows are counted. Hedge and other positions never enter any slot.
            if (!PbDataTools.isSpeculation(tbbzStr)) {
                //非投机仓不统计
                continue;
            }

            // Fields 54 and 63 are dereferenced without null checks, so every row is expected to
            // carry a market and a code.
            if (marketCode.equalsIgnoreCase(tdMarketID) && trCode.equalsIgnoreCase(tdCode)) {

                String mmbzStr = jobj.getAsString("112");
                float mmbz = PbSTD.StringToValue(mmbzStr);
                String mmslStr = jobj.getAsString("135");
                int mmsl = (int) PbSTD.StringToValue(mmslStr);
                String kppcr_num_str = jobj.getAsString("137");

                // The default '1' sends rows without a close-today flag, or from markets that lack
                // it, into the plain close counters.
                char chr = '1';

                if (PbTradeData.IsTradeMarketSupportPingJin(marketCode)) {
                    String jzbz = jobj.getAsString("742");
                    if (jzbz != null && !jzbz.isEmpty()) {
                        chr = jzbz.charAt(0);
                    }
                }

                // Here a non-zero field 112 counts as the buy side. Field 137 feeds the close
                // slots and field 135 the totals. For example, a row with 112 = 1, 742 = "2", 137
                // = "4" and 135 = "5" adds 4 to buyPingJin and 5 to buyTotal.
                if (mmbz != 0) {
                    if (chr == '2') {
                        buyPingJin += (int) PbSTD.StringToValue(kppcr_num_str);
                    } else {
                        buyPing += (int) PbSTD.StringToValue(kppcr_num_str);
                    }
                    buyTotal += mmsl;
                } else {
                    if (chr == '2') {
                        sellPingJin += (int) PbSTD.StringToValue(kppcr_num_str);
                    } else {
                        sellPing += (int) PbSTD.StringToValue(kppcr_num_str);
                    }
                    sellTotal = sellTotal + mmsl;
                }
            }
        }

        //买平
        ints[0] = (int) buyPing;
        //卖平
        ints[1] = (int) sellPing;
        //买平今
        ints[2] = (int) buyPingJin;
        //卖平今
        ints[3] = (int) sellPingJin;
        //买总持
        ints[4] = (int) buyTotal;
        //卖总持
        ints[5] = (int) sellTotal;
        return ints;
    }

    //无持仓
    public static boolean isNOCC(int[] ints) {
        //买总持
        int totalBuy = ints[4];
        //卖总持
        int totalSell = ints[5];
        if ((totalBuy == 0) && (totalSell == 0)) {
            //无持仓
            return true;
        }
        return false;
    }

    //全买平
    public static boolean isTotalBuyPing(int[] ints) {
        //买总持
        int totalBuy = ints[4];
        //卖总持
        int totalSell = ints[5];
        if (totalBuy > 0 && totalSell == 0) {
            return true;
        }
        return false;
    }

    //全卖平
    public static boolean isTotalSellPing(int[] ints) {
        //买总持
        int totalBuy = ints[4];
        //卖总持
        int totalSell = ints[5];
        if (totalSell > 0 && totalBuy == 0) {
            return true;
        }
        return false;
    }

    //锁仓
    public static boolean isSuoChange(int[] ints) {
        //买总持
        int totalBuy = ints[4];
        //卖总持
        int totalSell = ints[5];
        if (totalSell > 0 && totalBuy > 0) {
            return true;
        }
        return false;
    }

//</editor-fold>

}
