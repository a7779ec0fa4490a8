/*
 * Builds the trend frame for the trade pop-up and, when showLineTrade allows it, attaches 停价单 data
 * to it. The injector's untriggered line is fed to the chart through a read-only line-trade
 * source, and the injector's callback runs updateData to redraw. getTJD re-queries that data and
 * does nothing until the injector exists. Double tap jumps to stock detail, and the trend view
 * draws a centred hint banner unless the frame was opened from the trend detail page.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.IPDetail;
import com.galrero.pbmobile.customui.render.PbDataInjectorForTJD;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 交易弹出分时线
 */
public class PbFFTrendFrameForTrade extends PbFFTrendFrame {

    /**
     * Created once in initTJDData and reused afterwards; it stays null when showLineTrade returns
     * false, and getTJD then does nothing.
     */
    PbDataInjectorForTJD injector;

    public PbFFTrendFrameForTrade(Context context, IPTrendData ipTrendData) {
        super(context, ipTrendData);

        if(showLineTrade()){
            initTJDData(ipTrendData);
        }

    }

    /**
     * 初始化 停价单数据
     */
    protected void initTJDData(IPDetail ipData) {
        // The null guard means repeated calls keep the first injector and its refresh callback
        // instead of building a second one.
        if(injector==null)injector=new PbDataInjectorForTJD(ipData,() -> refreshChartAfterTjd());
        setInjectorForTJD(injector);
        // The source is read-only: the setters are empty and edit mode is fixed at 1, so the chart
        // shows the untriggered line but price edits and resets change nothing.
        setLineTradeSource(new PbLineTradeDataInjector() {
            @Override
            public PbLineTradeModel getLineTradeData() {
                return injector.getUntriggerLine();
            }

            @Override
            public void setLineTradePrice(float price) {
            }

            @Override
            public void resetLineTradeData() {

            }

            @Override
            public void setEditMode(int mode) {

            }

            @Override
            public int getEditMode() {
                return 1;
            }
        });
    }

    private void refreshChartAfterTjd(){
        updateData();
    }


    protected void getTJD(){
        // Re-queries the untriggered lines, then signals the stock change to the injector, in that
        // order.
        if (injector!=null){
            injector.queryUnTriggerLine();
            injector.onStockChange();
        }

    }

    @Override
    protected void doubleTap() {
        jumpToStockDetail();
    }

    @Override
    protected PbFFTrendView createTrendView(Context mContext) {
        return new PbFFTrendView(mContext,mTrendData) {
            @Override
            protected void drawSomethingElse(Canvas c) {//双击回详情
                drawDoubleTapHint(c);
            }

            protected void drawDoubleTapHint(Canvas c) {
                if(mbIsFromTrendDetailPage)return;
                Context context = getContext();
                // Centres a 118dp by 20dp banner 5dp below the top line; for example, with a 400px
                // client width at density 1, startX is left + (400 - 118) / 2 = left + 141.
                float _width=mClientRect.right-mClientRect.left;
                float _h_width=PbViewTools.dip2px(context,118);
                float _h_height=PbViewTools.dip2px(context,20);
                float _magin_top=PbViewTools.dip2px(context, 5);
                float startX= (mClientRect.left+(_width-_h_width)/2);
                float startY= mLineTopY+_magin_top;
                float endX= startX+_h_width;
                float endY= startY+_h_height;
                RectF rectF=new RectF();
                mPaint.setStrokeWidth(2);
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_8_17"));
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                rectF.set(startX, startY, endX, endY);
                c.drawRect(rectF, mPaint);

                mPaint.setStrokeWidth(0);
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_14"));
                float fontSize=PbViewTools.dip2px(context,12);
                mPaint.setTextSize(fontSize);
                String target="双击走势进入K线";
                int text_width = (int) mPaint.measureText(target);
                // Equal side offsets centre the text horizontally, and the text box is inset 8dp
                // from the banner's top and bottom.
                int offset=(int)((_h_width-text_width)/2);
                PbViewTools.DrawText(c, target,(int)startX+offset,(int)endX-offset,(int)startY+PbViewTools.dip2px(context, 8),(int)endY-PbViewTools.dip2px(context, 8), mPaint);
            }
        };
    }

    @Override
    protected boolean isBlockPop() {
        return false;
    }

    @Override
    protected boolean isForTrade() {
        return true;
    }

    /**
     * 设置是否显示停价单
     */
    public boolean showLineTrade(){
        return true;
    }
}
