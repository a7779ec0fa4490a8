/*
 * Shows a list of trade records taken from the current trade data in PbJYDataManager. updateData
 * reloads the array returned by GetDRWT_CD into items, which was handed to the list adapter at
 * construction, and then tells the adapter to redraw. items is cleared and refilled in place, so
 * the adapter keeps the same instance throughout.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class PbXhKCView extends LinearLayout implements OnItemClickListener 
{
	private View rootView;
    private ListView listView;
    
    private PbQhKCListViewAdapter adapter;

	/**
	 * Created once in initData before initView, so the adapter receives this instance, and later
	 * loads only clear and refill it.
	 */
	private JSONArray items;
	/**
	 * Size of items after the last load that returned data; an empty result does not change it.
	 */
	private int count = 0;

	protected Context mContext;
	private DisplayMetrics screenMetrics;
	private Handler handler;


	public PbXhKCView(Context context, Handler hand)
	{
		super(context);
		this.mContext = context;
		this.handler = hand;
		initData();
		initView(context);
	}

	private void initData() 
	{
		screenMetrics 		= PbViewTools.getScreenSize(mContext);
		items = new JSONArray();
	}

	private void initView(Context context)
	{
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflator.inflate(R.layout.pb_jy_qq_kc_view, null);
		
		LinearLayout.LayoutParams rootViewlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(rootViewlayoutParams);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		if(listView == null)
		{
			listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_kc_listview);
            // The view is registered for item clicks, but its onItemClick does nothing.
            listView.setOnItemClickListener(this);
            adapter = new PbQhKCListViewAdapter(mContext, items, handler);
			listView.setAdapter(adapter);
		}
		
		this.addView(rootView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutParams);
	}
	
	private void refreshList()
	{
		loadTradeData();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * items is cleared before the null check, so a null result leaves the list empty instead of
	 * showing stale rows.
	 */
	private void loadTradeData()
	{
		JSONArray data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
		items.clear();
		if (data == null)
		{
			return;
		}
		items.addAll(data);
		count = items.size();
	}
	
	/**
	 * Reloads from PbJYDataManager and redraws on every call; callers decide when fresh data is
	 * available.
	 */
	public void updateData()
	{
		refreshList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
	}
}
