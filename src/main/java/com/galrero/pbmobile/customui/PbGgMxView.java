/*
 * Hosts a ListView of PbCJListData rows under a themed header, and keeps a PbStockRecord. The
 * constructor assigns the record, then initView inflates the layout, binds an adapter to dataList
 * and applies theme colors. updateData copies new rows into that same list and notifies the
 * adapter; onThemeChanged reapplies the header and background colors.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbGgMxView extends LinearLayout {
	protected Context mContext;

	private PbStockRecord stockRecord; // 个股信息
	private ListView listView;
	/**
	 * The adapter holds this exact list, so it is changed in place and never reassigned after
	 * initView.
	 */
	private ArrayList<PbCJListData> dataList; // 表数据
	public PbGgMxListViewAdapter mListAdapter;
	private View contentView; // 页面视图


	public PbGgMxView(Context context) {
		super(context);
		mContext = context;
		// Only assigns the field and touches no views, so it can run before initView; at
		// construction the record stays null.
		refreshGoldData();
		initView(context);
	}


	/**
	 * 重新设置个股信息
	 */
	private void refreshGoldData() {
		updateDataGold(stockRecord);
	}

	/**
	 * 初始化页面的控件
	 *
	 * @param context
	 */
	public void initView(Context context) {
		LayoutInflater in = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = in.inflate(R.layout.pb_jy_gg_mx_view, null);
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params); // 设置布局参数
		setFocusable(true);
		setFocusableInTouchMode(true);

		// 获取ListView
		if (listView == null) {
			listView = (ListView) contentView
					.findViewById(R.id.pb_qh_trade_cj_listview);
			this.dataList = new ArrayList<PbCJListData>();
			mListAdapter = new PbGgMxListViewAdapter(mContext, dataList, true);
			listView.setAdapter(mListAdapter);
	    }
		applyThemeColors();
		addView(contentView); // 添加到视图
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 初始化成交明细标题颜色
	 */
	private void applyThemeColors() {
		contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView ,
				R.id.lLayout_order_list_header, "c_4_1");

		// 标题颜色
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_time, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView,  R.id.tv_price, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.gold_ss, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.gold_mm, "c_1_7");
	}

	/**
	 * 刷新表
	 * @param datalist 表数据
	 */
	private void refreshList(ArrayList<PbCJListData> datalist) {
		replaceData(datalist);
		mListAdapter.notifyDataSetChanged();
	}

	private void replaceData(ArrayList<PbCJListData> datalist) {
		// Clearing then adding all rows replaces the contents; an empty argument empties the
		// table, and a null one makes addAll throw.
		dataList.clear();

		dataList.addAll(datalist);
	}

	

	public void updateData(ArrayList<PbCJListData> datalist) {
		refreshList(datalist);
	}

	public void updateDataGold(PbStockRecord record) {
		stockRecord = record;
	}
	
	/**
	 * 切换主题
	 */
	public void onThemeChanged() {
		// Only the header and background are recolored; the list rows are left to the adapter.
		applyThemeColors();
	}
}
