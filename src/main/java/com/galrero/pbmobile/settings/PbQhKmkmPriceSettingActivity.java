/*
 * Shows the price-type strings from PbSettingDataManager.sKmkmPriceTypesQH as a single-choice
 * list, with the entry at the index PbSettingDataManager.getQhKmkmPriceIndex returns already
 * marked. A tap marks that row, passes its zero-based position to
 * PbSettingDataManager.saveQhKmkmPrice and closes the page, while the back arrow closes it without
 * saving. The choice is kept as a list position, so it points at the same entry only while the
 * array keeps its order.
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
 * @ClassName: PbQhKmkmPriceSettingActivity
 * @Description: 闪电交易默认价格选择页面
 */
public class PbQhKmkmPriceSettingActivity extends PbBaseActivity implements AdapterView.OnItemClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    /**
     * Row texts copied from the source array; this stays null when that array is null.
     */
    private ArrayList<String> priceTypes;
    private PbTradeLeiXingAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);
        // Views are looked up first because initData attaches the adapter to
        // listView. Theme colors are applied last, once the layout is in place.
        initViews();
        initData();
        initViewColors();
    }

    private void initViewColors() {
        // Each call finds a view of this layout by resource id and colors it with the theme color
        // stored under the given key.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_login_trade_type_choose, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_type_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_jylx, "c_4_12");
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(getString(R.string.hqmenu_lightning_trade_default_price));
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
        String [] pricesTypeArr = PbSettingDataManager.sKmkmPriceTypesQH;
        // Without an array no adapter is created and no click listener is registered, so the list
        // shows nothing and onItemClick can never run with a null adapter.
        if (pricesTypeArr == null) {
            return;
        }
        priceTypes = new ArrayList<>();
        for(int i = 0; i < pricesTypeArr.length; i++){
            priceTypes.add(pricesTypeArr[i]);
        }
        adapter = new PbTradeLeiXingAdapter(this, priceTypes);
        adapter.setSelection(PbSettingDataManager.getQhKmkmPriceIndex());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelection(position);
        adapter.notifyDataSetChanged();
        // Saves the zero-based row, for example 2 when the third entry is tapped; the page then
        // closes, so the refreshed marking is visible only until finish takes effect.
        PbSettingDataManager.saveQhKmkmPrice(position);
        finish();
    }
}
