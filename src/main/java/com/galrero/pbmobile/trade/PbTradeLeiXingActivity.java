/*
 * Lets the user pick a login trade type from a list and returns the choice to the screen that
 * started it. The raw type list arrives as the "LoginTypeList" extra, and each entry is turned
 * into a display name with PbDataTools. The adapter highlights either the caller's current index
 * or nothing, depending on "InputNull". Tapping a row sends its position back as "LoginTypeIndex"
 * with result code 50, while the cancel button simply finishes.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbTradeLeiXingActivity extends PbBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView titleView;
    private TextView cancelView;
    private ListView typeListView;                  // 交易类型列表
    private ArrayList<String> typeNames;            // 交易类型名称
    /**
     * Stays null when the list extra is missing or empty, because initData returns before creating
     * it. The item listener is also registered only after the adapter exists, so onItemClick never
     * runs with it null.
     */
    private PbTradeLeiXingAdapter typeAdapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);

        // Order matters. initView binds typeListView, which initData
        // then uses for the adapter. Reversing these calls would throw a NullPointerException.
        initView();
        initData();
        initViewColors();
    }


    private void initViewColors() {

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_login_trade_type_choose, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_type_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_jylx, "c_4_12");

    }

    private void initView() {

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiLeiXing);
        titleView.setVisibility(View.VISIBLE);

        cancelView = (TextView) findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        typeListView = (ListView) findViewById(R.id.lv_jy_type);
    }

    private void initData() {

        typeNames = new ArrayList<String>();

        // 数据
        Intent intent = getIntent();
        // The extra must be an ArrayList of strings; a different serializable type would make this
        // cast throw ClassCastException.
        ArrayList<String> loginTypeList = (ArrayList<String>) intent.getSerializableExtra("LoginTypeList");
        if (loginTypeList == null) {
            PbLog.e("loginTypeList not exist.");
            return;
        }

        int loginTypeListSize = loginTypeList.size();
        if (loginTypeListSize == 0) {
            return;
        }

        // Names keep the order of loginTypeList, so a row position equals the index of the raw
        // type that the caller gets back.
        for(int i=0; i<loginTypeListSize; i++) {
            String loginTypeName = loginTypeList.get(i);
            typeNames.add(PbDataTools.getLoginTypeTradeName(loginTypeName));
        }

        // Defaults to 0, so the first row is highlighted when the caller gives no index.
        int currentType = intent.getIntExtra("CurrentLoginTypeIndex", 0);
        boolean isInputNull = intent.getBooleanExtra("InputNull", false);

        typeAdapter = new PbTradeLeiXingAdapter(this, typeNames);

        typeListView.setAdapter(typeAdapter);


        // -1 matches no list position.
        if (isInputNull) {
            typeAdapter.setSelection(-1);
        } else {
            typeAdapter.setSelection(currentType);
        }

        typeListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view registers this listener. Finishing without setResult leaves the
        // caller with Android's default canceled result.
        if (v.getId() == cancelView.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The adapter rebinds its rows so the tapped one shows as selected before the screen
        // closes. For example, tapping the third row returns LoginTypeIndex 2 with result code 50.
        typeAdapter.setSelection(position);
        typeAdapter.notifyDataSetChanged();
        bundle.putInt("LoginTypeIndex", position);
        intent.putExtras(bundle);
        setResult(50, intent);
        finish();
    }
}
