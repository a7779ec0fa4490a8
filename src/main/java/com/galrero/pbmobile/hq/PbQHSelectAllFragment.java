/*
 * Shows a list of contracts, filtered by two bottom-sheet pickers: one for the exchange and one
 * for a menu title. Picking in either dialog, and the message that onResume sends, all rebuild
 * mSearchResults from the configured market menus and their rules, then notify the adapter that
 * shares that list. The label texts and mCurrentPosition hold the current filter state between
 * these calls. Tapping a row first records matching search history. It then returns the contract
 * to the caller, opens a quote page, or stores it as the current option, depending on the
 * arguments and tradeMode. Theme colors are applied at creation and again on a local theme-change
 * broadcast.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbQHTradeSearchOptionListAdapter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbQHSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PbOnThemeChangedListener {

    /**
     * Message code that onResume sends to mHandler and that handleMessage turns into a rebuild.
     */
    protected final static int UPDATE_UI = 1;

    private View mRootView;
    private PbQHTradeSearchOptionListAdapter mAdapter;
    private ListView mListView;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced, and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<PbNameTableItem> mSearchResults;//所有品种名称
    /**
     * Flattened menus for the current exchange selection; rebuildSearchList refills them on each
     * call.
     */
    private ArrayList<PbCUserMarketMenu> mMenus;
    private Context mContext;
    private int mMenuCount = 0;
    /**
     * Index into mMarkets chosen in the exchange dialog; 0 is the all-market row, and for example
     * position 2 selects mMarkets.get(2), because the name list keeps the same indices.
     */
    public int mCurrentPosition = 0;
    /**
     * Selected menu title; the all-code string makes every menu match in rebuildSearchList.
     */
    public String mTitle = "";
    private String mKeyword = null;
    private TextView mMarketNameView;
    private TextView mDateView;
    private LinearLayout mMarketLayout;
    private LinearLayout mDateLayout;
    private PbBottomTargetListDialog mDialog;
    private PbSheetDialogSelectAdapter mDialogAdapter;
    private ArrayList<PbCUserMarket> mMarkets;
    /**
     * Entry 0 is the all-market label, and entry i (i ≥ 1) is mMarkets.get(i).mName.
     */
    private ArrayList<String> mMarketNames;
    private ArrayList<PbCodeInfo> mCodeInfos;
    private PbThemeChangeReceiver mThemeReceiver;
    private short mFlag = 0;
    private int mIndex = 0;
    /**
     * Set to 0 or 1 by OnCheckedChangeListeners just before a rebuild.
     */
    private byte quoteType = 0;
    /**
     * Read once, inverted, when the adapter is built in initListView, so setTrade must run before
     * initView to affect the adapter; onItemClick reads it on each tap.
     */
    private boolean tradeMode = false;//true，查询品种选择功能

    @Override
    public View initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qh_select_all_fragment, null);
        mContext = mActivity;

        // The list views must exist before applyThemeColors runs, and the lists must exist before
        // the first click or rebuild touches them.
        initLists();
        initMarketView();
        initDateView();
        initListView();
        applyThemeColors();
        // Defaults to the all-code title, so the first rebuild from onResume includes every menu.
        mTitle = mActivity.getResources().getString(R.string.IDS_Qhquicksearch_all_code);
        return mRootView;
    }

    /**
     * Maps each themed view to a theme color id; it runs at creation and again from
     * onThemeChanged, so a theme switch recolors without re-inflating.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.rl_qh_quick_search,
                "c_4_1");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.llayout_biaodi,
                "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_qh_jys,
                "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_biaodiname,
                "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.view_high1,
                "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.llayout_date,
                "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_qh_pz,
                "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_date,
                "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.view_high2,
                "c_4_14");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rebuild is not done here directly; the message goes through mHandler, which rebuilds
        // the list and notifies the adapter.
        Thread t = new Thread() {
            public void run() {
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        };
        t.start();
    }

    public void setTrade(boolean isTrade) {
        this.tradeMode = isTrade;
    }

    private void initLists() {
        mMarketNames = new ArrayList<String>();
        mCodeInfos = new ArrayList<PbCodeInfo>();

    }

    private void initListView() {
        // Only the first call finds the list view, starts the search-list load and attaches the
        // adapter.
        if (null == mListView) {
            mListView = (ListView) mRootView.findViewById(R.id.listView);
            try {
                // An InterruptedException is printed and setup continues, so the list view still
                // gets its listener and adapter.
                PbSearchManager.getInstance().initSearchListAsync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mListView.setOnItemClickListener(this);
            mSearchResults = new ArrayList<PbNameTableItem>();
            // Passes the mSearchResults reference, so later in-place rebuilds reach the adapter
            // without a new setAdapter call.
            mAdapter = new PbQHTradeSearchOptionListAdapter(mContext, mSearchResults, !tradeMode, true);
            mListView.setAdapter(mAdapter);
        }
    }


    private void initMarketView() {
        mMarketNameView = (TextView) mRootView.findViewById(R.id.tv_biaodiname);
        mMarketLayout = (LinearLayout) mRootView.findViewById(R.id.llayout_biaodi);
        mMarketLayout.setOnClickListener(this);
    }

    private void initDateView() {
        mDateView = (TextView) mRootView.findViewById(R.id.tv_date);
        mDateLayout = (LinearLayout) mRootView.findViewById(R.id.llayout_date);
        mDateLayout.setOnClickListener(this);
    }

    /**
     * Builds the titles shown in the title dialog. In all-market mode the list starts with the
     * all-code title, followed by the titles of markets from index 1 on, skipping the 812
     * configuration. Otherwise it takes the titles of mMarkets.get(position). Null titles are
     * dropped. For example, markets [m0, m1 with A and B, m2 with C] in all-market mode give
     * [all-code, A, B, C]. mMarkets must already be loaded.
     */
    private ArrayList<String> getMenuTitles(int position) {
        ArrayList<String> titleList = new ArrayList<String>();
        // The mode is decided from the visible label text, so that text acts as the filter state.
        if (mMarketNameView.getText().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.IDS_Qhquicksearch_all_market))) {
            titleList.add(mContext.getResources().getString(R.string.IDS_Qhquicksearch_all_code));
            for (int i = 1; i < mMarkets.size(); i++) {
                PbCUserMarket marketTemp = mMarkets.get(i);
                //跳过标识为812的交易所配置
                if (String.valueOf(812).equals(marketTemp.mIds)) {
                    continue;
                }
                ArrayList<PbCUserMarketMenu> menuList = marketTemp.getMarketMenuList();
                for (int j = 0; j < menuList.size(); j++) {
                    PbCUserMarketMenu menuTemp = menuList.get(j);
                    if (null != menuTemp.mTitle) {
                        titleList.add(menuTemp.mTitle);
                    }
                }
            }
        } else {
            PbCUserMarket marketFirst = mMarkets.get(position);
            ArrayList<PbCUserMarketMenu> menuList = marketFirst.getMarketMenuList();
            for (int j = 0; j < menuList.size(); j++) {
                PbCUserMarketMenu menuTemp = menuList.get(j);
                if (null != menuTemp.mTitle) {
                    titleList.add(menuTemp.mTitle);
                }
            }
        }
        return titleList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The name list is rebuilt on each open so that dialog positions match mMarkets indices;
        // if mMarkets is null, the previous names are kept.
        if (id == R.id.llayout_biaodi) {
            mDialog = new PbBottomTargetListDialog(mContext);
            mMarkets = PbFuturesConfigBean.getInstance().getSettingList();
            if (mMarkets != null) {
                mMarketNames.clear();
                mMarketNames.add(mContext.getResources().getString(R.string.IDS_Qhquicksearch_all_market));
                for (int i = 0; i < mMarkets.size(); i++) {
                    if (0 != i) {
                        PbCUserMarket marketTemp = mMarkets.get(i);
                        mMarketNames.add(marketTemp.mName);
                    }
                }
            }
            // The current label text is passed in so the adapter can compare it with each row.
            mDialogAdapter = new PbSheetDialogSelectAdapter(mContext, mMarketNames, mMarketNameView.getText());
            mDialog.setContent(mDialogAdapter);
            mDialog.setDialogCallback(marketCallback);
            mDialog.setTitle("交易所:");
            mDialog.show();
        } else if (id == R.id.llayout_date) {
            mDialog = new PbBottomTargetListDialog(mContext);
            // The title list depends on the exchange chosen earlier through mCurrentPosition and
            // the market label.
            mDialogAdapter = new PbSheetDialogSelectAdapter(mContext, getMenuTitles(mCurrentPosition), mDateView.getText());
            mDialog.setContent(mDialogAdapter);
            mDialog.setDialogCallback(titleCallback);
            mDialog.setTitle("品种:");
            mDialog.show();
        }
    }


    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // When preHandleMessage returns false, the message is dropped without a rebuild.
            if (!preHandleMessage(msg))
                return;
            if (msg.what == UPDATE_UI) {
                refreshList();
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The row position indexes mSearchResults directly, because the adapter shows that same
        // list.
        PbNameTableItem codeItem = mSearchResults.get(position);

        ArrayList<PbStockSearchDataItem> searchCodeArray = null;
        try {
            // If this is interrupted, searchCodeArray stays null and the history step is skipped.
            searchCodeArray = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (searchCodeArray != null) {
            for (int i = 0; i < searchCodeArray.size(); i++) {
                PbStockSearchDataItem recentItem = searchCodeArray.get(i);
                // A match needs either the same code regardless of market, or the same extcode
                // together with the same market, and the host must be a PbStockSearchActivity;
                // only the first match is added to history.
                if ((recentItem.code.equals(codeItem.ContractID) || (recentItem.extcode.equals(codeItem.ContractID)
                        && (recentItem.market == codeItem.MarketID)))
                        && mActivity instanceof PbStockSearchActivity) {
                    ((PbStockSearchActivity) mActivity).addToHistory(recentItem);
                    break;
                }
            }
        }
        // Without arguments, key stays empty and the non-result branch runs.
        Bundle bundle = getArguments();
        String key = "";
        if (bundle != null) {
            key = bundle.getString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
        }
        // The argument must hold its own key name as its value for the contract to be returned to
        // the caller.
        if (!TextUtils.isEmpty(key) && "MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(key)) {
            if (getActivity() != null) {
                Intent intent = new Intent();
                PbCodeInfo optionCode = new PbCodeInfo();
                optionCode.ContractName = codeItem.ContractName;
                optionCode.MarketID = codeItem.MarketID;
                optionCode.ContractID = codeItem.ContractID;
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("codeInfoKey", optionCode);
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                // Stays false when there is no current trade data.
                boolean canTrade = false;
                if (tradeData != null) {
                    canTrade = tradeData.isContractInTradeList(codeItem.MarketID, codeItem.ContractID);
                }
                bundle1.putBoolean("canTradeKey", canTrade);
                intent.putExtras(bundle1);
                // The caller receives result code 8886 with the codeInfoKey and canTradeKey
                // extras, and the host then finishes.
                getActivity().setResult(8886, intent);
                getActivity().finish();
            }
        } else {
            // Non-trade mode stops if the register page must be shown; otherwise it clears the
            // current stock array and sends market, code and groupflag through UI command 801001.
            if (!tradeMode) {
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001))
                    return;
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                Intent data = new Intent();
                data.putExtra("market", codeItem.MarketID);
                data.putExtra("code", codeItem.ContractID);
                data.putExtra("groupflag", codeItem.GroupFlag);
                PbUICommand uiCmd = new PbUICommand(801001, mActivity, data, false);
                PbUIManager.getInstance().execUICommand(uiCmd);
            } else {
                // Trade mode only stores the contract ID and market as the current option, then
                // closes the host.
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = codeItem.ContractID;
                codeInfo.MarketID = codeItem.MarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                mActivity.finish();
            }



        }

    }


    /**
     * Handles a pick in the exchange dialog. Position 0 means all markets; other positions index
     * mMarkets directly. The title is reset to all-code, so the new exchange first lists every
     * contract.
     */
    PbBottomTargetListDialog.DialogcallbackTarget marketCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            mCurrentPosition = position;
            if (null == mMarkets) {
                mMarkets = PbFuturesConfigBean.getInstance().getSettingList();
            }
            if (null == mSearchResults) {
                mSearchResults = new ArrayList<>();
            } else {
                mSearchResults.clear();
            }

            if (position == 0) {
                mMarketNameView.setText(mContext.getResources().getString(R.string.IDS_Qhquicksearch_all_market));
            } else {
                PbCUserMarket market = mMarkets.get(mCurrentPosition);
                mMarketNameView.setText(market.mName);
            }
            mTitle = mContext.getResources().getString(R.string.IDS_Qhquicksearch_all_code);
            mDateView.setText(mTitle);
            refreshList();
            mAdapter.notifyDataSetChanged();
        }
    };

    PbBottomTargetListDialog.DialogcallbackTarget titleCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            // Position indexes the list from getMenuTitles, so the market label and
            // mCurrentPosition must be unchanged since the dialog opened, or the wrong title would
            // be picked.
            mDateView.setText(getMenuTitles(mCurrentPosition).get(position));
            mTitle = getMenuTitles(mCurrentPosition).get(position);
            refreshList();
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Sets quoteType from the checked button, then rebuilds and redraws the list; any other button
     * id is ignored.
     */
    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_rengou) {
                // 点击认购的时候
                quoteType = 0;
                refreshList();
                mAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rb_rengu) {
                quoteType = 1;
                refreshList();
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    private void refreshList() {
        rebuildSearchList();
    }

    /**
     * Refills mSearchResults in three steps. It first gathers menus: every market except the 812
     * configuration in all-market mode, or only mMarkets.get(mCurrentPosition). It keeps the menus
     * whose title matches mTitle, or all of them when mTitle is all-code. It then appends the
     * name-table items of each usable rule.
     */
    private void rebuildSearchList() {
        mMenuCount = 0;
        // Loaded lazily, because the handler can rebuild before the exchange dialog has ever
        // opened.
        if (null == mMarkets) {
            mMarkets = PbFuturesConfigBean.getInstance().getSettingList();
        }

        if (null == mSearchResults) {
            mSearchResults = new ArrayList<>();
        } else {
            mSearchResults.clear();
        }
        // Unlike getMenuTitles, this loop starts at index 0, so menus of mMarkets.get(0) are
        // included here.
        if (mMarketNameView.getText().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.IDS_Qhquicksearch_all_market))) {
            if (null == mMenus) {
                mMenus = new ArrayList<PbCUserMarketMenu>();
            }
            mMenus.clear();
            if (null == mMarkets) {
                // With no market configuration, the results stay empty.
                return;
            } else {
                for (int j = 0; j < mMarkets.size(); j++) {
                    PbCUserMarket market = mMarkets.get(j);
                    //跳过标识为812的交易所配置
                    if (String.valueOf(812).equals(market.mIds)) {
                        continue;
                    }
                    ArrayList<PbCUserMarketMenu> menuList = market.getMarketMenuList();
                    mMenus.addAll(menuList);
                }
            }
        } else {
            PbCUserMarket market = mMarkets.get(mCurrentPosition);
            ArrayList<PbCUserMarketMenu> menuList = market.getMarketMenuList();
            mMenus.clear();
            for (int i = 0; i < menuList.size(); i++) {
                PbCUserMarketMenu menuTemp = menuList.get(i);
                mMenus.add(menuTemp);
            }
        }
        for (int i = 0; i < mMenus.size(); i++) {
            PbCUserMarketMenu menuTemp = mMenus.get(i);
            // Title matching ignores case.
            if (mTitle.equalsIgnoreCase(menuTemp.mTitle)
                    || mTitle.equalsIgnoreCase(mContext.getResources().getString(R.string.IDS_Qhquicksearch_all_code))) {
                for (PbCUserMarketMenuRule rule : menuTemp.mRules) {
                    // The rule's market string is parsed to a short; for example "0" gives 0,
                    // which fails the > 0 check, and the rule is skipped, as are virtual futures
                    // markets.
                    Short marketId = (short) PbSTD.StringToInt(rule.mMarketID);
                    if (marketId > 0 && !PbDataTools.isFutureVirtualContract(marketId)) {

                        // The category chooses the lookup: by code, by group, or the whole market.
                        // Other categories add nothing, and null arrays are skipped. Items are
                        // appended in menu and rule order, with no duplicate removal.
                        if (rule.mCategory.equalsIgnoreCase("MarketAndCode")) {
                            ArrayList<PbNameTableItem> nameTableArray = PbHQDataManager.getInstance().getNameTableArrayByCode(marketId, rule.mCode);
                            if (null != nameTableArray) {
                                mSearchResults.addAll(nameTableArray);
                            }
                        } else if (rule.mCategory.equalsIgnoreCase("MarketAndGroup")) {
                            ArrayList<PbNameTableItem> nameTableArray = PbHQDataManager.getInstance().getNameTableArrayByGroup(marketId, rule.mGroupCode);
                            if (null != nameTableArray) {
                                mSearchResults.addAll(nameTableArray);
                            }
                        } else if (rule.mCategory.equalsIgnoreCase("Market")) {
                            ArrayList<PbNameTableItem> nameTableArray = PbHQDataManager.getInstance().getNameTableArray(marketId);
                            if (null != nameTableArray) {
                                mSearchResults.addAll(nameTableArray);
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops any search work before the fragment is torn down.
        PbSearchManager.getInstance().exitSearching();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver lives from attach to detach, so theme changes reach the fragment even while
        // its view is not resumed.
        registerThemeReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterThemeReceiver();
    }

    private void registerThemeReceiver() {
        // The receiver is built with this fragment as its theme listener.
        mThemeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // Registers on the application context's local broadcast manager, and
        // unregisterThemeReceiver uses the same one.
        LocalBroadcastManager.getInstance(getActivity()
                .getApplicationContext()).registerReceiver(mThemeReceiver, intentFilter);
    }

    private void unregisterThemeReceiver() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(
                mThemeReceiver);
        // Cleared after unregistering; the next attach creates a new receiver.
        mThemeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // Re-applies the same color mapping used at creation to the current views.
        applyThemeColors();
    }
}
