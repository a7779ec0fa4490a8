/*
 * Shows a bank quote list: one tab per configured user market, a header row of sortable columns,
 * and a list of contracts whose live quotes are subscribed only for the rows in view. addChildView
 * must run before initData, because initTabs uses the tabLayout it looks up. A tab click, a
 * moduleId intent extra or the My-HQ host leads to loadGroupData, which rebuilds the static
 * mChildDataMap of groups and the shown mDatas; createAdapter, subscribeHQ and refreshListView
 * then follow. onScroll keeps the window [startIndex, endIndex) that both subscriptions and push
 * redraws use. A header click cycles that column's sort state and sends a query whose reply,
 * matched through mRequestCode[1], refills mDatas in the server's order.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 银行行情列表界面
 */
public class PbBankFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
		PbObserverCHScrollView.ScrollViewListener, OnMineHQTitleClickListener, PbAutoRefreshHqWithNetworkInter
{
	/**
	 * Key of the single flattened group in mChildDataMap, and the label shown in the group
	 * selector; mCurrentItem and mChosedGroup are reset to it on every tab change.
	 */
	public static final String ALLINDEX = "全部";
	public static final int OTHER_INDEX = 1;
	/**
	 * Derived from OTHER_INDEX, so it is 0.
	 */
	public static final int ZLHY_INDEX = OTHER_INDEX - 1;
	private static final int TYPE_DEFAULT = 0;
	private static final int TYPE_CUSTOM = 1;

	private static final String TAG2 = "PbBANKFragment";
	/**
	 * Smallest subscription window: subscribeHQ widens endIndex to at least startIndex + 15.
	 */
	private static final int PAGE_SIZE = 15;

	private View rootView;
	/**
	 * 子ListView的分组列表数据
	 */
	public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
	/**
	 * 子ListView
	 */
	private PbTListView listView;
	/**
	 * 当前显示的合约列表
	 */
	public ArrayList<PbNameTableItem> mDatas;
	public int mExpandedItem;
	public Boolean mExpandedBoolean = false;
	/**
	 * Slot 0 keeps the id of the last quote subscription and slot 1 the id of the last sort query;
	 * onHQDataAllReturn compares slot 1 so that only the newest sort reply is applied.
	 */
	public int[] mRequestCode;
	/**
	 * Passed to subscribeHQ by pull-to-refresh and refreshData; when it is null, subscribeHQ
	 * builds the request JSON itself.
	 */
	String queryKey;
	private DisplayMetrics displayMetrics;
	private LinearLayout headLayout;
	private PbCHScrollView headHSV;
	private View headView;
	private PbTabLayout tabLayout;
	private ArrayList<PbCUserMarket> settingList;
	private ImageView leftArrow;
	private TextView[] sortViews;
	private String[] tabTitles;
	private int[] tabIcons;
	/**
	 * startIndex and endIndex mark the rows of mDatas in view, with endIndex exclusive; onScroll
	 * sets them and subscribeHQ may widen endIndex.
	 */
	private int startIndex = 0;
	private int endIndex = 20;
	/**
	 * Sum of the group sizes stored by loadGroupData.
	 */
	private int totalCount = 0;
	/**
	 * Index of the selected tab, used for both userMarkets and settingList.
	 */
	public int mCurrentPosition = 0;
	protected List<PbCHScrollView> mQHHSVList = null;
	private ArrayList<PbNameTableItem> groupItems;
	private PbTOfferHQRightListAdapter adapter;
	private ArrayList<String> tabNames;
	private ImageView rightArrow;
	private ArrayList<PbCUserMarket> userMarkets;
	private ArrayList<PbMyTitleSetting> titleSettings;
	private ImageView fontSwitchView;
	/**
	 * Settings index last reached through a moduleId extra; -1 means none yet, so a moduleId that
	 * is repeated does not switch the tab again.
	 */
	private int lastModuleIndex = -1;
	private boolean initialized = false;
	/**
	 * Set on a tab change and consumed by the next refreshListView, which scrolls back to row 0
	 * once.
	 */
	private boolean needScrollToTop = false;
	/**
	 * Sort states decay by right shift: SORT_DEFAULT 4 >> 1 gives SORT_DESC 2, then 2 >> 1 gives
	 * SORT_ASC 1, then 1 >> 1 gives SORT_NONE 0.
	 */
	private int SORT_NONE = 0;
	private int SORT_ASC = 1;
	private int SORT_DESC = 2;
	private int SORT_DEFAULT = 4;
	/**
	 * One entry per header column; initSortTitles replaces both arrays with ones sized to the
	 * title settings count.
	 */
	private int[] sortTypes = new int[9];
	private int[] sortStates = new int[9];
	/**
	 * Single reused object: a long press copies the pressed row's fields into it, and
	 * refreshSelectedRow redraws rows that match it.
	 */
	private PbCodeInfo selectedCode;
	/**
	 * Set by showMineHQPageByIndex; the next time the fragment is shown, onHiddenChanged clears it
	 * and runs procTitleClick for mCurrentPosition.
	 */
	private boolean pendingModuleRefresh = false;
	/**
	 * True when the page is hosted inside myHQFragment; resume then takes the My-HQ path, hides
	 * this page's own title bar and tabs and sends menu names to the host.
	 */
	private boolean fromMyHQ = false;
	private PbWoDeHangQingFragment myHQFragment = null;

	/**
	 * Installed as mBaseHandler by initData and again after the long-press menu closes. A message
	 * goes on only when preHandleMessage returns true; 1000, 1001, 1003 and 1004 are ignored, 1002
	 * only closes the progress view, and any other code also redraws the list.
	 */
	public PbHandler mHandler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!preHandleMessage(msg))
			{
				return;
			}
			switch (msg.what)
			{
			case 1000:
			case 1001:
			case 1003:
			case 1004:
				break;
			case 1002:
			{
				Bundle bundle = msg.getData();
				if (bundle == null)
				{
					return;
				}
				bundle.getInt("functionNO");
				bundle.getInt("reservId");
				bundle.getInt("moduleId");
				closeProgress();
				break;
			}
			default:
				closeProgress();
				refreshListView();
				break;
			}
		}
	};

	/**
	 * Reacts only to the reply of the latest sort query (function 30 with the id kept in
	 * mRequestCode[1]). mDatas is refilled in place rather than replaced, so the list object given
	 * to createAdapter stays the same, and then quotes are subscribed again for the new order.
	 */
	@Override
	protected void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int requestId, int functionNo, long errorCode,
			int isLastPack, int size, JSONObject jsonObject)
	{
		if (jsonObject == null || jsonObject.isEmpty())
		{
			return;
		}
		PbLog.e("handleMessage", jsonObject.toJSONString());
		if (mRequestCode[1] == requestId && functionNo == 30)
		{
			ArrayList<PbNameTableItem> items = parseSortStockData(jsonObject);
			// When parsing yields null (no "Data", or no element with "Rank"), the old rows stay,
			// but the adapter is still notified and subscribed again.
			if (items != null)
			{
				mDatas.clear();
				mDatas.addAll(items);
			}
			if (adapter == null)
			{
				createAdapter();
			}
			adapter.notifyDataSetChanged();
			subscribeHQ(null);
		}
	}

	/**
	 * Only pushType 17 redraws rows; any other push type runs the loop without touching a view.
	 * Redraws are limited to rows that fall inside both the subscription window and the list size.
	 */
	@Override
	protected void onHQDataPush(int pagerID, int reqType, int pushType, int fieldCount, JSONObject jsonObject)
	{
		closeProgress();
		boolean needUpdate = false;
		if (pushType == 17)
		{
			needUpdate = true;
		}

		if (listView == null || mDatas == null)
		{
			return;
		}

		int start = startIndex;
		int end = endIndex;
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		int headerViewsCount = listView.getHeaderViewsCount();
		// With header views, the offset used for mapping becomes 1 once the list is scrolled off
		// its first position. Without them, the window is widened to cover the visible positions,
		// e.g. window 10–25 with visible 8–20 becomes 8–25.
		if (headerViewsCount > 0)
		{
			if (firstVisiblePosition != 0)
			{
				headerViewsCount = 1;
			}
		}
		else
		{
			start = Math.min(firstVisiblePosition, start);
			end = Math.max(lastVisiblePosition, end);
			headerViewsCount = 0;
		}
		for (int i = start; i < this.mDatas.size() && i < end; i++)
		{
			PbNameTableItem item = mDatas.get(i);
			if (item == null)
			{
				continue;
			}
			// 通过判断条目需否在可见区域，再更新视图
			if (needUpdate)
			{
				// Data index to child index, e.g. i = 7, header 1, first visible 5 gives child 3.
				// A row with a negative result is skipped.
				int index = i + headerViewsCount - firstVisiblePosition;
				if (index < 0)
				{
					continue;
				}
				View currentPositionView = listView.getChildAt(index);
				// Passing the existing child view lets the adapter rebind that row in place
				// instead of inflating a new one.
				adapter.getView(i, currentPositionView, listView);// 调用getView刷新界面
			}

		}
	}

	/**
	 * For each row in the window, looks for a pushed code with the same MarketID and the same
	 * ContractID (case ignored) and redraws that row. The caller's pushList is shrunk as matches
	 * are found, so each pushed code redraws at most the first matching row.
	 */
	@Override
	protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> pushList, int pagerID, int reqType, int errNo,
			JSONObject jsonObject)
	{
		closeProgress();
		if (listView == null || mDatas == null || pushList == null)
		{
			return;
		}

		int start = this.startIndex;
		int end = this.endIndex;
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		int headerViewsCount = listView.getHeaderViewsCount();
		if (headerViewsCount > 0)
		{
			if (firstVisiblePosition != 0)
			{
				headerViewsCount = 1;
			}
		}
		else
		{
			start = Math.min(firstVisiblePosition, start);
			end = Math.max(lastVisiblePosition, end);
			headerViewsCount = 0;
		}
		for (int i = start; i < this.mDatas.size() && i < end; i++)
		{
			PbNameTableItem item = mDatas.get(i);
			if (item == null)
			{
				continue;
			}
			int pushSize = pushList.size();
			// Scanning from the end and then breaking after remove(j) keeps the loop indices
			// valid; e.g. with 3 entries and a match at j = 1, the list drops to 2 and the next
			// row scans those 2.
			for (int j = pushSize - 1; j >= 0; j--)
			{
				PbCodeInfo info = pushList.get(j);
				if (info == null || (info.MarketID != item.MarketID || !info.ContractID.equalsIgnoreCase(item.ContractID)))
				{
					continue;
				}
				// 通过判断条目需否在可见区域，再更新视图
				int index = i + headerViewsCount - firstVisiblePosition;
				if (index >= 0)
				{
					View currentPositionView = listView.getChildAt(index);
					adapter.getView(i, currentPositionView, listView);// 调用getView刷新界面
				}
				pushList.remove(j);// 避免多余循环
				break;
			}
		}
	}

	/** 初始化界面控件 */
	@Override
	public void addChildView()
	{
		// tabLayout, listView, the arrows and headLayout are looked up here; initData,
		// initSortTitles and the scroll callbacks all rely on them.
		rootView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);
		tabLayout = rootView.findViewById(R.id.pb_tabs_layout);
		displayMetrics = PbViewTools.getScreenSize(mActivity);
		listView = rootView.findViewById(R.id.listView_right);
		leftArrow = rootView.findViewById(R.id.pb_market_left_arrow);
		rightArrow = rootView.findViewById(R.id.pb_market_right_arrow);
		headLayout = rootView.findViewById(R.id.hv_head);

		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);
		// Starts with no linked list views; rows are added later through addHViews.
		listView.removeAllRelatedListView();

		// Must precede applyThemeColors, which colors the cells of the headView set here.
		initHeadViews();

		applyThemeColors();

		mflContent.addView(rootView);
	}
	
	/**
	 * Sets fixed header widths: item1 gets 3/9 of the screen (1080 px gives 360), the font switch
	 * gets its weighted share, and item2 to item9 each get getRightHeadItemsWidth(screenWidth).
	 */
	private void initHeadViews() {
		headHSV = rootView.findViewById(R.id.horizontalScrollView_qh);
		headView = rootView.findViewById(R.id.hv_head);

		// 设置所有列数据的宽度
		int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
		View viewItem = rootView.findViewById(R.id.item1);
		ViewGroup.LayoutParams layoutParams = viewItem.getLayoutParams();
		layoutParams.width = screenWidth * 3 / 9;
		viewItem.setLayoutParams(layoutParams);
		
		int iMenuWidth;
		// Multiplying before dividing keeps integer precision, e.g. weight 1, width 1080, total 9
		// gives 120 rather than 0.
		iMenuWidth = head_font_switch_weight * screenWidth / total_weight;  
		initFontSwitch(iMenuWidth);
		
		int widthPerRightItem = getRightHeadItemsWidth(screenWidth);
		// i from 1 to 8 builds the ids "item2" to "item9", the columns to the right of item1.
		for (int i = 1; i < 9; i++) {
			String viewId = String.format("item%d", (i + 1));
			int resID = getResources().getIdentifier(viewId, "id", mActivity.getPackageName());
			View itemView = headView.findViewById(resID);
			ViewGroup.LayoutParams layoutParams2 = itemView.getLayoutParams();
			layoutParams2.width = widthPerRightItem;
			itemView.setLayoutParams(layoutParams2);
		}
		// 将表头横向滚动视图加入联动集合
		mListener.clearHScrollView();
		mListener.addHScrollView(headHSV);
		// Pull-to-refresh on the list subscribes again through refreshListener.
		listView.setonRefreshListener(refreshListener);
	}
	
	/**
	 * 初始化字体切换动态配置
	 */
	private void initFontSwitch(int menuWidth) {
		// The icon reflects the global big-font flag; a click flips the flag, stores it in
		// PbGlobalData for other screens and applies it here.
		fontSwitchView = rootView.findViewById(R.id.font_switch);
		fontSwitchView.setImageResource(PbGlobalData.getInstance().isHQListBigFont() ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
		
		ViewGroup.LayoutParams layoutParams = fontSwitchView.getLayoutParams();
		layoutParams.width = menuWidth;
		fontSwitchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean bigFont = !PbGlobalData.getInstance().isHQListBigFont();
				PbGlobalData.getInstance().setHQListBigFont(bigFont);
				applyFontSize(bigFont);
			}
		});
	}
	
	/**
	 * 字号设置变化时同步列表字号
	 */
	private void syncBigFont() {
		// Skips when no adapter exists yet or its font already matches the global flag, so a
		// change made on another screen is picked up when this page refreshes.
		if (adapter == null) {
			return;
		}
		boolean pbHQList = PbGlobalData.getInstance().isHQListBigFont();
		if (adapter.isBigFont() == pbHQList) {
			return;
		}
		applyFontSize(pbHQList);
	}
	
	private void applyFontSize(boolean fontSize) {
		// Expects adapter to exist: the header column widths are recomputed for the current
		// titles, then every row is redrawn with the new font.
		fontSwitchView.setImageResource(fontSize ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
		resetRightHeadItemsLayout(titleSettings, headLayout);

		adapter.setBigFont(fontSize);
		adapter.notifyDataSetChanged();
	}
	
	/** 设置界面所有的颜色值的方法 */
	private void applyThemeColors()
	{
		// Colors are looked up by theme key; item1 and the eight right-hand header cells all use
		// the same text color key.
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.hlv_listview, "c_3_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.head_rightlist, "c_4_4");
		
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.item1, "c_1_7");
		for (int i = 1; i < 9; i++)
		{
			String viewId = String.format("item%d", (i + 1));
			int resID = getResources().getIdentifier(viewId, "id", mActivity.getPackageName());
			TextView itemTextView = (TextView) headView.findViewById(resID);
			
			itemTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		}
	}
	

	/**
	 * Subscribes again with queryKey and ends the pull animation at once, without waiting for new
	 * data.
	 */
	private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			subscribeHQ(queryKey);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	};

	/**
	 * 子ListView的长按事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Refuses a long press when the list is empty; otherwise the menu is shown and true marks
		// the press as consumed.
		if (mDatas == null || mDatas.isEmpty())
		{
			return false;
		}

		// After the empty case above this test always holds, so list position 1 maps to mDatas
		// index 0.
		if (mDatas.size() >= 1)
		{
			position = position - 1;
		}
		selectedCode.ContractID = mDatas.get(position).ContractID;
		selectedCode.ContractName = mDatas.get(position).ContractName;
		selectedCode.MarketID = mDatas.get(position).MarketID;
		selectedCode.GroupFlag = mDatas.get(position).GroupFlag;
		selectedCode.GroupOffset = mDatas.get(position).GroupOffset;

		// dismissListener puts this page's quote callbacks back in place once the menu closes.
		processItemLongClickMenu(selectedCode, dismissListener);
		return true;
	}

	/**
	 * 长按菜单关闭后重新注册本页的行情回调
	 */
	class reOnDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// Restores this page's pager id and handler, then registers the page as top in
			// PbUIManager and hands the handler to its listener if there is one, so quote
			// callbacks reach this page again.
			mPagerId = 801800;
			mBaseHandler = PbBankFragment.this.mHandler;

			PbUIManager.getInstance().registerTop(mPagerId);
			PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (uiListener != null)
			{
				uiListener.regHandler(mBaseHandler);
			}
		}
	}

	/**
	 * A single listener instance is shared by every long-press menu.
	 */
	reOnDismissListener dismissListener = new reOnDismissListener();

	class OnNeedSortFieldClickListener implements View.OnClickListener
	{

		/**
		 * Scratch array refilled on each click; only slots 0 to 7 are written.
		 */
		TextView[] itemViews = new TextView[9];

		@Override
		public void onClick(View v)
		{
			// Finds the clicked header cell by comparing ids with item2 to item9 and sorts by its
			// index, e.g. item4 gives i = 3 and sort index 2.
			for (int i = 1; i < 9; i++)
			{
				String viewId = String.format("item%d", (i + 1));
				int resID = mActivity.getResources().getIdentifier(viewId, "id", mActivity.getPackageName());
				itemViews[i - 1] = rootView.findViewById(resID);
				if (v.getId() == itemViews[i - 1].getId())
				{
					sortFieldById(i - 1, itemViews[i - 1]);
					break;
				}
			}
		}
	}

	/**
	 * 刷新选中项
	 */
	private void refreshSelectedRow()
	{
		// Redraws rows in the window whose contract equals selectedCode (market id equal, contract
		// id with case ignored); refreshSelfContractChange calls it.
		if (selectedCode == null)
		{
			return;
		}

		int start = this.startIndex;
		int end = this.endIndex;
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		int headerViewsCount = listView.getHeaderViewsCount();
		if (headerViewsCount > 0)
		{
			if (firstVisiblePosition != 0)
			{
				headerViewsCount = 1;
			}
		}
		else
		{
			start = Math.min(firstVisiblePosition, start);
			end = Math.max(lastVisiblePosition, end);
			headerViewsCount = 0;
		}
		for (int i = start; i < this.mDatas.size() && i < end; i++)
		{
			PbNameTableItem item = mDatas.get(i);
			if (item == null)
			{
				continue;
			}
			// 通过判断条目需否在可见区域，再更新视图
			if (selectedCode.ContractID.equalsIgnoreCase(item.ContractID) && selectedCode.MarketID == item.MarketID)
			{
				int index = i + headerViewsCount - firstVisiblePosition;
				if (index < 0)
				{
					continue;
				}
				View view = listView.getChildAt(index);
				adapter.getView(i, view, listView);
			}
		}
	}

	@Override
	public void requestHqPush()
	{
		// Network auto-refresh entry point: subscribes again for the current window.
		subscribeHQ(null);
	}

	/**
	 * 请求通用行情
	 *
	 * @param isDesc
	 *            是否降序
	 * @param flag
	 *            排序字段
	 */
	public void requestGeneralData(final int isDesc, final int flag)
	{
		// Builds a sort query over every contract in mDatas, not just the visible window: "2"
		// holds isDesc, "3" the sort field, and "4" an array of {"5": market, "6": code}.
		PbJSONArray contractAry = new PbJSONArray();

		PbJSONObject subscribeObject = new PbJSONObject();
		subscribeObject.put("2", PbSTD.IntToString(isDesc), false);
		subscribeObject.put("3", PbSTD.IntToString(flag), false);

		{
			int length = mDatas.size();
			for (int i = 0; i < length; i++)
			{
				PbNameTableItem item = mDatas.get(i);
				PbJSONObject info = new PbJSONObject();
				info.put("5", PbSTD.IntToString(item.MarketID), false);
				info.put("6", item.ContractID, false);
				contractAry.add(info.getString());
			}
			subscribeObject.put("4", contractAry.getString(), true);
		}

		if (mDatas != null && !mDatas.isEmpty() && mDatas.get(0) != null && (flag == 61 || flag == 62))
		{
			PbNameTableItem pbNameTableItem = mDatas.get(0);
			if (PbDataTools.isStockQH(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag)
					|| PbDataTools.isStockQHQiQuan(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag)
					|| PbDataTools.isStockGZQiQuan(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag))
			{
				PbViewTools.setZDSortBaseType(subscribeObject, flag, "QH");
			}
			else if (PbDataTools.isStockWP(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag))
			{
				PbViewTools.setZDSortBaseType(subscribeObject, flag, "WP");
			}
			else if (PbDataTools.isStockXH(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag))
			{
				PbViewTools.setZDSortBaseType(subscribeObject, flag, "XH");
			}
			else if (PbDataTools.isStockZQ(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag))
			{
				PbViewTools.setZDSortBaseType(subscribeObject, flag, "ZQ");
			}
			else if (PbDataTools.isStockQiQuan(pbNameTableItem.MarketID))
			{
				PbViewTools.setZDSortBaseType(subscribeObject, flag, "QQ");
			}
			else
			{
				PbViewTools.setZDSortBaseType(subscribeObject, flag, "OTHERS");
			}
		}

		String json = subscribeObject.toJSONString();
		// Sent as function 30 under pager 801800; the returned id goes into mRequestCode[1], so an
		// older sort reply that arrives late is ignored.
		mRequestCode[1] = PbHQController.getInstance().HQQueryGeneralData(801800, 801800, 30, json);

	}

	/**
	 * 排序规则是逐步更替状态：默认 降序 升序 默认 ……
	 * 
	 * @param sortIndex
	 *            待排序数据的index
	 * @param tvSort
	 */
	public void sortFieldById(int sortIndex, TextView tvSort)
	{
		// Clicking one column clears the sort state and arrow of every other column.
		for (int i = 0; i < sortViews.length; i++)
		{
			if (sortIndex != i)
			{
				sortStates[i] = SORT_NONE;
				setDownClickDrawable(sortViews[i]);
			}
		}
		// From state 0 the state becomes 4, and the shift below makes it 2 (descending); the next
		// click gives 1 (ascending) and the one after gives 0, which restores the configured
		// order.
		if (sortStates[sortIndex] == SORT_NONE)
		{
			sortStates[sortIndex] = SORT_DEFAULT;
			setDrawable(R.drawable.pb_list_down_clickable_icon, tvSort);
		}
		sortStates[sortIndex] >>= 1;
		if (sortStates[sortIndex] == SORT_ASC)
		{
			setDrawable(R.drawable.pb_zx_img_zdf, tvSort);
			// isDesc 0 requests ascending order; the branch below sends 1 for descending.
			requestGeneralData(0, sortTypes[sortIndex]);

		}
		else if (sortStates[sortIndex] == SORT_DESC)
		{
			setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, tvSort);
			requestGeneralData(1, sortTypes[sortIndex]);

		}
		else if (sortStates[sortIndex] == SORT_NONE)
		{
			// Restoring the default order reloads the groups from config, then shows either the
			// current group or all groups flattened in map order.
			setDrawable(R.drawable.pb_list_down_clickable_icon, tvSort);
			loadGroupData(mCurrentPosition);
			if (mCurrentItem != ALLINDEX)
			{
				ArrayList<PbNameTableItem> items = mChildDataMap.get(mCurrentItem);
				if (items != null)
				{
					mDatas.clear();
					mDatas.addAll(items);
				}
				else if (items == null)
				{
					// If the current group is absent from the rebuilt map, the method returns
					// without redrawing or subscribing.
					return;
				}
			}
			else
			{
				mDatas.clear();
				Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> iterator = mChildDataMap.entrySet().iterator();
				while (iterator.hasNext())
				{
					Map.Entry<String, ArrayList<PbNameTableItem>> next = iterator.next();
					ArrayList<PbNameTableItem> items = next.getValue();
					mDatas.addAll(items);
				}
			}
			refreshListView();
			subscribeHQ(null);
		}
	}

	public void setDrawable(int drawableId, TextView tv)
	{
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
		// intrinsic minimum size first.
		Drawable drawable = getActivity().getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void addHViews(PbCHScrollView view)
	{
		// Each row's scroller is linked to the header through mListener; observer scrollers also
		// report their scroll state to this fragment through onScrollChanged.
		mListener.addHViews(view, listView);
		if (view instanceof PbObserverCHScrollView)
		{
			((PbObserverCHScrollView) view).setOnScrollStopListner(this);
		}
	}

	@Override
	public void initData()
	{
		// Pager id 801800 is the same id used by subscriptions and sort queries. mRequestCode gets
		// its two slots here, and userMarkets is loaded only once.
		mPagerId = 801800;
		mBaseHandler = mHandler;
		mRequestCode = new int[2];
		mDatas = new ArrayList<PbNameTableItem>();

		selectedCode = new PbCodeInfo();

		if (userMarkets == null)
		{
			userMarkets = PbBankConfigBean.getInstance().getSettingList();
		}

		// Needs tabLayout, so addChildView must have run.
		initTabs();
	}

	@Override
	public void setMineHQCurrentIndex(int indexCurrentPos)
	{
		// Only records the index; nothing is reloaded here.
		mCurrentPosition = indexCurrentPos;
	}

	@Override
	public void showMineHQPageByIndex(int curPagePosition)
	{
		mCurrentPosition = curPagePosition;
		// The page switch is deferred until the fragment is shown again (see onHiddenChanged).
		pendingModuleRefresh = true;
	}

	@Override
	public void onMineHQTitleItemClick(int pos)
	{
		// Title clicks from the host are ignored while hidden or when the page is not hosted in My
		// HQ.
		if (this.isHidden())
		{
			return;
		}

		if (fromMyHQ)
		{
			mCurrentPosition = pos;
			procTitleClick(pos);

			// 设置我的行情里面的显示名称。
			setMineHQMenuName(mCurrentItem);
		}
	}

	public void setFromMyHQ(boolean from, PbWoDeHangQingFragment myHQF)
	{
		// Keeps the host so that setMineHQMenuName can forward names to it.
		fromMyHQ = from;
		myHQFragment = myHQF;
	}

	@Override
	protected void setMineHQMenuName(String moduleName)
	{
		// Only forwards when hosted in My HQ; otherwise nothing happens.
		if (myHQFragment != null && fromMyHQ)
		{
			myHQFragment.setMineHQMenuName(moduleName);
		}
	}

	public void hideViews()
	{
		// In My HQ mode the host supplies its own title and tabs, so this page's versions are
		// hidden.
		if (incl_head_titlebar != null)
		{
			incl_head_titlebar.setVisibility(View.GONE);
		}

		if (tabLayout != null)
		{
			tabLayout.setVisibility(View.GONE);
		}
	}
	
	/** 将组界面中显示的item标题以及子界面赋值到属性中的动态数组中（底部的组界面第一步） */
	private void initTabs()
	{
		{
			// One tab per user market, in config order, so a tab's position equals its index in
			// userMarkets.
			tabNames = new ArrayList<String>();

			int size = userMarkets.size();
			for (int i = 0; i < size; i++)
			{
				tabNames.add(userMarkets.get(i).mName);
			}

			// The tab callback runs onTabSelected with the tab's position.
			tabLayout.addTabLayout(tabNames, R.layout.pb_normal_fragment_group_tab_item, (tab, pos) -> {
				onTabSelected(tab, pos);
			});
		}
	}
	
	private void onTabSelected(TabLayout.Tab tab, int position)
	{
		// The group sliding menu is hidden only when the tab actually changes.
		if (mCurrentPosition != position)
		{
			lv_sliding_menu.setVisibility(View.GONE);
		}

		mListener.resetToPos();

		mCurrentPosition = position;
		mChosedGroup = ALLINDEX;
		mCurrentItem = ALLINDEX;

		// Resets every column to unsorted, so a sort order never carries over to a new tab.
		int size = sortViews.length;
		for (int i = 0; i < size; i++)
		{
			sortStates[i] = SORT_NONE;
			setDownClickDrawable(sortViews[i]);
		}
		
		// Must come before the mChildDataMap.size() test below, because it rebuilds the map for
		// the new tab.
		loadGroupData(mCurrentPosition);
		if (mListener != null)
		{
			mListener.clearHScrollView();
			if (headHSV != null)
			{
				mListener.addHScrollView(headHSV);
			}
		}

		startIndex = 0;
		needScrollToTop = true;
		// With zero or one group the selector is hidden and mDatas keeps what loadGroupData left;
		// with more groups, all of them are flattened in map order.
		if (mChildDataMap.size() <= 1)
		{
			showOrHidePublicHeaderLeftTV(View.INVISIBLE);
		}
		else
		{
			// 全部下拉菜单
			showOrHidePublicHeaderLeftTV(View.VISIBLE);

			updatePublicHeaderLeftTV(ALLINDEX);

			mDatas.clear();
			Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> iterator = mChildDataMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, ArrayList<PbNameTableItem>> next = iterator.next();
				ArrayList<PbNameTableItem> items = next.getValue();
				mDatas.addAll(items);
			}
		}

		// A new adapter is bound before refreshListView, which needs one, and the list scrolls to
		// the top because needScrollToTop was set.
		createAdapter();

		subscribeHQ(null);

		refreshListView();

		if (mListener != null)
		{
			mListener.resetToPos();
		}
		// Horizontal position was reset, so the arrows are set to the left-edge state.
		onScrollToLeftEdge();
	}
	
	/** 在组和组内item界面tab点击的公用方法 */
	public void procTitleClick(int pos)
	{
		if (fromMyHQ && mListener != null)
		{
			mListener.resetToPos();
		}

		mCurrentPosition = pos;

		mChosedGroup = ALLINDEX;
		mCurrentItem = ALLINDEX;

		int size = sortViews.length;
		for (int i = 0; i < size; i++)
		{
			sortStates[i] = SORT_NONE;
			setDownClickDrawable(sortViews[i]);
		}

		loadGroupData(mCurrentPosition);
		if (mListener != null)
		{
			mListener.clearHScrollView();
			if (headHSV != null)
			{
				mListener.addHScrollView(headHSV);
			}
		}

		startIndex = 0;
		needScrollToTop = true;
		if (mChildDataMap.size() <= 1)
		{
			showOrHidePublicHeaderLeftTV(View.INVISIBLE);
		}
		else
		{
			showOrHidePublicHeaderLeftTV(View.VISIBLE);
			updatePublicHeaderLeftTV(ALLINDEX);

			mDatas.clear();
			Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> iterator = mChildDataMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, ArrayList<PbNameTableItem>> next = iterator.next();
				ArrayList<PbNameTableItem> items = next.getValue();
				mDatas.addAll(items);
			}
		}

		subscribeHQ(null);

		refreshListView();
	}
	
	/** 得到组中的数据源mDatas和子界面的数据源mChildDataMap */
	private void loadGroupData(int pos)
	{
		// Clears totalCount, mDatas and the shared static map before rebuilding them for the tab
		// at pos.
		totalCount = 0;
		if (mDatas == null)
		{
			mDatas = new ArrayList<PbNameTableItem>();
		}
		else
		{
			mDatas.clear();
		}
		ArrayList<PbNameTableItem> items;

		if (mChildDataMap == null)
		{
			mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
		}
		else
		{
			mChildDataMap.clear();
		}

		if (settingList == null)
		{
			settingList = PbBankConfigBean.getInstance().getSettingList();
		}
		// The setting's mIds selects the source: for 604, 605 and 602 the contracts come from
		// paired market and code lists; for 601 the tab is left empty; any other id builds groups
		// from the market menus.
		String strId = settingList.get(pos).mIds;
		if (String.valueOf(604).equalsIgnoreCase(strId))
		{
			ArrayList<Short> marketList = PbBankConfigBean.getInstance().getYHZLMarketList();
			ArrayList<String> codeList = PbBankConfigBean.getInstance().getYHZLCodeList();
			if (marketList != null && marketList.size() > 0)
			{
				// The code list is read at the same index as the market list, so it must be at
				// least as long.
				int count = marketList.size();
				for (int i = 0; i < count; i++)
				{
					Short marketId = marketList.get(i);
					// Entries whose market id is not positive are skipped.
					if (marketId > 0)
					{
						items = PbHQDataManager.getInstance().getNameTableArrayByCode(marketId, codeList.get(i));

						if (items != null)
						{
							mDatas.addAll(items);
						}
					}
				}

				// The ALLINDEX entry holds a copy of mDatas, so later changes to mDatas do not
				// change this entry.
				mChildDataMap.put(ALLINDEX, new ArrayList<PbNameTableItem>(mDatas));
				totalCount = mDatas.size();

			}
		}
		else if(String.valueOf(605).equalsIgnoreCase(strId)){
            ArrayList<Short> marketList = PbBankConfigBean.getInstance().getMNJYMarketList();
            ArrayList<String> codeList = PbBankConfigBean.getInstance().getMNJYCodeList();
            if (marketList != null && marketList.size() > 0)
            {
                int count = marketList.size();
                for (int i = 0; i < count; i++)
                {
                    Short marketId = marketList.get(i);
                    if (marketId > 0)
                    {
                        items = PbHQDataManager.getInstance().getNameTableArrayByCode(marketId, codeList.get(i));

                        if (items != null)
                        {
                            mDatas.addAll(items);
                        }

                    }
                }

                mChildDataMap.put(ALLINDEX, new ArrayList<PbNameTableItem>(mDatas));
                totalCount = mDatas.size();
            }

		}else if(String.valueOf(601).equalsIgnoreCase(strId)){
			
		}else if(String.valueOf(602).equalsIgnoreCase(strId)){
			ArrayList<Short> marketList = PbFuturesConfigBean.getInstance().getZLHYMarketList();
			ArrayList<String> codeList = PbFuturesConfigBean.getInstance().getZLHYCodeList();
			if (marketList != null && marketList.size() > 0)
			{
				int count = marketList.size();
				for (int i = 0; i < count; i++)
				{
					Short marketId = marketList.get(i);
					if (marketId > 0)
					{
						items = PbHQDataManager.getInstance().getNameTableArrayByCode(marketId, codeList.get(i));

						if (items != null)
						{
							mDatas.addAll(items);
						}
					}
				}

				mChildDataMap.put(ALLINDEX, new ArrayList<PbNameTableItem>(mDatas));
				totalCount = mDatas.size();
			}
		}else {
			// Each menu with a title becomes a group keyed by that title, filled by its rules.
			PbCUserMarket userMarket = userMarkets.get(mCurrentPosition);

			ArrayList<PbCUserMarketMenu> marketMenuList = userMarket.getMarketMenuList();
			short marketID = 0;
			String category;
			String groupCode;
			PbCUserMarketMenu marketMenu;
			PbCUserMarketMenuRule menuRule;
			int menuCount = marketMenuList.size();
			for (int i = 0; i < menuCount; i++)
			{
				marketID = 0;
				marketMenu = marketMenuList.get(i);
				String title = marketMenu.mTitle;
				// mDatas is reused as a scratch buffer for each menu, so after the loop it holds
				// only the last menu's items; e.g. menus A (3) and B (5) give {A: 3, B: 5},
				// totalCount 8 and mDatas with B's 5 rows, and callers flatten the map when they
				// need all rows.
				mDatas.clear();
				if (title != null)
				{
					for (PbCUserMarketMenuRule pbCUserMarketMenuRule : marketMenu.mRules)
					{
						menuRule = pbCUserMarketMenuRule;
						// Parsed market ids are cast to short; rules with a market id that is not
						// positive contribute nothing.
						marketID = (short) PbSTD.StringToInt(menuRule.mMarketID);
						if (marketID > 0)
						{
							category = menuRule.mCategory;
							// Categories are matched with case ignored; a category other than the
							// three below adds no contracts.
							if (category.equalsIgnoreCase("MarketAndCode"))
							{
								items = PbHQDataManager.getInstance().getNameTableArrayByCode(marketID, menuRule.mCode);
								if (items != null)
								{
									mDatas.addAll(items);
								}
							}
							else if (category.equalsIgnoreCase("MarketAndGroup"))
							{
								groupCode = menuRule.mGroupCode;
								items = PbHQDataManager.getInstance().getNameTableArrayByGroup(marketID, groupCode);
								if (items != null)
								{
									mDatas.addAll(items);
								}
							}
							else if (category.equalsIgnoreCase("Market"))
							{
								items = PbHQDataManager.getInstance().getNameTableArray(marketID);
								if (items != null)
								{
									mDatas.addAll(items);
								}
							}
						}
					}

					// When titles repeat, the first menu keeps the group and a later menu's
					// contracts are neither stored nor counted.
					if (!mChildDataMap.containsKey(title))
					{
						groupItems = new ArrayList<PbNameTableItem>();
						groupItems.addAll(mDatas);
						mChildDataMap.put(title, groupItems);
						totalCount = totalCount + groupItems.size();
					}
				}
			}
		}
	}
	
	/** 调用选择后刷新listView界面的方法 */
	private void refreshListView()
	{
		// Expects an adapter to exist; scrolls to the top once after a tab change, then redraws
		// all rows.
		if (needScrollToTop)
		{
			listView.setSelection(0);
			needScrollToTop = false;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		// Only a visible fragment reloads and subscribes.
		super.onResume();
		if (!isHidden())
		{
			refreshData();
			if (fromMyHQ)
			{
				// In My HQ mode the intent extra is not cleared, so lastModuleIndex keeps the same
				// moduleId from switching tabs on every resume.
				handleModuleIdInMyHQ();
				hideViews();
				setMineHQMenuName(mCurrentItem);
			}
			else
			{
				handleModuleId();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean isHidden)
	{
		super.onHiddenChanged(isHidden);
		if (!isHidden)
		{
			// Reload first, then apply any page switch deferred by showMineHQPageByIndex.
			refreshData();
			if (pendingModuleRefresh)
			{
				pendingModuleRefresh = false;
				procTitleClick(mCurrentPosition);
			}

			if (fromMyHQ)
			{
				handleModuleIdInMyHQ();
				hideViews();
				setMineHQMenuName(mCurrentItem);
				// The header scroller is linked again and its position reset, because the host may
				// have changed the linked set while this page was hidden.
				mListener.addHScrollView(headHSV);
				mListener.resetToPos();
			}
			else
			{
				handleModuleId();
			}
		}
	}

	private void refreshData()
	{
		// Claims pager 801800 again, since another page may have taken over quote callbacks.
		mPagerId = 801800;
		if (mDatas == null || mDatas.size() <= 0)
		{
			loadGroupData(mCurrentPosition);
		}
		
		// If still empty, falls back to the chosen group, or to ALLINDEX when that group exists
		// but is empty; e.g. chosen "X" with zero rows falls back to all. A missing group leaves
		// mDatas empty.
		if (mDatas.size() <= 0)
		{
			if (mChosedGroup == null)
			{
				mChosedGroup = ALLINDEX;
			}
			ArrayList<PbNameTableItem> items = mChildDataMap.get(mChosedGroup);
			if (items != null && items.size() <= 0)
			{
				mChosedGroup = ALLINDEX;
				items = mChildDataMap.get(mChosedGroup);
			}
			if (items != null && items.size() > 0)
			{
				mDatas.addAll(items);
			}
		}
		
		// Is true on the first call, when titleSettings is still null, so sortViews, the column
		// arrays and the adapter are created here before they are first used.
		if (isTitleSettingChanged())
		{
			initSortTitles();
			createAdapter();
			updateAdapterTitle();
		}
		if (mListener != null)
		{
			mListener.resetToPos();
		}
		// Subscribes for the current window, then redraws and brings the font in line with the
		// global flag.
		subscribeHQ(queryKey);
		refreshListView();
		syncBigFont();
	}

	/*
	 * 显示页面控制
	 */
    public void handleModuleId() {
        // Reads the moduleId extra, switches to the matching tab, and replaces the activity's
        // intent with an empty one so that a later resume does not apply it again.
        Bundle bundle = mActivity.getIntent().getExtras();
        if (bundle != null) {
            String strModleId = bundle.getString("moduleId");

			changeToModuleId(strModleId);
            if (!TextUtils.isEmpty(strModleId)) {
	            mActivity.setIntent(new Intent());
            }
        }
	}

	/**
	 * Same as handleModuleId, but the intent is kept; lastModuleIndex stops repeated switching.
	 */
	public void handleModuleIdInMyHQ()
	{
		Bundle bundle = mActivity.getIntent().getExtras();
		if(bundle != null)
		{
			String strModleId = bundle.getString("moduleId");
			changeToModuleId(strModleId);
		}
	}

	/**
	 * Switches only when the id matches a setting, differs from the last applied module and
	 * differs from the current tab; e.g. index 2 while already on tab 2 only records
	 * lastModuleIndex.
	 */
	public void changeToModuleId(String strModleId)
	{
		int index = findSettingIndex(strModleId);

		if (index >= 0)
		{
			if (lastModuleIndex != index)
			{
				lastModuleIndex = index;
				if (mCurrentPosition != lastModuleIndex)
				{
					procTitleClick(lastModuleIndex);
				}
			}
		}
	}
	
	/**
	 * Returns the first settings index whose mIds equals strModleId with case ignored, or -1 for a
	 * null, empty or unknown id.
	 */
	private int findSettingIndex(String strModleId)
	{
		int index = -1;
		if (TextUtils.isEmpty(strModleId))
		{
			return index;
		}

		if (settingList == null)
		{
			settingList = PbBankConfigBean.getInstance().getSettingList();
		}

		for (int i = 0; i < settingList.size(); i++)
		{
			String moduleId = settingList.get(i).mIds;
			if (strModleId.equalsIgnoreCase(moduleId))
			{
				index = i;
				break;
			}
		}

		return index;
	}
	

	/**
	 * Reports a change when nothing is cached yet, when the counts differ (e.g. 5 cached against 6
	 * configured) or when any entry at the same position differs by isEQuqla.
	 */
	private boolean isTitleSettingChanged()
	{
		boolean isTitleSettingChanged = true;
		ArrayList<PbMyTitleSetting> result = PbBankConfigBean.getInstance().getTitleSettingArray_DZ();
		if ((titleSettings != null) && (titleSettings.size() == result.size()))
		{
			isTitleSettingChanged = false;
			for (int i = 0; i < result.size(); i++)
			{
				if (!result.get(i).isEQuqla(titleSettings.get(i)))
				{
					isTitleSettingChanged = true;
					break;
				}
			}
		}
		return isTitleSettingChanged;
	}

	private void initSortTitles()
	{
		titleSettings = PbBankConfigBean.getInstance().getTitleSettingArray_DZ();
		int count = titleSettings.size();
		sortViews = new TextView[count];
		sortTypes = new int[count];
		sortStates = new int[count];

		// A new header starts scrolled left, so the left arrow is hidden and the right arrow shows
		// only when more than three columns exist.
		leftArrow.setVisibility(View.INVISIBLE);

		if (count > 3)
		{
			rightArrow.setVisibility(View.VISIBLE);
		}
		else
		{
			rightArrow.setVisibility(View.INVISIBLE);
		}

		// Hides item2 to item9 first; the loop below shows only cells that have a configured
		// title.
		for (int i = 1; i < 9; i++)
		{
			String viewId = String.format("item%d", (i + 1));
			int resID = getResources().getIdentifier(viewId, "id", mActivity.getPackageName());
			TextView item = headLayout.findViewById(resID);
			item.setVisibility(View.GONE);
		}

		// 设置所有列数据的宽度
		int screenWidth = displayMetrics.widthPixels;
		int avgWidth = getRightHeadItemsWidth(screenWidth);

		// index starts at 1 and is pre-incremented, so the first setting goes to "item2" and array
		// slot 0.
		int index = 1;
		for (PbMyTitleSetting setting : titleSettings)
		{
			String viewId = String.format("item%d", (++index));
			int resID = getResources().getIdentifier(viewId, "id", mActivity.getPackageName());
			TextView item = headLayout.findViewById(resID);
			// A setting with an empty name leaves its cell hidden, but the cell still gets a
			// width, a sort type and a click listener.
			if (setting.name != null && !setting.name.isEmpty())
			{
				item.setText(setting.name);
				item.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
			layoutParams.width = avgWidth;
			item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			item.setPadding(0, 0, 20, 0);

			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			item.setCompoundDrawables(null, null, drawable, null);
			sortTypes[index - 2] = Integer.valueOf(setting.sortType);
			sortStates[index - 2] = SORT_NONE;
			sortViews[index - 2] = item;
		}
		for (TextView sortView : sortViews)
		{
			// Every column gets its own listener, which finds the column again by view id.
			sortView.setOnClickListener(new OnNeedSortFieldClickListener());
		}
		// Groups are reloaded so the rows match the new column layout.
		loadGroupData(mCurrentPosition);
		// With one group or none, mDatas keeps what loadGroupData left; with more, all groups are
		// flattened in map order.
		if (mChildDataMap.size() > 1)
		{
			mDatas.clear();
			Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> iterator = mChildDataMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, ArrayList<PbNameTableItem>> next = iterator.next();
				ArrayList<PbNameTableItem> items = next.getValue();
				mDatas.addAll(items);
			}
		}
	}

	private void createAdapter()
	{
		// Builds a new adapter over mDatas and binds it to the list, so every visible row is
		// inflated again.
		adapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), this, mDatas, false, 9, 21, mActivity);
		listView.setAdapter(adapter);
	}

	private void updateAdapterTitle()
	{
		// Tells the adapter about the new column titles after initSortTitles.
		adapter.updateNewTitle();
	}

	/**
	 * 订阅行情
	 */
	private void subscribeHQ(String queryKey)
	{
		// mDatas没有数据时不请求行情
		if (mDatas == null || mDatas.size() <= 0)
		{
			return;
		}
		ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
		PbNameTableItem item;

		// Widens a short window, e.g. start 30 and end 35 become 30 and 45; the loop below also
		// stops at the end of mDatas.
		if (this.endIndex < this.startIndex + PAGE_SIZE)
		{
			this.endIndex = this.startIndex + PAGE_SIZE;
		}
		for (int i = this.startIndex; i < this.mDatas.size() && i < this.endIndex; i++)
		{
			item = this.mDatas.get(i);
			items.add(item);
		}

		PbJSONArray contractAry;
		contractAry = new PbJSONArray();
		for (int i = 0; i < items.size(); i++)
		{
			item = items.get(i);
			// Each entry is {"2": market, "3": code}; key "1" holds the contract array and key "5"
			// the field list built from the column settings.
			PbJSONObject object = new PbJSONObject();
			object.put("2", PbSTD.IntToString(item.MarketID), false);
			object.put("3", item.ContractID, false);
			contractAry.add(object.getString());
		}
		PbJSONObject subscribeObject = new PbJSONObject();

		subscribeObject.put("1", contractAry.getString(), true);

		String fieldNo = buildSubscribeFieldNo();
		subscribeObject.put("5", fieldNo, true);

		// A non-null queryKey is sent as it is, and the object built above is then not used.
		if (queryKey == null)
		{
			queryKey = subscribeObject.toJSONString();
		}

		// The id is kept in mRequestCode[0]; subscriptions go under pager 801800, like sort
		// queries.
		mRequestCode[0] = PbHQController.getInstance().HQSubscribe(801800, 801800, 0, queryKey);

		PbLog.i(TAG2, queryKey);
	}

	private String buildSubscribeFieldNo()
	{
		// Loads the column settings lazily; their ids, in order, become the field list.
		if (titleSettings == null)
		{
			titleSettings = PbBankConfigBean.getInstance().getTitleSettingArray_DZ();
		}

		ArrayList<String> fids = new ArrayList<String>();
		for (PbMyTitleSetting setting : titleSettings)
		{
			fids.add(setting.id);
		}

		return PbViewTools.getHQSubscribeFieldNoArray(fids);
	}
	
	@Override
	public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap()
	{
		// Gives callers the static map shared by every instance of this page.
		return mChildDataMap;
	}


	@Override
	public void slidingMenuItemChange(String menuValue)
	{
        super.slidingMenuItemChange(menuValue);

		// Picking a group clears every column's sort state and arrow, even when the same group is
		// picked again.
		int size = sortViews.length;
		for (int i = 0; i < size; i++)
		{
			sortStates[i] = SORT_NONE;
			setDownClickDrawable(sortViews[i]);
		}

		// Only acts when a different group is picked; ALLINDEX shows every group flattened in map
		// order.
		if (mChosedGroup != menuValue)
		{
			mChosedGroup = menuValue;
			mCurrentItem = menuValue;

			if (menuValue.equals(ALLINDEX))
			{
				mDatas.clear();
				Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> iterator = mChildDataMap.entrySet().iterator();
				while (iterator.hasNext())
				{
					Map.Entry<String, ArrayList<PbNameTableItem>> next = iterator.next();
					ArrayList<PbNameTableItem> items = next.getValue();
					mDatas.addAll(items);
				}
			}
			else
			{
				ArrayList<PbNameTableItem> temp = mChildDataMap.get(menuValue);
				// An unknown group name returns after mChosedGroup and mCurrentItem have already
				// been updated, leaving the rows unchanged.
				if (temp == null)
				{
					return;
				}
				mDatas.clear();
				mDatas.addAll(temp);
			}
			updatePublicHeaderLeftTV(menuValue);

			subscribeHQ(null);
			refreshListView();
		}
	}
	
	@Override
	protected void refreshSelfGroupChange()
	{
	}
	
	@Override
	protected void refreshSelfContractChange()
	{
		// A change to the selected contract redraws only the rows that match it.
		refreshSelectedRow();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Callbacks are unregistered during finger scrolling and registered again when the list
		// comes to rest, and then the window computed by onScroll is subscribed; the fling state
		// changes nothing.
		if (scrollState == SCROLL_STATE_IDLE)
		{
			super.regHandler();
			subscribeHQ(null);
		}
		else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
		{
			super.unRegHandler();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (mDatas == null)
		{
			return;
		}

		// When the list counts more items than mDatas holds, positions are shifted by one: first 5
		// with 10 visible gives the window 4–14, and first 0 with 10 visible gives 0–9. Without
		// the extra items, first 5 with 10 visible gives 5–15. endIndex is then capped at the size
		// of mDatas.
		if (totalItemCount > mDatas.size())
		{
			if (firstVisibleItem <= 0)
			{
				this.startIndex = 0;
				this.endIndex = this.startIndex + visibleItemCount - 1;
			}
			else
			{
				this.startIndex = firstVisibleItem - 1;
				this.endIndex = this.startIndex + visibleItemCount;
			}
		}
		else
		{
			this.startIndex = firstVisibleItem;
			this.endIndex = this.startIndex + visibleItemCount;
		}
		if (this.endIndex > this.mDatas.size())
		{
			this.endIndex = this.mDatas.size();
		}

	}

	// 头部滑动超了边界之后
	@Override
	public void onScrollToLeftEdge()
	{
		// The arrows show the direction in which more columns can be scrolled; at the left edge
		// only the right arrow shows.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollToRightEdge()
	{
		// At the right edge only the left arrow shows.
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollToMiddle()
	{
		// In between, both arrows show.
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType)
	{
		// 横向滚动停止时注册行情回调，滚动中注销
		if (scrollType == PbObserverCHScrollView.ScrollType.IDLE)
		{
			super.regHandler();
		}
		else
		{
			super.unRegHandler();
		}
	}
	
	@Override
	public void onScrollStoped()
	{
	}

	/**
	 * 主题更新
	 */
	@Override
	public void onThemeChanged()
	{
		// Reapplies the theme to the view tree and header, then builds a new adapter so rows take
		// the new colors, and restores the first visible position saved beforehand.
		PbViewTools.traversalViewTheme((ViewGroup) rootView);
		initBaseViewColors();
		applyThemeColors();

		int fvp = 0;
		if (listView != null)
		{
			fvp = listView.getFirstVisiblePosition();
		}

		createAdapter();

		if (listView != null)
		{
			listView.initPullViewColors();
			listView.setSelection(fvp);
		}
	}
	
	@Override
	protected void onHQDetailDataResult(ArrayList<PbCodeInfo> codeInfos, int errNo)
	{

	}

	@Override
	protected void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfos, int errNo)
	{

	}

	@Override
	protected void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfos, int errNo)
	{

	}

	@Override
	protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfos, int errNo)
	{

	}

	
	/**
	 * 解析排序结果为合约列表
	 * 
	 * @param jsonObj
	 *            响应过来的json
	 */
	public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonObj)
	{
		PbLog.i(TAG2, "Start parseSortStockData");

		if (jsonObj == null)
		{
			PbLog.e(TAG2, "Start parseSortStockData no data recieved");
			return null;
		}
		
		// Uses the first element of "Data" that has a "Rank" array and stops there; each rank
		// entry gives a market id under "11" and a contract id under "10". A contract missing from
		// the name table becomes a bare item holding only those two ids. The result is null when
		// no element has a rank, and an empty rank yields an empty list, which clears mDatas.
		JSONArray itemAry = (JSONArray) jsonObj.get("Data");
		if (itemAry == null)
		{
			PbLog.e(TAG2, "end parseSortStockData no data recieved");
			return null;
		}

		JSONObject itemObj;
		JSONArray rankAry;
		JSONObject rankObj;
		ArrayList<PbNameTableItem> cacheList = null;

		forAry: for (int ii = 0, lenii = itemAry.size(); ii < lenii; ii++)
		{

			PbNameTableItem pbNameTableItem;
			itemObj = (JSONObject) itemAry.get(ii);

			rankAry = (JSONArray) itemObj.get("Rank");

			if (rankAry == null)
			{
				continue forAry;
			}

			int len = rankAry.size();
			cacheList = new ArrayList<PbNameTableItem>(len);

			for (int i = 0; i < len; i++)
			{
				rankObj = (JSONObject) rankAry.get(i);
				short marketId = (short) PbSTD.StringToInt(rankObj.getAsString("11"));
				String contractId = rankObj.getAsString("10");
				pbNameTableItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractId);
				if (pbNameTableItem == null)
				{
					pbNameTableItem = new PbNameTableItem();
					pbNameTableItem.MarketID = marketId;
					pbNameTableItem.ContractID = contractId;
				}
				cacheList.add(pbNameTableItem);
			}

			break;
		}

		PbLog.i(TAG2, "end parseSortStockData");
		return cacheList;
	}

}
