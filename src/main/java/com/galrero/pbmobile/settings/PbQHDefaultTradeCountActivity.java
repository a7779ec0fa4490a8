/*
 * Lets the user set a default order quantity for each variety of a fixed set of markets, and
 * stores each quantity in the preference store under the variety's breed code. initMarket keeps
 * only the configured markets whose id is in getMarketIds, shows them in the left list and fills
 * the right list with the first market's menus. Tapping a market swaps the right list's menus.
 * Each variety row has an edit box whose text is saved on every change, and the reset button
 * clears the whole MyTradeAccountSettingConfig preference file after the user confirms.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQHDefaultTradeCountActivity extends PbBaseActivity {
	TextView resetButton;


	/**
	 * Position in markets of the highlighted market. PbMarketAdapter.getView reads it to choose
	 * the bright text colour, so it must be set before the market list is redrawn.
	 */
	int selectedMarketIndex;

	ListView marketList;
	ListView varietyList;

	private TextView titleView;
	private ImageView backButton;

	public PbMarketAdapter mMarketAdapter;
	public PbVarietyAdapter mVarietyAdapter;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		// Views must be bound here before initData runs, because initMarket sets the
		// adapter on marketList and would fail on a null field.
		setContentView(R.layout.pb_qh_trade_acount_setting);
		initViews();
		initData();

	}

	/**
	 * 可设置默认下单手数的市场Id列表
	 */
	private ArrayList<String> getMarketIds() {
		// Entries are kept as strings because initMarket compares them by equals, through
		// contains, against each market's mIds string. The order here does not affect list order,
		// which follows getSettingList.
		ArrayList<String> netList = new ArrayList<String>();
		netList.add(String.valueOf(805));
		netList.add(String.valueOf(806));
		netList.add(String.valueOf(807));
		netList.add(String.valueOf(808));
		netList.add(String.valueOf(820));
		netList.add(String.valueOf(814));
		return netList;
	}

	private void initData() {
		initMarket();
	}

	private void initViews() {
		titleView = ((TextView) findViewById(R.id.tv_public_head_middle_name));
		titleView.setText(getString(R.string.hqmenu_trade_account_setting));
		titleView.setVisibility(View.VISIBLE);
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resetButton = (TextView) findViewByIdAutoCast(R.id.tv_public_head_right_name);
		resetButton.setText(getString(R.string.hqmenu_trade_account_setting_reset));
		resetButton.setOnClickListener(this::onResetClick);

		marketList = (ListView) findViewById(R.id.lv_jy_qh_market);
		varietyList = (ListView) findViewById(R.id.lv_jy_qh_variety);

		// When the user starts dragging the variety list, the soft keyboard opened by a row's edit
		// box is hidden. Fling and idle states leave it as it is, and nothing happens if no view
		// has focus.
		varietyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					if (PbQHDefaultTradeCountActivity.this!=null && PbQHDefaultTradeCountActivity.this.getCurrentFocus()!=null ) {
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(PbQHDefaultTradeCountActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void onResetClick(View v) {
		showResetDialog();
	}

	@Override
	protected void onDestroy() {
		// Drops the scroll listener, an anonymous class holding this activity, before the activity
		// is torn down.
		if (varietyList!=null){
			varietyList.setOnScrollListener(null);
		}
		super.onDestroy();
	}

	public void initMarket() {
		// The same list instance is reused across calls and cleared first, so calling initMarket
		// again rebuilds the list rather than appending to it.
		if (markets == null) {
			markets = new ArrayList<>();
		}
		markets.clear();
		ArrayList<PbCUserMarket> marketBeans = PbFuturesConfigBean.getInstance().getSettingList();
		ArrayList<String> netList = getMarketIds();
		if (marketBeans != null) {
			for (PbCUserMarket marketBean : marketBeans) {
				if (netList.contains(marketBean.mIds)) {
					markets.add(marketBean);
				}
			}
		}
		// A new adapter is built on every call, and its constructor keeps a reference to markets
		// rather than a copy.
		mMarketAdapter = new PbMarketAdapter(this, markets);

		// Resets to the first market so the highlight and the variety list agree. With no matching
		// market, refreshVarietyList finds that 0 is not below a size of 0 and leaves the variety
		// list without an adapter.
		selectedMarketIndex = 0;
		marketList.setAdapter(mMarketAdapter);
		marketList.setOnItemClickListener(this::onMarketItemClick);

		refreshVarietyList(selectedMarketIndex);
	}



	/**
	 * The index is updated first so that the redraw triggered by notifyDataSetChanged moves the
	 * highlight to the tapped row.
	 */
	private void onMarketItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectedMarketIndex = position;
		refreshVarietyList(selectedMarketIndex);
		mMarketAdapter.notifyDataSetChanged();
	}

	private void refreshVarietyList(int selectedMarketIndex) {
		if (markets != null) {
			if (selectedMarketIndex < markets.size()) {
				PbCUserMarket selectedMarket = markets.get(selectedMarketIndex);
				if (selectedMarket != null) {
					// The variety adapter is created once and then reused. Later calls only
					// replace its menus, which setMenus copies into the adapter's own list.
					if (mVarietyAdapter == null) {
						mVarietyAdapter = new PbVarietyAdapter(this, selectedMarket.getNoneTASMenuList());
						varietyList.setAdapter(mVarietyAdapter);
					} else {
						mVarietyAdapter.setMenus(selectedMarket.getNoneTASMenuList());
						mVarietyAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * 功能 ： 重置
	 */
	private void showResetDialog() {
		new PbAlertDialog(this).builder().setTitle("提示").setCancelable(false).setCanceledOnTouchOutside(false)
				.setMsg("是否重置已设置的默认下单手数？")
				.setPositiveButton(getResources().getString(R.string.IDS_QueDing), this::onResetConfirm)
				.setNegativeButton(getResources().getString(R.string.IDS_QuXiao),PbQHDefaultTradeCountActivity::onResetCancel)
				.show();
	}

	private void onResetConfirm(View v){
		resetTradeCounts();
	}




	private void resetTradeCounts() {
		// Clears every saved count in this preference file at once, not just those of the shown
		// market. commit writes synchronously, before the rows are redrawn.
		SharedPreferences.Editor editor = this.getSharedPreferences("MyTradeAccountSettingConfig", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		if (mVarietyAdapter != null) {
			// Redrawing the rows makes getView read each count again, so the edit boxes show the
			// values now stored.
			mVarietyAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * 功  能 ： 点击取消，不做处理
	 */
	private static void onResetCancel(View v) {

	}


	/**
	 * Markets shown in the left list; initMarket fills it, and mMarketAdapter shares it by
	 * reference.
	 */
	private ArrayList<PbCUserMarket> markets  ;

	/**
	 * Adapter for the market list. It is an inner class so that getView can read the activity's
	 * selectedMarketIndex for the highlight.
	 */
	public class PbMarketAdapter extends BaseAdapter {
		private ArrayList<PbCUserMarket> markets;

		private PbCUserMarket currentMarket;

		private Activity activity;

		int itemHeight;

		public PbMarketAdapter(final Activity activit, ArrayList<PbCUserMarket> markets) {
			this.activity = activit;
			this.markets = markets;
			// Every row gets a fixed height of 60 dp, converted to pixels once here.
			this.itemHeight = PbViewTools.dip2px(activit, 60);
		}

		@Override
		public int getCount() {
			if (markets == null) {
				return 0;
			} else {
				return markets.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (markets == null) {
				return null;
			}
			return markets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView nameView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view = null;
			if (convertView == null) {
				synchronized (this) {
					viewHolder = new ViewHolder();
					view = View.inflate(activity, R.layout.pb_hq_trade_account_market_item, null);
					viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
					view.setTag(viewHolder);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
					view.setLayoutParams(layoutParams);
				}
			} else {
				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// currentMarket only holds the row being bound and is overwritten on every getView
			// call.
			currentMarket = markets.get(position);
			viewHolder.nameView.setText(currentMarket.mName);

			if (position == selectedMarketIndex) {
				// 选中，字体设置亮色
				viewHolder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
			} else {
				// 非选中，字体设置暗色
				viewHolder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
			}

			return view;
		}
	}


	/**
	 * Adapter for the variety list. Each row shows a menu title and an edit box holding the
	 * default count for that menu's breed code.
	 */
	public class PbVarietyAdapter extends BaseAdapter {
		private ArrayList<PbCUserMarketMenu> menus;

		private Activity activity;

		int itemHeight;

		public PbVarietyAdapter(final Activity activit, ArrayList<PbCUserMarketMenu> menus) {
			this.activity = activit;
			this.itemHeight = PbViewTools.dip2px(activit, 50);
			this.setMenus(menus);
		}

		/**
		 * Copies the given menus into a list owned by the adapter, which is created on first use.
		 * Null empties that list, so getCount then returns 0.
		 */
		private void setMenus(ArrayList<PbCUserMarketMenu> menus) {
			if (this.menus == null) {
				this.menus = new ArrayList<PbCUserMarketMenu>();
			}
			if (menus == null) {
				this.menus.clear();
			} else {
				this.menus.clear();
				this.menus.addAll(menus);
			}
		}

		@Override
		public int getCount() {
			if (menus == null) {
				return 0;
			} else {
				return menus.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (menus == null) {
				return null;
			}
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView titleView;
			EditText codeEditText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view = null;
			if (convertView == null) {
				synchronized (this) {
					viewHolder = new ViewHolder();
					view = View.inflate(activity, R.layout.pb_hq_variety_item_theme, null);
					viewHolder.titleView = (TextView) view.findViewById(R.id.tv_name);
					viewHolder.codeEditText = (EditText) view.findViewById(R.id.pb_qh_trade_account_edit);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
					view.setLayoutParams(layoutParams);

					// Border and text colours are set only when a row view is inflated; recycled
					// views keep them.
					int borderWidth = PbViewTools.dip2px(activity, 1f);
					viewHolder.codeEditText.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(borderWidth, "c_22_2", "c_22_15"));
					viewHolder.codeEditText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
					view.setTag(viewHolder);
				}
			} else {

				view = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PbCUserMarketMenu menu = menus.get(position);
			viewHolder.titleView.setText(menu.mTitle);
			final String codes = menu.mBreedCode;
            // The breed code travels in the edit box's tag. The tag must be set before the setText
            // call below, because setText fires the watcher, which reads the tag to decide which
            // keys to write.
            viewHolder.codeEditText.setTag(codes);
            viewHolder.codeEditText.clearFocus();

			// Only a newly inflated view gets a watcher, so each edit box has exactly one. A
			// recycled view's watcher keeps working because it reads the current tag instead of
			// the codes captured when it was created.
			if (convertView == null) {
			viewHolder.codeEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every text change saves at once; saveCount drops negative results.
					int count2 = PbSTD.StringToInt(s.toString());
					String codes = (String) viewHolder.codeEditText.getTag();
					saveCountForCodes(codes,count2);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			}
			String breedCode =menu.mBreedCode;
			// Reads the count stored under the whole breed code string, or 0 when nothing is
			// stored. setText then fires the watcher, which writes that value back under this code
			// and its parts.
			int savedCount = getSavedCount(breedCode);

            final String codes1 = String.valueOf(savedCount);
            PbLog.d(TAG, " variety:" + menu.mTitle + "  breedCode:" + menu.mBreedCode+"\n  value from pref:" + codes1);
            viewHolder.codeEditText.setText(codes1);
			return view;
		}
	}

	private static final String TAG = "PbQHDefaultTradeCountActivity";

	private static int getSavedCount(final String breedCode){
		return PbPreferenceEngine.getInstance().getInt("MyTradeAccountSettingConfig", breedCode, 0);
	}

	/**
	 * Negative counts are ignored, leaving any earlier value in place.
	 */
	private static void saveCount(final String breedCode,int count){
		if (count>=0){
			PbPreferenceEngine.getInstance().saveInt("MyTradeAccountSettingConfig", breedCode, count);
		}

	}

	/**
	 * A breed code such as "A|B" is stored under "A", under "B" and under "A|B" itself, all with
	 * the same count. A code without "|" is stored once. getSavedCount reads only the whole
	 * string.
	 */
	private void saveCountForCodes(final String codes,int count){
		if (codes.contains("|")){
			String[] split = codes.split("\\|");
			for (String s : split) {
				saveCount(s,count);
			}
		}
		saveCount(codes,count);

	}



}
