/*
 * A full-size panel showing a themed ListView whose rows come from a JSONArray that callers supply
 * through updateData(JSONArray). The array instance passed to the adapter is created once and then
 * cleared and refilled, never swapped. The no-argument updateData only redraws, and the
 * constructor's Handler is forwarded to the adapter.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqTradeKRListViewAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;

public class PbZqKYView extends LinearLayout implements AdapterView.OnItemClickListener
{
	protected Context mContext;
	private Handler handler;

	private ListView listView ;
	/**
	 * Built in initView and handed to the adapter; updates mutate this object rather than
	 * replacing the reference.
	 */
	private JSONArray data ;
	private View rootView ;

	private PbZqTradeKRListViewAdapter adapter ;

	public PbZqKYView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the sizing from the root's XML is not applied; the
		// MATCH_PARENT params below supply it.
		rootView =  factory.inflate(R.layout.pb_jy_zq_ky_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// Both fields are null on the constructor's call, so this block builds the adapter exactly
		// once.
		if(listView == null) {
			listView = (ListView) rootView.findViewById(R.id.pb_zq_trade_kr_listview);
			listView.setOnItemClickListener(this);
			if (data == null){
				data = new JSONArray();
			}
			adapter = new PbZqTradeKRListViewAdapter(mContext, data, handler);
			listView.setAdapter(adapter);
		}
		// Needs rootView in place, since each theme lookup searches within it.
		applyTheme();
		this.addView(rootView) ;
		this.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void applyTheme(){
		//c_4_2,c_4_4,c_4_12
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_zq_kr_section_bg, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider, "c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lLayout_order_list_header, "c_4_4");
		//c_1_7,
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_market, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.zq_jy_kcky, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.zq_jy_jjxj, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zq_kysl, "c_1_7");
		//c_4_12
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider2, "c_4_12");
		//c_4_2
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_zq_trade_kr_listview, "c_4_2");
	}

	/**
	 * The old rows are removed before the new ones are appended. For example, 5 old rows and 3 new
	 * give 3 rows.
	 */
	public void updateData(JSONArray jsonArray)
	{
		data.clear();
		data.addAll(jsonArray);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Redraws from the current array without changing which rows it holds.
	 */
	public void updateData(){
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
