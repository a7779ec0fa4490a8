/*
 * Edits four preset order amounts kept in app preferences, either money amounts or share counts,
 * chosen by the boolean extra "FixMoneyOrCount". On creation it binds the views and reads the
 * comma-separated list and its unit for that mode, with defaults "5,10,50,100" and 万元 or 万股. It
 * then fills four inputs and their unit labels. Leaving through the header back button or the back
 * key rebuilds the list from the inputs and saves it under the same preference key; the unit is
 * read here but never saved.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

public class PbZQAmountKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener {
    private TextView titleView, firstLabel, secondLabel, thirdLabel, fourthLabel;
    private EditText firstInput, secondInput, thirdInput, fourthInput;
    private ImageView backButton;
    private boolean isFixMoney;
    private String fixMoneyValues, fixCountValues;
    private String fixMoneyUnit, fixCountUnit;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        initView();
        // initView must run first, since initData writes into the views it binds.
        initData();
    }

    private void initView() {
        initTitleBar();
        initInputs();
    }

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // This local titleView is the header title; the field of the same name, the setting
        // heading, is bound in initInputs.
        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initInputs() {
        titleView = (TextView) findViewById(R.id.tv_count_setting_title);
        firstInput = (EditText) findViewById(R.id.et_count_first);
        secondInput = (EditText) findViewById(R.id.et_count_second);
        thirdInput = (EditText) findViewById(R.id.et_count_third);
        fourthInput = (EditText) findViewById(R.id.et_count_fourth);
        firstLabel = (TextView) findViewById(R.id.tv_count_first);
        secondLabel = (TextView) findViewById(R.id.tv_count_second);
        thirdLabel = (TextView) findViewById(R.id.tv_count_third);
        fourthLabel = (TextView) findViewById(R.id.tv_count_fourth);
    }



    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras the inputs stay empty and isFixMoney stays false, so a later save writes
        // the count list.
        if (bundle == null)
            return;
        isFixMoney = bundle.getBoolean("FixMoneyOrCount");
        if (isFixMoney) {
            initFixMoneyInputs();
        } else {
            initFixCountInputs();
        }
    }

    private void initFixMoneyInputs() {
        titleView.setText(getResources().getString(R.string.IDS_ZQ_GudingJinEXiaDan));
        fixMoneyUnit = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "set_fix_money_unit", "万元");
        fixMoneyValues = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "set_fix_money", "5,10,50,100");
        fillInputs(fixMoneyValues, fixMoneyUnit);
    }

    private void initFixCountInputs() {
        titleView.setText(getResources().getString(R.string.IDS_ZQ_GudingShuLiangXiaDan));
        fixCountUnit = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "set_fix_count_unit", "万股");
        fixCountValues = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "set_fix_count", "5,10,50,100");
        fillInputs(fixCountValues, fixCountUnit);
    }

    private void fillInputs(String values, String unit) {
        if (values == null || values.isEmpty())
            return;
        String[] valueArray = values.split(",");
        // The list needs at least four comma-separated parts; extra parts are ignored and a
        // shorter list leaves the inputs blank.
        if (valueArray == null || valueArray.length < 4)
            return;

        firstInput.setText(valueArray[0]);
        secondInput.setText(valueArray[1]);
        thirdInput.setText(valueArray[2]);
        fourthInput.setText(valueArray[3]);

        // Puts each cursor after the loaded text.
        firstInput.setSelection(valueArray[0].length());
        secondInput.setSelection(valueArray[1].length());
        thirdInput.setSelection(valueArray[2].length());
        fourthInput.setSelection(valueArray[3].length());

        firstLabel.setText(unit);
        secondLabel.setText(unit);
        thirdLabel.setText(unit);
        fourthLabel.setText(unit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            saveSettings();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves first, then lets the base handling of the back key close the screen.
            saveSettings();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveSettings() {
        if (isFixMoney) {
            fixMoneyValues = buildValuesString();
            saveFixMoney();
        } else {
            fixCountValues = buildValuesString();
            saveFixCount();
        }
    }

    private String buildValuesString() {
        // Each input that parses to a positive number is kept, and any other value falls back to
        // its default of 5, 10, 50 or 100; for example inputs 20, 0, 30, 300 give "20,10,30,300".
        int[] values = new int[4];

        int firstCount = PbSTD.StringToInt(firstInput.getText().toString());
        if (firstCount > 0) {
            values[0] = firstCount;
        } else {
            values[0] = 5;
        }

        int secondCount = PbSTD.StringToInt(secondInput.getText().toString());
        if (secondCount > 0) {
            values[1] = secondCount;
        } else {
            values[1] = 10;
        }

        int thirdCount = PbSTD.StringToInt(thirdInput.getText().toString());
        if (thirdCount > 0) {
            values[2] = thirdCount;
        } else {
            values[2] = 50;
        }

        int fourthCount = PbSTD.StringToInt(fourthInput.getText().toString());
        if (fourthCount > 0) {
            values[3] = fourthCount;
        } else {
            values[3] = 100;
        }

        String countValues = values[0] + "," + values[1] + "," +
                values[2] + "," + values[3];
        return countValues;
    }

    private void saveFixMoney(){
        // Only the values are stored; the unit preference is left unchanged.
        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "set_fix_money", fixMoneyValues);
    }

    private void saveFixCount(){
        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "set_fix_count", fixCountValues);
    }

}
