/*
 * Shows the day's fund-transfer records fetched through PbJYDataManager. When the fragment resumes
 * or is unhidden, it registers its handler and calls requestRecords. That method checks the trade
 * connection, sends the query, shows a progress dialog and starts a 20-second timer. The handler
 * takes the replies for module 90002 and function 20117. A data reply stops the timer and either
 * shows the error text or sorts the rows and copies them into the list the adapter shows. A 1003
 * reply, or the timer's own message, ends in a timeout alert. The timeoutTimer field marks the
 * live request, so a timeout from an earlier timer is ignored.
 */
package com.galrero.pbmobile.trade.gpqqinnertransfer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeZJNZLSItem;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGPQQZJNZQueryFragment extends PbBaseThemeFragment {

    /**
     * Message code the timer posts to the handler; it differs from the 1000 and 1003 codes the
     * same handler also reads.
     */
    private static final int REQUEST_TIMEOUT_WHAT = -1;

    private ListView listView;
    private PbZJNZTransferLSListViewAdapter adapter;
    private ArrayList<PbTradeZJNZLSItem> items;

    private Dialog progressDialog;
    protected PbLinearlayout mPbLL_zjnz;
    protected View mView;

    /**
     * One slot that holds the number returned by the latest Request_ZJNZ_LS call.
     */
    private int[] requestNos;

    private PbAlertDialog alertDialog;

    /**
     * Timer of the request now waiting for a reply; the handler compares a timeout message's obj
     * with it, so a message from a replaced or cancelled timer does nothing.
     */
    private Timer timeoutTimer;

    private LinearLayout emptyLayout;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_gpqq_zjnz_liushui_fragment, null);
        // Same page id that PbGPQQZJNZTransferActivity.initUser uses for its owner and receiver.
        mPagerId = 802215;
        // handler is set by its field initializer during construction, so it is non-null here and
        // this same object is registered in onResume and onHiddenChanged.
        mBaseHandler = handler;
        findViews();
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        requestNos = new int[1];
        items = new ArrayList<>();
        adapter = new PbZJNZTransferLSListViewAdapter(mActivity, items);
        listView.setAdapter(adapter);
    }

    private void findViews() {
        mPbLL_zjnz = mView.findViewById(R.id.llayout_zjnz_ls);
        listView = mView.findViewById(R.id.lv_zzls);
        emptyLayout = mView.findViewById(R.id.ll_empty_data);
        // items may still be null at this point; the empty layout is then shown until showRecords
        // fills the list.
        if (items != null && items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    protected void refresh() {
        // Runs the same query as on resume; the activity's refresh button calls it through
        // refreshCurrentPage.
        requestRecords("");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips this; onHiddenChanged makes the request when it becomes visible,
        // so one display triggers one request.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestRecords("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestRecords("");
        }
    }

    private void requestRecords(String lsh) {
        // With no trade connection it returns before showing progress or starting a timer, so no
        // timeout alert can follow.
        if (!wtPrehandleTradeConnected()) {
            return;
        }
        requestNos[0] = PbJYDataManager.getInstance().Request_ZJNZ_LS(mOwner, mReceiver, -1, lsh);
        showProgress("正在请求，请等待...");
        // Each call replaces the previous timer, so only the newest request can time out.
        startTimeout();
    }

    /**
     * 显示查询结果
     */
    private void showRecords(JSONArray jsonDatas) {
        // A null array stays null after sorting and becomes empty below, which clears the list and
        // shows the empty layout.
        jsonDatas = sortRecords(jsonDatas);
        if (jsonDatas == null) {
            jsonDatas = new JSONArray();
        }

        int count = jsonDatas.size();
        // The list is cleared in place because the adapter was built around this same ArrayList,
        // and notifyDataSetChanged then redraws from it.
        items.clear();
        for (int i = 0; i < count; i++) {
            PbTradeZJNZLSItem item = new PbTradeZJNZLSItem();
            JSONObject data = (JSONObject) jsonDatas.get(i);
            item.mLSH = data.getAsString("383");
            item.mHZFX = data.getAsString("384");
            item.mHZJE = data.getAsString("390");
            item.mHZRQ = data.getAsString("20012");
            item.mHZSJ = data.getAsString("20013");
            item.mQHZH = data.getAsString("20014");
            item.mQQZT = data.getAsString("388");
            item.mQHZT = data.getAsString("20017");
            item.mQQBZ = data.getAsString("163");
            item.mQHBZ = data.getAsString("20018");
            items.add(item);
        }
        // Same visibility rule as findViews: the list shows only when at least one record was
        // parsed.
        if (items != null && items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 转账流水
     */
    private JSONArray sortRecords(JSONArray jsonDatas) {
        try {
            // Sorting runs only for two or more rows; any exception is swallowed and the rows keep
            // the order they came in.
            if (jsonDatas != null && jsonDatas.size() > 1) {
                //按日期时间顺序排序
                PbDataTools.sortListByKey(jsonDatas, "20013", "383", false);
            }
        } catch (Exception e) {
        }
        return jsonDatas;
    }

    private void showAlert(String info) {
        // No dialog is built for a missing, finishing or destroyed activity; the alert is then
        // silently dropped.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        // One alert is reused; when it is already on screen only its message is replaced, so
        // alerts do not stack.
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(info);
        } else {
            alertDialog.setTitle("提示").setMsg(info)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) mView);
    }

    private void startTimeout() {
        cancelTimeout();
        // The local final copy lets the task post its own timer as msg.obj, which the handler
        // matches against timeoutTimer.
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs once; cancelling ends the timer's thread.
                timer.cancel();
                Message timeoutMessage = new Message();
                timeoutMessage.what = REQUEST_TIMEOUT_WHAT;
                timeoutMessage.obj = timer;
                handler.sendMessage(timeoutMessage);
            }
        }, 20 * 1000);
    }

    private void cancelTimeout() {
        // Setting the field to null also makes any timeout message already queued fail the msg.obj
        // check.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        timeoutTimer = null;
    }

    /**
     * 显示progressDialog
     */
    protected void showProgress(String message) {
        if (this.mActivity == null) {
            return;
        }
        // closeProgress drops a dialog that is showing, so the block below builds a fresh one that
        // carries the new message.
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);

            if (!TextUtils.isEmpty(message)) {
                TextView loadingText = (TextView) progressDialog.findViewById(R.id.loading_text);
                loadingText.setText(message);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * 关闭progressDialog
     */
    protected void closeProgress() {
        if (this.mActivity == null) {
            return;
        }
        // The dialog is set to null after dismissal, so the next showProgress creates a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    PbHandler handler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // When preHandleMessage returns false, the message is not processed here at all.
            boolean result = preHandleMessage(msg);
            if (!result) {
                return;
            }

            JSONObject jData = (JSONObject) bundle.get("jData");
            int moduleID = bundle.getInt("moduleId");
            int functionNo = bundle.getInt("functionNO");
            int reservID = bundle.getInt("reservId");
            int status = bundle.getInt("status");
            int requestNo = bundle.getInt("requestNO");

            switch (msg.what) {
                case REQUEST_TIMEOUT_WHAT:
                    // A timeout from a timer that was cancelled or replaced is ignored.
                    if (msg.obj != timeoutTimer) {
                        break;
                    }
                    closeProgress();
                    showAlert("请求超时，请稍后再试！");
                    break;
                // Only the reply to this query, module 90002 and function 20117, is handled; other
                // replies on the shared handler pass through.
                case 1000:
                    if (90002 == moduleID
                            && 20117 == functionNo) {
                        closeProgress();
                        cancelTimeout();
                        if (jData == null) {
                            showAlert("请求已提交，请到当日流水中查看");
                        } else {
                            // Key "1" holds the result code; a negative value means failure, with
                            // the message text under key "2".
                            int errorNo = PbSTD.StringToInt(jData.getAsString("1"));
                            if (errorNo < 0) {
                                String errorInfo = (String) jData.get("2");
                                showAlert(errorInfo);
                            } else {
                                JSONArray jArray = (JSONArray) jData.get("data");
                                showRecords(jArray);
                            }
                        }
                    }
                    break;
                // A 1003 for this query is shown as the same timeout alert, after the timer is
                // stopped.
                case 1003:
                    if (90002 == moduleID
                            && 20117 == functionNo) {
                        closeProgress();
                        cancelTimeout();
                        showAlert("请求超时，请稍后再试！");
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Asks the reconnect manager about the connection of the data manager's current cid.
     */
    protected boolean wtPrehandleTradeConnected() {
        final int JyId = PbJYDataManager.getInstance().getCurrentCid();
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(JyId);
    }

}
