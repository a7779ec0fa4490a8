/*
 * Binds a list of index data objects to one main drawing area and a set of sub areas, and renders
 * each one on a canvas. The K-line records come from the subclass through getIndexInputRecords.
 * updateIndexData stores the list, binds element 0 to drawAR0 and element i+1 to sub view i, then
 * runs reCalculateIndexData, which caches each area's output arrays in its computed field when
 * cache mode is on. When drawing, drawIndex takes either the cached or a fresh array. It finds the
 * visible extremes, turns them into a Y scale with setScale, and then draws curves, sticks, dots,
 * titles, Y labels and dashed reference lines. Sub-area title drawing is chained through
 * indexStringEndX/Y and titleColorOffset, so the name is drawn first, then the parameters, then
 * the values. A tap inside an area cycles that area's bound index with setNext and recomputes its
 * data.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.pbmobile.customui.indexgraph.GGCPIndex;
import com.galrero.pbmobile.customui.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.indexgraph.MAIndex;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.indexgraph.SARIndex;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.index.PbIndexSelection;
import com.galrero.pbmobile.settings.PbKLineStyleSettingActivity;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PbFFIndexView extends PbFFView {
    //突破不显示数字
    private final static int INDEX_BREAK_DISPLAY = -999999999;
    // 包含除K线之外的指标图表的间距
    final int defaultPadding = 12;

    /**
     * Shared by the zero line and the horizontal reference lines in drawDashPath; its colour,
     * style and effect are set again on each call.
     */
    Paint dashPaint = new Paint();
    /**
     * Used only by truncateTitles, which resets its text size to mFontSize each time before
     * measuring.
     */
    Paint measurePaint = new Paint();
    // 标题间距
    protected int titlePadding;
    /**
     * Indexed by output position in drawMainGraph, which stops drawing once an output has no
     * colour left in this array.
     */
    protected int[] CurveColors;
    // 标题字符串颜色,顺序与指标的输出对应
    protected int[] TitleColors;
    protected boolean showCountDown;
    // 画子views时用到的颜色包括子图对应的线条颜色
    protected int[] subCurveColors;
    // 使用缓存指标方式显示指标
    protected boolean cacheIndexMode = true;
    /**
     * Besides being drawn, this text is appended to the titles in splitTitleLines, so it takes up
     * row width whenever it is non-empty, even while showCountDown is false.
     */
    protected String countDownText;
    /**
     * Created lazily on the first drawCountDown call; its text size is fixed at that moment.
     */
    protected Paint countPaint;
    public Paint mTitleNamePaint;
    protected PbIndexSelection indexSelection;
    /**
     * mMinPrice and mMaxPrice hold the raw K-line low and high of the visible window, stored by
     * getCeilMainValue before any index values widen the range.
     */
    protected int mMinPrice;
    protected int mMaxPrice;
    protected int mMaxPriceKlineIndex;
    protected int mMinPriceKlineIndex;
    /**
     * Always element 0 of indexDataList when drawAR0 exists; getMainIndex reads it.
     */
    public IPAbsIndexData ipMainIndex;
    /**
     * Element 0 feeds the main area; element i+1 feeds sub view i.
     */
    ArrayList<IPAbsIndexData> indexDataList;
    /**
     * Loaded on first use in drawIndexName and reloaded on every theme change.
     */
    Bitmap selectionIcon;
    /**
     * Besides receiving title taps, its presence decides whether drawSelectionBackground draws the
     * selection icon.
     */
    AreaClickListener subIndexNameClickListener;

    /**
     * Item width is read before anything is drawn, the first visible record is reset to 0, and the
     * sub view count comes from PbFFConstants. TAG takes the runtime class name, so the
     * calculation log in getIndexDataFromIndexInterface names the concrete subclass.
     */
    public PbFFIndexView(Context context) {
        super(context);
        setColors();
        initItemWith();
        this.titlePadding = PbFFConstants.getIndexTitlePadding(getContext());
        mTitleNamePaint = new Paint();
        m_iStart = 0;
        initSubViewState();
        TAG = this.getClass().getName();
    }

    /**
     * Returns 0 here; setScale subtracts this value from the area height and keeps half of it as
     * limit.padding.
     */
    protected int getMainGraphPadding(Context context) {
        return 0;
    }

    protected int getSubGraphPadding(Context context) {
        return 0;
    }

    protected int getVerticalPadding(Context context, boolean isMainLimit) {
        if (isMainLimit) {
            return getMainGraphPadding(context);
        }

        return getSubGraphPadding(context);
    }

    /**
     * With cache mode off, reCalculateIndexData skips precomputing. drawSubIndex then asks
     * drawIndex to recalculate on every draw.
     */
    protected void setIndexCacheMode(boolean isCacheMode) {
        cacheIndexMode = isCacheMode;
    }

    @Override
    protected void initSubViewState() {
        // The sub view count starts at the configured value; setIpIndexData may lower it later.
        setSubViewNum(PbFFConstants.getSubViewNum());
    }

    /**
     * This can only lower the sub view count, never raise it. For example, with showSubViewNum 3,
     * a selected count of 2 gives 2 sub views, while a selected count of 4 leaves 3.
     */
    public void setIpIndexData(ArrayList<IPAbsIndexData> ipIndexDatas) {
        this.indexDataList = ipIndexDatas;
        int selectedSubPage = PbIndexManager.getInstance().getSelectedSubIndexNum();
        if (selectedSubPage < showSubViewNum) {
            setSubViewNum(selectedSubPage);
        }
    }

    /**
     * The list is stored before binding, and binding comes before recalculation, because the
     * recalculation reads the bound index of each area.
     */
    public void updateIndexData(ArrayList<IPAbsIndexData> ipIndexDatas) {
        setIpIndexData(ipIndexDatas);
        bindIndexImplToArea();
        reCalculateIndexData();
    }

    protected void bindIndexImplToArea() {
        // A null or empty list leaves every earlier binding in place.
        if (indexDataList == null || indexDataList.size() == 0)
            return;
        PbRenderView.PbDrawLimit mainViewLimit = drawAR0;
        if (mainViewLimit != null) {
            // ipMainIndex is assigned only when the main area exists, so it can stay null with a
            // non-empty list.
            ipMainIndex = indexDataList.get(0);
            mainViewLimit.bindIndex(ipMainIndex);
        }

        // 子试图绑定到相应的数据
        for (int i = 0; i < subViews.size(); i++) {
            // Sub views beyond the list keep their earlier binding. For example, a list of 3 with
            // 4 sub views binds sub views 0 and 1 to elements 1 and 2, then breaks at i = 2.
            if ((i + 1) >= indexDataList.size()) {
                break;
            }
            PbRenderView.PbDrawLimit subLimit = subViews.get(i);
            subLimit.bindIndex(indexDataList.get(i + 1));
        }
    }

    public void setColors() {
        TitleColors = PbFFConstants.getTitleColors();
        CurveColors = PbFFConstants.getCurveColors();
        // subCurveColors points at the same array as CurveColors, so main and sub curves draw from
        // one palette.
        subCurveColors = CurveColors;
    }

    protected void initItemWith() {
        m_iItemWidth = getItemWidth();
        // The base width is reset together with the current width, so any zoom measured against
        // the base starts again from the new width.
        m_iItemWidth_Base = m_iItemWidth;
    }

    /**
     * Returns true only when the width reported now differs from the stored one, after storing it,
     * so the caller knows a relayout is due.
     */
    public boolean setItemWidthIfChange() {
        if (m_iItemWidth == getItemWidth()) {
            return false;
        } else {
            initItemWith();
            return true;
        }
    }

    /**
     * 判断是否在主图显示区域内
     *
     * @param event
     * @return
     */
    public boolean isInMainArea(MotionEvent event) {
        return isInLimitArea(drawAR0, (int) event.getX(), (int) event.getY());
    }

    /**
     * @param event
     * @return true 处理了是否拦截。
     */
    public boolean onTouchArea(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (isInLimitArea(drawAR0, x, y) && drawAR0.getBindIndex() != null) {
            drawAR0.getBindIndex().setNext();
            computeLimitData(drawAR0);
            return true;
        } else {
            for (PbRenderView.PbDrawLimit subAR : subViews) {
                if (isInLimitArea(subAR, x, y) && subAR.getBindIndex() != null) {
                    subAR.getBindIndex().setNext();
                    computeLimitData(subAR);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化/刷新当前指标数据
     */
    public void reCalculateIndexData() {
        bindIndexImplToArea();
        if (cacheIndexMode/*初始化所有指标*/) {
            recalculateCachedIndex();
        }
    }

    /**
     * Each existing area is recomputed. A null or empty subViews list just skips the sub areas.
     */
    private void recalculateCachedIndex() {
        if (drawAR0 != null)
            computeLimitData(drawAR0);
        if (subViews != null && subViews.size() > 0) {
            for (PbRenderView.PbDrawLimit limit : subViews) {
                computeLimitData(limit);
            }
        }
    }

    private void computeLimitData(PbRenderView.PbDrawLimit limit) {
        if (limit == null)
            return;
        // The true flag forces a fresh calculation, so the stale array in computed is replaced and
        // never returned.
        limit.computed = getIndexDataFromLimit(limit, true);
    }

    /**
     * Only the first area whose bound bean equals the given bean is refreshed; a match on the main
     * area stops the sub view search. indexData is dereferenced without a null check, so each area
     * searched must already be bound.
     */
    private void recomputeForBean(PbIndexBean bean) {
        if (drawAR0 != null && drawAR0.indexData.getIndexImpls().getBean().equals(bean)) {
            drawAR0.computed = getIndexDataFromLimit(drawAR0, true);
        } else if (subViews != null && subViews.size() > 0) {
            for (PbRenderView.PbDrawLimit limit : subViews) {
                if (limit.indexData.getIndexImpls().getBean().equals(bean)) {
                    limit.computed = getIndexDataFromLimit(limit, true);
                    break;
                }
            }
        }
    }

    public void setIndexPopWindowOnDismiss() {
        // Closing the pop-up only needs a redraw, because the data was refreshed when the index
        // changed.
        invalidate();
    }

    /**
     * 标题点击监听
     *
     * @param listener
     */
    public void setSubIndexNameClickListener(AreaClickListener listener) {
        this.subIndexNameClickListener = listener;
    }

    /**
     * Adds the view's top offset on the screen to a view-local y. For example, a view at screen y
     * 300 with y 40 gives 340.
     */
    private int toScreenY(int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1] + y;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view is not clickable, so only the down event of a tap arrives here and the title
        // check runs once per tap, before the normal handling.
        onTouchTitle(event);
        return super.onTouchEvent(event);
    }

    /**
     * Fires the listener for every sub area whose recorded name box contains the point. The hit
     * box comes from indexNameX and indexNameY as set by the last drawIndexName call. The event is
     * not consumed here.
     */
    protected void onTouchTitle(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (PbRenderView.PbDrawLimit subAR : subViews) {
            if (isInIndexNameArea(subAR, x, y)) {
                if (subIndexNameClickListener != null) {
                    subIndexNameClickListener.onClick(x, y, subAR.indexData);
                }
            }
        }

    }

    private boolean isInIndexNameArea(PbRenderView.PbDrawLimit limit, int x, int y) {
        if (limit == null)
            return false;
        // Both area tests return false for a null area, so touches on missing areas are ignored.
        return limit.isInIndexNameRange(x, y);
    }

    private boolean isInLimitArea(PbRenderView.PbDrawLimit limit, int x, int y) {
        if (limit == null)
            return false;
        return limit.isInRange(x, y);
    }

    protected IndexDrawInterface getMainIndex() {
        // Null when no main index is bound; getMainIndexData relies on it being set.
        return ipMainIndex == null ? null : ipMainIndex.getIndexImpls();
    }

    protected void drawSubIndex(Canvas canvas) {
        for (PbRenderView.PbDrawLimit limit : subViews) {
            // A sub view with no index triggers a rebinding pass over all areas, and it is drawn
            // only if that pass bound something to it.
            if (limit.indexData == null) {
                bindIndexImplToArea();
            }
            if (limit.indexData != null) {
                drawIndex(canvas, limit, cacheIndexMode);
            }
        }
    }

    protected void drawIndex(Canvas canvas, PbRenderView.PbDrawLimit limit, boolean useCache) {
        if (limit == null || limit.getBindIndex() == null || limit.getBindIndex().getIndexImpls() == null) {
            return;
        }
        // With the cache in use, the flag passed down is false. getIndexDataFromLimit then returns
        // limit.computed when it is non-empty and calculates only when it is empty.
        drawIndex(canvas, limit, getIndexDataFromLimit(limit, !useCache));
    }

    protected void drawIndex(Canvas canvas, PbRenderView.PbDrawLimit limit, double[][] indexData) {
        if (limit == null || limit.getBindIndex() == null) {
            return;
        }
        IndexDrawInterface indexDrawInterface = limit.getBindIndex().getIndexImpls();
        if (indexDrawInterface == null || indexDrawInterface.getBean() == null) {
            return;
        }

        // An empty result means there were no input records or no calculation, so nothing is drawn
        // and no scale is set.
        if (indexData == null || indexData.length == 0) {
            return;
        }
        if (indexDrawInterface.getBean().isMainIndicator()) {
            drawMainGraph(canvas, limit, indexData, indexDrawInterface);
        } else if (indexDrawInterface.getBean().isSubIndicator()) {
            //------绘制副图数据---------
            limit.titleColorOffset = 0;
            Pair<Double, Double> ceilSubValue = getCeilSubValue(indexData, indexDrawInterface);
            setScale(ceilSubValue, limit);
            // midY is the pixel row of value 0; colour sticks and the zero line start from it.
            limit.midY = limit.getYFromValue(0.0);
            if (isShowSubIndexName()) {
                drawIndexName(canvas, limit, indexDrawInterface, true);
                drawIndexParams(canvas, limit, indexDrawInterface);
                // Name, parameters and values must be drawn in this order, because each step
                // continues from the indexStringEndX left by the step before.
                limit.titleColorOffset = drawIndexTitleString(canvas, limit, indexDrawInterface, indexData);
            }
            //叠加指标绘制
            ArrayList<IndexDrawInterface> list = getOverlayIndex(indexDrawInterface);
            if (null != list && list.size() > 0) {
                // Overlays are drawn before the base curves and the Y labels, each on its own
                // follow-up area with its own scale.
                drawOverLay(canvas, limit, list);
            }
            //虚线绘制
            drawDashPath(canvas, indexDrawInterface, limit);

            // The base index's curves start at colour 0, which matches the colours its titles
            // used.
            drawSubGraph(canvas, limit, indexDrawInterface, indexData, 0);
            drawSubYText(canvas, indexDrawInterface, limit);
        }
    }

    /**
     * 绘制叠加的指标绘图
     *
     * @param canvas
     * @param targetLimit
     * @param overlayIndex
     */
    protected void drawOverLay(Canvas canvas, PbRenderView.PbDrawLimit targetLimit, ArrayList<IndexDrawInterface> overlayIndex) {
        // Each overlay moves one step further along the follow-up chain, starting one step past
        // targetLimit's first follow-up. Only top is copied from the target, and each overlay
        // computes its own extremes and scale.
        PbRenderView.PbDrawLimit subLimit = null;
        subLimit = targetLimit.getFollowupLimit();
        if (overlayIndex != null) {
            for (IndexDrawInterface item : overlayIndex) {
                subLimit = subLimit.getFollowupLimit();
                subLimit.top = targetLimit.top;
                double[][] currentIndex = getIndexDataFromIndexInterface(item);
                if (currentIndex == null || currentIndex.length == 0) {
                    continue;
                }

                // An overlay with no data is skipped but still uses up a follow-up area, so later
                // overlays keep their positions.
                Pair<Double, Double> pair = getCeilSubValue(currentIndex, item);
                setScale(pair, subLimit);
                subLimit.midY = subLimit.getYFromValue(0.0);
                int offetColor = 0;
                if (isShowSubIndexName()) {
                    offetColor = drawIndexTitleString(canvas, subLimit, item, currentIndex);
                }
                //虚线绘制
                drawDashPath(canvas, item, subLimit);
                // The curves start at the same stored offset the titles started from, so each line
                // matches its title colour. The offset is then replaced by the value after the
                // titles, or 0 when names are hidden.
                drawSubGraph(canvas, subLimit, item, currentIndex, subLimit.titleColorOffset);
                subLimit.titleColorOffset = offetColor;
            }

        }
    }

    protected ArrayList<IndexDrawInterface> getOverlayIndex(IndexDrawInterface indexDrawInterface) {
        return indexDrawInterface.getOverlayIndex();
    }

    /**
     * 画指标y轴刻度
     *
     * @param canvas
     * @param idi
     * @param limit
     */
    protected void drawSubYText(Canvas canvas, IndexDrawInterface idi, PbRenderView.PbDrawLimit limit) {
        // The strings come from the index for the area's current max and min; at least two are
        // needed. The first is drawn at the area top and the second one font height above the
        // bottom.
        String[] stringList = idi.getYCoordinates(limit.maxValue, limit.minValue, getStockRecord());
        if (stringList == null || stringList.length < 2) {
            return;
        }
        //画上边线的Y坐标
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(strokeWidthText);

        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        int height = PbViewTools.getFontHeight(mFontSize);
        int y = limit.top;
        int width = (int) mPaint.measureText(stringList[0]);
        PbViewTools.DrawText(canvas, stringList[0], mLineLeft + 2, mLineLeft + 2 + width, y, 0, mPaint);

        // 成交量指标只需要显示一个y坐标
        if ("VOL".equalsIgnoreCase(idi.getBean().getIndexId())) {
            return;
        }

        if (!isShowSubYMinText()) {
            return;
        }

        y = limit.bottom - height;
        width = (int) mPaint.measureText(stringList[1]);
        PbViewTools.DrawText(canvas, stringList[1], mLineLeft + 2, mLineLeft + 2 + width, y, 0, mPaint);
    }

    protected boolean isShowSubYMinText() {
        return true;
    }

    /**
     * Besides scaling the area, this caches its Y scale in mYScales for later price-to-pixel
     * conversions of the main chart.
     */
    protected void setKLineScale(Pair<Double, Double> minMax, PbRenderView.PbDrawLimit limit) {
        //主图
        setScale(minMax, limit);
        //缓存主Y图比例尺
        mYScales = limit.YScale;
    }

    /**
     * 设置XY比例尺
     *
     * @param pair
     */
    protected void setScale(Pair<Double, Double> pair, PbRenderView.PbDrawLimit limit) {
        if (pair == null || limit == null)
            return;
        int padding = getVerticalPadding(getContext(), limit.isMainDrawLimit());
        double high = pair.first;
        double low = pair.second;
        limit.YScale = high > low ? (limit.bottom - limit.top - padding) / (high - low) : 0;
        limit.XScale = getStepWidth();
        limit.padding = padding / 2;
        limit.minValue = low;
        limit.maxValue = high;
    }


    /**
     * 计算主图指标的极值
     *
     * @param klineArray
     * @param indexData
     * @return
     */
    protected Pair<Double, Double> getCeilMainValue(ArrayList<PbKLineRecord> klineArray, double[][] indexData) {
        Pair<Double, Double> pair = null;
        int start = m_iStart;
        // This is clipped to the records after start; a negative count makes getCeilKValue return
        // (0, 0).
        int showNum = Math.min(m_iShowNum, klineArray.size() - start);

        Pair<Integer, Integer> currentPair = getCeilKValue(klineArray, start, showNum);
        mMaxPrice = currentPair.first;
        mMinPrice = currentPair.second;
        double maxHigh = mMaxPrice;
        double minLow = mMinPrice;
        if (indexData != null && indexData.length != 0) {

            Double high = currentPair.first.intValue() == INDEX_BREAK_DISPLAY ? INDEX_BREAK_DISPLAY : currentPair.first.doubleValue();
            Double low = currentPair.second.intValue() == INDEX_BREAK_DISPLAY ? INDEX_BREAK_DISPLAY : currentPair.second.doubleValue();
            Pair<Double, Double> pairIndex = new Pair<>(high, low);
            pair = getCeilIndexValue(pairIndex, indexData, start, showNum);
            if (pair != null) {
                maxHigh = pair.first;
                minLow = pair.second;
            }

        }

        // The int casts drop any fractional part of index extremes before rounding.
        double format_high = formatPriceByPriceMovement((int) maxHigh);
        double format_low = formatPriceByPriceMovement((int) minLow);
        double rate = getMainScaleRation();

        double add;
        // 有价格变动单位时，上下留白取价格变动单位的整数倍
        if (priceMovement != 0 && getPriceRate() > 0) {
            float moveUnit = priceMovement * getPriceRate();
            add = Math.max(1, (int) ((format_high - format_low) / moveUnit * rate)) * moveUnit;
        } else {
            add = (format_high - format_low) * rate;
        }
        double tempLow = format_low - add;
        Double low = tempLow;
        Double high = format_high + add;
        return new Pair<Double, Double>(high, low);
    }

    private float getMainScaleRation() {
        return 0.05f;
    }

    /**
     * A base price of 0 always answers false.
     */
    protected boolean isPriceMoveAboveBasePrice(float curPrice) {
        int basePrice = getLastBase();
        if (basePrice != 0 && curPrice > basePrice) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected Pair<Double, Double> getCeilSubValue(double[][] indexData, IndexDrawInterface idi) {
        Pair<Double, Double> pair = null;
        if (indexData == null || indexData.length == 0) {
            return null;
        }
        Pair<Double, Double> extras = null;
        double extra = 0;
        if (idi.getRangeValue() != null) {
            extras = (Pair<Double, Double>) idi.getRangeValue().first;
            extra = idi.getRangeValue().second;
        }
        int start = m_iStart;
        int dataLength = indexData[0].length;
        // The visible count is based on the first output's length; shorter outputs are cut short
        // inside getCeilIndexValue.
        int showNum = Math.min(m_iShowNum, dataLength - start);
        pair = getCeilIndexValue(null, indexData, start, showNum);
        if (pair == null) {
            return pair;
        }
        Double high = pair.first;
        Double low = pair.second;
        //不出现除以零的情况
        if (high <= low) {
            high = low + extra;
        }
        if (extras != null) {
            high = Math.max(high, extras.first);
            low = Math.min(low, extras.second);
        }
        pair = new Pair<>(high, low);
        return pair;
    }


    /**
     * 返回K线极值
     *
     * @param klineArray
     * @param start
     * @param showNum
     * @return
     */
    protected Pair<Integer, Integer> getCeilKValue(ArrayList<PbKLineRecord> klineArray, int start, int showNum) {
        int endPosition = Math.min(showNum, klineArray.size() - start);
        int maxHigh = 0;
        int minLow = 0;
        if (endPosition > 0) {
            int[] arrayHigh = new int[endPosition];
            int[] arrayLow = new int[endPosition];
            for (int i = 0; i < endPosition; i++) {
                arrayHigh[i] = klineArray.get(start + i).high;
                arrayLow[i] = klineArray.get(start + i).low;
            }
            Arrays.sort(arrayHigh);
            Arrays.sort(arrayLow);
            maxHigh = arrayHigh[endPosition - 1];
            for (int i = 0; i < endPosition; i++) {
                if (isValidPrice(arrayLow[i])) {
                    minLow = arrayLow[i];
                    break;
                }
            }
        }
        if (maxHigh <= minLow) {
            maxHigh = maxHigh * 6 / 5;
            minLow = minLow * 4 / 5;
        }
        return new Pair<Integer, Integer>(maxHigh, minLow);
    }

    /**
     * Integer.MIN_VALUE sorts first, so this check stops it from being taken as the lowest low.
     */
    private boolean isValidPrice(int low) {
        return low != INDEX_BREAK_DISPLAY && low != Integer.MAX_VALUE && low != Integer.MIN_VALUE;
    }

    /**
     * 计算指标数据的极值
     *
     * @param pair      当前坐标轴的对应的极值
     * @param indexData
     * @param start
     * @param showNum
     * @return
     */
    protected Pair<Double, Double> getCeilIndexValue(Pair<Double, Double> pair, double[][] indexData, int start, int showNum) {
        if (indexData == null || indexData.length == 0 || start < 0 || start >= indexData[0].length) {
            return pair;
        }
        double high;
        double low;
        if (pair != null) {
            high = pair.first;
            low = pair.second;
        } else {
            high = indexData[0][start];
            low = indexData[0][start];
        }

        for (int i = 0; i < indexData.length; i++) {
            int end = showNum;

            for (int j = 0; j < end; j++) {
                // Outputs may differ in length, so each one stops at its own end.
                if (start + j >= indexData[i].length)
                    break;
                double data_j = indexData[i][start + j];
                if (ignoreNullValue(data_j) || data_j == 0 || data_j == INDEX_BREAK_DISPLAY) {
                    continue;
                }

                if (pair != null) {
                    //只取比例范围以内的值，主K线指标同一个坐标轴
                    if (data_j <= PbFFConstants.index_kline_scale_rate * pair.first) {
                        high = Math.max(data_j, high);
                    }

                    if (data_j >= pair.second / PbFFConstants.index_kline_scale_rate) {
                        low = Math.min(data_j, low);
                    }

                } else {
                    high = Math.max(data_j, high);
                    low = Math.min(data_j, low);
                }
            }
        }
        return new Pair<Double, Double>(high, low);
    }

    /**
     * 画指标曲线
     *
     * @param canvas
     */
    protected void drawSubGraph(Canvas canvas, PbRenderView.PbDrawLimit limit, IndexDrawInterface idi, double[][] indexData, int offsetColor) {
        if (idi == null || idi.getBean() == null) {
            return;
        }

        int[] offset = getStarts(idi, indexData.length, m_iStart);
        int index = offsetColor;
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(getCurvePathEffect());
        int len = Math.min(idi.getBean().OutputType.size(), indexData.length);
        for (int i = 0; i < len; i++) {
            // realStart is the first slot on screen; realStart + m_iStart is the matching index
            // into the data arrays.
            int realStart = offset[i];
            realStart = Math.max(realStart, 0);
            String type = getOutputType(idi.getBean(), i);
            if (type.equals("L")) {
                if (index >= subCurveColors.length) {
                    return;
                }
                drawCurve(canvas, limit, realStart, indexData[i], realStart + m_iStart, subCurveColors[index]);
                index++;
            } else if (type.equals("COLORSTICK")) {
                // For this index, the next output, when there is one, gives the other end of each
                // bar.
                if (idi instanceof GGCPIndex) {
                    double[] close = indexData[i];
                    double[] open = {0};
                    if ((i + 1) < indexData.length) {
                        open = indexData[i + 1];
                    }
                    drawGGCPStick(canvas, idi, limit, realStart, close, open, realStart + m_iStart);
                } else {
                    double[] dataIndex = indexData[i];
                    drawColorStick(canvas, limit, realStart, dataIndex, realStart + m_iStart);
                }
                index++;
            } else if (type.equals("VOLSTICK")) {
                double[] dataIndex = indexData[i];
                drawVolStick(canvas, limit, dataIndex, getIndexInputRecords());
            }
        }
    }

    /**
     * The loop starts at 1 and moves x before drawing, so bars begin one slot after start. Each
     * bar spans between the two values and is skipped when either end falls outside the area. The
     * description array holds one colour code per record, mapped to the red or yellow theme
     * colour.
     */
    protected void drawGGCPStick(Canvas canvas, IndexDrawInterface idi, PbRenderView.PbDrawLimit limit, int start, double[] dataIndex, double[] dataIndex2, int offset) {

        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.FILL);

        int[] colors = (int[]) idi.getDescription();
        float step = getStepWidth();
        float unit_x = getDrawStart() + start * step;

        int color_red = PbThemeManager.getInstance().getColorById("c_5_10");
        int color_yellow = PbThemeManager.getInstance().getColorById("c_5_11");

        for (int i = 1; i < m_iShowNum - start; i++) {
            if ((offset + i) >= dataIndex.length) {
                break;
            }

            unit_x += step;
            if (ignoreNullValue(dataIndex[offset + i])) {
                continue;
            }

            int y1 = limit.getYFromValue(dataIndex[offset + i]);
            int y2 = limit.getYFromValue(dataIndex2[offset + i]);
            float top = Math.min(y1, y2);
            float bottom = Math.max(y1, y2);
            if (top < limit.top || bottom > limit.bottom) {
                continue;
            }
            if (GGCPIndex.isRed(colors[offset + i])) {
                linePaint.setColor(color_red);
            } else {
                linePaint.setColor(color_yellow);
            }

            // The bottom is raised by 1 so that equal values still give a bar one pixel high.
            mRectTemp.set(unit_x, top, (int) (m_iItemWidth + unit_x), bottom + 1);
            canvas.drawRect(mRectTemp, linePaint);
        }

    }

    /**
     * 画彩色柱线，从中线画到数据点
     *
     * @param canvas
     * @param start
     * @param dataIndex
     * @param offset
     */
    protected void drawColorStick(Canvas canvas, PbRenderView.PbDrawLimit limit, int start, double[] dataIndex, int offset) {

        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.STROKE);

        float step = getStepWidth();
        //卡特线太细的采用点线
        int dashLine = (int) (PbViewTools.dip2pxF(getContext(), 2) / step);

        // The x position is the middle of the item; like drawGGCPStick, it is moved one step
        // before the first drawn slot.
        float unit_x = getDrawStart() + start * step + m_iItemWidth * 1.0f / 2;
        int firstY = limit.midY;
        if (firstY < limit.top) {
            firstY = limit.top;
        }

        if (firstY > limit.bottom) {
            firstY = limit.bottom;
        }

        int color_red = PbThemeManager.getInstance().getColorById("c_5_10");
        int color_yellow = PbThemeManager.getInstance().getColorById("c_5_11");

        for (int i = 1; i < m_iShowNum - start; i++) {
            if ((offset + i) >= dataIndex.length) {
                break;
            }

            unit_x += step;
            if (ignoreNullValue(dataIndex[offset + i])) {
                continue;
            }

            int secondY = limit.getYFromValue(dataIndex[offset + i]);
            if (secondY < limit.top || secondY > limit.bottom) {
                continue;
            }
            //点线 点与点之间间隔
            if (dashLine > 1) {
                if ((i % dashLine) != 0) {
                    continue;
                }
            }

            if (dataIndex[offset + i] > 0) {
                linePaint.setColor(color_red);

            }
            else {
                linePaint.setColor(color_yellow);
            }
            canvas.drawLine(unit_x, firstY, unit_x, secondY, linePaint);

        }

    }

    /**
     * The zero line is clamped into the area so it stays visible when 0 is out of range. The
     * horizontal levels from the bean go into one path and are drawn with a single call, each only
     * when strictly inside the area. getHorizontalLinesArray must return a non-null array.
     */
    protected void drawDashPath(Canvas canvas, IndexDrawInterface idi, PbRenderView.PbDrawLimit limit) {
        //中线
        if (idi.drawZeroLine()) {
            int m = limit.midY;
            if (m < limit.top) {
                m = limit.top;
            }
            if (m > limit.bottom) {
                m = limit.bottom;
            }
            dashPaint.setColor(Color.GRAY);
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(strokeWidthDash);
            dashPaint.setPathEffect(getIndexZeroDashEffect());
            basePath.reset();
            basePath.moveTo(mLineLeft, m);
            basePath.lineTo(mLineRight, m);
            canvas.drawPath(basePath, dashPaint);
        }


        //横线
        double[] lines = idi.getBean().getHorizontalLinesArray();
        if (lines.length > 0) {
            dashPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        } else {
            return;
        }

        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidthDash);
        dashPaint.setPathEffect(getCenterDashEffect());
        basePath.reset();

        for (int i = 0; i < lines.length; i++) {
            // The int cast drops fractions, so a level of 20.5 is placed at 20.
            int y = limit.getYFromValueRaw((int) lines[i]);
            if (y > limit.top && y < limit.bottom) {
                basePath.moveTo(mLineLeft, y);
                basePath.lineTo(mLineRight, y);
            }
        }
        canvas.drawPath(basePath, dashPaint);
    }

    protected boolean isYangHollow() {
        return PbKLineStyleSettingActivity.isYangKlineStyleHollow(PbThemeManager.getInstance().isWhiteTheme());
    }

    protected boolean isYingHollow() {
        return PbKLineStyleSettingActivity.isYingKlienStyleHollow(PbThemeManager.getInstance().isWhiteTheme());
    }

    /**
     * Callers pass the hollow flag as isSolid: true gives an outlined (STROKE) bar and false a
     * filled one.
     */
    protected void setPaintStyle(Paint paint, boolean isSolid) {
        if (isSolid) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * 画成交量柱
     *
     * @param canvas
     * @param dataIndex
     * @param dataKline
     */
    protected void drawVolStick(Canvas canvas, PbRenderView.PbDrawLimit limit, double[] dataIndex, ArrayList<PbKLineRecord> dataKline) {

        int offset = getXBias();
        float step = getStepWidth();
        PbKLineRecord m;
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setStyle(Paint.Style.FILL);
        float unit_x = getDrawStart() + offset * step;

        int colorRatio = PbFFConstants.getYangCandleColor();
        int colorHold = PbFFConstants.getYinCandleColor();

        boolean yangIsHollow = isYangHollow();
        boolean yinIsHollow = isYingHollow();

        for (int i = 0; i < m_iShowNum; i++) {
            if ((m_iStart + i) >= 0 && (m_iStart + i) < dataKline.size()) {
                m = dataKline.get(m_iStart + i);
            } else {
                m = null;
            }
            if (m == null) {
                unit_x += step;
                continue;
            }
            double vol = dataIndex[i + m_iStart];
            if (ignoreNullValue(vol) || vol == 0) {
                unit_x += step;
                continue;
            }
            int y = limit.getYFromValue(vol);

            // A close equal to the open counts as rising and takes the rising colour and style.
            if (m.close >= m.open) {
                linePaint.setColor(colorRatio);
                setPaintStyle(linePaint, yangIsHollow);

            } else if (m.close < m.open) {
                linePaint.setColor(colorHold);
                setPaintStyle(linePaint, yinIsHollow);
            }

            mRectTemp.set((int) unit_x, y, (int) (m_iItemWidth + unit_x), limit.bottom);
            canvas.drawRect(mRectTemp, linePaint);

            unit_x += step;
        }
        // STROKE is restored because the other line drawers share linePaint.
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 画主图指标标题
     *
     * @param canvas
     * @param idi
     * @param indexData
     */
    protected void drawMainTitle(Canvas canvas, PbRenderView.PbDrawLimit limit, IndexDrawInterface idi, double[][] indexData) {

        if (idi == null || idi.getBean() == null || limit == null) {
            return;
        }
        if (m_iIndex < 0) {
            PbLog.d("INDEX<0", "drawMainTitle index < 0");
            return;
        }

        if (idi instanceof MAIndex) {
            List<String> list = idi.getFormatTitleStrings(indexData, m_iIndex, getStockRecord());
            drawMainTitleString(canvas, mLineLeft, list, TitleColors, limit, titlePadding, 2);

        } else {
            List<String> list = idi.getTitles(indexData, m_iIndex, getStockRecord());
            drawMainTitleString(canvas, mLineLeft, list, TitleColors, limit, titlePadding, 0);
        }
    }

    /**
     * 获取副图指标标题栏的Rect
     *
     * @param positon
     * @return
     */
    public Rect getSubTitleRect(int positon) {
        if (subViews == null || positon >= subViews.size()) {
            return null;
        }
        PbRenderView.PbDrawLimit limit = subViews.get(positon);
        if (limit != null) {
            return new Rect(mLineLeft, limit.indexNameY, limit.indexNameX, limit.top);
        }
        return null;
    }


    /**
     * 获取副图指标区域的Rect
     *
     * @param positon
     * @return
     */
    public Rect getSubViewRect(int positon) {
        if (subViews == null || positon >= subViews.size()) {
            return null;
        }
        PbRenderView.PbDrawLimit limit = subViews.get(positon);
        if (limit != null) {
            return new Rect(mLineLeft, limit.top, mLineRight, limit.bottom);
        }
        return null;
    }

    /**
     * 绘制指标名称
     *
     * @param canvas
     * @param limit
     * @param idi
     */
    protected void drawIndexName(Canvas canvas, PbRenderView.PbDrawLimit limit, IndexDrawInterface idi, boolean isShowSelection) {
        PbIndexBean bean = idi.getBean();
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(PbFFConstants.getIndexTitleColor());

        final int padding = PbViewTools.dip2px(getContext(), 2);
        int y = limit.top - mFontH - padding;
        int left = mLineLeft + padding;
        String indexName = bean.getIndexName();
        if (isShowSelection) {
            if (selectionIcon == null) {
                loadSelectionIcon();
            }
            final int maxTitleNum = Math.max(PbFFConstants.getTitleNumInIndexSelectionRect(), indexName.length() + 2);
            float titleWidth = mPaint.measureText("A") * maxTitleNum;
            limit.indexNameX = (int) (mLineLeft + titleWidth + padding + selectionIcon.getWidth());
            limit.indexNameY = y;
            // The same mRectTemp object is read again by drawSelectionBackground to place the
            // icon.
            mRectTemp.set(mLineLeft, limit.indexNameY, limit.indexNameX, limit.top - padding);
            drawSelectionBackground(canvas, limit, mRectTemp);
            float indexNameWidth = mPaint.measureText(indexName);
            left = mLineLeft + (int) ((titleWidth - indexNameWidth) / 2f + padding);
        } else {
            limit.indexNameX = (int) (mLineLeft + mPaint.measureText(indexName) + padding);
            limit.indexNameY = y;
        }
        PbViewTools.DrawText(canvas, indexName, left, limit.indexNameX, y, y + mFontH, mPaint);
        limit.indexStringEndX = limit.indexNameX + titlePadding;
        limit.indexStringEndY = limit.indexNameY;
        limit.titleColorOffset = 0;
    }

    /**
     * 绘制指标参数
     *
     * @param canvas
     * @param idi
     */
    protected void drawIndexParams(Canvas canvas, PbRenderView.PbDrawLimit limit, IndexDrawInterface idi) {
        String params = idi.getTitleDigestParams();
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        int x = limit.indexStringEndX;
        int y = limit.indexStringEndY;

        int padding = titlePadding;
        mPaint.setColor(PbFFConstants.getTitleParamsColor());
        PbViewTools.DrawText(canvas, params, x, mLineRight, y, 0, mPaint);
        limit.indexStringEndX += (int) mPaint.measureText(params) + padding;
    }

    /**
     * 绘制指标标题
     *
     * @return
     */
    protected int drawIndexTitleString(Canvas canvas, PbRenderView.PbDrawLimit limit, IndexDrawInterface idi, double[][] indexData) {
        List<String> titles = idi.getFormatTitleStrings(indexData, m_iIndex, getStockRecord());
        int offset = limit.titleColorOffset;
        return drawSubTitleString(canvas, limit, titles, subCurveColors, offset);
    }


    /**
     * Empty titles are skipped without using a colour, and drawing stops when colours run out.
     * indexStringEndX ends after the last title drawn, and the returned offset is the next unused
     * colour.
     */
    protected int drawSubTitleString(Canvas canvas, PbRenderView.PbDrawLimit limit, List<String> titles, int[] colors, int offset) {
        int left = limit.indexStringEndX;
        int y = limit.indexStringEndY;
        int padding = titlePadding;

        //防止标题持续出现超过原本整个空间，进行截取
        titles = truncateTitles(titles, colors, padding);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < titles.size(); i++) {
            if (TextUtils.isEmpty(titles.get(i))) {
                continue;
            }

            if (offset >= colors.length) {
                break;
            }

            mPaint.setColor(colors[offset]);
            PbViewTools.DrawText(canvas, titles.get(i), left, mLineRight, y, 0, mPaint);
            left += mPaint.measureText(titles.get(i)) + padding;
            offset++;
        }
        limit.indexStringEndX = left;
        return offset;
    }

    /**
     * 绘制指标标题时，选择区域的背景
     *
     * @param canvas
     * @param rect
     */
    private void drawSelectionBackground(Canvas canvas, PbRenderView.PbDrawLimit limit, RectF rect) {
        mTitleNamePaint.setColor(PbThemeManager.getInstance().getColorById("c_4_13"));
        mTitleNamePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(rect, mTitleNamePaint);
        if (subIndexNameClickListener != null) {
            canvas.drawBitmap(selectionIcon, limit.indexNameX - selectionIcon.getWidth(), mRectTemp.bottom - selectionIcon.getHeight(), null);
        }
    }

    private void loadSelectionIcon() {
        selectionIcon = PbThemeManager.getInstance().getBitmapByResourceId("pb_index_selection_icon");
    }

    public void setCountDownText(String countDownText) {
        this.countDownText = countDownText;
    }

    public void setDrawCountDown(boolean showCountDown) {
        this.showCountDown = showCountDown;
    }

    protected boolean isDrawCountdown() {
        return showCountDown;
    }

    protected int getCountLeftRightPadding() {
        return PbViewTools.dip2px(4);
    }

    public float getCountDownTextHeight() {
        return this.mCountFontH;
    }

    public int getCountDownTextWidth() {
        // Returns 0 here; drawMainTitleString passes this value to splitTitleLines.
        return 0;
    }

    /**
     * The title rows come from splitTitleLines. The area top and mLineTopY move down by one font
     * height per row, so later drawing and drawCircleDots clip below the titles. Colour offsets
     * carry across rows. For example, two rows from top 0 with a font height of 20 give limit.top
     * 40. The countdown is then drawn in the 20 to 40 band, which is the last title row.
     */
    protected void drawMainTitleString(Canvas canvas, int left, List<String> titles, int[] colors, PbRenderView.PbDrawLimit limit, int padding, int offset) {
        if (colors == null || colors.length == 0) {
            return;
        }

        List<List<String>> titleStrings = splitTitleLines(titles, padding, getCountDownTextWidth());
        // A null result, from null or empty titles, returns before limit.top and mLineTopY are
        // touched.
        if (titleStrings == null) {
            return;
        }
        int y = mClientRect.top;
        limit.top = mClientRect.top + mFontH * titleStrings.size();
        mLineTopY = limit.top;

        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(strokeWidthText);

        for (List<String> strings : titleStrings) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            int title_left = left;
            for (int i = 0; i < strings.size(); i++) {

                if (TextUtils.isEmpty(strings.get(i))) {
                    continue;
                }

                if (offset >= colors.length) {
                    break;
                }

                mPaint.setColor(colors[offset]);
                PbViewTools.DrawText(canvas, strings.get(i), title_left, mLineRight, y, 0, mPaint);
                title_left += mPaint.measureText(strings.get(i)) + padding;
                offset++;
            }
            y += mFontH;
        }
        drawCountDown(canvas, y);
    }

    /**
     * The text is right-aligned to mLineRight, with its background reaching one extra padding to
     * the left. Nothing is drawn unless the flag is set and the text is non-empty.
     */
    private void drawCountDown(Canvas canvas, int y) {
        if (!isDrawCountdown() || TextUtils.isEmpty(countDownText)) {
            return;
        }
        if (countPaint == null) {
            countPaint = new Paint();
            // A font size of 0 means none was set, so the configured countdown font is used.
            if(mCountDownFontSize == 0) {
                mCountDownFontSize = PbFFConstants.getCountFont(getContext());
            }
            countPaint.setTextSize(mCountDownFontSize);
            countPaint.setTextAlign(Paint.Align.LEFT);
            countPaint.setStyle(Paint.Style.FILL);
            countPaint.setAntiAlias(true);
        }

        int right = mLineRight;
        int left = (int) (mLineRight - countPaint.measureText(countDownText) - getCountLeftRightPadding());
        //画背景
        countPaint.setColor(PbThemeManager.getInstance().getColorById("c_24_12"));
        canvas.drawRect(left - getCountLeftRightPadding(),
                y - mFontH,
                right,
                y - mFontH + mFontH,
                countPaint);
        countPaint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        PbViewTools.DrawText(canvas, countDownText, left, mLineRight, y - mFontH, 0, countPaint);
    }

    /**
     * 标题字符串集合
     *
     * @param titles
     * @param colors
     * @param padding
     * @return
     */
    private List<String> truncateTitles(List<String> titles, int[] colors, int padding) {
        if (titles == null || titles.isEmpty() || colors == null || colors.length == 0) {
            return titles;
        }
        measurePaint.setTextSize(this.mFontSize);
        float contentWidth = mLineRight - mLineLeft;
        int endIndex = 0;
        float currentWidth = mLineLeft;
        for (int i = 0; i < titles.size(); i++) {
            if (TextUtils.isEmpty(titles.get(i))) {
                continue;
            }
            if (i >= colors.length) {
                break;
            }
            currentWidth += (measurePaint.measureText(titles.get(i)) + padding);
            if (currentWidth > contentWidth) {
                // 超出宽度的这一项也保留
                endIndex = i;
                break;
            }
            endIndex = i;
        }
        return titles.subList(0, endIndex + 1);
    }

    /**
     * The countdown text is measured along with the titles. When the running width passes the
     * content width, a row ends before item i and the count restarts at 0. Null or empty titles
     * return null. When the only overflow is the countdown itself (startIndex equals the title
     * count), a blank row is added so drawMainTitleString still reserves a row for it.
     */
    private ArrayList<List<String>> splitTitleLines(List<String> titles, int padding, int countDownTextWidth) {
        if (titles == null || titles.isEmpty()) {
            return null;
        }
        ArrayList<List<String>> result = new ArrayList<>();
        Paint measurePaint = new Paint();
        measurePaint.setTextSize(this.mFontSize);
        int contentWidth = mLineRight - mLineLeft;

        int currentWidth = 0;
        int startIndex = 0;
        List<String> indexTitle = new ArrayList<>();
        indexTitle.addAll(titles);
        if (!TextUtils.isEmpty(countDownText)) {
            indexTitle.add(countDownText);
        }
        for (int i = 0; i < indexTitle.size(); i++) {
            currentWidth += (measurePaint.measureText(indexTitle.get(i)) + padding);
            if (currentWidth > contentWidth) {
                // Math.min keeps the countdown entry, which exists only in indexTitle, out of the
                // subList taken from titles.
                result.add(titles.subList(startIndex, Math.min(i, titles.size())));
                currentWidth = 0;
                startIndex = i;
            }
        }
        if (startIndex == 0) {
            result.add(titles);
        } else {
            if (startIndex < titles.size()) {
                result.add(titles.subList(startIndex, titles.size()));
            } else {
                if (startIndex == titles.size() && !TextUtils.isEmpty(countDownText)) {
                    // 倒计时单独占一行时用空白占位
                    ArrayList<String> number = new ArrayList<>();
                    number.add("   ");
                    result.add(number);
                }

            }
        }

        return result;
    }

    /**
     * Each output's first drawn slot is its period offset minus the first visible record, clamped
     * at 0. For example, a period of 26 with m_iStart 10 gives 16, and with m_iStart 30 gives 0.
     * Outputs without a period entry stay 0.
     */
    public int[] getStarts(IndexDrawInterface idi, int length, int minVisible) {
        int[] arr = new int[length];
        if (idi == null) {
            return arr;
        }

        int[] offset = idi.getPeriodParams(length);//指标线的起始偏移数组
        for (int i = 0; i < length && i < offset.length; i++) {
            arr[i] = Math.max(offset[i] - minVisible, 0);
        }
        return arr;
    }

    /**
     * The output count is capped by CurveColors. "L" outputs become curves and "CIRCLEDOT" outputs
     * become dots, each with the colour of its output position; other types are not drawn.
     */
    protected void drawMainGraph(Canvas canvas, PbRenderView.PbDrawLimit limit, double[][] dataIndex, IndexDrawInterface idi) {

        if (idi == null || idi.getBean() == null) {
            return;
        }
        int[] offset = getStarts(idi, dataIndex.length, m_iStart);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(getCurvePathEffect());

        PbIndexBean bean = idi.getBean();

        for (int index = 0; index < dataIndex.length && index < CurveColors.length; index++) {
            int start = offset[index];
            start = Math.max(start, 0);
            String type = getOutputType(bean, index);
            if (type.equals("L")) {
                drawCurve(canvas, limit, start, dataIndex[index], start + m_iStart, CurveColors[index]);
            } else if (type.equals("CIRCLEDOT")) {
                drawCircleDots(canvas, idi, start, dataIndex[index], start + m_iStart, CurveColors[index]);
            }
        }
    }

    /**
     * @param canvas
     * @param start     第一个点的x轴index
     * @param dataIndex
     * @param offset    dataIndex的起始地址
     */
    protected void drawCurve(Canvas canvas, PbRenderView.PbDrawLimit limit, float start, double[] dataIndex, int offset, int color) {
        float step = getStepWidth();
        float unit_x = getDrawStart() + start * step + m_iItemWidth / 2.0f;
        basePath.reset();
        int y;
        boolean first = true;
        for (int i = 0; i < m_iShowNum - start; i++) {
            if ((i + offset) >= (dataIndex.length)) {
                break;
            }
            double data = dataIndex[i + offset];
            if (!isInvalidValue(data)) {
                y = limit.formatCeil(limit.getYFromValue(data));
                if (y <= limit.bottom && y >= limit.top) {
                    if (first) {
                        basePath.moveTo(unit_x, y);
                        first = false;
                    }
                    basePath.lineTo(unit_x, y);
                }
            }

            unit_x += step;
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);//点画笔的颜色
        linePaint.setPathEffect(getCurvePathEffect());
        linePaint.setStrokeWidth(strokeWidthIndexLine);
        canvas.drawPath(basePath, linePaint);
    }

    /**
     * NaN, 0 and the sentinel all count as no value, both for curves and for extremes.
     */
    private boolean isInvalidValue(double value) {
        if (ignoreNullValue(value) || value == 0 || value == INDEX_BREAK_DISPLAY) {
            return true;
        }
        return false;
    }

    /**
     * 画圆点
     *
     * @param canvas
     * @param start     第一个点的x轴index
     * @param dataIndex
     * @param offset    dataIndex的起始地址
     */
    private void drawCircleDots(Canvas canvas, IndexDrawInterface idi, int start, double[] dataIndex, int offset, int color) {
        float step = getStepWidth();
        float unit_x = getDrawStart() + start * step + m_iItemWidth / 2.0f;
        if (circlePaint == null) {
            circlePaint = new Paint();
        }
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(color);//点画笔的颜色
        circlePaint.setStrokeWidth(strokeWithColorDot);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // For example, an item width of 9 gives a radius of 3; a width of 0 keeps the previous
        // radius.
        if (m_iItemWidth > 0) {//画点大小的设置
            dotCircleRadius = m_iItemWidth / 3.0f;//调整画点的大小，目前是矩形宽度的1/3
        }

        int[] colorIndex = null;
        int shortColor = -1;
        if (idi instanceof SARIndex) {
            shortColor = getSARShortColor();
            color = getSARLongColor();
            colorIndex = (int[]) idi.getDescription();
        }
        for (int i = 1; i < m_iShowNum - start; i++) {
            if ((offset + i) >= dataIndex.length) {
                break;
            }

            unit_x += step;
            double data = dataIndex[offset + i];
            if (ignoreNullValue(data)) {
                continue;
            }

            int y = (int) getYFromPrice((int) data);
            if (y < mLineTopY || y > mLineBottomY) {
                continue;
            }

            if (colorIndex != null) {
                if (SARIndex.isShort(colorIndex[offset + i])) {
                    circlePaint.setColor(shortColor);//点画笔的颜色
                } else {
                    circlePaint.setColor(color);//点画笔的颜色
                }
            }

            canvas.drawCircle(unit_x, y, dotCircleRadius, circlePaint);
        }

    }

    private int getSARLongColor() {
        return PbThemeManager.getInstance().getColorById("c_25_4");
    }

    private int getSARShortColor() {
        return PbThemeManager.getInstance().getColorById("c_25_5");
    }

    /**
     * Only NaN counts as missing here; subclasses can widen this.
     */
    protected boolean ignoreNullValue(double v) {
        return Double.isNaN(v);
    }

    /**
     * A missing bean or type list, or an index beyond it, falls back to "L", so such outputs are
     * drawn as curves.
     */
    private String getOutputType(PbIndexBean bean, int index) {
        if (bean == null || bean.OutputType == null || index > bean.OutputType.size() - 1) {
            return "L";
        }
        return bean.OutputType.get(index);
    }

    /**
     * An empty array is returned when there are no records; otherwise a main index must be bound,
     * since getMainIndex is dereferenced.
     */
    public double[][] getMainIndexData() {
        ArrayList<PbKLineRecord> klineArray = getIndexInputRecords();
        if (klineArray == null || klineArray.size() == 0) {
            return new double[0][];
        }
        return getMainIndex().getIndexData(klineArray.size(), klineArray);
    }

    protected PbIndexSelection getIndexSelection() {
        return null;
    }

    /**
     * An empty array is returned when nothing is bound. Otherwise the cache is used only when
     * recalculation is off and it holds data.
     */
    protected double[][] getIndexDataFromLimit(PbRenderView.PbDrawLimit limit, boolean reCalculate) {
        if (limit == null || limit.getBindIndex() == null || limit.getBindIndex().getIndexImpls() == null) {
            return new double[0][];
        }
        if (!reCalculate && limit.computed != null && limit.computed.length != 0) {
            return limit.computed;
        }
        return getIndexDataFromIndexInterface(limit.getBindIndex().getIndexImpls());
    }

    protected double[][] getIndexDataFromIndexInterface(IndexDrawInterface indexImpl) {
        if (indexImpl == null) {
            return new double[0][];
        }
        // Logs once per calculation; the index's bean must be non-null here.
        PbLog.i(this.TAG + "-dataInit-", "calculating... index id:" + indexImpl.getBean().IndexId);

        ArrayList<PbKLineRecord> klineArray = getIndexInputRecords();
        if (klineArray == null || klineArray.size() == 0) {
            return new double[0][];
        }
        return indexImpl.getIndexData(klineArray.size(), klineArray);

    }

    /**
     * Colours and the icon are reloaded before the parent class reacts to the theme change.
     */
    @Override
    public void onThemeChanged() {
        setColors();
        loadSelectionIcon();
        super.onThemeChanged();
    }

    /**
     * Supplies the records every index calculation and volume bar reads; an empty or null list
     * yields empty index data.
     */
    public abstract ArrayList<PbKLineRecord> getIndexInputRecords();

    protected int getXBias() {
        return 0;
    }

    /**
     * Receives the touch point and the index data bound to the sub area whose title was tapped.
     */
    public interface AreaClickListener {

        void onClick(int x, int y, IPAbsIndexData indexData);
    }
}
