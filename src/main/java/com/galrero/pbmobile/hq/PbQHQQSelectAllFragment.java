/*
 * Lets the user pick an entry from the biaodi groups, one of that group's dates and one of two
 * radio choices, then lists the matching option contracts and acts on the one tapped. initView
 * builds the views and loads the groups from PbHQDataManager. loadContracts turns the chosen group
 * into two parallel lists, codeInfos and dateList. refreshOptionList queries the contracts for the
 * codeInfos entry at dateIndex and copies them into searchList, the list the adapter shows. The
 * dialog callbacks, the radio group and onResume all change the shared indexes or queryType, then
 * end in refreshOptionList followed by an adapter refresh.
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
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbQHQQSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PbOnThemeChangedListener {
    /**
     * Message id that only asks the adapter to redraw; the data itself must already be in
     * searchList.
     */
    protected static final int UPDATE_UI = 1; // 刷新列表
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // When preHandleMessage returns false the message is dropped without touching the
            // list.
            if (!preHandleMessage(msg)) { // 指定预留处理消息
                return;
            }
            switch (msg.what) {
                case UPDATE_UI:
                    // The adapter was built on searchList itself, so notifying it is enough to
                    // show whatever refreshOptionList last copied in.
                    searchAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private View rootView;
    private Context context;

    private TextView biaodiNameText;
    private LinearLayout biaodiLayout;
    /**
     * Index into both groupDetails and biaodiNames, which loadBiaodiList fills in the same order.
     */
    private int biaodiIndex = 0;

    private TextView dateText;
    private LinearLayout dateLayout;
    /**
     * Only used for display in dateText; it stays 0 until loadContracts or the date dialog finds a
     * date.
     */
    private int selectedDate = 0; // 选中的到期月份
    /**
     * Index into both dateList and codeInfos; loadContracts fills them in step, so entry i of each
     * describes the same date item.
     */
    private int dateIndex = 0;

    private RadioGroup gouguGroup;
    private ListView listView;
    private ArrayList<PbCodeInfo> optionList;
    private PbQQTradeSearchOptionListAdapter searchAdapter;

    private PbBottomTargetListDialog targetDialog;
    private PbSheetDialogSelectAdapter dialogAdapter;
    /**
     * Passed as the last argument of getOptionList; the radio group sets it to 0 or 1.
     */
    private byte queryType = 0; // 默认为认购

    // 标的
    private ArrayList<PbOptionBDGroupDetail> groupDetails;
    private ArrayList<String> biaodiNames; // 标的名称列表
    /**
     * One PbCodeInfo per date item of the current group, rebuilt by loadContracts.
     */
    private ArrayList<PbCodeInfo> codeInfos;
    private ArrayList<String> dateList; // 到期月份列表
    /**
     * The adapter keeps this exact list, so it must be cleared and refilled, never replaced, or
     * the list view would keep showing the old contents.
     */
    private ArrayList<PbCodeInfo> searchList;

    private PbThemeChangeReceiver themeReceiver;
    /**
     * Chooses the item-click branch and is passed inverted to the adapter; the adapter only sees
     * the value set by setTrade before initView runs.
     */
    private boolean isTrade = false;
    PbBottomTargetListDialog.DialogcallbackTarget biaodiCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int index) {
            // The date index is reset because the new group may have fewer dates: with dateIndex 3
            // and a group of 2 dates, loadContracts would leave selectedDate unchanged and
            // refreshOptionList would skip the query, leaving the old list on screen.
            biaodiIndex = index;
            dateIndex = 0;
            loadContracts(index);
            // Runs after loadContracts so dateText shows the selectedDate taken from the new
            // group's first date.
            updateBiaodiAndDateText();

            refreshOptionList();
            searchAdapter.notifyDataSetChanged();
        }

    };
    PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int index) {
            dateIndex = index;

            // An index outside dateList leaves selectedDate at its previous value, but
            // refreshOptionList still uses the new dateIndex.
            if (dateIndex >= 0 && dateIndex < dateList.size()) {
                String strDate = dateList.get(dateIndex);
                selectedDate = PbSTD.StringToInt(strDate);
            }
            dateText.setText(PbSTD.IntToString(selectedDate));

            refreshOptionList();

            searchAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View initView() {
        // Inflated with no parent; the fragment returns this view from initView.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
        context = mActivity;
        // The text views must exist before loadBiaodiList, which writes to them through
        // updateBiaodiAndDateText. searchList must exist before onResume calls refreshOptionList.
        initRadioGroup();
        initBiaodiViews();
        initDateViews();
        initListView();
        applyThemeColors();
        loadBiaodiList();
        return rootView;
    }

    private void loadBiaodiList() {
        biaodiNames = new ArrayList<>();
        caseList();

        if (codeInfos == null) {
            codeInfos = new ArrayList<>();
        }
        if (groupDetails == null) {
            groupDetails = new ArrayList<>();
        }

        // The earlier empty list is replaced by this result; its size decides how many names
        // biaodiNames holds.
        groupDetails = PbHQDataManager.getInstance().getBiaoDiList(2);

        int count = groupDetails.size();
        biaodiNames.clear();
        for (int i = 0; i < count; i++) {
            String name = groupDetails.get(i).m_item.optionBDName;
            biaodiNames.add(name);
        }

        // On first load biaodiIndex is 0, so the first group is loaded whenever any exist; with no
        // groups codeInfos stays empty and refreshOptionList does nothing.
        if (biaodiIndex >= 0 && biaodiIndex < groupDetails.size()) {
            loadContracts(biaodiIndex);
        }

        updateBiaodiAndDateText();
    }

    private void caseList() {
        // A fresh empty list only; refreshOptionList later replaces it with the getOptionList
        // result.
        optionList = new ArrayList<PbCodeInfo>();
    }

    private void updateBiaodiAndDateText() {
        // "--" is shown when there are no groups or when biaodiIndex does not fit biaodiNames.
        if (groupDetails.isEmpty()) {
            biaodiNameText.setText("--");
        } else {
            if (biaodiIndex >= 0 && biaodiIndex < biaodiNames.size()) {
                biaodiNameText.setText(biaodiNames.get(biaodiIndex));
            } else {
                biaodiNameText.setText("--");
            }
        }

        dateText.setText(PbSTD.IntToString(selectedDate));
    }

    /**
     * Maps fixed view ids to theme color keys; called once from initView and again on every
     * theme-change broadcast through onThemeChanged.
     */
    private void applyThemeColors() {
        //搜索
        PbThemeManager
                .getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.rl_qq_fast_search, "c_4_1");

        //标的
        PbThemeManager
                .getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.llayout_biaodi, "c_4_3");

        PbThemeManager
                .getInstance()
                .setTextColorByResIdWithPbColorId(rootView,
                        R.id.tv_biaodi_field, "c_1_7");

        PbThemeManager
                .getInstance()
                .setTextColorByResIdWithPbColorId(rootView,
                        R.id.tv_biaodiname, "c_1_6");

        PbThemeManager
                .getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.view_high1, "c_4_14");

        //到期月份
        PbThemeManager
                .getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.llayout_date, "c_4_3");

        PbThemeManager
                .getInstance()
                .setTextColorByResIdWithPbColorId(rootView,
                        R.id.textView2, "c_1_7");

        PbThemeManager
                .getInstance()
                .setTextColorByResIdWithPbColorId(rootView,
                        R.id.tv_date, "c_1_6");

        PbThemeManager
                .getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.view_high2, "c_4_14");

        //认购
        PbThemeManager
                .getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.llayout_rengourengu, "c_4_3");

        PbThemeManager
                .getInstance()
                .setTextColorByResIdWithPbColorId(rootView,
                        R.id.tv_touzifangxiang, "c_1_7");

        PbThemeManager
                .getInstance()
                .setBackgroundColorByResIdWithPbColorId(rootView,
                        R.id.divider_item, "c_4_14");


    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds searchList from the current indexes and queryType, then posts UPDATE_UI so the
        // redraw happens on the handler.
        refreshOptionList();
        mHandler.sendEmptyMessage(UPDATE_UI);
    }

    public void setTrade(boolean trade) {
        isTrade = trade;
    }

    private void initRadioGroup() {
        // Radio changes go to OnCheckedChangeListeners, which updates queryType and reloads the
        // list.
        gouguGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
        gouguGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());
    }

    private void initListView() {
        // The null check makes a repeated call keep the existing adapter and searchList instead of
        // building new ones.
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.listView);
            try {
                // An InterruptedException here is only printed; the list view is still set up.
                PbSearchManager.getInstance().initSearchListAsync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listView.setOnItemClickListener(this);
            searchList = new ArrayList<PbCodeInfo>();

            searchAdapter = new PbQQTradeSearchOptionListAdapter(context, searchList, !isTrade, false);
            listView.setAdapter(searchAdapter);
        }
    }

    private void initBiaodiViews() {
        biaodiNameText = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        biaodiLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        biaodiLayout.setOnClickListener(this);
    }

    private void initDateViews() {
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    /**
     * For the group at index, each of its m_date_code_amount date items yields a PbCodeInfo (group
     * market id cast to short, the item's pbCode, the group name) and a date string. Example: a
     * group with 2 date items gives codeInfos and dateList of size 2, and with dateIndex 0
     * selectedDate becomes the first item's Date.
     */
    private void loadContracts(int index) {
        // Cleared first, so an out-of-range index or a null group returns with codeInfos empty and
        // refreshOptionList skips its query.
        codeInfos.clear();

        if (index >= 0 && index < groupDetails.size()) {
            // 获取到期月份列表
            PbOptionBDGroupDetail groupDetail = groupDetails.get(index);
            if (groupDetail == null) {
                return;
            }
            // m_optionDateItems is read at indexes 0 to count-1, so it must hold at least
            // m_date_code_amount items.
            int count = groupDetail.m_date_code_amount;
            if (dateList == null) {
                // Created once and then cleared and refilled, so the dialog adapter built in
                // onClick receives the same list object each time.
                dateList = new ArrayList<>(count);
            }
            dateList.clear();

            for (int i = 0; i < count; i++) {
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.MarketID = (short) groupDetail.m_item.marketId;
                codeInfo.ContractID = groupDetail.m_optionDateItems.get(i).pbCode;
                codeInfo.ContractName = groupDetail.m_item.optionBDName;
                codeInfos.add(codeInfo);

                String date = PbSTD.IntToString(groupDetail.m_optionDateItems.get(i).Date);
                dateList.add(date);
            }

            if (dateIndex >= 0 && dateIndex < dateList.size()) {
                selectedDate = PbSTD.StringToInt(dateList.get(dateIndex));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llayout_biaodi) {
            // A new dialog and adapter are built on every tap, given the current names or dates
            // plus the text currently shown; the chosen index comes back through biaodiCallback or
            // dateCallback.
            targetDialog = new PbBottomTargetListDialog(context);
            dialogAdapter = new PbSheetDialogSelectAdapter(context, biaodiNames, biaodiNameText.getText());
            targetDialog.setContent(dialogAdapter);
            targetDialog.setDialogCallback(biaodiCallback);
            targetDialog.setTitle("期权标的:");
            targetDialog.show();
        } else if (id == R.id.llayout_date) {
            targetDialog = new PbBottomTargetListDialog(context);
            dialogAdapter = new PbSheetDialogSelectAdapter(context, dateList, dateText.getText());
            targetDialog.setContent(dialogAdapter);
            targetDialog.setDialogCallback(dateCallback);
            targetDialog.setTitle("到期月份:");
            targetDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes searchList, the list the adapter displays.
        PbCodeInfo layoutData = searchList.get(position);

        ArrayList<PbStockSearchDataItem> searchCodeArray;
        // An interrupted fetch is treated as having no search array, so the history step is
        // skipped.
        try {
            searchCodeArray = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
            searchCodeArray = null;
        }
        for (int j = 0; searchCodeArray != null
                && j < searchCodeArray.size(); ++j) {
            PbStockSearchDataItem item = searchCodeArray.get(j);
            // Matches on code alone, or on extcode together with market; only a
            // PbStockSearchActivity host gets the item added to history, and the first match ends
            // the loop.
            if ((item.code.equals(layoutData.ContractID)
                    || (item.extcode.equals(layoutData.ContractID) && item.market == layoutData.MarketID))
                    && mActivity instanceof PbStockSearchActivity) {
                ((PbStockSearchActivity)mActivity).addToHistory(item);
                break;
            }
        }

        // Three outcomes follow: a result intent when the arguments carry the quick-search key, a
        // UI command when isTrade is false, otherwise the contract becomes the current option and
        // the activity finishes.
        Bundle extras = getArguments();
        String key = "";
        if (extras != null) {
            key = extras.getString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
        }
        // The argument's value must equal the key string itself, not just be present.
        if (!TextUtils.isEmpty(key)
                && "MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(key)) {
            if (getActivity() != null) {
                Intent intent = new Intent();
                // A new PbCodeInfo carries only the name, market id and contract id of the tapped
                // row into the result.
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractName = layoutData.ContractName;
                codeInfo.MarketID = layoutData.MarketID;
                codeInfo.ContractID = layoutData.ContractID;
                Bundle bundle = new Bundle();
                bundle.putSerializable("codeInfoKey", codeInfo);
                PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                // canTradeKey is true only when current trade data exists and lists this market
                // and contract.
                bundle.putBoolean("canTradeKey",
                        (mTradeData != null && mTradeData.isContractInTradeList(layoutData.MarketID, layoutData.ContractID)));
                intent.putExtras(bundle);
                getActivity().setResult(8886, intent);
                getActivity().finish();
            }
        } else if (!isTrade) {
            // When needShowRegisterPage returns true the tap does nothing more here.
            if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                return;
            } else {

                // The shared current-stock array is emptied before the command with market, code
                // and groupflag runs.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                Intent intent = new Intent();
                intent.putExtra("market", layoutData.MarketID);
                intent.putExtra("code", layoutData.ContractID);
                intent.putExtra("groupflag", layoutData.GroupFlag);
                PbUICommand uicmd = new PbUICommand(
                        801313,
                        mActivity,
                        intent,
                        false);
                PbUIManager uiManager = PbUIManager.getInstance();
                uiManager.execUICommand(uicmd);
            }
        } else {
            PbGlobalData.getInstance().setCurrentOption(layoutData);
            mActivity.finish();
        }
    }

    /**
     * Queries with the codeInfos entry at dateIndex, its contract id and market id, a fixed byte 0
     * and queryType. An out-of-range dateIndex or a null result leaves searchList unchanged;
     * callers notify the adapter afterwards.
     */
    private void refreshOptionList() {
        if (dateIndex >= 0 && dateIndex < codeInfos.size()) {
            PbCodeInfo codeInfo = codeInfos.get(dateIndex);
            optionList = PbHQDataManager.getInstance().getOptionList(
                    codeInfo.ContractID,
                    codeInfo.MarketID,
                    (byte) 0,
                    queryType);
            if (optionList != null) {
                // Refilled in place so the adapter's reference stays valid.
                searchList.clear();
                searchList.addAll(optionList);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with initSearchListAsync started in initListView.
        PbSearchManager.getInstance().exitSearching();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The theme receiver lives from attach to detach, both using the activity's application
        // context.
        registerThemeReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterThemeReceiver();
    }

    private void registerThemeReceiver() {
        // The receiver gets this fragment as its listener, which leads to onThemeChanged and
        // applyThemeColors.
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(
                getActivity().getApplicationContext()).registerReceiver(
                themeReceiver, filter);
    }

    private void unregisterThemeReceiver() {
        LocalBroadcastManager.getInstance(
                getActivity().getApplicationContext()).unregisterReceiver(
                themeReceiver);
        // Cleared so the next attach registers a fresh receiver.
        themeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }

    /**
     * Only the two known button ids change queryType; any other checked id leaves the list as it
     * is.
     */
    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_rengou) {
                queryType = 0;
                refreshOptionList();
                searchAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rb_rengu) {
                queryType = 1;
                refreshOptionList();
                searchAdapter.notifyDataSetChanged();
            }
        }
    }
}
