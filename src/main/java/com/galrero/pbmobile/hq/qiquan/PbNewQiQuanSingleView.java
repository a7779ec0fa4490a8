/*
 * Shows one half of an option quote board as a table with one fixed column and several scrollable
 * columns, filled from an IPQiQuanData listener. The isRightFix flag selects the layout, the data
 * set (getQiQuanUpData or getQiQuanDownData), the title order and the sort index sent back to the
 * listener. initTable builds the titles and a PbSingleScrollTableAdapter, then attaches one scroll
 * listener to both lists. That listener stores the first visible position and the visible row
 * count, which updateHQPushData uses to refresh only visible rows and which go to the listener
 * when scrolling stops. Row taps open a detail screen through PbUIManager, and long presses ask
 * the listener for a menu.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.scrolltable.PbSingleColScrollTableView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbNewQiQuanSingleView extends LinearLayout {

    protected Context mContext;
    private DisplayMetrics screenMetrics;
    private View contentView;
    private ImageView imageLeft, imageRight;
    private Handler handler;
    PbSingleColScrollTableView scrollTable;
    PbSingleScrollTableAdapter adapter;
    /**
     * Supplies every row list, the title setting and the PZ position, and receives sort, scroll
     * and long-press callbacks; updateData and initTable call it without a null check, so it must
     * be set.
     */
    private IPQiQuanData dataListener;
    private PbHQBaseFragment fragment;
    /**
     * True selects the right-fixed layout, the up data set, reversed titles and sort index 0;
     * false selects the left-fixed layout, the down data set, forward titles and sort index 1.
     */
    private boolean isRightFix;

    /**
     * initScreenSize must run before initView, because initTable sizes the title views from
     * screenMetrics.
     */
    public PbNewQiQuanSingleView(Context context, Handler uiHandler, boolean isRightFix, IPQiQuanData dataListener, PbHQBaseFragment fragment) {
        super(context);
        this.mContext = context;
        this.handler = uiHandler;
        this.dataListener = dataListener;
        this.fragment = fragment;
        this.isRightFix = isRightFix;
        initScreenSize();
        initView(context);
    }

    /**
     * Reapplies theme colors to the inflated tree and to the table, then rebinds every row through
     * notifyDataSetChanged.
     */
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) contentView);
        if (scrollTable != null)
            scrollTable.onThemeChange();
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    /**
     * Pulls the current list from the listener again, so call it after the listener's data or sort
     * order changes; the title list and PZ position are passed along on each call.
     */
    public void updateData() {
        if (isRightFix) {
            if (adapter != null) adapter.setData(dataListener.getQiQuanUpData(), dataListener.getTitleSetting(), dataListener.getPZPosition());

        } else {
            if (adapter != null) adapter.setData(dataListener.getQiQuanDownData(), dataListener.getTitleSetting(), dataListener.getPZPosition());

        }
    }

    public void initViewColors() {


    }

    /**
     * Refreshes only rows in the last recorded visible range. Example: firstVisiblePos 10 and
     * childCount 8 with 15 items give rows 10 to 14. Until onScrolled has run, childCount is 0 and
     * nothing is refreshed.
     */
    public void updateHQPushData(ArrayList<PbCodeInfo> codelist, boolean isAllgoods) {
        int startIndex = Math.max(firstVisiblePos, 0);
        int endIndex = Math.min(startIndex + childCount, adapter.getItemCount());
        for (int position = startIndex; position < endIndex; position++) {
            PbStockRecord stockRecord = adapter.getData().get(position);
            if (stockRecord == null) continue;
            // For a partial push, each visible row is matched by market ID and case-insensitive
            // contract ID against codelist. A matched code is removed from the caller's list so it
            // is not matched again, and the method returns once the list is empty.
            if (!isAllgoods) {
                if (codelist == null) return;
                // Walks codelist backwards, so removing entry i does not shift the entries still
                // to be checked.
                for (int i = codelist.size() - 1; i >= 0; i--) {
                    PbCodeInfo pushData = codelist.get(i);
                    if (pushData == null) continue;
                    if (pushData.MarketID == stockRecord.MarketID
                            && pushData.ContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                        // One row is split across the right and left RecyclerViews, so both
                        // adapters are notified at the same position.
                        adapter.getRigthAdaptr().notifyItemChanged(position);
                        adapter.getLeftAdapter().notifyItemChanged(position);

                        codelist.remove(i);
                        break;
                    }
                }
                if (codelist == null || codelist.size() <= 0) {
                    return;
                }
            } else {
                // A full push refreshes every visible row without matching codes.
                adapter.getRigthAdaptr().notifyItemChanged(position);
                adapter.getLeftAdapter().notifyItemChanged(position);

            }
        }
    }

    /**
     * Rebuilds the titles and the adapter from the listener's current title setting; initTable
     * clears the old title views before adding new ones.
     */
    public void refreshTitleSetting() {
        initTable();
    }

    /**
     * itemCount, childCount and firstVisiblePos are written by the scroll listener's onScrolled
     * for whichever list scrolled, and are read by updateHQPushData and changeView.
     */
    private int itemCount;
    private int childCount;
    int firstVisiblePos;

    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        LinearLayout.LayoutParams layoutParams;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both layouts must contain R.id.scrolltable, because initTable looks it up and uses it
        // without a null check.
        if (isRightFix)
            contentView = inflater.inflate(R.layout.pb_new_qiquan_single_view_rightfix, null);
        else
            contentView = inflater.inflate(R.layout.pb_new_qiquan_single_view_leftfix, null);
        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        addView(contentView);
        // initTable runs before the click listener is set because it is what assigns scrollTable.
        initTable();

        scrollTable.setLeftTitleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the left title's sort direction, so ascending becomes descending
                // and the reverse. The listener re-sorts with index 0 for the right-fixed table or
                // 1 for the left-fixed one, and updateData then reloads the sorted list.
                if (isRightFix) {
                    if (scrollTable.getLeftTitleAscendOrder()) {
                        scrollTable.setLeftTitle(null, false);
                        dataListener.changeDataViaAscendOrder(false, 0);
                    } else {
                        scrollTable.setLeftTitle(null, true);
                        dataListener.changeDataViaAscendOrder(true, 0);
                    }
                } else {
                    if (scrollTable.getLeftTitleAscendOrder()) {
                        scrollTable.setLeftTitle(null, false);
                        dataListener.changeDataViaAscendOrder(false, 1);
                    } else {
                        scrollTable.setLeftTitle(null, true);
                        dataListener.changeDataViaAscendOrder(true, 1);
                    }
                }
                updateData();
            }
        });
    }

    /**
     * 左侧标题的当前的顺序
     */
    public boolean getCurrentLeftTitleAscendOrder() {
        // Falls back to true when no table exists.
        if (scrollTable != null)
            return scrollTable.getLeftTitleAscendOrder();
        return true;
    }

    private void initTable() {
        scrollTable = (PbSingleColScrollTableView) contentView.findViewById(R.id.scrolltable);
        scrollTable.clearRightTitleView();
        ArrayList<PbMyTitleSetting> titleList = dataListener.getTitleSetting();
        PbAutoScaleTextView titleView;
        // The fixed column takes one fifth of the screen width. For example, 1080 px gives 216 px.
        // Each title is as wide as the cells under it (see PbSingleScrollTableAdapter.setItemParam).
        int leftWidth = screenMetrics.widthPixels / 5;
        // The four scrollable columns share the rest of the width. Example: (1080 - 216) / 4 = 216
        // px each. The same 4 is passed to setItemParam below.
        int itemWidth = (screenMetrics.widthPixels - leftWidth) / 4;
        if (isRightFix) {
            if (titleList != null) {
                // The right-fixed table adds titles from last to first, so its columns run in
                // reverse order compared with the left-fixed table.
                for (int i = titleList.size() - 1; i >= 0; i--) {
                    titleView = new PbAutoScaleTextView(mContext);
                    titleView.setPbTextColor("c_21_2");
                    // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX
                    // to avoid scaling it a second time; the same value goes to setInitTextSize.
                    int textSize = (int) mContext.getResources().getDimension(R.dimen.pb_xxh_font33);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    titleView.setInitTextSize(textSize);
                    titleView.setPadding(2, 0, 2, 0);
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setText(titleList.get(i).name);
                    titleView.setLines(1);
                    titleView.setWidth(itemWidth);
                    scrollTable.addRightTitleView(titleView);
                }
            }
        } else {

            if (titleList != null) {
                for (int i = 0; i < titleList.size(); i++) {
                    titleView = new PbAutoScaleTextView(mContext);
                    titleView.setPbTextColor("c_21_2");
                    int textSize = (int) mContext.getResources().getDimension(R.dimen.pb_xxh_font33);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    titleView.setInitTextSize(textSize);
                    titleView.setPadding(2, 0, 2, 0);
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setText(titleList.get(i).name);
                    titleView.setLines(1);
                    titleView.setWidth(itemWidth);
                    scrollTable.addRightTitleView(titleView);
                }
            }
        }
        adapter = new PbSingleScrollTableAdapter(mContext, isRightFix, scrollTable, new PbCommonViewHolder.onItemCommonClickListener() {
            @Override
            public void onItemClickListener(int pos) {
                // Reads the adapter field at click time, so after refreshTitleSetting the tap uses
                // the newest adapter's data.
                handleItemClick((ArrayList<PbStockRecord>) adapter.getData(), pos);
            }

            @Override
            public void onItemLongClickListener(int pos) {
                if (dataListener != null) {
                    // Shares lastClickTime with row taps, so a long press within 1000 ms of a tap,
                    // or of another long press, is ignored.
                    if (isClickTooFast(1000)) return;
                    PbCodeInfo codeInfo = new PbCodeInfo();
                    PbStockRecord stockRecord = adapter.getItem(pos);
                    // If no record exists at pos, an empty PbCodeInfo is still passed to the menu
                    // callback.
                    if (stockRecord != null) {
                        codeInfo.MarketID = stockRecord.MarketID;
                        codeInfo.ContractName = stockRecord.ContractName;
                        codeInfo.ContractID = stockRecord.ContractID;
                        codeInfo.ExchContractID = stockRecord.ExchContractID;
                        codeInfo.GroupOffset = stockRecord.GroupOffset;
                        codeInfo.GroupFlag = stockRecord.GroupFlag;
                    }
                    dataListener.qiquanViewItemLongClickMenu(codeInfo, null);
                }
            }
        });
        // leftWidth and the column count 4 match the title widths computed above, so the titles
        // line up with the cells.
        adapter.setItemParam(screenMetrics, leftWidth, 4, 40);
        scrollTable.setAdapter(adapter.getLeftAdapter(), adapter.getRigthAdaptr());
        if (isRightFix) {
            adapter.setData(dataListener.getQiQuanUpData(), dataListener.getTitleSetting(), dataListener.getPZPosition());
        } else {
            adapter.setData(dataListener.getQiQuanDownData(), dataListener.getTitleSetting(), dataListener.getPZPosition());
        }
        // Called on every initTable run, including from refreshTitleSetting.
        addScrollListeners();
    }

    /**
     * A single listener instance is shared by both lists, and the position fields it writes belong
     * to this view rather than to either list.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        boolean isScrollToEnd = false;
        boolean isScrollToTop = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            childCount = recyclerView.getLayoutManager().getChildCount();
            itemCount = recyclerView.getLayoutManager().getItemCount();
            // The staggered-grid branch takes the smaller first position of the first two spans;
            // any other manager is cast to LinearLayoutManager.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                //瀑布流布局
                StaggeredGridLayoutManager layoutManager1 = (StaggeredGridLayoutManager) layoutManager;
                final int[] firstVisibleItemPositions = layoutManager1.findFirstVisibleItemPositions(null);
                firstVisiblePos = Math.min(firstVisibleItemPositions[0], firstVisibleItemPositions[1]);
            } else {
                //线性布局
                LinearLayoutManager layoutManager2 = (LinearLayoutManager) layoutManager;
                firstVisiblePos = layoutManager2.findFirstVisibleItemPosition();
            }
            isScrollToEnd = childCount + firstVisiblePos > (itemCount - 3);
            isScrollToTop = childCount + firstVisiblePos >= itemCount;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            PbLog.e("SKYTEST", "onScrollStateChanged new state=" + newState);

            int start = firstVisiblePos;
            int end = firstVisiblePos + childCount;
            PbLog.e("SKYTEST", "onScrollStateChanged start=" + start + ";end=" + end);
            // While a list is moving, the listener is detached from the other list, so only the
            // list being dragged writes the shared position fields; the view id decides which list
            // is the other one.
            if (recyclerView.getId() == R.id.listview_left) {
                scrollTable.getRightListView().removeOnScrollListener(scrollListener);
            } else {
                scrollTable.getLeftListView().removeOnScrollListener(scrollListener);
            }

            // When scrolling stops, the other list gets the listener back and the listener
            // receives the visible range. Example: firstVisiblePos 10 and childCount 8 report 10
            // and 18.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) { //停止滑动
                if (recyclerView.getId() == R.id.listview_left) {
                    scrollTable.getRightListView().addOnScrollListener(scrollListener);
                } else {
                    scrollTable.getLeftListView().addOnScrollListener(scrollListener);
                }


                if (dataListener != null) {
                    dataListener.onListScrollChanged(firstVisiblePos, (firstVisiblePos + childCount));
                }

            } else {
                if (recyclerView.getId() == R.id.listview_left) {
                    scrollTable.getRightListView().removeOnScrollListener(scrollListener);
                } else {
                    scrollTable.getLeftListView().removeOnScrollListener(scrollListener);
                }
            }
        }
    };

    /**
     * Removes the listener before adding it, so repeated initTable calls do not register it twice
     * on either list.
     */
    private void addScrollListeners() {
        scrollTable.getRightListView().removeOnScrollListener(scrollListener);
        scrollTable.getLeftListView().removeOnScrollListener(scrollListener);
        scrollTable.getRightListView().addOnScrollListener(scrollListener);
        scrollTable.getLeftListView().addOnScrollListener(scrollListener);
    }

    /**
     * Re-sends the last visible range recorded by onScrolled without waiting for a scroll.
     */
    public void changeView() {
        if (dataListener != null) {
            dataListener.onListScrollChanged(firstVisiblePos, (firstVisiblePos + childCount));
        }
    }

    private long lastClickTime = 0L;

    /**
     * lastClickTime is updated on every call, including rejected ones, so taps keep being rejected
     * while they stay less than span apart. Example with span 1000: taps at 0, 800 and 1500 ms
     * give gaps of 800 and 700, so only the first passes.
     */
    private boolean isClickTooFast(long span) {
        long timeD = System.currentTimeMillis() - lastClickTime;
        lastClickTime = System.currentTimeMillis();
        // 判断与上次点击间隔
        PbLog.d("onclick", " on click item. time span:" + timeD);
        return timeD < span;
    }

    private void handleItemClick(ArrayList<PbStockRecord> recordList, int position) {
        if (isClickTooFast(1000)) return;
        PbLog.d("onclick", " on click item. position:" + position);

        PbStockRecord record = recordList.get(position);

        // Rows with market 0 or an empty contract ID do not open anything.
        if (record.MarketID == 0 || TextUtils.isEmpty(record.ContractID)) {
            return;
        }

        // 分时切换商品列表
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        // Every row, not only the tapped one, is copied in list order into the global array, so
        // the position sent as stockindex points at the tapped row within it.
        ArrayList<PbNameTableItem> array = new ArrayList<PbNameTableItem>();
        for (int i = 0; i < recordList.size(); i++) {
            PbStockRecord tempRecord = recordList.get(i);
            PbNameTableItem recordItem = new PbNameTableItem();
            recordItem.MarketID = tempRecord.MarketID;
            recordItem.ContractID = tempRecord.ContractID;
            recordItem.GroupFlag = tempRecord.GroupFlag;
            array.add(recordItem);
        }
        PbGlobalData.getInstance().mCurrentStockArray.addAll(array);
        Intent intent = new Intent();
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        intent.putExtra("stockindex", position);
        // The cast requires mContext to be an Activity; the command and its intent extras are
        // handed to PbUIManager to run.
        PbUICommand cmd = new PbUICommand(801001, (Activity) mContext, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }
}
