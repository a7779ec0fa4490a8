/*
 * Lets the user narrow an option list by choosing an entry from getBiaoDiList(4), one of that
 * entry's expiry dates and a radio-group type, then act on a tapped option. initView builds the
 * views and seeds contractId, marketId and expiryMonth from the first entry and its first date.
 * refreshOptionList queries options for contractId, marketId, expiryMonth and optionType into
 * codeInfoList, the list the adapter shows. The two bottom dialogs and the radio group rewrite
 * those fields, then refresh and notify the adapter. A tapped row either returns a result to the
 * caller when the arguments carry the quick-search key, opens a detail command, or stores the
 * option and finishes, depending on isTrade.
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

/**
 * 期权全选页面
 */

public class PbGZQQSelectAllFragment extends PbBaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PbOnThemeChangedListener {
    /**
     * What mHandler's handleMessage checks for before it notifies the adapter; onResume sends it
     * after refreshing.
     */
    protected final static int UPDATE_UI = 1;
    /**
     * Stays -1 while no expiry date is known; otherwise it is the chosen date string parsed by
     * PbSTD.StringToInt, and it is passed straight into getOptionList.
     */
    private int expiryMonth = -1;
    /**
     * Only 0 or 1 are assigned, by rb_rengou and rb_rengu respectively, so the list starts with
     * the type 0 query until the radio group changes.
     */
    private byte optionType = 0;
    private String contractId = "";
    private short marketId = 0;
    /**
     * Owned by optionAdapter, so refreshOptionList clears and refills this same instance instead
     * of reassigning it; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<PbCodeInfo> codeInfoList;
    private Context context;
    private ArrayList<PbOptionBDGroupDetail> biaoDiList;
    private ArrayList<String> contractNames;
    private TextView biaodiNameText;
    private TextView dateText;
    private ArrayList<PbCodeInfo> optionList;
    private PbQQTradeSearchOptionListAdapter optionAdapter;
    private RadioGroup radioGroup;
    private PbBottomTargetListDialog bottomDialog;
    private PbSheetDialogSelectAdapter sheetAdapter;
    private LinearLayout biaodiLayout;
    private LinearLayout dateLayout;
    private View rootView;
    private ListView listView;
    /**
     * Must be set through setTrade before initView runs, because initListView passes !isTrade to
     * the adapter once, while onItemClick reads it on every tap.
     */
    private boolean isTrade = false;//是否是交易查找
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages rejected by preHandleMessage are dropped without touching the adapter.
            if (!preHandleMessage(msg)) {
                return;
            }
            if (msg.what == UPDATE_UI) {
                optionAdapter.notifyDataSetChanged();
            }
        }
    };
    private PbThemeChangeReceiver themeReceiver;

    @Override
    public View initView() {
        // Inflated with no parent; every later findViewById and theme call works on this rootView.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
        context = mActivity;
        // Order matters: the lists and views must exist before the theme colours are applied, and
        // initListView creates codeInfoList and optionAdapter, which refreshOptionList and every
        // callback use.
        initListsAndRadioGroup();
        initBiaodiView();
        initDateView();
        initListView();
        applyThemeColors();
        if (biaoDiList == null) {
            biaoDiList = new ArrayList<>();
        }
        // When the result is null or empty, both labels are blanked and contractId, marketId and
        // expiryMonth keep their defaults, so the first query runs with an empty code.
        biaoDiList = PbHQDataManager.getInstance().getBiaoDiList(4);
        PbOptionBDGroupDetail curItem = null;
        if (biaoDiList != null && biaoDiList.size() > 0) {
            curItem = biaoDiList.get(0);
        }
        if (curItem != null) {
            contractId = curItem.m_item.code;
            marketId = (short) curItem.m_item.marketId;
            biaodiNameText.setText(curItem.m_item.optionBDName);
            // The first date both fills the label and becomes expiryMonth; with no dates
            // expiryMonth keeps -1.
            ArrayList<String> dates = getExpiryDates(curItem.m_item.code,
                    (short) curItem.m_item.marketId);
            if (dates != null && dates.size() > 0) {
                dateText.setText(dates.get(0));
                expiryMonth = PbSTD.StringToInt(dates.get(0));
            } else {
                dateText.setText("");
            }
        } else {
            biaodiNameText.setText("");
            dateText.setText("");
        }
        return rootView;
    }

    /**
     * Maps each view id to a theme colour id; onThemeChanged calls it again, so a theme switch
     * recolours the page without rebuilding it.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qq_fast_search, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_biaodi, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_biaodi_field, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_biaodiname, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.view_high1, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_date, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.textView2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_date, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.view_high2, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_rengourengu, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_touzifangxiang, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider_item, "c_4_14");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh then post UPDATE_UI, so the adapter is notified through the handler on a later
        // pass of the message loop rather than inside onResume.
        refreshOptionList();
        mHandler.sendEmptyMessage(UPDATE_UI);
    }

    public void setTrade(boolean b) {
        isTrade = b;
    }

    private void initListsAndRadioGroup() {
        contractNames = new ArrayList<String>();
        optionList = new ArrayList<PbCodeInfo>();

        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
        radioGroup
                .setOnCheckedChangeListener(new OnCheckedChangeListeners());
    }

    private void initListView() {
        // The null guard makes the list, adapter and search initialisation happen once per
        // fragment instance.
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.listView);
            try {
                // An interruption is only printed; the list and adapter are still set up.
                PbSearchManager.getInstance().initSearchListAsync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listView.setOnItemClickListener(this);
            codeInfoList = new ArrayList<PbCodeInfo>();
            // The adapter holds codeInfoList itself; its third argument is the inverse of isTrade.
            optionAdapter = new PbQQTradeSearchOptionListAdapter(context, codeInfoList, !isTrade, false);
            optionAdapter.setGZQQ();
            listView.setAdapter(optionAdapter);
        }
    }

    private void initBiaodiView() {
        biaodiNameText = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        biaodiLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        biaodiLayout.setOnClickListener(this);
    }

    private void initDateView() {
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    /**
     * Builds one new PbCodeInfo per biaoDiList entry in the same order, so a dialog position t
     * refers to biaoDiList entry t; a null or empty list is reloaded first, and the result is
     * empty but never null when nothing is available.
     */
    private ArrayList<PbCodeInfo> getContractList() {
        ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>();
        if (biaoDiList == null || biaoDiList.size() <= 0) {
            biaoDiList = PbHQDataManager.getInstance().getBiaoDiList(4);
        }

        if (biaoDiList != null) {
            for (int i = 0; i < biaoDiList.size(); i++) {
                PbCodeInfo cdf = new PbCodeInfo();
                cdf.MarketID = (short) biaoDiList.get(i).m_item.marketId;
                cdf.ContractID = biaoDiList.get(i).m_item.code;
                cdf.ContractName = biaoDiList.get(i).m_item.optionBDName;
                codeInfos.add(cdf);
            }
        }
        return codeInfos;
    }

    /**
     * Copies into a fresh list, so callers get an empty list rather than null when getDateArray
     * returns nothing.
     */
    private ArrayList<String> getExpiryDates(String contractId, short marketId) {
        ArrayList<String> list = new ArrayList<String>();

        ArrayList<String> expiryDateArray = PbHQDataManager.getInstance()
                .getDateArray(contractId, marketId, 4);

        if (expiryDateArray != null) {
            for (int i = 0; i < expiryDateArray.size(); i++) {
                list.add(expiryDateArray.get(i));
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int resID = v.getId();
        // The name list is rebuilt each time the dialog opens, and the current label is handed to
        // the adapter as the preselected value.
        if (resID == R.id.llayout_biaodi) {
            bottomDialog = new PbBottomTargetListDialog(context);
            ArrayList<PbCodeInfo> infoList = getContractList();
            if (infoList != null) {
                contractNames.clear();
                for (int i = 0; i < infoList.size(); i++) {
                    contractNames.add(infoList.get(i).ContractName);
                }
            }
            sheetAdapter = new PbSheetDialogSelectAdapter(context,
                    contractNames, biaodiNameText.getText());
            bottomDialog.setContent(sheetAdapter);
            bottomDialog.setTitle("期权标的:");
            bottomDialog.setDialogCallback(contractCallback);
            bottomDialog.show();
        } else if (resID == R.id.llayout_date) {
            bottomDialog = new PbBottomTargetListDialog(context);
            // Uses the current contractId and marketId, the same arguments monthCallback
            // re-queries with, so the tapped position maps to the same date as long as the data
            // has not changed between opening and choosing.
            ArrayList<String> dateList = getExpiryDates(contractId, marketId);
            sheetAdapter = new PbSheetDialogSelectAdapter(context, dateList,
                    dateText.getText());
            bottomDialog.setContent(sheetAdapter);
            bottomDialog.setDialogCallback(monthCallback);
            bottomDialog.setTitle("到期月份:");
            bottomDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes codeInfoList directly, the list the adapter renders.
        PbCodeInfo cdf = codeInfoList.get(position);
        ArrayList<PbStockSearchDataItem> stockSearchItems = null;
        try {
            stockSearchItems = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Adds the first search item whose code matches, or whose extcode and market both match,
        // to the history, and only when the host is a PbStockSearchActivity; a null search array
        // skips the loop.
        for (int i = 0; stockSearchItems != null && i < stockSearchItems.size(); i++) {
            PbStockSearchDataItem item = stockSearchItems.get(i);
            if ((item.code.equals(cdf.ContractID) || (item.extcode
                    .equals(cdf.ContractID) && item.market == cdf.MarketID))
                    && mActivity instanceof PbStockSearchActivity) {
                PbStockSearchActivity activity = (PbStockSearchActivity) mActivity;
                activity.addToHistory(item);
                break;
            }
        }


        Bundle bundle = getArguments();
        String pushKey = "";
        if (bundle != null) {
            // The quick-search path is taken only when this argument equals its own key name.
            pushKey = bundle.getString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
        }

        if (!TextUtils.isEmpty(pushKey) && ("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(pushKey))) {
            // 判断是否是h5来的消息，是h5来的要回调h5
            if (getActivity() != null) {
            	Intent intent = new Intent();
            	PbCodeInfo codeInfo = new PbCodeInfo();
            	codeInfo.ContractName = cdf.ContractName;
            	codeInfo.MarketID = cdf.MarketID;
            	codeInfo.ContractID = cdf.ContractID;
            	Bundle keyBundle = new Bundle();
            	// The result carries a new PbCodeInfo with just name, market and contract id, not
            	// the original object.
            	keyBundle.putSerializable("codeInfoKey", codeInfo);
            	// Defaults to false when there is no current trade data.
            	boolean isCanTrade = false;
            	PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
            	if (data != null) {
            		isCanTrade = data.isContractInTradeList(cdf.MarketID, cdf.ContractID);
				}
            	keyBundle.putBoolean("canTradeKey", isCanTrade);
            	intent.putExtras(keyBundle);
                // Returns result code 8886 with the code info and trade flag, then closes the host
                // activity.
                getActivity().setResult(8886, intent);
                getActivity().finish();
            }
        } else {
            if (!isTrade) {
                // 行情 点击到详情
                if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                    return;
                }
                // Cleared before command 801323 is sent with market, code and group flag extras.
                PbGlobalData.getInstance().mCurrentStockArray.clear();

                Intent intent = new Intent();
                intent.putExtra("market", cdf.MarketID);
                intent.putExtra("code", cdf.ContractID);
                intent.putExtra("groupflag", cdf.GroupFlag);
                PbUICommand command = new PbUICommand(801323, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            } else {
                // 交易 返回到交易
                PbGlobalData.getInstance().setCurrentOption(cdf);
                mActivity.finish();
            }
        }
    }

    /**
     * t is the position chosen in the list onClick built; the entry list is rebuilt here in the
     * same order, the label and ids follow the chosen entry, and the date resets to that entry's
     * first date or to -1 when it has none.
     */
    PbBottomTargetListDialog.DialogcallbackTarget contractCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int t) {
            ArrayList<PbCodeInfo> infoList = getContractList();
            PbCodeInfo curItem = null;
            if (infoList != null) {
                curItem = infoList.get(t);
            }
            if (curItem != null) {
                biaodiNameText.setText(curItem.ContractName);
                contractId = curItem.ContractID;
                marketId = curItem.MarketID;
                ArrayList<String> dates = getExpiryDates(curItem.ContractID,
                        curItem.MarketID);
                if (dates != null && dates.size() > 0) {
                    dateText.setText(dates.get(0));
                    expiryMonth = PbSTD.StringToInt(dates.get(0));
                } else {
                    dateText.setText("");
                    expiryMonth = -1;
                }
            } else {
                biaodiNameText.setText("");
                contractId = "";
                marketId = 0;
                dateText.setText("");
                expiryMonth = -1;
            }
            // The list is refreshed and the adapter notified directly, since this runs on the
            // dialog callback rather than through mHandler.
            refreshOptionList();
            optionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Re-queries the dates and accepts t only inside 0..size-1; any other value blanks the label
     * and sets expiryMonth to -1 before the list is refreshed.
     */
    PbBottomTargetListDialog.DialogcallbackTarget monthCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int t) {
            ArrayList<String> dates = getExpiryDates(contractId, marketId);
            if (dates != null && t >= 0 && t < dates.size()) {
                dateText.setText(dates.get(t));
                expiryMonth = PbSTD.StringToInt(dates.get(t));
            } else {
                dateText.setText("");
                expiryMonth = -1;
            }
            refreshOptionList();
            optionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 刷新期权列表
     */
    private void refreshOptionList() {
        // A null result leaves the previous rows in place; callers must notify the adapter
        // afterwards.
        optionList = PbHQDataManager.getInstance().getOptionList(contractId,
                marketId, expiryMonth, optionType);
        if (optionList != null) {
            codeInfoList.clear();
            codeInfoList.addAll(optionList);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the search work started by initSearchListAsync in initListView.
        PbSearchManager.getInstance().exitSearching();
        super.onDestroy();
    }

    public class OnCheckedChangeListeners implements
            RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checked id changes nothing, so the list is only requeried for these two
            // buttons.
            if (checkedId == R.id.rb_rengou) {
                optionType = 0;
                refreshOptionList();
                optionAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rb_rengu) {
                optionType = 1;
                refreshOptionList();
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed on detach, so the receiver lives exactly as long as the
        // fragment is attached.
        registerThemeReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterThemeReceiver();
    }

    /**
     * The receiver is built with this fragment as its listener and registered through
     * LocalBroadcastManager on the application context for the CHANGE_THEME action only.
     */
    private void registerThemeReceiver() {
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeReceiver, intentFilter);
    }

    private void unregisterThemeReceiver() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeReceiver);
        // Cleared so the next attach registers a new receiver.
        this.themeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // Reapplies only the fixed colour mapping; list rows are not recoloured here.
        applyThemeColors();
    }
}
