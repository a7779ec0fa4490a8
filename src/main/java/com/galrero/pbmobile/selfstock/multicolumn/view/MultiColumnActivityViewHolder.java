/*
 * Holds the views of the multi-column quote screen and the few rules for wiring them up.
 * assignViews binds the widgets by id, and onFinishInstantiate relies on those fields to show the
 * back button and title and to color the refresh spinner. init then waits for the first layout
 * pass, measures the list, passes that height to a new MultiColumnAdapter and attaches a staggered
 * grid with the requested column count. Callers later set the cycle labels, icon visibility,
 * refresh state and empty-list text, read back the visible range, and can add tap and idle
 * tracking. onThemeChanged uses the adapter, so it depends on init having run.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnAdapter;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.MultiColumnSnapper;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * description: 管理多列走势界面ActivityView
 */
public class MultiColumnActivityViewHolder extends BaseViewHolder<Context> implements PbOnThemeChangedListener {

    /**
     * 内部接口，类似onClickListenner
     */
    public interface OnSingleTapListener {
        /**
         * 处理HolderView中被tap之后，应该作出的动作
         *
         * @param position 被点击item在adapter中的位置
         * @return 触发相应事件
         */
        boolean onTapped(int position);
    }

    public RecyclerView rvMultiColumn; // 实际显示的列表
    public MultiColumnAdapter multiColumnAdapter; // 适配器

    private TextView noSelfStockView; // 当自选股为空的时候显示的文字
    private ImageView backButton; // 左侧返回按钮
    public ImageView showIndex;
    public ImageView closeIndex;
    public TextView tvMiddleName; // 中间标题

    public SwipeRefreshLayout swipeRefreshLayout; // 刷新容器；

    public RadioButton mul_rb_zero_rb;
    public RadioButton mul_rb_first_rb;
    public RadioButton mul_rb_second_rb;
    public RadioButton mul_rb_third_rb;
    public RadioButton mul_rb_fourth_rb;
    public RadioGroup mRgTrendKline;

    public ImageView multi_cycle_setting;
    public ImageView iv_multi_kline_scale;
    public ImageView iv_multi_kline_shrink;

    /**
     * Written only by the scroll listener added in setonTapClickListener, so it stays false until
     * that method has been called and a scroll state change has arrived.
     */
    public boolean isListIdle;

    public MultiColumnActivityViewHolder(Context activity) {
        super(activity);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_selfstock_multicolumn_view;
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        backButton.setVisibility(View.VISIBLE); // 左侧退出按钮可以控制
        tvMiddleName.setText(R.string.IDS_MULTI_COLUMN);
        tvMiddleName.setVisibility(View.VISIBLE);

        /////////// 设置刷新设置 /////////////
        swipeRefreshLayout.setColorSchemeColors(PbThemeManager.getInstance().getColorById("c_1_1"));
    }

    /**
     * Measured height of the list, copied once in the first layout callback; it is 0 before that.
     */
    private int listHeight = 0;

    /**
     * 初始化界面
     */
    public void init(Context context, final int numColumn) {
        // The handler is attached only for an Activity context because finishActivity casts to
        // Activity; for any other context the back button does nothing on click.
        if (context instanceof Activity) {
            backButton.setOnClickListener(v -> finishActivity(context, v));
        }

        // 设置多列布局状态栏;
        final PbSystemBarEngine engine = new PbSystemBarEngine(context);
        engine.setStatusBarTranslucentOrNot(true, null, false);
        // Created here, so getDefaultItemHeight returns 0 before init has run.
        multiColumnAdapter = new MultiColumnAdapter();

        // Setup waits for a layout pass because the list has no measured height before then, and
        // the adapter needs that height to size its items.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                listHeight = rvMultiColumn.getHeight();
                multiColumnAdapter.setTotalHeight(listHeight);
                rvMultiColumn.setAdapter(multiColumnAdapter);
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(numColumn, RecyclerView.VERTICAL);
                rvMultiColumn.setLayoutManager(layoutManager);
                // Passing false attaches no snapper, so the list scrolls freely without aligning
                // to item edges.
                attachSnapper(false);

                ((DefaultItemAnimator) rvMultiColumn.getItemAnimator()).setSupportsChangeAnimations(false); // 关闭change动画
                // The listener removes itself so the adapter and layout manager are installed only
                // once; later layout changes would otherwise replace them and reset the scroll
                // position.
                rootView.removeOnLayoutChangeListener(this);
            }
        });

    }

    private static void finishActivity(Context mActivity, View v) {
        ((Activity) mActivity).finish();
    }

    /**
     * 返回分时列表元素的高度
     */
    public int getDefaultItemHeight() {
        // Null until init runs, in which case no height is known yet.
        if (multiColumnAdapter == null) {
            return 0;
        }
        return multiColumnAdapter.getDefaultItemHeight();
    }

    /*
     * 自动对齐recyclerview，即自动滚到item的边缘
     * 在设置完adapter和layoutManager以后调用此代码
     * flag - true表示对齐， false表示不对齐
     * */
    private void attachSnapper(boolean flag) {
        // With true, the same MultiColumnSnapper becomes both the snap helper and the fling
        // listener, so flings also end on an item edge.
        if (flag) {
            // 直接绑定snapper，在滚动的时候会自动对齐；
            MultiColumnSnapper mSnapHelper = new MultiColumnSnapper();
            mSnapHelper.attachToRecyclerView(rvMultiColumn);
            rvMultiColumn.setOnFlingListener(mSnapHelper);
        }
    }

    public void resetCycleButtonName(ArrayList<PbCycleBean> m_arrCycleInfo) {
        // 根据周期配置，修正button的按钮的显示；
        if (m_arrCycleInfo == null || m_arrCycleInfo.size() < 5) {
            return;
        }
        mul_rb_zero_rb.setText(m_arrCycleInfo.get(0).viewTypeString);
        mul_rb_first_rb.setText(m_arrCycleInfo.get(1).viewTypeString);
        mul_rb_second_rb.setText(m_arrCycleInfo.get(2).viewTypeString);
        mul_rb_third_rb.setText(m_arrCycleInfo.get(3).viewTypeString);
        mul_rb_fourth_rb.setText(m_arrCycleInfo.get(4).viewTypeString);
    }

    /**
     * 设置缩放图标是否显示
     */
    public void setScaleIconVisibility(boolean showIcon) {
        // A true argument hides both the scale and shrink icons, and false shows both.
        if (showIcon) {
            iv_multi_kline_shrink.setVisibility(View.GONE);
            iv_multi_kline_scale.setVisibility(View.GONE);
        } else {
            iv_multi_kline_shrink.setVisibility(View.VISIBLE);
            iv_multi_kline_scale.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置下拉加载图标是否显示
     */
    public void setRefreshing(boolean isRefresh){
        swipeRefreshLayout.setRefreshing(isRefresh);
    }

    @Override
    public void onThemeChanged() {
        // The background is recolored first, then every child in the container gets its theme,
        // then the radio text colors are rebuilt, and finally every item is rebound so the cells
        // pick up the new colors.
        View docView = findViewById(R.id.ll_background_self_multi);
        PbThemeManager.getInstance().setBackgroundColor(docView, "c_24_4");
        PbViewTools.traversalViewTheme((ViewGroup) docView);
        applyButtonTextColors();
        multiColumnAdapter.notifyDataSetChanged();
    }

    /*
     * 为recyclerView添加单击监听，单击item时回调OnSingleTapListener，传入被点击item的adapter位置；
     * 同时监听滚动状态，记录列表是否处于静止状态。
     */
    public void setonTapClickListener(Context context, OnSingleTapListener finishListener){
        // 设置tap的点击监听
        rvMultiColumn.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

            /*
             * Non-static, inner class
             * 在内部声明一个手势检测器，这样能保持手势逻辑与touch逻辑之间的隔离性；把手势识别的代码限制在它自己的定义里
             */
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                /*
                 * 内部方法， 返回点击位置下item的adapter位置，没有则返回-1
                 */
                private int getChildPositionUnder(MotionEvent event) {
                    // The touch coordinates are relative to the list, so the hit test finds the
                    // cell under the finger.
                    View childView = rvMultiColumn.findChildViewUnder(event.getX(), event.getY());
                    if (childView != null) {
                        return rvMultiColumn.getChildAdapterPosition(childView);
                    }else
                        return -1;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    try {
                        int position = getChildPositionUnder(e);
                        // No cell under the tap, or a cell without an adapter position, reports
                        // the tap as not handled.
                        if (position < 0)
                            return false;
                        return finishListener.onTapped(position);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    return false;
                }

            });

            /*
             * return true to interrupt the default scroller
             */
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
                // Every event is passed to the detector so it sees the whole gesture, which it
                // needs to tell a confirmed single tap from a double tap or a scroll.
                return gestureDetector.onTouchEvent(e); // 使用手势监听器识别对应的手势
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e){
                gestureDetector.onTouchEvent(e);
            }
        });

        rvMultiColumn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The flag is true only in the idle state, and false while the user drags or the
                // list is settling.
                isListIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @Override
    protected void assignViews(View container) {
        // Lookups go through the holder's view by id, and every field must be set before
        // applyButtonTextColors runs at the end.
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        rvMultiColumn = (RecyclerView) findViewById(R.id.rv_multicolumn);
        tvMiddleName = (TextView) findViewById(R.id.tv_public_head_middle_name);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshing_container);
        noSelfStockView = (TextView) findViewById(R.id.tv_no_selfstock);
        closeIndex = (ImageView) findViewById(R.id.iv_multi_close_subindex);
        showIndex = (ImageView) findViewById(R.id.iv_multi_show_subindex);
        mRgTrendKline = (RadioGroup) findViewById(R.id.mul_rg_trend_kline);
        mul_rb_zero_rb = (RadioButton) findViewById(R.id.mul_rb_fenshi);
        mul_rb_first_rb = (RadioButton) findViewById(R.id.mul_rb_ri_kline);
        mul_rb_second_rb = (RadioButton) findViewById(R.id.mul_rb_minute_kline);
        mul_rb_third_rb = (RadioButton) findViewById(R.id.mul_rb_five_minute_kline);
        mul_rb_fourth_rb = (RadioButton) findViewById(R.id.mul_rb_fifteen_minute_kline);
        multi_cycle_setting = (ImageView) findViewById(R.id.multi_cycle_setting);
        iv_multi_kline_scale = (ImageView) findViewById(R.id.iv_multi_kline_scale);
        iv_multi_kline_shrink = (ImageView) findViewById(R.id.iv_multi_kline_shrink);
        applyButtonTextColors();
    }

    private void applyButtonTextColors() {
        // A single state list is shared by all five buttons, so checked and unchecked text colors
        // follow the current theme.
        ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();
        mul_rb_zero_rb.setTextColor(colorStateList);
        mul_rb_first_rb.setTextColor(colorStateList);
        mul_rb_second_rb.setTextColor(colorStateList);
        mul_rb_third_rb.setTextColor(colorStateList);
        mul_rb_fourth_rb.setTextColor(colorStateList);
    }

    /**
     * 设置当前有没有自选股
     * @param show true 显示
     */
    public void showNoSelfStockView(boolean show) {
        noSelfStockView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取左右可视的item
     */
    public int[] getVisibleItemsPositions() {
        // Returns {start, end}, each widened by one item so that partly visible cells at either
        // edge are included.
        int[] visibleItemPositions = new int[2];
        int[] firstPositionItem = ((StaggeredGridLayoutManager) (rvMultiColumn.getLayoutManager())).findFirstVisibleItemPositions(null);
        // Only the first column's first visible position is used. Example: firsts {5, 6} give 4,
        // and a first of 0 gives −1, which is clamped to 0.
        visibleItemPositions[0] = firstPositionItem[0] - 1;
        visibleItemPositions[0] = Math.max(0, visibleItemPositions[0]);
        int[] lastPositionItem = ((StaggeredGridLayoutManager) (rvMultiColumn.getLayoutManager())).findLastVisibleItemPositions(null);
        // 取各列中最后一个可见子项目的最大位置
        Arrays.sort(lastPositionItem);
        // Example: last positions {7, 8} sort to 8 and give 9. The widened value is then capped at
        // the number of items in the layout manager.
        visibleItemPositions[1] = lastPositionItem[lastPositionItem.length - 1] + 1;
        visibleItemPositions[1] = Math.min(visibleItemPositions[1], rvMultiColumn.getLayoutManager().getItemCount()); // +1 考虑的是在ChildView开头和结尾处展示的半个可视view
        // Example: firsts {5, 6} and lasts {7, 8} with 20 items give {4, 9}; with only 8 items the
        // end is capped at 8.
        return visibleItemPositions;
    }
}
