/*
 * Hosts a web page inside a fragment and connects it to a PbEngine script bridge, then reacts to
 * the engine's messages by opening account, service, login and SDK screens. initView must run
 * before initData, because initData uses the web view that initView looks up. mUrl must already be
 * set, for instance by initCurrentUrl, when initData runs, or no page is loaded. Visibility
 * changes from onHiddenChanged, onResume and onPause show or hide the page and reload it after the
 * first showing, with isFirstShow shared between those paths. Theme broadcasts arrive through a
 * local receiver that is registered on attach and removed on detach, and each one reloads the
 * page.
 */
package com.galrero.pbmobile.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.PbOpenDZHUtil;
import com.galrero.pbmobile.utils.PbOpenEStarUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;

public class PbH5TradeHomeCustomerFragment extends PbBaseWebViewFragment implements
	android.view.View.OnClickListener, PbOnThemeChangedListener
{
	/**
	 * Header bar, hidden when mPagerId is 790100 and shown otherwise, reset each time the fragment
	 * becomes visible.
	 */
	private View headView;
	private TextView titleView;
	private ImageView leftMessageView;
	private ImageView rightSearchView;

	/**
	 * Target address; loadCurrentUrl reads it once during initData, so later changes do not reload
	 * the page.
	 */
	protected String mUrl;

    /**
     * Both ids are copied from mPagerId in initData, and the engine is given them again on every
     * visible resume.
     */
    private int ownerId;
    private int receiverId;

    /**
     * Single dialog instance reused by showAlertDialog instead of building a new one per message.
     */
    public PbAlertDialog mConfirmDialog ;

	/**
	 * Created and registered in onAttach, unregistered and cleared in onDetach.
	 */
	private PbThemeChangeReceiver themeReceiver;

	@Override
    public View initView()
    {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_home_fragment, null);

		headView = view.findViewById(R.id.ind_home_fragment_head);
		mPbWebView = view.findViewById(R.id.pbwv_home_fragment);

		leftMessageView = view.findViewById(R.id.img_public_head_left_message);
        // The message icon starts hidden, and its branch in onClick takes no action.
        leftMessageView.setImageResource(R.drawable.pb_selector_head_message);
		leftMessageView.setVisibility(View.GONE);
		leftMessageView.setOnClickListener(this);
		titleView = view.findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_APP_NAME);
		titleView.setVisibility(View.VISIBLE);
		titleView.setOnClickListener(this);
		rightSearchView = view.findViewById(R.id.img_public_head_right_search);
		rightSearchView.setImageResource(R.drawable.pb_selector_head_search);
		rightSearchView.setVisibility(View.VISIBLE);
		rightSearchView.setOnClickListener(this);

		mBaseHandler = mHandler;
		return view;
    }

    @Override
    public void initData()
    {
    	ownerId = mPagerId;
    	receiverId = mPagerId;
    	// The engine gets the pager id as owner and receiver plus mHandler, and is exposed to page
    	// scripts under the name "pbE".
    	mPbEngine = new PbEngine(ownerId, receiverId,mHandler,getActivity());
		mPbWebView.addJsBridge(mPbEngine, "pbE");
		mPbWebView.setHQListener(mHQlistenerH5);
		mPbWebView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// Download links are handed to any app that can view the URL rather than fetched
				// here; when no app matches, the exception is caught and nothing happens.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// No installed app handles this URL; the download is skipped.
				}
			}
		});
        mPbWebView.setOnPageStartListener(new PbWebView.PbOnPageStarted()
        {
            @Override
            public void onPageStarted(String url)
            {
            }
        });
        mPbWebView.setOnPageFinishListener(new PbWebView.PbOnPageFinished()
        {
            @Override
            public void onPageFinished(String url)
            {
            }
        });
		// Runs after the bridge and listeners are attached, so the first page load already sees
		// them.
		loadCurrentUrl();

		setBaiduJSBridge();
    }
    public void initCurrentUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int start = url.indexOf("url=");
            if( start < 0){
                mUrl = url;
            }else{
                mUrl = url.substring(start+4);
            }
        }else{
            // 当前传进来的url为null时，采用 主界面URL
            if(mActivity instanceof PbBaseMainActivity){
                PbMainNavigatorItem miniMyMenuItem = ((PbBaseMainActivity) mActivity).getNaveItemFromPageID(780001);
                if (miniMyMenuItem!=null && !TextUtils.isEmpty(miniMyMenuItem.mURL)) {
                    initCurrentUrl(miniMyMenuItem.mURL);
                }
            }
        }
    }

	// 解析当前URL并延迟加载页面
	private void loadCurrentUrl()
	{
		if (!TextUtils.isEmpty(mUrl))
		{
			// The engine rewrites the address first, and the load is posted 75 ms later on the web
			// view's UI thread.
			String handleUrl = mPbEngine.parseUrl(mUrl);
			mPbWebView.postDelayed(() -> loadPage(handleUrl), 75);
		}
	}

	private void loadPage(String handleUrl)
	{
		mPbWebView.loadUrl(handleUrl);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// 不在最前端显示 相当于调用了onPause状态
		if (hidden)
		{
			mPbWebView.onPageHide();
		}
		// 又显示到最前端
		else
		{
			if (mPagerId == 790100)
			{
				headView.setVisibility(View.GONE);
			}else{
				headView.setVisibility(View.VISIBLE);
			}

			/**首次加载时直接显示，不再刷新，但切换时自动刷新**/
			if (isFirstShow)
			{
				isFirstShow = false;
			}else{
				mPbWebView.doReload();
			}

			mPbWebView.onPageShow();
			mPbWebView.doRefresh();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
			if (mPagerId == 790100)
			{
				headView.setVisibility(View.GONE);
			}else{
				headView.setVisibility(View.VISIBLE);
			}

            // Whichever of onResume or onHiddenChanged(false) runs first consumes the first-show
            // flag, so only that first path skips the reload.
            if (isFirstShow) {
                isFirstShow = false;
            }else{
				mPbWebView.doReload();
			}
            mPbWebView.onPageShow();
            // Re-binds the engine to this fragment's ids each time it resumes while visible.
            mPbEngine.setOwnerAndReceiver(ownerId, receiverId);
        }
    }


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mPbWebView is assigned only in initView, hence the null check; child views are removed
		// before the web view is destroyed.
		if (mPbWebView != null)
		{
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}

	/**
	 * Starts true and is cleared by the first visible show; every later show reloads the page.
	 */
	private boolean isFirstShow = true;

	private void checkVisitorPopLogin() {
	    String isVerified = PbLocalDataAccess.getInstance().get("PbKey_Home_Verify");
        // A stored "PbKey_Home_Verify" of "1" skips the login prompt entirely.
        if (isVerified != null && !isVerified.isEmpty() && isVerified.equals("1")) {
            return;
        }

        Intent intent = mActivity.getIntent();
        if(intent == null){
            return;
        }

        Bundle bundle = intent.getExtras();
        // Both extras must be present; the prompt only opens when VisitorPopLogin is 1.
        if (bundle != null && bundle.get("VisitorPopLogin") != null && bundle.get("ForgetPsw") != null) {
            int openLogin = (Integer) bundle.get("VisitorPopLogin");
            int forgetPsw = (Integer) bundle.get("ForgetPsw");

            if (openLogin == 1) {
				Intent intentLogin = new Intent();
				Bundle bundleLogin = new Bundle();
				String url = "";
				int type = 1;
				// ForgetPsw 0 gives the geststate=0 url with type 1, 1 gives the geststate=1 url
				// with type 0, and any other value gives an empty url with type -1. Page 800001 is
				// opened in all three cases.
				if (forgetPsw == 0) {
					url = "pobo:user/nav.html?pageId=800001&flag=1&geststate=0";
				} else if (forgetPsw == 1) {
					type = 0;
					url = "pobo:user/nav.html?pageId=800001&flag=1&geststate=1";
				} else {
					type = -1;
				}
				bundleLogin.putString("jumpUrl", url);
				bundleLogin.putInt("mimaOrOther", type);

				intentLogin.putExtras(bundleLogin);
				PbGlobalData.getInstance().isKaihuJumpAuto = false;
				PbUICommand command = new PbUICommand(800001, mActivity, intentLogin, false);
				PbUIManager.getInstance().execUICommand(command);
			}
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageShow in onResume and onHiddenChanged.
		mPbWebView.onPageHide();
	}

	//onclick响应事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.img_public_head_left_message){

		}else if(id == R.id.img_public_head_right_search){
			openSearchPage();
		}
	}

	/**
	 * Opens page 801003 through the UI manager with an empty intent.
	 */
	private void openSearchPage(){
        Intent intentLogin = new Intent();
        PbUICommand command = new PbUICommand(801003, mActivity, intentLogin, false);
        PbUIManager.getInstance().execUICommand(command);
	}

    public void showAlertDialog(String message){
        //避免多次显示窗口时只创建新的 PbAlertDialog
        if (mConfirmDialog != null){
            mConfirmDialog.dismiss();
        }else{
            mConfirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        mConfirmDialog.clear();
        mConfirmDialog.setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false)
            .setPositiveButton("确定", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
    }

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg)
	{
		Bundle bundle = msg.getData();
		int moduleId = bundle.getInt("moduleId");
		int reservId = bundle.getInt("reservId");
		int functionNO = bundle.getInt("functionNO");
		int size = bundle.getInt("size");
		int requestNO = bundle.getInt("requestNO");
		long errorCode = bundle.getLong("errorCode");
		int isLastPack = bundle.getInt("isLastPack");
		JSONObject jData = (JSONObject) bundle.getSerializable("jData");
		int authReply = bundle.getInt("authReply", -5);


		// Only message 5000 is acted on; other codes fall through without effect.
		switch (msg.what){
			case 5000:
				// A custom open-account value is parsed into key/value pairs, yyb, qdh and
				// phoneNum are read, and the method returns, so no later key in this message is
				// handled.
				String kaihuVal = bundle.getString("Pbkey_H5_Custom_Open_Account");
				if(kaihuVal != null && !kaihuVal.isEmpty()){
					Bundle bundleTmp = new Bundle();
					PbH5Utils.putIntoBundle(kaihuVal,bundleTmp);
					String branchNo = bundleTmp.getString("yyb");
					String customerNo = bundleTmp.getString("qdh");
					String phoneNum = bundleTmp.getString("phoneNum");
					PbOpenAccountUtil.procFutureOpenAccountWithParams(mActivity, branchNo, customerNo, phoneNum);
					return;
				}

				kaihuVal = bundle.getString("Pbkey_H5_Open_Account");
				// Matched against four fixed values ignoring case; unmatched values are ignored,
				// and processing continues below in every case.
				if(kaihuVal != null && !kaihuVal.isEmpty()) {
					if (kaihuVal.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
						PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(getActivity()));
					} else if (kaihuVal.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
						PbOpenAccountUtil.procZqOpenAccount(getActivity());
					} else if(kaihuVal.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")){
						PbOpenAccountUtil.doWithThirdApp(getActivity(),PbGlobalData.getInstance().getThirdApp1().packageName,PbGlobalData.getInstance().getThirdApp1().noticeInfo,PbGlobalData.getInstance().getThirdApp1().downloadUrl);
					} else if(kaihuVal.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
						PbOpenAccountUtil.doWithThirdApp(getActivity(),PbGlobalData.getInstance().getThirdApp2().packageName,PbGlobalData.getInstance().getThirdApp2().noticeInfo,PbGlobalData.getInstance().getThirdApp2().downloadUrl);
					}
				}
				String phoneQqStr = bundle.getString("Pbkey_H5_Customer_Service");
				// Passed on unchanged, null included.
				PbH5Utils.dailQQorPhone(phoneQqStr, getContext());

                String popLogin = bundle.getString("PbKey_Home_isVisitor");
                // Any non-empty visitor flag clears isKaihuJumpAuto and opens the login page
                // 800001.
                if (popLogin != null && !popLogin.isEmpty()) {
					PbGlobalData.getInstance().isKaihuJumpAuto = false;
					jumpToAuthH5(800001, "pobo:user/nav.html?pageId=800001&flag=1");
				}

				String estarSdkOpen = bundle.getString("PbKey_H5_Open_EStar");
				// A non-empty EStar value returns early, so the DZH key, which is tested only for
				// presence, is handled only when EStar is absent.
				if (!TextUtils.isEmpty(estarSdkOpen)) {
					PbOpenEStarUtil.openEStarSDK(getActivity());
					return ;
				}

				if (bundle.containsKey("Pbkey_H5_Open_DZH")) {
					PbOpenDZHUtil.openDZY(getActivity());
				}
				break;
		}
	}

	/**
	 * Wraps url as the "jumpUrl" extra and runs it as a UI command for pageId.
	 */
	public void jumpToAuthH5(int pageId, String url)
	{
		Bundle bundle = new Bundle();
		bundle.putString("jumpUrl", url);

		Intent intent = new Intent();
		intent.putExtras(bundle);

		PbUICommand command = new PbUICommand(pageId, getActivity(), intent, false);
		PbUIManager.getInstance().execUICommand(command);
	}

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     * @param phoneNum 电话号码
     */
    private void dialPhone(String phoneNum)
    {
        // ACTION_DIAL only fills the number into the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

	/**
	 * 打开QQ聊天页
	 *
	 * @param qqNum QQ号
	 */
	private void openQqChat(String qqNum)
	{
		try
		{
			// The number replaces %s in the chat URI; if no app handles that scheme, a toast asks
			// the user to install the chat app.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url, qqNum))));
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Registered on the application-context LocalBroadcastManager for the CHANGE_THEME action;
		// onDetach unregisters it from the same manager.
		themeReceiver = new PbThemeChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
		manager.registerReceiver(themeReceiver, filter);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
		manager.unregisterReceiver(themeReceiver);
		themeReceiver = null;
	}

	@Override
	public void onThemeChanged()
	{
		// Each theme broadcast reloads the current page.
		mPbWebView.reload();
	}
}
