/*
 * Settings screen for an option filter: the user picks an underlying, one of six period choices, a
 * percent threshold on the seek bar, a lever setting and a vitality setting, and these are kept as
 * one '|'-joined preference string under the key hq_qhqq_query_condition. On create, the
 * underlying list is loaded first, views are bound, the saved string is read and matched against
 * that list into a PbOptionFilterCondition, and the activity's fields and controls are then set
 * from that condition. The grid, radio group, seek bar and dialog listeners only change the
 * activity's fields. Only the start button writes those fields back to preferences before closing,
 * so leaving by the back arrow discards every change.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbGridView;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.hq.adapter.PbCorrectHotGridViewAdapter;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbNewQQSaiXuanSettingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener, RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener{
    private Context context;
    private View titleBar;
    private TextView titleText;
    private ImageView backImage;
    private ImageView searchImage;
    private LinearLayout marketLayout;
    private LinearLayout targetLayout;
    private TextView targetText;
    private Button startButton;
    private RelativeLayout zdfLayout;
    private SeekBar zdfSeekBar;
    private TextView zdfTitleText;
    private RadioGroup leverRadioGroup;
    private RadioGroup vitalityRadioGroup;
    private RadioButton leverRadioButton0;
    private RadioButton leverRadioButton1;
    private RadioButton leverRadioButton2;
    private RadioButton leverRadioButton3;
    private RadioButton vitalityRadioButton0;
    private RadioButton vitalityRadioButton1;

    private String contractName;
    private String contractId=null;
    /**
     * Index of the selected grid cell, 0 to 5; values below 3 choose the rising-percent title and
     * the upward price tip, 3 and above the falling ones.
     */
    private int filterPeriod=0;
    private short marketId=0;
    /**
     * Percent threshold; the seek bar snaps it to one of 5, 10, 15, 20, 30 or 50, and a saved
     * fraction below 1 is scaled up on load.
     */
    public  float stock_hq_zdf = 0;
    /**
     * 0 to 3, one value per button in the lever radio group.
     */
    public  int stock_LeverId =0;
    /**
     * 0 or 1, one value per button in the vitality radio group; the checked button also gets the
     * highlight text color.
     */
    public  int stock_Vitality=0;
    /**
     * Shared by resolveSavedContract and findContractByName, which both overwrite its fields in
     * place; its ContractID can hold the first dated code of the underlying rather than the
     * underlying's own code.
     */
    private PbCodeInfo codeInfo;
    private GridView hotOptionGrid;

    private PbOptionFilterCondition filterCondition;

    private PbCorrectHotGridViewAdapter gridAdapter;
    /**
     * Filled once in initData and read by both the saved-contract lookup and the underlying
     * dialog, so both see the same order.
     */
    private ArrayList<PbOptionBDGroupDetail> optionGroups;
    private PbBottomTargetListDialog targetDialog;
    /**
     * Refilled each time the dialog opens, so a position in this list is exactly the index the
     * dialog callback returns.
     */
    private ArrayList<String> targetNames;


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_qq_saixuan);
        context = this;

        // The order matters: initData must run before readDetailScreen, which reads optionGroups,
        // and initViews must run before initViewData and applyThemeColors, which touch the bound
        // views.
        initData();
        initViews();
        readDetailScreen();
        initViewData();
        applyThemeColors();
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ll_qq_saixuan, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.incl_head_titlebar, "c_2_1");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ll_biaodiwu, "c_4_15");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_bioadiwu_field, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_biaodiwu,"c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rl_strategy, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_strategy, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.correct_hotoption_activity_layout_upanddown, "c_4_15");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rlayout_qhqq_saixuan_zd, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_zdtitle, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_ggbeishu, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.ganggan_0, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.ganggan_1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.ganggan_2, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.ganggan_3, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_huoyuedu, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.rl_saixuan, "c_4_15");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.correct_hot_page_start_optional_btn, "c_6_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.correct_hot_page_start_optional_btn, "c_1_5");

        if(PbThemeManager.getInstance().isBlackTheme()) {
            // The black theme only swaps the seek bar background; every other themed view above is
            // colored by resource id.
            zdfSeekBar.setBackground(getResources().getDrawable(R.drawable.pb_qq_rechao_kanzdhudu_black));
        }
    }


    /**
     * Builds filterCondition from the saved string, reconciled with the current underlying list,
     * and writes the string again whenever the stored contract differs or a value had to be
     * converted. The string has seven '|'-separated fields in the order contract ID, market ID,
     * contract name, period, threshold, lever, vitality; the positions 1 to 7 passed to GetValue
     * below follow that order.
     */
    public void readDetailScreen() {

        String strDetail = PbPreferenceEngine.getInstance().getString(
                PbGlobalData.getInstance().getAppPreferenceName(),
                "hq_qhqq_query_condition", "");
        filterCondition = new PbOptionFilterCondition();

        // With nothing saved, the first underlying from the list is taken and the defaults are
        // period 0, threshold 5, lever 0 and vitality 0.
        if(strDetail.isEmpty()){
            // An empty name makes resolveSavedContract skip its search and fall back to the first
            // underlying.
            resolveSavedContract(0, "","");
            if(codeInfo!=null){
                filterCondition.setContractID(contractId);
                filterCondition.setMarketID(codeInfo.MarketID);
                filterCondition.setContractName(codeInfo.ContractName);
                filterCondition.setFilterPeriod((short) 0);
                filterCondition.setZDF(5);
                filterCondition.setLeverId((short) 0);
                filterCondition.setVitality((short) 0);

                // This layout must match the parsing in the else branch and the string built in
                // saveFilterCondition, or a later load reads fields from the wrong positions.
                strDetail = filterCondition.getContractID() + "|"
                        + filterCondition.getMarketID() + "|"
                        + filterCondition.getContractName() + "|"
                        + filterCondition.getFilterPeriod() + "|"
                        + filterCondition.getZDF() + "|"
                        + filterCondition.getLeverId() + "|"
                        + filterCondition.getVitality();
                PbPreferenceEngine.getInstance().saveString(
                        PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition",
                        strDetail);
            }
        } else {
            String savedContractName = PbSTD.GetValue(strDetail, 3, '|');
            String savedContractID = PbSTD.GetValue(strDetail, 1, '|');
            int savedMarketID = PbSTD.StringToInt(PbSTD.GetValue(strDetail, 2, '|'));
            // True only if a stored underlying was found by name or by market plus code; otherwise
            // the first underlying has already been put in the fields and the saved values are
            // replaced by defaults below.
            boolean isOK = resolveSavedContract(savedMarketID, savedContractID, savedContractName);
            boolean isUpdateSaved = false;
            if(isOK) {
                if(codeInfo!=null){
                    filterCondition.setContractID(contractId);
                    filterCondition.setMarketID(codeInfo.MarketID);
                    filterCondition.setContractName(codeInfo.ContractName);
                    filterCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(strDetail, 4, '|')));
                    float zdf = PbSTD.StringToValue(PbSTD.GetValue(strDetail, 5, '|'));
                    // a fractional value is converted to a percentage and saved again
                    if(zdf > 0 && zdf < 1){
                        isUpdateSaved = true;
                        zdf = zdf*100;
                    }
                    filterCondition.setZDF(zdf);
                    filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(strDetail, 6, '|')));
                    filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(strDetail, 7, '|')));

                    // Rewrites only when the match came by a different route, for example a name
                    // match whose code or market has since changed, or when the threshold was
                    // scaled up.
                    if(!savedContractID.equalsIgnoreCase(contractId)
                            || !savedContractName.equalsIgnoreCase(codeInfo.ContractName)
                            || savedMarketID != codeInfo.MarketID
                            || isUpdateSaved){
                        strDetail = filterCondition.getContractID() + "|"
                                + filterCondition.getMarketID() + "|"
                                + filterCondition.getContractName() + "|"
                                + filterCondition.getFilterPeriod() + "|"
                                + filterCondition.getZDF() + "|"
                                + filterCondition.getLeverId() + "|"
                                + filterCondition.getVitality();
                        PbPreferenceEngine.getInstance().saveString(
                                PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition",
                                strDetail);
                    }
                }

            } else {
                // The saved underlying is no longer listed, so the first underlying is stored
                // together with the same defaults as a first run.
                if(codeInfo!=null){
                    filterCondition.setContractID(contractId);
                    filterCondition.setMarketID(codeInfo.MarketID);
                    filterCondition.setContractName(codeInfo.ContractName);
                    filterCondition.setFilterPeriod((short) 0);
                    filterCondition.setZDF(5);
                    filterCondition.setLeverId((short) 0);
                    filterCondition.setVitality((short) 0);

                    strDetail = filterCondition.getContractID() + "|"
                            + filterCondition.getMarketID() + "|"
                            + filterCondition.getContractName() + "|"
                            + filterCondition.getFilterPeriod() + "|"
                            + filterCondition.getZDF() + "|"
                            + filterCondition.getLeverId() + "|"
                            + filterCondition.getVitality();
                    PbPreferenceEngine.getInstance().saveString(
                            PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition",
                            strDetail);
                }
            }
        }

    }

    /**
     * Must run after readDetailScreen, because filterCondition is created there; it copies the
     * condition into the fields that the listeners and saveFilterCondition work with.
     */
    private void initViewData() {
        contractId = filterCondition.getContractID();
        marketId = filterCondition.getMarketID();
        contractName = filterCondition.getContractName();
        filterPeriod = filterCondition.getFilterPeriod();
        stock_hq_zdf = filterCondition.getZDF();
        stock_LeverId = filterCondition.getLeverId();
        stock_Vitality = filterCondition.getVitality();

        if (!contractName.isEmpty() && contractName != null) {
            targetText.setText(contractName);
        } else {
            targetText.setText("全部标的");
        }

        initGridView();
        // The adapter exists only after initGridView, so the saved period can be marked only after
        // that call.
        gridAdapter.setSeclection(filterCondition.getFilterPeriod());

        // The radio group listeners are already attached, so each setChecked here also runs
        // onCheckedChanged, which writes the same value back.
        if(stock_LeverId == 1) {
            leverRadioButton1.setChecked(true);
        } else if (stock_LeverId == 2) {
            leverRadioButton2.setChecked(true);
        } else if (stock_LeverId == 3) {
            leverRadioButton3.setChecked(true);
        } else if (stock_LeverId == 0) {
            leverRadioButton0.setChecked(true);
        }

        if(stock_Vitality == 0) {
            vitalityRadioButton0.setChecked(true);
            vitalityRadioButton0.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadioButton1.setTextColor(getResources().getColor(R.color.pb_color17));
        } else if (stock_Vitality == 1) {
            vitalityRadioButton1.setChecked(true);
            vitalityRadioButton1.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadioButton0.setTextColor(getResources().getColor(R.color.pb_color17));
        }

        // Inverse of the snapping in onStopTrackingTouch: thresholds 5, 10, 15, 20, 30, 50 map to
        // progress 0, 10, 20, 30, 40, 50. A threshold outside that set leaves the bar where the
        // layout put it.
        if(stock_hq_zdf == 5){
            zdfSeekBar.setProgress(0);
        } else if(stock_hq_zdf == 10){
            zdfSeekBar.setProgress(10);
        } else if(stock_hq_zdf == 15){
            zdfSeekBar.setProgress(20);
        } else if(stock_hq_zdf == 20){
            zdfSeekBar.setProgress(30);
        } else if(stock_hq_zdf == 30){
            zdfSeekBar.setProgress(40);
        } else if(stock_hq_zdf == 50){
            zdfSeekBar.setProgress(50);
        }

        if(filterPeriod < 3){
            zdfTitleText.setText(getResources().getString(R.string.IDS_kanzhanghudu));
        } else {
            zdfTitleText.setText(getResources().getString(R.string.IDS_kandiehudu));
        }

    }

    private void initData() {
        targetNames = new ArrayList<>();
        if (optionGroups == null) {
            optionGroups = new ArrayList<>();
        }
        // The list from the data manager replaces whatever was assigned above;
        // resolveSavedContract calls size() on it, so it must not be null.
        optionGroups = PbHQDataManager.getInstance().getALLSupportTypeBiaoDiList();
    }

    private void initViews() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
        backImage.setOnClickListener(this);
        backImage.setVisibility(View.VISIBLE);
        searchImage.setOnClickListener(this);
        searchImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        // The title text is the string resource with the fixed suffix appended.
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan) + "设置");

        leverRadioGroup = (RadioGroup) findViewById(R.id.ganggan_radiogroup);
        leverRadioButton0 = (RadioButton) findViewById(R.id.ganggan_0);
        leverRadioButton1 = (RadioButton) findViewById(R.id.ganggan_1);
        leverRadioButton2 = (RadioButton) findViewById(R.id.ganggan_2);
        leverRadioButton3 = (RadioButton) findViewById(R.id.ganggan_3);
        leverRadioGroup.setOnCheckedChangeListener(this);

        startButton = (Button) findViewById(R.id.correct_hot_page_start_optional_btn);
        startButton.setOnClickListener(this);

        // Bound here but not used again in this class.
        marketLayout = (LinearLayout) findViewById(R.id.ll_shichang);

        targetLayout = (LinearLayout) findViewById(R.id.ll_biaodiwu);
        targetText = (TextView) findViewById(R.id.tv_biaodiwu);
        targetLayout.setOnClickListener(this);

        hotOptionGrid = (GridView) findViewById(R.id.correct_hotoption_gv);

        zdfTitleText = (TextView)findViewById(R.id.tv_zdtitle);
        zdfLayout = (RelativeLayout) findViewById(R.id.rlayout_qhqq_saixuan_zd);
        zdfSeekBar = (SeekBar) findViewById(R.id.seekbar_zdtitle);
        zdfSeekBar.setOnSeekBarChangeListener(this);

        vitalityRadioGroup = (RadioGroup) findViewById(R.id.huoyue_radiogroup);
        vitalityRadioButton0 = (RadioButton) findViewById(R.id.huoyue_0);
        vitalityRadioButton1 = (RadioButton) findViewById(R.id.huoyue_1);
        vitalityRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Cell positions double as period values: the position passed to onItemClick becomes
     * filterPeriod, and the saved filterPeriod is used as the selected position.
     */
    private void initGridView() {
        // six period choices: three bullish, then three bearish
        List<PbGridView> typeList = new ArrayList<PbGridView>();

        String uptitle [] = {"短期看涨","中期看涨","长期看涨 ","短期看跌 ","中期看跌","长期看跌"};
        String downtitle [] = {"约一个月","1~3个月","3~12个月","约一个月","1~3个月","3~12个月"};

        for(int i=0;i<6;i++){
            PbGridView item = new PbGridView();
            item.setUptext(uptitle[i]);
            item.setDowntext(downtitle[i]);
            typeList.add(item);
        }

        gridAdapter = new PbCorrectHotGridViewAdapter(typeList, this);
        hotOptionGrid.setAdapter(gridAdapter);
        hotOptionGrid.setOnItemClickListener(this);
    }

    /**
     * Called only from the start button. It saves the activity's current fields, not
     * filterCondition, so a changed underlying, period, threshold, lever or vitality is stored
     * here, in the same seven-field layout used by readDetailScreen.
     */
    private void saveFilterCondition(){
        PbOptionFilterCondition condition = new PbOptionFilterCondition();
        condition.setContractID(contractId);
        condition.setMarketID(marketId);
        condition.setContractName(contractName);
        // The int fields are narrowed to short to fit the condition's setters; their ranges (0 to
        // 5 and 0 to 3) fit easily.
        condition.setFilterPeriod((short)filterPeriod);
        condition.setZDF(stock_hq_zdf);
        condition.setLeverId((short)stock_LeverId);
        condition.setVitality((short)stock_Vitality);

        String strDetail = condition.getContractID() + "|"
                + condition.getMarketID() + "|"
                + condition.getContractName() + "|"
                + condition.getFilterPeriod() + "|"
                + condition.getZDF() + "|"
                + condition.getLeverId() + "|"
                + condition.getVitality();
        PbPreferenceEngine.getInstance().saveString(
                PbGlobalData.getInstance().getAppPreferenceName(), "hq_qhqq_query_condition",
                strDetail);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.correct_hot_page_start_optional_btn) {
            saveFilterCondition();
            finish();
        } else if(viewId == R.id.img_public_head_left_back){
            finish();
        } else if(viewId == R.id.img_public_head_right_search){
            Intent searchIntent = new Intent();
            searchIntent.setClass(this, PbStockSearchActivity.class);
            startActivity(searchIntent);
        } else if (viewId == R.id.ll_biaodiwu) {
            targetDialog = new PbBottomTargetListDialog(context);
            // Built fresh from optionGroups on each tap, so the names follow the current list
            // order.
            ArrayList<PbCodeInfo> codeInfos = buildCodeInfoList();
            if (codeInfos != null) {
                targetNames.clear();
                for (int i = 0; i < codeInfos.size(); i++) {
                    targetNames.add(codeInfos.get(i).ContractName);
                }
            }
            // The current label text is passed in so the adapter can compare it against the listed
            // names.
            PbSheetDialogSelectAdapter adapter = new PbSheetDialogSelectAdapter(context, targetNames, targetText.getText());
            targetDialog.setTitle("标的物:");
            targetDialog.setContent(adapter);
            targetDialog.setDialogCallback(index -> onTargetSelected(index));
            targetDialog.show();
        }
    }
    /**
     * The index comes from the dialog and refers to targetNames as it was filled when the dialog
     * opened.
     */
    private void onTargetSelected(int index) {
        contractName = targetNames.get(index);

        // Looks the name up again, so contractId and marketId follow the chosen underlying and
        // saveFilterCondition stores them with the name.
        findContractByName(targetNames.get(index));
        targetText.setText(contractName);
    }

    // Returns true when a saved underlying was found; otherwise the first one is taken
    private boolean resolveSavedContract(int savedMarketID, String savedContractID, String savedContractName) {

        boolean isUpdateCode = false;
        if (codeInfo == null) {
            codeInfo = new PbCodeInfo();
        }
        int dwCount = optionGroups.size();

        if (dwCount > 0) {
            if(!TextUtils.isEmpty(savedContractName)){
                for (int i = 0; i <  dwCount; i++) {
                    if(optionGroups.get(i)!=null && savedContractName.equalsIgnoreCase(optionGroups.get(i).m_item.optionBDName))
                    {
                        isUpdateCode = true;
                        marketId = codeInfo.MarketID = (short)optionGroups.get(i).m_item.marketId;
                        contractName = codeInfo.ContractName = optionGroups.get(i).m_item.optionBDName;
                        contractId = codeInfo.ContractID = optionGroups.get(i).m_item.code;
                        // When the underlying has dated codes, codeInfo gets the first one, while
                        // contractId keeps the underlying's own code; that code is what gets
                        // saved.
                        if (optionGroups.get(i).m_date_code_amount > 0) {
                            codeInfo.ContractID = optionGroups.get(i).m_optionDateItems.get(0).pbCode;
                        }
                        break;
                    } else if(optionGroups.get(i)!=null && savedMarketID==optionGroups.get(i).m_item.marketId && savedContractID.equalsIgnoreCase(optionGroups.get(i).m_item.code)) {
                        isUpdateCode = true;
                        marketId = codeInfo.MarketID = (short)optionGroups.get(i).m_item.marketId;
                        contractName = codeInfo.ContractName = optionGroups.get(i).m_item.optionBDName;
                        contractId = codeInfo.ContractID = optionGroups.get(i).m_item.code;
                        if (optionGroups.get(i).m_date_code_amount > 0) {
                            codeInfo.ContractID = optionGroups.get(i).m_optionDateItems.get(0).pbCode;
                        }
                        break;
                    }
                }
            }
            // Covers an empty saved name, a name and code that are no longer listed, and the
            // first-run call with blank arguments.
            if (!isUpdateCode) {
                marketId = codeInfo.MarketID = (short)optionGroups.get(0).m_item.marketId;
                contractName = codeInfo.ContractName = optionGroups.get(0).m_item.optionBDName;
                contractId = codeInfo.ContractID = optionGroups.get(0).m_item.code;
                if (optionGroups.get(0).m_date_code_amount > 0) {
                    codeInfo.ContractID = optionGroups.get(0).m_optionDateItems.get(0).pbCode;
                }
            }
        }

        return isUpdateCode;
    }



    /**
     * Exact, case-sensitive match against the names built by buildCodeInfoList. A name that is not
     * found leaves codeInfo, marketId and contractId unchanged. Unlike resolveSavedContract,
     * contractId becomes the built entry's ContractID, which is the first dated code when the
     * underlying has any; the next load still matches by name first.
     */
    private void findContractByName(String targetName) {
        ArrayList<PbCodeInfo> codeInfos = buildCodeInfoList();
        for (int i = 0; i<codeInfos.size(); i++) {
            PbCodeInfo codeInfo0 = codeInfos.get(i);
            if (targetName.equals(codeInfo0.ContractName)) {
                codeInfo.ContractID = codeInfo0.ContractID;
                codeInfo.ContractName = codeInfo0.ContractName;
                codeInfo.MarketID = codeInfo0.MarketID;
                codeInfo.GroupFlag = codeInfo0.GroupFlag;
                codeInfo.GroupOffset = codeInfo0.GroupOffset;
                marketId = codeInfo0.MarketID;
                contractId = codeInfo0.ContractID;
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // One handler serves both radio groups; the button ids are distinct, so the checked id
        // alone tells which setting changed.
        int buttId = checkedId;
        if (buttId == R.id.ganggan_0) {
            stock_LeverId = 0;
        } else if (buttId == R.id.ganggan_1) {
            stock_LeverId = 1;
        } else if (buttId == R.id.ganggan_2) {
            stock_LeverId = 2;
        } else if (buttId == R.id.ganggan_3) {
            stock_LeverId = 3;
        } else if (buttId == R.id.huoyue_0) {
            stock_Vitality = 0;
            vitalityRadioButton0.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadioButton1.setTextColor(getResources().getColor(R.color.pb_color17));
        } else if (buttId == R.id.huoyue_1) {
            stock_Vitality = 1;
            vitalityRadioButton1.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityRadioButton0.setTextColor(getResources().getColor(R.color.pb_color17));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The highlighted cell and filterPeriod change together, and the threshold title follows
        // the same split at 3 that initViewData uses.
        gridAdapter.setSeclection(position);
        gridAdapter.notifyDataSetChanged();
        filterPeriod = position;

        if(position<3){
            zdfTitleText.setText(getResources().getString(R.string.IDS_kanzhanghudu));
        } else {
            zdfTitleText.setText(getResources().getString(R.string.IDS_kandiehudu));
        }
    }

    /**
     * Returns a new, possibly empty, list with one entry per underlying, in list order. Each
     * entry's ContractID is replaced by the first dated code when the underlying has any, so it
     * can differ from the underlying code stored by resolveSavedContract.
     */
    private ArrayList<PbCodeInfo> buildCodeInfoList() {
        ArrayList<PbCodeInfo> codeInfos = new ArrayList<>();
        if (optionGroups != null) {
            for (int i = 0; i < optionGroups.size(); i++) {
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.MarketID = (short)optionGroups.get(i).m_item.marketId;
                codeInfo.ContractID = optionGroups.get(i).m_item.code;
                codeInfo.ContractName = optionGroups.get(i).m_item.optionBDName;
                if (optionGroups.get(i).m_date_code_amount > 0) {
                    codeInfo.ContractID = optionGroups.get(i).m_optionDateItems.get(0).pbCode;
                }
                codeInfos.add(codeInfo);
            }
        }
        return codeInfos;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar.getId() == R.id.seekbar_zdtitle){
            // Snaps the bar to the nearest multiple of 10 and sets the matching threshold. For
            // example, progress 12 snaps to 10 with threshold 10, 37 snaps to 40 with threshold
            // 30, and 3 snaps to 0 with threshold 5.
            int progress = zdfSeekBar.getProgress();
            if(progress < 5){
                zdfSeekBar.setProgress(0);
                stock_hq_zdf = 5;
            } else if(progress >= 5 && progress < 15){
                zdfSeekBar.setProgress(10);
                stock_hq_zdf = 10;
            } else if(progress >= 15 && progress < 25){
                zdfSeekBar.setProgress(20);
                stock_hq_zdf = 15;
            } else if(progress >= 25 && progress < 35){
                zdfSeekBar.setProgress(30);
                stock_hq_zdf = 20;
            } else if(progress >= 35 && progress < 45){
                zdfSeekBar.setProgress(40);
                stock_hq_zdf = 30;
            } else if(progress >= 45){
                zdfSeekBar.setProgress(50);
                stock_hq_zdf = 50;
            }
        } else {
            zdfSeekBar.setProgress(1);
        }
    }
    private LinearLayout tipLayout;
    private TextView tipText;
    private PopupWindow tipPopup;
    /**
     * Returns without showing anything when the contract code is null or the market ID is 0.
     */
    private void showPriceTip(PbCodeInfo info) {
        if (info == null || info.ContractID == null || info.MarketID == 0) {
            return;
        }
        PbStockRecord stockRecord = new PbStockRecord();
        // Fills the new record from the data manager for the given market and code; the price is
        // then read from it by field id.
        PbHQDataManager.getInstance().getHQData(stockRecord, info.MarketID, info.ContractID, 0);
        boolean isUp = filterPeriod < 3;
        float price = PbViewTools.getFloatPriceByFieldID(stockRecord, 5);
        // Scales the price by the threshold in the period's direction. For example, 4.00 with
        // threshold 10 gives 4.40 for periods 0 to 2 and 3.60 for periods 3 to 5; stock_hq_zdf is
        // a float, so dividing by 100 does not truncate.
        if (isUp) {
            price = price * (1.0f + stock_hq_zdf / 100);
        } else {
            price = price * (1.0f - stock_hq_zdf / 100);
        }
        // Formatted with the record's own decimal count, so the tip shows as many decimals as that
        // contract's quotes.
        String tipString = PbViewTools.getStringByFloatPrice(price, 0, stockRecord.PriceDecimal);
        showTipPopup(tipString);
    }

    private void showTipPopup(String text) {
        // The tip view and the popup are each built once and reused; later calls only change the
        // text and the position.
        if (tipLayout == null) {
            tipLayout = new LinearLayout(this);
            tipLayout.setBackground(getResources().getDrawable(R.drawable.pb_qq_shaixuan_pop));
            tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            tipText = new TextView(this);
            tipText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT));
            tipText.setTextColor(0xFFFFFFFF);
            tipLayout.addView(tipText);
        }
        tipText.setText(text);
        int xoff = 0;
        int yoff = 0;
        if (tipPopup == null) {
            tipPopup = new PopupWindow(tipLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            tipPopup.setFocusable(false);
            tipPopup.setOutsideTouchable(true);
            // A non-null background lets the popup close on outside touches, which
            // setOutsideTouchable enables.
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
        } else if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        int[] locations = new int[2];
        // The seek bar's and the layout's screen positions are both read, so the offset can be
        // computed relative to the layout the popup is anchored to.
        zdfSeekBar.getLocationOnScreen(locations);
        int x = locations[0];
        int y = locations[1];
        int width = zdfSeekBar.getMeasuredWidth();
        zdfLayout.getLocationOnScreen(locations);
        int x1 = locations[0];
        int y1 = locations[1];
        // The tip has not been laid out yet, so it is measured here before its width and height
        // are read.
        tipPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // place the tip above the seek bar thumb
        int margin = (int)(width/50.0 * zdfSeekBar.getProgress());
        xoff = x - x1 + margin - tipPopup.getContentView().getMeasuredWidth()/2;
        // Puts the tip's bottom edge at the top of the threshold layout.
        yoff = y1 - tipPopup.getContentView().getMeasuredHeight();
        tipPopup.showAtLocation(zdfLayout, Gravity.LEFT | Gravity.TOP, xoff, yoff);
    }
}
