/*
 * Shows a list of market sectors inside a pager. initData inflates the layout, wires the list's
 * scroll and pull-to-refresh listeners, builds a two-column header and applies theme colors.
 * Tapping the first sortable header moves it through sort states and asks the owning fragment for
 * sorted data or a reload. Scrolling writes the visible row range into public fields on the
 * fragment and pauses or resumes quote pushing. A font toggle keeps the adapter in step with a
 * global big-font flag.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbBkHQListAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbBangKuaiPager extends PbBasePager implements AbsListView.OnScrollListener{

	private static final int STATE_OFF = 0x00;
	private static final int STATE_ON = 0x01;

	private PbBkHQListAdapter adapter;
	private int[] sortTypes;
	private int[] sortStates;
	private ArrayList<PbMyTitleSetting> titleSettings;

	private View rootView;
	private DisplayMetrics displayMetrics;
	private TextView[] headViews;
	/**
	 * Per-column sort states: 0 is none, 1 and 2 are the two ordered states. 4 is only a seed that
	 * sortFieldById halves at once, so a column leaving none lands on 2.
	 */
	private int stateNone=0;
	private int stateDesc=1;
	private int stateAsc=2;
	private int stateStart=4;
	private PbTListView listView;
	private Context context;
	private LinearLayout headLayout;
	private PbGuPiaoFragment fragment;
	private ImageView fontSwitchView;
	/**
	 * Handed unchanged to the adapter each time createAdapter runs.
	 */
	private ArrayList<PbNameTableItem> nameItems;

	public PbBangKuaiPager(Activity activity, PbGuPiaoFragment fragment, ArrayList<PbNameTableItem> nameItems){
		super(activity);
		context = activity;
		this.fragment = fragment;
		this.nameItems = nameItems;
	}

	@Override
	public void initData() {
		rootView = View.inflate(mActivity, R.layout.pb_hq_stock_fragment, null);
		listView = (PbTListView) rootView.findViewById(R.id.listView_right);
		displayMetrics = PbViewTools.getScreenSize(mActivity);
		mflContent.addView(rootView);
		listView.setOnScrollListener(this);

		listView.setonRefreshListener(refreshListener);
		// Must follow the lookups above: createAdapter attaches to listView, and the header widths
		// are taken from displayMetrics.
		initViews();
		applyThemeColors();
	}

	private void applyThemeColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this.rootView, R.id.ll_hq_list, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this.rootView, R.id.line_head_down, "c_22_5");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this.rootView, R.id.listView_right, "c_4_1");

		if (listView != null) {
			listView.initPullViewColors();
		}
	}

	private void initViews() {
		createAdapter();
		setupHeadViews();
	}

	private void setupHeadViews() {
		View headIndex = rootView.findViewById(R.id.item1);
		ViewGroup.LayoutParams param = headIndex.getLayoutParams();
		// The fragment works out the index column's width from the screen width.
		param.width = fragment.getHeadWidth(displayMetrics.widthPixels);
		headIndex.setLayoutParams(param);

		initFontSwitch(fragment.getSwitchFontViewWidth(displayMetrics.widthPixels));

		ImageView left_arrow=(ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
		ImageView right_arrow=(ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
		left_arrow.setVisibility(View.INVISIBLE);
		right_arrow.setVisibility(View.INVISIBLE);
		headLayout = ((LinearLayout) rootView.findViewById(R.id.hv_head));

		// 利用反射生成列头id
		ArrayList<PbMyTitleSetting> titleSettings = new ArrayList<PbMyTitleSetting>();
		PbMyTitleSetting item1= new PbMyTitleSetting();
		PbMyTitleSetting item2= new PbMyTitleSetting();
		item1.name = "涨跌幅";
		item1.id = "23";
		item1.sortType = "62";

		item2.name = "领涨股";
		item2.id = "23";
		item2.sortType = "62";

		titleSettings.add(item1);
		titleSettings.add(item2);

		// Two settings are built above, so the header, sort-type and sort-state arrays each have
		// two slots.
		int sortfieldnum  = titleSettings.size();
		headViews = new TextView[sortfieldnum];
		sortTypes = new int[sortfieldnum];
		sortStates = new int[sortfieldnum];

		int lastId = 0;
		// item1 是序号列头，从 item2 开始隐藏
		for (int i = 1; i < 23; i++) {
			// i runs from 1 to 22, so views item2 through item23 are looked up by resource name.
			// Each must exist in hv_head, or the lookup yields null and setVisibility throws.
			String itemName = "item" + (i + 1); // 项目名称
			TextView textView = ((TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(itemName, "id", mActivity.getPackageName())));
			textView.setVisibility(View.GONE);
		}

		for (PbMyTitleSetting setting : titleSettings) {
			// lastId is incremented before use, so the first setting maps to item2 and the second
			// to item3. lastId - 1 is the index into the three arrays.
			String itemName = "item" + (++lastId + 1); // 项目名称
			TextView textView = ((TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(itemName, "id", mActivity.getPackageName())));

			String titleString = setting.name;
			if (titleString!=null && !titleString.isEmpty()) {
				textView.setText(titleString);
				textView.setVisibility(View.VISIBLE);
			}
			textView.setGravity(Gravity.CENTER);
			if (lastId == 1) {
				Drawable drawable = mActivity.getResources().getDrawable(R.drawable.pb_self_xiala);
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, drawable, null);
				// Width plus both margins comes to a third of the screen. With a 1080 px screen at
				// density 3, 25 dp is 75 px and 20 dp is 60 px, so the width is 360 - 75 - 60 =
				// 225 px.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((displayMetrics.widthPixels / 3 - PbViewTools.dip2px(context,25) - PbViewTools.dip2px(context,20)), LinearLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(PbViewTools.dip2px(context,25), 0, PbViewTools.dip2px(context,20), 0);
				textView.setLayoutParams(lp);
			}

			else {
				ViewGroup.LayoutParams params = textView.getLayoutParams();
				// The second column takes a plain third of the screen width, without margins.
				params.width = displayMetrics.widthPixels / 3;
				textView.setLayoutParams(params);
			}
			textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
			//表头排序
			sortTypes[lastId - 1] = Integer.valueOf(setting.sortType);
			sortStates[lastId - 1] = stateNone;
			headViews[lastId - 1] = textView;

		}

		for (View v : headViews) {
			// Both headers get a listener, but onClick only acts on item2.
			v.setOnClickListener(new OnNeedSortFieldClickListener());
		}

	}

	private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The refresh fetches nothing. It waits one second off the UI thread, then
			// onPostExecute runs on the UI thread, redraws the current adapter data and ends the
			// pull animation.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void params) {
					finishRefresh(params);
				}
			}.execute(null, null, null);
		}
	};
	private void finishRefresh(Void v) {
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	/**
	 * Clears every column's sort state. Only the first header gets the dropdown icon back, because
	 * only that header carries one.
	 */
	public void resetHead() {
		for(int i = 0;i < headViews.length;i++)
		{
			this.sortStates[i]= stateNone;
			Drawable drawable = context.getResources().getDrawable(R.drawable.pb_self_xiala);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			if(i == 0)
				(headViews[i]).setCompoundDrawables(null, null, drawable, null);
		}
	}

	class OnNeedSortFieldClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v)
		{

			// Only item2 is mapped, to sort index 0, so taps on item3 do nothing.
			int i = v.getId();
			TextView textView;

					if (i == R.id.item2){
						textView = (TextView) rootView.findViewById(R.id.item2);
						sortFieldById(0, textView);
					}
		}


	}

	/**
	 * Successive taps cycle the state 0 → 2 → 1 → 0. State 2 requests with direction 1, state 1
	 * requests with direction 0, and a return to 0 reloads the unsorted sector list.
	 */
	public void sortFieldById(int index, TextView clickedView) {
		//标识用该字段排序
		if (sortStates[index] == stateNone){
			sortStates[index] = stateStart;
			setDrawable(R.drawable.pb_self_xiala, clickedView);
		}
		// The shift drives the cycle. From none the seed 4 becomes 2, then 2 becomes 1, then 1
		// becomes 0.
		sortStates[index] >>= 1;
		//降序
		if (sortStates[index] == stateDesc){
			setDrawable(R.drawable.pb_zx_img_zdf, clickedView);
			fragment.requestBKGeneralData(0, sortTypes[index]);
		}
		//升序
		else if (sortStates[index] == stateAsc){
			setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, clickedView);
			fragment.requestBKGeneralData(1, sortTypes[index]);
		}
		else if (sortStates[index] == stateNone){
			setDrawable(R.drawable.pb_self_xiala, clickedView);
			fragment.LoadBanKuaiData();//重新查询板块数据
		}
	}

	/**
	 * Both arguments are ignored. The adapter redraws from data it already holds, and nothing
	 * happens before initData has created it.
	 */
	@Override
	public void updateView(ArrayList<PbCodeInfo> listCodeItems , boolean isRefreshComplete) {

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Puts the dropdown icon back on the first sortable header.
	 */
	public void updateHeadView() {
		final TextView changeField = (TextView)rootView.findViewById(R.id.item2);
		setDrawable(R.drawable.pb_self_xiala, changeField);
	}

	public void setDrawable(int resid, TextView head) {
		Drawable drawable = mActivity.getResources().getDrawable(resid);
		// 这一步必须要做,否则不会显示
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		head.setCompoundDrawables(null, null, drawable, null);
	}

	private void createAdapter() {
		// Built with the application context, which does not reference the activity. The numeric
		// arguments are passed as they stand.
		adapter = new PbBkHQListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), fragment, nameItems, false, 16, 10, mActivity);
		listView.setAdapter(adapter);
	}

	private void initFontSwitch(int switchViewWidth) {
		fontSwitchView = (ImageView) rootView.findViewById(R.id.font_switch);
		// At setup the icon reflects the global flag, not the adapter's own state.
		fontSwitchView.setImageResource(PbGlobalData.getInstance().isHQListBigFont() ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
		ViewGroup.LayoutParams params = fontSwitchView.getLayoutParams();
		params.width = switchViewWidth;
		fontSwitchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The global flag is flipped first, so checkIfRefreshForFontSwitch later finds the
				// adapter already matching it.
				boolean isBigFont = !PbGlobalData.getInstance().isHQListBigFont();
				PbGlobalData.getInstance().setHQListBigFont(isBigFont);
				setBigFontMode(isBigFont);
			}
		});
	}

	/**
	 * Applies the global flag only when it differs from the adapter's mode. A change made
	 * elsewhere is picked up once, and needless redraws are skipped.
	 */
	public void checkIfRefreshForFontSwitch() {
		if (adapter == null) {
			return;
		}
		boolean isBigFont = PbGlobalData.getInstance().isHQListBigFont();
		if (adapter.isBigFont() == isBigFont) {
			return;
		}
		setBigFontMode(isBigFont);
	}

	/**
	 * Needs initFontSwitch and createAdapter to have run, since both fontSwitchView and adapter
	 * are used without null checks.
	 */
	private void setBigFontMode(boolean isBigFont) {
		fontSwitchView.setImageResource(isBigFont ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
		adapter.setBigFont(isBigFont);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Push resumes and data is queried once scrolling goes idle, and push pauses during a
		// finger drag. A fling changes neither.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//滑动完毕
			fragment.pushHq(true);
			fragment.queryBkPushData();
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {//手指拖动时停止推送
			fragment.pushHq(false);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The fragment uses this visible range. With first 5, visible 10 and total 12, end becomes
		// 15 and is clamped to 11.
		fragment.mStartIndex = firstVisibleItem;
		fragment.mEndIndex = fragment.mStartIndex + visibleItemCount ;
		if(fragment.mEndIndex >= fragment.mTotalListItemNum){
			fragment.mEndIndex = fragment.mTotalListItemNum - 1;
		}

	}

	@Override
	public void onThemeChanged() {
		applyThemeColors();
		// A new adapter replaces the old one on the list after the colors are reapplied.
		createAdapter();

	}
}
