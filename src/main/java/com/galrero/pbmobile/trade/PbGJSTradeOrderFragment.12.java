package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private EditText optionSearchEdit;

    private TextView addNumAltView;
    private PbStockDigitKeyBoard digitKeyBoard;

    private View contentView;
    private Dialog dialog;

    private PbCodeInfo currentCode2 = null;
    private PbStockRecord stockRecord = null;
    private PbCodeInfo lastOption;

    private int selectedIndex = -1;
    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> filteredSearchResults;

    private PbAlertDialog alertDialog;

    private PbFFTrendFrameForTrade trendFrame;
    private ArrayList<PbTrendRecord> trendRecords;

    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;
    private PbQhMxView detailMxView;

    private Timer countdownTimer = null;
    /**
     * Evaluates to 20.
     */
    int defaultCount = 25 - 5;

    private PbStockZMKeyBoard zmKeyBoard;
    ViewFlipper viewFlipper;

    private int orderMode = -1;
    private boolean chaoYiMode = false;

    private TextView addNumView;
    LinearLayout contentLayout;
    private ImageView arrowImage2;
    private boolean isEnabled = true;

    private TextView buyOpenLabel;

    private int accountIndexMain;

    private int accountIndexSub;

    private void clearDealData() {
        dealRecords.clear();
        cjListData.clear();
        // The detail view may not exist yet, but the lists are still emptied.
        if (detailMxView != null)
            detailMxView.updateData(cjListData);
    }

    private void clearTrendData() {
        trendRecords.clear();
        if (trendFrame != null)
            trendFrame.updateAllView();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;
        // Resets any list selection, because this contract was set directly from a search item.
        selectedIndex = -1;
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        updateOptionData(false);
        orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        // The stored order mode is used as an index into sKjbjTypesSH, so the saved value must
        // stay within that array's bounds. A missing setting gives index 0.
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
        updateHQView("", false, false);
        // Subscribes to quotes and then requests tick and trend data for the new contract. Any
        // open keyboards are closed last.
        subscribeQuotes(currentCode2, null);
        requestTick();
        requestTrendQuery();
        dismissKeyboards();
    }

    private void dismissKeyboards() {
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    public void requestDRCJ() {
    }

    private void emptyAction() {

    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> list, int i) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> list, int i) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so normal view handling still runs.
        return false;
    }

    protected void showProgress() {
        // Any existing dialog is dismissed and nulled first, so a new loading dialog is built on
        // the current activity each time.
        dissmissProgress();
        isEnabled = false;
        if (dialog == null) {
            dialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            dialog.setContentView(R.layout.pb_send_loading);
            dialog.setCancelable(false);
        }
        dialog.show();

        // 按委托超时配置计时，超时后提示
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
        countdownTimer = new Timer();
        // Runs on the Timer's background thread, so the dialog work is posted to messageHandler
        // instead of touching views here.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isDestroyed() only exists from API 17, so older devices check only
                            // for a null or finishing activity.
                            if (Build.VERSION.SDK_INT >= 17) {
                                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                                    return;
                                }
                            }
                            dissmissProgress();
                            // Reports a timeout (-2000) for the current account pair only if
                            // nothing re-enabled the screen during the wait. The total wait is
                            // getWtTimeout() seconds plus the 500 ms post delay, e.g. 30 s gives
                            // about 30.5 s.
                            if (!isEnabled) {
                                messageHandler.dispatchNetMsg(-2000, accountIndexMain, accountIndexSub, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    protected void dissmissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            // Nulling the dialog makes the next showProgress build a new one rather than reuse one
            // tied to an earlier activity.
            dialog = null;
        }
    }

    // 委托失败的返回结果,取字段"2"，为空时返回默认文字
    private String getEntrustErrorMsg(JSONObject jsonObject) {
        String errorMsg = "委托失败";

        if (jsonObject != null) {
            errorMsg = jsonObject.getAsString("2");
        }
        if (errorMsg == null || errorMsg.isEmpty()) {
            errorMsg = "委托失败";
        }
        return errorMsg;
    }

    /**
     * @param title 消息对话框标题
     * @param msg   消息对话框内容
     */
    private void showAlertDialog(String title, String msg) {
        // Built once and reused; the positive button only closes the dialog.
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
        // A dialog already on screen is updated in place and takes the caller's title. A new
        // showing always uses the title "委托".
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title)
                    .setMsg(msg);
        } else {
            alertDialog.setTitle("委托")
                    .setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
    }

    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;

        public TradeTextWatcher(EditText editText, TextView textView) {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public void afterTextChanged(Editable s) {
            // Moves the cursor to the end after every change so typing always appends.
            int index = editText.getText().length();
            editText.setSelection(index);
        }
    }

    class OptionTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;
        private String lastText;

        public OptionTextWatcher(EditText editText, TextView textView) {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text from before the edit for the comparison in afterTextChanged.
            this.lastText = String.valueOf(s);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0)
                arrowImage2.setVisibility(View.VISIBLE);
            else
                arrowImage2.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Moves the cursor to the end after every change so typing always appends.
            int index = editText.getText().length();
            editText.setSelection(index);
            // 编辑了当前合约名称时，清除当前选中的合约
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                // The selection is cleared only when the edited text was the selected contract's
                // name. An edit that keeps the length the same, such as replacing one character,
                // keeps the selection.
                if (currentCode2 != null && stockRecord != null) {
                    if (stockRecord.ContractName.equals(lastText)) {
                        // The cleared contract is kept in lastOption before the global current
                        // option is set to null.
                        lastOption = currentCode2;
                        currentCode2 = null;
                        stockRecord = null;
                        PbGlobalData.getInstance().setCurrentOption(currentCode2);
                        clearOptionViews();
                    }
                }
            }
        }
    }
}
