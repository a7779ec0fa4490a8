/*
 * Settings screen for preset order quantities. It shows four lot counts, four asset fractions and
 * two toggles that pick count mode or asset mode. `onPreCreated` reads the contract type from the
 * intent, builds the views and fills the edits from preferences. The type picks the key suffix
 * used to load and save the counts. The toggle choice is saved as soon as it is clicked. Counts
 * and fractions are saved only when the user leaves, by the header back image or the back key.
 * Fractions are loaded for every type but written back only for type "8".
 */
package com.galrero.pbmobile.trade;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

public class PbQHTradeKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener
{
    private ImageView backImage;

    /**
     * The four lot-count edits hold the preset quantities. They are filled from the type-specific
     * keys in `initCountValues` and read again by the `saveCount*` methods.
     */
    private EditText countFirstEdit;
    private EditText countSecondEdit;
    private EditText countThirdEdit;
    private EditText countFourthEdit;
    // 选项：按手数/按资金
    private ImageView countToggle;
    /**
     * Paired with `countToggle` as two exclusive options. Only their images show which one is
     * selected; no field stores the choice, which lives in the "order_count_assets_qh" preference.
     */
    private ImageView assetsToggle;

    // fraction输入框
    private EditText assetsFirstEdit;
    private EditText assetsSecondEdit;
    private EditText assetsThirdEdit;
    private EditText assetsFourthEdit;

    // 合约类型
    private String hyType;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        // `hyType` picks the preference key suffix: "8" uses unsuffixed keys, and "6", "7", "10"
        // and "9" add "_qq", "_gjs", "_xh" and "_wp". A missing extra falls back to "8". It must
        // be set before `initCountValues`, because every count getter reads it.
        hyType = getIntent().getStringExtra("HyType");
        if(hyType == null){
            hyType = "8";
        }
        // The layout must be inflated before `initViews` looks up views. `initViews` must run
        // before `initCountValues`, or the edit fields would still be null when their text is set.
        setContentView(R.layout.pb_qh_order_fixed_count_setting_activity);
        initViews();
        initCountValues();
    }

    private void initViews(){
        initToggles();
        initEditTexts();
    }

    private void initToggles(){
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_public_head_middle_name);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.IDS_SheZhi));

        // Unlike the casts above, these lookups use the base class helper, which returns the
        // field's view type without an explicit cast.
        countToggle     = findViewByIdAutoCast(R.id.iv_count_toggle);
        assetsToggle    = findViewByIdAutoCast(R.id.iv_assets_toggle);

        countToggle.setOnClickListener(toggleClickListener);
        assetsToggle.setOnClickListener(toggleClickListener);

        // 根据保存的值设置默认选择
        if (isCountAssetsSelected()) {
            countToggle.setImageResource(R.drawable.pb_toggle_selected);
            assetsToggle.setImageResource(R.drawable.pb_toggle_unselected);
        } else {
            countToggle.setImageResource(R.drawable.pb_toggle_unselected);
            assetsToggle.setImageResource(R.drawable.pb_toggle_selected);
        }
    }

    /**
     * One listener serves both toggles; `onToggleClick` tells them apart by view id.
     */
    View.OnClickListener toggleClickListener = v -> onToggleClick(v);

    /**
     * Selecting either toggle writes the preference immediately. The quantity edits, by contrast,
     * are saved only on leaving the screen. A click on any other view id changes nothing.
     */
    private void onToggleClick(View v){
        if (v.getId() == R.id.iv_count_toggle) {
            countToggle.setImageResource(R.drawable.pb_toggle_selected);
            assetsToggle.setImageResource(R.drawable.pb_toggle_unselected);
            saveCountAssetsSelected(true);
        } else if (v.getId() == R.id.iv_assets_toggle) {
            countToggle.setImageResource(R.drawable.pb_toggle_unselected);
            assetsToggle.setImageResource(R.drawable.pb_toggle_selected);
            saveCountAssetsSelected(false);
        }
    }

    /**
     * `true` means count mode, matching the count toggle; `false` means asset mode. The key is
     * shared with whatever reads this mode elsewhere.
     */
    private void saveCountAssetsSelected(boolean isSelected) {
        PbPreferenceEngine.getInstance().saveBoolean(
                PbGlobalData.getInstance().getAppPreferenceName(),
                "order_count_assets_qh",
                isSelected
        );
    }

    /**
     * The stored flag is read with `true` as the default, so a fresh install starts in count mode.
     */
    private boolean isCountAssetsSelected() {
        return PbPreferenceEngine.getInstance().getBoolean(
                PbGlobalData.getInstance().getAppPreferenceName(),
                "order_count_assets_qh",
                true  // 默认按手数
        );
    }

    /**
     * Only the four fraction edits get `inputWatch`. The count edits are not range-checked while
     * typing; they are only corrected on save, when a value of zero or below becomes its default.
     */
    private void initEditTexts(){
        countFirstEdit  = (EditText) findViewById(R.id.et_count_first);
        countSecondEdit = (EditText) findViewById(R.id.et_count_second);
        countThirdEdit  = (EditText) findViewById(R.id.et_count_third);
        countFourthEdit  = (EditText) findViewById(R.id.et_count_fourth);

        // 初始化fraction输入框
        assetsFirstEdit  = findViewByIdAutoCast(R.id.et_assets_first);
        assetsSecondEdit = findViewByIdAutoCast(R.id.et_assets_second);
        assetsThirdEdit  = findViewByIdAutoCast(R.id.et_assets_third);
        assetsFourthEdit = findViewByIdAutoCast(R.id.et_assets_fourth);
        // 添加输入监听
        assetsFirstEdit.addTextChangedListener(inputWatch);
        assetsSecondEdit.addTextChangedListener(inputWatch);
        assetsThirdEdit.addTextChangedListener(inputWatch);
        assetsFourthEdit.addTextChangedListener(inputWatch);
        // Focus goes to the first field of the active mode, so the keyboard opens on the group the
        // user is using.
        if(isCountAssetsSelected()){
            countFirstEdit.requestFocus();
        }
        else {
            assetsFirstEdit.requestFocus();
        }
    }

    private void initCountValues(){
        // Each count is loaded from the key matching `hyType` and converted to text. The text
        // length is kept so the cursor can be placed after it.
        String countF = PbSTD.IntToString(getCountFirst());
        String countS = PbSTD.IntToString(getCountSecond());
        String countT = PbSTD.IntToString(getCountThird());
        String countFo = PbSTD.IntToString(getCountFourth());
        countFirstEdit.setText(countF);
        countSecondEdit.setText(countS);
        countThirdEdit.setText(countT);
        countFourthEdit.setText(countFo);
        // Setting the selection to the text length puts the cursor at the end, for example at
        // index 2 for "10", so typing appends rather than inserts.
        countFirstEdit.setSelection(countF.length());
        countSecondEdit.setSelection(countS.length());
        countThirdEdit.setSelection(countT.length());
        countFourthEdit.setSelection(countFo.length());

        // 初始化fraction值
        int firstFraction = getAssetsFraction("assets_fraction1", 10);
        // The defaults 10, 8, 5 and 3 must stay equal to those passed in `saveAssetsFractions`, or
        // an empty field would save a different number than the screen first showed.
        int secondFraction = getAssetsFraction("assets_fraction2", 8);
        int thirdFraction = getAssetsFraction("assets_fraction3", 5);
        int fourthFraction = getAssetsFraction("assets_fraction4", 3);

        assetsFirstEdit.setText(String.valueOf(firstFraction));
        assetsSecondEdit.setText(String.valueOf(secondFraction));
        assetsThirdEdit.setText(String.valueOf(thirdFraction));
        assetsFourthEdit.setText(String.valueOf(fourthFraction));

        // 光标移到末尾
        assetsFirstEdit.setSelection(String.valueOf(firstFraction).length());
        assetsSecondEdit.setSelection(String.valueOf(secondFraction).length());
        assetsThirdEdit.setSelection(String.valueOf(thirdFraction).length());
        assetsFourthEdit.setSelection(String.valueOf(fourthFraction).length());
    }

    /**
     * The default is 5. A `hyType` outside "8", "6", "7", "10" and "9" skips every branch and
     * returns 5 without reading preferences.
     */
    private int getCountFirst(){
        int count = 5;
        if(hyType.equalsIgnoreCase("8"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1", count);
        else if(hyType.equalsIgnoreCase("6"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_qq", count);
        else if(hyType.equalsIgnoreCase("7"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_gjs", count);
        else if(hyType.equalsIgnoreCase("10"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_xh", count);
        else if(hyType.equalsIgnoreCase("9"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_wp", 5);
        return count;
    }

    /**
     * Same key scheme as `getCountFirst`, with "set_count2" keys and a default of 10.
     */
    private int getCountSecond(){
        int count = 10;
        if(hyType.equalsIgnoreCase("8"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2", count);
        else if(hyType.equalsIgnoreCase("6"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_qq", count);
        else if(hyType.equalsIgnoreCase("7"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_gjs", count);
        else if(hyType.equalsIgnoreCase("10"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_xh", count);
        else if(hyType.equalsIgnoreCase("9"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_wp", count);
        return count;
    }

    /**
     * Same key scheme, with "set_count3" keys and a default of 15.
     */
    private int getCountThird(){
        int count = 15;
        if(hyType.equalsIgnoreCase("8"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3", count);
        else if(hyType.equalsIgnoreCase("6"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_qq", count);
        else if(hyType.equalsIgnoreCase("7"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_gjs", count);
        else if(hyType.equalsIgnoreCase("10"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_xh", count);
        else if(hyType.equalsIgnoreCase("9"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_wp", count);
        return count;
    }

    /**
     * Same key scheme, with "set_count4" keys and a default of 20.
     */
    private int getCountFourth(){
        int count = 20;
        if(hyType.equalsIgnoreCase("8"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4", count);
        else if(hyType.equalsIgnoreCase("6"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_qq", count);
        else if(hyType.equalsIgnoreCase("7"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_gjs", count);
        else if(hyType.equalsIgnoreCase("10"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_xh", count);
        else if(hyType.equalsIgnoreCase("9"))
            count = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_wp", count);
        return count;
    }

    // 添加输入监听
    public TextWatcher inputWatch = new TextWatcher() {
        // Shared by all four fraction edits, because one watcher instance is attached to each of
        // them.
        private String lastValidText = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 记录修改前的两位数值（>=10）
            String actualStrV = s.toString();
            // The length check runs first, so only two-character text reaches the parse. For
            // example, "12" is recorded and "5" is not.
            if (actualStrV.length() == 2 && Integer.parseInt(actualStrV) >= 10) {
                lastValidText = actualStrV;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is allowed while the user deletes digits, so no warning is shown for it.
            if (TextUtils.isEmpty(s.toString()))
                return;

            String currStrV = s.toString();
            int currV;
            try {
                currV = Integer.parseInt(currStrV);
            } catch (NumberFormatException e) {
                // Text that does not parse, such as a number too big for `int`, becomes
                // `Integer.MAX_VALUE`. That value falls above 9999, so it gets the same warning as
                // any other out-of-range input.
                currV = Integer.MAX_VALUE;
            }
            // Valid input is 2 through 9999. For example, "1" and "10000" both show the toast,
            // while "25" does not. The toast only warns: the text stays in the field and is saved
            // as typed.
            if (currV <= 1 || currV > 9999) {
                showToast("请输入范围在2-9999之间的整数");
            }
        }
    };

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The edit is parsed, and a result of zero or below, such as a typed "0", is replaced by 5. It
     * is then stored under the key for `hyType`. An unlisted type stores nothing.
     */
    private void saveCountFirst(){
        int count = PbSTD.StringToInt(countFirstEdit.getText().toString());
        if(count <= 0)
            count = 5;

        if(hyType.equalsIgnoreCase("8")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1", count);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_qq", count);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_gjs", count);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_xh", count);
        }
        else if(hyType.equalsIgnoreCase("9")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_wp", count);
        }
    }

    /**
     * Same as `saveCountFirst` for the second count, with a fallback of 10.
     */
    private void saveCountSecond(){
        int count = PbSTD.StringToInt(countSecondEdit.getText().toString());
        if(count <= 0)
            count = 10;

        if(hyType.equalsIgnoreCase("8")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2", count);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_qq", count);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_gjs", count);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_xh", count);
        }
        else if(hyType.equalsIgnoreCase("9")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_wp", count);
        }
    }

    /**
     * Same as `saveCountFirst` for the third count, with a fallback of 15.
     */
    private void saveCountThird(){
        int count = PbSTD.StringToInt(countThirdEdit.getText().toString());
        if(count <= 0)
            count = 15;

        if(hyType.equalsIgnoreCase("8")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3", count);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_qq", count);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_gjs", count);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_xh", count);
        }
        else if(hyType.equalsIgnoreCase("9")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_wp", count);
        }
    }

    /**
     * Same as `saveCountFirst` for the fourth count, with a fallback of 20.
     */
    private void saveCountFourth(){
        int count = PbSTD.StringToInt(countFourthEdit.getText().toString());
        if(count <= 0)
            count = 20;

        if(hyType.equalsIgnoreCase("8")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4", count);
        }
        else if(hyType.equalsIgnoreCase("6")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_qq", count);
        }
        else if(hyType.equalsIgnoreCase("7")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_gjs", count);
        }
        else if(hyType.equalsIgnoreCase("10")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_xh", count);
        }
        else if(hyType.equalsIgnoreCase("9")) {
            PbPreferenceEngine.getInstance().saveInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_wp", count);
        }
    }

    @Override
    public void onClick(View v) {

        // The header back image saves everything before closing, the same as the hardware back
        // key.
        if(v.getId() == backImage.getId()){
            saveAllSettings();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Settings are saved first. The event is then still passed to `super`, so the normal back
        // handling runs afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            saveAllSettings();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each saver reads its own edit fields and keys, so the order of these calls has no effect on
     * the stored values.
     */
    private void saveAllSettings(){
        saveCountFirst();
        saveCountSecond();
        saveCountThird();
        saveCountFourth();
        saveAssetsFractions();
    }

    private void saveAssetsFractions() {
        // 仅HyType为"8"时保存fraction
        if (hyType.equalsIgnoreCase("8")) {
            // These lines run only when `hyType` is "8". For other types the fractions are shown
            // but any edits to them are dropped.
            saveAssetsFraction(assetsFirstEdit, 10, "assets_fraction1");
            saveAssetsFraction(assetsSecondEdit, 8, "assets_fraction2");
            saveAssetsFraction(assetsThirdEdit, 5, "assets_fraction3");
            saveAssetsFraction(assetsFourthEdit, 3, "assets_fraction4");
        }
    }

    private void saveAssetsFraction(EditText editText, int defaultValue, String key) {
        // A parsed value of zero or below is replaced by the caller's default. For example, "0" in
        // the first field stores 10 under "assets_fraction1".
        int value = PbSTD.StringToInt(editText.getText().toString());
        if (value <= 0)
            value = defaultValue;

        PbPreferenceEngine.getInstance().saveInt(
                PbGlobalData.getInstance().getAppPreferenceName(),
                key,
                value
        );
    }

    /**
     * Static so fractions can be read without this screen being open. It uses the same preference
     * file and keys that `saveAssetsFraction` writes.
     */
    public static int getAssetsFraction(String key, int defaultValue) {
        return PbPreferenceEngine.getInstance().getInt(
                PbGlobalData.getInstance().getAppPreferenceName(),
                key,
                defaultValue
        );
    }
}
