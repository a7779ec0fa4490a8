/*
 * Shows a detail box for a touched point on a trend chart, inside a parent FrameLayout. The first
 * popupInfo inflates the layout and adds it to the parent; later calls reuse that view, refill its
 * fields and move it to the given point. dismissInfo detaches the view and drops it, so the next
 * popup inflates a new one. popWindow adapts the generic popup interface by unpacking three
 * arguments, and isPopped and getX report the state held in mPopinfoFlag and popView.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbTrendPopWindow implements IPPopWindow
{
    View          popView;
    public    int         mPopInfoView_width;
    public boolean mPopinfoFlag;
    ViewGroup parentView;
    boolean popEnabled;
    boolean isZQ;

    public PbTrendPopWindow(FrameLayout parentView)
    {
        this.parentView = parentView;
        // The width comes from the K-line popup dimension resource and is used both for layout and
        // for getPopInfoWidth.
        mPopInfoView_width = parentView.getResources().getDimensionPixelSize(R.dimen.pb_pop_window_width_kline);
        popEnabled = true;
    }

    @Override
    public void dismiss()
    {
        dismissInfo();
    }

    @Override
    public int getX()
    {
        if( popView != null ) {
            // Returns 0 while no view exists.
            return (int)popView.getX();
        }
        else return 0;
    }

    @Override
    public boolean isPopped()
    {
        return mPopinfoFlag;
    }

    public void dismissInfo()
    {
        if (popView == null)
        {
            return;
        }
        // removeView runs only if the view is still attached; popView is cleared either way, so
        // the next popup inflates a new one.
        if (popView.getParent() != null)
        {
            parentView.removeView(popView);
        }
        popView = null;
        mPopinfoFlag = false;
    }

    @Override
    public void popWindow(Point p, PbStockRecord sInfo, Object... args)
    {
        // Expects exactly the current record, the previous record and the touch label string, in
        // that order; any other count does nothing. Wrong types throw ClassCastException.
        if( args != null && args.length == 3 ) {
            popupInfo(p, sInfo, (PbTrendRecord)args[0], (PbTrendRecord)args[1], (String)args[2]);
        }
    }

    @Override
    public int getPopInfoWidth()
    {
        return mPopInfoView_width;
    }

    public void popupInfo(Point p, PbStockRecord sInfo, PbTrendRecord now, PbTrendRecord previous, String sTouchValue)
    {
        if (popView == null)
        {
            popView = View.inflate(parentView.getContext(), R.layout.pb_hq_detail_pop_trendline_info, null);
            // -2 is WRAP_CONTENT, so the height follows the content while the width is fixed.
            parentView.addView(popView, new FrameLayout.LayoutParams(mPopInfoView_width, -2));
        }

        // BackGround.
        setPopBackground();

        // If the current record is null, the fields keep their old text, but the view is still
        // moved and flagged as popped.
        fillPopInfo(now, previous, sInfo, sTouchValue);

        popView.setX(p.x);
        // setX and setY set translated coordinates within the parent, so p is taken in the
        // parent's coordinates.
        popView.setY(p.y);

        mPopinfoFlag = true;
    }

    /**
     * sInfo and its HQRecord are dereferenced without checks, so both must be non-null.
     */
    private void fillPopInfo(PbTrendRecord pbTrendRecord, PbTrendRecord pbTrendRecordPrevious, PbStockRecord sInfo, String sTouchValue)
    {
        if (pbTrendRecord == null)
        {
            return;
        }

        TextView tvTouchValue = popView.findViewById(R.id.pop_touchValue);
        tvTouchValue.setText(sTouchValue);

        String date = PbFFView.formatYYYYMMDD(pbTrendRecord.date);
        String time = PbFFView.formatMMSS(pbTrendRecord.time);

        TextView tvKLineDate = popView.findViewById(R.id.pop_kline_date);
        TextView tvKLineTime = popView.findViewById(R.id.pop_kline_time);
        tvKLineDate.setText(date);
        tvKLineTime.setText(time);
        tvKLineDate.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        tvKLineTime.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));

        // All price fields take their colour from now compared with this baseline; the average
        // uses its own value.
        int customZDComparePrice = PbViewTools.getCustomZDComparePriceForTrend(sInfo, pbTrendRecord);
        //现价
        String price = PbViewTools.getStringByPrice(pbTrendRecord.now,
                sInfo.HQRecord.nLastPrice,
                sInfo.PriceDecimal,
                sInfo.PriceRate);
        TextView tvTrendPrice = popView.findViewById(R.id.pop_trendLine_price);
        tvTrendPrice.setTextColor(PbViewTools.getPopColor(pbTrendRecord.now, customZDComparePrice));
        tvTrendPrice.setText(price);

        //均价
        String average = PbViewTools.getStringByPrice(pbTrendRecord.average,
                sInfo.HQRecord.nLastPrice,
                sInfo.PriceDecimal,
                sInfo.PriceRate);
        TextView tvTrendAverage = popView.findViewById(R.id.pop_trendLine_average);
        tvTrendAverage.setTextColor(PbViewTools.getPopColor(pbTrendRecord.average, customZDComparePrice));
        tvTrendAverage.setText(average);

        //涨跌
        String zdValue = PbViewTools.getStringByInt(pbTrendRecord.now - customZDComparePrice, sInfo.PriceDecimal, sInfo.PriceRate, true);
        // A '+' is added only for a positive rise against a non-zero baseline. Example: now 1025
        // and baseline 1000 give a change of 25 with a '+'.
        if ((pbTrendRecord.now - customZDComparePrice) > 0 && customZDComparePrice != 0)
        {
            zdValue = "+" + zdValue;
        }
        TextView tvTrendZD = popView.findViewById(R.id.pop_trendLine_zd);
        tvTrendZD.setTextColor(PbViewTools.getPopColor(pbTrendRecord.now, customZDComparePrice));
        tvTrendZD.setText(zdValue);

        //涨跌幅
        String zdfValue = PbViewTools.getZDF(pbTrendRecord.now - customZDComparePrice, customZDComparePrice, 1, true, true);
        // Same sign rule as the change above, applied to the percentage string.
        if ((pbTrendRecord.now - customZDComparePrice) > 0 && customZDComparePrice != 0)
        {
            zdfValue = "+" + zdfValue;
        }
        TextView tvTrendDown = popView.findViewById(R.id.pop_trendLine_down);
        tvTrendDown.setTextColor(PbViewTools.getPopColor(pbTrendRecord.now, customZDComparePrice));
        tvTrendDown.setText(zdfValue);

        //现手
        String trendLineVolume = PbViewTools.getStringByVolume((long) pbTrendRecord.volume,
                sInfo.MarketID,
                sInfo.VolUnit,
                6,
                false,
                false);

        TextView tvTrendTurnover = popView.findViewById(R.id.pop_trendLine_turnover);
        tvTrendTurnover.setText(trendLineVolume);

        View llCC = popView.findViewById(R.id.ll_popinof_cc);
        View llCJE = popView.findViewById(R.id.ll_popinof_cje);

        //持仓
        String strCC = PbViewTools.getStringByAmount((long) pbTrendRecord.ccl, sInfo.MarketID, 1, 6, false,false);
        TextView trendCC = popView.findViewById(R.id.pop_trendLine_hold);
        trendCC.setText(strCC);

        //增仓/减仓
        String strChgCC = "--";
        // Change in open interest from the previous record. Example: 1200 vs 1150 gives 50. With
        // no previous record it shows "--" and is coloured as 0 against 0.
        double dbChgCC = 0;
        if( pbTrendRecordPrevious != null ) {
            dbChgCC = pbTrendRecord.ccl - pbTrendRecordPrevious.ccl;
            strChgCC = PbViewTools.getStringByAmount((long) dbChgCC, sInfo.MarketID, 1, 6, false, false);
        }
        TextView changeCC = popView.findViewById(R.id.pop_zc_content);
        // Coloured by sign against 0, so an increase and a decrease get different colours.
        changeCC.setTextColor(PbViewTools.getPopColor((int)dbChgCC, 0));
        changeCC.setText(strChgCC);

        //成交额
        String cjeValue = PbViewTools.getStringByAmount((long) pbTrendRecord.amount,
                sInfo.MarketID,
                1,
                6,
                false,
                true);
        TextView tvTrendTurnOverCJE = popView.findViewById(R.id.pop_trendLine_cje);
        tvTrendTurnOverCJE.setText(cjeValue);

        // For a stock that isDJStockZQ reports as ZQ, the hold rows are hidden and the
        // turnover-amount row is shown; otherwise the reverse. The change view is toggled
        // alongside its row.
        isZQ = PbDataTools.isStockZQ(sInfo);
        if( isZQ ) {
            llCC.setVisibility(View.GONE);
            changeCC.setVisibility(View.GONE);
            llCJE.setVisibility(View.VISIBLE);
        }
        else {
            changeCC.setVisibility(View.VISIBLE);
            llCC.setVisibility(View.VISIBLE);
            llCJE.setVisibility(View.GONE);
        }
    }

    private void setPopBackground()
    {
        View clPopInfo = popView.findViewById(R.id.ll_pop_trendline_info);
        // Rebuilt on every popup from theme colour ids, so a theme change takes effect the next
        // time the box is shown.
        Drawable bgDrawable = PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(parentView.getContext(), 1),
                "c_24_6", "c_24_9");
        clPopInfo.setBackground(bgDrawable);
    }
}
