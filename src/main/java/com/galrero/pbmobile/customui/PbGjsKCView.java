/*
 * Shows a list of records from the current trade data in a full-size list view. The constructor
 * first makes an empty JSON array, then inflates the layout and gives that same array to the list
 * adapter. Later refreshes only refill the array in place and notify the adapter. Callers reload
 * the list through updateData, and row clicks are received but do nothing.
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

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class PbGjsKCView extends LinearLayout implements AdapterView.OnItemClickListener
{
    protected Context mContext = null;
    private View contentView = null;
    private ListView listView = null;
    private int dataCount = 0;
    private Handler handler = null;
    private PbQhKCListViewAdapter listAdapter = null;
    private DisplayMetrics screenSize = null;

    /**
     * Shared with the adapter by reference. It is refilled in place rather than replaced, so the
     * adapter always reads the current rows.
     */
    private JSONArray kcData = null;

    public PbGjsKCView(Context context, Handler mhandler)
    {
        super(context);
        mContext = context;
        handler = mhandler;
        // initData must run before initView, because the adapter is built around kcData, which
        // would otherwise still be null.
        initData();
        initView(context);
    }

    private void initData()
    {
        screenSize = PbViewTools.getScreenSize(mContext);
        kcData = new JSONArray();
    }

    //初始化View
    private void initView(Context context)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.pb_jy_qq_kc_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // On the single call from the constructor listView is still null, so this branch builds
        // the list and its adapter.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_qq_trade_kc_listview);
            listView.setOnItemClickListener(this);
            listAdapter = new PbQhKCListViewAdapter(mContext, kcData, handler);
            listView.setAdapter(listAdapter);
        }
        addView(contentView);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateData()
    {
        refreshView();
    }

    private void refreshView()
    {
        loadKcData();
        // The adapter holds kcData itself, so notifying it is enough to redraw with the new rows.
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    private void loadKcData()
    {
        JSONArray records = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        // Cleared before the null check, so when the trade data returns no records the list shows
        // empty rather than the previous rows.
        kcData.clear();
        if(records == null) return;
        kcData.addAll(records);
        dataCount = kcData.size();
    }
}
