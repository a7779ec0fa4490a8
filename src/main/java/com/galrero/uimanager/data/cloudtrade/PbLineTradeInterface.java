/*
 * Turns server JSON into lists of line-trade and stop-loss/take-profit models, and builds and
 * submits a cloud condition order from a locally stored template. The three parse methods read
 * top-level fields directly and call parseJsonField to re-parse a field whose value is JSON text.
 * requestYunTJDWithCID runs its checks in a fixed order: connection id, login, bound account, then
 * template. Only after all of them pass does it fill the template and hand it to
 * PbBindAccountManager, to post a new order or put a revised one. All members are static and the
 * class keeps no state between calls.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

/**
 * 画线交易请求接口
 */

public class PbLineTradeInterface {

    //画线交易主体
    //==================================================================================================================
    /**
     * 本地解析 条件单列表
     * @param code 合约代码
     * @param items 服务器返回的数据
     * @return 条件单列表
     */
    public static List<Object> parseLineTrades(String code, JSONArray items){
        // The result is never null; callers get an empty list when there is nothing to show.
        List<Object> modelList = new ArrayList<Object>();
        if(items == null || items.size() == 0){
            //没有数据, 直接返回
            return modelList;
        }
        // Only the first array element is read, so this method returns at most one model however
        // many items the server sends.
        JSONObject jsonObject = (JSONObject) items.get(0);
        if(jsonObject == null){
            return modelList;
        }
        PbLineTradeModel model = new PbLineTradeModel();
        model.id = jsonObject.getAsString("id");
        model.userId = jsonObject.getAsString("userId");
        model.bindId = jsonObject.getAsString("bindId");
        model.type = jsonObject.getAsString("type");
        model.subType = jsonObject.getAsString("subType");
        model.status = jsonObject.getAsString("status");
        model.source = jsonObject.getAsString("source");
        model.createUser = jsonObject.getAsString("createUser");
        model.contractName = jsonObject.getAsString("contractname");
        //解析 条件单json数据
        JSONObject conditionJsonObj = parseJsonField(jsonObject, "conditionValue");
        if(conditionJsonObj != null){
            //条件单名称
            model.tjdName = conditionJsonObj.getAsString("Name");
            //合约列表
            JSONArray contracts = (JSONArray) conditionJsonObj.get("Contracts");
            if(contracts != null && contracts.size() > 0){
                // Only the first contract entry supplies the market and code, and the filter at
                // the end uses that code.
                JSONObject contractsObj = (JSONObject) contracts.get(0);
                if(contractsObj != null){
                    model.tradeMarket = contractsObj.getAsString("ExchangeCode");
                    model.tradeCode = contractsObj.getAsString("ContractCode");
                }
            }
            //条件单有效时间
            model.timeCondition = PbSTD.StringToInt(conditionJsonObj.getAsString("TimeCondition"));
            //判断条件列表
            JSONArray conditionList = (JSONArray) conditionJsonObj.get("ConditionList");
            if(conditionList != null && conditionList.size() > 0){
                // Only the first condition is read; its Price object gives the trigger value and
                // operator, both kept as strings.
                JSONObject conditionObj = (JSONObject) conditionList.get(0);
                if(conditionObj != null){
                    JSONObject priceObj = (JSONObject) conditionObj.get("Price");
                    if(priceObj != null){
                        model.value = priceObj.getAsString("Value");
                        model.operator = priceObj.getAsString("Operator");
                    }
                }
            }
            //执行条件单下单
            JSONObject orderActionObj = (JSONObject) conditionJsonObj.get("OrderAction");
            // The order fields sit three levels deep (OrderAction, SmartOrder, Order); if any
            // level is absent, every order field is skipped together.
            if(orderActionObj != null){
                JSONObject smartOrderObj = (JSONObject) orderActionObj.get("SmartOrder");
                if(smartOrderObj != null){
                    JSONObject orderObj = (JSONObject) smartOrderObj.get("Order");
                    if(orderObj != null){
                        //下单的数量
                        model.volume = PbSTD.StringToInt(orderObj.getAsString("Volume"));
                        //下单方向
                        model.direction = orderObj.getAsString("Direction");
                        //开平标志
                        model.kpbz = orderObj.getAsString("OffsetFlag");
                        //限价
                        model.limitPriceType = orderObj.getAsString("LimitPriceType");
                        //限价价格
                        model.limitPrice = orderObj.getAsString("LimitPrice");
                        //限价偏移刻度
                        model.limitPriceOffset = PbSTD.StringToInt(orderObj.getAsString("LimitPriceOffset"));
                    }
                }
            }
        }
        //判断是否是当前选中的合约
        if(model.tradeCode.equalsIgnoreCase(code)){
            modelList.add(model);
        }

        return modelList;
    }

    /**
     * 解析 止损价格信息
     */
    public static List<Object> parseSimpleInfo(JSONArray items){
        // One model per item with a parsable cache field, in order; each item's cache field is
        // itself a JSON string that is parsed again.
        List<Object> modelList = new ArrayList<Object>();
        // Null or empty input gives an empty list.
        if(items != null && items.size() > 0){
            Iterator iterator = items.iterator();
            while(iterator.hasNext()){
                JSONObject itemObj = (JSONObject) iterator.next();
                JSONObject cacheJsonObj = parseJsonField(itemObj, "cache");
                // Items whose cache text does not parse are skipped, so the result can be shorter
                // than items.
                if(cacheJsonObj == null){
                    continue;
                }
                PbSimpleTempInfo model = new PbSimpleTempInfo();
                //当前止损价格
                model.CurrStopLossPrice = PbSTD.StringToValue(cacheJsonObj.getAsString("CurrStopLossPrice"));
                //最优止损价格
                model.StopLossBestPrice = PbSTD.StringToValue(cacheJsonObj.getAsString("StopLossBestPrice"));
                model.id = cacheJsonObj.getAsString("Id");
                modelList.add(model);
            }
        }
        return modelList;
    }

    /**
     * 本地解析 止赢止损
     * @param code 合约代码
     * @param items 服务器返回的数据
     * @return 止赢止损列表
     */
    public static List<Object> parseZSZY(String code, JSONArray items){
        // Unlike parseLineTrades, every array element is read and no contract-code filter is
        // applied.
        List<Object> modelList = new ArrayList<Object>();
        if(items == null || items.size() == 0){
            //没有数据, 直接返回
            return modelList;
        }

        // Each item can add zero, one or two models: a stop-loss entry, a take-profit entry, or
        // both.
        for(int i = 0; i < items.size(); i++){
            JSONObject jsonObject = (JSONObject) items.get(i);
            if(jsonObject == null){
                // Null elements are skipped and produce no model.
                continue;
            }
            PbLineTradeModel model = new PbLineTradeModel();
            model.id = jsonObject.getAsString("id");
            model.userId = jsonObject.getAsString("userId");
            model.bindId = jsonObject.getAsString("bindId");
            model.type = jsonObject.getAsString("type");
            model.subType = jsonObject.getAsString("subType");
            model.status = jsonObject.getAsString("status");
            model.source = jsonObject.getAsString("source");
            model.createUser = jsonObject.getAsString("createUser");
            model.contractName = jsonObject.getAsString("contractname");
            //解析 条件单json数据
            JSONObject conditionJsonObj = parseJsonField(jsonObject, "conditionValue");
            if(conditionJsonObj != null){
                //条件单名称
                model.tjdName = conditionJsonObj.getAsString("Name");
                //合约列表
                JSONArray contracts = (JSONArray) conditionJsonObj.get("Contracts");
                if(contracts != null && contracts.size() > 0){
                    JSONObject contractsObj = (JSONObject) contracts.get(0);
                    if(contractsObj != null){
                        model.tradeMarket = contractsObj.getAsString("ExchangeCode");
                        model.tradeCode = contractsObj.getAsString("ContractCode");
                    }
                }
                //条件单有效时间
                model.timeCondition = PbSTD.StringToInt(conditionJsonObj.getAsString("TimeCondition"));
                //条件单动作
                JSONArray attachObjectJsonArray = (JSONArray) conditionJsonObj.get("AttachObject");
                // Only the first AttachObject entry is read; its volume, direction, offset flag
                // and open price become shared fields of both entries, since they are set before
                // the clone below.
                if(attachObjectJsonArray != null && attachObjectJsonArray.size() > 0){
                    JSONObject attachObj = (JSONObject) attachObjectJsonArray.get(0);
                    if(attachObj != null){
                        //止损止盈的数量
                        model.volume = PbSTD.StringToInt(attachObj.getAsString("Volume"));
                        //止损止盈的方向
                        model.direction = attachObj.getAsString("Direction");
                        //开平标志
                        model.kpbz = attachObj.getAsString("OffsetFlag");
                        //OpenPrice
                        model.OpenPrice = attachObj.getAsString("OpenPrice");
                    }
                }

                //判断条件列表
                JSONArray conditionList = (JSONArray) conditionJsonObj.get("ConditionList");
                if(conditionList != null && conditionList.size() > 0){
                    JSONObject conditionObj = (JSONObject) conditionList.get(0);
                    if(conditionObj != null){
                        // Without a PositionStop object the item adds no model at all, even though
                        // the fields above were filled.
                        JSONObject positionStopObj = (JSONObject) conditionObj.get("PositionStop");
                        if(positionStopObj != null){
                            //开平标志放在条件组合下
                            model.OffsetFlag = positionStopObj.getAsString("OffsetFlag");

                            // Must stay before the stop-loss block: stopProfitModel is the base of the
                            // stop-profit entry and is taken while model holds only the shared
                            // fields and OffsetFlag.
                            PbLineTradeModel stopProfitModel = (PbLineTradeModel) model.clone();
                            //绝对止损
                            boolean AbsoluteStopLoss = (boolean) positionStopObj.get("AbsoluteStopLoss");
                            //止损价格
                            float StopLossPrice = PbSTD.StringToValue(positionStopObj.getAsString("StopLossPrice"));
                            // A stop-loss entry is added only when the flag is true and the price
                            // is above zero; e.g. AbsoluteStopLoss true with StopLossPrice "0"
                            // adds nothing.
                            if(AbsoluteStopLoss && StopLossPrice > 0){
                                //绝对止损
                                model.AbsoluteStopLoss = AbsoluteStopLoss;
                                //止损价格
                                model.StopLossPrice = StopLossPrice;
                                //止损点差
                                model.StopLossSpread = PbSTD.StringToInt(positionStopObj.getAsString("StopLossSpread"));
                                //FlowPrice
                                model.FlowPrice = PbSTD.StringToValue(positionStopObj.getAsString("FlowPrice"));
                                //止损检查价格类型
                                model.StopLossCheckPriceType = positionStopObj.getAsString("StopLossCheckPriceType");
                                //止损委托价偏移刻度
                                model.StopLossOrderPriceOffset = PbSTD.StringToInt(positionStopObj.getAsString("StopLossOrderPriceOffset"));
                                //止损检查价格次数
                                model.StopLossCheckPriceCount = PbSTD.StringToInt(positionStopObj.getAsString("StopLossCheckPriceCount"));
                                // The original model is added here, so when both parts are enabled
                                // the stop-loss entry comes before the take-profit entry.
                                modelList.add(model);
                            }

                            //绝对止盈
                            boolean AbsoluteStopProfit = (boolean) positionStopObj.get("AbsoluteStopProfit");
                            //止盈价格
                            float StopProfitPrice = PbSTD.StringToValue(positionStopObj.getAsString("StopProfitPrice"));
                            // The take-profit fields go on the clone, so that entry never carries
                            // the stop-loss fields set above; likewise the stop-loss entry never
                            // carries these.
                            if(AbsoluteStopProfit && StopProfitPrice > 0){
                                //绝对止盈
                                stopProfitModel.AbsoluteStopProfit = AbsoluteStopProfit;
                                //止盈价格
                                stopProfitModel.StopProfitPrice = StopProfitPrice;
                                //是否保本
                                stopProfitModel.AbsoluteBreakEven = (boolean) positionStopObj.get("AbsoluteBreakEven");
                                //止盈点差
                                stopProfitModel.StopProfitSpread = PbSTD.StringToInt(positionStopObj.getAsString("StopProfitSpread"));
                                //止盈委托价格类型
                                stopProfitModel.StopProfitOrderPriceType = positionStopObj.getAsString("StopProfitOrderPriceType");
                                //止盈委托价偏移刻度
                                stopProfitModel.StopProfitOrderPriceOffset = PbSTD.StringToInt(positionStopObj.getAsString("StopProfitOrderPriceOffset"));
                                // Added even when no stop-loss entry was, so an item can yield
                                // only a take-profit entry.
                                modelList.add(stopProfitModel);
                            }
                        }
                    }
                }
            }
        }

        return modelList;
    }

    /**
     * 本地JSONObject解析
     * @param jsonObj JSONObject对象
     * @param key 解析的字段
     * @return JSONObject对象, 解析失败返回null
     */
    private static JSONObject parseJsonField(JSONObject jsonObj, String key){
        // The field is read as text and parsed by a new parser each call.
        String conditionValueStr = jsonObj.getAsString(key);
        // Permissive mode lets the parser accept JSON text that strict parsing would reject.
        JSONParser parser = new JSONParser(JSONParser.MODE_PERMISSIVE);
        JSONObject object = null;
        try {
            // On a ParseException the stack trace is printed and object stays null, which every
            // caller treats as no nested data.
            object = (JSONObject) parser.parse(conditionValueStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 使用链接池中的cid进行云条件单下单操作
     * @param cid 链接池中的连续id号
     * @param tjdName 条件单名称
     * @param tradeType 条件单类型
     * @param exchangeCode 交易合约交易市场
     * @param contractCode 交易合约代码
     * @param direction 下单方向
     * @param offsetFlag 开平标志
     * @param volume 下单数量
     * @param operator 判断条件
     * @param value 触发价格
     * @param LimitPriceType 限价价格类型
     * @param limitPriceValue 限价价格
     * @param limitPriceOffset 限价偏移刻度
     * @param timeCondition 条件单有效时间
     * @param source 来源
     * @param id 条件单id, 为空时新增, 否则修改
     * @param tjdRequestCallback 请求结果回调
     * @return int 1正常返回, -2表示交易未登录, -3表示未绑定条件单, -4表示本地模板数据出错
     */
    public static int requestYunTJDWithCID(int cid, String tjdName, String tradeType, String exchangeCode, String contractCode,
                                           String direction, String offsetFlag, int volume, String operator, String value,
                                           String LimitPriceType, String limitPriceValue, int limitPriceOffset, int timeCondition, String source,
                                           String id, TJDRequestCallback tjdRequestCallback){
        // A negative cid means no connection; it is reported as not logged in and gets the same -2
        // as a missing login.
        if(cid < 0){
            //云交易id不存在
            if(tjdRequestCallback != null){
                tjdRequestCallback.onRequestBack(false, "交易未登录");
            }
            return -2;
        }
        // Login is checked against the trade data for this cid, and that same object later
        // supplies the trade date, account numbers and price tick.
        PbTradeData curTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if(curTradeData == null || !curTradeData.mTradeLoginFlag){
            if(tjdRequestCallback != null){
                tjdRequestCallback.onRequestBack(false, "交易未登录");
            }
            return -2;
        }
        // The bound id must be non-empty; it is later written as UserAccountID and passed to both
        // submit calls.
        String bindJYZH = PbBindAccountManager.getInstance().getBindIdByCID(cid);
        if(TextUtils.isEmpty(bindJYZH)){
            //没有绑定条件单的账号
            if(tjdRequestCallback != null){
                tjdRequestCallback.onRequestBack(false, "当前用户未绑定条件单");
            }
            return -3;
        }

        //从本地解析出json数据
        String jsonTJD = PbGlobalData.getInstance().getYunTradeJSONString();
        if(jsonTJD == null || jsonTJD.isEmpty()){
            if(tjdRequestCallback != null){
                tjdRequestCallback.onRequestBack(false, "获取本地画线下单模板数据出错");
            }
            return -4;
        }
        // A null parse result is reported with the same -4 code as an empty template, only with a
        // different message.
        JSONObject orderInfo = (JSONObject) JSONValue.parse(jsonTJD);
        if(orderInfo == null){
            if(tjdRequestCallback != null){
                tjdRequestCallback.onRequestBack(false, "解析本地画线下单模板数据出错");
            }
            return -4;
        }

        //对条件单插入一些数据
        //条件单的名称
        if(!TextUtils.isEmpty(tjdName)){
            // Template fields are overwritten only when the argument carries a value; an empty
            // tjdName keeps the template's own Name.
            orderInfo.put("Name", tjdName);
        }
        //条件单的合约交易市场 和代码
        JSONArray contracts = (JSONArray) orderInfo.get("Contracts");
        // Only the first Contracts entry is changed; further entries keep their template values.
        if(contracts != null && contracts.size() > 0){
            JSONObject contractsObj = (JSONObject) contracts.get(0);
            if(contractsObj != null){
                //交易合约市场
                contractsObj.put("ExchangeCode", exchangeCode);
                //合约代码
                contractsObj.put("ContractCode", contractCode);
            }
        }
        //条件单的交易日
        String tradeDate = curTradeData.trade_date;
        // The trade date comes from the logged-in session and is written only when it is
        // non-empty.
        if(!TextUtils.isEmpty(tradeDate)){
            orderInfo.put("TradeDate", tradeDate);
        }
        //条件单的有效时间
        if(timeCondition > 0){
            // A timeCondition of zero or less leaves the template's own TimeCondition in place.
            orderInfo.put("TimeCondition", timeCondition);
        }
        //条件单逻辑判断条件
        JSONArray conditionList = (JSONArray) orderInfo.get("ConditionList");
        if(conditionList != null && conditionList.size() > 0){
            JSONObject conditionObj = (JSONObject) conditionList.get(0);
            if(conditionObj != null){
                JSONObject priceObj = (JSONObject) conditionObj.get("Price");
                if(priceObj != null){
                    //操作符
                    priceObj.put("Operator", operator);
                    //判断价格
                    priceObj.put("Value", PbSTD.StringToValue(value));
                }
            }
        }
        //条件单执行下单的信息内容
        JSONObject orderAction = (JSONObject) orderInfo.get("OrderAction");
        if(orderAction != null){
            JSONObject smartOrder = (JSONObject) orderAction.get("SmartOrder");
            if(smartOrder != null){
                JSONObject order = (JSONObject) smartOrder.get("Order");
                if(order != null){
                    JSONObject eAccountId = (JSONObject) order.get("EAccountId");
                    PbUser tUserInfo = PbJYDataManager.getInstance().getUserByCid(cid);
                    // The numbered account keys are filled only when the template has an
                    // EAccountId object and a user exists for this cid; otherwise the template
                    // values stay.
                    if(eAccountId != null && tUserInfo != null){
                        String JYLB = tUserInfo.getAccountType();
                        String dengluleixin = tUserInfo.getLoginType();
                        String jiaoyizhanghao = tUserInfo.getAccount();
                        String touziyanjiuyuanleixing = tUserInfo.getXwlb();
                        String jigouID = PbGlobalData.getInstance().getJGID();

                        eAccountId.put("53", JYLB);//交易类别
                        eAccountId.put("67", dengluleixin);//登录类型
                        eAccountId.put("249", jiaoyizhanghao);//交易账号
                        eAccountId.put("879", touziyanjiuyuanleixing);//xwlb
                        eAccountId.put("895", jigouID);//机构代码
                    }
                    // The bound account is written whenever a user exists, even if the template
                    // has no EAccountId object.
                    if(tUserInfo != null){
                        //绑定的账号
                        order.put("UserAccountID", bindJYZH);
                    }
                    JSONObject orderContract = (JSONObject) order.get("Contract");
                    // The order's own Contract object gets the same market and code as the
                    // top-level Contracts entry, so both stay in step.
                    if(orderContract != null){
                        //交易合约交易市场
                        orderContract.put("ExchangeCode", exchangeCode);
                        //交易合约代码
                        orderContract.put("ContractCode", contractCode);
                    }
                    //下单数量
                    order.put("Volume", volume);
                    //下单方向
                    order.put("Direction", direction);
                    //开平标志
                    order.put("OffsetFlag", offsetFlag);
                    // All three limit-price fields are written only when a limit price type is
                    // given; otherwise the template's limit settings stay unchanged.
                    if(!TextUtils.isEmpty(LimitPriceType)){
                        //限价委托
                        order.put("LimitPriceType", LimitPriceType);
                        //限价委托的价格
                        order.put("LimitPrice", limitPriceValue);
                        //限价偏移刻度
                        order.put("LimitPriceOffset", limitPriceOffset);
                    }
                    JSONObject extRawData = (JSONObject) order.get("ExtRawData");
                    if(extRawData != null){
                        //股东账号
                        String GDZH = curTradeData.GetGDZHFromMarket(exchangeCode, "");
                        //席位号
                        String XWH = curTradeData.GetXWHFromMarket(exchangeCode);
                        if(!TextUtils.isEmpty(GDZH)){
                            extRawData.put("52", GDZH);
                        }
                        if(!TextUtils.isEmpty(XWH)){
                            extRawData.put("161", XWH);
                        }
                    }
                    //最小价格刻度
                    String miniTickStr = curTradeData.getMiniPrice(exchangeCode, contractCode);
                    // The string is converted before the emptiness check, but the tick is written
                    // only when the string is non-empty, so an empty lookup keeps the template
                    // value.
                    double MiniPriceTick = PbSTD.StringToDouble(miniTickStr);
                    if(!TextUtils.isEmpty(miniTickStr)){
                        //最小价格刻度
                        order.put("MiniPriceTick", MiniPriceTick);
                    }
                }
            }
        }


        // The contract name is filled through the StringBuffer out-parameter and passed on as a
        // string to the submit calls below.
        StringBuffer contractName = new StringBuffer();
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(exchangeCode, contractCode, null, contractName);
        //判断是post(新增条件单)还是put(修改条件单)
        if(TextUtils.isEmpty(id)){
            PbBindAccountManager.getInstance().postNewLineTrade(orderInfo.toJSONString(), contractName.toString(), bindJYZH, tjdName, source, tjdRequestCallback);
        }else{
            PbBindAccountManager.getInstance().putReviseLineTrade(orderInfo.toJSONString(), contractName.toString(), bindJYZH, tjdName, source, id, tjdRequestCallback);
        }

        // 1 is returned once the post or put call returns; on this path the callback is not
        // invoked here but handed to that call.
        return 1;
    }
    //==================================================================================================================

}
