/*
 * Builds its whole layout in code. One side is a fixed column with a title and a list. The other
 * is a horizontal scroll view that holds a title row and a second list. Each list uses a vertical
 * LinearLayoutManager with item animations and nested scrolling turned off. The two scroll
 * listeners pass each vertical scroll on to the other list through follow. Callers set both
 * adapters with setAdapter and fill the scrolling titles with addRightTitleView. onThemeChange
 * repaints the colours and redraws the arrow from the stored order.
 */
package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * A table with one fixed column and a block of columns that scrolls sideways under its titles.
 * The fixed column's title sorts (an arrow shows the order); both lists scroll up and down
 * together. With pbFixedRight the fixed column stands on the right and the block starts scrolled
 * to its end, next to it.
 */
public class PbSingleColScrollTableView extends LinearLayout {
    private TextView leftTitle;
    private LinearLayout rightTitleLayout;
    private PbRecycleView leftListView;
    private PbRecycleView rightListView;
    /**
     * Current sort direction, set by setLeftTitle and reused by onThemeChange to redraw the
     * matching arrow.
     */
    private boolean ascendOrder = true;

    /**
     * Listener of the fixed list; it hands the other list's listener to follow so that listener
     * can be taken off while the mirrored scroll runs.
     */
    private final RecyclerView.OnScrollListener leftScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            follow(recyclerView, rightListView, this, rightScrollListenerImpl, dy);
        }
    };

    private final RecyclerView.OnScrollListener rightScrollListenerImpl = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            follow(recyclerView, leftListView, this, leftScrollListener, dy);
        }
    };

    public PbSingleColScrollTableView(Context context) {
        this(context, null);
    }

    public PbSingleColScrollTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // pbFixedRight is read only here, and it decides both the column order and the initial
        // scroll to the end.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbSingleColScrollTableView);
        boolean fixedRight = a.getBoolean(R.styleable.PbSingleColScrollTableView_pbFixedRight, false);
        a.recycle();

        LinearLayout leftColumn = new LinearLayout(context);
        leftColumn.setOrientation(VERTICAL);
        leftTitle = new TextView(context);
        leftTitle.setGravity(Gravity.CENTER);
        // Both title rows are 30 dp high, so the two lists start at the same height and their rows
        // line up.
        leftColumn.addView(leftTitle, new LayoutParams(LayoutParams.MATCH_PARENT, PbViewTools.dip2px(context, 30)));
        leftListView = new PbRecycleView(context);
        leftListView.setId(R.id.listview_left);
        leftColumn.addView(leftListView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout rightColumn = new LinearLayout(context);
        rightColumn.setOrientation(VERTICAL);
        rightTitleLayout = new LinearLayout(context);
        rightTitleLayout.setOrientation(HORIZONTAL);
        rightColumn.addView(rightTitleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, PbViewTools.dip2px(context, 30)));
        rightListView = new PbRecycleView(context);
        rightListView.setId(R.id.listview_right);
        rightColumn.addView(rightListView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(rightColumn, new HorizontalScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The scroll block takes the width that is left (width 0, weight 1), while the fixed
        // column wraps its content.
        addView(scrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Index 1 puts the fixed column after the scroll block, on the right; index 0 puts it
        // before the block.
        addView(leftColumn, fixedRight ? 1 : 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (fixedRight) {
            // When the scrolling content's width changes, for example after title views are added,
            // the block jumps to its right end so its last columns sit next to the fixed column. A
            // layout pass that keeps the same width leaves the user's scroll position alone.
            rightColumn.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (right - left != oldRight - oldLeft) {
                    scrollView.scrollTo(right - left, 0);
                }
            });
        }

        // Both lists get the same vertical layout manager and settings. With item animations off,
        // an update moves rows at once in both lists instead of animating them separately.
        for (RecyclerView list : new RecyclerView[]{leftListView, rightListView}) {
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setItemAnimator(null);
            list.setHasFixedSize(true);
            list.setNestedScrollingEnabled(false);
        }
        leftListView.addOnScrollListener(leftScrollListener);
        rightListView.addOnScrollListener(rightScrollListenerImpl);
        // Sets the ascending arrow at start; the title text stays empty until a caller passes one.
        setLeftTitle(null, true);
        onThemeChange();
    }

    /**
     * Moves the other list by the same amount while this one scrolls; its listener is taken off
     * meanwhile so the move does not come back.
     */
    private static void follow(RecyclerView source, RecyclerView target, RecyclerView.OnScrollListener self,
                               RecyclerView.OnScrollListener targetListener, int dy) {
        // Only a scroll the user is driving, dragging or settling, is mirrored. Scrolls made while
        // idle, such as by layout or by code, and moves with dy 0 are not passed on.
        if (source.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || dy == 0) {
            return;
        }
        target.removeOnScrollListener(targetListener);
        // The same pixel amount is applied to the other list, so the two stay aligned only while
        // their rows have equal heights.
        target.scrollBy(0, dy);
        target.addOnScrollListener(targetListener);
    }

    public RecyclerView getLeftListView() {
        return leftListView;
    }

    public RecyclerView getRightListView() {
        return rightListView;
    }

    public void setAdapter(RecyclerView.Adapter left, RecyclerView.Adapter right) {
        leftListView.setAdapter(left);
        rightListView.setAdapter(right);
    }

    /**
     * Null or empty text keeps the title; the sort order and its arrow are always set.
     */
    public void setLeftTitle(String text, boolean isAscendOrder) {
        if (!TextUtils.isEmpty(text)) {
            leftTitle.setText(text);
        }
        ascendOrder = isAscendOrder;
        Drawable arrow = getResources().getDrawable(isAscendOrder ? R.drawable.pb_zx_img_zdf : R.drawable.pb_zx_img_zdf_jiangxu);
        // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
        // drawable's own minimum size.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        leftTitle.setCompoundDrawables(null, null, arrow, null);
    }

    public boolean getLeftTitleAscendOrder() {
        return ascendOrder;
    }

    /**
     * A null listener leaves the current one in place rather than clearing it.
     */
    public void setLeftTitleClickListener(OnClickListener listener) {
        if (listener != null) {
            leftTitle.setOnClickListener(listener);
        }
    }

    public void addRightTitleView(View titleView) {
        // Title views appear left to right in the order they are added; clearRightTitleView
        // removes them all before a new set is built.
        rightTitleLayout.addView(titleView);
    }

    public void clearRightTitleView() {
        rightTitleLayout.removeAllViews();
    }

    public void onThemeChange() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_1"));
        PbThemeManager.getInstance().setTextColor(leftTitle, "c_21_2");
        // Redraws the arrow with the stored order; the title text is kept because null text is
        // ignored.
        setLeftTitle(null, ascendOrder);
    }
}
