/*
 * Lets the user pick how many sub-views to show, from "0" up to "3", and stores the pick as a
 * string preference. onPreCreated builds the options and marks the stored value. A tap on a new
 * row saves it, returns it clamped as an int extra with RESULT_OK and closes through goBack; a tap
 * on the current row returns RESULT_CANCELED.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.trade.adapter.PbNameMiddleAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSubViewSettingActivity extends PbBaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Intent extra key under which the chosen count goes back to the caller as an int.
	 */
	public static final String SUB_VIEW_NUM_SELECTION = "subview_num_selection";
	private ListView listView;
	private ArrayList<String> subViewNums;// 副图个数的备选值
	private PbNameMiddleAdapter adapter;
	private TextView titleText;
	private ImageView backButton;

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		// The layout is set first. initViews then finds listView, which
		// initData needs, so this order must stay.
		setContentView(R.layout.pb_trade_login_jy_type_activity);
		initViews(); // 初始化界面
		initData(); // 初始化副图个数列表
		initViewColors(); // 设置主题颜色
	}

	/** 设置主题颜色 */
	private void initViewColors()
	{
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_login_trade_type_choose, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_type_title, "c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_jylx, "c_4_12");
	}

	/** 初始化界面 */
	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleText.setText(R.string.IDS_SubView_Setting);
		titleText.setVisibility(View.VISIBLE);
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		// The header arrow and the hardware back key both end in goBack.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});
		listView = (ListView) findViewById(R.id.lv_jy_type);
	}


	/** 初始化副图个数列表 */
	private void initData()
	{
		String curSubViewNum = getSubViewNum();
		// Offers getSelectedSubIndexNum plus one options, capped at four: a value of 2 gives
		// returnLength 3 and the options "0","1","2", while 5 still gives 4.
		int subIndexNum = PbIndexManager.getInstance().getSelectedSubIndexNum();
		String[] subViewNumList = {"0", "1", "2", "3"};
		int returnLength = Math.min(subIndexNum + 1, 4);
		subViewNums = new ArrayList<String>();
		for (int i = 0; i < returnLength; i++)
		{
			subViewNums.add(subViewNumList[i]);
		}

		// A stored count that is no longer offered, such as "3" when only "0","1" remain, is reset
		// to the first option and saved, so the setting matches the marked row.
		int selection = subViewNums.indexOf(curSubViewNum);
		if (selection == -1)
		{
			setSubViewNum(subViewNums.get(0));
			selection = 0;
		}

		adapter = new PbNameMiddleAdapter(this, subViewNums);
		adapter.setSelection(selection);
		// The zero-option reminder shows until this flag is set, and every exit through
		// goBack sets it.
		boolean bShowed = PbPreferenceEngine.getInstance().getBoolean("hq_detail_guide", "pb_detail_drawer_setting_zero_sub_new", false);
		adapter.setbZeroNewFunRemind(!bShowed);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Static, so other code can read the setting without this screen; with nothing stored it
	 * returns the default sub-view count as a string.
	 */
	public static String getSubViewNum()
	{
		return PbPreferenceEngine.getInstance().getString("MySettingConfig", "portrait_sub_view_num", String.valueOf(PbFFConstants.getDefaultSubViewNum()));
	}

	public void setSubViewNum(String num)
	{
		PbPreferenceEngine.getInstance().saveString("MySettingConfig", "portrait_sub_view_num", num);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (adapter.getSelection() != position)
		{
			String subViewNum = subViewNums.get(position);
			// Among the offered values only "0" contains that digit; picking it hides the
			// new-feature reminder on the list.
			if (subViewNum.contains("0"))
			{
				adapter.setbZeroNewFunRemind(false);
				PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", String.valueOf(15), true);
			}
			adapter.setSelection(position);
			adapter.notifyDataSetChanged();
			setSubViewNum(subViewNum);
			Intent intent = new Intent();
			// The stored string is parsed again and clamped to 0..max, so with a max of 2 a pick
			// of "3" is sent as 2.
			int select = PbSTD.StringToInt(subViewNums.get(position));
			select = (select < 0) ? 0 : select;
			select = (select > PbFFConstants.getMaxSubViewNum()) ? PbFFConstants.getMaxSubViewNum() : select;
			intent.putExtra(SUB_VIEW_NUM_SELECTION, select);
			setResult(Activity.RESULT_OK, intent);
		}
		else
		{
			setResult(Activity.RESULT_CANCELED);
		}
		goBack();
	}

	/** 物理按键点击事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed because goBack returns true, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回按键点击事件 */
	private boolean goBack()
	{
		PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", "pb_detail_drawer_setting_zero_sub_new", true);
		finish();
		return true;
	}
}
