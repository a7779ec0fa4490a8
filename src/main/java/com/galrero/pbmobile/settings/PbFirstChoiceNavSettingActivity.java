/*
 * Lets the user pick which main navigator page opens first. On creation it inflates a shared
 * single-choice list layout, wires the title bar and fills the list from the navigator manager's
 * item list. The manager's current first-choice page is highlighted, and theme colors are applied
 * last. Tapping a row writes that row's page id back through the navigator manager as the
 * first-entry page and closes the screen.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.trade.adapter.PbNameMiddleAdapter;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 功能:首选项-主菜单首选项
 */

public class PbFirstChoiceNavSettingActivity extends PbBaseActivity implements AdapterView.OnItemClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private PbNameMiddleAdapter adapter;
    private ArrayList<String> itemNames;
    private ArrayList<PbMainNavigatorItem> navItems;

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
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbFirstChoiceNavSettingActivity.this, R.id.rl_login_trade_type_choose,"c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbFirstChoiceNavSettingActivity.this, R.id.ind_jy_type_title,"c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbFirstChoiceNavSettingActivity.this, R.id.tv_public_head_middle_name,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbFirstChoiceNavSettingActivity.this, R.id.divider_jylx,"c_4_12");
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Launch_ShowPage);
        titleView.setVisibility(View.VISIBLE);
        backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        // The back arrow only closes the screen; nothing is saved unless a row is tapped.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.lv_jy_type);
    }

    private void initData() {
        navItems = PbMainNavgatorManager.getInstance().getNavigatorItemList();
        // With no navigator list, neither the adapter nor the click listener is set, so the list
        // stays empty and taps do nothing.
        if (null == navItems)
            return;
        int mPageId = PbMainNavgatorManager.getInstance().getFirstChoiceNavigatorItem().mPageId;
        // Stays 0 when no item matches the current page id, so the first row is highlighted by
        // default. If several items share the id, the last one wins; for example, page ids [1,5,5]
        // with current id 5 give index 2.
        int selectedItemIndex = 0;
        itemNames = new ArrayList<>();
        // Names are added in navItems order, so a list position is also an index into navItems,
        // which onItemClick relies on.
        for (int i = 0; i < navItems.size(); i++) {
            PbMainNavigatorItem navItem = navItems.get(i);
            itemNames.add(navItem.mItemName);
            if (mPageId == navItem.mPageId) {
                selectedItemIndex = i;
            }
        }
        adapter = new PbNameMiddleAdapter(this, itemNames);
        adapter.setSelection(selectedItemIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        adapter.setSelection(position);
        adapter.notifyDataSetChanged();
        // The stored value is the item's page id, not the row position, so the choice keeps its
        // meaning if the list order changes.
        PbMainNavgatorManager.getInstance().setFirstEnterPageId(navItems.get(position).mPageId);
        finish();
    }
}
