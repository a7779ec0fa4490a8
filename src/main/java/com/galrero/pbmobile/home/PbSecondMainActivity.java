/*
 * Sets up the second-level main screen: a bottom tab bar built from the level-1 navigator
 * configuration, or five built-in tabs when none is configured, registered with
 * PbMainNavgatorManager as a level-1 model. onPreCreated builds the list before initViews creates
 * the panel, and getGotoPageInfo runs after both. mContext and the other fields come from
 * PbBaseMainActivity. Destroying the screen closes the HQ connection through the activity stack.
 */
package com.galrero.pbmobile.home;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSecondMainActivity extends PbBaseMainActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_activity_main_second);

        // The menu list must exist before initViews builds the bottom panel from it.
        initNavMenuList();
        initViews();
        getGotoPageInfo();

        initViewColors();
    }

    /**
     * Applies the same Pb colour ids as the read-only main screen to this layout's
     * connection-state bar, its dividers and its text.
     */
    @Override
    public void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_hq_connect_state, "c_8_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_hq_connect_state, "c_1_4");
    }

    /**
     * Follows the same selection steps as the level-0 list, but the skipped start page is 600001
     * and the out-of-range fallback depends on list size.
     */
    private void initNavMenuList() {

        mNavMenuList = new ArrayList<PbMainNavigatorItem>();
        // Level 1 is the second-level navigator, as opposed to level 0 used by the read-only main
        // screen.
        PbMainNavigator mainNavMenus = PbGlobalData.getInstance().getAppNavigatorByLevel(1);
        if(null != mainNavMenus && null != mainNavMenus.mNavigatorArray){

            mNavMenuList.addAll(mainNavMenus.mNavigatorArray);
        }
        // Default bottom menu when no navigator is configured
        if (mNavMenuList.isEmpty()) {

            PbMainNavigatorItem item1 = new PbMainNavigatorItem();
            item1.mPageId = 900001;
            item1.mItemName = "首页";
            item1.mJumpType = 0;
            item1.mImgNormal = "pb_tab_shouye_unselect";
            item1.mImgSelected = "pb_tab_shouye_select";
            mNavMenuList.add(item1);

            PbMainNavigatorItem item2 = new PbMainNavigatorItem();
            item2.mPageId = 803000;
            item2.mItemName = "自选";
            item2.mJumpType = 0;
            item2.mImgNormal = "pb_tab_zixuan_unselect";
            item2.mImgSelected = "pb_tab_zixuan_select";
            mNavMenuList.add(item2);

            PbMainNavigatorItem item3 = new PbMainNavigatorItem();
            item3.mPageId = 801000;
            item3.mItemName = "行情";
            item3.mJumpType = 0;
            item3.mImgNormal = "pb_tab_hangqing_unselect";
            item3.mImgSelected = "pb_tab_hangqing_select";
            mNavMenuList.add(item3);

            PbMainNavigatorItem item4 = new PbMainNavigatorItem();
            item4.mPageId = 902000;
            item4.mItemName = "交易";
            item4.mJumpType = 0;
            item4.mImgNormal = "pb_tab_jiaoyi_unselect";
            item4.mImgSelected = "pb_tab_jiaoyi_select";
            mNavMenuList.add(item4);

            PbMainNavigatorItem item5 = new PbMainNavigatorItem();
            item5.mPageId = 805001;
            item5.mItemName = "我的";
            item5.mJumpType = 0;
            item5.mImgNormal = "pb_tab_myself_unselect";
            item5.mImgSelected = "pb_tab_myself_select";
            mNavMenuList.add(item5);

        }

        if(null != mainNavMenus){

            mDefaultItemIndex = mainNavMenus.mDefaultItem;

            // An out-of-range or missing default falls back to the second item, index 1, or to the
            // only item when there is just one.
            if(mDefaultItemIndex < 0 || mDefaultItemIndex >= mNavMenuList.size()){
                mDefaultItemIndex = mNavMenuList.size() > 1 ? 1 : 0;
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
            }
            else{
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
            }

        }
        else{
            // Without a navigator the list is the five built-in tabs, so index 1 exists and
            // selects page 803000.
            mDefaultItemIndex = 1;
            mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
        }

        // A chosen page of 600001 is replaced by the first tab with any other id; e.g. [600001,
        // 801000] moves to index 1, page 801000. If every tab is 600001 the choice stays.
        if(mCurrentPageID == 600001){
            for(int i = 0; i< mNavMenuList.size(); i++){
                if(mNavMenuList.get(i).mPageId != 600001){
                    mDefaultItemIndex = i;
                    mCurrentPageID = mNavMenuList.get(i).mPageId;
                    break;
                }
            }
        }

        PbMainNavigatorModel model = new PbMainNavigatorModel();
        model.mDefaultItemIndex = mDefaultItemIndex;
        model.mLevel = 1;
        model.setNavMenuList(mNavMenuList);
        // Appended as a level-1 entry; each run adds one more model to mNavigatorModelList.
        PbMainNavgatorManager.getInstance().mNavigatorModelList.add(model);
    }

    /**
     * Unlike the read-only screen, the connection-state bar keeps its layout visibility here, and
     * its text view is kept in mConnectStateText.
     */
    private void initViews() {
        // 底部面板
        mllayout_bottompanel = (LinearLayout) this.findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams llayout_lp_bottom_panel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mPbBottomMenuPanel = new PbBottomMenuPanel(mContext, null, mNavMenuList);
        mllayout_bottompanel.addView(mPbBottomMenuPanel, llayout_lp_bottom_panel);
        mPbBottomMenuPanel.setBottomCallback(this);
        // Starts with the first button checked.
        mPbBottomMenuPanel.defaultBtnChecked(0);

        mConnectStateLayout = ((RelativeLayout) this.findViewById(R.id.rl_hq_connect_state));
        mConnectStateText = ((TextView) this.findViewById(R.id.tv_hq_connect_state));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Runs after the base teardown, so the HQ connection is closed each time this screen is
        // destroyed.
        PbActivityStack.getInstance().closeHQConnection();
    }
}
