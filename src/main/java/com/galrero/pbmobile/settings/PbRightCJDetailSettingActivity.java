/*
 * Offers the options listed in PbSettingDataManager.sRightCjDetail as a single-choice list, with
 * the stored index preselected. Each row is labelled with a fixed Chinese prefix followed by the
 * raw array entry. Tapping a row marks it, saves its zero-based position through
 * PbSettingDataManager.saveRightCjDetailIndex and closes the page, while the back arrow closes it
 * without saving.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * @ClassName: PbRightCJDetailSettingActivity
 * @Description: 成交明细刷新方向选择页面
 */
public class PbRightCJDetailSettingActivity extends PbBaseActivity implements AdapterView.OnItemClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    /**
     * Display strings built in initData; the prefix is added only here, so the value saved on a
     * tap is the index and not this text.
     */
    private ArrayList<String> detailTypes;
    private PbTradeLeiXingAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);
        // listView must be bound before initData sets its adapter, so the lookups
        // run first and theme colors last.
        initViews();
        initData();
        initViewColors();
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_login_trade_type_choose, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_type_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_jylx, "c_4_12");
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(getString(R.string.hqmenu_right_cjmx_setting));
        titleView.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_jy_type);
    }

    private void initData() {
        String [] strArr = PbSettingDataManager.sRightCjDetail;
        // A null array ends setup before the adapter and click listener exist, leaving an empty
        // list that never reaches onItemClick.
        if (strArr == null) {
            return;
        }
        detailTypes = new ArrayList<>();
        for(int i = 0; i < strArr.length; i++){
            // For example, an entry "X" is shown as "成交明细刷新方向X"; the array entry itself is left
            // unchanged.
            detailTypes.add("成交明细刷新方向" + strArr[i]);
        }
        adapter = new PbTradeLeiXingAdapter(this, detailTypes);
        // Marks the row at the stored index so that the current choice is visible when the page
        // opens.
        adapter.setSelection(PbSettingDataManager.getRightCjDetailIndex());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelection(position);
        adapter.notifyDataSetChanged();
        // Stores the row position, for example 1 for the second row, and then closes straight
        // away.
        PbSettingDataManager.saveRightCjDetailIndex(position);
        finish();
    }
}
