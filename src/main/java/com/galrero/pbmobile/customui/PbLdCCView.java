/*
 * Wraps a ListView of PbTopRankData rows in a themed LinearLayout that fills its parent. The
 * constructor reads the screen metrics and inflates the list layout. Callers then push rows with
 * updateData, which refills the single list given to the PbGPListViewAdapter and notifies it.
 * onThemeChanged only asks the adapter to rebind its rows; the root background color set in
 * initView is not refreshed.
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
import com.galrero.pbmobile.hq.adapter.PbGPListViewAdapter;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbLdCCView extends LinearLayout implements AdapterView.OnItemClickListener {

	protected Context mContext;
	private View rootView;
	private Handler handler;

	private ListView listView;
	private ArrayList<PbTopRankData> rankList;
	private PbGPListViewAdapter adapter;
	private DisplayMetrics screenMetrics;
	private JSONArray rankJson;

	public PbLdCCView(Context context) {
		super(context);
		mContext = context;
		loadScreenSize();
		initView(context);
	}

	private void loadScreenSize() {
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}

	private void initView(Context context) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = vi.inflate(R.layout.pb_hq_detail_zhishu_listview, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(lp);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// listView is always null during construction, so this branch always runs. The adapter
		// keeps a reference to rankList, so later updates must change this same list rather than
		// assign a new one.
		if (listView == null) {
			listView = (ListView) rootView.findViewById(R.id.pb_zq_trade_cc_listview);
			rankList = new ArrayList<PbTopRankData>();
			adapter = new PbGPListViewAdapter(mContext, rankList);
			listView.setAdapter(adapter);		
		}
		
		rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
		
		this.addView(rootView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}

	/**
	 * Replacing the contents before notifying lets the adapter see the new rows in its next pass.
	 */
	private void setRankData(ArrayList<PbTopRankData> list) {
		replaceRankData(list);
		notifyDataSet();
	}

	public void notifyDataSet() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * clear then addAll keeps the adapter's list instance. Passing rankList itself would empty it
	 * before the copy, leaving no rows.
	 */
	private void replaceRankData(ArrayList<PbTopRankData> list) {
		rankList.clear();
		rankList.addAll(list);
	}

	/**
	 * A null list is ignored and keeps the current rows. An empty list clears them.
	 */
	public void updateData(ArrayList<PbTopRankData> list) {
		if (list == null)
			return;
		setRankData(list);
	}

	public void onThemeChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
}
