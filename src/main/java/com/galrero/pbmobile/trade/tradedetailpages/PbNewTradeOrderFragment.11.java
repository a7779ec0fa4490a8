package com.galrero.pbmobile.trade.tradedetailpages;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.trade.PbGaidanWindow;
import com.galrero.pbmobile.trade.adapter.PbQhContactNameSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.FutureExpandingLayoutManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.qhgaijia.PbGaijiaRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhKCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhNewCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhTrendLineView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.DealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.EntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import java.lang.reflect.Method;
import java.util.ArrayList;
import net.minidev.json.JSONObject;

public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder>
        implements
        View.OnClickListener,
        IExpandingListLayout,
        PbOnThemeChangedListener
{


    /**
     * This stays -1 until a page is selected, and the page-dependent refreshes look for 0, 1 or 2.
     */
    private int currentPage = -1;



    //以下是成员变量
    private TradeOrderManager tradeOrderManager;
    private PbTradeOrderCountKeyBoard countKeyBoard;
    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    protected PbOnHQFragmentListener mListener;

    private PbAlertDialog alertDialog2;

    private FutureExpandingLayoutManager expandLayoutManager;

    private boolean initializing = false;

    private PbQhMxView mxView ;//明细
    private PbQhTrendLineView trendLineView ;//简图
    private PbQhSelfView selfView ;//五档报价表
    private PbQhNewCCView ccView;// 持仓
    private PbQhKCView kcView;

    private PbGaidanWindow gaidanWindow;
    private PbGaijiaRequestUtils gaijiaRequestUtils;

    private ArrayList<String> stringList;
    private PbQhContactNameSearchAdapter contactNameSearchAdapter;

    private PbQHTradeEntrustFragment entrustFragment;
    private PbQHTradeDealingsFragment dealingsFragment;

    private BroadcastReceiver tradeStateReceiver;//交易状态广播接收者

    private PbThemeChangeReceiver themeChangeReceiver;//主题变化广播接收者

    BroadcastReceiver broadcastReceiver;

    UpdateDRWTRunnable updateDRWTRunnable;

    boolean refreshPending = false;
    boolean queryPending = false;
    boolean updatePending = false;

    private void showOrderWindow(JSONObject rowObj) {

        // The window is created once and reused, but it gets a new request helper and the current
        // row every time it is shown.
        if (gaidanWindow == null) {
            gaidanWindow = new PbGaidanWindow(mActivity);
        }
        gaijiaRequestUtils = new PbGaijiaRequestUtils();
        gaidanWindow.setWTInfo(rowObj);
        gaidanWindow.setConfirmListener(gaidanConfirmListener);
        gaidanWindow.showWindow(getContext(), viewHolder.rootView);

        // Quote push is requested only when the window names a contract to subscribe to.
        PbCodeInfo hqContract = gaidanWindow.getHqSubsribeContract();
        if (hqContract != null) {
            ArrayList<PbCodeInfo> contractList = new ArrayList<PbCodeInfo>();
            contractList.add(hqContract);
            tradeOrderManager.requestHQPushData(null, contractList, currentPage);
        }
    }

    /**
     * 更新市价
     */
    private void updateMarketList(PbStockRecord stockInfo) {
        // The limit-price state is reset before the market-price list is swapped.
        codePriceKeyBoard.resetXianJia();
        // SP contracts, or no contract at all, give an empty market-price list.
        if (null != stockInfo && !PbDataTools.isSPContract(stockInfo.ContractID)) {
            stringList = tradeOrderManager.getMarket(stockInfo.MarketID, tradeOrderManager.getTradeMarketCode());
        } else {
            stringList = new ArrayList<>();
        }
        codePriceKeyBoard.updateSJListView(stringList);
    }

    /**
     * Watches the contract-name box. It drives the search drop-down, the clear button, and the
     * dropping of the selected option when its name is edited.
     */
    private class OptionTextWatcher implements TextWatcher {
        private PbAutoCompleteTextView textView;
        private String lastText;

        OptionTextWatcher(PbAutoCompleteTextView AutoCompleteTextView) {
            this.textView = AutoCompleteTextView;
            PbLog.d("OptionTextWatcher:init");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 在键盘输入之前的调用
            lastText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 键盘输入之中的调用
            // 显示清空按钮
            if (s.length() > 0) {
                viewHolder.getClearTextBtn().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getClearTextBtn().setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean updated = false;
            // The search filter runs only when the text differs from its value before the change,
            // so calls to setText with the same value do not re-filter.
            if (lastText != null && textView.getText() != null) {
                updated = lastText.equals(textView.getText().toString());
            }
            // A threshold of 100 or more turns off the contract-name search, and nothing is
            // filtered before the adapter exists.
            if (textView.getThreshold() < 100 && !updated && contactNameSearchAdapter != null) {
                contactNameSearchAdapter.getFilter().filter(viewHolder.getContractName().getText(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int i) {
                        PbLog.d("PbNewTradeOrderFragment", "onFilterComplete=" + i);
                        if (i > 0) {
                            // The search layout's top margin is measured only while it is still 0,
                            // which is the first time a search returns matches.
                            if(viewHolder.searchLayoutTopMargin == 0){
                                viewHolder.refreshSearchLayoutMarginTop();
                            }
                            viewHolder.getContractNameContainerActual().setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.getContractNameContainerActual().setVisibility(View.GONE);
                        }
                    }
                });
                contactNameSearchAdapter.notifyDataSetChanged();
            }

            // The caret is kept at the end of the text after every change, including changes the
            // app makes.
            if (textView.getText() != null) {//移动光标到最右边
                int length = textView.getText().length();
                textView.setSelection(length);
            }

            // When mSelfSearch is set, the text was changed by the app, not typed. The flag is
            // cleared here, so it skips exactly one change.
            if(!tradeOrderManager.mSelfSearch){
                // If the user edits the name of the selected option contract (the length changed
                // and the old text was its ContractName), the selection is dropped.
                if (lastText != null && !lastText.isEmpty() && lastText.length() != textView.length() &&
                        tradeOrderManager.mOptionCodeInfo != null && tradeOrderManager.mOptionData != null &&
                        tradeOrderManager.mOptionData.ContractName.equals(lastText)) {
                    // The option fields are set to null first, because setCurrentOption below
                    // passes the now-null mOptionCodeInfo to the global data.
                    tradeOrderManager.mOptionCodeInfo = null;
                    tradeOrderManager.mOptionData = null;
                    //清空合约的行情请求和交易数据
                    tradeOrderManager.convertToTradeItem(null);
                    PbGlobalData.getInstance().setCurrentOption(tradeOrderManager.mOptionCodeInfo);
                    resetFOKFAKState();
                    stopRequestKMSLTimer();
                    viewHolder.clearOptionViews(ccView, codePriceKeyBoard, mxView, trendLineView);
                    viewHolder.setTASView(null);
                    viewHolder.hideTaobaoView();
                }
            }else{
                tradeOrderManager.mSelfSearch = false;
            }
        }
    }

    /**
     * Reloads today's order lists from the current trade data, then refreshes the parts of the
     * page that depend on them. It does nothing while there is no current trade data.
     */
    class UpdateDRWTRunnable implements Runnable {

        JSONObject params;
        int mode;

        public UpdateDRWTRunnable() {

        }

        public UpdateDRWTRunnable(JSONObject params, int mode) {

            setParams(params, mode);
        }

        public void setParams(JSONObject params, int mode) {
            this.params = params;
            this.mode = mode;
        }

        @Override
        public void run() {

            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData == null) {
                return;
            }
            // Both order lists are replaced at once, so they always come from the same trade data.
            tradeOrderManager.mDRWTCDList = currentTradeData.GetDRWT_CD();
            tradeOrderManager.mDRWTList = currentTradeData.GetDRWT();
            sendRedSpotMessage(" update DRWT runnable");

            // Pages 1 and 2 refresh the hold list and the KC view. Page 0 refreshes the position
            // list. While currentPage is still -1, neither runs.
            if (currentPage == 1 || currentPage == 2) {
                refreshHoldList();
                updateKCViewAndQuery();
            }
            if (currentPage == 0) {
                updatePositionList();
            }
            viewHolder.updateOrderPriceBtn(false);

            // The quantity timer restarts after 100, once the order lists are updated.
            startRequestKMSLTimer(100);

            //查询资金
            tradeOrderManager.updateZJData();
            //更新资金控件的数据
            viewHolder.updateZJView(false);
        }
    }

    public static class TradeTextWatcher implements TextWatcher {
        private EditText editText;

        public TradeTextWatcher(EditText et, TextView label) {
            this.editText = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Keeps the caret after the last character whenever the text changes.
            int length = editText.getText().length();
            editText.setSelection(length);//移动光标到最右边

        }
    }

    /**
     * Returns the height of the system bar, as the real display height minus the usable height.
     * For example, 2340 - 2220 gives 120 px. It returns 0 if the reflective call fails.
     */
    public int getVirtualBarHeight(){
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        int realHeight=0;
        try {
            // getRealMetrics is looked up by reflection, so a missing method falls into the catch
            // block and gives 0.
            Method mGetRealSize = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRealSize.invoke(display, outMetrics);

            int mormalHigh = windowManager.getDefaultDisplay().getHeight();

            realHeight = outMetrics.heightPixels - mormalHigh;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    int retryCount = 0;

    @Override
    public void expandContent() {
        expandLayoutManager.expandContent();
    }

    @Override
    public void collapseContent() {
        expandLayoutManager.collapseContent();
    }

    @Override
    public void switchExpanding() {
        expandLayoutManager.switchExpanding();
    }

    @Override
    public boolean isContentExpanded() {
        return expandLayoutManager.isContentExpanded();
    }

    @Override
    public boolean isContentExpanding() {
        return expandLayoutManager.isContentExpanding();
    }

    @Override
    public void setOnExpandingFinishedListener(OnExpandingListener listener) {
        expandLayoutManager.setOnExpandingFinishedListener(listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PbOnHQFragmentListener, or this cast throws.
        mListener = (PbOnHQFragmentListener) activity;

        // 设置广播接受者
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // The application context is used here and when unregistering, so both calls go to the
        // same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeChangeReceiver, filter);

        // This is unregistered in onDetach with the same activity.
        tradeStateReceiver = PbBroadcast.getInstance().register(getActivity(), "bind_complete", (context, intent) -> onBindComplete(context, intent));
    }

    private void onBindComplete(Context context, Intent intent) {
        // Type 2 conditions are queried before type 1.
        queryYunConditionsType2();
        queryYunConditionsType1();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PbBroadcast.getInstance().unRegisterBroadcast(getActivity(), tradeStateReceiver);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    private void fadeInView(){

        try {
            // The view fades from half to full opacity over 500 ms. Any failure is ignored so the
            // rest of the theme update still runs.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(getView(), "alpha", 0.5f, 1f);
            fadeIn .setDuration(500);
            fadeIn.start();

        } catch (Exception e) {

        }
    }

    @Override
    public void onThemeChanged() {
        fadeInView();
        ((PbTradeDetailActivity)getActivity()).setStatusBarColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
        viewHolder.onThemeChanged();
        if (ccView != null) {
            ccView.initViewColors();
            // Only page 0 reloads holdings with data. Other pages repaint the rows they already
            // have.
            if (currentPage == 0) {
                ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
            } else {
                ccView.notifyDataSet();
            }
        }

        if (kcView != null) {
            kcView.initViewColors();
            kcView.notifyDataSet();
        }

        if (entrustFragment != null) {
            EntrustViewHolder entrustViewHolder = entrustFragment.getCurrentHolder();
            // Child pages are recolored only while they are still attached to an activity.
            if (entrustViewHolder != null && entrustFragment.getActivity() != null) {
                entrustViewHolder.initViewColors();
                entrustViewHolder.notifyDataSetChanged();
            }
        }

        if (dealingsFragment != null) {
            DealingsViewHolder dealingsViewHolder = dealingsFragment.getCurrentHolder();
            if (dealingsViewHolder != null && dealingsFragment.getActivity() != null) {
                dealingsViewHolder.initViewColors();
                dealingsViewHolder.notifyDataSetChanged();
            }
        }

        if (selfView != null) {
            selfView.initViewColors();
            selfView.updateData(null, false);
        }

        if (mxView != null) {
            mxView.initJyMxViewColors();
            mxView.notifyDataChanged();
        }
        if(trendLineView != null){
            trendLineView.updateAllView();
        }
        if(alertDialog2 != null){
            alertDialog2.initViewColors();
        }
        if(viewHolder.getConditionAlertView().getVisibility() == View.VISIBLE){
            viewHolder.setConditionAlertTheme();
        }

        viewHolder.getViewPager().setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        //重新设置TAB文字颜色
        for (int i = 0; i < viewHolder.getTabLayout().getTabCount(); i++) {
            TabLayout.Tab tab = viewHolder.getTabLayout().getTabAt(i);
            View tabView = tab.getCustomView();
            TextView tv = (TextView) tabView.findViewById(R.id.tab_text);
            if(tab.isSelected()){
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            }else{
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
        }

        if (countKeyBoard != null) {
            countKeyBoard.onThemeChanged();
        }

        if (codePriceKeyBoard != null) {
            codePriceKeyBoard.onThemeChanged();
        }
    }


    public void clearHScrollView() {
        mListener.clearHScrollView();
    }

    public void addHScrollView(PbCHScrollView hScrollView) {
        mListener.addHScrollView(hScrollView);
    }

    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        // ccView must already exist here, because its list is passed without a null check.
        mListener.addHViews(hScrollView, ccView.mCCListView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            PbObserverCHScrollView mhScrollViews = (PbObserverCHScrollView) hScrollView;
            mhScrollViews.setOnScrollStopListner(ccView);
        }
    }

    @Override
    public boolean onPreProcessMsg(JSONObject jObjMsg, int owner, int receiver,
                                   int wParam, int lParam, int dlgID, int bSync) {
        // Every message is accepted, and nothing is filtered before processing.
        return true;
    }

    @Override
    protected int getReceiver() {
        // Receiver, owner and pager all use the same id, 802301.
        return 802301;
    }

    @Override
    protected int getOwner() {
        return 802301;
    }

    @Override
    protected int getPagerId() {
        return 802301;
    }

    @Override
    public void onDataRepReturn(JSONObject jObjMsg, int ownner, int receiver,
                                int token, int bSuccess, int seq, int dialogId) {//用不上
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> contractInfoArrayList, int returnCount) {
    }



    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> contractInfoArrayList, int callDataVersion){
    }

    private void placeholder() {
    }

}
