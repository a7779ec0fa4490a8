/*
 * Hosts a "my quotes" screen: a tab strip built from the user's saved quote entries, where each
 * tab shows a market-specific child fragment in one container. onStart reloads the entries from
 * PbMineHQDataManager, and restoreSelection (run from onStart when visible and when the fragment
 * is shown again) rebuilds the tabs and re-dispatches the selected tab unless the entry remembered
 * on leaving is still at that position. processTitleClick maps an entry's hqType to one proc
 * method, which finds the entry's position in that market's default list and then creates, reuses
 * or re-shows a cached child through the child FragmentManager. When hqType changes, the previous
 * child is removed and its cached reference cleared. Activity results, drawer and sliding-menu
 * requests, and push re-subscription go to the current child.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * 我的行情
 */
public class PbWoDeHangQingFragment extends PbHQBaseFragment implements View.OnClickListener, PbAutoRefreshHqWithNetworkInter {

    /**
     * Inflated layout; also walked by onThemeChanged to re-apply the theme.
     */
    private View rootView;

    /**
     * Rebuilt from hqModels on every setupTabs call, one tab per entry in list order.
     */
    private PbTabLayout tabLayout;
    /**
     * User's saved entries in tab order. A last entry with footer set acts as a settings tab
     * rather than a market, and a list whose first entry is a footer is shown like an empty one.
     */
    private List<PbMineHQModel> hqModels;
    private ImageView addButton;
    private FrameLayout childContainer;

    //我的行情子菜单的当前按照市场的类别区分后的索引
    private int marketIndex = 0;

    /**
     * Position in hqModels of the selected tab; reset to 0 whenever it is past the end of the
     * list.
     */
    private int tabIndex = 0;

    /**
     * hqType of the last dispatched entry, -1 before the first; processTitleClick compares against
     * it to decide whether the old child must be removed.
     */
    private int lastHqType = -1;

    /**
     * One cached child per market family. Each is created lazily by its proc method and set back
     * to null by clearFragmentRef after the type moves away, so the next visit builds a new
     * instance.
     */
    private PbQiHuoFragment qiHuoFragment;
    private PbWaiPanFragment waiPanFragment;
    private PbWaiPanDelayFragment waiPanDelayFragment;
    private PbGuPiaoFragment guPiaoFragment;
    private PbGuiJinShuFragment guiJinShuFragment;
    /**
     * Shared by hqType 2, 7 and 12, so switching among those three keeps the same instance.
     */
    public PbNewQiQuanFragment mQQFrag;
    private PbXianHuoFragment xianHuoFragment;
    private PbBankFragment bankFragment;
    /**
     * Child currently shown in fl_childfragment, null until the first dispatch; only
     * switchFragment and addOrShowFragment assign it.
     */
    public Fragment mCurrentChildFragment;

    @Override
    public void addChildView() {
        // The layout is not attached to a parent at inflate time; it is added to mflContent only
        // after findViews has wired the views.
        rootView = View.inflate(mActivity, R.layout.pb_hq_wodehangqing_fragment, null);
        findViews();
        mflContent.addView(rootView);
    }

    /**
     * Returns the entry under the selected tab, or null when no entries are loaded.
     */
    public PbMineHQModel getCurrentItem() {
        if (hqModels != null && !hqModels.isEmpty()) {
            return hqModels.get(tabIndex);
        }
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        mPagerId = 801600;
        // loadUserSettings clears and refills this list in place, so it relies on the list having
        // been created here.
        hqModels = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Only the add button, which is visible just when there are no market tabs, opens the
        // settings page here.
        if (v.getId() == R.id.iv_wdhq_add) {
            openHeadSettings();
        }
    }

    private void findViews() {
        tabLayout = rootView.findViewById(R.id.pb_tabs_layout);
        addButton = rootView.findViewById(R.id.iv_wdhq_add);
        childContainer = rootView.findViewById(R.id.fl_childfragment);
        addButton.setOnClickListener(this);
    }

    /**
     * Tab labels come from each entry's shortName in list order. Example: with 3 entries and
     * tabIndex 5, tabIndex becomes 0 and the first tab is selected.
     */
    private void setupTabs() {
        ArrayList<String> tabNames = new ArrayList<>();
        for (int i = 0; i < hqModels.size(); i++) {
            tabNames.add(hqModels.get(i).shortName);
        }
        if (tabIndex >= tabNames.size()) {
            tabIndex = 0;
        }
        // Selection callbacks go through onTabSelected, so tapping the tab that is already
        // selected does nothing.
        tabLayout.addTabLayout(tabNames, R.layout.pb_normal_fragment_group_tab_item, (tab, index) -> onTabSelected(tab, index), tabIndex);
        updateContentVisibility();
    }

    private void onTabSelected(TabLayout.Tab tab, int index) {
        if (tabIndex != index) {
            selectTab(index);
        }
    }

    /**
     * No entries, or only the footer entry, leaves just the add button visible. Otherwise the tabs
     * and the child container are shown and the add button is hidden.
     */
    private void updateContentVisibility() {
        if (hqModels == null || hqModels.isEmpty() || hqModels.get(0).footer) {
            addButton.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            childContainer.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            childContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Results go to the current child only; the base class sees them only while no child exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentChildFragment != null) {
            mCurrentChildFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectTab(int index) {
        // A footer entry counts only when it is the last one. Example: 4 entries with the last
        // marked footer, index 3 opens settings and leaves tabIndex on the market tab that was
        // selected.
        if (hqModels.size() - 1 == index && hqModels.get(index).footer) {
            openHeadSettings();
        } else {
            processTitleClick(index);
        }
    }

    /**
     * Entry at tabIndex, recorded when leaving the screen (settings page, pause, hide).
     * restoreSelection compares its id with the entry at tabIndex after the list is reloaded.
     */
    private PbMineHQModel pendingModel = null;

    /**
     * Recording the current entry lets restoreSelection keep the same child if the settings page
     * leaves that position unchanged. The page is started with startActivity, so changes come back
     * through the reload in onStart, not through onActivityResult.
     */
    private void openHeadSettings() {
        if (tabLayout != null) {
            pendingModel = getModelAt(tabIndex);
        }
        Intent headSettingsPage = new Intent(getActivity(), PbMyHqHeadSettingActivity.class);
        startActivity(headSettingsPage);
    }

    /**
     * Child that was current when hqType changed; kept from processTitleClick until
     * clearFragmentRef removes it.
     */
    Fragment previousFragment = null;
    /**
     * The type codes mirror the switch in processTitleClick. Example: leaving type 7 nulls
     * mQQFrag. An unknown type still removes the fragment but clears no field. Nothing happens
     * when no previous child was recorded.
     */
    private void clearFragmentRef(int type) {
        if (previousFragment != null) {
            removeFragment(previousFragment);
            previousFragment = null;
            switch (type) {
                case 5:
                    guiJinShuFragment = null;
                    break;
                case 1:
                    qiHuoFragment = null;
                    break;
                case 14:
                    waiPanDelayFragment = null;
                    break;
                case 4:
                    xianHuoFragment = null;
                    break;
                case 3:
                    waiPanFragment = null;
                    break;
                case 2:
                case 7:
                case 12:
                    mQQFrag = null;
                    break;
                case 0:
                    guPiaoFragment = null;
                    break;
                case 11:
                    bankFragment = null;
                    break;
                default:
                    break;
            }
        }
    }

    public void processTitleClick(int index) {
        // Out-of-range indexes return before anything changes, including the header label.
        if (index >= hqModels.size() || index < 0) {
            return;
        }
        showOrHidePublicHeaderLeftTV(View.INVISIBLE);

        // tabIndex moves before the footer check, so a footer position is still remembered as
        // selected.
        tabIndex = index;
        PbMineHQModel headSetModel = hqModels.get(index);

        if (headSetModel == null || headSetModel.footer) {
            return;
        }

        int hqType = headSetModel.hqType;
        boolean needClear = false;
        int clearType = -1;
        // Captured before the proc call, because a successful switch replaces
        // mCurrentChildFragment.
        if (hqType != lastHqType && mCurrentChildFragment != null) {
            previousFragment = mCurrentChildFragment;
            clearType = lastHqType;
            needClear = true;
        }

        // Updated before dispatch, so even an unknown type, which shows nothing, becomes the type
        // compared against next time.
        lastHqType = hqType;

        switch (hqType) {
            case 1:
                procQH(headSetModel);
                break;
            case 3:
                procWP(headSetModel);
                break;
            case 14:
                procWPDelay(headSetModel);
                break;
            case 5:
                procGJS(headSetModel);
                break;
            case 4:
                procXH(headSetModel);
                break;
            case 11:
                procBank(headSetModel);
                break;
            case 0:
                procGP(headSetModel);
                break;
            case 2:
            case 7:
            case 12:
                procQQ();
                break;
            default:
                break;
        }

        // Removal happens only if the proc call really switched children. A proc method that
        // returns early on an empty default list leaves the old child current, and it is kept.
        if (needClear && previousFragment != mCurrentChildFragment) {
            clearFragmentRef(clearType);
        }
    }

    /**
     * The entry's id is looked up in the default futures list, and its position becomes
     * marketIndex (0 if not found). Example: a match at items[2] gives 2. Then one of three cases:
     * no instance means create, configure and show; a visible one gets the click forwarded; a
     * hidden one is moved to that page first, then shown.
     */
    public void procQH(PbMineHQModel headSetModel) {
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getDefaultMarketQH();
        if (items == null || items.isEmpty()) {
            return;
        }

        int tempIndex = 0;
        for (int j = 0; j < items.size(); j++) {
            if (headSetModel.id == items.get(j).id) {
                tempIndex = j;
                break;
            }
        }
        marketIndex = tempIndex;

        if (qiHuoFragment == null) {
            qiHuoFragment = new PbQiHuoFragment();
            qiHuoFragment.setFromMyHQ(true, this);
            qiHuoFragment.setMineHQCurrentIndex(marketIndex);
            showChildFragment(qiHuoFragment);
        } else {
            if (!qiHuoFragment.isHidden()) {
                qiHuoFragment.onMineHQTitleItemClick(marketIndex);
            } else {
                qiHuoFragment.showMineHQPageByIndex(marketIndex);
                showChildFragment(qiHuoFragment);
            }
        }
    }

    /**
     * Same three-case flow as procQH, against the default list from getDefaultMarketWP.
     */
    public void procWP(PbMineHQModel headSetModel) {
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getDefaultMarketWP();

        if (items == null || items.isEmpty()) {
            return;
        }

        int tempIndex = 0;
        for (int j = 0; j < items.size(); j++) {
            if (headSetModel.id == items.get(j).id) {
                tempIndex = j;
                break;
            }
        }
        marketIndex = tempIndex;

        if (waiPanFragment == null) {
            waiPanFragment = new PbWaiPanFragment();
            waiPanFragment.setFromMyHQ(true, this);
            waiPanFragment.setMineHQCurrentIndex(marketIndex);
            showChildFragment(waiPanFragment);
        } else {
            if (!waiPanFragment.isHidden()) {
                waiPanFragment.onMineHQTitleItemClick(marketIndex);
            } else {
                waiPanFragment.showMineHQPageByIndex(marketIndex);
                showChildFragment(waiPanFragment);
            }
        }
    }

    /**
     * Same flow, against the delayed list from getDefaultMarketWPDelay with its own cached
     * fragment.
     */
    public void procWPDelay(PbMineHQModel headSetModel) {
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getDefaultMarketWPDelay();

        if (items == null || items.isEmpty()) {
            return;
        }

        int tempIndex = 0;
        for (int j = 0; j < items.size(); j++) {
            if (headSetModel.id == items.get(j).id) {
                tempIndex = j;
                break;
            }
        }
        marketIndex = tempIndex;

        if (waiPanDelayFragment == null) {
            waiPanDelayFragment = new PbWaiPanDelayFragment();
            waiPanDelayFragment.setFromMyHQ(true, this);
            waiPanDelayFragment.setMineHQCurrentIndex(marketIndex);
            showChildFragment(waiPanDelayFragment);
        } else {
            if (!waiPanDelayFragment.isHidden()) {
                waiPanDelayFragment.onMineHQTitleItemClick(marketIndex);
            } else {
                waiPanDelayFragment.showMineHQPageByIndex(marketIndex);
                showChildFragment(waiPanDelayFragment);
            }
        }
    }

    /**
     * Same flow against getDefaultMarketGJS. This child is set up with setFromMyHQ(true) only,
     * without a reference to this host.
     */
    public void procGJS(PbMineHQModel headSetModel) {
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getDefaultMarketGJS();

        if (items == null || items.isEmpty()) {
            return;
        }

        int tempIndex = 0;
        for (int j = 0; j < items.size(); j++) {
            if (headSetModel.id == items.get(j).id) {
                tempIndex = j;
                break;
            }
        }
        marketIndex = tempIndex;

        if (guiJinShuFragment == null) {
            guiJinShuFragment = new PbGuiJinShuFragment();
            guiJinShuFragment.setFromMyHQ(true);
            guiJinShuFragment.setMineHQCurrentIndex(marketIndex);
            showChildFragment(guiJinShuFragment);
        } else {
            if (!guiJinShuFragment.isHidden()) {
                guiJinShuFragment.onMineHQTitleItemClick(marketIndex);
            } else {
                guiJinShuFragment.showMineHQPageByIndex(marketIndex);
                showChildFragment(guiJinShuFragment);
            }
        }
    }

    /**
     * Same flow against getDefaultMarketXH. Like the GJS child, it receives no host reference.
     */
    public void procXH(PbMineHQModel headSetModel) {
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getDefaultMarketXH();

        if (items == null || items.isEmpty()) {
            return;
        }

        int tempIndex = 0;
        for (int j = 0; j < items.size(); j++) {
            if (headSetModel.id == items.get(j).id) {
                tempIndex = j;
                break;
            }
        }
        marketIndex = tempIndex;

        if (xianHuoFragment == null) {
            xianHuoFragment = new PbXianHuoFragment();
            xianHuoFragment.setFromMyHQ(true);
            xianHuoFragment.setMineHQCurrentIndex(marketIndex);
            showChildFragment(xianHuoFragment);
        } else {
            if (!xianHuoFragment.isHidden()) {
                xianHuoFragment.onMineHQTitleItemClick(marketIndex);
            } else {
                xianHuoFragment.showMineHQPageByIndex(marketIndex);
                showChildFragment(xianHuoFragment);
            }
        }
    }

    /**
     * Same flow against getDefaultMarketBank, with the host passed into setFromMyHQ.
     */
    public void procBank(PbMineHQModel headSetModel) {
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getDefaultMarketBank();

        if (items == null || items.isEmpty()) {
            return;
        }

        int tempIndex = 0;
        for (int j = 0; j < items.size(); j++) {
            if (headSetModel.id == items.get(j).id) {
                tempIndex = j;
                break;
            }
        }
        marketIndex = tempIndex;

        if (bankFragment == null) {
            bankFragment = new PbBankFragment();
            bankFragment.setFromMyHQ(true, this);
            bankFragment.setMineHQCurrentIndex(marketIndex);
            showChildFragment(bankFragment);
        } else {
            if (!bankFragment.isHidden()) {
                bankFragment.onMineHQTitleItemClick(marketIndex);
            } else {
                bankFragment.showMineHQPageByIndex(marketIndex);
                showChildFragment(bankFragment);
            }
        }
    }

    /**
     * Same flow against getDefaultMarketGP. This child is one of the three that getHQTableItemMap
     * and slidingMenuItemChange forward to.
     */
    public void procGP(PbMineHQModel headSetModel) {
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getDefaultMarketGP();

        if (items == null || items.isEmpty()) {
            return;
        }

        int tempIndex = 0;
        for (int j = 0; j < items.size(); j++) {
            if (headSetModel.id == items.get(j).id) {
                tempIndex = j;
                break;
            }
        }
        marketIndex = tempIndex;

        if (guPiaoFragment == null) {
            guPiaoFragment = new PbGuPiaoFragment();
            guPiaoFragment.setFromMyHQ(true, this);
            guPiaoFragment.setMineHQCurrentIndex(marketIndex);
            showChildFragment(guPiaoFragment);
        } else {
            if (!guPiaoFragment.isHidden()) {
                guPiaoFragment.onMineHQTitleItemClick(marketIndex);
            } else {
                guPiaoFragment.showMineHQPageByIndex(marketIndex);
                showChildFragment(guPiaoFragment);
            }
        }
    }

    /**
     * No per-entry lookup: marketIndex is reset to 0, and the single instance is created once and
     * then shown each time without a page index.
     */
    public void procQQ() {
        marketIndex = 0;
        if (mQQFrag == null) {
            mQQFrag = new PbNewQiQuanFragment();
            mQQFrag.setFromMyHQ(true);
        }
        showChildFragment(mQQFrag);
    }


    /**
     * This and the other quote-data callbacks below are empty, so this fragment does nothing with
     * detail, trend, K-line or push results.
     */
    @Override
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> aHQCodeInfos, int aErrorCount) {//行情详情数据回调
    }

    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> aHQCodeInfo, int aErrorCount) {//分时数据回调
    }

    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> aHQCodeInfo, int aErrorCount) {//热潮详情的数据回调
    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> aHQCodeInfo, int aErrorCount) {//k线数据回调
    }

    @Override
    protected void onHQDataPush(int aCodeType, int aNum, int aBatchID, int aErrorCount, JSONObject aHQCodeInfo) {

    }

    @Override
    protected void onHQDataAllReturn(int aCodeType, int aNum, int aBatchID, int aErrorCount, int aType, int aMsgID, long aAskSeq, int aSrcWinID, int aUserType, JSONObject aHQCodeInfo) {

    }

    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> aHQCodeInfo, int aCodeType, int aNum, int aErrorCount, JSONObject aHQCodeInfo2) {//行情推送
    }

    //弹出侧滑菜单中的内容
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        // Only futures, foreign-market and stock children provide table groups. Any other child,
        // or none, yields an empty map, which setMineHQMenuName treats as having no menu.
        HashMap<String, ArrayList<PbNameTableItem>> header = new HashMap<>();
        if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbQiHuoFragment) {
            header = ((PbQiHuoFragment) mCurrentChildFragment).getHQTableItemMap();

        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbWaiPanFragment) {
            header = ((PbWaiPanFragment) mCurrentChildFragment).getHQTableItemMap();

        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbGuPiaoFragment) {
            header = ((PbGuPiaoFragment) mCurrentChildFragment).getHQTableItemMap();
        }
        return header;
    }

    @Override
    protected void refreshSelfContractChange() {
    }

    @Override
    protected void refreshSelfGroupChange() {
    }

    @Override
    public void slidingMenuItemChange(String item) {
        super.slidingMenuItemChange(item);
        // After the base handling, the choice is passed to the same three child types that supply
        // getHQTableItemMap.
        if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbQiHuoFragment) {
            ((PbQiHuoFragment) mCurrentChildFragment).slidingMenuItemChange(item);

        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbWaiPanFragment) {
            ((PbWaiPanFragment) mCurrentChildFragment).slidingMenuItemChange(item);

        } else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbGuPiaoFragment) {
            ((PbGuPiaoFragment) mCurrentChildFragment).slidingMenuItemChange(item);
        }
    }

    @Override
    protected void setMineHQMenuName(String aMenuName) {
        // An empty or null name is ignored entirely, leaving label, drawer and mCurrentItem
        // unchanged.
        if (aMenuName == null || aMenuName.isEmpty()) {
            return;
        }
        // The left header label and drawer are enabled only when the current child offers more
        // than one table group. Example: a map of size 1 hides the label and locks the drawer
        // closed.
        if (hqModels == null || hqModels.isEmpty() || getHQTableItemMap() == null || getHQTableItemMap().size() <= 1) {
            showOrHidePublicHeaderLeftTV(View.INVISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            showOrHidePublicHeaderLeftTV(View.VISIBLE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // The label text and mCurrentItem are updated in both branches.
        updatePublicHeaderLeftTV(aMenuName);
        mCurrentItem = aMenuName;
    }

    @Override
    public void onStart() {
        // The list is reloaded on every start, but restoring waits while hidden; a hidden instance
        // restores later through onHiddenChanged(false).
        super.onStart();
        loadUserSettings();
        if (!isHidden()) {
            restoreSelection();
        }
    }


    private void loadUserSettings() {
        hqModels.clear();
        // Replaces the list contents in place, so references to hqModels stay valid.
        ArrayList<PbMineHQModel> items = PbMineHQDataManager.getInstance().getMineHQUserSettingInfos();
        hqModels.addAll(items);
    }

    /**
     * 刷新标签并恢复选中项
     */
    private void restoreSelection() {
        // The selection is settled first; setupTabs then rebuilds the tabs from the freshly loaded
        // hqModels with that tab selected.
        if (hqModels == null || hqModels.isEmpty() || tabIndex >= hqModels.size()) {
            // Covers a list that shrank while away, e.g. entries removed on the settings page.
            tabIndex = 0;
        }

        // If the entry now at tabIndex has the remembered id, only the tabs are rebuilt and the
        // current child stays as it is. Otherwise selection falls back to the first tab. Example:
        // the market at tab 2 was removed, the entry now at 2 has another id, and tab 0 is
        // dispatched.
        if (pendingModel != null && !hqModels.isEmpty()) {
            PbMineHQModel model = hqModels.get(tabIndex);
            if (model != null) {
                if (pendingModel.id == model.id) {
                    clearPendingModel();
                    setupTabs();
                    return;
                }
                tabIndex = 0;
            }
        }
        // Reached with no remembered entry or a mismatch, so the selected tab is both rebuilt and
        // dispatched to a child.
        clearPendingModel();
        setupTabs();
        // With an empty list only the add button shows, so there is nothing to dispatch.
        if (hqModels != null && !hqModels.isEmpty()) {
            processTitleClick(tabIndex);
        }
    }

    private void clearPendingModel() {
        // Cleared on every restore so an old snapshot cannot match a later reload.
        pendingModel = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The current child follows the host's visibility through its own show or hide
        // transaction.
        if (mCurrentChildFragment != null) {
            if (hidden) {
                showOrHideFragment(false, mCurrentChildFragment);
            } else {
                showOrHideFragment(true, mCurrentChildFragment);
            }
        }

        // On hide, the selected entry is remembered and the drawer closed. On show, selection is
        // restored from the list as it stands, without reloading it.
        if (hidden) {
            if (hqModels != null) {
                pendingModel = getModelAt(tabIndex);
            }
            closeDrawer();
        } else {
            restoreSelection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers the selection so the next restore can keep the same child when the entry is
        // unchanged.
        if (hqModels != null) {
            pendingModel = getModelAt(tabIndex);
        }
        closeDrawer();
    }

    private void closeDrawer() {
        // Only the left drawer is checked and closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Child fragment manager, fetched on first use by the transaction helpers.
     */
    FragmentManager fragmentManager;

    private void showChildFragment(Fragment toFragment) {
        // Every child goes into fl_childfragment, and no arguments bundle is passed.
        switchFragment(mCurrentChildFragment, toFragment, R.id.fl_childfragment, null);
    }

    private void switchFragment(Fragment fromFragment, Fragment toFragment, int id, Bundle bundle) {
        // The very first child has nothing to hide, so it is just added or shown.
        if (fromFragment == null) {
            addOrShowFragment(id, toFragment);
            mCurrentChildFragment = toFragment;
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        // Tags are class names, so two children of the same class count as the same target, and
        // the switch is skipped without changing mCurrentChildFragment.
        String fromTag = fromFragment.getClass().getName();
        String toTag = toFragment.getClass().getName();
        if (fromTag.equalsIgnoreCase(toTag)) {
            return;
        }
        if (bundle != null && !bundle.isEmpty()) {
            // Merges into the target's existing arguments, so a non-empty bundle needs the target
            // to already have arguments.
            toFragment.getArguments().putAll(bundle);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Runs earlier committed transactions so that isAdded below reflects them.
        fragmentManager.executePendingTransactions();
        // The old child is hidden, not removed; removal happens separately in clearFragmentRef
        // when the type changes.
        if (!toFragment.isAdded()) {
            transaction.hide(fromFragment).add(id, toFragment, toTag);
        } else {
            transaction.hide(fromFragment).show(toFragment);
        }
        mCurrentChildFragment = toFragment;
        // commitAllowingStateLoss lets the switch run even after state has been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Used only when no child is current; shows an already-added fragment instead of adding it
     * twice.
     */
    private void addOrShowFragment(int id, Fragment toFragment) {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        String toTag = toFragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (toFragment.isAdded()) {
            transaction.show(toFragment);
        } else {
            transaction.add(id, toFragment, toTag);
        }
        mCurrentChildFragment = toFragment;
        transaction.commitAllowingStateLoss();
    }

    private void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        // Looks the fragment up by the class-name tag used when it was added. If none is found, an
        // empty transaction is committed.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment execuFragment = fragmentManager.findFragmentByTag(tag);
        if (execuFragment != null) {
            transaction.remove(execuFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void showOrHideFragment(boolean isShow, Fragment fragment) {
        // Fragments never added to the manager are skipped, so hiding before the first dispatch is
        // a no-op.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (isShow) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private PbMineHQModel getModelAt(int index) {
        // Returns null for an index past the end, so remembered entries are null when the list is
        // empty.
        if (hqModels != null && index < hqModels.size()) {
            return hqModels.get(index);
        }
        return null;
    }

    @Override
    public void onThemeChanged() {
        // Theme is re-applied to every view under the root before the base colours are reset.
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        initBaseViewColors();
    }

    @Override
    public void requestHqPush() {
        // Only a child implementing the same interface can re-subscribe to quote pushes after the
        // network comes back.
        if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbAutoRefreshHqWithNetworkInter) {
            PbLog.d("我的行情==>网络连接恢复,重新订阅行情信息,当前fragment:" + mCurrentChildFragment);
            ((PbAutoRefreshHqWithNetworkInter) mCurrentChildFragment).requestHqPush();
        }
    }
}
