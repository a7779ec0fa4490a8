/*
 * Shows a read-only home page in a web view and reacts to requests that the page sends back
 * through the fragment's handler. initView builds the header and the web view, and initData then
 * creates the engine, exposes it to page scripts and schedules the first page load, so initData
 * must run after initView. The visibility callbacks share the isFirstShow flag: the first time the
 * page is shown it is not reloaded, and every later show reloads it. A locally broadcast theme
 * change reloads the page, and handleMessage turns message 5000 into account opening, customer
 * service, login and SDK launches. Other helpers reach an external class by reflection, pass it
 * device info and then initialize it.
 */
package com.galrero.pbmobile.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.PbOpenDZHUtil;
import com.galrero.pbmobile.utils.PbOpenEStarUtil;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import net.minidev.json.JSONObject;

public class PbReadOnlyHomeFragment extends PbBaseWebViewFragment implements View.OnClickListener, PbOnThemeChangedListener {
    private ImageView ivMessage;
    private TextView tvHomeTitle;
    private int ownerId;//本页面engine的ownerId
    /**
     * Holds the same value as ownerId (mPagerId). onResume hands both ids back to the engine.
     */
    private int receiverId;
    /**
     * Built lazily by showAlertDialog and then reused for every later alert.
     */
    public PbAlertDialog mConfirmDialog;
    /**
     * Hidden when mPagerId is 700001 and shown otherwise; onHiddenChanged and onResume apply the
     * same rule.
     */
    private View headLayout;
    private ImageView ivSearch;

    //主题变换接收器
    private PbThemeChangeReceiver themeReceiver;

    /**
     * Runs before initData, which relies on mPbWebView being set here. mBaseHandler gets the same
     * mHandler that initData passes to the engine.
     */
    @Override
    public View initView() {
        // With a null root, the layout's root params are not applied; the fragment machinery
        // attaches the returned view.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_home_fragment, null);
        headLayout = view.findViewById(R.id.ind_home_fragment_head);
        mPbWebView = view.findViewById(R.id.pbwv_home_fragment);
        ivMessage = view.findViewById(R.id.img_public_head_left_message);
        ivMessage.setImageResource(R.drawable.pb_selector_head_message);
        ivMessage.setVisibility(View.GONE);
        ivMessage.setOnClickListener(this);
        tvHomeTitle = view.findViewById(R.id.tv_public_head_middle_name);
        tvHomeTitle.setText(R.string.IDS_APP_NAME);
        tvHomeTitle.setVisibility(View.VISIBLE);
        tvHomeTitle.setOnClickListener(this);
        ivSearch = view.findViewById(R.id.img_public_head_right_search);
        ivSearch.setImageResource(R.drawable.pb_selector_head_search);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setOnClickListener(this);
        mBaseHandler = mHandler;
        return view;
    }

    /**
     * Owner and receiver are both mPagerId, so the engine is tied to this page's id in both roles.
     */
    @Override
    public void initData() {
        ownerId = mPagerId;
        receiverId = mPagerId;
        mPbEngine = new PbEngine(ownerId, receiverId, mHandler, getActivity());
        // Page scripts reach the engine through the JavaScript name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        // hq回调监听
        mPbWebView.setHQListener(mHQlistenerH5);
        // The web view does not download anything itself. The URL goes to the system as
        // ACTION_VIEW, and if no app can handle it the exception is printed and the request is
        // dropped.
        mPbWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        loadHomePage();

        //百度统计接口
        setBaiduJSBridge();
    }

    /**
     * The configured read-only home URL first passes through the engine's parseUrl. The result is
     * captured by the lambda and loaded 75 ms later on the web view's UI thread.
     */
    private void loadHomePage() {
        String url = mPbEngine.parseUrl(PbGlobalData.getInstance().getH5HomepageReadOnlyUrl());
        // 延迟加载只读首页
        mPbWebView.postDelayed(() -> loadUrl(url), 75);

    }

    private void loadUrl(String url) {
        mPbWebView.loadUrl(url);
    }

    /**
     * On hide, only onPageHide runs. On show, the header is set for the pager id, a reload happens
     * unless this is the first show, and then onPageShow and doRefresh run. For example, if
     * onResume already cleared isFirstShow, unhiding here calls doReload.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            if (mPagerId == 700001) {
                headLayout.setVisibility(View.GONE);
            } else {
                headLayout.setVisibility(View.VISIBLE);
            }
            // Whichever of this method or onResume shows the page first clears the flag, so the
            // first show relies on the delayed initial load and skips the reload.
            if (isFirstShow) {
                isFirstShow = false;
            } else {
                mPbWebView.doReload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
        }
    }

    /**
     * Acts only while the fragment is visible. It repeats the header and reload logic of
     * onHiddenChanged, but it resets the engine's owner and receiver to this page's ids and does
     * not call doRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (mPagerId == 700001) {
                headLayout.setVisibility(View.GONE);
            } else {
                headLayout.setVisibility(View.VISIBLE);
            }
            if (isFirstShow) {
                isFirstShow = false;
            } else {
                mPbWebView.doReload();
            }
            mPbWebView.onPageShow();
            mPbEngine.setOwnerAndReceiver(ownerId, receiverId);
        }
    }

    /**
     * The null check covers the case where initView never ran. Child views are removed before the
     * web view is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    /**
     * Does nothing when the stored "PbKey_Home_Verify" value equals "1". Otherwise it needs both
     * the VisitorPopLogin and ForgetPsw extras on the activity's intent, reads them as Integer
     * values, and acts only when VisitorPopLogin is 1.
     */
    private void checkVisitorPopLogin() {
        String hasVerify = PbLocalDataAccess.getInstance().get("PbKey_Home_Verify");
        if (hasVerify != null && !hasVerify.isEmpty() && hasVerify.equals("1")) {

        } else {

            Intent intent = mActivity.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.get("VisitorPopLogin") != null && bundle.get("ForgetPsw") != null) {
                    int VisitorPopLogin = (int) bundle.get("VisitorPopLogin");
                    int ForgetPsw = (int) bundle.get("ForgetPsw");
                    if (VisitorPopLogin == 1) {
                        // These defaults stay in place when ForgetPsw is neither 0 nor 1. In that
                        // case the command still runs, with an empty jumpUrl and mimaOrOther -1.
                        String jumpUrl = "";
                        int mimaOrOther = -1;
                        // ForgetPsw 0 gives mimaOrOther 1 and geststate=0, and ForgetPsw 1 gives
                        // mimaOrOther 0 and geststate=1; the two values are inverted.
                        if (ForgetPsw == 0) {
                            mimaOrOther = 1;
                            jumpUrl = "pobo:user/nav.html?pageId=800001&flag=1&geststate=0";
                        } else if (ForgetPsw == 1) {
                            mimaOrOther = 0;
                            jumpUrl = "pobo:user/nav.html?pageId=800001&flag=1&geststate=1";
                        }

                        Intent intentLogin = new Intent();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("jumpUrl", jumpUrl);
                        bundle1.putInt("mimaOrOther", mimaOrOther);
                        intentLogin.putExtras(bundle1);
                        // Clears the global isKaihuJumpAuto flag before the login navigation, the
                        // same way handleMessage does before its own jump to page 800001.
                        PbGlobalData.getInstance().isKaihuJumpAuto = false;
                        PbUICommand Cmd = new PbUICommand(800001, mActivity, intentLogin, false);
                        PbUIManager.getInstance().execUICommand(Cmd);
                    }
                }
            }
        }
    }

    /**
     * Pausing hides the page whatever its hidden state, while onResume shows it again only when
     * the fragment is not hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    /**
     * Only the search icon leads to an action. A click on the message icon or the title matches no
     * work here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_message:
                break;
            case R.id.img_public_head_right_search:
                openSearch();
            default:
                break;
        }
    }

    /**
     * 打开搜索页面
     */
    private void openSearch() {
        Intent intent = new Intent();
        PbUICommand Cmd = new PbUICommand(801003, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(Cmd);
    }

    /**
     * Keeps a single dialog. A repeat call dismisses and clears the current one before filling it
     * again, so messages never stack. The back key and outside touches cannot close it.
     */
    public void showAlertDialog(String msg) {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        } else {
            mConfirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        mConfirmDialog.clear();
        mConfirmDialog.setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }


    /**
     * Reads every bundle field up front, with missing ints defaulting to 0 and authReply to -5;
     * only the 5000 branch uses them. Inside that branch, the custom open-account request returns
     * at once. The other checks run in order, so one message can trigger several actions, until
     * the EStar request returns.
     */
    @Override
    public void handleMessage(Message msg) {

        //拿到数据，进行处理
        Bundle mData = msg.getData();
        int moduleID = mData.getInt("moduleId");
        int reservID = mData.getInt("reservId");
        int functionNO = mData.getInt("functionNO");
        int size = mData.getInt("size");
        int requestNO = mData.getInt("requestNO");
        long errorNo = mData.getLong("errorCode");
        int isLast = mData.getInt("isLastPack");
        // jData must be a JSONObject if present; a missing key yields null.
        JSONObject json = (JSONObject) mData.getSerializable("jData");
        int authReply = mData.getInt("authReply",-5);
        switch (msg.what) {
            case 5000:
                // The custom string is parsed into bundle keys, and yyb, qdh and phoneNum are read
                // from it; a key absent from the string is passed on as null.
                String custom = mData.getString("Pbkey_H5_Custom_Open_Account");
                if (custom != null && !custom.isEmpty()) {
                    Bundle bundle = new Bundle();
                    PbH5Utils.putIntoBundle(custom, bundle);
                    String yyb = bundle.getString("yyb");
                    String qdh = bundle.getString("qdh");
                    String phoneNum = bundle.getString("phoneNum");
                    PbOpenAccountUtil.procFutureOpenAccountWithParams(mActivity, yyb, qdh, phoneNum);
                    return;
                }
                //开户
                String accountType = mData.getString("Pbkey_H5_Open_Account");
                // Matches ignore case. A value other than the four listed does nothing here and
                // falls through to the later checks.
                if (accountType != null && !accountType.isEmpty()) {
                    if (accountType.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<Activity>(getActivity()));
                    } else if (accountType.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        PbOpenAccountUtil.procZqOpenAccount(getActivity());
                    } else if (accountType.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        // The package name, notice and download URL all come from the global
                        // config for the matching third app.
                        PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp1().packageName, PbGlobalData.getInstance().getThirdApp1().noticeInfo, PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                    } else if (accountType.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp2().packageName, PbGlobalData.getInstance().getThirdApp2().noticeInfo, PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                    }
                }
                //客服
                String customerService = mData.getString("Pbkey_H5_Customer_Service");
                // The customer service value is passed on whether or not the key was present.
                PbH5Utils.dailQQorPhone(customerService,getContext());
                String nextStep = mData.getString("PbKey_Home_isVisitor");
                // Any non-empty value sends the user to page 800001 with the login URL, after
                // clearing isKaihuJumpAuto.
                if (nextStep != null && !nextStep.isEmpty()) {
                    PbGlobalData.getInstance().isKaihuJumpAuto = false;
                    jumpToAuthH5(800001, "pobo:user/nav.html?pageId=800001&flag=1");
                }
                String openStar = mData.getString("PbKey_H5_Open_EStar");
                // Returning here means a message that carries both EStar and DZH keys opens only
                // EStar.
                if (!TextUtils.isEmpty(openStar)) {
                    PbOpenEStarUtil.openEStarSDK(getActivity());
                    return;
                }
                // Only the key's presence is checked, so even an empty or null value opens it.
                if (mData.containsKey("Pbkey_H5_Open_DZH")) {
                    PbOpenDZHUtil.openDZY(getActivity());
                }
                break;
            default:
                break;
        }

    }

    /**
     * The URL travels as the "jumpUrl" extra in a fresh intent, and the UI manager opens the page
     * given by pageID with the current activity.
     */
    public void jumpToAuthH5(int pageID, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", url);
        final Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand Cmd = new PbUICommand(pageID, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(Cmd);
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in after "tel:"; it does not place the
     * call.
     */
    private void dialPhone(final String url) {

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url));
        startActivity(intent);

    }

    /**
     * The QQ number fills the uin parameter of the chat URI. When no installed app handles that
     * scheme, a toast asks the user to install QQ.
     */
    private void openQqChat(final String qq) {
        try {
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", qq);//uin是发送过去的qq号码
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 注册主题变换接收器
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Only local broadcasts with this exact action reach the receiver.
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the same instance that onAttach registered, then drops the reference.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }


    /**
     * 主题变换时重新加载页面
     */
    @Override
    public void onThemeChanged() {
        mPbWebView.reload();
    }

    /**
     * Looks up the external class by name, and if it is absent the outer catch logs the failure
     * and nothing else runs. setPackageName, device info and init each sit in their own try, so
     * one failing step does not stop the rest. The device info is sent asynchronously, so it may
     * arrive after init. Passing the Class object as the invoke target only works for static
     * methods, whose target invoke ignores.
     */
    private void initHengShengZhangTing() {
        String url = PbCommonConfigJson.getInstance().getHengShengZhangTingUrl();
        try {
            Class<?> evaluateUtil = Class.forName("com.hundsun.obmbase.util.HSOBMManager");
            try {
                Method setPackageName = evaluateUtil.getDeclaredMethod("setPackageName", String.class);
                setPackageName.invoke(evaluateUtil, mActivity.getPackageName());
                PbLog.d("HSZT", "setPackageName success");
            } catch (Throwable t) {
                t.printStackTrace();
                PbLog.d("HSZT", "setPackageName:" + t.getMessage());
            }

            try {
                Log.d("HSZT", "jgid=" + PbGlobalData.getInstance().getJGID());
                final Method setDeviceId = evaluateUtil.getDeclaredMethod("setDeviceId", String.class);
                PbInfoCollectionInterface pbInfoCollectionInterface = PbDeviceMonitor.getInstance();
                // CTP柜台机构
                if("1188".equals(PbGlobalData.getInstance().getJGID()) || "1150".equals(PbGlobalData.getInstance().getJGID()) || "1038".equals(PbGlobalData.getInstance().getJGID())){
                    PbLog.d("HSZT", "asyncGetDeviceInfoForH5 CTP ");
                    // The callback receives the collected map and forwards it as CTP-style info;
                    // "201" is passed as the request type here and "101" in the other branch.
                    pbInfoCollectionInterface.asyncGetDeviceInfoForH5(mHandler,map->sendCtpDeviceInfo(setDeviceId, evaluateUtil,map),"201");
                    // 恒生柜台机构
                }else if("1041".equals(PbGlobalData.getInstance().getJGID()) || "1028".equals(PbGlobalData.getInstance().getJGID()) || "1189".equals(PbGlobalData.getInstance().getJGID()) ||"1077".equals(PbGlobalData.getInstance().getJGID())){
                    PbLog.d("HSZT", "asyncGetDeviceInfoForH5 HS");
                    pbInfoCollectionInterface.asyncGetDeviceInfoForH5(mHandler,map->sendHsDeviceInfo(setDeviceId, evaluateUtil,map),"101");
                }
            } catch (Throwable t) {
                PbLog.d("HSZT", "setDeviceId NoSuchMethodException:" + t.getMessage());
            }
            try {
                Method init = evaluateUtil.getDeclaredMethod("init", Context.class, Activity.class, String.class);
                PbLog.d("HSZT", "url=" + url);
                init.invoke(evaluateUtil, PbGlobalData.getInstance().getContext(), mActivity, url);
                PbLog.d("HSZT", "init success");
                return;
            } catch (Throwable t) {
                t.printStackTrace();
                PbLog.d("HSZT", "setDeviceId throwable:" + t.getMessage());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            PbLog.d("HSZT", "jumpToHengShengZhangTing throwable:" + throwable.getMessage());
        }
    }

    /**
     * Builds a JSON object from the map's "encodeInfo" and "length" entries and passes its string
     * form to setDeviceId; a missing map key becomes a null value. Only the two reflective checked
     * exceptions are caught and logged.
     */
    private static void sendCtpDeviceInfo(Method setDeviceId, Class<?> evaluateUtil,HashMap maps) {
        //发送内容：客户端编码信息 ctp_app_sys_info
        JSONObject data = new JSONObject();
        data.put("ctp_app_sys_info",maps.get("encodeInfo"));
        data.put("uf20_app_sys_info_integrity",maps.get("length"));
        PbLog.d("HSZT","[ctp]ChuanTouInfo to hengshengzhangzt:"+data.toJSONString());
        try {
            setDeviceId.invoke(evaluateUtil, data.toString());
            PbLog.d("HSZT", "[ctp]setDeviceId success");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            PbLog.d("HSZT", "[ctp]setDeviceId IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            PbLog.d("HSZT", "[ctp]setDeviceId InvocationTargetException:" + e.getMessage());
        }
    }

    /**
     * Same pattern as sendCtpDeviceInfo, but it maps three entries: abnormalType, systemInfo and
     * completeIndex onto the uf20 keys.
     */
    private static void sendHsDeviceInfo(Method setDeviceId, Class<?> evaluateUtil,HashMap maps) {
        //发送内容：  客户端异常信息 uf20_app_abnormal_type
        //          客户端编码信息 uf20_app_sys_info
        //          完整度 uf20_app_sys_info_integrity
        JSONObject data = new JSONObject();
        data.put("uf20_app_abnormal_type",maps.get("abnormalType"));
        data.put("uf20_app_sys_info",maps.get("systemInfo"));
        data.put("uf20_app_sys_info_integrity",maps.get("completeIndex"));
        PbLog.d("HSZT","[hs]ChuanTouInfo to hengshengzhangzt:"+data.toJSONString());
        try {
            setDeviceId.invoke(evaluateUtil, data.toString());
            PbLog.d("HSZT", "[hs]setDeviceId success");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            PbLog.d("HSZT", "[hs]setDeviceId IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            PbLog.d("HSZT", "[hs]setDeviceId InvocationTargetException:" + e.getMessage());
        }
    }

    /**
     * Starts true for each fragment instance and is cleared by the first show, whether onResume or
     * onHiddenChanged handles it.
     */
    private boolean isFirstShow = true;
}
