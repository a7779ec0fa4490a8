/*
 * Hosts the H5 page spot-en.html with id 902702, using the same lifecycle and first-load reload
 * logic as the other web trade fragments. It also runs a blocking loading dialog driven by message
 * 5001. A non-empty circle payload shows the dialog and starts a 10-second Timer. An empty
 * payload, a parse failure or onDestroy marks the circle cancelled and closes it. If the timer
 * fires while the circle is still active, the dialog closes and mHandler dispatches message -1
 * with the owner, receiver and cid. circleCancelled, circleTimer and circleDialog are shared
 * between handleMessage, the timer callback and onDestroy.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbXHTradeWTFragment extends PbBaseWebViewFragment {
    /**
     * Cleared on the first show so that later shows reload the page.
     */
    private boolean firstLoad = true;

    private PbModuleObject moduleObject;

    /**
     * Set to false when a circle starts and to true when it is stopped or the fragment is
     * destroyed. The timer callback reads it to decide whether to dispatch message -1.
     */
    private boolean circleCancelled;
    /**
     * Holds the most recently scheduled timer. An older timer's callback compares itself with this
     * field and does nothing once it has been replaced.
     */
    private Timer circleTimer;
    /**
     * Created on demand and set to null when closed, so each show after a close builds a new
     * dialog.
     */
    private Dialog circleDialog;

    @Override
    public View initView() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) contentView.findViewById(R.id.pbwv);
        mPagerId = 902702;
        mBaseHandler = mHandler;
        return contentView;
    }

    @Override
    public void initData() {
        mOwner = 902702;
        mReceiver = 902702;

        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade",
                0,
                moduleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this.getActivity());
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        PbWebChromeClient webChromeClient = new PbWebChromeClient(mActivity);
        mPbWebView.setWebChromeClient(webChromeClient);
        final String url = mPbEngine.parseUrl("web0/modules/spot/view/spot-en.html");
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {

            mPbWebView.onPageShow();
            // The first show only clears the flag. Every later show reloads the page.
            if (firstLoad) {
                firstLoad = !firstLoad;
            } else {
                mPbWebView.doReload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            mPbWebView.onPageShow();
            if (firstLoad) {
                firstLoad = !firstLoad;
            } else {
                mPbWebView.doReload();
            }

            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    public void selfUpdate() {
        if (mPbWebView != null) {
            mPbWebView.doRefresh();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int nModuleId = bundle.getInt("moduleId");
        int nReservId = bundle.getInt("reservId");
        int nFunctionNo = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
        int nMsg = msg.what;
        switch (nMsg) {
            // A non-empty Pbkey_Trade_WT_Circle payload starts or restarts the circle. A null or
            // empty payload stops it.
            case 5001:
                String circle = bundle.getString("Pbkey_Trade_WT_Circle");
                if (!TextUtils.isEmpty(circle)) {
                    try {
                        JSONObject jsonCircle = (JSONObject) JSONValue.parse(circle);
                        // The cid arrives as a string field. For example,
                        // {"Pbkey_Circle_CID":"12"} gives cid 12, which is handed to the timeout
                        // dispatch.
                        int cid = PbSTD.StringToInt(jsonCircle.getAsString("Pbkey_Circle_CID"));
                        circleCancelled = false;
                        showCircleProgress(mOwner, mReceiver, cid);
                    } catch (Exception e) {
                        // Any exception while parsing the payload or showing the dialog is handled
                        // the same way as a stop request.
                        circleCancelled = true;
                        if (circleTimer != null) {
                            circleTimer.cancel();
                        }
                        closeCircleProgress();
                    }

                } else {
                    circleCancelled = true;
                    closeCircleProgress();
                    if (circleTimer != null) {
                        circleTimer.cancel();
                    }
                }
                break;
            default:
                break;
        }
    }

    //菊花圈
    public void showCircleProgress(final int owner, final int receiver, final int cid) {
        // Any dialog already showing is closed first, then a dialog is shown on the activity
        // currently on top of PbActivityStack.
        closeCircleProgress();
        if (circleDialog == null) {
            circleDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            circleDialog.setContentView(R.layout.pb_send_loading);
            circleDialog.setCancelable(false);
        }
        circleDialog.show();
        // An earlier timer is cancelled so that only the newest circle can time out.
        if (circleTimer != null) {
            circleTimer.cancel();
        }
        // The new timer is captured in a final local so its callback can tell whether it is still
        // the current one.
        final Timer timer = new Timer();
        circleTimer = timer;
        circleTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread. Posting to mHandler moves the
                // dialog and field work off that thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A stale callback returns here. If a second 5001 arrives at 4 s, the
                        // first timer was already cancelled or replaced, and only the second
                        // circle times out, at 14 s.
                        if (timer != circleTimer) {
                            return;
                        }
                        if (!circleCancelled) {
                            closeCircleProgress();
                            // Only an uncancelled circle dispatches -1, using the owner, receiver
                            // and cid captured when the circle was shown.
                            mHandler.dispatchNetMsg(-1, owner, receiver, cid);
                            circleTimer.cancel();
                        } else {
                            closeCircleProgress();
                            circleTimer.cancel();
                        }
                    }
                });
            }
        }, 10 * 1000);
    }

    public void closeCircleProgress() {
        // Acts only on a dialog that is showing. A dialog that exists but is not showing is kept
        // and reused by the next show.
        if (circleDialog != null && circleDialog.isShowing()) {
            circleDialog.cancel();
            circleDialog.dismiss();
            circleDialog = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marking the circle cancelled and stopping the timer before the views are destroyed means
        // a callback already queued on mHandler only closes the dialog and dispatches nothing.
        circleCancelled = true;
        if (circleTimer != null) {
            circleTimer.cancel();
        }
        closeCircleProgress();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
