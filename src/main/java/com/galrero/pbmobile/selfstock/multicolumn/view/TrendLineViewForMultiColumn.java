/*
 * Shows a compact intraday trend line inside a multi-column quote cell by wrapping a PbFFTrendView
 * in a vertical LinearLayout. The trend view reads its data lazily through an anonymous
 * IPTrendData that returns this view's trendData and stockRecord fields. setTrendLineData and
 * updateData only swap those fields; updateData then tells the chart the stock changed and has it
 * reload. Only the one-argument constructor builds the chart. Its overrides remove sub panels, the
 * bottom time bar, the night/day separator and order lines, and turn on simplified change text.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class TrendLineViewForMultiColumn extends FrameLayout {

    private LinearLayout contentLayout;

    private PbStockRecord stockRecord;
    private Context context;
    private PbFFTrendView trendView;
    private int customZDPrice;

    /**
     * Read by the chart through the adapter each time it asks, so a list set here is used at the
     * next updateData.
     */
    private ArrayList<PbTrendRecord> trendData;

    /**
     * Unlike the one-argument constructor, these two leave context, trendView and the layout
     * unset, so later updates do nothing.
     */
    public TrendLineViewForMultiColumn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendLineViewForMultiColumn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrendLineViewForMultiColumn(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }


    public void setTrendLineData(ArrayList<PbTrendRecord> trendRecords) {
        this.trendData = trendRecords;
    }


    private void initView(Context context) {
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setOrientation(LinearLayout.VERTICAL);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(5, 0, 0, 0);

        // Only getTrendData and getStockRecord return this view's data; the other callbacks return
        // null or false.
        trendView = new PbFFTrendView(context, new IPTrendData() {
            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return null;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return trendData;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return stockRecord;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Activity getActivityContext() {
                return null;
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }
        }) {
            @Override
            protected void initSubViewState() {
                // No sub panels, so the chart uses the whole view.
                setSubViewNum(0);
            }

            // 成交量下方显示时间栏
            @Override
            protected boolean isShowBottomTime() {
                return false;
            }

            @Override
            protected void drawNightDaySeparator(Canvas canvas, PbRenderView.PbDrawLimit drawLimit) {
                // Draws no separator between the night and day sessions.
                return;
            }


            @Override
            protected boolean supportEntrustLine() {
                return false;
            }

            @Override
            protected boolean supportHoldingLine() {
                return false;
            }

            @Override
            protected boolean supportZSZYLine() {
                return false;
            }

            @Override
            protected boolean simpleZDFText() {
                return true;
            }
        };

        lineLayout.addView(trendView);
        addView(lineLayout);
    }


    public void updateData(PbStockRecord stockRecord, PbStockRecord stockRecord2) {
        this.stockRecord = stockRecord;

        // A null record is still stored, so the adapter returns null from then on, but no refresh
        // is triggered.
        if (this.stockRecord == null){
            return;
        }

        customZDPrice = PbViewTools.getCustomZDPrice(this.stockRecord);
        // The stock change is signalled before the reload, the same order
        // KLineViewForMultiColumn.updateData uses.
        updateStock();
        updateTrendView();
    }


    private void updateTrendView() {
        // trendView is null when the view came from one of the attribute-set constructors, and
        // this check turns the call into a no-op.
        if (trendView != null) {
            trendView.updateData();
        }
    }

    public void updateStock() {
        if (trendView != null) {
            trendView.onStockChanged();
        }
    }

}
