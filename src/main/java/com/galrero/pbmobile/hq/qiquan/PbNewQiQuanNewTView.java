/*
 * Shows an option quote table as three linked lists (left, middle, right) inside a
 * PbTScrollTableView, filled by a PbTScrollTableAdapter with rows, titles and a position taken
 * from an IPQiQuanData provider. Construction measures the screen, inflates the layout, builds the
 * mirrored title columns and the adapter, and attaches one shared scroll listener to all three
 * lists. That listener records the first visible row and the visible count, which updateHQPushData
 * uses to refresh only on-screen rows and which are reported to the provider when scrolling stops.
 * Taps on left or right rows open a detail screen through a UI command, and long presses ask the
 * provider for a menu.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.scrolltable.PbTScrollTableView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbNewQiQuanNewTView extends LinearLayout {

    protected Context mContext;
    private View rootView;
    private PbTScrollTableView scrollTableView;
    private PbTScrollTableAdapter tableAdapter;

    private DisplayMetrics screenMetrics;

    /**
     * Written only by onScrollStateChanged; for non-contract lists, pushed quotes are applied only
     * while it equals 0 (idle).
     */
    private int scrollState = 0; // Listview当前的滚动状态

    /**
     * Shared by taps and long presses on both sides, so a long press within 1000 ms of a tap, or
     * the reverse, is ignored.
     */
    private long lastClickTime = 0;

    private IPQiQuanData dataProvider;

    private PbHQBaseFragment fragment;

    private Handler handler;



    /**
     * initScreenMetrics must run before initViews, because initScrollTable divides
     * screenMetrics.widthPixels to size the columns.
     */
    public PbNewQiQuanNewTView(Context context, Handler handler, IPQiQuanData dataProvider, PbHQBaseFragment fragment) {
        super(context);
        this.mContext = context;
        this.handler = handler;
        this.dataProvider = dataProvider;
        this.fragment = fragment;
        initScreenMetrics();
        initViews(context);
    }

    /**
     * Walks the whole inflated tree to reapply theme values, then refreshes the middle list before
     * the full adapter so every column redraws in the new colors.
     */
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        if (scrollTableView != null) {
            scrollTableView.onThemeChange();
        }
        if (tableAdapter != null) {
            tableAdapter.notifyMiddleDataSetChanged();
            tableAdapter.notifyDataSetChanged();
        }
    }

    public void initViewColors() {

    }

    /**
     * Re-feeds the adapter with the provider's current data; does nothing before the adapter
     * exists. The middle-title sort toggle relies on this to show the reordered rows.
     */
    public void updateData() {
        if (tableAdapter != null) {
            tableAdapter.setData(dataProvider.getQiQuanUpData(), dataProvider.getQiQuanDownData(), dataProvider.getTitleSetting(), dataProvider.getPZPosition());
        }
    }

    /**
     * Refreshes only rows in [firstVisiblePosition, firstVisiblePosition + visibleCount), e.g.
     * first 10, count 8 and 15 items gives rows 10 to 14. Before any scroll both fields are 0, so
     * no row is touched. In the non-contract path the caller's updatedStocks list is consumed:
     * matched entries are removed.
     */
    public void updateHQPushData( ArrayList<PbCodeInfo> updatedStocks, boolean isContractList) {
        int start = firstVisiblePosition;// listview的第一个可见项目
        // firstVisiblePosition can be -1 when the layout manager finds no visible item, so it is
        // clamped to 0.
        if (start < 0) {
            start = 0;
        }
        int end = start + visibleCount;// listview最后一个可见项目

        if (end > tableAdapter.getItemCount()) {
            end = tableAdapter.getItemCount();
        }

        for (int i = start; i < end; i++) {
            PbStockRecord leftRecord = tableAdapter.getLeftData().get(i);
            PbStockRecord rightRecord = tableAdapter.getRightData().get(i);
            // A row is skipped unless both its left and right records are present.
            if (leftRecord == null || rightRecord == null) {
                continue;
            }

            // Contract lists redraw every visible row in all three columns without looking at
            // which codes changed.
            if (isContractList) {
                tableAdapter.getRigthAdaptr().notifyItemChanged(i);
                tableAdapter.getLeftAdapter().notifyItemChanged(i);
                tableAdapter.getMiddleAdaptr().notifyItemChanged(i);
            } else {
                PbLog.d("updateHQPushData mScrollState = " + scrollState);
                // A null list or a non-idle scroll state ends the whole call, so quotes pushed
                // during a scroll are dropped until a later push or data reload.
                if (updatedStocks != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Walks backwards so that remove(j) does not shift the entries still to be
                    // checked. Every entry matching this row's left or right record is consumed.
                    for (int j = updatedStocks.size() - 1; j >= 0; j--) {
                        PbCodeInfo info = updatedStocks.get(j);
                        if (info == null) {
                            continue;
                        }
                        // A code matches on MarketID plus a case-insensitive ContractID; the left
                        // side is tested first, so one entry refreshes at most one side, always
                        // together with the middle cell.
                        if ((info.MarketID == leftRecord.MarketID)
                                && (info.ContractID.equalsIgnoreCase(leftRecord.ContractID))) {
                            tableAdapter.getMiddleAdaptr().notifyItemChanged(i);
                            tableAdapter.getLeftAdapter().notifyItemChanged(i);
                            updatedStocks.remove(j);
                            continue;
                        } else if ((info.MarketID == rightRecord.MarketID)
                                && (info.ContractID.equalsIgnoreCase(rightRecord.ContractID))) {
                            tableAdapter.getMiddleAdaptr().notifyItemChanged(i);
                            tableAdapter.getRigthAdaptr().notifyItemChanged(i);
                            updatedStocks.remove(j);
                            continue;
                        }
                    }
                } else {
                    return;
                }

                // Once every pushed code has been matched there is nothing left to look for, so
                // the remaining visible rows are not scanned.
                if (updatedStocks == null || updatedStocks.size() <= 0) {
                    return;
                }
            }
        }

    }

    /**
     * Rebuilds titles, a new adapter and the scroll listeners from the provider's current title
     * setting.
     */
    public void refreshTitleSetting() {
        initScrollTable();
    }

    /**
     * Written by scrollListener.onScrolled and read by updateHQPushData, changeView and the idle
     * report; they hold the values of whichever list scrolled last.
     */
    int firstVisiblePosition;
    int visibleCount;
    int totalCount;
    /**
     * A single instance serves all three lists, which is what lets onScrollStateChanged detach it
     * from the lists that are not being dragged.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // nearEnd is set when the last visible index passes totalCount - 3 and atEnd when it
        // reaches totalCount, e.g. total 20, first 15, visible 3 gives 18 > 17 (near end) but 18 <
        // 20 (not at end).
        boolean atEnd = false;
        boolean nearEnd = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The child count includes partly visible rows, so the computed range can reach one
            // row past what is fully shown.
            visibleCount = recyclerView.getLayoutManager().getChildCount();
            totalCount = recyclerView.getLayoutManager().getItemCount();
            if (manager instanceof StaggeredGridLayoutManager) {
                int[] value = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
                // Takes the smaller first-visible position of the first two spans, so this branch
                // reads two spans.
                firstVisiblePosition = Math.min(value[0], value[1]);

            } else {
                // Any manager that is not staggered is cast to LinearLayoutManager, so the lists
                // must use that class or a subclass.
                firstVisiblePosition = (((LinearLayoutManager) manager).findFirstVisibleItemPosition());
            }

            if (visibleCount + firstVisiblePosition > totalCount - 3) {
                nearEnd = true;
            } else {
                nearEnd = false;
            }

            if (visibleCount + firstVisiblePosition >= totalCount) {
                atEnd = true;
            } else {
                atEnd = false;
            }


        }

        // While one list moves, the listener is detached from the other two so their scroll events
        // cannot overwrite the shared position and state fields; when it stops it is reattached
        // and the provider is told the visible range.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            PbLog.e("SKYTEST", "onScrollStateChanged new state=" + newState);
            int start = firstVisiblePosition;// listview的第一个可见项目
            int end = firstVisiblePosition + visibleCount;// listview最后一个可见项目
            PbLog.e("SKYTEST", "onScrollStateChanged start=" + start +";end="+end);
            scrollState = newState;

            // Ids other than the left and right lists are treated as the middle list.
            if (recyclerView.getId() == R.id.listview_left) {
                scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
                scrollTableView.getMiddleListView().removeOnScrollListener(scrollListener);

            } else if (recyclerView.getId() == R.id.listview_right) {
                scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
                scrollTableView.getMiddleListView().removeOnScrollListener(scrollListener);

            } else {
                scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
                scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
            }

            // State 0 is RecyclerView.SCROLL_STATE_IDLE.
            if (newState == 0) {
                if (recyclerView.getId() == R.id.listview_left) {
                    scrollTableView.getRightListView().addOnScrollListener(scrollListener);
                    scrollTableView.getMiddleListView().addOnScrollListener(scrollListener);

                } else if (recyclerView.getId() == R.id.listview_right) {
                    scrollTableView.getLeftListView().addOnScrollListener(scrollListener);
                    scrollTableView.getMiddleListView().addOnScrollListener(scrollListener);

                } else {
                    scrollTableView.getLeftListView().addOnScrollListener(scrollListener);
                    scrollTableView.getRightListView().addOnScrollListener(scrollListener);
                }

                if (dataProvider != null) {
                    // The end value is firstVisiblePosition + visibleCount, the same bound
                    // updateHQPushData uses before clamping.
                    dataProvider.onListScrollChanged(firstVisiblePosition, firstVisiblePosition + visibleCount);
                }
            } else {
                if (recyclerView.getId() == R.id.listview_left) {
                    scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
                    scrollTableView.getMiddleListView().removeOnScrollListener(scrollListener);
                } else if (recyclerView.getId() == R.id.listview_right) {
                    scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
                    scrollTableView.getMiddleListView().removeOnScrollListener(scrollListener);

                } else {
                    scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
                    scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
                }

            }
        }

    };

    /**
     * 初始化操作
     */
    private void initScreenMetrics() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initViews(Context context) {
        // Inflated without a parent, so full-size layout params are set here before the view is
        // added to this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.pb_new_qiquan_single_view_tview, null);
        LayoutParams rootViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLP);
        addView(rootView);
        initScrollTable();

        // Flips the middle column's sort: ascending becomes descending and the reverse, and the
        // matching order is passed to the provider before the rows are reloaded.
        scrollTableView.setMiddleTitleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollTableView.getMiddleTitleAscendOrder()) {
                    scrollTableView.setMiddleTitle(null, false);
                    dataProvider.changeDataViaAscendOrder(false, 2);
                }
                else {
                    scrollTableView.setMiddleTitle(null, true);
                    dataProvider.changeDataViaAscendOrder(true, 2);
                }

                updateData();
            }
        });

    }

    /**
     * Reports ascending when no table has been found yet.
     */
    public boolean getCurrentMiddleTitleAscendOrder() {
        if (scrollTableView != null)
            return scrollTableView.getMiddleTitleAscendOrder();
        else
            return true;
    }

    /**
     * Runs from the constructor and from refreshTitleSetting; it clears old titles and scrolls
     * back to the origin so a rebuilt table starts aligned. dataProvider must be non-null here, as
     * it is called without a check.
     */
    private void initScrollTable() {

        scrollTableView = (PbTScrollTableView) rootView.findViewById(R.id.scrolltable);

        scrollTableView.clearLeftTitleView();
        scrollTableView.clearRightTitleView();
        scrollTableView.scrollToOrigin();

        ArrayList<PbMyTitleSetting> rightTitles = dataProvider.getTitleSetting();

        if (rightTitles != null) {
            // Left titles are added in reverse order so the two sides mirror each other around the
            // middle column, e.g. settings A, B, C read C, B, A on the left and A, B, C on the
            // right.
            for (int i = rightTitles.size() - 1; i >= 0; --i) {
                PbAutoScaleTextView text = new PbAutoScaleTextView(mContext);
                text.setPbTextColor("c_21_2");

                // The dimension is truncated to whole pixels before being used as the size.
                float textSize = (int) mContext.getResources().getDimension(R.dimen.pb_xxh_font33);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setInitTextSize(textSize);

                text.setPadding(2, 0, 2, 0);

                text.setGravity(Gravity.CENTER);
                text.setText(rightTitles.get(i).name);
                text.setLines(1);

                scrollTableView.addLeftTitleView(text);
            }

            for (int i = 0; i < rightTitles.size(); ++i) {
                PbAutoScaleTextView text = new PbAutoScaleTextView(mContext);
                text.setPbTextColor("c_21_2");

                float textSize = (int) mContext.getResources().getDimension(R.dimen.pb_xxh_font33);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setInitTextSize(textSize);

                text.setPadding(2, 0, 2, 0);

                text.setGravity(Gravity.CENTER);
                text.setText(rightTitles.get(i).name);
                text.setLines(1);

                scrollTableView.addRightTitleView(text);
            }
        }



        // The first listener serves left rows, the second (middle) ignores clicks, and the third
        // serves right rows.
        tableAdapter = new PbTScrollTableAdapter(mContext, scrollTableView,
                new PbCommonViewHolder.onItemCommonClickListener() {

                    @Override
                    public void onItemClickListener(int position) {
                        onStockItemClick((ArrayList) tableAdapter.getLeftData(), position);
                    }

                    @Override
                    public void onItemLongClickListener(int position) {

                        if (dataProvider != null) {
                            // If no record exists at the position, an empty PbCodeInfo is still
                            // passed to the provider.
                            if (!isRapidClick(1000)) {
                                PbCodeInfo code = new PbCodeInfo();
                                PbStockRecord record = tableAdapter.getItem(position,true);
                                if (record != null) {
                                    code.MarketID = record.MarketID;
                                    code.ContractName = record.ContractName;
                                    code.ContractID = record.ContractID;
                                    code.ExchContractID = record.ExchContractID;
                                    code.GroupOffset = record.GroupOffset;
                                    code.GroupFlag = record.GroupFlag;
                                }
                              dataProvider.qiquanViewItemLongClickMenu(code, null);
                            }
                        }
                    }
                },
                new PbCommonViewHolder.onItemCommonClickListener() {

                    @Override
                    public void onItemClickListener(int position) {

                    }

                    @Override
                    public void onItemLongClickListener(int position) {

                    }
                },
                new PbCommonViewHolder.onItemCommonClickListener() {

                    @Override
                    public void onItemClickListener(int position) {
                        onStockItemClick((ArrayList) tableAdapter.getRightData(), position);
                    }

                    @Override
                    public void onItemLongClickListener(int position) {

                        if (dataProvider != null) {
                            if (!isRapidClick(1000)) {
                                PbCodeInfo code = new PbCodeInfo();
                                PbStockRecord record = tableAdapter.getItem(position,false);
                                if (record != null) {
                                    code.MarketID = record.MarketID;
                                    code.ContractName = record.ContractName;
                                    code.ContractID = record.ContractID;
                                    code.ExchContractID = record.ExchContractID;
                                    code.GroupOffset = record.GroupOffset;
                                    code.GroupFlag = record.GroupFlag;
                                }
                               dataProvider.qiquanViewItemLongClickMenu(code, null);
                            }
                        }
                    }
                });

        // Each column gets a fifth of the screen width.
        int scrollTableItemWidth = screenMetrics.widthPixels / 5;
        tableAdapter.setItemParam(screenMetrics, scrollTableItemWidth, 4, 40);
        // The adapter hands out left, right and middle adapters, passed in that order.
        scrollTableView.setAdapter(tableAdapter.getLeftAdapter(), tableAdapter.getRigthAdaptr(), tableAdapter.getMiddleAdaptr());
        tableAdapter.setData(dataProvider.getQiQuanUpData(), dataProvider.getQiQuanDownData(), dataProvider.getTitleSetting(), dataProvider.getPZPosition());

        // Calling this again, as refreshTitleSetting does, keeps a single copy of the listener on
        // each list.
        addScrollListeners();
    }

    /**
     * Whatever state onScrollStateChanged left a list in, including detached mid-scroll, each list
     * ends with exactly one registration.
     */
    private void addScrollListeners() {
        scrollTableView.getRightListView().removeOnScrollListener(scrollListener);
        scrollTableView.getLeftListView().removeOnScrollListener(scrollListener);
        scrollTableView.getMiddleListView().removeOnScrollListener(scrollListener);
        scrollTableView.getRightListView().addOnScrollListener(scrollListener);

        scrollTableView.getLeftListView().addOnScrollListener(scrollListener);
        scrollTableView.getMiddleListView().addOnScrollListener(scrollListener);
    }

    /**
     * Reports the last recorded visible range to the provider without waiting for a scroll to
     * stop.
     */
    public void changeView()
    {
        if (dataProvider != null) {
            dataProvider.onListScrollChanged(firstVisiblePosition, firstVisiblePosition + visibleCount);
        }
    }

    /**
     * lastClickTime is updated even when a click is rejected, so a stream of quick taps keeps
     * extending the block: taps at 0, 600 and 1200 ms are all rejected after the first, since each
     * is 600 ms after the previous one.
     */
    private boolean isRapidClick(long limit) {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        lastClickTime = now;
        PbLog.d("onclick", " on click item. time span:" + interval);
        if (interval < limit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 行情列表点击事件
     */
    private void onStockItemClick(ArrayList<PbStockRecord> data, int position) {
        // Does nothing for a rapid repeat or for a record with MarketID 0 or an empty ContractID;
        // the position must index into data.
        if (!isRapidClick(1000)) {
            PbLog.d("onclick", " on click item. position:" + position);

            PbStockRecord rec = data.get(position);

            if (rec.MarketID != 0 && !TextUtils.isEmpty(rec.ContractID)) {
                // The global current-stock list is replaced with every row of the tapped column,
                // so the detail screen receives the whole column and stockindex marks the tapped
                // row in it.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                ArrayList<PbNameTableItem> recs = new ArrayList<PbNameTableItem>();

                for (int i = 0; i < data.size(); i++) {
                    PbStockRecord record = data.get(i);
                    PbNameTableItem item = new PbNameTableItem();

                    item.MarketID = record.MarketID;
                    item.ContractID = record.ContractID;
                    item.GroupFlag = record.GroupFlag;

                    recs.add(item);
                }

                PbGlobalData.getInstance().mCurrentStockArray.addAll(recs);

                Intent intent = new Intent();
                intent.putExtra("market", rec.MarketID);
                intent.putExtra("code", rec.ContractID);
                intent.putExtra("groupflag",rec.GroupFlag);
                intent.putExtra("stockindex", position);
                // mContext must be an Activity, as it is cast for the command.
                PbUICommand cmd = new PbUICommand(801001,
                        (Activity) mContext, intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
            }
        }
    }


}
