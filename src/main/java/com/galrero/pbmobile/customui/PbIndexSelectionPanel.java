/*
 * Shows a scrollable list of the sub-indicators currently selected in an IPAbsIndexData, with up
 * and down arrows hinting at hidden rows and two buttons that open indicator settings or close the
 * panel. initView inflates the layout, builds a SubIndexSelectionAdapter from
 * indexData.getSelectedIndexes() and installs the click and scroll listeners. The settings, close
 * and item handlers each end by notifying the one clickListener set through
 * setViewOnClickListener. The compact and expanded flags decide how many rows fit
 * (getCountInLayout), and that count drives arrow visibility, the padding and getTotalHeight.
 * indexData, compact and expanded must be assigned before initView runs, because it reads them at
 * once.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbIndexSelectionPanel extends LinearLayout
{
    /**
     * Row counts returned by getCountInLayout: 5 for a non-compact or collapsed panel, 7 for a
     * compact expanded one. A list with fewer entries than this count is treated as not full.
     */
    static final int MIN_VISIBLE_ITEMS = 5;
    static final int DEFAULT_VISIBLE_ITEMS = 5;
    static final int FULL_VISIBLE_ITEMS = 7;

    SubIndexSelectionAdapter adapter;
    ImageView upArrow;
    ImageView downArrow;
    View panelView;
    ListView subIndexList;
    /**
     * Starts true and is overwritten by the four-argument constructor. It only changes the row
     * count when compact is true.
     */
    boolean expanded = true;
    TextView goSettingView;
    TextView closeView;
    /**
     * Outside listener notified after a settings click, a close click or an item click. It may
     * stay null, and each caller checks for that.
     */
    View.OnClickListener clickListener;

    /**
     * Sizes in dp, converted to pixels by PbDisplayUtils.dp2px. The two paddings are added to the
     * height only when the list is full.
     */
    int totalWidthDp = 60;
    int topPaddingDp = 10;
    int bottomPaddingDp = 10;
    protected Context mContext;
    private IPAbsIndexData indexData;
    boolean compact;

    /**
     * Fields are set before initView because initView reads indexData, and getCountInLayout reads
     * compact and expanded.
     */
    public PbIndexSelectionPanel(Context context, IPAbsIndexData indexData, boolean expanded, boolean compact)
    {
        super(context);
        this.mContext = context;
        this.indexData = indexData;
        this.expanded = expanded;
        this.compact = compact;
        initView();
    }

    /**
     * Defaults compact to true, so expanded alone picks 7 or 5 rows.
     */
    public PbIndexSelectionPanel(Context context, IPAbsIndexData indexData, boolean expanded)
    {
        this(context, indexData, expanded, true);
    }

    /**
     * Inflation path: indexData is never assigned here, and compact stays false, so
     * getCountInLayout returns 5.
     */
    public PbIndexSelectionPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * A true argument makes the settings entry INVISIBLE while keeping its space. A false argument
     * leaves it as it is rather than showing it again.
     */
    public void hideSetting(boolean visible)
    {
        if (visible)
        {
            if (goSettingView != null)
            {
                goSettingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pixel height is the header dimen plus the bottom dimen, plus the dp paddings when the list
     * is full, plus the visible rows times the item height. Example: compact and expanded (7
     * rows), 9 indexes, 40 px rows: rows = min(7, 9) = 7, the list adds 280 px, and since 9 >= 7
     * the 20 dp padding is also added.
     */
    public int getTotalHeight()
    {
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.pb_kline_index_setting_height) +
                getContext().getResources().getDimensionPixelSize(R.dimen.pb_kline_index_setting_bottom_height);

        if (!isIndexsNotFull())
        {
            height += PbDisplayUtils.dp2px(mContext, topPaddingDp + bottomPaddingDp);
        }
        // Only rows that fit are counted. With 3 indexes and 5 slots this gives 3.
        int childCount = Math.min(getCountInLayout(), adapter.getCount());
        int itemHeight = adapter.getItemHeight();
        int listHeight = childCount * itemHeight;
        height += listHeight;
        return height;
    }

    public int getTotalWidth()
    {
        return PbDisplayUtils.dp2px(mContext, totalWidthDp);
    }

    public void setViewOnClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void initView()
    {
        setFocusable(true);
        setFocusableInTouchMode(true);
        panelView = LayoutInflater.from(mContext).inflate(R.layout.pb_kline_index_selection_panel, null);
        setupBackground();
        addView(panelView);
        // Inflating with a null parent leaves panelView without layout params until addView
        // supplies defaults, so the params are read only after addView and then forced to
        // MATCH_PARENT.
        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        panelView.setLayoutParams(layoutParams);

        upArrow = panelView.findViewById(R.id.pb_detail_kline_uparrow);
        downArrow = panelView.findViewById(R.id.pb_detail_kline_downarrow);

        goSettingView = panelView.findViewById(R.id.indicator_setting_go_setting_tv);
        closeView = panelView.findViewById(R.id.indicator_setting_close_tv);
        goSettingView.setOnClickListener(view -> onSettingClick(view));
        closeView.setOnClickListener(view -> onCloseClick(view));

        subIndexList = panelView.findViewById(R.id.pb_qihuo_landscape_right_subIndexList);
        // The adapter starts with the list indexData returns at this moment. refreshAdapter later
        // swaps in a fresh one.
        ArrayList<PbIndexBean> subIndexes = indexData.getSelectedIndexes();
        adapter = new SubIndexSelectionAdapter(getContext(), subIndexes);
        subIndexList.setAdapter(adapter);
        subIndexList.setOnItemClickListener((adapterView, view, pos, id) -> {
            onSubIndexItemClick(adapterView, view, pos, id);
        });
        // Arrows are recomputed only when a scroll settles to idle, not on every scroll frame.
        subIndexList.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    updateArrowVisibility();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            { // do nothing
            }
        });
        // Initial pass before layout: the list has no child views yet, so a full list starts with
        // the up arrow INVISIBLE.
        updateArrowVisibility();

        getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutChanged());
    }

    private static void onLayoutChanged()
    {
    }

    /**
     * Casts the panel's context to Activity and starts the settings screen with request code 100.
     * The result therefore comes back to that Activity's onActivityResult. clickListener is
     * notified afterwards.
     */
    private void onSettingClick(View view)
    {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(getContext(), PbIndicatorSettingActivity.class);
        activity.startActivityForResult(intent, 100);
        if (clickListener != null)
        {
            clickListener.onClick(view);
        }
    }

    private void onCloseClick(View view)
    {
        if (clickListener != null)
        {
            clickListener.onClick(view);
        }
    }

    /**
     * The position is stored in both the adapter and indexData. The list is then invalidated so
     * the rows redraw with the new highlight, and clickListener receives the tapped row view.
     */
    private void onSubIndexItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        adapter.setSelectedPosition(pos);
        indexData.setSelectedPosition(pos);
        adapter.notifyDataSetInvalidated();
        if (clickListener != null)
        {
            clickListener.onClick(view);
        }
    }

    private void setupBackground()
    {
        View viewById = panelView.findViewById(R.id.ll_kline_radiobutton_right_panel);
        Drawable shape = PbThemeManager.getInstance().createBackgroundRectShape(3, "c_4_1", "c_5_18");
        viewById.setBackground(shape);
    }

    /**
     * Both arrows are GONE when every index fits. Otherwise the up arrow shows when a later row is
     * first, or when the first row is scrolled partly above the top (top < 0). The down arrow
     * shows until the last row's bottom lies inside the list.
     */
    private void updateArrowVisibility()
    {
        if (isIndexsNotFull())
        {
            downArrow.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            return;
        }
        if (subIndexList.getFirstVisiblePosition() == 0)
        {
            View childAt = subIndexList.getChildAt(0);
            if (childAt == null)
            {
                upArrow.setVisibility(INVISIBLE);
            }
            else if (childAt.getTop() >= 0)
            {
                upArrow.setVisibility(INVISIBLE);
            }
            else
            {
                upArrow.setVisibility(VISIBLE);
            }

        }
        else
        {
            upArrow.setVisibility(VISIBLE);
        }

        if (isLastItemVisible(subIndexList))
        {
            downArrow.setVisibility(INVISIBLE);
        }
        else
        {
            downArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns false for a missing or empty adapter. The bottom check starts once the
     * second-to-last position is on screen, and childIndex is clamped to the child count. Example:
     * 10 items, first visible 4, last visible 8: 8 >= 8, childIndex = min(4, childCount - 1), and
     * the result is whether that child's bottom is within the list's height (bottom - top).
     */
    protected boolean isLastItemVisible(ListView listView)
    {
        final Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty())
        {
            return false;
        }
        final int lastItemPosition = adapter.getCount() - 1;
        int lastPosition = listView.getLastVisiblePosition();
        if (lastPosition >= lastItemPosition - 1)
        { // 倒数第二项可见时即检查最后一个可见子项的底部
            final int childIndex = Math.min(lastPosition - listView.getFirstVisiblePosition(),
                    listView.getChildCount() - 1);

            final View lastVisibleChild = listView.getChildAt(childIndex);
            if (lastVisibleChild != null)
            {
                PbLog.d("onflingscroll", " last child bottom:" + lastVisibleChild.getBottom()
                        + " top:" + lastVisibleChild.getTop());
                PbLog.d("onflingscroll", " list view bottom:" + listView.getBottom()
                        + " top:" + listView.getTop());
                return lastVisibleChild.getBottom() <= listView.getBottom() - listView.getTop();
            }
        }
        return false;
    }

    /**
     * Highlights the row at once but posts the scroll, so it runs after the layout pass queued by
     * the invalidation. indexData is not updated here.
     */
    public void setSelection(int subIndex)
    {
        adapter.setSelectedPosition(subIndex);
        adapter.notifyDataSetInvalidated();
        subIndexList.post(() -> scrollToPosition(subIndex));
    }

    private void scrollToPosition(int subIndex)
    {
        subIndexList.smoothScrollToPosition(subIndex);
    }

    /**
     * Only forwards mainIndexId to the adapter. Nothing here resizes the list.
     */
    public void setListViewHeight(int mainIndexId)
    {
        if (adapter != null)
        {
            adapter.setMainIndexId(mainIndexId);
        }
    }

    public void updateData()
    {
        refreshAdapter();
    }

    /**
     * Pulls the selected list from indexData again, then recomputes the arrows, since the new
     * count may cross the full/not-full threshold.
     */
    private void refreshAdapter()
    {
        if (adapter != null && indexData != null)
        {
            adapter.setIndexList(indexData.getSelectedIndexes());
            adapter.notifyDataSetChanged();
            updateArrowVisibility();
        }
    }

    /**
     * compact wins: a non-compact panel returns 5 whatever expanded holds.
     */
    private int getCountInLayout()
    {
        if (!compact)
        { // 默认的5条
            return DEFAULT_VISIBLE_ITEMS;
        }
        if (!expanded)
        { // 收缩状态
            return MIN_VISIBLE_ITEMS;
        }
        return FULL_VISIBLE_ITEMS;
    }

    /**
     * True when there is no adapter or fewer indexes than rows. Equal counts, such as 5 of 5,
     * count as full, so arrows and padding apply.
     */
    public boolean isIndexsNotFull()
    {
        if (adapter == null)
        {
            return true;
        }
        return adapter.getCount() < getCountInLayout();
    }

}
