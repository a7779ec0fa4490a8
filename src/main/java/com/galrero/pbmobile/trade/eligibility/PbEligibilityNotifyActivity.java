/*
 * Shows the risk notices returned by trade request 20005 in a list, and lets the user confirm each
 * unconfirmed notice with its own 20006 request. Requests go out through the trade service looked
 * up in onPreCreated. Replies reach timeoutHandler as message 1000, with functionNO and jData in
 * its data bundle. A reply of either kind cancels the single 5-second timeout that every send
 * arms. If the timeout fires first, a dialog that can't be dismissed offers a new query or leaving
 * the page, and onStop drops any pending timeout. notifyData, the list view and the confirm button
 * are shared by the reply path and the confirm click.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbEligibilityNotifyActivity extends PbBaseActivity {

    /**
     * Looked up once from the module registry, then reused for every query and confirm request.
     */
    private PbTradeRequestService tradeService;

    private View confirmButton;

    /**
     * Holds the last non-empty array shown, and the confirm click reads its items. An empty reply
     * leaves it unchanged but hides the confirm button, so the old items can no longer be
     * confirmed.
     */
    private JSONArray notifyData;

    /**
     * Used as the what code of a message, not as a delay. It must differ from 1000, the reply code
     * handled below.
     */
    private static final int MSG_QUERY_TIMEOUT = 1234;
    private ListView notifyListView;

    private static final int TIMEOUT_DELAY_MS = 5000;

    /**
     * Handles both replies and the timeout. The timeout message carries no data, so getData gives
     * an empty bundle, requestID reads 0 and only the timeout case matches.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bl = msg.getData();
            int requestID = bl.getInt("functionNO");
            switch (msg.what) {
                case 1000://请求返回数据刷新
                    if (requestID == 20005) { // 查询风险告知书
                        removeMessages(MSG_QUERY_TIMEOUT);
                        // A null jData skips the list update, but the timeout is already
                        // cancelled, so the page keeps its current content and no dialog appears.
                        JSONObject jData = (JSONObject) bl.getSerializable("jData");
                        if (jData != null) {
                            // The cast expects the data entry to be a JSONArray. showNotifyList
                            // handles null or empty by showing the no-result text.
                            JSONArray data = (JSONArray) jData.get("data");
                            showNotifyList(data);
                        }
                    }
                    if (requestID == 20006) {//确认风险告知书
                        // When several confirm requests are in flight, the first reply clears the
                        // one pending timeout, and later replies find nothing to remove.
                        removeMessages(MSG_QUERY_TIMEOUT);
                    }
                    break;
                // The method named showTimeoutDialog only shows the timeout dialog here.
                case MSG_QUERY_TIMEOUT:
                    showTimeoutDialog();
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_eligibility__activity_notify);
        mPagerId = 820020;
        // The handler goes into the inherited field before the first request is sent below.
        // mPagerId is passed as both leading arguments of every request on this page.
        mBaseHandler = timeoutHandler;
        // The module lookup fills module.mModuleObj, which is cast straight to the trade service.
        if (tradeService == null) {
            PbModuleObject module = new PbModuleObject();
            PbKitMain.getInstance().queryModule("PbModuleTrade", 0, module);
            tradeService = (PbTradeRequestService) module.mModuleObj;
        }
        requestRiskNotification();
        initView();
        initViewColors();
    }

    /**
     * This only applies theme colours to the title bar, background and no-result text.
     */
    private void initViewColors() {
        mSystemBarEngine.setTransparentBarTint();
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_eligibility_notify_bg, "c_4_2");
        ImageView img_status = findViewById(R.id.iv_status);
        ColorDrawable draw = new ColorDrawable(PbThemeManager.getInstance().getColorById("c_2_1"));
        img_status.setImageDrawable(draw);
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_title, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_tv_no_result, "c_1_6");
    }

    /**
     * This wires the back and confirm buttons. It must run before any response is handled,
     * because showNotifyList uses both fields.
     */
    private void initView() {

        findViewById(R.id.pb_title_back).setOnClickListener(this::onBackClick);
        notifyListView = findViewById(R.id.pb_notify_lv);
        confirmButton = findViewById(R.id.pb_notify_btn_ok);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRiskNotificationVertify();
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    public void requestRiskNotification(){

        // Query 20005 is sent for the current client id with an empty parameter string.
        tradeService.WTRequest(
                 mPagerId
                ,mPagerId
                ,PbJYDataManager.getInstance().getCurrentCid()
                ,20005//风险告知书查询
                ,""
        );
        // Removing before sending keeps at most one timeout pending, so a retry restarts the full
        // 5000 ms window instead of queuing a second dialog.
        timeoutHandler.removeMessages(MSG_QUERY_TIMEOUT);
        timeoutHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMEOUT, TIMEOUT_DELAY_MS);

    }

    public void requestRiskNotificationVertify(){

        // Only items whose field "241" is not "1" are confirmed, each with its own 20006 request
        // and toast; three such items give three requests. The timeout is armed only when at least
        // one request is sent.
        boolean sent = false;
        if (notifyData != null && notifyData.size() > 0){
            for (int i  = 0;i<notifyData.size();++i){
                JSONObject itemData = (JSONObject)notifyData.get(i);
                // getAsString gives null for a missing field 241, and null is not "1", so items
                // without that field count as unconfirmed too.
                if (itemData != null && !"1".equals(itemData.getAsString("241"))) {
                    JSONObject params = new JSONObject();
                    String tzsh = itemData.getAsString("232");
                    params.put("232", tzsh);//已阅读风险告知书ID
                    params.put("233", itemData.getAsString("233"));//预留信息
                    params.put("905", itemData.getAsString("905"));//后继值
                    // Field 243 is the text the adapter shows as row content, and here it is sent
                    // under key "90".
                    params.put("90", itemData.getAsString("243"));//字符串值
                    tradeService.WTRequest(
                            mPagerId
                            ,mPagerId
                            ,PbJYDataManager.getInstance().getCurrentCid()
                            ,20006//风险告知书确认
                            ,params.toJSONString()
                    );
                    Toast.makeText(this,String.format("通知:%s 已发送确认请求",tzsh),Toast.LENGTH_SHORT).show();
                    sent = true;
                }
            }
        }

        if (sent) {
            timeoutHandler.removeMessages(MSG_QUERY_TIMEOUT);
            timeoutHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMEOUT, TIMEOUT_DELAY_MS);
        }
    }


    private void showNotifyList(JSONArray data) {
        // A non-empty array replaces notifyData and gets a fresh adapter. Null or empty shows the
        // no-result text and hides both the list and the confirm button.
        if (data != null && data.size() > 0) {
            notifyData = data;
            findViewById(R.id.pb_tv_no_result).setVisibility(View.GONE);
            notifyListView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            PbEligibilityNotifyAdapter adapter = new PbEligibilityNotifyAdapter(data);
            notifyListView.setAdapter(adapter);
        }else{
            findViewById(R.id.pb_tv_no_result).setVisibility(View.VISIBLE);
            notifyListView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void showTimeoutDialog() {
        // The dialog is built on whichever activity the stack reports as current, not necessarily
        // this one. It closes only through its buttons: retry re-sends 20005 and re-arms the
        // timeout, and exit finishes this page.
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("查询超时")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新查询", this::onRetryClick)
                .setNegativeButton("退出", this::exitPage)
                .show();
    }

    private void onRetryClick(View v) {
        requestRiskNotification();
    }

    private void exitPage(View v) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending timeout so the dialog isn't raised while the page is not visible.
        timeoutHandler.removeMessages(MSG_QUERY_TIMEOUT);
    }
}
