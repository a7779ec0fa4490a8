/*
 * Shows a settings web page in a PbWebView, exposes a PbEngine to its scripts as the "pbE" bridge,
 * and turns message 5000 from the fragment's handler into native actions such as opening accounts,
 * launching configured third-party apps, starting a QQ chat or dialing. initView inflates the
 * layout and runs initViews, which sets the title and theme colors and creates the engine and web
 * view; initData then loads the home URL, so initView must run first. onResume and onHiddenChanged
 * share the firstShow flag: the first showing skips a reload and later ones reload. A theme
 * receiver registered in onAttach and removed in onDetach recolors the header and reloads the
 * page.
 */
package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;

/**
 * 设置界面
 */
public class PbUserFragment extends PbBaseWebViewFragment implements PbOnThemeChangedListener
{
    private View rootView; // 缓存Fragment view
    private View headView;
    /**
     * Cleared by whichever of onResume or onHiddenChanged(false) first runs while visible; every
     * later showing also calls doReload.
     */
    private boolean firstShow = true; // 是否首次显示
    private TextView titleView;
    private PbThemeChangeReceiver themeReceiver;

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        //请求ID
        int reservId = bundle.getInt("reservId");
        int resultCode = bundle.getInt("functionNO");
        JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
        int code = bundle.getInt("authReply", -5);

        // Only message 5000 is acted on; any other what value passes through without effect.
        switch (msg.what) {
            case 5000:
                String parmsStr = bundle.getString("Pbkey_H5_Custom_Open_Account");

                //如果有自定义的开户按钮操作
                if (parmsStr != null && !parmsStr.isEmpty()) {
                    Bundle extras = new Bundle();
                    PbH5Utils.putIntoBundle(parmsStr, extras);
                    String yyb = extras.getString("yyb");
                    String qdh = extras.getString("qdh");
                    String phoneNum = extras.getString("phoneNum");
                    PbOpenAccountUtil.procFutureOpenAccountWithParams(mActivity, yyb, qdh, phoneNum);
                    break;
                }

                String openAccountAction = bundle.getString("Pbkey_H5_Open_Account");
                // The action is compared case-insensitively with four fixed values, and any other
                // value does nothing; the two third-app branches take package name, notice text
                // and download URL from the matching global third-app entry.
                if (openAccountAction != null && !openAccountAction.isEmpty())
                {
                    if (openAccountAction.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account"))
                    {
                        PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(getActivity()));
                    }
                    else if (openAccountAction.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account"))
                    {
                        PbOpenAccountUtil.procZqOpenAccount(getActivity());
                    }
                    else if (openAccountAction.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1"))
                    {
                        PbOpenAccountUtil.doWithThirdApp(getActivity(),
                                PbGlobalData.getInstance().getThirdApp1().packageName,
                                PbGlobalData.getInstance().getThirdApp1().noticeInfo,
                                PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                    }
                    else if (openAccountAction.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2"))
                    {
                        PbOpenAccountUtil.doWithThirdApp(getActivity(),
                                PbGlobalData.getInstance().getThirdApp2().packageName,
                                PbGlobalData.getInstance().getThirdApp2().noticeInfo,
                                PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                    }
                }

                // The variable is reused for the customer-service key, which is checked even after
                // an open-account action ran. A value containing "qq" has every "qq" removed and
                // the rest used as the number, so "qq12345" gives "12345"; otherwise "tel" is
                // stripped the same way and "tel4001234567" dials "4001234567". "qq" is tested
                // first, so a value holding both goes to QQ.
                openAccountAction = bundle.getString("Pbkey_H5_Customer_Service");
                if (openAccountAction != null && !openAccountAction.isEmpty())
                {
                    if (openAccountAction.contains("qq"))
                    {
                        openQqChat(openAccountAction.replace("qq", ""));
                    }
                    else if (openAccountAction.contains("tel"))
                    {
                        dialPhone(openAccountAction.replace("tel", ""));
                    }
                }

                break;
        }

    }

    @Override
    public void setPagerId(int pagerId) {
        // The stored id is read by initView and by the visibility handlers, where 705001 hides the
        // header.
        mPagerId = pagerId;
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_user_fragment, null);
        // Zero means no id was set before initView, so the page falls back to 805001.
        if (mPagerId == 0) {
            mPagerId = 805001;
        }
        // mBaseHandler becomes the same handler object as mHandler.
        mBaseHandler = mHandler;
        initViews();
        return rootView;
    }

    private void initViews() {
        headView = rootView.findViewById(R.id.ind_my_fragment_head);
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_WoDe);
        titleView.setVisibility(View.VISIBLE);
        // The title stays IDS_WoDe unless the level-0 navigator has an item with page id 705001 or
        // 805001; the first such item's name is used, and a missing or empty navigator keeps the
        // default.
        PbMainNavigator navigator = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        if (navigator != null && navigator.mNavigatorArray != null && !navigator.mNavigatorArray.isEmpty()) {
            for (int i = 0; i < navigator.mNavigatorArray.size(); i++) {
                PbMainNavigatorItem info = navigator.mNavigatorArray.get(i);
                if (705001 == info.mPageId || 805001 == info.mPageId) {
                    titleView.setText(info.mItemName);
                    break;
                }
            }
        }
        applyTheme();
        // The engine gets the same handler that handleMessage serves and must exist before
        // initData calls loadHomeUrl, which uses its parseUrl.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView = (PbWebView)rootView.findViewById(R.id.pbwv_setting);
        mPbWebView.setVisibility(View.VISIBLE);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);

        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
        // 使webView具有下载功能
        mPbWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        setBaiduJSBridge();
        initMsgCenterButton();
    }

    private void initMsgCenterButton() {
        // The message-center button is shown only when isAPPPoboZSCF is true; a click with a
        // nonempty cloud-certify token opens page 900005 on the message index, otherwise the
        // registration page.
        if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
            PbImageView imgRightMsgCenter = (PbImageView) rootView.findViewById(R.id.img_right_msg_center);
            imgRightMsgCenter.setVisibility(View.VISIBLE);
            imgRightMsgCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = PbGlobalData.getInstance().getCloudCertifyToken();
                    if (token != null && !token.isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("pageId", 900005);
                        intent.putExtra("url", "web1/modules/message/index.html");
                        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, mActivity, intent, false));
                    } else {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                    }
                }
            });
        }
    }

    private void applyTheme() {
        PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
    }

    @Override
    public void onDestroy() {
        // The web view's child views are removed before destroy is called on it.
        super.onDestroy();

        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void initData() {
        super.initData();
        loadHomeUrl();
    }

    private void loadHomeUrl() {
        // The configured home URL goes through the engine's parseUrl before loading.
        String url  = mPbEngine.parseUrl(PbGlobalData.getInstance().getH5MyHomeUrl());
        mPbWebView.loadUrl(url);
    }

    @Override
    public void onHiddenChanged(boolean show) {
        // Android passes true here when the fragment becomes hidden, so the branch named show is
        // the one that pauses the page.
        super.onHiddenChanged(show);
        if(show){
            mPbWebView.onPageHide();
        }else{
            if(mPagerId == 705001){
                headView.setVisibility(View.GONE);
            }else {
                headView.setVisibility(View.VISIBLE);
            }
            // Same firstShow rule as onResume: the first showing only calls onPageShow and
            // doRefresh, later ones reload first.
            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.doReload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is handled by onHiddenChanged instead, so resume acts only while
        // visible.
        if (!isHidden()) {
            if (mPagerId == 705001) {
                headView.setVisibility(View.GONE);
            } else {
                headView.setVisibility(View.VISIBLE);
            }

            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.doReload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
        }
    }

    private void dialPhone(String phoneNum)
    {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                phoneNum));
        startActivity(dialIntent);
    }

    private void openQqChat(String qqNum) {
        try {
            // The number replaces %s in the QQ chat scheme URL; if no app handles the intent, a
            // toast asks the user to install QQ.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1";
            String format = String.format(url, qqNum);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(format)));
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result is passed to the PbPrideRexManagerInterface proxy together with
        // mHandler and the activity, but only when the factory returns an instance.
        PbThirdSDKProxyFactory pbThirdSDKProxyFactory = new PbThirdSDKProxyFactory();
        PbPrideRexManagerInterface pbPrideRexManagerInterface = pbThirdSDKProxyFactory
                .getProxyInstance(PbPrideRexManagerInterface.class);
        if (pbPrideRexManagerInterface != null) {
            pbPrideRexManagerInterface.onActivityResult(requestCode, resultCode, data,
                    mHandler, getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The receiver listens on the application-wide local broadcast manager for the
        // CHANGE_THEME action and calls onThemeChanged; onDetach unregisters this same instance.
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(themeReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // The header is recolored and the page reloaded, so both native and web parts follow the
        // new theme.
        applyTheme();
        mPbWebView.reload();
    }
}
