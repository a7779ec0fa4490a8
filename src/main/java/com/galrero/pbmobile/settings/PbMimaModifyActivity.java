/*
 * Hosts a password-change web page in a PbWebView, with a PbEngine bridge keyed by this page id so
 * that engine replies reach handleMessage. initViews must run before initData because initData
 * uses mPbWebView. A reply with what 5000 and non-empty auth data is parsed as JSON and stored as
 * global token info. A success dialog then closes the activity when confirmed. JavaScript alert
 * and confirm calls are shown through PbAlertDialog instead of the WebView's default dialogs.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbMimaModifyActivity extends PbHybridBaseActivity {
	private String pageUrl;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_public_webview_activity);
		// Resizing keeps the web form visible above the soft keyboard, and the keyboard starts
		// hidden.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mPagerId = 905010;
		// mBaseHandler and mHandler point to the same handler, so base-class messages and engine
		// messages both arrive at handleMessage.
		mBaseHandler = mHandler;
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is emptied and destroyed after super.onDestroy; the null check covers a
		// teardown that runs before initViews assigned it.
		if (null != mPbWebView) {
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}

	// 在此处理网络返回过来的数据
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		int reservId = bundle.getInt("reservId");
		int functionNO = bundle.getInt("functionNO");
		JSONObject jsonObj = (JSONObject) bundle.getSerializable("jData");

		switch (msg.what) {
		case 5000:
			String strdata = bundle.getString("PbKey_H5_Home_Auth_Data");
			// Nothing happens unless the data string is non-empty and parses to a JSONObject. In
			// that case no token is stored and no dialog appears.
			if (null != strdata && !strdata.isEmpty()) {
				JSONObject mObject = (JSONObject) JSONValue.parse(strdata);
				if (null != mObject) {
					PbGlobalData.getInstance().setCloudCertifyTokenInfo(mObject);
					String title = "修改密码成功";
					new PbAlertDialog(PbMimaModifyActivity.this)
							.builder()
							.setMsg(title)
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.setPositiveButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();

								}
							}).show();
				}
			}
			break;
		default:

			break;
		}
	}

	private void initViews() {
		mPbWebView = (PbWebView) findViewById(R.id.pbwv);
	}

	private void initData() {
		// Owner and receiver are both the page id, so the engine routes replies back to this
		// activity.
		mOwner = mPagerId;
		mReceiver = mPagerId;
		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, PbMimaModifyActivity.this);
		mPbWebView.setWebChromeClient(new MyWebChromeClient(PbMimaModifyActivity.this));
		mPbWebView.setHQListener(mHQlistenerH5);
		mPbEngine.injectJsInterface(mPbWebView);
		loadPage();
	}

	private void loadPage() {
		// The url extra passes through parseUrl before it is loaded.
		pageUrl = getIntent().getStringExtra("url");
		String urlString = mPbEngine.parseUrl(pageUrl);
		mPbWebView.loadUrl(urlString);
	}

	class MyWebChromeClient extends WebChromeClient {
		private Context context;

		public MyWebChromeClient(Context context) {
			this.context = context;
		}

		/**
		 * Returning true tells the WebView that the app handles the alert. result.confirm() must
		 * then be called, or the page's script stays blocked waiting for the dialog.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.confirm();
						}
					}).show();
			return true;
		}

		/**
		 * The dialog cannot be cancelled or dismissed by an outside touch, so the page always gets
		 * either confirm or cancel from one of the two buttons.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.confirm();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.cancel();
						}
					}).show();
			return true;
		}
	}

}
