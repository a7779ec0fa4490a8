/*
 * A LinearLayout that lists the user's saved contracts, using PbQhSelfListViewAdapter and a
 * Handler supplied by the caller. A full refresh reads the whole saved list from
 * PbNewSelfDataManager and resolves each entry to a PbNameTableItem through PbHQDataManager. It
 * keeps WP-market items when isWPLogin is true, and otherwise the items that pass any of three
 * PbDataTools market checks. For kept items with rule type 1, it sends a base-data request through
 * PbHQController. updateData either rebuilds the whole list or, in visible-only mode, rebinds just
 * the on-screen rows whose market and contract match the given codes. Adapter replacement goes
 * through ExpandingUtils, as in the sibling detail views.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 描述： 期货自选View
 */

public class PbQhSelfView extends LinearLayout implements AdapterView.OnItemClickListener {

    private View rootView;

    protected Context mContext;

    private ListView listView;

    private PbQhSelfListViewAdapter adapter;

    private DisplayMetrics screenMetrics;

    /**
     * Reused across rebuilds and cleared each time, so it holds only the latest snapshot from
     * PbNewSelfDataManager.
     */
    private ArrayList<PbCodeInfo> selfStockList;

    /**
     * Counts every saved entry from the last rebuild, including those later dropped by the market
     * filters, so it can exceed the adapter's row count.
     */
    private int selfStockCount = 0;

    /**
     * Kept as a field, but this class uses it only while registering the expand and collapse
     * listener.
     */
    private IExpandingListLayout expandingLayout;

    /**
     * Passed to the adapter at construction; this view itself never posts to it.
     */
    private Handler handler;

    public PbQhSelfView(Context context,Handler handler) {
        super(context);

        mContext = context;
        this.handler = handler;
        loadScreenSize();

        initView(context);

    }

    /**
     * Registers nothing when no expanding parent is found; otherwise rows redraw after each
     * finished expand or collapse.
     */
    public void setupLayoutListener() {
        expandingLayout = ExpandingUtils.getParentDelegate(getContext());
        if (expandingLayout == null) {
            return;
        }

        expandingLayout.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener() {
            @Override
            public void onExpandingStart() {

            }

            @Override
            public void onExpandingEnd() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCollapseStart() {

            }

            @Override
            public void onCollapseEnd() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        // Gets the inflater from the system service, which behaves the same as
        // LayoutInflater.from; the null parent again requires the explicit params set below.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.pb_jy_qh_self_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
            listView.setOnItemClickListener(this);
            adapter = new PbQhSelfListViewAdapter(mContext,handler);
            // The adapter starts with an empty list, and rows appear only after the first full
            // updateData.
            adapter.setDatas(new ArrayList<PbNameTableItem>());
            listView.setAdapter(adapter);
        }
        initViewColors();
        addView(rootView);

        // The view's own params are set to MATCH_PARENT in both directions, in addition to those
        // on the inflated rootView.
        LayoutParams selfListViewlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(selfListViewlp);
    }

    public void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.rl_qh_self_tab,"c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lLayout_order_list_header,"c_22_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_contract,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_nowprice,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_zd,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_ccl,"c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.divider,"c_4_12");
    }

    /**
     * The list, and any base-data request, is built right away; only handing it to the adapter is
     * left to ExpandingUtils.
     */
    private void refreshSelfList(boolean bNeedRequestBaseInfo) {
        ArrayList<PbNameTableItem> new_data = buildNameTableList(bNeedRequestBaseInfo);
        ExpandingUtils.notifyDataChangedIfNotExpanding(getContext(), () -> setAdapterData(new_data));
    }

    private void setAdapterData(ArrayList<PbNameTableItem> data) {
        adapter.setDatas(data);
    }

    /**
     * The result is built fresh on every call, so earlier adapter lists are never modified here.
     */
    private ArrayList<PbNameTableItem> buildNameTableList(boolean bNeedRequestBaseInfo) {
        ArrayList<PbNameTableItem> adapterData = new ArrayList<PbNameTableItem>();

        if (selfStockList == null) {
            selfStockList = new ArrayList<PbCodeInfo>();
        }

        selfStockList.clear();
        ArrayList<PbCodeInfo> list = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        // A null or empty saved list leaves selfStockList empty, so selfStockCount becomes 0 and
        // the adapter is given an empty list.
        if (list != null && list.size() > 0) {
            selfStockList.addAll(list);
        }

        selfStockCount = selfStockList.size();

        ArrayList<PbCodeInfo> futureCodeInfoList = new ArrayList<PbCodeInfo>();
        for (int i = 0; i < selfStockCount; i++) {
            PbCodeInfo codeInfo = selfStockList.get(i);
            // Entries with no name-table item for their market and contract are skipped and never
            // shown.
            PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
            if (nameItem != null) {
                // In WP-login mode, only the market check applies and the rule type is never read,
                // so no base-data request is sent for these items.
                if (PbGlobalData.getInstance().isWPLogin()) {
                    if (PbDataTools.isWPMarket(nameItem.MarketID)) {
                        adapterData.add(nameItem);
                    }

                } else {
                    if (PbDataTools.isStockQH(nameItem.MarketID, nameItem.GroupFlag)||
                            PbDataTools.isStockQHQiQuan(nameItem.MarketID, nameItem.GroupFlag)||
                            PbDataTools.isStockGZQiQuan(nameItem.MarketID, nameItem.GroupFlag)) {
                        adapterData.add(nameItem);

                        // The rule type is checked only for items that passed the filter, so
                        // filtered-out contracts never trigger a request.
                        int ruleType = PbFuturesConfigBean.getInstance().getRuleType(nameItem.MarketID, nameItem.ContractID);
                        if (ruleType == 1) {
                            futureCodeInfoList.add(new PbCodeInfo(nameItem.MarketID, nameItem.ContractID));
                        }
                    }
                }
            }

        }
        // Called only with false from refreshSelfList, via updateData's full-refresh branch, so
        // each full rebuild reaches requestBaseInfo.
        if (!bNeedRequestBaseInfo) {
            requestBaseInfo(futureCodeInfoList);
        }
        return adapterData;
    }

    //请求基础数据
    private void requestBaseInfo(ArrayList<PbCodeInfo> futureCodeList) {
        // An empty list sends nothing, so rebuilds with no rule-type-1 contracts make no network
        // call.
        if (futureCodeList != null && futureCodeList.size() > 0) {
            PbJSONArray contractList = new PbJSONArray();
            for (int j = 0; j < futureCodeList.size(); j++) {
                PbCodeInfo codeInfo = futureCodeList.get(j);
                PbJSONObject contractItemObj = new PbJSONObject();//合约数据对象
                // Each contract becomes an object with its market id as a string under key "3" and
                // its contract id under "4"; the object's string form is added to the array.
                contractItemObj.put("3", PbSTD.IntToString(codeInfo.MarketID), false);
                contractItemObj.put("4", codeInfo.ContractID, false);
                contractList.add(contractItemObj.getString());
            }
            PbJSONObject jsonObj = new PbJSONObject();
            // The whole array, in string form, goes under key "2" of the request object.
            jsonObj.put("2", contractList.getString(), true);
            String requestStr = jsonObj.toJSONString();
            PbLog.d("requestFutureBaseInfo request");
            PbHQController.getInstance().HQQueryBaseData(-1,-1,103,requestStr);
            PbLog.i("requestFutureBaseInfo", requestStr);
        }
    }

    /**
     * With bVisibleOnly false, the passed codes are ignored and the full list is rebuilt. With
     * true, only visible rows matching data are rebound, and the adapter's list is left as it is.
     */
    public void updateData(ArrayList<PbCodeInfo> data, boolean bVisibleOnly) {
        if (!bVisibleOnly) {
            refreshSelfList(bVisibleOnly);
        } else {
            updateVisibleItems(data);
        }
    }

    /**
     * Does nothing unless the adapter, the list view and a non-empty data list are all present;
     * matched entries are removed from the caller's data list.
     */
    private void updateVisibleItems(ArrayList<PbCodeInfo> data) {
        if (adapter != null && listView != null && data != null && data.size() > 0) {
            ArrayList<PbNameTableItem> lstData = adapter.getDatas();
            if(null == lstData){
                return;
            }

            int firstVisiblePosition = Math.max(listView.getFirstVisiblePosition(), 0);
            int visibleNum = listView.getChildCount();
            // The scan covers the visible rows plus one more, capped at the list size; for
            // example, first 5, 8 children and 10 items give min(14, 10) = 10, so rows 5 to 9 are
            // checked.
            int lastVisiblePosition = Math.min(firstVisiblePosition+visibleNum+1, lstData.size());
            for( int i = firstVisiblePosition; i < lastVisiblePosition && i < lstData.size(); i ++){
                PbNameTableItem item = lstData.get(i);
                // Walking data backwards lets data.remove(ii) run without shifting the entries not
                // yet visited in this pass.
                for( int ii = data.size() - 1; ii >= 0; ii -- ) {
                    PbCodeInfo codeInfo = data.get(ii);
                    if( null == codeInfo ){
                        continue;
                    }
                    // A row matches when the market ids are equal and the contract ids are equal
                    // ignoring case.
                    if( codeInfo.MarketID != item.MarketID || !codeInfo.ContractID.equalsIgnoreCase(item.ContractID) ){
                        continue;
                    }
                    // Converts the adapter position to an index among the ListView's current
                    // children; for the extra row past the last child, getChildAt returns null and
                    // the row is skipped.
                    int visibleIndex = i - listView.getFirstVisiblePosition();
                    if( visibleIndex < 0 ){
                        visibleIndex = 0;
                    }
                    View v = listView.getChildAt(visibleIndex);
                    if( null != v ) {
                        // Passes the existing child as the convertView so the adapter can refill
                        // that row in place; the returned view is not used.
                        adapter.getView(i, v, listView);
                    }

                    // Removing the matched code means it updates at most one row, and later rows
                    // in the scan stop comparing against it.
                    data.remove(ii);
                    break;
                }
            }

        }

    }

    /**
     * Row clicks are received through the listener set in initView but have no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
