/*
 * Shows the logged-in user's personal information and lets the Presenter drive editing. onCreate
 * builds the data manager and Presenter and binds both to the layout. It then posts
 * queryPersonalInfo to the shared executor, which sends function 6032 for the current cid and
 * starts a 10-second timer. onDataAllReturn handles the reply: it cancels the timer and applies
 * the first record, ends the page on an empty result, or passes a negative code to onQueryError.
 * If no handled reply cancels the timer, -9887 arrives in onOtherMsgReceived, which shows a
 * failure dialog that can only close the page.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.databinding.PbPersonalInfoBinding;
import com.galrero.pbmobile.trade.eligibility.Utils;
import com.galrero.pbmobile.trade.personalinfo.bases.PbAsyncBaseActivity;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbPersonalInfoActivity extends PbAsyncBaseActivity {

    /**
     * Trade connection id, read once in onCreate; -1 makes requestPersonalInfo send nothing, so
     * only the timer can end the page.
     */
    private int currentCid;
    private PersonalDataManager personalDataManager;

    // 个人信息页：查询个人资料
    private PbTradeRequestService tradeService;

    private Presenter presenter;
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Handle to the pending timer, kept so each reply path can cancel it; null until the first
     * startTimeout.
     */
    private ScheduledFuture<?> timeoutFuture;

    @Override
    protected int getOwner() {
        return 820000;
    }

    @Override
    protected int getReceiver() {
        return 820000;
    }

    @Override
    protected int getPagerId() {
        return 820000;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because the base onCreate sets mOwner and mReceiver and installs the
        // TradeDetailHandler that the Presenter and the cast below rely on.
        super.onCreate(savedInstanceState);

        scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(3);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        personalDataManager = new PersonalDataManager();
        currentCid = PbJYDataManager.getInstance().getCurrentCid();
        PbPersonalInfoBinding binding = DataBindingUtil.setContentView(this, R.layout.pb_personal_info);

        // All editing flags start false; isModifyBtnClickable turns true in applyPersonalData, so
        // the modify button stays inactive until a record has been applied.
        personalDataManager.setEditable(false);
        personalDataManager.editeable.isEditable.set(false);
        personalDataManager.editeable.isModifyBtnClickable.set(false);
        personalDataManager.editeable.isInEditingMode.set(false);

        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");

        presenter = new Presenter(this,
                personalDataManager, tradeService, mOwner,
                mReceiver, currentCid
        );

        // The Presenter is registered on the same handler as this activity, so it receives the
        // trade replies too.
        bindSaveListener(binding, presenter);
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(presenter);

        // The layout observes these shared objects, so later set() calls on them update the page
        // without rebinding.
        binding.setPresenter(presenter);
        binding.setIsEditable(personalDataManager.editeable);
        binding.setUserinfo(personalDataManager.personalData);

        Toast.makeText(this, "正在查询用户信息...", Toast.LENGTH_SHORT).show();
        // Runs on the base executor, off the main thread, after the toast is shown.
        post(this::queryPersonalInfo);
    }

    private void queryPersonalInfo() {
        // The timer starts even when requestPersonalInfo returns early for cid -1, so that case
        // still ends in the failure dialog after 10 s.
        requestPersonalInfo();
        startTimeout();
    }

    private void bindSaveListener(PbPersonalInfoBinding binding, Presenter presenter) {
        presenter.setOnSaveClickedListener(() -> clearAllFocus(binding));
    }

    /**
     * 清除所有输入框焦点
     */
    private static void clearAllFocus(PbPersonalInfoBinding binding) {
        binding.etAddress.clearFocus();
        binding.etCellphoneNumber.clearFocus();
        binding.etPostCode.clearFocus();
        binding.etEmail.clearFocus();
        binding.etTel.clearFocus();
    }

    private void startTimeout() {
        cancelTimeout();
        // After 10 s this posts -9887 to the main handler, which shows the failure dialog. Every
        // reply path that calls cancelTimeout cancels it first.
        this.timeoutFuture = scheduler.schedule(() -> this.onQueryTimeout(), 10L, TimeUnit.SECONDS);
    }

    private void onQueryTimeout() {
        if (mBaseHandler == null) {
            return;
        }
        sendMsgToMainHandler(-9887, null); // 查询超时
    }

    private void cancelTimeout() {
        // Does nothing before the first startTimeout; cancel(true) interrupts the timer thread if
        // the timeout task is already running.
        if (this.timeoutFuture != null && !this.timeoutFuture.isCancelled()) {
            this.timeoutFuture.cancel(true);
        }
    }

    @Override
    public void onDataAllReturn(JSONObject data, int datatype, int cid, int funcid, int dateLen, int errorno, int errorinfo) {
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData(currentCid);
        // Replies are ignored unless the trade session for currentCid exists and is logged in; the
        // user is then looked up by the reply's own cid.
        if (pbTradeData == null || !pbTradeData.mTradeLoginFlag) {
            return;
        }
        PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
        if (user == null) {
            return;
        }
        switch (datatype) {
            case 90002:
                switch (funcid) {
                    case 6032:
                        String loginType = user.getLoginType();
                        // Only login types "0" and "6" are handled; for any other type the reply
                        // is dropped and the timer keeps running.
                        if ("0".equalsIgnoreCase(loginType) || "6".equalsIgnoreCase(loginType)) {
                            int errorCode = PbSTD.StringToInt(data.getAsString("1"));
                            if (errorCode < 0) {
                                cancelTimeout();
                                onQueryError(errorCode);
                                return;
                            }
                            JSONArray array = (JSONArray) data.get("data");
                            if (Utils.isEmpty(array)) {
                                cancelTimeout();

                                // An empty array leaves nothing to show, so the page offers only
                                // an exit.
                                showAlertDialog("用户信息为空", "退出", this::exitAfterEmptyData);
                                return;
                            }
                            JSONObject jsonObject = (JSONObject) array.get(0);
                            if (jsonObject != null) {
                                cancelTimeout();

                                post(() -> applyPersonalData(jsonObject));
                            } else {
                                onQueryError(errorCode);
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void onQueryError(int errorCode) {
    }

    private void exitAfterEmptyData(View view) {
        finish();
    }

    private void applyPersonalData(JSONObject jsonObject) {
        // 联系电话 414
        // 邮箱 920
        // 地址 929
        // 邮编 930
        personalDataManager.setPersonalData(jsonObject);
        personalDataManager.editeable.isModifyBtnClickable.set(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
    }

    @Override
    protected void onPause() {
        // Stops receiving handler messages while paused, then pauses the Presenter if one exists.
        super.onPause();
        ((TradeDetailHandler) mBaseHandler).removeMsgListeners(new OnHandlerMsgListener[]{this});

        if (presenter == null) {
            return;
        }
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        // The base onDestroy clears listeners and queued handler messages; shutdownNow then drops
        // any pending timer so it cannot fire afterwards.
        super.onDestroy();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    private void requestPersonalInfo() {
        if (currentCid == -1) {
            return;
        }
        // Sends function 6032 with an empty parameter string; the reply comes back through
        // onDataAllReturn with the same funcid.
        tradeService.WTRequest(mOwner, mReceiver, currentCid, 6032, "");
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject data, int datatype, int cid, int funcid, int dateLen, int errorno, int errorinfo) {
        switch (msg.what) {
            case -9887:
                showAlertDialog("查询用户信息失败", "退出", this::exitPage);
                break;
        }
    }

    private void exitPage(View v) {
        finish();
    }


    private void showAlertDialog(String text,
                                 String positiveText,
                                 View.OnClickListener positiveListener) {
        PbAlertDialog alertDialog = new PbAlertDialog(this);
        // Back presses and outside taps are disabled, so the positive button, which both callers
        // tie to finish(), is the only way to close the dialog.
        alertDialog.builder().setCancelable(false).setCanceledOnTouchOutside(false).setMsg(
                text
        ).setPositiveButton(
                positiveText, positiveListener
        );
        alertDialog.show();
    }
}
