/*
 * A LinearLayout that shows a list of PbCJListData rows in a ListView backed by
 * PbQHTradeCJListViewAdapter, inside one of two layouts chosen by the constructor flag. The same
 * flag picks which color set is applied, both when the view is built and again in onThemeChanged.
 * updateData copies the incoming list and passes the adapter update as a callback to
 * ExpandingUtils.notifyDataChangedIfNotExpanding, so that helper decides whether and when the
 * adapter receives it. setupLayoutListener, once called, makes the list redraw after an enclosing
 * expanding layout finishes expanding or collapsing.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQHTradeCJListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQhMxView extends LinearLayout implements PbOnThemeChangedListener {

    /**
     * Fixed at construction; it selects both the inflated layout and the color set, and
     * onThemeChanged reads it again to pick the same colors.
     */
    private boolean isHqView = false;

    protected Context mContext;
    private View rootView;

    private PbQHTradeCJListViewAdapter adapter;

    private ListView listView;

    private DisplayMetrics screenMetrics;

    /**
     * isHqView is assigned before initView runs, because initView reads it to choose the layout
     * and colors.
     */
    public PbQhMxView(Context context, boolean bHqView) {
        super(context);
        mContext = context;
        isHqView = bHqView;

        loadScreenSize();

        initView(context);
    }

    private void loadScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if( isHqView ){
            // Inflating with a null parent drops the root layout params from the XML, which is why
            // MATCH_PARENT params are set on rootView just below.
            rootView = layoutInflater.inflate(R.layout.pb_jy_qh_mx_view, null);
        }else{
            rootView = layoutInflater.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // listView is still null on the first call, so the adapter starts empty and is attached
        // only once.
        if (listView == null) {
            // The same id is looked up whichever layout was inflated, so both layouts need a
            // ListView with this id or the cast and setAdapter fail.
            listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
            adapter = new PbQHTradeCJListViewAdapter(context, new ArrayList<>());
            listView.setAdapter(adapter);
        }

        if( isHqView ){
            initHqMxViewColors();
        }else {
            initJyMxViewColors();
        }

        addView(rootView);
    }

    /**
     * Also called from onThemeChanged; it differs from initJyMxViewColors only in the color key
     * used for the tab background.
     */
    public void initHqMxViewColors() {
        //报价列表页面
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qh_jy_mx_tab,"c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.lLayout_order_list_header,"c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_time,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_price,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_xs,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_zc,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_kp,"c_1_7");
    }

    public void initJyMxViewColors() {
        //交易列表页面
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qh_jy_mx_tab,"c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.lLayout_order_list_header,"c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_time,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_price,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_xs,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_zc,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_mx_kp,"c_1_7");
    }

    /**
     * Has an effect only if ExpandingUtils finds an expanding parent from this view's context;
     * with none, no listener is registered and the list is not redrawn after expand or collapse.
     */
    public void setupLayoutListener() {
        IExpandingListLayout expandingLayout =  ExpandingUtils.getParentDelegate(getContext());
        if (expandingLayout == null) {
            return;
        }
        expandingLayout.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener() {
            @Override
            public void onExpandingStart() {

            }

            @Override
            public void onExpandingEnd() {
                // Redraws with the adapter's current data once the expansion has finished.
                notifyDataChanged();
            }

            @Override
            public void onCollapseStart() {

            }

            @Override
            public void onCollapseEnd() {
                notifyDataChanged();
            }
        });
    }

    /**
     * A null list is ignored, and the adapter keeps whatever it already shows.
     */
    private void refreshListData(ArrayList<PbCJListData> data) {
        if( null == data ){
            return;
        }
        // The callback may run later, so it captures a shallow copy; adding to or removing from
        // the caller's list afterwards does not change what the adapter receives.
        ArrayList<PbCJListData> new_data = new ArrayList<PbCJListData>();
        new_data.addAll(data);
        ExpandingUtils.notifyDataChangedIfNotExpanding(getContext(), () -> setAdapterData(new_data));
    }

    private void setAdapterData(ArrayList<PbCJListData> data) {
        adapter.setDatas(data);
    }


    public void updateData(ArrayList<PbCJListData> data) {
        refreshListData(data);
    }

    /**
     * Redraws without replacing data; the adapter is always set by initView, so the null check
     * only matters if this is reached during construction.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Reapplies the color set that matches isHqView, then redraws the rows so the list is drawn
     * again after the theme change.
     */
    @Override
    public void onThemeChanged() {
        if( isHqView ){
            initHqMxViewColors();
        }else {
            initJyMxViewColors();
        }
        notifyDataChanged();
    }
}
