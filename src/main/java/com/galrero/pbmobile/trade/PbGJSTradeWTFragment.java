/*
 * Hosts an order-entry web page in a fragment: initData attaches a JS bridge engine, a quote
 * listener and a chrome client to the web view, and every show after the first reloads the page.
 * It also handles handler message 5001, whose JSON parameter carries a CID. A parsed CID starts a
 * non-cancelable progress dialog and a 10-second timer. When the timer expires it closes the
 * dialog and dispatches a network message for that CID, unless a failure was flagged in the
 * meantime. circleRequestFailed, circleDialog and circleTimer are the state shared by
 * handleMessage, showCircleProgress and the timer callback.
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
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

//委托Fragment
public class PbGJSTradeWTFragment extends PbBaseWebViewFragment {
    private PbModuleObject tradeModuleObject;
    private boolean circleRequestFailed;
    private Dialog circleDialog;
    private Timer circleTimer;

	@Override
	public View initView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
		mPbWebView = (PbWebView) view.findViewById(R.id.pbwv);

		mPagerId = 902602;
		// Makes the base fragment use the same handler as this one.
		mBaseHandler = mHandler;
		return view;
	}

	/**
	 * Shared by onHiddenChanged and onResume. The first visible callback only clears it, because
	 * initData already queued the initial load. Every later show reloads the page.
	 */
	private boolean firstShow = true;

	@Override
	public void initData() {
		mOwner = 902602;
		mReceiver = 902602;
		//交易模块
		tradeModuleObject = new PbModuleObject();
		// Fills tradeModuleObject. selfUpdate later casts its mModuleObj to PbTradeRequestService,
		// so the request path works only if this query populated it.
		PbKitMain.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObject);

		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
		mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
		mPbWebView.addJsBridge(mPbEngine, "pbE");
		//webview的行情变化监听
		mPbWebView.setHQListener(mHQlistenerH5);
		//设置WebChromeClient
		mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));

		final String url = mPbEngine.parseUrl("web0/modules/gold/view/gold-en.html");

		// Loading is deferred by 75 ms on the web view's queue, after the bridge, listener and
		// chrome client above are attached.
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
		if (!hidden) {

			mPbWebView.onPageShow();
			if (firstShow) {
				firstShow = false;
			} else {
				mPbWebView.doReload();
			}

			// Re-registers this fragment's handler with the data manager each time the page
			// becomes visible.
			PbJYDataManager.getInstance().setHandler(mHandler);


		} else {
			mPbWebView.onPageHide();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {

			mPbWebView.onPageShow();
			if (firstShow) {
				firstShow = false;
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

	/**
	 * Asks the trade module to resync orders for the current trade session's cid, then refreshes
	 * the page. Each step is skipped when its object is missing.
	 */
	public void selfUpdate() {
		if (tradeModuleObject != null && tradeModuleObject.mModuleObj != null) {
			//请求接口获取数据
			int sessionId = PbJYDataManager.getInstance().getCurrentTradeData().cid;
			((PbTradeRequestService) tradeModuleObject.mModuleObj).WTSynFlash(sessionId, 0, "");
		}
		if (mPbWebView != null) {
			mPbWebView.doRefresh();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int moduleId;
		int reservId;
		int functionNo;
		int size;
		JSONObject jData;
		// Every message's bundle is read the same way, but only what == 5001 is acted on.
		Bundle bundle = msg.getData();
		moduleId = bundle.getInt("moduleId");
		reservId = bundle.getInt("reservId");
		functionNo = bundle.getInt("functionNO");
		size = bundle.getInt("size");
		jData = (JSONObject) bundle.getSerializable("jData");
		switch (msg.what) {
			case 5001: {
				String strKey = "Pbkey_Trade_WT_Circle";
				String param = bundle.getString(strKey);

				// An empty parameter, or one whose JSON cannot be parsed, marks the request as
				// failed, cancels any pending timer and closes the dialog, so nothing gets
				// dispatched.
				if (!TextUtils.isEmpty(param)) {
					try {
						JSONObject paramObj = (JSONObject) JSONValue.parse(param);
						String CID = paramObj.getAsString("Pbkey_Circle_CID");
						int cid = PbSTD.StringToInt(CID);
						// Cleared before starting, so the timer callback will dispatch the network
						// message for this cid when it fires.
						circleRequestFailed = false;
						showCircleProgress(mOwner, mReceiver, cid);
					} catch (Exception e) {
						circleRequestFailed = true;
						if (circleTimer != null) {
							circleTimer.cancel();
						}
						closeCircleProgress();
					}
				} else {
					circleRequestFailed = true;
					closeCircleProgress();
					if (circleTimer != null) {
						circleTimer.cancel();
					}
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * 显示进度圈圈
	 */
	public void showCircleProgress(final int owner, final int receiver, final int cid) {
		// A showing dialog is dropped first, so the null check below then builds a new one on the
		// current top activity.
		closeCircleProgress();

		if (circleDialog == null) {
			circleDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
			circleDialog.setContentView(R.layout.pb_send_loading);
			circleDialog.setCancelable(false);
		}

		circleDialog.show();

		// Only one timer may be live. Cancelling the previous one keeps an older request from
		// closing this dialog.
		if (circleTimer != null) {
			circleTimer.cancel();
		}
		final Timer timer = new Timer();
		circleTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread posts to the handler, so the dialog work and the dispatch run
				// on the handler's thread. Example: started at t=0, at t=10 s the dialog closes
				// and, unless circleRequestFailed became true, dispatchNetMsg(-1, owner, receiver,
				// cid) is sent.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Guards against a stale task. If a newer call replaced circleTimer, this
						// run only stops its own timer.
						if (timer != circleTimer) {
							timer.cancel();
							return;
						}
						if (circleRequestFailed) {
							closeCircleProgress();
							timer.cancel();
						} else {
							closeCircleProgress();
							mHandler.dispatchNetMsg(-1, owner, receiver, cid);
							timer.cancel();
						}
					}
				});
			}
		}, 10000);
	}

	/**
	 * 关闭进度圈圈
	 */
	public void closeCircleProgress() {
		// Drops the reference after dismissing, so the next showCircleProgress creates a new
		// Dialog. A dialog that exists but is not showing is kept.
		if (circleDialog != null && circleDialog.isShowing()) {
			circleDialog.cancel();
			circleDialog.dismiss();
			circleDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels and clears the timer so its scheduled 10-second task does not run after
		// destruction.
		if (circleTimer != null) {
			circleTimer.cancel();
			circleTimer = null;
		}
		closeCircleProgress();
		if (mPbWebView != null) {
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}
}
