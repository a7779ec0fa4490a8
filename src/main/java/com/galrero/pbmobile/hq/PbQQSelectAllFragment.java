/*
 * Shows option contracts filtered by an underlying, an expiry and a radio-selected direction, and
 * acts on the contract the user taps. The fields contractId, marketId, selectedDate and listType
 * hold the current filter; every selection path updates them, calls refreshOptionList to refill
 * displayList, then notifies the adapter that wraps that same list. A tap either records search
 * history and runs UI command 801001 with the contract in an Intent, or, in trade mode, stores the
 * contract as the current option and closes the host activity. setTrade must be called before
 * initView, because the adapter reads isTrade only when it is built.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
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
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbQQSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PbOnThemeChangedListener {

    /**
     * 刷新列表消息
     */
    protected static final int UPDATE_UI = 1;
    /**
     * Set from mActivity in initView and used to build the adapter and dialogs.
     */
    private    Context mContext;
    private    LinearLayout llayoutBiaodi, llayoutDate;
    private    TextView tvBiaodiName;
    private    TextView tvDate;
    private    ListView listView;
    private    RadioGroup radioGroup;
    /**
     * Parsed from the displayed expiry string; -1 means no expiry is chosen, and it is passed to
     * getOptionList as is.
     */
    private    int selectedDate = -1;//选中的日期
    /**
     * Set to 0 by rb_rengou and 1 by rb_rengu, then passed to getOptionList as the direction
     * filter.
     */
    private    byte listType = 0;//当前查看的类型，0：认购，1：认沽
    /**
     * Together with marketId, identifies the underlying whose expiries and options are queried; ""
     * and 0 mean none is selected.
     */
    private    String contractId = "";//选中的期权标的物ID
    private    short marketId = 0;//选中的期权标的物市场ID
    private    ArrayList<PbCodeInfo> optionList;
    private    ArrayList<PbOptionBDGroupDetail> biaodiDetails;
    private    View mRootView;
    private    PbQQTradeSearchOptionListAdapter searchOptionAdapter;
    /**
     * The adapter keeps this exact instance, so refreshOptionList must change its contents and
     * never reassign it.
     */
    private    ArrayList<PbCodeInfo> displayList;
    /**
     * Filled in onClick in the same order as getBiaodiInfoList, so a dialog position also indexes
     * that list in biaodiCallback.
     */
    private    ArrayList<String> biaodiNames;//期权标的物名称列表
    private    PbBottomTargetListDialog targetListDialog;
    private    PbSheetDialogSelectAdapter dialogAdapter;
    private    PbThemeChangeReceiver themeChangeReceiver;

    private boolean isTrade = false;//是否是交易模块的选择合约界面，true：是交易模块的选择合约界面；false：行情模块的选择合约界面

    @Override
    public View initView() {
        mRootView = View.inflate(mActivity, R.layout.pb_trade_qq_select_all_fragment, null);
        mContext = mActivity;
        // Runs before the other init steps because it creates biaodiNames and optionList, and
        // every step needs mRootView from the inflate above.
        initListsAndRadioGroup();
        initBiaodiView();
        initDateView();
        initListView();
        applyThemeColors();
        if (biaodiDetails == null) {
            biaodiDetails = new ArrayList<>();
        }
        // The result may be null or empty; both cases leave the labels blank and the filter at its
        // defaults below.
        biaodiDetails = PbHQDataManager.getInstance().getBiaoDiList(1);
        PbOptionBDGroupDetail defaults = null;
        // The first underlying becomes the default selection, and its first expiry becomes the
        // default date.
        if (biaodiDetails != null && biaodiDetails.size() > 0) {
            defaults = biaodiDetails.get(0);
        }
        if (defaults != null) {
            contractId = defaults.m_item.code;
            marketId = (short) defaults.m_item.marketId;
            tvBiaodiName.setText(defaults.m_item.optionBDName);
            ArrayList<String> currentDates = getDateList(defaults.m_item.code, (short) defaults.m_item.marketId);
            if (currentDates != null && currentDates.size() > 0) {
                tvDate.setText(currentDates.get(0));
                selectedDate = PbSTD.StringToInt(currentDates.get(0));
            } else {
                tvDate.setText("");
            }
        } else {
            tvBiaodiName.setText("");
            tvDate.setText("");
        }
        return mRootView;
    }

    /**
     * 设置控件状态
     */
    private void applyThemeColors() {
        // Each call colours one view by id with a named theme colour; onThemeChanged calls this
        // again so a theme switch takes effect without rebuilding the view.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.rl_qq_fast_search, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.llayout_biaodi, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_biaodi_field, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_biaodiname, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.view_high1, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.llayout_date, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.textView2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_date, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.view_high2, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.llayout_rengourengu, "c_4_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mRootView, R.id.tv_touzifangxiang, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mRootView, R.id.divider_item, "c_4_14");
    }

    /**
     * 每次显示该页，执行该方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the page is shown; the redraw is posted through mHandler
        // instead of notifying the adapter directly.
        refreshOptionList();
        mHandler.sendEmptyMessage(UPDATE_UI);
    }

    /**
     * 界面刷新
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // The message is dropped when preHandleMessage returns false, so the adapter is not
            // redrawn.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case UPDATE_UI:
                    searchOptionAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Has effect only before initListView runs, because the adapter is built once with !isTrade;
     * onItemClick reads the flag on each tap.
     */
    public void setTrade(boolean trade) {
        isTrade = trade;
    }

    /**
     * 初始化控件
     */
    private void initListsAndRadioGroup() {
        biaodiNames = new ArrayList<>();
        optionList = new ArrayList<>();
        radioGroup = mRootView.findViewById(R.id.rg_gougu);
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());
    }

    /**
     * 认购/认沽切换监听
     */
    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Either button changes only the direction; the underlying and expiry stay as they
            // are.
            if (checkedId == R.id.rb_rengou) {
                listType = 0;
                refreshOptionList();
                searchOptionAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rb_rengu) {
                listType = 1;
                refreshOptionList();
                searchOptionAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initListView() {
        // The null guard builds the list view and adapter only once, even if initView runs again.
        if (listView == null) {
            listView = mRootView.findViewById(R.id.listView);
            try {
                // Starts loading the search list that onItemClick reads; onDestroy calls
                // exitSearching to end it. An interrupt is only printed, and setup continues.
                PbSearchManager.getInstance().initSearchListAsync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listView.setOnItemClickListener(this);
            displayList = new ArrayList<>();
            searchOptionAdapter = new PbQQTradeSearchOptionListAdapter(mContext, displayList, !isTrade, true);
            listView.setAdapter(searchOptionAdapter);
        }
    }

    /**
     * 初始化期权标的物控件
     */
    private void initBiaodiView() {
        tvBiaodiName = mRootView.findViewById(R.id.tv_biaodiname);
        llayoutBiaodi = mRootView.findViewById(R.id.llayout_biaodi);
        llayoutBiaodi.setOnClickListener(this);
    }

    /**
     * 初始化到期月份控件
     */
    private void initDateView() {
        tvDate = mRootView.findViewById(R.id.tv_date);
        llayoutDate = mRootView.findViewById(R.id.llayout_date);
        llayoutDate.setOnClickListener(this);
    }

    /**
     * 获取期权标的物
     *
     * @return 期权标的物
     */
    private ArrayList<PbCodeInfo> getBiaodiInfoList() {
        // Fetches again only when nothing is cached, so a list first loaded as empty is retried
        // when the dialog opens.
        if (this.biaodiDetails == null || this.biaodiDetails.size() <= 0) {
            this.biaodiDetails = PbHQDataManager.getInstance().getBiaoDiList(1);
        }
        ArrayList<PbCodeInfo> result = new ArrayList<>();
        if (this.biaodiDetails != null) {
            for (int i = 0; i < this.biaodiDetails.size(); i++) {
                // Each underlying detail is copied into a PbCodeInfo that holds its market, code
                // and name, in source order.
                PbCodeInfo bd = new PbCodeInfo();
                bd.MarketID = (short) this.biaodiDetails.get(i).m_item.marketId;
                bd.ContractID = this.biaodiDetails.get(i).m_item.code;
                bd.ContractName = this.biaodiDetails.get(i).m_item.optionBDName;

                result.add(bd);
            }
        }
        return result;
    }

    /**
     * 从PbHQDataManager获取期权标的物的到期日字符串列表
     */
    private ArrayList<String> getDateList(String code, short market) {
        // Copies into a new list, so the caller gets an empty list, never null, when getDateList
        // returns null.
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> arrayList = PbHQDataManager.getInstance().getDateArray(code, market, 1);
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                result.add(arrayList.get(i));
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens a selection dialog with the current label passed in, then hands the tapped
        // position to biaodiCallback or monthCallback.
        if (id == R.id.llayout_biaodi) {
            targetListDialog = new PbBottomTargetListDialog(mContext);
            ArrayList<PbCodeInfo> biaodiNameList = getBiaodiInfoList();
            if (biaodiNameList != null) {
                biaodiNames.clear();
                for (int i = 0; i < biaodiNameList.size(); i++) {
                    biaodiNames.add(biaodiNameList.get(i).ContractName);
                }
            }
            dialogAdapter = new PbSheetDialogSelectAdapter(mContext, biaodiNames, tvBiaodiName.getText());
            targetListDialog.setContent(dialogAdapter);
            targetListDialog.setTitle("期权标的:");
            targetListDialog.setDialogCallback(biaodiCallback);
            targetListDialog.show();
        } else if (id == R.id.llayout_date) {
            targetListDialog = new PbBottomTargetListDialog(mContext);
            // Expiries are looked up for the current underlying, so after biaodiCallback changes
            // it, this dialog lists the new underlying's dates.
            ArrayList<String> data = getDateList(contractId, marketId);
            dialogAdapter = new PbSheetDialogSelectAdapter(mContext, data, tvDate.getText());
            targetListDialog.setContent(dialogAdapter);
            targetListDialog.setDialogCallback(monthCallback);
            targetListDialog.setTitle("到期月份:");
            targetListDialog.show();
        }
    }

    PbBottomTargetListDialog.DialogcallbackTarget biaodiCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            // Rebuilds the list in the same order as the names shown in the dialog, so position
            // picks the matching underlying.
            ArrayList<PbCodeInfo> arrayList = getBiaodiInfoList();
            PbCodeInfo targetBD = null;
            if (arrayList != null) {
                targetBD = arrayList.get(position);
            }
            if (targetBD != null) {
                tvBiaodiName.setText(targetBD.ContractName);
                contractId = targetBD.ContractID;
                marketId = targetBD.MarketID;
                // Changing the underlying always resets the expiry to its first date; with no
                // dates it clears the label and sets selectedDate to -1.
                ArrayList<String> dateList = getDateList(contractId, marketId);
                if (dateList != null && dateList.size() > 0) {
                    tvDate.setText(dateList.get(0));
                    selectedDate = PbSTD.StringToInt(dateList.get(0));
                } else {
                    tvDate.setText("");
                    selectedDate = -1;
                }
            } else {
                tvBiaodiName.setText("");
                contractId = "";
                marketId = 0;
                tvDate.setText("");
                selectedDate = -1;
            }
            refreshOptionList();
            searchOptionAdapter.notifyDataSetChanged();

        }
    };

    PbBottomTargetListDialog.DialogcallbackTarget monthCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            // Dates are fetched again instead of cached. The bounds check covers a stale position:
            // for example, position 2 against a two-date list clears the date and sets
            // selectedDate to -1.
            ArrayList<String> dateList = getDateList(contractId, marketId);
            if (dateList != null && position >= 0 && position < dateList.size()) {
                tvDate.setText(dateList.get(position));
                selectedDate = PbSTD.StringToInt(dateList.get(position));
            } else {
                tvDate.setText("");
                selectedDate = -1;
            }
            refreshOptionList();
            searchOptionAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!isTrade) {
            // Returns without acting when the register check asks to show its page for command
            // 801001.
            if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                return;
            }

            PbCodeInfo targetInfo = displayList.get(position);

            //将选中的合约加入搜索历史
            ArrayList<PbStockSearchDataItem> arrayList = null;
            try {
                arrayList = PbGlobalData.getInstance().getSearchCodeArray();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The first item whose code matches, or whose extcode and market both match, goes into
            // history. This happens only when the host is a PbStockSearchActivity; otherwise the
            // loop finds nothing to do.
            for (int i = 0; arrayList != null && i < arrayList.size(); i++) {
                PbStockSearchDataItem item = arrayList.get(i);
                if ((item.code.equals(targetInfo.ContractID) || (item.extcode.equals(targetInfo.ContractID) && item.market == targetInfo.MarketID)) && (mActivity instanceof PbStockSearchActivity)) {
                    ((PbStockSearchActivity) mActivity).addToHistory(item);
                    break;
                }
            }

            // 清空当前合约列表
            PbGlobalData.getInstance().mCurrentStockArray.clear();

            Intent intent = new Intent();// 传递参数给act
            intent.putExtra("market", targetInfo.MarketID);
            intent.putExtra("code", targetInfo.ContractID);
            intent.putExtra("groupflag", targetInfo.GroupFlag);

            PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        } else {
            PbCodeInfo targetInfo = displayList.get(position);
            // Trade mode passes the choice through PbGlobalData and closes the activity; the
            // opener reads it from there.
            PbGlobalData.getInstance().setCurrentOption(targetInfo);
            mActivity.finish();
        }

    }

    /**
     * 获取期权合约列表
     */
    private void refreshOptionList() {
        // A null result leaves displayList with its previous contents; otherwise the list is
        // replaced in place so the adapter sees the new rows.
        optionList = PbHQDataManager.getInstance().getOptionList(contractId, marketId, selectedDate, listType);
        if (optionList != null) {
            displayList.clear();
            displayList.addAll(optionList);
        }
    }

    @Override
    public void onDestroy() {
        PbSearchManager.getInstance().exitSearching();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed in onDetach, so theme broadcasts reach this fragment
        // only while it is attached to an activity.
        registerThemeReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterThemeReceiver();
    }

    /**
     * 注册主题颜色切换广播接收器
     */
    private void registerThemeReceiver() {
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // Uses the application context so that register and unregister reach the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeChangeReceiver, filter);
    }

    /**
     * 销毁主题颜色切换广播接收器
     */
    private void unregisterThemeReceiver() {
        // Must pass the same receiver registered in onAttach; clearing the field afterwards lets
        // the receiver be released.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    /**
     * 主题颜色切换回调函数
     */
    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }

}
