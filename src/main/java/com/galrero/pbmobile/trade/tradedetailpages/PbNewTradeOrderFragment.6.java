package com.galrero.pbmobile.trade.tradedetailpages;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbZSZYAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Order-entry screen. It builds the confirmation dialog for up to three linked orders
 * (close-today, close and open) and drives the custom price keyboard.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener, IExpandingListLayout, PbOnThemeChangedListener {

    private int currentPage = -1;
    private TradeOrderManager tradeOrderManager;
    private PbTradeOrderCountKeyBoard countKeyBoard;

    BroadcastReceiver broadcastReceiver;

    private PbZSZYAlertDialog zszyAlertDialog;

    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    private PbNewStockDigitKeyBoard digitKeyBoard;

    private PbNewQHStockZMKeyBoard zmKeyBoard;

    private Timer circleTimer;
    private Dialog circleProgressDialog;

    private boolean hqFlag = false;


    /**
     * Keeps the caret at the end of the field after every edit. The TextView argument is not
     * stored.
     */
    public static class TradeTextWatcher implements TextWatcher{

        private EditText editText;
        public TradeTextWatcher(EditText tEditText, TextView tTextView){
            this.editText = tEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Calling setSelection does not change the text, so it does not trigger this watcher
            // again.
            int selection = editText.getText().length();
            editText.setSelection(selection);
        }
    }
    private ArrayList<String> stringList;

    private PbAlertDialog alertDialog2;

    private void showEntrustConfirmDialog(PbTradeLocalRecord tPJorPC) {

        PbTradeLocalRecord tradeRecordPJ = new PbTradeLocalRecord();
        PbTradeLocalRecord tradeRecordPC = new PbTradeLocalRecord();
        PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();

        String szEntrustPrice;

        byte mCountFlag = 0;
        int i = 0;

        // Bit 4 marks close-today, bit 2 marks close and bit 1 marks open. Only quantities above
        // zero after the int cast are counted. For example, close-today 2, close 0 and open 3
        // gives i = 2 and mCountFlag = 5. If all three are zero, no dialog is shown.
        if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL) > 0) {
            i += 1;
            mCountFlag |= (byte) 4;
        }
        if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPC.mWTSL) > 0) {
            i += 1;
            mCountFlag |= (byte) 2;
        }
        if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWT.mWTSL) > 0) {
            i += 1;
            mCountFlag |= (byte) 1;
        }

        // If both FOK and FAK are set, FOK wins. For example, price "3500" becomes "限价3500 FOK".
        // TAS state 2 then replaces the whole text with "TAS".
        szEntrustPrice = tradeOrderManager.mTradeRecordZDWT.mWTPrice;
        if (tradeOrderManager.mbFok) {
            szEntrustPrice = String.format("限价%s FOK", szEntrustPrice);
        } else if(tradeOrderManager.mbFak){
            szEntrustPrice = String.format("限价%s FAK", szEntrustPrice);
        }
        if(tradeOrderManager.mTASState == 2) {
            szEntrustPrice = "TAS";
        }
        String titleType = "", titleType_fs = "", optionJyfs_zd = "";
        // With all three orders present, the confirm button reads the manager's three records at
        // click time and sends them in the order close-today, close, open.
        if (i == 3) {
            //fill pop data
            //平今
            if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
            else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
            //平仓
            if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                titleType_fs = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            else if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                titleType_fs = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            //开仓
            if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                optionJyfs_zd = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            else if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                optionJyfs_zd = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            //show dialog
            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeOrderManager.mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(titleType)
                    .setKJFS()
                    .setOptionInfo_fs(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeOrderManager.mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(titleType_fs)
                    .setKJZD()
                    .setOptionInfo_zd(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeOrderManager.mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(optionJyfs_zd)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPJ, false, PbNewTradeOrderFragment.this);
                            tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPC, false, PbNewTradeOrderFragment.this);
                            tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWT, false, PbNewTradeOrderFragment.this);
                            resetFOKFAKState();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        // With two orders, tradeRecordPJ holds the first order and tradeRecordPC the second,
        // whatever their kind. For flag 3, "PJ" holds the close order and "PC" holds the open
        // order.
        if (i == 2) {
            //平今、平仓
            tradeRecordPJ.clear();
            tradeRecordPC.clear();
            // 6 = close-today + close.
            if (mCountFlag == (byte) 6) {
                tradeRecordPJ.copy(tradeOrderManager.mTradeRecordZDWTPJ);
                tradeRecordPC.copy(tradeOrderManager.mTradeRecordZDWTPC);

                if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    titleType_fs = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    titleType_fs = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            } else if (mCountFlag == (byte) 5) {
                //平今、开仓
                tradeRecordPJ.copy(tradeOrderManager.mTradeRecordZDWTPJ);
                tradeRecordPC.copy(tradeOrderManager.mTradeRecordZDWT);
                if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);

                if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                    titleType_fs = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                    titleType_fs = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            } else if (mCountFlag == (byte) 3) {
                //平仓、开仓
                tradeRecordPJ.copy(tradeOrderManager.mTradeRecordZDWTPC);
                tradeRecordPC.copy(tradeOrderManager.mTradeRecordZDWT);
                if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    titleType = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    titleType = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);

                if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                    titleType_fs = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                    titleType_fs = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeRecordPJ.mWTSL, null)
                    .setOptionJYLX(titleType).setKJFS()
                    .setOptionInfo_fs(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeRecordPC.mWTSL)
                    .setOptionJYLX_fs(titleType_fs)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // These are the copies taken above, so confirm sends the values shown
                            // in the dialog.
                            tradeOrderManager.requestWT(tradeRecordPJ, false, PbNewTradeOrderFragment.this);
                            tradeOrderManager.requestWT(tradeRecordPC, false, PbNewTradeOrderFragment.this);
                            resetFOKFAKState();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }

        // A single order uses one section of the dialog. Its request passes true, unlike the
        // multi-order paths. This path does not reset FOK/FAK after confirm.
        if (i == 1) {
            //平今、平仓、开仓
            tradeRecord.clear();
            // 4 = close-today only, 2 = close only, 1 = open only.
            if (mCountFlag == (byte) 4) {
                tradeRecord.copy(tradeOrderManager.mTradeRecordZDWTPJ);

                if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
            } else if (mCountFlag == (byte) 2) {
                tradeRecord.copy(tradeOrderManager.mTradeRecordZDWTPC);

                if(tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    titleType = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
                else if(tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    titleType = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            } else if (mCountFlag == (byte) 1) {
                tradeRecord.copy(tradeOrderManager.mTradeRecordZDWT);

                if(tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                    titleType = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
                else if(tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                    titleType = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeRecord.mWTSL, null)
                    .setOptionJYLX(titleType)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tradeOrderManager.requestWT(tradeRecord, true, PbNewTradeOrderFragment.this);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    boolean stateFlag = false;
    boolean flagD = false;

    /**
     * Clears the manager flags and then repaints the FAK/FOK indicators. Both steps are needed, or
     * the view and the order state disagree.
     */
    private void resetFOKFAKState() {
        tradeOrderManager.resetFOKFAKStatus();
        invalidateFAKFOK();
    }




    /**
     * Applies a contract picked from the search list. A null item is ignored.
     */
    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        if (item == null) {
            return;
        }
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;

        // A new contract drops any selected position row.
        tradeOrderManager.mCCSelectedIndex = -1;
        // This must run before setCurrentOption, or it would compare the new contract with itself.
        if (isOptionChanged(codeInfo)){
            viewHolder.setTransTypeChecked(201);
        }

        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        resetFOKFAKState();

        // This resets tbbz to '1' and reloads the order data from the current option set just
        // above.
        onQuickSearchChanged();


        // Raises the number of typed characters needed before the name field offers suggestions.
        viewHolder.getContractName().setThreshold(100);

        // The stored mode is used as an index into sKjbjTypesSH, so it must be a valid index. It
        // defaults to 0.
        tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard,viewHolder);

        viewHolder.updateHQView(hqFlag, "", false, codePriceKeyBoard);

        tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);

        tradeOrderManager.requestDetail();

        tradeOrderManager.requestTrendLine();

        hideSearchLayout();

        // The tab jump only happens when the auto-tab setting is on.
        if (PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
    }

    private void dismissKeyBoards() {
        //hide 全键盘
        if (zmKeyBoard != null && zmKeyBoard.isShowing()){
            zmKeyBoard.dismiss();
        }
        //hide 数字键盘
        if (digitKeyBoard!= null && digitKeyBoard.isShowing()){
            digitKeyBoard.dismiss();
        }
    }

    public void invalidateFAKFOK() {
        viewHolder.showFAK(tradeOrderManager.mbFak, codePriceKeyBoard);
        viewHolder.showFOK(tradeOrderManager.mbFok, codePriceKeyBoard);
    }

    /**
     * Safe to call repeatedly. The dialog is nulled after closing, and a second Timer.cancel has
     * no effect.
     */
    public void closeCircleProgress(){
        if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
            circleProgressDialog.cancel();
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }

        if(circleTimer != null){
            circleTimer.cancel();
        }
    }


    public boolean isSearchLayoutShowing() {
        // Returns false rather than failing when the container is absent.
        return viewHolder.getContractNameContainerActual() != null && viewHolder.getContractNameContainerActual().getVisibility() == View.VISIBLE;
    }

    public void onBackPressed() {
        if (isSearchLayoutShowing()) {
            hideSearchLayout();
        }
    }

    private void hideSearchLayout() {
        viewHolder.getContractNameContainerActual().setVisibility(View.GONE);
        dismissKeyBoards();
    }


    UpdateDRWTRunnable updateDRWTRunnable;


    /*****************************************************************************************/
    /* 合约选项变化，当前代码的tbbz需要更新       */
    private void onContractSearchChanged() {
        tradeOrderManager.mTbbz = String.valueOf('1');
        PbLog.d("TaoBao","contract search data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);
    }

    private void onQuickSearchChanged(){
        tradeOrderManager.mTbbz = String.valueOf('1');
        PbLog.d("TaoBao","quick search data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);
    }



    /*****************************************************************************************/
    /* 点击持仓页面item，相应的需要更新tbbz变量       */
    private void onPositionDataChanged(String contract, String TBBZ) {
        // The position's own TBBZ is used only when the TaoBao confirm setting is on. Otherwise
        // tbbz falls back to '1'.
        if (isTaoBaoConfirmEnabled()) {
            // tbbz is set before updateOptionData so the reload sees it.
            tradeOrderManager.mTbbz = TBBZ;
        } else {
            tradeOrderManager.mTbbz = String.valueOf('1');
        }
        PbLog.d("TaoBao","position data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);

        viewHolder.updateHQView(hqFlag, contract, false, codePriceKeyBoard);
    }
    /*****************************************************************************************/
    /* 点击自选页面item，相应的需要更新tbbz变量       */
    private void onSelfDataChanged(String contract) {
        tradeOrderManager.mTbbz = String.valueOf('1');
        PbLog.d("TaoBao","self data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);
        viewHolder.updateHQView(hqFlag, contract, false, codePriceKeyBoard);
        if (PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
    }
    private boolean isTaoBaoConfirmEnabled() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHTaoBaoConfirm", false);
    }



    /*****************************************************************************************/
    //界面更新--选用的合约变化时更新委托价格及行情数据
    public void updateOptionData(boolean force){

        // If no global option is set, the previous contract stays in use.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            tradeOrderManager.mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }

        if (!force){
            //获取委托价格模式
            tradeOrderManager.getSellEntrustPriceMode();
            //平仓开仓选择
            tradeOrderManager.getIsSurplus();

            tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard,viewHolder);
        }

        if (tradeOrderManager.mOptionCodeInfo != null && !force) {
            PbStockRecord stockdata = new PbStockRecord();
            // If a local quote exists, it becomes mOptionData and push updates are requested.
            // Otherwise the stock data is set from the code info alone.
            if(tradeOrderManager.getQHStockHQData(stockdata, tradeOrderManager.mOptionCodeInfo, false)){
                tradeOrderManager.mOptionData = stockdata;
                tradeOrderManager.convertToTradeItem(tradeOrderManager.mOptionData); // 行情转换成本地交易数据
                tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
            }else {
                tradeOrderManager.setStockData(tradeOrderManager.mOptionCodeInfo);

            }

            tradeOrderManager.refreshDWBZJ();
            // Clear the flag before requesting, the same pairing used when the price keyboard
            // closes.
            clearKMSLRequestFlag();
            requestKMSLAmount();
            //加入到最近浏览合约中
            PbGlobalData.getInstance().saveRecentBrowerContract(tradeOrderManager.mOptionData);
        }
    }


    /*****************************************************************/
    /*                   委托价格、数量监听器                            */
    /*****************************************************************/

    private void bindPriceAndAmountInput() {

        EditText tmpPrice = viewHolder.getTradePrice();

        viewHolder.getTradePrice().addTextChangedListener(new TradeTextWatcher(viewHolder.getTradePrice(), null));

        // The keyboard is built once. The listeners below are reattached on every call.
        if(codePriceKeyBoard == null){
            codePriceKeyBoard = new PbTradeOrderCodePriceKeyBoard(mActivity, true, itemsOnClick, viewHolder.getTradePrice(), true, stringList);
        }

        //委托价格键盘收取时
        codePriceKeyBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearKMSLRequestFlag();
                requestKMSLAmount();
            }
        });
        codePriceKeyBoard.setSJListViewItemClick(searchItemClickListener);

        // This returns false on a normal touch so the EditText still gets its default handling.
        viewHolder.getTradePrice().setOnTouchListener(((v, event) -> onPriceEditTouch(tmpPrice, v, event)));



        final EditText tmpCount = viewHolder.getTradeAmount();
        tmpCount.addTextChangedListener(new TradeTextWatcher(tmpCount, null));

        tmpCount.setOnTouchListener(((v, event) -> {
            return onCountEditTouch(tmpCount, v, event);
        }));
    }

    // 点击委托价格输入框时弹出价格键盘
    private boolean onPriceEditTouch(EditText tmpPrice, View v, MotionEvent event) {
        // Returning true consumes the touch when there is no quote or TAS state is 2, so the price
        // cannot be edited and no keyboard opens.
        if (tradeOrderManager.mOptionData == null || tradeOrderManager.mTASState == 2) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // TYPE_NULL, together with hiding the soft input, keeps the system keyboard away so
            // only the custom keyboard is used.
            tmpPrice.setInputType(InputType.TYPE_NULL);
            tmpPrice.setHorizontallyScrolling(false);
            tmpPrice.setMaxLines(5);

            //hide SoftInput
            PbTradeDetailUtils.hideSoftInputMethod(tmpPrice,mActivity);

            codePriceKeyBoard.ResetKeyboard(tmpPrice);

            updateMarketList(tradeOrderManager.mOptionData);

            codePriceKeyBoard.upateKeyboardView();

            //判断开启关闭fok或fak
            if(tradeOrderManager.mSellWTPriceMode == -1
                    || tradeOrderManager.mSellWTPriceMode == 0
                    || tradeOrderManager.mSellWTPriceMode == 1
                    || tradeOrderManager.mSellWTPriceMode == 2
                    || tradeOrderManager.mSellWTPriceMode == 3
                    || tradeOrderManager.mSellWTPriceMode == 4
                    ){
                codePriceKeyBoard.setFOKFAKEnabled(true);
            }else{
                codePriceKeyBoard.setFOKFAKEnabled(false);
            }
            //判断开启关闭超一
            if(tradeOrderManager.mSellWTPriceMode  >= 0 && tradeOrderManager.mSellWTPriceMode <=2){
                boolean chaoyi = tradeOrderManager.mbIsChaoYiUse;
                applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
                tradeOrderManager.mbIsChaoYiUse = chaoyi;
                // While chaoyi is in use its key is disabled. When it is off, the key is enabled.
                if(tradeOrderManager.mbIsChaoYiUse){
                    if (codePriceKeyBoard!= null){
                        codePriceKeyBoard.setChaoYiEnable(false);
                    }
                }else{
                    if (codePriceKeyBoard!= null){
                        codePriceKeyBoard.setChaoYiEnable(true);
                    }
                }
            }
            //使用新委托价格键盘
            codePriceKeyBoard.setOutsideTouchable(true);
            // The popup does not take focus, so the price field keeps input focus while keys are
            // pressed.
            codePriceKeyBoard.setFocusable(false);
            codePriceKeyBoard.showAtLocation(viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return false;
    }

}
