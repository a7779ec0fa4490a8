/*
 * Shows a floating detail panel over a K-line chart for the touched bar. popWindow unpacks its
 * positional arguments and calls showInfo. showInfo inflates and attaches the panel once,
 * reapplies its themed background, fills each field from the current bar, the previous bar and the
 * stock, and then moves the panel to the given point. dismissInfo detaches the panel and drops the
 * reference, so the next show builds a fresh one; mPopinfoFlag records whether the panel is
 * showing. The orientation, fixed at construction, sets the panel width and changes how change and
 * range are laid out.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public class IPKLinePopWindow implements IPPopWindow {
    View popView;
    ViewGroup parentView;


    /**
     * Panel width in pixels, taken from the portrait or the landscape dimension resource; used for
     * the layout params and returned by getPopInfoWidth.
     */
    public int mPopInfoView_width;
    /**
     * True from a show until the next dismiss; reported by isPopped.
     */
    public boolean mPopinfoFlag = false;

    @Override
    public void dismiss() {
        dismissInfo();
    }

    /**
     * Controls the change/range layout in fillInfo and whether the trend-history row may appear.
     */
    boolean portrait;

    public IPKLinePopWindow(ViewGroup parent, boolean isPortrait) {
        this.parentView = parent;

        if (isPortrait) {
            mPopInfoView_width = parent.getResources().getDimensionPixelSize(R.dimen.pb_pop_window_width_kline);
        } else {
            mPopInfoView_width = parent.getResources().getDimensionPixelSize(R.dimen.pb_pop_window_width_land_kline);
        }
        portrait = isPortrait;
    }

    /**
     * Set on the trend-history row each time that row is shown; while null, the row's listener is
     * left unchanged.
     */
    View.OnClickListener trendHistoryListener;

    public void setOpenTrendHistory(View.OnClickListener listener) {
        trendHistoryListener = listener;
    }

    /**
     * Removes the panel only if it is still attached, then clears the reference so showInfo
     * inflates a new one next time, and resets the flag so isPopped returns false.
     */
    public void dismissInfo() {
        if (popView == null)
            return;

        if (popView.getParent() != null) {
            parentView.removeView(popView);
        }
        popView = null;

        mPopinfoFlag = false;

    }

    /**
     * Arguments are read by position: cycle, current bar, previous bar, reference price pre,
     * touched value text, source. A null or short array shows nothing.
     */
    @Override
    public void popWindow(Point point, PbStockRecord mStockRecord, Object... params) {

        if (params == null || params.length < 5)
            return;

        int cycle = (int) params[0];
        PbKLineRecord curRecord = (PbKLineRecord) params[1];
        PbKLineRecord preRecord = (PbKLineRecord) params[2];
        int pre = (int) params[3];
        String value = (String) params[4];
        int source = (int) params[5];
        showInfo(point, mStockRecord, cycle, source, curRecord, preRecord, pre, value);
    }

    /**
     * The panel is added to the parent once, with the fixed width and wrap-content height; later
     * calls reuse it and only refill and move it.
     */
    private void showInfo(Point point, PbStockRecord stockRecord, int cycle, int source, PbKLineRecord curRecord, PbKLineRecord preRecord, int pre, String value) {
        if (popView == null) {
            popView = View.inflate(parentView.getContext(), R.layout.pb_hq_detail_pop_kline_info, null);
            parentView.addView(popView, new FrameLayout.LayoutParams(mPopInfoView_width, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        setInfoBackground();

        fillInfo(stockRecord, cycle, isTrendHistoryAllowed(cycle, source), curRecord, preRecord, pre, value);

        popView.setX(point.x);
        popView.setY(point.y);
        mPopinfoFlag = true;


    }

    /**
     * Allows the trend-history row only for cycle 0, in portrait, with any source other than 1003.
     */
    private boolean isTrendHistoryAllowed(int cycle, int source) {
        return cycle == 0 && portrait && source != 1003;

    }

    boolean stockZQ;


    /**
     * Each price is colored by comparing it with pre. The touched value is set before the null
     * check, so with no current bar only that text changes and the other fields keep their earlier
     * content.
     */
    private void fillInfo(PbStockRecord stockRecord, int cycle, boolean trendHistory, PbKLineRecord curRecord, PbKLineRecord preRecord, int pre, String value) {


        ((TextView) popView.findViewById(R.id.pop_kline_touchValue)).setText(value);
        if (null == curRecord)
            return;

        String timeText = PbFFView.formatKLineYYYYMMDD(cycle, curRecord.date, curRecord.time);

        TextView timeView = (TextView) popView.findViewById(R.id.pop_kline_time);
        timeView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        timeView.setText(timeText);


        // 原始价
        String origin = PbViewTools.getStringByPrice(curRecord.open, stockRecord.HQRecord.getnLastPrice(),
                stockRecord.PriceDecimal, stockRecord.PriceRate);
        // Open, high, low and close are each formatted with the stock's last price, decimal count
        // and price rate.
        TextView originView = ((TextView) popView.findViewById(R.id.pop_kline_price_origin));
        originView.setTextColor(PbViewTools.getPopColor(curRecord.open, pre));
        originView.setText(origin);


        // 最高价
        String maxPrice = PbViewTools.getStringByPrice(curRecord.high, stockRecord.HQRecord.nLastPrice,stockRecord.PriceDecimal, stockRecord.PriceRate);
        TextView maxView = (TextView) popView.findViewById(R.id.pop_kline_price_max);
        maxView.setTextColor(PbViewTools.getPopColor(curRecord.high, pre));
        maxView.setText(maxPrice);


        // 最低价
        String minPrice = PbViewTools.getStringByPrice(curRecord.low, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
        TextView minView = (TextView) popView.findViewById(R.id.pop_kline_price_min);
        minView.setTextColor(PbViewTools.getPopColor(curRecord.low, pre));

        minView.setText(minPrice);


        // 收盘价
        String lastPrice = PbViewTools.getStringByPrice(curRecord.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
        TextView lastView = (TextView) popView.findViewById(R.id.pop_kline_price_final);
        lastView.setTextColor(PbViewTools.getPopColor(curRecord.close, pre));

        lastView.setText(lastPrice);


        //涨/跌...
        if (portrait) {
            // Portrait shows the change and the percent range in separate views; the change is
            // close minus pre, e.g. close 1050 and pre 1000 give 50, formatted with PriceDecimal
            // and PriceRate.
            String detail = PbViewTools.getStringByInt(curRecord.close - pre, stockRecord.PriceDecimal, stockRecord.PriceRate, true);
            TextView detailView = (TextView) popView.findViewById(R.id.pop_kline_zd);
            detailView.setTextColor(PbViewTools.getPopColor(curRecord.close, pre));
            detailView.setText(detail);

            String range;
            // On the quote's current trade date with cycle 0, the range comes from the stock
            // record's field 24. Otherwise it is computed from close minus pre against pre, and a
            // plus sign is added only for a rise over a nonzero pre; e.g. 1050 against 1000 gets
            // the sign.
            if (cycle == 0 && stockRecord.HQRecord.nTradeDate == curRecord.date) {
                range = PbViewTools.getStringByFieldID(stockRecord, 24);
            } else {
                String rangeS = PbViewTools.getZDF(curRecord.close - pre, pre, 1, true, true);
                if (curRecord.close - pre > 0 && pre != 0) {
                    range = "+" + rangeS;
                } else {
                    range = rangeS;
                }
            }

            TextView rangeView = (TextView) popView.findViewById(R.id.pop_kline_price_range);
            rangeView.setVisibility(View.VISIBLE);
            rangeView.setTextColor(PbViewTools.getPopColor(curRecord.close, pre));
            rangeView.setText(range);
        } else {
            // Landscape computes the same change and range, but for day cycles both go into one
            // view as change/range and the separate range view is hidden.
            String detail = PbViewTools.getStringByInt(curRecord.close - pre, stockRecord.PriceDecimal, stockRecord.PriceRate, true);
            String range;
            if (cycle == 0 && stockRecord.HQRecord.nTradeDate == curRecord.date) {
                range = PbViewTools.getStringByFieldID(stockRecord, 24);
            } else {
                String rangeS = PbViewTools.getZDF(curRecord.close - pre, pre, 1, true, true);
                if (curRecord.close - pre > 0 && pre != 0) {
                    range = "+" + rangeS;
                } else {
                    range = rangeS;
                }
            }

            TextView detailView = (TextView) popView.findViewById(R.id.pop_kline_zd);
            detailView.setTextColor(PbViewTools.getPopColor(curRecord.close, pre));


            TextView rangeView = (TextView) popView.findViewById(R.id.pop_kline_price_range);

            rangeView.setTextColor(PbViewTools.getPopColor(curRecord.close, pre));

            if (PbFFConstants.isDayCycle(cycle)) {
                detailView.setText(detail + "/" + range);
                rangeView.setVisibility(View.GONE);

            } else {
                detailView.setText(detail);

                rangeView.setVisibility(View.VISIBLE);
                rangeView.setText(range);
            }


        }
        // 结算价
        if (PbFFConstants.isDayCycle(cycle)) {
            // The settlement-price row appears only for day cycles, formatted and colored like the
            // other prices.
            popView.findViewById(R.id.tv_clearPriceTip).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.pop_clearPrice).setVisibility(View.VISIBLE);

            String clearPrice = PbViewTools.getStringByPrice(curRecord.clearPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            TextView clearView = (TextView) popView.findViewById(R.id.pop_clearPrice);
            clearView.setTextColor(PbViewTools.getPopColor(curRecord.clearPrice, pre));
            clearView.setText(clearPrice);
        } else {
            popView.findViewById(R.id.tv_clearPriceTip).setVisibility(View.GONE);
            popView.findViewById(R.id.pop_clearPrice).setVisibility(View.GONE);
        }


        // 成交量
        String dealAmount = PbViewTools.getStringByVolume((long) curRecord.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
        ((TextView) popView.findViewById(R.id.pop_kline_amount_deal)).setText(dealAmount);


        // 持仓
        String holdAmount = PbViewTools.getStringByAmount((long) curRecord.ccl, stockRecord.MarketID, 1, 6, false, false);
        ((TextView) popView.findViewById(R.id.pop_kline_amount_hold)).setText(holdAmount);


        // 增仓
        String increaseAmount;
        // ce is the change in open interest from the previous bar. With no previous bar the text
        // is -- and ce stays 0 for coloring.
        double ce = 0;
        if (preRecord != null) {
            ce = curRecord.ccl - preRecord.ccl;
            increaseAmount = PbViewTools.getStringByAmount((long) ce, stockRecord.MarketID, 1, 6, false, false);
        } else {
            increaseAmount = "--";
        }
        TextView ccTxt = ((TextView) (popView.findViewById(R.id.pop_zc_content)));
        ccTxt.setTextColor(PbViewTools.getPopColor((int) ce, 0));
        ccTxt.setText(increaseAmount);


        // 成交额
        String amount = PbViewTools.getStringByAmount((long) curRecord.amount, stockRecord.MarketID, 1, 6, false, true);
        ((TextView) popView.findViewById(R.id.pop_kline_cje)).setText(amount);


        // 权证显示成交额,隐藏持仓和增仓
        View llCC = popView.findViewById(R.id.ll_kline_popinof_cc);
        View llCJE = popView.findViewById(R.id.ll_kline_popinof_cje);


        // The result is kept in stockZQ. When it is true, the open-interest and increase rows are
        // hidden and turnover is shown; otherwise it is the reverse.
        stockZQ = PbDataTools.isStockZQ(stockRecord);

        if (stockZQ) {
            ccTxt.setVisibility(View.GONE);
            llCC.setVisibility(View.GONE);
            llCJE.setVisibility(View.VISIBLE);
        } else {
            ccTxt.setVisibility(View.VISIBLE);
            llCC.setVisibility(View.VISIBLE);
            llCJE.setVisibility(View.GONE);
        }

        View trend_history = popView.findViewById(R.id.ll_kline_popinof_trend_history);

        // The trend-history row is visible only when isTrendHistoryAllowed passed.
        if (trendHistory) {
            trend_history.setVisibility(View.VISIBLE);
            if (trendHistoryListener != null) {
                trend_history.setOnClickListener(trendHistoryListener);
            }
        } else {
            trend_history.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilt on every show from a 1dp size and the theme colors c_24_6 and c_24_9, so a reused
     * panel picks up the current theme.
     */
    private void setInfoBackground() {

        popView.findViewById(R.id.ll_pop_kline_info).setBackground(PbThemeManager.getInstance()
                        .createBackgroundRectShape(PbViewTools.dip2px(parentView.getContext(), 1),
                                "c_24_6",
                                "c_24_9"));
    }

    @Override
    public boolean isPopped() {
        return mPopinfoFlag;
    }

    @Override
    public int getPopInfoWidth() {
        return mPopInfoView_width;
    }

    @Override
    public int getX() {
        // Returns the panel's current x, or 0 when no panel exists.
        if (popView != null)
            return (int) popView.getX();
        else
            return 0;
    }



}
