/*
 * Lists the user's saved instruments that also appear in the configured gold tradable list. On
 * each updateData call it copies the saved code list and looks up each code's name-table item in
 * the quote data manager. It keeps the items whose market and contract match an entry in the
 * tradable list and passes them to the list adapter. The same nameTableItems list is cleared and
 * refilled on every refresh, and row clicks are accepted but do nothing.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGjsSelfView extends LinearLayout implements AdapterView.OnItemClickListener {
    protected Context mContext = null;
    private View contentView = null;
    private ListView listView = null;
    private Handler handler = null;
    private PbQhSelfListViewAdapter listAdapter = null;
    /**
     * Rows handed to the adapter. It is created once in initView and reused, so every refresh
     * depends on initView having run.
     */
    private ArrayList<PbNameTableItem> nameTableItems = null;
    private ArrayList<PbCodeInfo> goldCanTradeList = null;
    private ArrayList<PbCodeInfo> selfCodeList = null;

    private int selfCount = 0;
    private ArrayList<PbCodeInfo> cachedCodeList = null;
    private DisplayMetrics screenSize = null;

    public PbGjsSelfView(Context context, Handler mhandler) {
        super(context);
        mContext = context;
        handler = mhandler;
        initScreenSize();
        initView(context);
    }

    private void initScreenSize() {
        screenSize = PbViewTools.getScreenSize(mContext);
    }

    //初始化View
    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.pb_jy_qh_self_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_qq_trade_cc_listview);
            listView.setOnItemClickListener(this);
            // Created here rather than at the field, and loadSelfStocks clears it without a null
            // check, so this must happen before any refresh.
            nameTableItems = new ArrayList<PbNameTableItem>();
            listAdapter = new PbQhSelfListViewAdapter(mContext, handler);
            listView.setAdapter(listAdapter);
        }
        addView(contentView);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateData() {
        refreshView();
    }

    private void refreshView() {
        loadSelfStocks();
        // The adapter receives the whole filtered list each time. For example, three saved codes
        // of which only one is tradable give a one-row list.
        listAdapter.setDatas(nameTableItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void loadSelfStocks() {
        nameTableItems.clear();
        PbNameTableItem item = null;
        PbCodeInfo codeInfo = null;
        // Created on the first refresh, then cleared and refilled each time so it holds only the
        // current saved codes.
        if (selfCodeList == null) {
            selfCodeList = new ArrayList<PbCodeInfo>();
        }
        selfCodeList.clear();
        // A null or empty result leaves selfCodeList empty, so selfCount is 0 and the loop below
        // adds nothing.
        ArrayList<PbCodeInfo> newCodeList = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        if (newCodeList != null && newCodeList.size() > 0) {
            selfCodeList.addAll(newCodeList);
        }
        selfCount = selfCodeList.size();
        goldCanTradeList = PbGoldConfigBean.getInstance().getGoldCanTradeList();
        for (int i = 0; i < selfCount; i++) {
            codeInfo = selfCodeList.get(i);
            if (codeInfo != null) {
                // Codes that have no entry in the quote name table are skipped.
                item = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
                if (item != null) {
                    for (PbCodeInfo mCodeInfo : goldCanTradeList) {
                        // Market IDs compare with == and contract IDs ignore case, so a saved
                        // "ab1" matches a tradable "AB1" in the same market. Output order follows
                        // the saved list, not the tradable list.
                        if ((item.MarketID == mCodeInfo.MarketID) && (item.ContractID.equalsIgnoreCase(mCodeInfo.ContractID))) {
                            nameTableItems.add(item);
                        }
                    }
                }
            }

        }
    }
}
