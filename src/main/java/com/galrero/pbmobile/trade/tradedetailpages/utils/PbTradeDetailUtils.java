/*
 * Static helpers for trade detail screens. They turn trade records, which are JSON objects keyed
 * by numeric field ids, into display text: prices, direction words with theme colors, order type
 * suffixes and masked accounts. They also compute gain, price spread, ratio and market value
 * figures with BigDecimal or double arithmetic, and check a price against a minimum tick. The last
 * method builds the option holdings list from the current trade data and asks for quotes when
 * needed. The date format and the per-digit DecimalFormat cache are static, created on first use
 * and reused by later calls.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Description: 工具类
 */

public final class PbTradeDetailUtils {
    public final static int PUSHED_DATA_PROCESSED_FIN = -555;
    public final static int STOCK_INFO_UPDATED = -666;
    /**
     * Pattern "yyyy-MM-dd"; initDateFormat creates it on first use, and both getDaysFromDates
     * overloads share it.
     */
    private static SimpleDateFormat dateFormat;
    /**
     * Cache of DecimalFormat instances keyed by decimal digit count, filled lazily by
     * getDecimalFormat.
     */
    static SparseArray<DecimalFormat> decimalFormats;

    /**
     * Only static members are used, so instances are blocked.
     */
    private PbTradeDetailUtils(){}

    /**
     * A null list and a list of size 0 both count as empty.
     */
    public static boolean isListEmpty(List list) {
        return list == null || (list.size() < 1);
    }

    public static boolean isListEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Converts the trade market and code to quote market and code, then looks up the name table
     * entry. It returns false when the contract is unknown; otherwise its group flag decides,
     * through PbDataTools.isStockQHQiQuan or isStockGZQiQuan.
     */
    public static boolean isFutureOrOption(String tradeMarket, String stockCode) {
        StringBuffer hqCode = new StringBuffer();
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, stockCode, hqCode, null);
        String hqCodeStr = hqCode.toString();
        PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
        // 获取合约标识
        PbNameTableItem nameTableItem = hqDataManager.getNameTableItem((short) market,
                hqCodeStr);
        if (nameTableItem == null){
            return false;
        }
        short pzid = nameTableItem.GroupFlag;
        return PbDataTools.isStockQHQiQuan(market, pzid) || PbDataTools.isStockGZQiQuan(market, pzid);
    }

    /**
     * @param price                 价格
     * @param digits                保留小数位数
     */
    public static String formatWithDigits(final String price, final int digits) {

        String result;
        // The checks run in this order: empty input gives "". Negative digits or a non-numeric
        // string return the input unchanged. A numeric zero gives "0.00" whatever the digit count,
        // so "0.000" with 3 digits still gives "0.00". Zero digits truncate through roundDecimal,
        // so "12.9" gives "12". Any other case uses the cached pattern, so "3.14159" with 2 digits
        // gives "3.14".
        if (TextUtils.isEmpty(price)){
            result = "";
        } else if (digits < 0 || !isNumeric(price) || price.equalsIgnoreCase("null")) {
            result = price;
        } else if (PbSTD.StringToValue(price) == 0f) {
            result = "0.00";
        }else{
            try {
                if (digits == 0){
                    result = roundDecimal(price);
                }else {
                    // 小数位数
                    DecimalFormat format = getDecimalFormat(digits);
                    result = format.format(PbSTD.StringToDouble(price));
                }
            } catch(Exception e){
                // If parsing or formatting throws, the raw input is shown rather than nothing.
                result = price;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only reached with digits above zero, because formatWithDigits sends zero to roundDecimal.
     * The pattern is "0." followed by that many zeros, so 3 gives "0.000". That always prints
     * exactly three decimals with at least one integer digit.
     */
    private static DecimalFormat getDecimalFormat(int digits){
        if (decimalFormats == null){
            decimalFormats = new SparseArray<>();
        }
        DecimalFormat format = decimalFormats.get(digits);
        if (format != null){
            return format;
        }
        String pattern = "0.";
        for (int i = 0;i < digits; i++){
            pattern += "0";
        }
        format = new DecimalFormat(pattern);
        decimalFormats.put(digits, format);
        return format;
    }

    /**
     * Sorts the deal list in place by date field "116" and then time field "66", delegating to
     * PbDataTools.sortListByKey.
     */
    public static void sortDealListByTime(JSONArray originArray){
        sortByKeys(originArray, "116", "66");
    }

    /**
     * 按 [date][time] 进行排序
     */
    private static void sortByKeys(JSONArray originArray, String dateKey, String timeKey){
        PbDataTools.sortListByKey(originArray, dateKey, timeKey, false);
    }

    private static void sortWith(JSONArray originArray, Comparator<Object> comparator){
        Collections.sort(originArray, comparator);
    }

    // end 成交单时间排序

    /**
     * 获取两个日期相差的天数
     * @param fromDate 起始日期
     * @param toDate   结束日期
     * @return         fromDate 减去 toDate 的天数（整天，仅计算到日，未计算时分秒），如果解析失败，返回-1
     */
    public static int getDaysFromDates(final String fromDate, final String toDate) {
        // Subtracts the millisecond times, divides by a day's length with truncation toward zero,
        // then negates. The result is fromDate minus toDate: a fromDate three days after toDate
        // gives 3. Any parse failure returns -1.
        long result = -1;
        try {
            initDateFormat();
            Date fromDateObj = dateFormat.parse(fromDate);
            Date toDateObj = dateFormat.parse(toDate);
            long from = fromDateObj.getTime();
            long to = toDateObj.getTime();
            result = (to - from) / 1000 / (60 * 60 * 24);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -(int)result;
    }

    /**
     * Today's date is formatted to the same pattern first, so the time of day is dropped before
     * the comparison. A fromDate one day after today gives 1.
     */
    public static int getDaysFromDates(final String fromDate) {
        initDateFormat();
        String currentDate = dateFormat.format(new Date());
        return getDaysFromDates(fromDate, currentDate);
    }


    private static void initDateFormat(){
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
    }

    /**
     * Accepts an optional minus, one or more digits, an optional dot and more optional digits. So
     * "12", "-3." and "0.50" pass, while ".5", "+1", "1e3" and text with spaces fail. The pattern
     * is compiled again on every call.
     */
    public static boolean isNumeric(final String value) {
        if (TextUtils.isEmpty(value)){
            return false;
        }
        //  匹配浮点数
        String pattern = "-?[0-9]+\\.?[0-9]*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros, so "1234567.5"
     * gives "1,234,567.5".
     */
    public static String formatCurrency(final String value) {
        DecimalFormat format = new DecimalFormat("#,###.##");
        return format.format(PbSTD.StringToDouble(value));
    }

    public static void hideSoftInputMethod(EditText editText, Activity activity) {
        // Setting TYPE_NULL stops the field from raising the keyboard again on later focus. The
        // change stays on the EditText after this call.
        editText.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() == true) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * @param jsonObject ：交易数据可能为成交列表、委托单列表、撤单单列表
     */
    public static int getMarketInfoFromTradeInfo(JSONObject jsonObject, StringBuffer sbHQCode, StringBuffer sbHQName) {
        // Returns 0 when either builder is null, or when code field "63" or market field "54" is
        // empty. Otherwise the conversion fills sbHQCode and sbHQName and its market id is
        // returned.
        if (sbHQCode == null || sbHQName == null){
            return 0;
        }

        int marketID = 0;
        String stockCode = jsonObject.getAsString("63");
        String tradeMarket = jsonObject.getAsString("54");

        if (!TextUtils.isEmpty(stockCode) && !TextUtils.isEmpty(tradeMarket)) {
            marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, stockCode, sbHQCode, sbHQName);
        }
        return marketID;
    }

    public static String getTransactionType(final String transactionCode) {

        // Maps the open/close flag to its label. Any other value, null included, gives an empty
        // string, so callers show only the buy or sell word.
        String result ;
        if (String.valueOf('0').equalsIgnoreCase(transactionCode)) { // '0' = '开'
            result = "开";
        } else if (String.valueOf('1').equalsIgnoreCase(transactionCode)) { // '1' = '平'
            result = "平";
        } else if (String.valueOf('2').equalsIgnoreCase(transactionCode)) { // '2' = 平今
            result = "平今";
        } else if (String.valueOf('4').equalsIgnoreCase(transactionCode)) { // '4' = 强平
            result = "强平";
        } else{
            result = "";
        }
        return result;
    }

    /**
     * 展示交易数据的方向（包括买卖方向、开平方向）
     */
    public static void setTextViewDirection(TextView textView, JSONObject tradeData) {
        if (textView == null || tradeData == null){
            return;
        }
        textView.setText(getTradeDirection(tradeData, textView.getContext()));
    }

    /**
     * Any buy/sell code other than "0", null included, counts as a sell. Text is the buy or sell
     * word plus the open/close label, so codes "0" and "1" give "买平". In WP login mode the whole
     * text becomes "买入" or "卖出" instead. Buys take the theme up color and sells the down color.
     */
    public static CharSequence getTradeDirection(JSONObject tradeData, Context context){

        boolean isBuy = true;

        String bsCode = tradeData.getAsString("112");
        String pjCode = tradeData.getAsString("117");
        String transaction = getTransactionType(pjCode);

        String direction ;
        if (String.valueOf('0').equalsIgnoreCase(bsCode)) { // '0' = 买入
            direction = "买";
            isBuy = true;
        } else {
            direction = "卖";
            isBuy = false;
        }
        // 获取当前主题的颜色
        PbThemeManager themeManager = PbThemeManager.getInstance();
        int mainColor = isBuy ? themeManager.getUpColor() : themeManager.getDownColor();

        String content = direction + transaction;
        if (PbGlobalData.getInstance().isWPLogin()){
            content = isBuy ? "买入" : "卖出";
        }

        SpannableString ss = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(mainColor);

        // The span covers the whole text, from 0 to its length.
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 获取买卖方向文本（包含买入、卖出、开、平）,买卖方向目前包括：开多（买入 + 开， 多头开仓）、开空（卖出 + 开，空头开仓）、平多（卖出 + 平，多头平仓），平空（买入 + 平，空头平仓）
     */
    public static String getTradeDirection(JSONObject tradeData){
        // Same text rules as the colored overload but returns a plain String. In WP login mode the
        // suffix is "入" or "出" in place of the open/close label.
        String bsCode = tradeData.getAsString("112");
        String pjCode = tradeData.getAsString("117");
        String transaction = getTransactionType(pjCode);

        String direction = transaction;
        if (String.valueOf('0').equalsIgnoreCase(bsCode)) { // '0' = 买入
            direction = "买" + (PbGlobalData.getInstance().isWPLogin() ? "入" : transaction);
        } else {
            direction = "卖" + (PbGlobalData.getInstance().isWPLogin() ? "出" : transaction);
        }
        return direction;
    }

    /**
     * Only field "112" decides: "0" gets the up color, any other value the down color.
     */
    public static int getTradeDirectionColor(JSONObject tradeData){
        String bsCode = tradeData.getAsString("112");
        if (String.valueOf('0').equalsIgnoreCase(bsCode)) { // '0' = 买入
            // 返回上涨的颜色
            return PbThemeManager.getInstance().getUpColor();
        }else{
            // 返回下跌的颜色
            return PbThemeManager.getInstance().getDownColor();
        }
    }

    /**
     * @param tradeData  交易数据
     * @param directionBuilder  买卖方向对应字符串
     * @return  买卖方向对应的颜色
     */
    public static int getTradeDirection(JSONObject tradeData, StringBuilder directionBuilder){
        // A null builder returns -1 and appends nothing. Otherwise the direction text is appended
        // to the builder, for example codes "1" and "0" give "卖开", and the color is returned. This
        // lets a caller get text and color in one call.
        if (directionBuilder == null){
            return -1;
        }
        boolean isBuy = true;
        String bsCode = tradeData.getAsString("112");
        String pjCode = tradeData.getAsString("117");
        String transaction = getTransactionType(pjCode);

        String direction;
        if (String.valueOf('0').equalsIgnoreCase(bsCode)) { // '0' = 买入
            direction = "买";
            isBuy = true;
        } else {
            direction = "卖";
            isBuy = false;
        }

        // 获取交易颜色
        PbThemeManager themeManager = PbThemeManager.getInstance();
        int mainColor = isBuy ? themeManager.getUpColor() : themeManager.getDownColor();

        if (PbGlobalData.getInstance().isWPLogin()){
            transaction = isBuy ? "入" : "出";
        }

        directionBuilder.append(direction);
        directionBuilder.append(transaction);

        return mainColor;
    }

    /**
     * @param marketID  市场id
     * @param stockCode 合约code
     * @return 合约小数位数, -1 为无效
     */
    public static int getMarketReservedDecimal(int marketID, String stockCode) {
        // Returns -1 for a negative market id, an empty code or a contract missing from the name
        // table. Otherwise it returns the table's PriceDecimal.
        int result = -1;
        if (marketID < 0 || TextUtils.isEmpty(stockCode)) {
            return result;
        }
        PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
        PbNameTableItem nameTableItem = hqDataManager.getNameTableItem(
                (short) marketID, stockCode);
        if (nameTableItem != null) {
            // 显示保留小数位
            result = nameTableItem.PriceDecimal;
        }
        return result;
    }

    /**
     * Order price field "129" is formatted to priceDecimal digits, or passed through
     * PbSTD.subZeroAndDot when priceDecimal is negative. An empty result shows "----". A missing
     * price type "40" returns that price. Type "2" is a limit order: with time-in-force "41" equal
     * to IOC, volume condition "42" adds " FOK" for CV or " FAK" for AV. So "3500.0" with one
     * digit, IOC and CV gives "3500.0 FOK".
     */
    public static String getPrice(JSONObject tradeData, int priceDecimal){

        String price = "----";

        if (tradeData == null){
            return price;
        }

        String priceType = tradeData.getAsString("40");
        String timeInForce = "";
        String limitType = "";
        String result = "";
        String OrderPrice = tradeData.getAsString("129");
        String realPrice = "";
        if (priceDecimal > -1){
            // 保留小数位数
            realPrice = formatWithDigits(OrderPrice, priceDecimal);
        }
        else{
            // 返回原价格
            realPrice = PbSTD.subZeroAndDot(OrderPrice);
        }
        price = TextUtils.isEmpty(realPrice) ? price : realPrice;
        if (TextUtils.isEmpty(priceType)){
            return  price;
        }
        timeInForce = tradeData.getAsString("41");
        limitType = tradeData.getAsString("42");

        if (priceType.equalsIgnoreCase(String.valueOf('2'))) {    // 限价单
            if (String.valueOf(PbJYDefine.POBO_TRADE_TC_IOC).equalsIgnoreCase(timeInForce)) {
                if (String.valueOf(PbJYDefine.POBO_TRADE_VC_CV).equalsIgnoreCase(limitType)) {
                    result = "FOK";
                } else if (String.valueOf(PbJYDefine.POBO_TRADE_VC_AV).equalsIgnoreCase(limitType)) {
                    result = "FAK";
                }
            }
        } else { // 否则为市价单
            // Any other non-empty price type is shown as market price, and the order price is
            // dropped.
            return "市价";
        }
        if (!TextUtils.isEmpty(result)){
            price += " " + result;
        }
        return price;
    }

    /**
     * Truncates rather than rounds: it keeps the text before the dot, so "12.99" gives "12" and
     * "-0.5" gives "-0". Empty or non-numeric input gives "----".
     */
    public static String roundDecimal(String price){
        if (TextUtils.isEmpty(price) || !isNumeric(price)){
            return "----";
        }
        String result = price;
        if (price.indexOf(".") > 0){
            String[] priceItems = price.split("\\.");
            result = priceItems[0];
        }
        return result;
    }

    /**
     * @param isBuy 是否买入
     * @param matchPrice  成交混交价格
     * @param kdPrice  K对价
     * @param totalQty 总数量
     * @param priceMulti   100的倍数
     */
    public static String calFloatingGain(boolean isBuy, String matchPrice, String kdPrice, String totalQty, String priceMulti){
        // Gain is (match − kd) for a buy or (kd − match) for a sell, times quantity, times
        // multiplier, in exact BigDecimal arithmetic. A buy at 105.5 against 100 with quantity 2
        // and multiplier 10 gives "110.0". Any null or unparsable argument leaves "--".
        String result = "--";
        try {
            BigDecimal bdMatchPrice = new BigDecimal(matchPrice);
            BigDecimal bdKdPrice = new BigDecimal(kdPrice);
            BigDecimal bdTotal = new BigDecimal(totalQty);
            BigDecimal bdPriceMulti = new BigDecimal(priceMulti);
            BigDecimal amount = isBuy ? bdMatchPrice.subtract(bdKdPrice) : bdKdPrice.subtract(bdMatchPrice);
            amount = amount.multiply(bdTotal);
            amount = amount.multiply(bdPriceMulti);
            result = amount.toPlainString();
        }catch (Exception e){

        }
        return result;
    }

    /**
     * 盈利价差 (现价为成交混交价格 / 建仓价)
     * @param isBuy  是否买入
     * @param matchPrice  成交混交价格
     * @param kdPrice  K对价
     */
    public static String calYingLiJiaCha(boolean isBuy, String matchPrice, String kdPrice){
        String result = "--";
        // A kd price that PbSTD.StringToDouble reads as 0 gives "--" before any BigDecimal
        // parsing.
        if (PbSTD.StringToDouble(kdPrice) == 0){
            return result;
        }
        try {
            BigDecimal bdMatchPrice = new BigDecimal(matchPrice);
            BigDecimal bdKdPrice = new BigDecimal(kdPrice);
            // The sign follows the side: a sell with match 98.2 and kd 100 gives "1.8". Parse
            // failures leave "--".
            BigDecimal amount = isBuy ? bdMatchPrice.subtract(bdKdPrice) : bdKdPrice.subtract(bdMatchPrice);
            result = amount.toPlainString();
        }catch (Exception e){
        }
        return result;
    }

    // 返回比例（例如0.1， 转换之后为 10.00%）
    public static String calFYBL(String total, String clist){
        String result = "--";
        try {
            // Only the divisor loses its sign, so the percentage keeps the sign of total. Any
            // unparsable input leaves "--".
            BigDecimal bdTotal = new BigDecimal(total);
            BigDecimal bdClist = new BigDecimal(clist);
            bdClist = bdClist.abs();
            // The quotient keeps 5 decimals: total "9.2" and clist "-5790" give 0.00159, shown as
            // "0.16%". A zero clist throws, which yields "--".
            BigDecimal bdFybl = bdTotal.divide(bdClist, 5, BigDecimal.ROUND_HALF_DOWN);
            double value = bdFybl.doubleValue();
            value *= 100;
            result = String.format("%.2f%s", value, "%");
        }catch (Exception e){
        }

        return result;
    }

    /**
     * @param isBuy
     * @param matchPrice   成交混交价格
     * @param priceMulti    100的倍数
     * @param clist   持仓数量
     */
    public static double calShiZhi(boolean isBuy, String matchPrice, int priceMulti, String clist){
        // Price × multiplier × quantity, negated for a sell: a sell of "3" at "10.5" with
        // multiplier 100 gives -3150.0.
        double result = 0;
        result = PbSTD.StringToDouble(matchPrice);
        result = result * priceMulti * PbSTD.StringToInt(clist);
        result = isBuy ? result * 1 : result * (-1);
        return result;
    }

    /**
     * 盈利价差 (现价为成交混交价格 / 建仓价)
     * @param isBuy  是否买入
     * @param newPrice  成交混交价格（最新价）
     * @param kdPrice  K对价（成本价）
     */
    public static String calFloatingGainPercent(boolean isBuy, String newPrice, String kdPrice){

        // Unlike the other calculators, a null or non-numeric price is not caught here and throws
        // to the caller.
        BigDecimal bdKdPrice = new BigDecimal(kdPrice);

        // A zero cost price returns "-" so the division below never divides by zero.
        if (bdKdPrice.compareTo(BigDecimal.ZERO) == 0)
            return "-";

        BigDecimal bdNewPrice = new BigDecimal(newPrice);
        BigDecimal earnPrice = isBuy ? bdNewPrice.subtract(bdKdPrice) : bdKdPrice.subtract(bdNewPrice);
        earnPrice = earnPrice.multiply(new BigDecimal(100));
        // The difference is multiplied by 100 first, then divided to two decimals, rounding half
        // up. A buy with new price 110 and cost 100 gives "10.00"; a sell with the same prices
        // gives "-10.00".
        BigDecimal earnPercent = earnPrice.divide(bdKdPrice, 2, BigDecimal.ROUND_HALF_UP);
        return earnPercent.toPlainString();
    }



    /**
     * @return true为价格匹配，否则返回false
     */
    public static boolean isPriceMatchMinPriceStep(String srcPrice, String minPriceStep){
        // An empty price never matches, while an empty step accepts any price.
        if (TextUtils.isEmpty(srcPrice)){
            return false;
        }
        if (TextUtils.isEmpty(minPriceStep)){
            return true;
        }

        boolean result = false;
        srcPrice = PbSTD.subZeroAndDot(srcPrice);
        minPriceStep = PbSTD.subZeroAndDot(minPriceStep);
        int srcDecimalPointIndex = srcPrice.indexOf(".");
        int decimalPointIndex = minPriceStep.indexOf(".");
        int srcDecimalCount = 0;
        int priceStepDecimalCount = 0;
        if (srcDecimalPointIndex >= 0){
            srcDecimalCount = srcPrice.length() - srcDecimalPointIndex - 1;
        }
        if (decimalPointIndex >= 0){
            priceStepDecimalCount = minPriceStep.length() - decimalPointIndex - 1;
        }
        // A price with more decimals than the step cannot be a multiple of it, so "3.155" against
        // "0.05" fails here.
        if (srcDecimalCount > priceStepDecimalCount){
            return false;
        }
        // Past the check above, this always equals the step's decimal count.
        int maxDecimalCount = Math.max(srcDecimalCount, priceStepDecimalCount);
        if (maxDecimalCount > 0){
            // 浮点数
            double scale = (Math.pow(10, maxDecimalCount));
            // Both values are scaled to whole numbers, with +0.5 to absorb floating error. With
            // step "0.05", price "3.15" gives 315 % 5 == 0 and matches, while "3.17" leaves 2 and
            // fails. A step that scales to 0 accepts any price.
            long longSrcPrice = (long)((PbSTD.StringToValue(srcPrice) * scale) + 0.5);
            long longPriceStep = (long)((PbSTD.StringToValue(minPriceStep) * scale) + 0.5);
            result = longPriceStep == 0 || (longSrcPrice % longPriceStep == 0);
        }else{
            // 整数
            long longSrcPrice = PbSTD.StringToLong(srcPrice);
            long longPriceStep = PbSTD.StringToLong(minPriceStep);
            result = longPriceStep == 0 || (longSrcPrice % longPriceStep == 0);
        }
        return result;
    }

    /**
     * Error types: 0 counterparty price, 1 latest price, 30 limit price, 2 queue price; any other
     * type asks for a correct price. Direction '1' names the best bid for type 0 but the best ask
     * for type 2, and '0' is the reverse. So (0, '0') gives "委托提交失败:缺少对手价(卖一)".
     */
    public static String getTradePriceErrorMsg(int errorType, char direction) {
        StringBuilder builder = new StringBuilder();
        builder.append("委托提交失败:缺少");
        if (errorType == 0) {
            if (direction == '1') {
                builder.append("对手价(买一)");
            } else if (direction == '0') {
                builder.append("对手价(卖一)");
            } else {
                builder.append("对手价");
            }
        } else if (errorType == 1) {
            builder.append("最新价");
        } else if (errorType == 30) {
            builder.append("停板价");
        } else if (errorType == 2) {
            if (direction == '0') {
                builder.append("挂单价(买一)");
            } else if (direction == '1') {
                builder.append("挂单价(卖一)");
            } else {
                builder.append("挂单价");
            }
        }else{
            builder.append("正确的价格");
        }
        return builder.toString();
    }

    public static String secrityAccount(String account) {
        // Null, empty and one-character accounts come back unchanged.
        if (TextUtils.isEmpty(account) || account.length() == 1) {
            return account;
        }
        String result = account;
        String tradeAccount = PbGlobalData.getInstance().readFromConfigCenter("appSetting", "fullTradeAccount");
        // Config setting "fullTradeAccount" equal to "1" turns masking off.
        if (!TextUtils.isEmpty(tradeAccount) && tradeAccount.equalsIgnoreCase("1")) {
            return result;
        }
        // Accounts of length five or more pass 2 and 2 to PbViewTools.getStarString, and three or
        // four characters pass 1 and 1. Two-character accounts fall through unchanged.
        int len = result.length();
        if (len >= 5) {
            result = PbViewTools.getStarString(result, 2, 2, null);
        } else if (len > 2) {
            result = PbViewTools.getStarString(result, 1, 1, null);
        }
        return result;
    }

    /**
     *  计算持仓列表
     */
    public static ArrayList<PbFutureOption> detailCCDataAndRequest(){

        // Returns null when there is no current trade data, no holdings object or no "data" array.
        // Each holding is converted to quote code info, and only futures options and GZ options
        // are kept. When any are kept, quotes are requested for them and the list is returned.
        // Otherwise the money record is updated and null is returned, so null covers both the
        // missing-data case and the case of no options.
        PbLog.d("TradeMoney", "detailCCDataAndRequest start");
        // 存储所有还需要进行请求行情的合约代码信息
        ArrayList<PbCodeInfo> requestCodeList = new ArrayList<>();

        ArrayList<PbFutureOption> result = new ArrayList<>();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null){
            return null;
        }
        JSONObject holdStockData = tradeData.GetHoldStock();
        if (holdStockData == null){
            return null;
        }

        JSONArray holdStockArray = (JSONArray) holdStockData.get("data");
        if (holdStockArray == null){
            return null;
        }

        // Walks the array from its end, so the returned list is in reverse array order.
        for (int i = holdStockArray.size() - 1; i >= 0; i--) {
            // 遍历每一条持仓数据
            JSONObject info = (JSONObject) holdStockArray.get(i);
            String stockCode = info.getAsString("63");
            String marketCode = info.getAsString("54");
            PbCodeInfo codeInfo = null;
            if (tradeData != null) {
                codeInfo = tradeData.getHQCodeInfoFromTrade(marketCode,
                        stockCode);
            }
            // 获取行情本地合约信息
            if (codeInfo != null) {
                // 行情市场信息，行情代码
                short market = codeInfo.MarketID;

                String marketLetter = codeInfo.ContractID;
                PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
                // 获取合约类型
                short pzid = 0;
                PbNameTableItem nameTableItem = hqDataManager.getNameTableItem(
                        market, marketLetter);
                if (nameTableItem != null) {
                    pzid = nameTableItem.GroupFlag;
                }
                boolean isQHQiQuan = PbDataTools
                        .isStockQHQiQuan(market, pzid);
                boolean isGZQiQuan = PbDataTools
                        .isStockGZQiQuan(market, pzid);

                if(isQHQiQuan || isGZQiQuan) {
                    // 只获取期权数据行情信息
                    requestCodeList.add(codeInfo);
                    // Contract multiplier taken from trade data for the original trade market and
                    // code.
                    int hycs = tradeData.getHYCS(marketCode, stockCode);

                    PbFutureOption addOption = new PbFutureOption();
                    addOption.setHqMarket(market);
                    addOption.setHqCode(marketLetter);
                    addOption.setGroupFlag(pzid);
                    addOption.setMSSL(hycs);
                    addOption.setQHQQ(isQHQiQuan);
                    addOption.setGZQQ(isGZQiQuan);
                    // Marks a buy when field "112" parses to 0.
                    addOption.setMMBZ(PbSTD.StringToValue(info.getAsString("112")) == 0);
                    // Held quantity "135" and available quantity "137" are parsed as values and
                    // truncated to int before becoming strings, so "12.0" gives "12".
                    addOption.setCcNum(PbSTD.IntToString((int)PbSTD.StringToValue(info.getAsString("135"))));
                    addOption.setKyNum(PbSTD.IntToString((int)PbSTD.StringToValue(info.getAsString("137"))));
                    result.add(addOption);
                }
            }
        }
        if (requestCodeList.size() > 0) {
            PbLog.d("TradeMoney", "detailCCDataAndRequest requestQueryQuotation num=" + requestCodeList.size());
            // 启动行情请求
            PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
            // Returns right after the request, so the money update below runs only when no option
            // needs quotes.
            hqDataManager.requestQueryQuotation(requestCodeList);
            return result;
        }
        // 无需请求行情时直接更新资金数据
        JSONObject moneyData = tradeData.GetMoney();
        if (moneyData != null) {
            JSONArray moneyArray = (JSONArray) moneyData.get("data");
            if (moneyArray != null && moneyArray.size() > 0) {
                JSONObject info = (JSONObject) moneyArray.get(0);
                if (info != null) {
                    // Copies field "7129" into "1109" on the first money record only.
                    info.put("1109",
                            info.getAsString("7129"));
                }
            }
        }
        // SetMoney is called even when moneyData is null.
        tradeData.SetMoney(moneyData);
        return null;
    }
}
