/*
 * Edits the numeric parameters of one chart indicator, whose id arrives in the intent extra
 * "IndicatorId". It builds one PbIndicatorParam row per default parameter, pairing the bean's
 * hints with its default and user values, and shows them through PbIndicatorParamAdapter. If there
 * are none, a no-parameters message is shown instead. Leaving by the back arrow or the back key
 * first asks the adapter to validate and update the parameters. Invalid input keeps the screen
 * open and shows a single warning dialog. The right title button restores the defaults and
 * refreshes the rows in place.
 */
package com.galrero.pbmobile.settings;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.settings.adapter.PbIndicatorParamAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:指标设置-参数设置
 */

public class PbIndicatorParamSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView defaultButton;
    private TextView titleView;
    private ListView paramList;
    private ArrayList<PbIndicatorParam> paramItems;
    private PbIndicatorParamAdapter adapter;
    private PbIndexBean indexBean;
    private TextView noParamsView;
    /**
     * Prevents a second warning dialog from stacking while one is open. Only the dialog's positive
     * button clears it.
     */
    private boolean dialogShown = false;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_indicator_param_setting_activity);
        initViews();
        initData();
        initViewColors();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        defaultButton = (TextView)findViewById(R.id.tv_public_head_right);
        defaultButton.setVisibility(View.VISIBLE);
        defaultButton.setText(getResources().getText(R.string.IDS_Indicator_Default));
        defaultButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        paramList = (ListView)findViewById(R.id.lv_indicator_params);
        noParamsView = (TextView)findViewById(R.id.tv_no_params);
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbIndicatorParamSettingActivity.this, R.id.llayout_indicator_param, "c_4_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbIndicatorParamSettingActivity.this, R.id.ind_indicator_param_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbIndicatorParamSettingActivity.this, R.id.tv_public_head_right, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbIndicatorParamSettingActivity.this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbIndicatorParamSettingActivity.this, R.id.tv_no_params, "c_21_1");
    }

    private void initData() {
        paramItems = new ArrayList<>();
        // Expects the intent to carry extras. A missing id or an unknown indicator returns before
        // any view is changed, leaving paramItems empty and no adapter, so validation later always
        // passes.
        String indicatorId = getIntent().getExtras().getString("IndicatorId");
        if (null == indicatorId) {
            return;
        }
        indexBean = PbIndexManager.getInstance().getIndexByID(indicatorId);
        if (null == indexBean) {
            return;
        }
        titleView.setText(PbIndexBean.getIndexNameByIndexId(indexBean));
        buildParamItems();
        if (null == paramItems || paramItems.isEmpty()) {
            noParamsView.setVisibility(View.VISIBLE);
            paramList.setVisibility(View.GONE);
        } else {
            noParamsView.setVisibility(View.GONE);
            paramList.setVisibility(View.VISIBLE);
            // The adapter receives the same paramItems list object that resetToDefault later
            // clears and refills.
            adapter = new PbIndicatorParamAdapter(this, paramItems, indicatorId);
            paramList.setAdapter(adapter);
        }
    }

    /**
     * Does nothing when the indicator has no default parameters, which leaves paramItems empty and
     * triggers the no-parameters view.
     */
    private void buildParamItems() {
        List<String> prevHint;
        List<String> nextHint;
        List<String> defaultParams;
        List<String> userParams;
        String indexId;
        if (null != indexBean) {
            indexId = indexBean.getIndexId();
            prevHint = indexBean.getPrevHint();
            nextHint = indexBean.getNextHint();
            defaultParams = indexBean.getDefaultParams();
            userParams = indexBean.getUserParams();
            if (null != defaultParams && !defaultParams.isEmpty()) {
                // User values that are missing or differ in count from the defaults are replaced
                // by the defaults. For example, 3 defaults and 2 stored user values yield 3 rows
                // showing default values.
                if (null == userParams || userParams.size() != defaultParams.size()) {
                    indexBean.setUserParams(defaultParams);
                    userParams = indexBean.getUserParams();
                }
                if (null == paramItems) {
                    paramItems = new ArrayList<PbIndicatorParam>();
                }
                // Cleared and refilled rather than reassigned, so the list the adapter was built
                // with is the one that changes.
                paramItems.clear();
                // Assumes prevHint and nextHint have at least as many entries as defaultParams;
                // each row takes the hint pair at the same index.
                for (int i = 0; i < defaultParams.size(); i++) {
                    paramItems.add(new PbIndicatorParam(indexId, prevHint.get(i), nextHint.get(i), defaultParams.get(i), userParams.get(i)));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            goBack();
        } else if (v.getId() == defaultButton.getId()) {
            resetToDefault();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so the screen stays open. On success finish has
            // already been called, and super is not invoked.
            return goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns whether the event was consumed: false after a successful finish, true when the
     * parameters are invalid.
     */
    private boolean goBack() {
        if (validateParams()) {
            finish();
            return false;
        } else {
            // 参数有误时消费事件，弹出异常提示
            if (!dialogShown) {
                dialogShown = true;
                // The dialog cannot be dismissed by cancel or outside touch, so its button is the
                // only path that resets the flag.
                showInvalidParamsDialog();
            }
            return true;
        }
    }

    private void showInvalidParamsDialog() {
        new PbAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("参数填写有错，注意参数的范围")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogShown = false;
                    }
                }).show();
    }
    /**
     * 校验更新参数
     * @return 参数是否有效
     */
    private boolean validateParams() {
        // With no adapter there is nothing to check, so leaving is always allowed.
        return adapter != null ? adapter.updateIndicatorParam() : true;
    }

    /**
     * 恢复默认参数
     */
    private void resetToDefault() {
        if (null == indexBean) {
            return;
        }
        // Overwrites the user values with the defaults, then rebuilds the rows from the bean and
        // notifies the adapter. The rebuilt values are not saved at this point.
        indexBean.setUserParams(indexBean.getDefaultParams());
        buildParamItems();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
