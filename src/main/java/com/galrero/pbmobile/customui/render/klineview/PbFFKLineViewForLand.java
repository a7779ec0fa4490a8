/*
 * Landscape K-line view with a single sub chart. It uses the landscape fonts and places the main
 * price area above one sub area whose height follows the landscape main/sub ratio. drawInit
 * recomputes both areas from the given bounds and derives the grid lines of the main area. It then
 * binds the indicator implementations to the areas.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFKLineViewForLand extends PbFFKLineView {


    public PbFFKLineViewForLand(Context context, IPKlineData klineData, IPTouchEvent touchEvent) {
        super(context, klineData, touchEvent);
    }

    @Override
    protected void initSubViewState() {
        // Landscape starts with one sub view.
        setSubViewNum(1);
    }

    @Override
    protected void setFontSize(){
        mFontSize = PbFFConstants.getLandFont(getContext());
        mFontH = PbViewTools.getFontHeight(mFontSize);
        mCountDownFontSize = PbFFConstants.getCountFont(getContext());
        mCountFontH = PbViewTools.getFontHeight(mCountDownFontSize);
    }

    @Override
    protected void drawInit(Rect lay) {
        mLineLeft = lay.left + HORIZONTAL_MARGIN_BORDER_LEFT;
        mLineRight = lay.right - HORIZONTAL_MARGIN_BORDER_RIGHT;

        //横屏
        if (subViews == null) {
            subViews = new ArrayList<>();
        }
        // Cleared on each layout so repeated draws never stack extra sub areas.
        subViews.clear();

        if (drawAR0 == null) {
            drawAR0 = new PbRenderView.PbDrawLimit(0);
        }
        if (showSubViewNum == 0) {
            // With no sub view, the main area ends one text row above the bottom; e.g. bounds 0 to
            // 500 with 20px text give a main area from 20 to 480.
            mLineBottomY = lay.bottom - mFontH;
        } else {

            // The sub area sits one margin and one text row above the bottom, and its height is
            // the ratio times the layout height less one text row; the main area then ends one
            // text row and 4dp above the sub area.
            int bottomV = lay.bottom - VERTICAL_MARGIN_BORDER - mFontH;
            int topV = (int) (bottomV - (lay.height() - mFontH) * PbFFConstants.getLandMainSubHeightRation());
            PbRenderView.PbDrawLimit limit = new PbRenderView.PbDrawLimit(1);
            limit.bottom = bottomV;
            limit.top = topV;

            mLineBottomY = limit.top - mFontH - PbViewTools.dip2px(getContext(), 4);

            subViews.add(limit);
        }

        drawAR0.top = lay.top + mFontH;
        drawAR0.bottom = mLineBottomY;
        drawAR0.right = mLineRight;
        drawAR0.left = mLineLeft;
        mLineTopY = drawAR0.top;

        // Splits the main area into four equal bands; in the example above each band is 115, and
        // the midline is 230 + 1 + 20 = 251.
        mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
        mLineMidY = (mLineBottomY - mLineTopY) / 2 + 1 + mLineTopY;

        // Runs last, after every area has its bounds.
        bindIndexImplToArea();
    }

    @Override
    protected void drawYPrice(Canvas canvas) {
        // Labels the main area's y axis, passing 5 as the count.
        super.drawYPrice(canvas, drawAR0, 5);

    }

    @Override
    protected void drawBorder(Canvas canvas) {
        super.drawBorder(canvas);
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }
}
