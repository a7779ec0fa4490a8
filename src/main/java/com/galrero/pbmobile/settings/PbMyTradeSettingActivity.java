/*
 * Hosts the trade settings screen: a header with a back button, a horizontal tab strip, and a
 * content area that shows one settings fragment per supported trade type. On creation it checks
 * the same six trade-type codes through PbGlobalData.isTradeSupport to build both
 * supportedTabTypes and the tab titles, so both lists come out in the same order. A tab click runs
 * from the list position through selectTabPosition to dispatchTabTitle, which works out the trade
 * type by comparing the tab's title text. It then reaches showTabFragment, which creates the
 * matching fragment if needed and swaps it in. Leaving through the header or the hardware back key
 * calls PbAutoCancelTransactionManager.initZDCDTimeConfig, and lets the QH or WP fragment run
 * goBack before the activity finishes.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

public class PbMyTradeSettingActivity extends PbBaseActivity implements View.OnClickListener
{

	/**
	 * Trade-type codes kept in supportedTabTypes and written to mCurrentPosition by
	 * showTabFragment. OPTION is 1 and STOCK is 2, which is the reverse of the stock and option
	 * slots in allTabTitles and of the type argument that showTabFragment takes.
	 */
	private static final int TAB_TYPE_QH = 0;
	private static final int TAB_TYPE_OPTION = 1;
	private static final int TAB_TYPE_STOCK = 2;
	private static final int TAB_TYPE_PRECIOUS_METAL = 3;
	private static final int TAB_TYPE_SPOT = 4;// 现货
	private static final int TAB_TYPE_WP = 5;// 外盘

	private PbHorizontalListView tabListView;
	private PbHLVAdapter tabAdapter;
	/**
	 * One TAB_TYPE entry per supported trade type, filled by initTabIntentData; only its size is
	 * read, to decide whether the tab strip is shown.
	 */
	private List<Integer> supportedTabTypes;
	/**
	 * Titles actually shown in the tab strip, in the order initTabs appends them; a clicked list
	 * position indexes this list, and dispatchTabTitle maps it back to a trade type by the title's
	 * text.
	 */
	private ArrayList<String> tabTitles;
	/**
	 * Every possible tab title, indexed by showTabFragment's type argument: 0 and 5 come from
	 * getHQTitle for codes "8" and "9", 1 is stock, 2 stock option, 3 precious metal and 4 spot.
	 * Built once, when the activity object is created.
	 */
	private String[] allTabTitles = { PbGlobalData.getInstance().getHQTitle("8", false), "股票", "股票期权", "贵金属",
			"现货", PbGlobalData.getInstance().getHQTitle("9", false) };
	/**
	 * Holds the clicked list position only briefly, because showTabFragment then overwrites it
	 * with the TAB_TYPE constant of the fragment it shows.
	 */
	public int mCurrentPosition = 0;

	/**
	 * The fragment now shown in flayout_content_main, or null before the first tab is shown; it is
	 * passed to turnToFragment as the one being replaced.
	 */
	private Fragment currentFragment = null;

	/**
	 * Each fragment is created on first use by showTabFragment and reused on later switches.
	 */
	protected PbQHTradeSettingFragment mPbQHTradeSettingFragment;
	protected PbQQTradeSettingFragment mPbQQTradeSettingFragment;
	protected PbZQTradeSettingFragment mPbZQTradeSettingFragment;
	protected PbGJSTradeSettingFragment mPbGJSTradeSettingFragment;
	protected PbXHTradeSettingFragment mPbXHTradeSettingFragment;
	protected PbWPTradeSettingFragment mPbWPTradeSettingFragment;

	private TextView titleView;// 标题
	private ImageView headBackView;// 返回按钮

	@Override
	protected String getStatisticsTitle()
	{
		return getString(R.string.IDS_STATISTICS_TRAD_SETTING);
	}

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		setContentView(R.layout.pb_my_trade_setting_activity);
		// initData must run before initViews, because initTabs reads supportedTabTypes.size() and
		// the list is null until initTabIntentData runs. Colors are applied last because they look
		// views up by id.
		initData();
		initViews();
		initViewColors();
	}

	/**
	 * 初始化支持的交易类型列表
	 */
	private void initData()
	{
		initTabIntentData();
	}

	/**
	 * 初始化标题栏和tab列表控件
	 */
	private void initViews()
	{
		headBackView = (ImageView) findViewById(R.id.img_public_head_left_back);
		headBackView.setImageResource(R.drawable.pb_my_setting_back_selector);
		headBackView.setVisibility(View.VISIBLE);
		headBackView.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_JiaoYiSheZhi);
		titleView.setVisibility(View.VISIBLE);

		tabListView = (PbHorizontalListView) findViewById(R.id.hlv_listview);
		initTabs();
	}

	/**
	 * 填充tab标题并显示当前选中的tab
	 */
	private void initTabs()
	{
		// The strip is hidden when at most one trade type is supported; the single fragment is
		// still shown through selectTabPosition below.
		if (supportedTabTypes.size() > 1)
		{
			tabListView.setVisibility(View.VISIBLE);
		}
		else
		{
			tabListView.setVisibility(View.GONE);
		}
		if (tabTitles == null)
		{
			tabTitles = new ArrayList<String>();
		}
		// The same codes are checked in the same order as in initTabIntentData. With codes "8",
		// "7" and "9" supported, the titles become [getHQTitle("8"), precious metal,
		// getHQTitle("9")]. The literals 1 and 2 index allTabTitles, whose stock and option slots
		// differ from TAB_TYPE_OPTION and TAB_TYPE_STOCK.
		if (PbGlobalData.getInstance().isTradeSupport("8"))
		{
			tabTitles.add(allTabTitles[TAB_TYPE_QH]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("0"))
		{
			tabTitles.add(allTabTitles[1]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("6"))
		{
			tabTitles.add(allTabTitles[2]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("7"))
		{
			tabTitles.add(allTabTitles[TAB_TYPE_PRECIOUS_METAL]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("10"))
		{
			tabTitles.add(allTabTitles[TAB_TYPE_SPOT]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("9"))
		{
			tabTitles.add(allTabTitles[TAB_TYPE_WP]);
		}
		if (tabAdapter == null)
		{
			// The adapter receives tabTitles itself, and its size at this point, after every title
			// has been added.
			tabAdapter = new PbHLVAdapter(this, tabTitles, tabListView, tabTitles.size());
		}
		tabListView.setAdapter(tabAdapter);
		// Shows the fragment for the starting position 0, which is the first title in the list.
		selectTabPosition(mCurrentPosition);
		tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Highlights the clicked tab, then switches content. In the example above,
				// clicking position 1 reaches showTabFragment(3) and leaves mCurrentPosition at 3.
				tabAdapter.setSeclection(position);
				tabAdapter.notifyDataSetChanged();
				mCurrentPosition = position;
				selectTabPosition(mCurrentPosition);
			}
		});

	}

	/**
	 * 设置界面主题颜色
	 */
	private void initViewColors()
	{
		// Each view is colored from a theme color id that PbThemeManager resolves.
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
				R.id.llayout_trade_setting, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
				R.id.ind_my_trade_set_head, "c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,
				R.id.tv_public_head_middle_name, "c_1_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
				R.id.line_trade_setting_down, "c_3_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
				R.id.hlv_listview, "c_3_1");

	}

	PbHandler messageHandler = new PbHandler() {

		@Override
		public void handleMessage(Message msg)
		{
			// Messages with no data bundle, or ones that preHandleMessage rejects, are dropped
			// before any field is read.
			Bundle bundle = msg.getData();
			if (bundle == null)
			{
				return;
			}
			if (!preHandleMessage(msg))
			{
				return;
			}
			final int headerID = bundle.getInt("reservId");
			final int FunctionNO = bundle.getInt("functionNO");
			final JSONObject aJsonData = (JSONObject) bundle.getSerializable("jData");
			final int what = msg.what;
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_public_head_left_back:// 返回
			// Back from the header resets the time config first and then closes; the hardware back
			// key in onKeyDown follows the same order.
			PbAutoCancelTransactionManager.getInstance().initZDCDTimeConfig();
			goBackAndFinish();
			break;

		default:
			break;
		}
	}

	/**
	 * 通知当前设置界面返回并关闭页面
	 */
	private boolean goBackAndFinish()
	{
		// Only the QH and WP fragments are told to goBack; for any other tab, or when no fragment
		// is shown, the activity just finishes. The result is always true, and callers ignore it.
		if (currentFragment != null && currentFragment == mPbQHTradeSettingFragment)
		{
			mPbQHTradeSettingFragment.goBack();
		}
		else if (currentFragment != null && currentFragment == mPbWPTradeSettingFragment)
		{
			mPbWPTradeSettingFragment.goBack();
		}
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			PbAutoCancelTransactionManager.getInstance().initZDCDTimeConfig();
			goBackAndFinish();
			break;

		default:
			break;
		}
		// Back key presses still reach super.onKeyDown after finish has been called above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 切换界面，用于刷新界面
	 * 
	 * @param mCurrentTabIndex
	 */
	private void selectTabPosition(int mCurrentTabIndex)
	{
		// Each branch dispatches only when the index lies inside tabTitles, so with three titles
		// an index of 3 or more does nothing. Indexes outside 0 to 5 are ignored too.
		if (mCurrentTabIndex == 0)
		{
			if (tabTitles.size() <= 0)
			{
				return;
			}
			dispatchTabTitle(0);
		}
		else if (mCurrentTabIndex == 1)
		{
			if (tabTitles.size() <= 1)
			{
				return;
			}
			dispatchTabTitle(1);
		}
		else if (mCurrentTabIndex == 2)
		{
			if (tabTitles.size() <= 2)
			{
				return;
			}
			dispatchTabTitle(2);
		}
		else if (mCurrentTabIndex == 3)
		{
			if (tabTitles.size() <= 3)
			{
				return;
			}
			dispatchTabTitle(3);
		}
		else if (mCurrentTabIndex == 4)
		{
			if (tabTitles.size() <= 4)
			{
				return;
			}
			dispatchTabTitle(4);
		}
		else if (mCurrentTabIndex == 5)
		{
			if (tabTitles.size() <= 5)
			{
				return;
			}
			dispatchTabTitle(5);
		}

	}

	/**
	 * 切换到对应的交易设置界面
	 */
	private void showTabFragment(int type)
	{
		// type follows allTabTitles order, not the TAB_TYPE constants. So 1 shows the stock
		// fragment and stores TAB_TYPE_STOCK (2), and 2 shows the option fragment and stores
		// TAB_TYPE_OPTION (1). Any type outside 0 to 5 changes nothing.
		if (type == 0)
		{
			mCurrentPosition = TAB_TYPE_QH;
			if (mPbQHTradeSettingFragment == null)
			{
				mPbQHTradeSettingFragment = new PbQHTradeSettingFragment();
			}
			// turnToFragment gets the previous fragment before currentFragment is updated, so the
			// swap knows what it replaces.
			turnToFragment(currentFragment, mPbQHTradeSettingFragment, R.id.flayout_content_main, null);
			currentFragment = mPbQHTradeSettingFragment;
		}
		else if (type == 1)
		{
			mCurrentPosition = TAB_TYPE_STOCK;
			if (mPbZQTradeSettingFragment == null)
			{
				mPbZQTradeSettingFragment = new PbZQTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbZQTradeSettingFragment, R.id.flayout_content_main, null);
			currentFragment = mPbZQTradeSettingFragment;
		}
		else if (type == 2)
		{
			mCurrentPosition = TAB_TYPE_OPTION;
			if (mPbQQTradeSettingFragment == null)
			{
				mPbQQTradeSettingFragment = new PbQQTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbQQTradeSettingFragment, R.id.flayout_content_main, null);
			currentFragment = mPbQQTradeSettingFragment;
		}
		else if (type == 3)
		{
			mCurrentPosition = TAB_TYPE_PRECIOUS_METAL;
			if (mPbGJSTradeSettingFragment == null)
			{
				mPbGJSTradeSettingFragment = new PbGJSTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbGJSTradeSettingFragment, R.id.flayout_content_main, null);
			currentFragment = mPbGJSTradeSettingFragment;
		}
		else if (type == 4)
		{
			mCurrentPosition = TAB_TYPE_SPOT;
			if (mPbXHTradeSettingFragment == null)
			{
				mPbXHTradeSettingFragment = new PbXHTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbXHTradeSettingFragment, R.id.flayout_content_main, null);
			currentFragment = mPbXHTradeSettingFragment;
		}
		else if (type == 5)
		{
			mCurrentPosition = TAB_TYPE_WP;
			if (mPbWPTradeSettingFragment == null)
			{
				mPbWPTradeSettingFragment = new PbWPTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbWPTradeSettingFragment, R.id.flayout_content_main, null);
			currentFragment = mPbWPTradeSettingFragment;
		}
	}

	/**
	 * 根据支持的交易类型生成tab类型列表
	 */
	private void initTabIntentData()
	{
		// A fresh list on each call; only its size is used, by initTabs.
		supportedTabTypes = new ArrayList<Integer>();
		if (PbGlobalData.getInstance().isTradeSupport("8"))
		{
			supportedTabTypes.add(TAB_TYPE_QH);
		}
		if (PbGlobalData.getInstance().isTradeSupport("0"))
		{
			supportedTabTypes.add(TAB_TYPE_STOCK);
		}

		if (PbGlobalData.getInstance().isTradeSupport("6"))
		{
			supportedTabTypes.add(TAB_TYPE_OPTION);
		}
		if (PbGlobalData.getInstance().isTradeSupport("7"))
		{
			supportedTabTypes.add(TAB_TYPE_PRECIOUS_METAL);
		}

		if (PbGlobalData.getInstance().isTradeSupport("10"))
		{
			supportedTabTypes.add(TAB_TYPE_SPOT);
		}

		if (PbGlobalData.getInstance().isTradeSupport("9"))
		{
			supportedTabTypes.add(TAB_TYPE_WP);
		}

	}

	private void dispatchTabTitle(int index)
	{
		// Both titles are read on every call and compared with the tab's text; the other four
		// titles are fixed strings. If the stored title equals none of them, no fragment is shown.
		String gj = PbGlobalData.getInstance().getHQTitle("8", false);
		String mg = PbGlobalData.getInstance().getHQTitle("9", false);
		// Each branch maps tabTitles[index] to showTabFragment's type by its text. For example,
		// "现货" at any position leads to showTabFragment(4).
		if (index == 0)
		{
			if (tabTitles.get(0).toString().equals(gj))
			{
				showTabFragment(TAB_TYPE_QH);
			}
			else if (tabTitles.get(0).toString().equals("股票"))
			{
				showTabFragment(1);
			}
			else if (tabTitles.get(0).toString().equals("股票期权"))
			{
				showTabFragment(2);
			}
			else if (tabTitles.get(0).toString().equals("贵金属"))
			{
				showTabFragment(TAB_TYPE_PRECIOUS_METAL);
			}
			else if (tabTitles.get(0).toString().equals("现货"))
			{
				showTabFragment(TAB_TYPE_SPOT);
			}
			else if (tabTitles.get(0).toString().equals(mg))
			{
				showTabFragment(TAB_TYPE_WP);
			}
		}
		else if (index == 1)
		{
			if (tabTitles.get(1).toString().equals(gj))
			{
				showTabFragment(TAB_TYPE_QH);
			}
			else if (tabTitles.get(1).toString().equals("股票"))
			{
				showTabFragment(1);
			}
			else if (tabTitles.get(1).toString().equals("股票期权"))
			{
				showTabFragment(2);
			}
			else if (tabTitles.get(1).toString().equals("贵金属"))
			{
				showTabFragment(TAB_TYPE_PRECIOUS_METAL);
			}
			else if (tabTitles.get(1).toString().equals("现货"))
			{
				showTabFragment(TAB_TYPE_SPOT);
			}
			else if (tabTitles.get(1).toString().equals(mg))
			{
				showTabFragment(TAB_TYPE_WP);
			}
		}

		else if (index == 2)
		{
			if (tabTitles.get(2).toString().equals(gj))
			{
				showTabFragment(TAB_TYPE_QH);
			}
			else if (tabTitles.get(2).toString().equals("股票"))
			{
				showTabFragment(1);
			}
			else if (tabTitles.get(2).toString().equals("股票期权"))
			{
				showTabFragment(2);
			}
			else if (tabTitles.get(2).toString().equals("贵金属"))
			{
				showTabFragment(TAB_TYPE_PRECIOUS_METAL);
			}
			else if (tabTitles.get(2).toString().equals("现货"))
			{
				showTabFragment(TAB_TYPE_SPOT);
			}
			else if (tabTitles.get(2).toString().equals(mg))
			{
				showTabFragment(TAB_TYPE_WP);
			}
		}
		else if (index == 3)
		{
			if (tabTitles.get(3).toString().equals(gj))
			{
				showTabFragment(TAB_TYPE_QH);
			}
			else if (tabTitles.get(3).toString().equals("股票"))
			{
				showTabFragment(1);
			}
			else if (tabTitles.get(3).toString().equals("股票期权"))
			{
				showTabFragment(2);
			}
			else if (tabTitles.get(3).toString().equals("贵金属"))
			{
				showTabFragment(TAB_TYPE_PRECIOUS_METAL);
			}
			else if (tabTitles.get(3).toString().equals("现货"))
			{
				showTabFragment(TAB_TYPE_SPOT);
			}
			else if (tabTitles.get(3).toString().equals(mg))
			{
				showTabFragment(TAB_TYPE_WP);
			}
		}

		else if (index == 4)
		{
			if (tabTitles.get(4).toString().equals(gj))
			{
				showTabFragment(TAB_TYPE_QH);
			}
			else if (tabTitles.get(4).toString().equals("股票"))
			{
				showTabFragment(1);
			}
			else if (tabTitles.get(4).toString().equals("股票期权"))
			{
				showTabFragment(2);
			}
			else if (tabTitles.get(4).toString().equals("贵金属"))
			{
				showTabFragment(TAB_TYPE_PRECIOUS_METAL);
			}
			else if (tabTitles.get(4).toString().equals("现货"))
			{
				showTabFragment(TAB_TYPE_SPOT);
			}
			else if (tabTitles.get(4).toString().equals(mg))
			{
				showTabFragment(TAB_TYPE_WP);
			}
		}
		else if (index == 5)
		{
			if (tabTitles.get(5).toString().equals(gj))
			{
				showTabFragment(TAB_TYPE_QH);
			}
			else if (tabTitles.get(5).toString().equals("股票"))
			{
				showTabFragment(1);
			}
			else if (tabTitles.get(5).toString().equals("股票期权"))
			{
				showTabFragment(2);
			}
			else if (tabTitles.get(5).toString().equals("贵金属"))
			{
				showTabFragment(TAB_TYPE_PRECIOUS_METAL);
			}
			else if (tabTitles.get(5).toString().equals("现货"))
			{
				showTabFragment(TAB_TYPE_SPOT);
			}
			else if (tabTitles.get(5).toString().equals(mg))
			{
				showTabFragment(TAB_TYPE_WP);
			}
		}

	}
}
