/*
 * Lets the user choose the default price type for GPQQ Kmkm quick orders. The options come from
 * the static PbSettingDataManager.sKmkmPriceTypesGPQQ array, and the stored index from
 * getGPQQKmkmPriceIndex marks the current choice. A tap saves the tapped position as the new index
 * and closes the screen. Layout and theme setup match the first-choice navigator screen.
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
 * 功能:首选项-股票期权快买快卖默认价格设置
 */
public class PbGPQQKmkmPriceSettingActivity extends PbBaseActivity implements AdapterView.OnItemClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private PbTradeLeiXingAdapter adapter;
    private ArrayList<String> itemNames;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);
        initViews();
        initData();
        initViewColors();
    }

    private void initViewColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbGPQQKmkmPriceSettingActivity.this, R.id.rl_login_trade_type_choose,"c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbGPQQKmkmPriceSettingActivity.this, R.id.ind_jy_type_title,"c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbGPQQKmkmPriceSettingActivity.this, R.id.tv_public_head_middle_name,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbGPQQKmkmPriceSettingActivity.this, R.id.divider_jylx,"c_4_12");
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(getString(R.string.hqmenu_kmkm_default_price));
        titleView.setVisibility(View.VISIBLE);
        backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back arrow keeps the previously saved index unchanged.
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.lv_jy_type);
    }

    private void initData() {
        String[] kmkmPrices = PbSettingDataManager.sKmkmPriceTypesGPQQ;
        // A null array leaves the list without an adapter or click listener, so nothing can be
        // selected.
        if (null == kmkmPrices)
            return;
        itemNames = new ArrayList<>();
        // Copied in array order, so a row position equals its array index. The saved index and the
        // highlighted index therefore both refer to positions in sKmkmPriceTypesGPQQ.
        for (int i = 0; i < kmkmPrices.length; i++) {
            itemNames.add(kmkmPrices[i]);
        }
        adapter = new PbTradeLeiXingAdapter(this, itemNames);
        adapter.setSelection(PbSettingDataManager.getGPQQKmkmPriceIndex());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        adapter.setSelection(position);
        adapter.notifyDataSetChanged();
        // What is persisted is the position number, not the label. Reordering sKmkmPriceTypesGPQQ
        // would change which option a stored value means.
        PbSettingDataManager.saveGPQQKmkmPrice(position);
        finish();
    }

}
