/*
 * Shows the allowed automatic cancel times from PbQHTradeSettingFragment.CDTimesKMKM as a
 * single-choice list, marks the one stored under KJFS_ZDCD_TIME_QH_NEW in MySettingConfig, and
 * saves a tapped option at once. Rows are matched to the stored value through their formatted
 * label. getTimeValue turns a row position back into seconds.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbNameMiddleAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PbQHKMKMCDTimeSetting extends PbBaseActivity implements AdapterView.OnItemClickListener {

	private TextView titleView;
	private ImageView backButton;
	private ListView timeList;

	private ArrayList<String> timeLabels;
	private PbNameMiddleAdapter timeAdapter;
	private List<String> timeOptions;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_trade_qh_kmkm_cdtime_activity);
		// Binds timeList first, since initData sets its adapter.
		initViews();
		initData();
		initViewColors();
	}

	private void initViewColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_qh_trade_kmkm_cd_choose, "c_4_1");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qh_kmkm_cd_title, "c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_jylx, "c_4_12");
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_QH_Trade_KMKM_CD_TIME);
		titleView.setVisibility(View.VISIBLE);
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		timeList = (ListView) findViewById(R.id.lv_kmkm_cd);

	}

	private void initData() {
		ArrayList<String> times = new ArrayList<String>();
		int[] cdTimes = PbQHTradeSettingFragment.CDTimesKMKM;
		for (int i : cdTimes) {
			times.add(getFormatedTimeString(i));
		}
		int savedTime = loadKmkmCdTime();
		// The saved seconds are matched by label, so any saved value of 0 or below lands on the
		// "无" row.
		int index = times.indexOf(getFormatedTimeString(savedTime));
		// A stored value that is not among the options, such as 7 when the array has no 7, shows a
		// toast and is overwritten with 0. The row labelled the same way as 0 is then selected.
		if (index == -1) {
			Toast.makeText(this, "未知的撤单时间设置:" + savedTime + "\n已设置为当前版本默认值:" + getFormatedTimeString(0), Toast.LENGTH_SHORT).show();
			index = times.indexOf(getFormatedTimeString(0));
			saveTime(0);
		}
		timeAdapter = new PbNameMiddleAdapter(this, times, true);
		timeAdapter.setSelection(index);
		timeList.setAdapter(timeAdapter);
		timeList.setOnItemClickListener(this);

	}

	public String getFormatedTimeString(int time){
		// Zero and negative values share the label "无"; positive ones become seconds text, so 30
		// gives "30秒".
		if (time <=0){
			return "无";
		}else {
			return String.format("%d秒", time);
		}
	}
	public int getTimeValue(int index){
		// Positions beyond the array map to 0, which formats as "无".
		if (index >= PbQHTradeSettingFragment.CDTimesKMKM.length){
			return 0;
		}else{
			return PbQHTradeSettingFragment.CDTimesKMKM[index];
		}

	}


	private int loadKmkmCdTime() {
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH_NEW", 0);
	}

	private void saveTime(int time) {
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH_NEW", time);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The highlight is updated before saving, and the screen stays open so the user can pick
		// again.
		timeAdapter.setSelection(position);
		timeAdapter.notifyDataSetChanged();

		int time = getTimeValue(position);
		saveTime(time);
	}

}
