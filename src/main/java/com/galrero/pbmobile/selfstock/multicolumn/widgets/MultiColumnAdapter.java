/*
 * Binds each BasicInfoBean to a cell whose height is a third of the list's height and whose chart
 * area holds a single chart view. The chart kind is read from IPViewType on every bind: a trend
 * type gets a TrendLineViewForMultiColumn fed from the data manager's trend list, and any other
 * type gets a KLineViewForMultiColumn fed with its K-line bean. A chart of the wanted class
 * already in the container is reused; otherwise the container is emptied and a new chart added, so
 * a change of cycle swaps chart views as cells rebind. The manager's series are looked up by
 * adapter position, so basicData must be in the order of the manager's selfList.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.KLineDataBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.view.KLineViewForMultiColumn;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnItemViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.view.TrendLineViewForMultiColumn;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the multi-column watch list: the contract's head and a trend or K-line chart of the
 * cycle the screen shows. Three cells share the list's height.
 */
public class MultiColumnAdapter extends RecyclerView.Adapter<MultiColumnItemViewHolder> {
    /**
     * How many cells share the list's height.
     */
    private static final int ITEMS_PER_SCREEN = 3;

    /**
     * Supplies the current view type on each bind; without a source, cells show the trend chart.
     */
    public interface IPViewType {
        int getViewType();
    }

    private List<BasicInfoBean> basicData = new ArrayList<>();
    private SelfStockDataManager dataManager;
    private IPViewType viewTypeSource;
    /**
     * Zero until setTotalHeight is called, which selects the fixed fallback height.
     */
    private int totalHeight;

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    public int getDefaultItemHeight() {
        // Example: totalHeight 1500 gives 500 px per cell; before it is set, 200 dp. The height is
        // applied only in onCreateViewHolder, so cells created earlier keep the height they had.
        return totalHeight > 0 ? totalHeight / ITEMS_PER_SCREEN : PbViewTools.dip2px(200);
    }

    public void setSelfStockDataManager(SelfStockDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void setIPViewType(IPViewType viewTypeSource) {
        this.viewTypeSource = viewTypeSource;
    }

    public void setBasicData(List<BasicInfoBean> data) {
        // Null becomes an empty list, so getItemCount and the lookups need no null checks.
        basicData = data == null ? new ArrayList<>() : data;
    }

    /**
     * Index of the first cell with this market and code, or -1 when there is none.
     */
    public int getPositionInList(String code, short market) {
        for (int i = 0; i < basicData.size(); i++) {
            BasicInfoBean bean = basicData.get(i);
            if (bean != null && bean.marketId == market && bean.contractId.equals(code)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public MultiColumnItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MultiColumnItemViewHolder holder = new MultiColumnItemViewHolder(parent);
        holder.itemView.getLayoutParams().height = getDefaultItemHeight();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MultiColumnItemViewHolder holder, int position) {
        BasicInfoBean bean = basicData.get(position);
        holder.setBasicInfo(bean);
        FrameLayout container = holder.itemView.findViewById(R.id.time_trend_chart);
        // The head is set even when the chart cannot be filled; a missing container, bean or
        // manager leaves the chart as it was.
        if (container == null || bean == null || dataManager == null) {
            return;
        }
        int viewType = viewTypeSource == null ? PbViewTools.VIEW_TRENDLINE : viewTypeSource.getViewType();
        if (PbViewTools.isTrendViewType(viewType)) {
            TrendLineViewForMultiColumn trendView = chartOf(container, TrendLineViewForMultiColumn.class);
            if (trendView == null) {
                trendView = new TrendLineViewForMultiColumn(container.getContext());
                replaceChart(container, trendView);
            }
            // A position outside the trend slots passes null.
            trendView.setTrendLineData(dataManager.getTrendData(position));
            trendView.updateData(bean.contractInfo, bean.biaodiInfo);
        } else {
            KLineViewForMultiColumn kLineView = chartOf(container, KLineViewForMultiColumn.class);
            if (kLineView == null) {
                kLineView = new KLineViewForMultiColumn(container.getContext());
                replaceChart(container, kLineView);
            }
            KLineDataBean kLineData = dataManager.getKLineData(position);
            // A missing K-line bean is replaced by an empty one, so the view always gets a bean.
            kLineView.setKLineData(PbHqDetailDataManager.getHQKLineDefineOfViewType(viewType), viewType,
                    kLineData == null ? new KLineDataBean() : kLineData);
            kLineView.updateData(bean.contractInfo);
        }
    }

    /**
     * Only a container with exactly one child of the given class counts; anything else returns
     * null and leads to a replacement.
     */
    private static <T extends View> T chartOf(FrameLayout container, Class<T> type) {
        if (container.getChildCount() == 1 && type.isInstance(container.getChildAt(0))) {
            return type.cast(container.getChildAt(0));
        }
        return null;
    }

    /**
     * Removes every child first, so the container never holds two charts.
     */
    private static void replaceChart(FrameLayout container, View chart) {
        container.removeAllViews();
        container.addView(chart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getItemCount() {
        return basicData.size();
    }
}
