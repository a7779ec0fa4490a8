package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqCCView;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener,
        PbAutoRefreshHqWithNetworkInter {

    protected int mOwner;
    protected int mReceiver;
    //全局变量
    protected boolean mIsBuyOrSellView = true;//true为买入，false为卖出
    private boolean initialized = false;

    private RelativeLayout mRootLayout;
    private View buyPanelView;
    private View mSellPanel;
    private View mPricePanel;
    private View mCountPanel;
    private TextView assetLabelTexts[];
    PbViewFlipper viewFlipper;
    TextView stockNameText;
    TextView bidPriceText;
    private TextView closeText;
    private TextView upDownText;
    private TextView zdfText;
    private TextView dateText;
    private TextView changeText;
    private TextView buyPriceLabel;
    private TextView downMinText2;
    private TextView downMinXjText;
    private TextView availableText;
    private PbAutoCompleteTextView codeAutoComplete;
    private TextView gudongText;
    private TextView mTvKmslSell;
    private TextView availableFundsText;
    private TextView hintText;
    private TextView mTvTickSizeBottom;
    private PbAutoScaleTextView bidPriceText2;
    private PbAutoScaleTextView askPriceText2;
    private PbAutoScaleTextView buyPriceText;
    private PbAutoScaleTextView amountView;
    private PbAutoScaleTextView dtPriceText;
    private LinearLayout mBondsLayout;

    private EditText priceEdit;
    private EditText countEdit;
    private TextView buyLimitText;

    //API属性
    private PbCodeInfo codeInfo = null;
    private JSONObject mHoldStockResponse;
    private ArrayList<PbCodeInfo> codeInfoList;
    private PbStockRecord stockRecord = null;
    private float mPriceStep = 0.01f;
    private int mPriceDecimals = 2;
    private int defaultCount = 100;
    private Timer mKmslTimer = null;
    private JSONObject mMoneyData;
    private int[] mRequestIds;
    private int currentOrderMode = -1; //订单类型
    private boolean chaoYiMode = false;
    private JSONObject ccResultJson;
    private PbZqCCView ccView;


    private ArrayList<PbGdzhData> gdzhList;

    private PbZqTrendFiveView trendFiveView;

    private PbQqSJPopWindow mPopWindow;
    /**
     * Instance fields initialise in textual order, and mCurrentRZRQBuyType reads ZQRQ_PTMR, so
     * this field must stay declared above it. Buy types are 0 to 2 and sell types are 3 to 5.
     */
    protected int ZQRQ_PTMR = 0;
    protected int mCurrentRZRQBuyType = ZQRQ_PTMR;

    protected int ZQRQ_RZMR = 1;

    protected int ZQRQ_MQHQ = 2;

    protected int ZQRQ_PTMC = 3;
    /**
     * ZQRQ_PTMC must be declared above this line for the same initialisation-order reason.
     */
    protected int mCurrentRZRQSellType = ZQRQ_PTMC;

    protected int ZQRQ_RQMC = 4;

    protected int ZQRQ_MQHK = 5;

    private boolean isAutoRefreshing = false;


    /**
     * 更新股东代码、交易市场的显示
     */
    private void setAccountLabel(int pageId) {
        // pageId must be a valid index into gdzhList.
        PbGdzhData data = gdzhList.get(pageId);
        StringBuilder sb = new StringBuilder();
        // Markets other than SHSE-A and SZSE-A get an empty label, but currentPageId is still
        // updated.
        if ("SHSE-A".equals(data.mTradeMarket)) {
            sb.append("沪A-");
            sb.append(data.mGdzh);
        } else if ("SZSE-A".equals(data.mTradeMarket)) {
            sb.append("深A-");
            sb.append(data.mGdzh);
        }
        gudongText.setText(sb.toString());
        currentPageId = pageId;
    }
    private int currentPageId;

    /*
     * 更新全部必要的数据
     */
    public void updateAllData() {

        updateOptionData(false);
        updateMoneyInfo();//取交易返回的资金信息
        updateChiCang(false);//取交易返回的持仓信息


        selectTradeAccount();

    }//updateAllData()


    /******************** 刷新数据 ********************/

    /*
     * 更新报价
     */
    public void updateOptionData(boolean isOnlyAccount) {

        // When no global option is set, the previously shown contract is kept.
        if (null != PbGlobalData.getInstance().getCurrentOption())
            this.codeInfo = PbGlobalData.getInstance().getCurrentOption();

        if (null != codeInfo) {
            PbStockRecord stockRecord = new PbStockRecord();
            // stockRecord is replaced only when the quote fetch succeeds, so a failed fetch leaves
            // the last quote in place.
            if (PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, codeInfo.GroupFlag)) {
                this.stockRecord = stockRecord;
            }
            updatePriceDecimals();
        }

        // When isOnlyAccount is true, the delayed request and the bond layout update are both
        // skipped.
        if (!isOnlyAccount) {
            scheduleKMSLRequest(100);

            updateBondsLayoutVisibility();

        }
    }

    private void updateBondsLayoutVisibility() {
        // The bond layout is shown only for market 1000 with an order mode outside -1 to 4.
        // Auto-refresh is switched on and off together with that layout.
        if (stockRecord != null && stockRecord.MarketID == 1000) {
            if (currentOrderMode == -1
                    || currentOrderMode == 0
                    || currentOrderMode == 1
                    || currentOrderMode == 2
                    || currentOrderMode == 3
                    || currentOrderMode == 4) {
                // 隐藏布局
                mBondsLayout.setVisibility(View.GONE);
                isAutoRefreshing = false;

            } else {
                // 显示布局
                mBondsLayout.setVisibility(View.VISIBLE);
                isAutoRefreshing = true;

            }
        } else {
            mBondsLayout.setVisibility(View.GONE);
            isAutoRefreshing = false;
        }
    }

    private void updatePriceDecimals() {
        if (codeInfo == null) return;

        PbNameTableItem codeitem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
        if (codeitem == null) return;
        mPriceDecimals = codeitem.PriceDecimal;
        // The doubled percent gives a literal "%", so 3 decimals yields the format "%.3f".
        String priceFormat = String.format("%%.%df", mPriceDecimals);
        double price = Math.pow(10.0, mPriceDecimals);
        // Example: with PriceDecimal 3, this is 1 / 1000 rounded to 3 places, giving a step of
        // 0.001 shown as "0.001". With 0 decimals the step is 1.
        mPriceStep = new BigDecimal("1").divide(new BigDecimal(price), mPriceDecimals, BigDecimal.ROUND_HALF_UP).floatValue();
        float minPrice = mPriceStep;


        availableFundsText.setText(String.format(priceFormat, minPrice));
        hintText.setText(String.format(priceFormat, mPriceStep));

        downMinXjText.setText(String.format(priceFormat, mPriceStep));


        mTvTickSizeBottom.setText(String.format(priceFormat, mPriceStep));
    }

    private void updateDefaultCountViews() {
        defaultCount = getDefaultAddCount();
        String countString = getDefaultCountString();
        availableText.setText(countString);
        downMinText2.setText(countString);
    }

    private void updateQuantityDefault() {
        int defaultOrderCount = getDefaultOrderCount();
        countEdit.setText(PbSTD.IntToString(defaultOrderCount));
    }

    /**
     * The repo view is updated first, then the step counts, then the quantity, which reads the
     * same name-table entry.
     */
    private void refreshBondsViews(boolean isGeneralAccount) {
        updateBondsReverseRepoView();
        updateDefaultCountViews();
        updateQuantityDefault();
    }

    private String getDefaultCountString() {
        return PbSTD.IntToString(getDefaultAddCount());
    }

    /**
     * 取默认加减数，沪深债券回购按最小申报单位计算
     */
    private int getDefaultAddCount() {
        if (codeInfo != null && codeInfo.ContractID != null) {

            if (PbDataTools.isSHBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag, codeInfo.ContractID)) {
                // 加减数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                if (codeItem.VolUnit != 0) {
                    // Integer division: a VolUnit of 10 gives 10000 and a VolUnit of 300 gives
                    // 333. A VolUnit of 0 falls through to the stored setting.
                    return 100000 / codeItem.VolUnit;
                }
            } else if (PbDataTools.isSZBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag)) {
                // 加减数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                if (codeItem.VolUnit != 0) {
                    // Example: a VolUnit of 10 gives 100.
                    return 1000 / codeItem.VolUnit;
                }
            }
        }
        // 取本地设置的默认加减数
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", 100);
    }


    private PbNameTableItem getCurrentNameTableItem() {
        // Returns null when there is no contract or no name-table entry.
        if (codeInfo == null)
            return null;

        PbNameTableItem codeItem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
        return codeItem;
    }

    /**
     * 取默认下单数，沪深债券回购按最小申报单位计算
     */
    private int getDefaultOrderCount() {
        if (codeInfo != null && codeInfo.ContractID != null) {
            if (PbDataTools.isSHBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag, codeInfo.ContractID)) {
                //默认下单数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                if (codeItem.VolUnit != 0) {
                    return 100000 / codeItem.VolUnit;
                }
            } else if (PbDataTools.isSZBondsReverseRepo(codeInfo.MarketID, codeInfo.GroupFlag)) {
                //默认下单数
                PbNameTableItem codeItem = getCurrentNameTableItem();
                if (codeItem.VolUnit != 0) {
                    return 1000 / codeItem.VolUnit;
                }
            }
        }
        // This uses the same repo rules as getDefaultAddCount, but falls back to a different
        // stored setting.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", 100);
    }

    /**
     * 延时请求可开买卖
     * @param delay 延时毫秒数
     */
    private void scheduleKMSLRequest(long delay) {
        // Cancelling first means rapid edits collapse into one pending request, and at most one
        // timer is alive.
        cancelKMSLTimer();
        // Nothing is scheduled while the price field is empty or no quote is loaded.
        if (priceEdit.getText().length() > 0 && stockRecord != null) {
            if (!stockRecord.ContractID.isEmpty()) {
                mKmslTimer = new Timer();
                mKmslTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer thread after the delay. It reads the order mode
                        // and stockRecord at that moment, not at scheduling time.
                        char kmslType = getKMSLTypeChar();
                        requestKMSL(stockRecord, kmslType);
                    }
                }, delay);
            }
        }
    }

    private String getOrderPriceText(char buyOrSell) {
        if (stockRecord == null) return "";
        String price = "";
        // Mode -1 without chaoYiMode uses the typed price verbatim. chaoYiMode derives the price
        // from the quote and shifts it by one price step.
        if (currentOrderMode == -1 || chaoYiMode) {//限价-超以
            if (chaoYiMode) {
                if (currentOrderMode == 0) {//对手价
                    if (isBuyDirection(buyOrSell)) {
                        price = PbViewTools.getStringByFieldID(stockRecord, 72);
                        // A missing quote field (null, empty or "----") yields "0" with no step
                        // applied.
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        price = PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimals);
                    } else {
                        price = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        price = PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimals);
                    }
                } else if (currentOrderMode == 1) {//最新价
                    price = String.valueOf(PbViewTools.getPriceByFieldNo(5, stockRecord));
                    if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                        price = "0";
                        return price;
                    }
                    if (isBuyDirection(buyOrSell)) {
                        price = PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimals);
                    } else {
                        price = PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimals);
                    }
                } else if (currentOrderMode == 2) {//己方价
                    if (isBuyDirection(buyOrSell)) {
                        price = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        price = PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimals);
                    } else {
                        price = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                            price = "0";
                            return price;
                        }
                        price = PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimals);
                    }
                }
            } else {
                price = priceEdit.getText().toString();
            }
        } else {
            if (currentOrderMode == 0) {//买报价
                if (isBuyDirection(buyOrSell))
                    price = PbViewTools.getStringByFieldID(stockRecord, 72);
                else
                    price = PbViewTools.getStringByFieldID(stockRecord, 73);
            } else if (currentOrderMode == 1) {//最新价
                price = String.valueOf(PbViewTools.getPriceByFieldNo(5, stockRecord));
            } else if (currentOrderMode == 2) {//卖报价
                // Mode 2 mirrors mode 0: each direction reads the other quote field.
                if (isBuyDirection(buyOrSell))
                    price = PbViewTools.getStringByFieldID(stockRecord, 73);
                else
                    price = PbViewTools.getStringByFieldID(stockRecord, 72);
            } else {//市价
                // Any other mode returns display text, not a number.
                price = getResources().getString(R.string.IDS_QQ_ShiJia);
            }
        }
        return price;
    }

    /**
     * 为呼叫函数，传入价格类型的标识
     */
    private char getKMSLTypeChar() {
        // Held as an int and cast on return. Unlisted modes, including -1 and 0 to 4, give '0'.
        // Modes 18 and 20 both give 'a'.
        int ret = '0';
        switch (currentOrderMode) {
            case 20:
                ret = 'a';
                break;
            case 21:
                ret = 'b';
                break;
            case 15:
                ret = 'e';
                break;
            case 16:
                ret = 'f';
                break;
            case 17:
                ret = 'c';
                break;
            case 18:
                ret = 'a';
                break;
            case 19:
                ret = 'd';
                break;
            default:
                ret = '0';
                break;
        }
        return (char) ret;
    }


    /**
     * 请求可开买卖
     */
    public void requestKMSL(PbStockRecord record, char orderType) {
        if (record == null) return;

        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Nothing is sent unless a trade session exists and is logged in.
        if (mTradeData != null && mTradeData.mTradeLoginFlag) {

            String TheMarket = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag);
            String gdzh = mTradeData.GetGDZHFromMarket(TheMarket, "");
            String xwh = mTradeData.GetXWHFromMarket(TheMarket);
            // The price is derived with direction '0' whatever the current view is.
            String price = getOrderPriceText('0');//取订单类型对应的价格
            // Slot 6 keeps only the id of the latest request.
            if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_RZMR)//融资买入申报
            {
                // 融资买入
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        (char) 'a', '0', price, gdzh, xwh, 0, orderType);
            } else if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_MQHQ)//买券还券
            {
                //请求可开买卖
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        (char) 'c', '0', price, gdzh, xwh, 0, orderType);
            } else if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_PTMR) {
                //普通买入
                char kmslFlag = isRZRQAccount() ? 'g' : '0';
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        (char) kmslFlag, '0', price, gdzh, xwh, 0, orderType);
            } else if (!mIsBuyOrSellView && (mCurrentRZRQSellType == ZQRQ_RQMC || mCurrentRZRQSellType == ZQRQ_MQHK)) {
                //融券卖出、卖券还款
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        (char) 'g', '0', price, gdzh, xwh, 0, orderType);
            } else if (!mIsBuyOrSellView && mCurrentRZRQSellType == ZQRQ_PTMC) {
                //普通卖出
                char kmslFlag = isRZRQAccount() ? 'g' : '0';
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        (char) kmslFlag, '0', price, gdzh, xwh, 0, orderType);
            } else {
                // This covers the remaining view/type combinations and uses the same flag rule as
                // plain buy and sell.
                char kmslFlag = isRZRQAccount() ? 'g' : '0';
                mRequestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        (char) kmslFlag, '0', price, gdzh, xwh, 0, orderType);
            }

            // Only RQMC sends a second request, stored in slot 7, in addition to the one in slot
            // 6.
            if (!mIsBuyOrSellView && mCurrentRZRQSellType == ZQRQ_RQMC) {
                //融券卖出，还需要请求融券可开
                mRequestIds[7] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, TheMarket, record.ContractID,
                        (char) 'b', '0', price, gdzh, xwh, 0, orderType);
            }
        }
    }

    /**
     * 请求SJZYTS
     */
    private void requestSJZYTS(PbCodeInfo info, char orderType) {
        if (info == null) return;

        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (mTradeData != null && mTradeData.mTradeLoginFlag) {

            String TheMarket = PbTradeData.GetTradeMarketFromHQMarket(info.MarketID, info.GroupFlag);
            String gdzh = mTradeData.GetGDZHFromMarket(TheMarket, "");
            String xwh = mTradeData.GetXWHFromMarket(TheMarket);
            // Slot 18 holds this request's id.
            mRequestIds[18] = PbJYDataManager.getInstance().Request_SJZYTS(-1, mOwner, mReceiver, TheMarket,
                    info.ContractID, gdzh, xwh, orderType);
        }
    }

    private void cancelKMSLTimer() {
        if (mKmslTimer != null) {
            mKmslTimer.cancel();
        }
        // Clearing the field makes repeated calls harmless.
        mKmslTimer = null;
    }

    /**
     * 取交易返回的资金信息
     */
    private void updateMoneyInfo() {
        if (mMoneyData == null)
            mMoneyData = new JSONObject();

        // Requires current trade data. Unlike updateChiCang, there is no null check here.
        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        mMoneyData = mTradeData.GetMoney();
    }

    public void updateChiCang(boolean needRequest) {
        boolean needUpdate = false;
        // Only with needRequest are holdings refetched, copied for the view and resubscribed.
        // Otherwise the view just redraws its existing data.
        if (needRequest) {
            // The early return without trade data applies only when a refetch is requested.
            if (PbJYDataManager.getInstance().getCurrentTradeData() == null) return;

            mHoldStockResponse = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
            needUpdate = true;
            ccResultJson = PbTradeData.deepCopy(mHoldStockResponse);
        }

        if (ccView != null) {
            if (needUpdate) {
                ccView.updateData(ccResultJson);
                updateSubscribedCodes(null, null);
            } else {
                ccView.notifyDataSet();
            }
        }
    }

    /**
     * 取持仓中的持仓列表，与特别关注中的目标合并订阅报价
     *
     * @param defaultOptionInfo 不为null时，表示改变了OptionInfo，需要添加到订阅列表
     * @param list              不为null时，表示是合并的特别关注的合约
     */
    private void updateSubscribedCodes(PbCodeInfo defaultOptionInfo, ArrayList<PbCodeInfo> list) {
        // The resulting list holds each market and contract pair once. Contract ids are compared
        // case-insensitively.
        if (list == null)
            list = new ArrayList<PbCodeInfo>();

        // A non-null defaultOptionInfo also replaces the contract shown by this screen.
        if (defaultOptionInfo != null)
            codeInfo = defaultOptionInfo;

        //当前界面的合约
        if (codeInfo != null && !list.contains(codeInfo))
            list.add(codeInfo);

        // ss tracks the list size as entries are appended, so later holdings and watched codes are
        // checked against them too.
        int ss = list.size();

        //取当前的持仓
        mHoldStockResponse = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        ccResultJson = PbTradeData.deepCopy(mHoldStockResponse);

        if (ccResultJson != null) {
            JSONArray jsonArray = (JSONArray) ccResultJson.get("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    // Holding rows carry their trade market under "54" and their code under "63".
                    // Both are converted to quote market and code before comparing.
                    String TheMarket = item.getAsString("54");
                    String code = item.getAsString("63");

                    //是否已在合约列表存在
                    boolean notExist = true;
                    StringBuffer codeBuffer = new StringBuffer();
                    int iMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(TheMarket, code, codeBuffer, new StringBuffer());
                    for (int cc = 0; cc < ss; cc++) {
                        if (iMarket == list.get(cc).MarketID && codeBuffer.toString().equalsIgnoreCase(list.get(cc).ContractID)) {
                            notExist = false;
                            break;
                        }
                    }
                    if (notExist) {
                        list.add(new PbCodeInfo((short) iMarket, codeBuffer.toString()));
                        ss++;
                    }
                }
            }
        }

        //如果有特别关注的目标，合并进来
        if (codeInfoList != null && codeInfoList.size() > 0) {
            for (int i = 0; i < codeInfoList.size(); i++) {
                boolean notExist = true;
                PbCodeInfo info = codeInfoList.get(i);
                for (int cc = 0; cc < ss; cc++) {
                    if (info.MarketID == list.get(cc).MarketID && info.ContractID.equalsIgnoreCase(list.get(cc).ContractID)) {
                        notExist = false;
                        break;
                    }
                }

                if (notExist) {
                    list.add(info);
                    ss++;
                }
            }
        }

        //组装订阅的合约列表
        PbJSONArray array = new PbJSONArray();
        for (int i = 0; i < list.size(); i++) {
            PbCodeInfo info = list.get(i);

            PbJSONObject jsonObj = new PbJSONObject();
            jsonObj.put("2", PbSTD.IntToString(info.MarketID), false);
            jsonObj.put("3", info.ContractID, false);
            array.add(jsonObj.getString());
        }

        //订阅报价
        PbJSONObject jsonObj = new PbJSONObject();
        jsonObj.put("1", array.getString(), true);
        String param = jsonObj.toJSONString();
        // Slot 1 holds the subscription request id.
        mRequestIds[1] = PbHQController.getInstance().HQSubscribe(mOwner, mReceiver, 0, param);
    }


    //这里更新顶部的股票名称、代码，
    public void updateAllView() {
        updateHQView("", false, false);
        updateTradeViews();
    }

    /**
     * 更新合约信息及行情显示
     *
     * @param defaultCount  默认数量
     * @param isInitUI      是否初始化界面
     * @param isrefresh     是否仅刷新行情
     */
    public void updateHQView(String defaultCount, boolean isInitUI, boolean isrefresh) {
        //更新合约名称、代码
        if (codeInfo != null && !isrefresh) {
            codeAutoComplete.setText(codeInfo.ContractID);
            updateStatisticsMonitor();
        }
        if ((codeInfo != null) && isInitUI) {
            if (mPopWindow != null) {
                mPopWindow.initSelected();
            }
            //更新股东、市场
            for (int i = 0; i < gdzhList.size(); i++) {
                if (gdzhList.get(i).mTradeMarket.equalsIgnoreCase(PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupFlag))) {
                    setAccountLabel(i);
                    break;
                }
            }
            loadDefaultOrderMode();
            //设置默认数量
            if (defaultCount.isEmpty() || shouldUseDefaultCount()) {
                int ic = getDefaultOrderCount();
                countEdit.setText(String.valueOf(ic));
            } else {
                countEdit.setText(defaultCount);
            }
        }
        if (stockRecord != null) {
            updateStockViews();
        }
    }

    /**
     * 刷新行情价格显示
     */
    private void updateStockViews() {
        if (stockRecord != null) {
            bidPriceText2.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            bidPriceText2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            dateText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
            dateText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 24));
            changeText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));

            askPriceText2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));
            askPriceText2.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
            buyPriceLabel.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));
            buyPriceText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));
            buyPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
            amountView.setText(PbViewTools.getStringByFieldID(stockRecord, 70));
            dtPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 71));
        }
    }

    private void updateTrendView() {
        if (trendFiveView != null) {
            trendFiveView.updateData(stockRecord);
        }
    }

    /*
     * 更新可开买卖数量
     */
    public void updateKMSLView(int[] kmsl) {
        // Results arriving before initialisation are dropped.
        if (!initialized) {
            return;
        }
        // kmsl must hold at least two entries: index 0 is the buy limit and index 1 is the sell
        // limit.
        String buyLimitString = String.valueOf(kmsl[0]);
        buyLimitText.setText(buyLimitString);//可开买
        String sellLimitString = String.valueOf(kmsl[1]);
        mTvKmslSell.setText(sellLimitString);//可开卖
    }
}
