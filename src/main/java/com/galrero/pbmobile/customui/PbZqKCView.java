/*
 * A full-size panel that loads its own rows instead of receiving them. It reads an array from the
 * trade data manager's current trade data into a JSONArray that its adapter was built with.
 * updateData goes to refreshList, which calls loadTradeData and then notifies the adapter. The
 * constructor must run initData before initView, so that the adapter is built with a non-null
 * array.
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
import com.galrero.pbmobile.trade.adapter.PbZqKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class PbZqKCView extends LinearLayout implements AdapterView.OnItemClickListener
{
	protected Context mContext;
	private Handler handler;

	private DisplayMetrics screenMetrics;

	private ListView listView ;
	/**
	 * Created in initData and never reassigned; loadTradeData refills it in place.
	 */
	private JSONArray data ;
	/**
	 * Set only after a non-null load.
	 */
	private int count = 0 ;
	private View rootView ;

	private PbZqKCListViewAdapter adapter ;

	public PbZqKCView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		// Order matters: initView hands data to the adapter constructor, so swapping these calls
		// would pass it null.
		initData();
		initView(context);
	}

	private void initData()
	{
		screenMetrics = PbViewTools.getScreenSize(mContext);
		data = new JSONArray();
	}

	private void initView(Context context)
	{
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent means the layout root's layout_ attributes are ignored, hence the explicit
		// MATCH_PARENT params below.
		rootView =  factory.inflate(R.layout.pb_jy_zq_kc_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		// Always null when reached from the constructor, so the list and adapter are wired once.
		if(listView == null) {
			listView = (ListView) rootView.findViewById(R.id.pb_zq_trade_kc_listview);
			listView.setOnItemClickListener(this);
			adapter = new PbZqKCListViewAdapter(mContext, data, handler);
			listView.setAdapter(adapter);
		}
		// Runs after inflation, because each theme call looks up its view inside rootView.
		applyTheme();
		this.addView(rootView) ;
		this.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void applyTheme(){
		//c_4_2,c_4_4,c_4_12
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_zq_kc_section_bg, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider1, "c_4_12");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.lLayout_order_list_header, "c_4_4");
		//c_1_7,
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_stock_name, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_wt_type, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_wt_price, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_kc_num, "c_1_7");
		//c_4_12
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider2, "c_4_12");
		//c_4_2
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_zq_trade_kc_listview, "c_4_2");
	}

	/**
	 * Loads first and then notifies, so the adapter redraws with the new contents rather than the
	 * old ones.
	 */
	private void refreshList()
	{
		loadTradeData();
		adapter.notifyDataSetChanged();
	}

	private void loadTradeData()
	{
		// GetDRWT_CD may return null, which is handled below.
		JSONArray kc = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD() ;


		// Clearing happens before the null check. A null result therefore empties the list: 3 old
		// rows and a null result give 0 rows after the notify.
		data.clear();
		if(kc==null){
			return ;
		}
		data.addAll(kc);
		count = data.size();
	}

	/**
	 * The only public path that reloads rows from the trade data manager.
	 */
	public void updateData()
	{
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){

	}
}
