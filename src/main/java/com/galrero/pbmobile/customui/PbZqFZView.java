/*
 * A full-size panel that inflates its own layout, adds it as a child, and shows a themed ListView
 * whose rows come from a JSONArray. Callers push rows through updateData(JSONArray), and the panel
 * refreshes its adapter. The array handed to the adapter is created once and only refilled in
 * place, never replaced. The Handler given to the constructor is passed straight to the adapter.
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
import com.galrero.pbmobile.trade.adapter.PbZqTradeFZListViewAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;

public class PbZqFZView extends LinearLayout implements AdapterView.OnItemClickListener
{
	protected Context mContext;
	private Handler handler;

	private ListView listView ;
	/**
	 * Created in initView and passed to the adapter there; later updates clear and refill this
	 * same instance instead of assigning a new one.
	 */
	private JSONArray data ;
	private View rootView ;

	private PbZqTradeFZListViewAdapter adapter ;


	public PbZqFZView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		initView(context);
	}


	private void initView(Context context)
	{
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the layout root's own layout_ attributes, so the
		// MATCH_PARENT params are set explicitly on the next lines.
		rootView =  factory.inflate(R.layout.pb_jy_zq_fz_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// When called from the constructor, listView and data are both still null, so this block
		// runs and builds the adapter.
		if(listView == null) {
			listView = (ListView) rootView.findViewById(R.id.pb_zq_trade_fz_listview);
			listView.setOnItemClickListener(this);
			if (data == null){
				data = new JSONArray();
			}
			adapter = new PbZqTradeFZListViewAdapter(mContext, data, handler);
			listView.setAdapter(adapter);
		}
		// Must run after rootView is inflated, because each theme call finds its target child
		// inside rootView by resource id.
		applyTheme();
		this.addView(rootView) ;
		this.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Each call finds a child of rootView by id and sets its background or text colour from the
	 * theme manager's colour key for the current theme.
	 */
	private void applyTheme(){
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_zq_fz_section_bg, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider, "c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lLayout_order_list_header, "c_4_4");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_stock_name, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.zq_jy_kcky, "c_1_10");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.zq_jy_rqsl, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.zq_jy_jjxj, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_wt_price, "c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider2, "c_4_12");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_zq_trade_fz_listview, "c_4_2");
	}

	/**
	 * Clears, then appends, so an empty argument leaves an empty list. For example, 4 old rows and
	 * 2 new give 2 rows after the notify.
	 */
	public void updateData(JSONArray jsonArray)
	{
		data.clear();
		data.addAll(jsonArray);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only redraws from the current contents, for when row values changed but the set of rows did
	 * not.
	 */
	public void updateData(){
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
