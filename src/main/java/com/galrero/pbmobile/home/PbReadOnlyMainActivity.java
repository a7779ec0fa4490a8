/*
 * Runs the main screen in browse-only mode. A bottom tab bar is built from the level-0 navigator
 * configuration, or from five built-in tabs. Only page ids 700001 and 900001, or a tab whose URL
 * matches the H5 home page URL, open the read-only home fragment; every other tab gets a
 * non-cancelable dialog. onPreCreated builds the tab list and then the views, and onResume and
 * onBottomPanelClick map the page id through readOnlyPageId and swap fragments, each cached per
 * tab page id and tagged with its class name. The back key and a -1 tab share a
 * press-twice-within-2000-ms exit rule.
 */
package com.galrero.pbmobile.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbWoDeHangQingFragment;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Receives tab taps through BottomPanelCallback; mCurrentFragment and mCurrentPageID are the
 * shared state that every switch reads and updates.
 */
public class PbReadOnlyMainActivity extends PbBaseActivity implements PbBottomMenuPanel.BottomPanelCallback
{
    private static final String TAG = "PbReadOnlyMainActivity";

    /**
     * Fragment now visible in flayout_content_main; null until the first switch, which makes
     * switchFragment add it without hiding anything.
     */
    protected Fragment mCurrentFragment = null;
    protected FragmentManager mFragmentMgr;
    /**
     * Keyed by the tab's own page id, not the remapped one, so two tabs that both map to the home
     * fragment each get their own instance.
     */
    protected SparseArray<Fragment> fragmentsMap;
    protected LinearLayout mllayout_bottompanel;
    protected PbBottomMenuPanel mPbBottomMenuPanel;
    protected RelativeLayout mConnectStateLayout;
    /**
     * Bottom panel height in pixels; stays 0 until the first global layout pass fills it in.
     */
    protected int bottomPanel_position_offset = 0;
    /**
     * Page id of the selected tab; onResume re-checks this tab's button and picks the fragment
     * from it.
     */
    public int mCurrentPageID = 0;
    protected ArrayList<PbMainNavigatorItem> mNavMenuList;
    protected Context mContext;
    /**
     * Position of the default tab in mNavMenuList, stored in the navigator model.
     */
    protected int mDefaultItemIndex = 0;
    protected ImageView mIv_status;
    /**
     * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long lastBackPressTime;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_MAIN);
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initViews looks up views in it.
        setContentView(R.layout.pb_activity_main);
        // The bottom panel built in initViews uses this context, so it has to be assigned
        // first.
        mContext = getApplicationContext();
        mFragmentMgr = getSupportFragmentManager();
        fragmentsMap = new SparseArray<Fragment>();

        // In modular SDK mode, startup loading is marked finished once this screen is being
        // created.
        if(PbSDKModular.getInstance().isModularBoolean()){
            PbSDKModular.getInstance().isStartLoadingFinish = true;
        }

        // Builds mNavMenuList and mCurrentPageID. This must run before initViews, which
        // creates the bottom panel from that list.
        initNavMenuList();
        initViews();

        initViewColors();
    }

    /**
     * Applies theme colours by Pb colour id to the connection-state bar, its two divider lines and
     * its text.
     */
    public void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_hq_connect_state, "c_8_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_hq_connect_state, "c_1_4");
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // one that first created the activity.
        setIntent(intent);
    }

    /**
     * Fills mNavMenuList and picks the start tab, then registers the list as a level-0 model.
     * Example: a configured list [600002, 803000, 801000] with default 0 first picks 600002, then
     * the skip loop moves to index 1 and page 803000.
     */
    private void initNavMenuList() {

        mNavMenuList = new ArrayList<PbMainNavigatorItem>();

        PbMainNavigator mainNavMenus = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        // The items are copied into a new list, so adding to or removing from mNavMenuList leaves
        // the configured array alone.
        if (null != mainNavMenus && null != mainNavMenus.mNavigatorArray) {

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

        if (null != mainNavMenus) {

            mDefaultItemIndex = mainNavMenus.mDefaultItem;

            // An out-of-range default, such as 7 with five tabs, sets the index to 1 while the
            // page id is read from index 0.
            if (mDefaultItemIndex < 0 || mDefaultItemIndex >= mNavMenuList.size()) {
                mDefaultItemIndex = 1;
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex - 1).mPageId;
            } else {
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
            }

        } else {
            // With no navigator the list is the five built-in tabs, so the page id read from index
            // 0 is 900001.
            mDefaultItemIndex = 1;
            mCurrentPageID = mNavMenuList.get(mDefaultItemIndex - 1).mPageId;
        }

        // Page 600002 is not kept as the start tab: the first item with another id replaces it,
        // and if every item is 600002 the choice stays.
        if(mCurrentPageID == 600002){
            for(int i = 0; i< mNavMenuList.size(); i++){
                if(mNavMenuList.get(i).mPageId != 600002){
                    mDefaultItemIndex = i;
                    mCurrentPageID = mNavMenuList.get(i).mPageId;
                    break;
                }
            }
        }


        PbMainNavigatorModel model = new PbMainNavigatorModel();
        model.mDefaultItemIndex = mDefaultItemIndex;
        model.mLevel = 0;
        model.setNavMenuList(mNavMenuList);
        // The model is appended, not replaced, so each run of this method adds one more entry to
        // mNavigatorModelList.
        PbMainNavgatorManager.getInstance().mNavigatorModelList.add(model);

        // The final start page is the manager's first-choice item, overriding the id picked above;
        // the index stored in the model stays as chosen.
        PbMainNavigatorItem firstNav = PbMainNavgatorManager.getInstance().getFirstChoiceNavigatorItem();
        mCurrentPageID = firstNav.mPageId;
    }

    /**
     * Needs mContext and mNavMenuList set first, since the bottom panel is built from both; also
     * hides the connection-state bar when the layout has one.
     */
    private void initViews() {
        mllayout_bottompanel = (LinearLayout) this.findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams llayout_lp_bottom_panel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mPbBottomMenuPanel = new PbBottomMenuPanel(mContext, null, mNavMenuList);
        mllayout_bottompanel.addView(mPbBottomMenuPanel, llayout_lp_bottom_panel);
        mPbBottomMenuPanel.setBottomCallback(this);
        // Checks the first button for now; onResume later checks the button for mCurrentPageID.
        mPbBottomMenuPanel.defaultBtnChecked(0);

        mIv_status = (ImageView) this.findViewById(R.id.iv_status_occupant);

        mConnectStateLayout = ((RelativeLayout) this.findViewById(R.id.rl_hq_connect_state));
        if(null != mConnectStateLayout)
        {
            mConnectStateLayout.setVisibility(View.GONE);
        }

        // The panel height is only known after layout, so a one-shot listener reads it and then
        // unregisters itself so later layouts do not run it again.
        mllayout_bottompanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    mllayout_bottompanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mllayout_bottompanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                bottomPanel_position_offset = mllayout_bottompanel.getHeight();//此处获取的重载后的高度
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the current tab is re-checked, the status bar restyled and its fragment
        // shown; switchFragment makes no transaction if a fragment of the same class is already
        // showing.
        mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
        updateStatusBar();

        int pageID = mCurrentPageID;
        // A tab whose URL is the H5 home page URL maps to 900001, so it also gets the read-only
        // home; the cache key below stays the unmapped pageID.
        switch (readOnlyPageId(pageID)) {
            case 700001:
            {
                PbReadOnlyHomeFragment mFragment = (PbReadOnlyHomeFragment) getOrCreateFragment(pageID, PbReadOnlyHomeFragment.class);
                mFragment.setPagerId(700001);
                switchFragment(this.mCurrentFragment, mFragment, null);
            }
                break;
            case 900001:
            {
                PbReadOnlyHomeFragment mFragment = (PbReadOnlyHomeFragment) getOrCreateFragment(pageID, PbReadOnlyHomeFragment.class);
                mFragment.setPagerId(900001);
                switchFragment(this.mCurrentFragment, mFragment, null);
            }
                break;
            // Any other start page cannot be used in browse-only mode, so a dialog that cannot be
            // cancelled, with a confirm button that does nothing, is shown instead of a fragment.
            default:
                PbAlertDialog dialog = new PbAlertDialog(this).builder()
                        .setTitle("提示")
                        .setMsg("仅浏览模式下无法使用该功能，请重启APP并同意隐私政策后再使用。")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                dialog.show();
                break;

        }
    }

    /**
     * A tab that names the H5 home url (the white-label home tab) shows the read-only home here.
     */
    private int readOnlyPageId(int pageId) {
        // Returns 900001 when any item with this id has a URL equal to the H5 home URL; otherwise
        // pageId comes back unchanged, e.g. 803000 with a null URL stays 803000.
        for (PbMainNavigatorItem item : mNavMenuList) {
            if (item.mPageId == pageId && item.mURL != null && item.mURL.equals(PbGlobalData.getInstance().getH5HomepageUrl())) {
                return 900001;
            }
        }
        return pageId;
    }

    /**
     * Returns the cached fragment for pagerId, or creates one with objectClass's no-arg
     * constructor and caches it; if creation throws, the trace is printed, nothing is cached and
     * null is returned.
     */
    private Fragment getOrCreateFragment(int pagerId, Class objectClass) {
        Fragment fragment = fragmentsMap.get(pagerId);
        if (null == fragment && objectClass != null) {
            try {
                fragment = (Fragment) objectClass.newInstance();
                fragmentsMap.put(pagerId, fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return fragment;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * A tab with page id -1 acts as the back key, home tabs switch fragment, and any other tab
     * shows the browse-only dialog.
     */
    @Override
    public void onBottomPanelClick(PbMainNavigatorItem gotoNavItem) {

        Fragment mFragment;

        // Same exit rule as onKeyDown: with lastBackPressTime 0, a tap at 10000 ms shows the hint;
        // a second at 11500 ms is within 2000 ms and exits; one at 12500 ms shows the hint again.
        if(gotoNavItem.mPageId == -1){
            if(PbSDKModular.getInstance().isModularBoolean()){
                onBackPressed();
                return;
            }
            else if(System.currentTimeMillis() - lastBackPressTime > 2000){
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(PbReadOnlyMainActivity.this,PbSDKModular.getInstance().getHint(),Toast.LENGTH_LONG).show();
            }else{
                PbActivityStack.getInstance().AppExit(false);
            }
            return;
        }

        switch (readOnlyPageId(gotoNavItem.mPageId)) {
            case 700001:
            case 900001:
            {
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_HOMEPAGE");
                // mCurrentPageID keeps the tab's own id, not the mapped 900001, so the checked
                // button and the cache key stay tied to that tab.
                mCurrentPageID = gotoNavItem.mPageId;
                mFragment = (PbReadOnlyHomeFragment) getOrCreateFragment(gotoNavItem.mPageId, PbReadOnlyHomeFragment.class);
                ((PbReadOnlyHomeFragment)mFragment).setPagerId(readOnlyPageId(gotoNavItem.mPageId));
                switchFragment(this.mCurrentFragment, mFragment, null);
            }
                break;



            default:
                PbAlertDialog dialog = new PbAlertDialog(this).builder()
                        .setTitle("提示")
                        .setMsg("仅浏览模式下无法使用该功能，请重启APP并同意隐私政策后再使用。")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                dialog.show();
                // Re-checks the button of the page still shown, since the tapped page was not
                // opened.
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the default handler: modular mode delegates to onBackPressed;
        // otherwise a first press shows the SDK hint and a second within 2000 ms calls
        // AppExit(false).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(PbSDKModular.getInstance().isModularBoolean()){
                onBackPressed();
                return true;
            }
            else if(System.currentTimeMillis() - lastBackPressTime > 2000){
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(PbReadOnlyMainActivity.this,PbSDKModular.getInstance().getHint(),Toast.LENGTH_LONG).show();
            }else{
                PbActivityStack.getInstance().AppExit(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results go straight to the current fragment when it is a PbH5ComNoNativeTitleFragment,
        // PbWoDeHangQingFragment or PbQiHuoFragment; otherwise the base handling runs and the
        // result is also passed, with mBaseHandler, to the PrideRex proxy when the factory returns
        // one.
        if(mCurrentFragment != null && mCurrentFragment instanceof PbH5ComNoNativeTitleFragment){
            mCurrentFragment.onActivityResult(requestCode, resultCode, intent);
        }
        else if((mCurrentFragment != null && mCurrentFragment instanceof PbWoDeHangQingFragment) || mCurrentFragment instanceof PbQiHuoFragment){
            mCurrentFragment.onActivityResult(requestCode, resultCode, intent);
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);

            PbPrideRexManagerInterface mPbBasePrideRexManager = new PbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
            if (mPbBasePrideRexManager != null) {
                mPbBasePrideRexManager.onActivityResult(requestCode, resultCode, intent, mBaseHandler, this);
            }
        }
    }



    /**
     * Hides fromFragment and shows or adds toFragment in flayout_content_main under its class name
     * tag; with no current fragment it hands off to showFragment.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundle) {

        if (fromFragment == null) {
            showFragment(R.id.flayout_content_main, toFragment);
            mCurrentFragment = toFragment;
            PbLog.e(TAG, "mCurrentFragment = toFragment");
            return;
        }

        if (this.mFragmentMgr == null) {
            this.mFragmentMgr = this.getSupportFragmentManager();
        }

        String fromTag = fromFragment.getClass().getName();
        String toTag = toFragment.getClass().getName();
        PbLog.d(TAG, "fromTag：" + fromTag);
        PbLog.d(TAG, "toTag：" + "  " + toTag);

        // Tags are class names, so any two fragments of the same class count as the same and no
        // transaction is made.
        if (fromTag.equalsIgnoreCase(toTag)) {
            return;
        }
        // Extra arguments are merged into toFragment's existing argument Bundle.
        if (bundle != null && !bundle.isEmpty()) {
            toFragment.getArguments().putAll(bundle);
        }

        FragmentTransaction transaction = this.mFragmentMgr.beginTransaction();
        try {
            // Runs earlier commits now so isAdded and findFragmentByTag below see them; any
            // exception here is ignored.
            mFragmentMgr.executePendingTransactions();
        } catch (Exception e) {

        }

        if (!toFragment.isAdded()) {
            // Another instance already registered under this tag is removed in the same
            // transaction, so the tag points only at toFragment.
            Fragment f = this.mFragmentMgr.findFragmentByTag(toTag);
            if (f != null) {
                transaction.remove(f);
            }
            transaction.hide(fromFragment).add(R.id.flayout_content_main, toFragment, toTag);
        } else {
            transaction.hide(fromFragment).show(toFragment);
        }
        mCurrentFragment = toFragment;
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after state
        // is saved; the change can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the fragment if already added, otherwise adds it to container id under its class name
     * tag; either way it becomes current.
     */
    private void showFragment(int id, Fragment fragment) {
        if (this.mFragmentMgr == null) {
            this.mFragmentMgr = this.getSupportFragmentManager();
        }

        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = this.mFragmentMgr.beginTransaction();

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(id, fragment, tag);
        }

        mCurrentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes whatever fragment is registered under fragmentToRemove's class name tag, which may
     * be another instance of the same class; null input is ignored.
     */
    private void removeFragment(Fragment fragmentToRemove) {
        if (null == fragmentToRemove) {
            return;
        }
        if (this.mFragmentMgr == null) {
            this.mFragmentMgr = this.getSupportFragmentManager();
        }

        String tag = fragmentToRemove.getClass().getName();
        PbLog.i(TAG, "removeFragment-->> " + tag);

        FragmentTransaction transaction = this.mFragmentMgr.beginTransaction();
        Fragment f = this.mFragmentMgr.findFragmentByTag(tag);
        if (null != f) {
            transaction.remove(f);
        }
        transaction.commitAllowingStateLoss();
    }

    private void updateStatusBar() {
        // Pages 500001, 700001, 705001 and 790100 get the translucent call without a colour; every
        // other page gets the theme's default status and navigation bar colour.
        switch (mCurrentPageID) {

            case 500001:
            case 700001:
            case 705001:
            case 790100:
                mSystemBarEngine.setStatusBarTranslucentOrNot(true, mIv_status, false);
                break;
            default:
                mSystemBarEngine.setStatusBarTranslucentOrNot(true, mIv_status, true, PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
                break;
        }
    }
}
