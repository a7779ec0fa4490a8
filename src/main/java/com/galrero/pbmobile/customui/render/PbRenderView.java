/*
 * Base chart View that sets up paints, font sizes and border margins in its constructor, and
 * rebuilds its layout whenever onLayout reports a change. On a change it stores the bounds in
 * mClientRect and calls the drawInit and then dataInit hooks, which are empty here. PbDrawLimit
 * describes one drawing area, mapping values to Y and back and hit-testing its title. Changing the
 * number of sub-views through resetSubViewNum reruns both hooks and redraws.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.indexgraph.BaseIndexImpl;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 自定义View父类
 *
 */

public class PbRenderView extends View
{
    /**
     * Created empty in initPaint; entries are PbDrawLimit areas.
     */
    protected ArrayList<PbDrawLimit> subViews;
    /**
     * Limited to PbFFConstants.getMaxSubViewNum by setSubViewNum.
     */
    protected int showSubViewNum = 1;
    protected int mFontH = 0;
    protected float mCountFontH = 0;
    protected Rect mClientRect;
    protected DisplayMetrics mScreenSize;
    protected RectF mRectTemp;
    protected double mLineSpace;
    protected int HORIZONTAL_MARGIN_BORDER_LEFT;
    protected int HORIZONTAL_MARGIN_BORDER_RIGHT;
    protected int VERTICAL_MARGIN_BORDER;
    protected int mLineLeft, mLineRight;
    protected int mLineTopY, mLineMidY, mLineBottomY;
    protected Paint mPaint;
    protected Paint linePaint;
    protected Paint circlePaint;
    protected float dotCircleRadius;
    protected float mFontSize;
    protected float mCountDownFontSize;
    /**
     * Main drawing area; getMainHeight dereferences it, so it must be set before that call, while
     * isYInMainRect returns false when it is null.
     */
    protected PbDrawLimit drawAR0;

    public PbRenderView(Context context)
    {
        super(context);
        initPaint(context);
    }

    /**
     * mPaint must exist before setFont, which sets its text size; margins are read last from
     * PbFFConstants.
     */
    protected void initPaint(Context context)
    {
        mClientRect = new Rect();
        mPaint = new Paint();
        linePaint = new Paint();
        circlePaint = new Paint();
        mPaint.setAntiAlias(true);
        dotCircleRadius = PbViewTools.dip2px(context, 2.0f);

        mScreenSize = PbViewTools.getScreenSize(context);

        mRectTemp = new RectF();

        subViews = new ArrayList<>();
        setFont();
        setBorderMargin();
    }

    /**
     * Vertical extent comes from its own top and bottom, while getRect and getRectF take the
     * horizontal extent from the outer view's mLineLeft and mLineRight.
     */
    public class PbDrawLimit
    {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int midY;
        public int padding;
        public int xOffset;// 横轴x偏移量
        public int indexNameX;// 左上角显示名称指标名称绘制 起始点x
        public int indexNameY;// 左上角显示名称指标名称绘制 起始点y
        public int indexStringEndX;// 左上角显示名称指标名称绘制 终点x
        public int indexStringEndY;// 左上角显示名称指标名称绘制 终点y
        public int titleColorOffset;// 左上角显示名称颜色取值偏移量
        public int id;
        public double maxValue;
        public double minValue;
        public double XScale;
        public double YScale;
        /**
         * An empty array instead of null lets callers read its length before anything is computed.
         */
        public double[][] computed = new double[0][];
        public IPAbsIndexData indexData;

        public PbDrawLimit(int id)
        {
            super();
            this.id = id;
        }

        /**
         * Y grows downward, so larger values sit higher: with bottom 400, padding 10, minValue 0
         * and YScale 2, the value 50 maps to 290; the cast truncates.
         */
        public int getYFromValue(double v)
        {
            return bottom - padding - (int) ((v - minValue) * YScale);
        }

        public Rect getRect()
        {
            return new Rect(mLineLeft, top, mLineRight, bottom);
        }
        public RectF getRectF()
        {
            return new RectF(mLineLeft, top, mLineRight, bottom);
        }

        /**
         * Scales the value by getRate first, e.g. rate 100 turns 1.5 into 150 before mapping.
         */
        public int getYFromValueRaw(double v)
        {
            return getYFromValue((getRate() * v));
        }

        /**
         * Rate is 1 unless the bound index's implementation is a BaseIndexImpl.
         */
        public long getRate()
        {
            if (indexData != null)
            {
                if (indexData.getIndexImpls() instanceof BaseIndexImpl)
                {
                    return ((BaseIndexImpl) indexData.getIndexImpls()).getRate();
                }
            }
            return 1;
        }

        /**
         * Clamps a Y coordinate into [top, bottom].
         */
        public int formatCeil(int raw)
        {
            if (raw > bottom)
            {
                return bottom;
            }
            if (raw < top)
            {
                return top;
            }
            return raw;
        }

        /**
         * Inverse of getYFromValue, truncated to int: with the numbers above, y 290 gives 0 + (390
         * - 290) / 2 = 50.
         */
        public int getValueFromY(float y)
        {
            int position = bottom - padding;
            return (int) (minValue + (position - y) / YScale);
        }

        public boolean isMainDrawLimit()
        {
            return id == 0;
        }

        public void bindIndex(IPAbsIndexData indexData)
        {
            this.indexData = indexData;
        }

        public IPAbsIndexData getBindIndex()
        {
            return this.indexData;
        }

        /**
         * Copies geometry and title positions only; value range, scales, computed data and the
         * bound index start fresh, and left and right come from the outer line bounds.
         */
        public PbDrawLimit getFollowupLimit()
        {
            PbDrawLimit limit = new PbDrawLimit(id);
            limit.bottom = bottom;
            limit.top = top;
            limit.midY = midY;
            limit.padding = padding;
            limit.xOffset = xOffset;
            limit.indexNameX = indexNameX;
            limit.indexNameY = indexNameY;
            limit.indexStringEndX = indexStringEndX;
            limit.indexStringEndY = indexStringEndY;
            limit.titleColorOffset = titleColorOffset;

            limit.left = mLineLeft;
            limit.right = mLineRight;
            return limit;
        }

        /**
         * The title hit area runs from the client left edge to indexNameX plus the padding, and
         * from indexNameY minus the padding down to top.
         */
        public boolean isInIndexNameRange(int x, int y)
        {
            int indexNameExtendWdith = PbFFConstants.getTitleAreaPadding(getContext());
            boolean isInXRange = (x >= mClientRect.left && x <= (indexNameX + indexNameExtendWdith));
            boolean isInYRange = ((y >= indexNameY - indexNameExtendWdith) && y <= top);
            if (isInXRange && isInYRange)
            {
                return true;
            }
            return false;
        }

        /**
         * Only Y is tested, with both edges inclusive, unlike isYInRect.
         */
        public boolean isInRange(int x, int y)
        {
            boolean isInYRange = ((y >= top) && y <= bottom);
            if (isInYRange)
            {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Hooks run only when the bounds change, and drawInit always precedes dataInit.
        if (changed)
        {
            mClientRect.set(left, top, right, bottom);
            drawInit(mClientRect);
            dataInit();
        }
    }

    /**
     * 用户主动设置分图数量
     *
     * @param subViews
     */
    protected void setSubViewNum(int subViews)
    {
        // Values above the maximum are logged and ignored; there is no lower bound, and
        // resetLandSubViewShow passes 0.
        if (subViews <= PbFFConstants.getMaxSubViewNum())
        {
            this.showSubViewNum = subViews;
        }
        else
        {
            PbLog.d("PbRenderView", " wrong setting number");
        }
    }

    /**
     * 初始化分图状态
     */
    protected void initSubViewState()
    {
        setSubViewNum(1);
    }

    public void resetLandSubViewShow(boolean showMutiSubView)
    {
        if (showMutiSubView)
        {
            resetSubViewNum(1);
        }
        else
        {
            resetSubViewNum(0);
        }
    }

    /**
     * Reruns both hooks with the last stored mClientRect, which stays all zeros until the first
     * onLayout.
     */
    public void resetSubViewNum(int num)
    {
        setSubViewNum(num);
        drawInit(mClientRect);
        dataInit();
        invalidate();
    }

    /**
     * Only the field changes; nothing is recomputed or invalidated here.
     */
    public void clearRightMargin(boolean isHorize)
    {
        if (isHorize)
        {
            HORIZONTAL_MARGIN_BORDER_RIGHT = 0;
        }
        else
        {
            HORIZONTAL_MARGIN_BORDER_RIGHT = PbFFConstants
                    .getHorizontalMargin(getContext());
        }
    }

    public int getDrawFrameLeftMargin()
    {
        return HORIZONTAL_MARGIN_BORDER_LEFT;
    }

    public int getDrawFrameRightMargin()
    {
        return HORIZONTAL_MARGIN_BORDER_RIGHT;
    }

    /**
     * Returns the chart line's top coordinate, not VERTICAL_MARGIN_BORDER.
     */
    public int getDrawFrameTopMargin()
    {
        return mLineTopY;
    }

    protected void setBorderMargin()
    {
        HORIZONTAL_MARGIN_BORDER_LEFT = PbFFConstants
                .getHorizontalMargin(getContext());
        HORIZONTAL_MARGIN_BORDER_RIGHT = PbFFConstants
                .getHorizontalMargin(getContext());
        VERTICAL_MARGIN_BORDER = PbFFConstants
                .getVerticalMargin(getContext());
    }

    protected void setFont()
    {
        setFontSize();
        mPaint.setTextSize(mFontSize);
    }

    protected void dataInit()
    {
    }

    protected void drawInit(Rect mClientRect)
    {
    }

    protected void setFontSize()
    {

        mFontSize = PbFFConstants.getFont(getContext());
        mFontH = PbViewTools
                .getFontHeight(mFontSize);
        mCountDownFontSize = PbFFConstants.getCountFont(getContext());
        mCountFontH = PbViewTools
                .getFontHeight(mCountDownFontSize);
    }

    public boolean isYInMainRect(float y)
    {
        return isYInRect(y, drawAR0);
    }

    public int getMainHeight()
    {
        return drawAR0.bottom - drawAR0.top;
    }

    /**
     * Edges are excluded, so a y equal to top or bottom is outside; a null rect is never hit.
     */
    public boolean isYInRect(float y, PbDrawLimit rect)
    {
        if (rect == null)
        {
            return false;
        }
        if (y > rect.top && y < rect.bottom)
        {
            return true;
        }
        return false;
    }

    public boolean isYInAllRect(float y)
    {
        // mClientRect holds the bounds passed to onLayout, which are relative to the parent.
        if (y > mClientRect.top && y < mClientRect.bottom)
        {
            return true;
        }
        return false;
    }
}
