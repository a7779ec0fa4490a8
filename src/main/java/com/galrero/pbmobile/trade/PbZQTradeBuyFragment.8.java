package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqCCView;
import com.galrero.pbmobile.customui.PbZqFZView;
import com.galrero.pbmobile.customui.PbZqKCView;
import com.galrero.pbmobile.customui.PbZqKYView;
import com.galrero.pbmobile.customui.PbZqSelfView;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import net.minidev.json.JSONObject;

/**
 * 文 件 名: PbZQTradeBuyFragment
 * 功    能: 证券交易 买入
 */

public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
                                                                    RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter {

    protected int mOwner;		//当前界面标识
    protected int mReceiver;	//当前界面标识
    protected View mView;

    private EditText priceEdit;

    private EditText countEdit;
    private TextView priceTypeText;
    private TextView mTvKmslSell;
    private TextView availableFundsText2;
    private TextView hintText;

    private TextView askPriceText;
    private TextView bidPriceText;

    private int currentViewIndex = 0;

    private PbZqTrendFiveView trendFiveView;
    private PbZqCCView ccView;
    private PbZqKCView kcView;
    private PbZqKYView kyView;
    private PbZqFZView fzView;
    private PbZqSelfView selfView;
    PbViewFlipper viewFlipper;
    private LinearLayout firstLinearLayout;
    private LinearLayout secondLinearLayout;
    private ArrayList<PbTrendRecord> trendRecordList;
    private PbStockRecord stockRecord = null;
    private PbCodeInfo codeInfo = null;
    private ArrayList<PbGdzhData> gdzhList;
    private int currentPageId;
    private PbFFTrendFrameForTrade trendFrame;
    //提示弹窗
    private PbAlertDialog confirmDialog;

    private RadioButton ccRadio;
    TextView stockNameText;
    private EditText etProtectPrice;

    boolean bondsBackReverse;
    private boolean isQuoteLoaded = false;
    public int mViewSwitcherIndex = 0;
    private char orderDirectionCode;
    private float priceStep;
    private Timer refreshTimer = null;
    /**
     * Refresh interval in milliseconds. 0 disables startRefreshTimer.
     */
    private long lastClickTime = 0;
    /**
     * -1 matches none of the market-order modes 15 to 21, so the typed price is used.
     */
    private int currentOrderMode = -1;
    private int mRequestIds[];
    //请求买入
    protected int ZQRQ_PTMR = 0;//普通买入
    /**
     * Buy types are 0 to 2 and sell types are 3 to 5. The defaults below select ordinary buy and
     * ordinary sell.
     */
    protected int ZQRQ_RZMR = 1;//融资买入
    protected int ZQRQ_MQHQ = 2;//买券还券
    //请求卖出
    protected int ZQRQ_PTMC = 3;//普通卖出
    protected int ZQRQ_RQMC = 4;//融券卖出
    protected int ZQRQ_MQHK = 5;//卖券还款
    //融资融券买入、卖出类型
    protected int mCurrentRZRQBuyType = 0;
    protected int mCurrentRZRQSellType = 3;

    protected char mMMLB; //定义买卖类别

    private String lastPriceStr;

    private PbZqOrderCountKeyBoard countKeyBoard;

    private GestureDetector gestureDetector;

    private boolean isAutoRefreshing = false;

    protected void requestWTClick(int direction) {
        if (stockRecord == null) {
            return;
        }
        if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            new PbAlertDialog(getActivity())
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入价格")
                    .setNegativeButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }

        final String count = countEdit.getText().toString();
        if (TextUtils.isEmpty(count)) {
            new PbAlertDialog(getActivity())
                    .builder()
                    .setTitle("提示")
                    .setMsg("请输入数量")
                    .setNegativeButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        //保护限价检查
        String aLowerPriceStr=etProtectPrice.getText().toString();
        // isAutoRefreshing acts as the protect-price switch. An empty value or a value of 0 or
        // less blocks the order.
        if(isAutoRefreshing){//保护限价开启
            if(TextUtils.isEmpty(aLowerPriceStr)){
                new PbAlertDialog(getActivity())
                        .builder()
                        .setTitle("提示")
                        .setMsg("请输入有效保护限价")
                        .setNegativeButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return;
            }else{//保护限价不为空
                double aLowerPriceValue= PbSTD.StringToDouble(aLowerPriceStr);
                if(aLowerPriceValue<=0){//保护限价有误
                    new PbAlertDialog(getActivity())
                            .builder()
                            .setTitle("提示")
                            .setMsg("请输入有效保护限价")
                            .setNegativeButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return;
                }
            }
        }

        boolean isRZRQAccount = isRZRQAccount();
        // The default label serves ordinary sells (h and 1), which do not override it. When no
        // case matches, mMMLB and orderDirectionCode keep their previous values and the confirm
        // button label is empty.
        String confirmText = "确认卖出";
        if (isRZRQAccount) {
            if (direction == 0 && mCurrentRZRQBuyType == ZQRQ_PTMR) {// 买入》普通买入
                mMMLB = 'g';
                orderDirectionCode='0';
                confirmText = "确认买入";
            } else if (direction == 1 && mCurrentRZRQSellType == ZQRQ_PTMC) {// 卖出》普通卖出
                mMMLB = 'h';
                orderDirectionCode='1';
            } else if (direction == 0 && mCurrentRZRQBuyType == ZQRQ_RZMR) {// 买入》融资买入
                mMMLB = 'a';
                orderDirectionCode='0';
                confirmText = "确认融资买入";
            } else if (direction == 0 && mCurrentRZRQBuyType == ZQRQ_MQHQ) {// 买入》买券还券
                mMMLB = 'c';
                orderDirectionCode='0';
                confirmText = "确认买券还券";
            } else if (direction == 1 && mCurrentRZRQSellType == ZQRQ_RQMC) {// 卖出》融券卖出
                mMMLB = 'b';
                orderDirectionCode='1';
                confirmText = "确认融券卖出";
            } else if (direction == 1 && mCurrentRZRQSellType == ZQRQ_MQHK) {// 卖出》卖券还款
                mMMLB = 'd';
                orderDirectionCode='1';
                confirmText = "确认卖券还款";
            } else {
                confirmText = "";
            }
        } else {// 普通账户
            if (direction == 0) {
                mMMLB = '0';// 普通买入
                orderDirectionCode='0';
                confirmText = "确认买入";
            } else if (direction == 1) {
                mMMLB = '1';// 普通卖出
                orderDirectionCode='1';
            } else {
                confirmText = "";
            }
        }

        // mMMLB must be set above before the price text is built. Modes 15 to 21 replace the price
        // with a market-order name, and modes 18 and 20 give the same text. Any other mode keeps
        // the typed price.
        String priceText = getOrderPriceText(mMMLB);
        lastPriceStr = priceText;
        if (currentOrderMode == 20) {
            priceText = "五档即成剩撤";
            lastPriceStr="五档即成剩撤";
        } else if (currentOrderMode == 21) {
            priceText = "五档即成转限";
            lastPriceStr="五档即成转限";
        } else if (currentOrderMode == 15) {
            priceText = "对手方最优";
            lastPriceStr="对手方最优";
        } else if (currentOrderMode == 16) {
            priceText = "本方最优";
            lastPriceStr="本方最优";
        } else if (currentOrderMode == 17) {
            priceText = "即时成交剩撤";
            lastPriceStr="即时成交剩撤";
        } else if (currentOrderMode == 18) {
            priceText = "五档即成剩撤";
            lastPriceStr="五档即成剩撤";
        } else if (currentOrderMode == 19) {
            priceText = "全额成交或撤";
            lastPriceStr="全额成交或撤";
        }
        if (direction == 102 && !isQuoteLoaded) {
            float total = priceStep * PbSTD.StringToValue(count);
            String textPrice = String.format("%.2f", total);
        }

        String type = "";
        if (direction == 0) {
            type = "买入";
        } else if (direction == 1) {
            type = "卖出";
        }
        // One dialog is reused. Dismissing and clearing it keeps earlier content and buttons from
        // carrying over.
        if(confirmDialog!=null){
                confirmDialog.dismiss();

        }else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        if(isAutoRefreshing){//保护限价有效
            // With the protect price on, the protect price replaces lastPriceStr, so it is what
            // submitOrder sends instead of the mode name.
            lastPriceStr=aLowerPriceStr;
            confirmDialog.setTitle("委托确认")
                    .setOptionInfoWithXJ(stockRecord.ContractName, stockRecord.ContractID, priceText, count, type,aLowerPriceStr)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(confirmText, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder();
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }else{
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ContractID, priceText, count, type)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(confirmText, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder();
                        }
                    }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * Sends with the values fixed when the dialog was built (mMMLB, orderDirectionCode,
     * lastPriceStr). The request id goes into slot 5.
     */
    private void submitOrder() {
        String market = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupFlag);
        String gdzh = "";
        // The account stays empty when the list is null or currentPageId is out of range.
        if (gdzhList != null && currentPageId < gdzhList.size()) {
            gdzh = gdzhList.get(currentPageId).mGdzh;
        }
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
        // A flag of 1 is sent only when isQuoteLoaded is true.
        int priceFlag = isQuoteLoaded ? 1 : 0;
        if (bondsBackReverse) {//国债逆回购的标识符
            // Repurchase orders use 'C' on page 802101 and 'D' otherwise. The count is taken
            // through getOrderCountString, and no price flag is sent.
            int gzflag =  mPagerId == 802101 ? 'C' : 'D';
            mRequestIds[5] = PbJYDataManager.getInstance().Request_GZWT(-1, mOwner, mReceiver, market, stockRecord.ContractID,
                    (char) gzflag, getOrderCountString(), lastPriceStr, gdzh, xwh, '0');
        } else {
            mRequestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, mOwner, mReceiver, market, stockRecord.ContractID,
                    mMMLB, orderDirectionCode, countEdit.getText().toString(), lastPriceStr, gdzh, xwh, priceFlag, getKMSLTypeChar(), "1");
        }
        showProgress();
    }

    private String getOrderCountString() {
        return String.valueOf(PbSTD.StringToInt(countEdit.getText().toString()));
    }

    /**
     * The holdings radio shows the FZ page when the buy type is MQHQ, or the KR page when the sell
     * type is RQMC. MQHQ is checked first, so it wins when both are set.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        if (checkId == R.id.pb_zq_cc_radio) {
            if (mCurrentRZRQBuyType == ZQRQ_MQHQ || mCurrentRZRQSellType ==ZQRQ_RQMC){
                if (mCurrentRZRQBuyType == ZQRQ_MQHQ){
                    switchPage(5, true);
                    requestHoldFZ();
                }else {
                    switchPage(6, true);
                    requestHoldKR();
                }
            }else {
                switchPage(1, true);
                requestHoldStock(null, null);
            }
        } else if (checkId == R.id.pb_zq_kc_radio) {
            switchPage(2, true);
            requestDRWT();
        } else if (checkId == R.id.pb_zq_wd_radio) {
            switchPage(0, true);
        } else if (checkId == R.id.pb_zq_zs_radio) {
            switchPage(3, true);
        } else if (checkId == R.id.pb_zq_zx_radio) {
            switchPage(4, true);
        } else if (checkId == R.id.pb_zq_rzrq_ptmr_radio) {
            mCurrentRZRQBuyType = ZQRQ_PTMR;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            // Only swaps pages when the current page belongs to the type being left. Every type
            // radio then requests KMSL again after 100 ms.
            if (mViewSwitcherIndex == 5) {
                switchPage(1, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
       } else if (checkId == R.id.pb_zq_rzrq_rzmr_radio) {
            mCurrentRZRQBuyType = ZQRQ_RZMR;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            if (mViewSwitcherIndex == 5) {
                switchPage(1, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_mqhq_radio) {
            mCurrentRZRQBuyType = ZQRQ_MQHQ;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_FZ));
            if (mViewSwitcherIndex == 1) {
                switchPage(5, true);
                requestHoldFZ();
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_ptmc_radio) {
            mCurrentRZRQSellType = ZQRQ_PTMC;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            if (mViewSwitcherIndex == 6) {
                switchPage(1, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_rqmc_radio) {
            mCurrentRZRQSellType = ZQRQ_RQMC;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_KR));
            if (mViewSwitcherIndex == 1) {
                switchPage(6, true);
                requestHoldKR();
            }
            scheduleKMSLRequest(100L);
        } else if (checkId == R.id.pb_zq_rzrq_mqhk_radio) {
            mCurrentRZRQSellType = ZQRQ_MQHK;
            ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
            if (mViewSwitcherIndex == 6) {
                switchPage(1, true);
                requestHoldStock(null, null);
            }
            scheduleKMSLRequest(100L);
        }
    }

    /**
     * Page ids are 0 five levels, 1 holdings, 2 day orders, 3 trend, 4 self-selected, 5 FZ, 6 KR.
     * Each case returns early when the page is already current, so repeated clicks send no new
     * requests. mViewSwitcherIndex changes even when bShow is false, while currentViewIndex
     * changes only in replaceView.
     */
    private void switchPage(int pageId, boolean bShow) {
        switch (pageId) {
            case 0://五档
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (trendFiveView == null) {
                    trendFiveView = new PbZqTrendFiveView(mActivity, this.messageHandler);
                }
                int bottomViewHeight = mView.findViewById(R.id.pb_hq_detail_qhxh_news_framelayout).getHeight();
                int bottomViewdp = PbViewTools.px2dip(mActivity, bottomViewHeight);
                // When the bottom frame is at least 200dp tall, the five-level view is held at
                // 200dp.
                if (bottomViewdp >= 200) {
                    ViewGroup.LayoutParams layoutParams = trendFiveView.getLayoutParams();
                    layoutParams.height = PbViewTools.dip2px(mActivity, 200);
                    viewFlipper.setMeasureAllChildren(true);
                }
                updateTrendView();
                if (bShow) {
                    replaceView(pageId, trendFiveView);
                }
                break;
            case 1://查询持仓
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (ccView == null) {
                    ccView = new PbZqCCView(mActivity, this.messageHandler);
                }
                if (bShow) {
                    replaceView(pageId, ccView);
                }
                break;
            case 2://查询当日委托
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (kcView == null) {
                    kcView = new PbZqKCView(mActivity, this.messageHandler);
                }
                if (bShow) {
                    replaceView(pageId, kcView);
                }
                break;
            case 3://走势
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (trendFrame == null) {
                    trendFrame = new PbFFTrendFrameForTrade(getContext(), getIPTrendData());
                }
                trendFrame.updateData(stockRecord, null);
                if (bShow) {
                    replaceView(pageId, trendFrame);
                }
                // Trend data is requested even when the page is not shown.
                requestTrend();
                break;
            case 4://自选
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (selfView == null) {
                    selfView = new PbZqSelfView(mActivity, this.messageHandler);
                }
                selfView.updateData();

                if (bShow) {
                    replaceView(pageId, selfView);
                }
                break;
            case 5://融资负债
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (fzView == null) {
                    fzView = new PbZqFZView(mActivity, this.messageHandler);
                }
                fzView.updateData();

                if (bShow) {
                    replaceView(pageId, fzView);
                }
                break;
            case 6://可融
                if (mViewSwitcherIndex == pageId)
                    return;
                mViewSwitcherIndex = pageId;
                if (kyView == null) {
                    kyView = new PbZqKYView(mActivity, this.messageHandler);
                }
                kyView.updateData();

                if (bShow) {
                    replaceView(pageId, kyView);
                }
                break;
        }
    }

    /**
     * Adds the new view, flips to it, then removes the old first child. This leaves the flipper
     * with one child at index 0. Adding must come first so showNext has a view to move to.
     * Returning on the same pageId avoids adding a view that already has a parent.
     */
    private void replaceView(int pageId, View view) {
        if (pageId == currentViewIndex)
            return;
        viewFlipper.addView(view);
        currentViewIndex = pageId;
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }

    /**
     * Each getter reads the fragment's field at call time, so the trend frame sees later changes
     * to stockRecord and trendRecordList.
     */
    public IPTrendData getIPTrendData() {
        return new IPTrendData() {


            @Override
            public Activity getActivityContext() {
                return mActivity;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return stockRecord;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return codeInfo;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return trendRecordList;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return null;
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }


        };
    }

    /**
     * Fields "4" to "7" are all sent as 0. Nothing is sent without codeInfo. The request id goes
     * into slot 0.
     */
    private void requestTrend() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("4", 0);
        jsonObject.put("5", 0);
        jsonObject.put("6", 0);
        jsonObject.put("7", 0);
        String jsonString = jsonObject.toJSONString();
        if (codeInfo != null) {
            mRequestIds[0] = PbHQController.getInstance().HQQueryTrend(mOwner, mReceiver,
                    codeInfo.MarketID, codeInfo.ContractID, jsonString);
        }
    }

    /**
     * Reads status field "127" from the result. A missing or empty value counts as '0', so only an
     * explicit non-'0' status takes the 2000 path. When the status is '0', the result is 1000 if
     * the price comparison below passes, otherwise 0.
     */
    private long getPriceStatusCode(JSONObject result, PbStockRecord record) {
        String statusStr = result.getAsString("127");
        char status = '0';
        if (statusStr != null && statusStr.length() > 0) {
            status = statusStr.charAt(0);
        }
        if ('0' == status || status == '\0') {
            boolean isZero = PbSTD.StringToValue(result.getAsString("117")) == 0;//以此判断是否买卖
            float zt = PbSTD.StringToValue(result.getAsString("129"));
            float buy = PbViewTools.getPriceByFieldNo(5, record);
            float avg = (float) record.HQRecord.currentCJAveragePrice;
            if (isZero) { //卖出
                // Only checked when the first sell level is at least 1. Otherwise the sell branch
                // returns 0.
                if (record.HQRecord.sellPrice[0] >= 1) {
                    float sub1 = zt - buy;
                    float sub2 = zt - avg;
                    // Float prices are compared with a tolerance of 0.00009 rather than with ==.
                    // For example, zt 10.00 and buy 9.99 give sub1 = 0.01, which returns 1000. The
                    // average price is only used when it is non-zero.
                    if (sub1 > 0.00009f || (sub2 > 0.00009f && avg != 0)) {
                        return 1000;
                    } else if ((sub1 <= 0.00009f && sub1 > -0.00009f)
                            || (sub2 <= 0.00009f && sub2 > -0.00009f && avg != 0)) {
                        // When the price is equal within the tolerance, 1000 is returned only if
                        // currentCJ is positive. Otherwise the method falls through to 0.
                        if (record.HQRecord.currentCJ > 0) {
                            return 1000;
                        }
                    }
                }
            } else { //买入
                // This mirrors the sell branch, but the differences are reversed (buy - zt, avg -
                // zt) and buyPrice[0] must be at least 1.
                if (record.HQRecord.buyPrice[0] >= 1) {
                    float sub1 = buy - zt;
                    float sub2 = avg - zt;
                    if (sub1 > 0.00009f || (sub2 > 0.00009f && avg != 0)) {
                        return 1000;
                    } else if ((sub1 <= 0.00009f && sub1 > -0.00009f)
                            || (sub2 <= 0.00009f && sub2 > -0.00009f && avg != 0)) {
                        if (record.HQRecord.currentCJ > 0) {
                            return 1000;
                        }
                    }
                }
            }
        } else {
            return 2000;
        }

        return 0;
    }

    /**
     * lastClickTime is both the delay and the period in milliseconds. Zero or negative disables
     * the refresh, because Timer.schedule rejects a negative delay or a non-positive period.
     */
    private void startRefreshTimer() {
        if (lastClickTime <= 0) {
            return;
        }
        // Cancels any previous Timer first, so only one refresh thread exists at a time.
        stopRefreshTimer();
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own Timer before requesting, so each start yields a single
                // requestDRWT call. That call runs on the timer thread, not the UI thread.
                stopRefreshTimer();
                requestDRWT();
            }
        };
        refreshTimer.schedule(task, lastClickTime, lastClickTime);
    }

    /**
     * A cancelled Timer cannot schedule again. The field is nulled so the next start builds a new
     * one.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // After replaceView, the visible page is always child 0, so touches are forwarded to it.
        // Returning false leaves the touched view's own handling in place.
        View view = viewFlipper.getChildAt(0);
        if (view != null) {
            view.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Input type 1 fills money, 2 fills count and 0 is plain input. Other types and a missing
     * keyboard ignore the key.
     */
    protected void setFixAmountContent(int key) {
        if (countKeyBoard == null) {
            return;
        }
        final int type = countKeyBoard.getCurrentInputType();
        if (type == 1) {
            fillFixMoney(key);
        } else if (type == 2) {
            fillFixCount(key);
        } else if (type == 0) {
            procTypeInput(key);
        }
    }
}
