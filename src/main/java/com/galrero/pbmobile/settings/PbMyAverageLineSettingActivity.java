/*
 * Shows five editable moving-average periods and stores them in the app preferences under "set_ma"
 * as one comma-separated string. initData splits the stored string, or "5,10,20,40,60" when none
 * is stored, into one PbJXParam per row and keeps a copy of each loaded value. It then gives the
 * rows to PbJXParamAdapter. Leaving through the header back button or the back key calls
 * saveMaSetting, which joins the rows' values back together and restores the loaded value for any
 * row left blank.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.settings.adapter.PbJXParamAdapter;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbMyAverageLineSettingActivity extends PbBaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private ListView listView;
	private PbJXParamAdapter adapter;
	private ArrayList<PbJXParam> params;
	private ArrayList<PbJXParam> defaultParams;
	/**
	 * Number of rows built and of entries read from the stored string.
	 */
	private static final int DEFAULT_MA_COUNT = 5;
	private String maSettingString;
	private String[] maDays;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_average_line_setting_activity);
		initViews();
		initData();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		TextView middleTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
		middleTitle.setVisibility(View.VISIBLE);

		middleTitle.setText(getResources().getString(R.string.IDS_AverageLine_Setting));

		listView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * Row i reads entry i of the split string, so the stored value needs at least DEFAULT_MA_COUNT
	 * entries; any further entries stay in maDays without a row.
	 */
	private void initData() {
		params = new ArrayList<PbJXParam>();
		defaultParams = new ArrayList<PbJXParam>();
		PbPreferenceEngine pref = PbPreferenceEngine.getInstance();
		String preferenceName = PbGlobalData.getInstance().getAppPreferenceName();
		String defaultMaSetting = "5,10,20,40,60";
		maSettingString = pref.getString(preferenceName, "set_ma", defaultMaSetting);
		maDays = maSettingString.split(",");
		for (int i = 0; i < DEFAULT_MA_COUNT; i++) {
			// 设置均线
			PbJXParam param = new PbJXParam();
			param.setJXName("第" + (i + 1) + "条 均线");
			param.setJXEditDay(maDays[i]);
			param.setJXR("周期");
			params.add(param);

			// A separate object built from the loaded values. saveMaSetting uses it to refill
			// blank rows, so the fallback is the value stored on entry, not the built-in default
			// string.
			PbJXParam defParam = new PbJXParam(param.getJXName(), param.getJXEditDay(), param.getJXR());
			defaultParams.add(defParam);
		}
		adapter = new PbJXParamAdapter(this, params);
		listView.setAdapter(adapter);
	}

	/**
	 * Reads each row back from the adapter and joins the values with commas, adding none after the
	 * last. Example: rows "5", "", "30", "40", "60" loaded from "5,10,20,40,60" save
	 * "5,10,30,40,60".
	 */
	private void saveMaSetting() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			PbJXParam param = (PbJXParam) adapter.getItem(i);
			String value = param.getJXEditDay();
			if (value == null || value.isEmpty()) {
				value = defaultParams.get(i).getJXEditDay();
			}
			sb.append(value);
			if (i < adapter.getCount() - 1) {
				sb.append(",");
			}
		}
		PbPreferenceEngine pref = PbPreferenceEngine.getInstance();
		String preferenceName = PbGlobalData.getInstance().getAppPreferenceName();
		pref.saveString(preferenceName, "set_ma", sb.toString());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			saveMaSetting();
			this.finish();
		}
	}
	/**
	 * The back key saves first, then super.onKeyDown handles the key as usual. The header button
	 * path saves and calls finish itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveMaSetting();
		}
		return super.onKeyDown(keyCode, event);
	}

	PbHandler handler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			// A message without a data bundle, or one that preHandleMessage rejects, stops here
			// before any of its fields are read.
			final Bundle extras = msg.getData();
			if (extras == null) {
				return;
			}
			// 处理消息
			if (!preHandleMessage(msg))
				return;

			int reservId = extras.getInt("reservId");
			int functionNO = extras.getInt("functionNO");
			JSONObject json = (JSONObject) extras.getSerializable("jData");
			int msgId = msg.what;
		}
	};
}
