/*
 * Shows the client's risk-test result, validity date and test date, and queries them again on
 * every resume. queryEligibility resets the presenter to the untested state, sends request 20001
 * and arms a 5-second timeout. The reply handler passes fields 574, 610 and 575 of the first row
 * to the presenter. When 20001 returns no rows, it falls back to request 9111. A reply to either
 * request cancels the timeout; if the timeout fires first, a dialog that can't be dismissed offers
 * to query again or leave. The presenter is bound to the layout, so its property notifications
 * update the views.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.databinding.PbActivityMyEligibilityBinding;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbMyEligibilityActivity extends PbBaseActivity {
    /**
     * Used only as the what code of the timeout message. The actual delay is TIMEOUT_DELAY_MS,
     * 5000 ms.
     */
    private static final int QUERY_TIMEOUT_DELAY_MS = 15000;
    private static final int TIMEOUT_DELAY_MS = 5000;
    private PbTradeRequestService tradeService;
    private PbMyRiskTestPresenter presenter;
    /**
     * Replies arrive as what 1000, with functionNO and jData in the data bundle. requestID is read
     * only inside that case.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bl = msg.getData();
            switch (msg.what) {
                case 1000://请求返回数据刷新
                    int requestID = bl.getInt("functionNO");
                    if (requestID == 20001) {
                        // The timeout is cancelled before jData is checked, so a reply without
                        // jData leaves the reset display in place and shows no dialog.
                        timeoutHandler.removeMessages(QUERY_TIMEOUT_DELAY_MS);
                        JSONObject jData = (JSONObject) bl.getSerializable("jData");
                        if (jData != null) {
                            JSONArray data = (JSONArray) jData.get("data");
                            if (data != null && data.size() > 0) {

                                // Only the first row is read, and any further rows are ignored.
                                JSONObject riskResultData = (JSONObject) data.get(0);
                                if (riskResultData != null) {
                                    String riskResult = riskResultData.getAsString("574");
                                    String validUntil = riskResultData.getAsString("610");
                                    String testDate = riskResultData.getAsString("575");
                                    presenter.refreshWithResponse(riskResult, validUntil, testDate);
                                }
                            } else {
                                // On an empty 20001 result, the method named
                                // queryNormalClientEligibility sends 9111 and re-arms the timeout.
                                queryNormalClientEligibility();
                            }
                        }
                    } else if (requestID == 9111) {//兼容普通客户
                        timeoutHandler.removeMessages(QUERY_TIMEOUT_DELAY_MS);
                        JSONObject jData = (JSONObject) bl.getSerializable("jData");
                        if (jData != null) {
                            JSONArray data = (JSONArray) jData.get("data");
                            if (data != null && data.size() > 0) {
                                JSONObject data_single = (JSONObject) data.get(0);
                                // A 9111 reply sets only the result, hint, icon and button. The
                                // deadline line stays blank, as queryEligibility reset it.
                                presenter.refreshWithPJMC(data_single.getAsString("574"));
                            } else {
                                // An empty 9111 reply gives the untested state.
                                presenter.refreshWithResponse(null, null, null);
                            }
                        }
                    }
                    break;
                // The method named showTimeoutDialog only shows the timeout dialog.
                case QUERY_TIMEOUT_DELAY_MS:
                    showTimeoutDialog();
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        PbActivityMyEligibilityBinding bind  =  DataBindingUtil.setContentView(this, R.layout.pb_activity_my_eligibility);
        // The presenter must exist before queryEligibility, which calls it straight away.
        bind.setPresenter(presenter = new PbMyRiskTestPresenter(this));
        mPagerId = 820010;
        // The handler goes into the inherited field before queryEligibility sends the first
        // request.
        mBaseHandler = timeoutHandler;
        // The method named queryEligibility resets the display and sends 20001. It also runs
        // from onResume and on retry.
        queryEligibility();
        initViewColors();
    }

    private void initViewColors() {
        mSystemBarEngine.setTransparentBarTint();
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_my_eligibility_bg, "c_4_2");
        ImageView img_status = findViewById(R.id.iv_status);
        ColorDrawable draw = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_2_1"));
        img_status.setImageDrawable(draw);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_title, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_tv_hint_btn_my_eligibility_test, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_test_result, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_deadline, "c_1_6");
    }

    private void queryEligibility() {

        {//测评状态显示初始化
            presenter.refreshWithResponse(null, null, null);
        }

        // The service is looked up here, so the first query obtains it itself, whichever caller
        // runs first.
        if (tradeService == null) {
            PbModuleObject module = new PbModuleObject();
            PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
            tradeService = (PbTradeRequestService) module.mModuleObj;
        }

        // Request 20001 is sent for the current client id with an empty parameter string.
        tradeService.WTRequest(
                mPagerId
                , mPagerId
                , PbJYDataManager.getInstance().getCurrentCid()
                , 20001//风险测评信息查询
                , ""
        );

        // Clearing first keeps at most one timeout pending. onResume and retry both come through
        // here, so repeated calls restart a single 5000 ms window instead of stacking dialogs.
        timeoutHandler.removeMessages(QUERY_TIMEOUT_DELAY_MS);
        timeoutHandler.sendEmptyMessageDelayed(QUERY_TIMEOUT_DELAY_MS, TIMEOUT_DELAY_MS);
    }

    /**
     * Sent only when 20001 returns no rows. It re-arms the same timeout code, so the wait ends
     * with either the 9111 reply or the dialog.
     */
    private void queryNormalClientEligibility() {
        if (tradeService == null) {
            PbModuleObject module = new PbModuleObject();
            PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
            tradeService = (PbTradeRequestService) module.mModuleObj;
        }
        tradeService.WTRequest(
                mPagerId
                , mPagerId
                , PbJYDataManager.getInstance().getCurrentCid()
                , 9111
                , ""
        );
        timeoutHandler.removeMessages(QUERY_TIMEOUT_DELAY_MS);
        timeoutHandler.sendEmptyMessageDelayed(QUERY_TIMEOUT_DELAY_MS, TIMEOUT_DELAY_MS);
    }

    private void showTimeoutDialog() {
        // Built on the activity the stack reports as current. It closes only through retry, which
        // re-runs queryEligibility from the reset state, or exit, which finishes this page.
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("查询超时")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新查询", this::onRetryClick)
                .setNegativeButton("退出", this::exitPage)
                .show();
    }

    private void onRetryClick(View v) {
        queryEligibility();
    }

    private void exitPage(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        // Querying on every resume refreshes the result when this page comes back to the
        // foreground, for example after the test page opened by the presenter.
        super.onResume();
        queryEligibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a pending timeout from raising the dialog while the page is not visible. The next
        // onResume queries again and re-arms the timeout.
        timeoutHandler.removeMessages(QUERY_TIMEOUT_DELAY_MS);
    }




}
