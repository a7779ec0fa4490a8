/*
 * A full-size panel listing the user's self-selected instruments, keeping only those the quote
 * name table marks as ZQ via PbDataTools.isStockZQ. updateData goes to refreshList, then
 * loadSelfStocks. That copies every self-selected code, looks each up by market and contract id in
 * the quote data manager's name table, and keeps the matching name items. The kept items go into
 * the list the adapter was given in initView, so the adapter's notify follows the load.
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
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqSelfListViewAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbZqSelfView extends LinearLayout implements AdapterView.OnItemClickListener
{
	protected Context mContext;
	private Handler handler;

	private DisplayMetrics screenMetrics;

	private ListView listView ;
	/**
	 * The list given to the adapter in initView; loadSelfStocks clears and refills this same
	 * instance.
	 */
	private ArrayList<PbNameTableItem> nameItems;
	/**
	 * Created lazily on the first load and reused, holding a local copy of the self-selected code
	 * references.
	 */
	private ArrayList<PbCodeInfo> selfCodes;

	/**
	 * Counts all self-selected codes, not the rows shown. For example, 5 codes of which 2 pass the
	 * filter give a count of 5 and 2 rows.
	 */
	private int count = 0 ;

	private View rootView ;

	private PbZqSelfListViewAdapter adapter ;

	public PbZqSelfView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		initScreenMetrics();
		initView(context);
	}

	private void initScreenMetrics()
	{
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}

	/**
	 * Set by initView during construction, so it is non-null for any constructed panel.
	 */
	public ListView getListView()
	{
		return listView ;
	}

	private void initView(Context context)
	{
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView =  factory.inflate(R.layout.pb_jy_zq_self_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// Null on the constructor's call, so the adapter and its backing list are created here
		// once.
		if(listView == null) {
			listView = (ListView) rootView.findViewById(R.id.pb_zq_trade_self_listview);
			listView.setOnItemClickListener(this);
			nameItems = new ArrayList<>();
			adapter = new PbZqSelfListViewAdapter(mContext, nameItems, handler);
			listView.setAdapter(adapter);
		}
		applyTheme();
		this.addView(rootView) ;
		this.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void applyTheme(){
		//c_4_2,c_4_4,c_4_12
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_zq_self_section_bg, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider1, "c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lLayout_order_list_header, "c_4_4");
		//c_1_7,
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_stock_name, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_nowprice, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zdf, "c_1_7");
		//c_4_12
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider2, "c_4_12");
		//c_4_2
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_zq_trade_self_listview, "c_4_2");
	}

	/**
	 * The load must precede the notify, or the adapter would redraw with the previous rows.
	 */
	private void refreshList()
	{
		loadSelfStocks();
		adapter.notifyDataSetChanged();
	}

	private void loadSelfStocks(){
		// Cleared first, so instruments removed from the self-selected list disappear from the
		// display.
		nameItems.clear();

		if(selfCodes == null){
			selfCodes = new ArrayList<>();
		}
		selfCodes.clear();
		ArrayList<PbCodeInfo> list = PbNewSelfDataManager.getInstance().getAllSelfStockList();
		// A null or empty list leaves selfCodes empty. Then count is 0, the loop is skipped, and
		// no rows are shown.
		if(list != null && list.size()>0){
			selfCodes.addAll(list);
		}

		count = selfCodes.size();

		for(int iIndex=0; iIndex<count; ++iIndex)
		{
			PbCodeInfo codeInfo = selfCodes.get(iIndex);
			// A code missing from the name table gives null and is skipped, as is any item that
			// fails the ZQ check.
			PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID,codeInfo.ContractID);
			if(nameItem!=null&&PbDataTools.isStockZQ(nameItem.MarketID,nameItem.GroupFlag))
			{
				nameItems.add(nameItem) ;
			}
		}
	}

	public void updateData()
	{
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
