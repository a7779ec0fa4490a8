/*
 * Hosts a web page for page id 907000 in a PbWebView. initView inflates a shared layout and hides
 * its header and settings icon, initData attaches a PbEngine JS bridge and loads the page, and the
 * lifecycle callbacks reload the page and tell it when it is shown or hidden.
 */
package com.galrero.pbmobile.home;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

public class PbFaxianFragment extends PbBaseWebViewFragment{

	/**
	 * Cleared the first time the fragment is unhidden; until then onResume and onHiddenChanged
	 * skip reloading, so the load done in initData is not repeated.
	 */
	private boolean firstResume = true;
	private View rootView;
	private TextView titleView;
	private String pagerUrl;
	private PbModuleObject moduleObject;

	@Override
	public View initView() {
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_user_fragment, null);
		mPagerId = 907000;
		mBaseHandler = mHandler;
		initViews();
		return rootView;
	}

	private void initViews() {
		mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);
		try {
			rootView.findViewById(R.id.ind_my_fragment_head).setVisibility(View.GONE);
			((ImageView) rootView.findViewById(R.id.im_setting)).setVisibility(View.GONE);
 		} catch (Exception ex) {
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void initData() {
		// The same id serves as page id, owner and receiver.
		mOwner = 907000;
		mReceiver = mOwner;
		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
		mPbWebView.addJsBridge(mPbEngine, "pbE");

		// If no URL is configured for this id, a bundled relative page is loaded instead; both
		// paths go through parseUrl.
		pagerUrl = PbGlobalData.getInstance().getUrlByPagerID(907000);
		if (!TextUtils.isEmpty(pagerUrl)) {
			mPbWebView.loadUrl(mPbEngine.parseUrl(pagerUrl));
		} else {
			mPbWebView.loadUrl(mPbEngine.parseUrl("web1/modules/info/index.html"));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mPbWebView != null){
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!firstResume){
			mPbWebView.doReload();
			mPbWebView.onPageShow();
		}
		// Owner and receiver are reset on every resume, including the first.
		mPbEngine.setOwnerAndReceiver(mOwner,mReceiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			mPbWebView.onPageHide();
		}else{
			if(!firstResume){
				mPbWebView.onPageShow();
				mPbWebView.doReload();
			}
			firstResume = false;
		}
	}
	
}
