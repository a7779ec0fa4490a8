/*
 * Hosts the app's H5 home page in a PbWebView and routes what the page asks for into native
 * actions. initView inflates the layout and wires the header icons, and initData builds a
 * PbEngine, exposes it to the page as "pbE" and loads the configured home URL. Because initData
 * uses the web view that initView found, initView must run first. The visibility callbacks share
 * the firstShow flag so the page reloads on every showing except the first. handleMessage turns
 * messages from the page into account-opening, customer-service, visitor-login and SDK-launch
 * actions, mostly through PbUIManager commands.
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

/**
 * Besides handling header clicks, it receives theme-change broadcasts through onThemeChanged.
 */
public class PbHomeFragment extends PbBaseWebViewFragment implements View.OnClickListener, PbOnThemeChangedListener {
    private ImageView leftMessageIcon;  //消息
    private TextView titleView;  //标题
    private ImageView searchIcon; //搜索
    private View headView;
    /**
     * Created on the first showAlertDialog call and reused by later calls.
     */
    public PbAlertDialog mConfirmDialog;

    /**
     * Registered in onAttach and unregistered and cleared in onDetach, so it holds a receiver only
     * while the fragment is attached.
     */
    private PbThemeChangeReceiver themeReceiver;

    /**
     * Read and cleared by whichever of onHiddenChanged or onResume first sees the fragment
     * visible, so the page that initData loaded is not reloaded right away.
     */
    private boolean firstShow = true;
    /**
     * Both ids are copied from mPagerId in initData, and onResume writes them back into the
     * engine.
     */
    private int ownerId;
    private int receiverId;

    /**
     * Only finds and sets up views. The engine and page load wait for initData, which uses the
     * mPbWebView found here.
     */
    @Override
    public View initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_home_fragment, null);
        headView = view.findViewById(R.id.ind_home_fragment_head);
        mPbWebView =  view.findViewById(R.id.pbwv_home_fragment);
        leftMessageIcon =  view.findViewById(R.id.img_public_head_left_message);
        leftMessageIcon.setImageResource(R.drawable.pb_selector_head_message);
        leftMessageIcon.setVisibility(View.GONE);
        leftMessageIcon.setOnClickListener(this);
        titleView =  view.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_APP_NAME);
        titleView.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(this);

        searchIcon = view.findViewById(R.id.img_public_head_right_search);
        searchIcon.setImageResource(R.drawable.pb_selector_head_search);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);

        // Points the base class's handler field at this fragment's handler, so messages the base
        // routes arrive on the same handler the engine gets in initData.
        mBaseHandler = mHandler;

        return view;
    }

    /**
     * The engine receives mHandler, so calls the page makes on the "pbE" bridge come back as
     * messages to handleMessage.
     */
    @Override
    public void initData() {
        ownerId = mPagerId;
        receiverId = mPagerId;
        mPbEngine = new PbEngine(ownerId, receiverId, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        // A download link in the page is passed to the system as a view intent. If no app can
        // handle it, the failure is only logged and the download is dropped.
        mPbWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PbLog.d("PbHomeFragment", "no app to view download url:" + e.getMessage());
                }
            }
        });
        // loadHomePage only posts the load, so setBaiduJSBridge on the next line runs before the
        // page starts loading.
        loadHomePage();
        setBaiduJSBridge();
    }

    /**
     * Turns the configured home URL into a loadable one with the engine's parseUrl. The load is
     * queued on the web view 75 ms later rather than run at once.
     */
    private void loadHomePage() {
        final String homepageUrl = PbGlobalData.getInstance().getH5HomepageUrl();
        final String url = mPbEngine.parseUrl(homepageUrl);
        mPbWebView.postDelayed(() -> PbHomeFragment.this.loadUrl(url), 75);
    }

    private void loadUrl(String url) {
        mPbWebView.loadUrl(url);
    }

    /**
     * Hiding pauses the page. Showing sets the header and reloads unless this is the first
     * showing, then resumes the page and refreshes its data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            // The header is hidden only when mPagerId is 700001. Every other pager id shows it.
            if (mPagerId == 700001) {
                headView.setVisibility(View.GONE);
            } else {
                headView.setVisibility(View.VISIBLE);
            }
            // Example: the first time the fragment becomes visible it only clears firstShow; the
            // second and later times call doReload before onPageShow.
            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.doReload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();//刷新被顶出的数据
        }
    }

    /**
     * Does the same visibility work as onHiddenChanged, but only while the fragment is not hidden.
     * It also restores the engine's owner and receiver ids instead of calling doRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!isHidden()) {
            if (mPagerId == 700001) {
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
            mPbEngine.setOwnerAndReceiver(ownerId, receiverId);
        }
    }

    /**
     * The web view's child views are removed before it is destroyed.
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
     * Opens login page 800001 only when the home-verify flag is not "1" and the launching intent
     * carries both the VisitorPopLogin and ForgetPsw extras with VisitorPopLogin equal to 1. Each
     * missing piece returns early.
     */
    private void checkVisitorPopLogin() {
        String isVerified = PbLocalDataAccess.getInstance().get("PbKey_Home_Verify");
        if (isVerified != null && !isVerified.isEmpty() && isVerified.equals("1")) {
            return;
        }
        Intent intent = mActivity.getIntent();
        if(intent == null){
            return;
        }

        Bundle bundle = intent.getExtras();
        if(bundle == null){
            return;
        }

        Object popLogin = bundle.get("VisitorPopLogin");
        Object forgetPsw = bundle.get("ForgetPsw");
        // Both extras are checked for presence before the casts below unbox them to int.
        if(popLogin == null || forgetPsw == null){
            return;
        }

        int visitorPopLogin = (int) bundle.get("VisitorPopLogin");
        int forgetPsw2 = (int) bundle.get("ForgetPsw");
        if(visitorPopLogin != 1){
            return;
        }

        Intent intent2 = new Intent();
        Bundle bundle2 = new Bundle();
        String jumpUrl;
        int mimaOrOther;
        // ForgetPsw 0 sends geststate=0 with mimaOrOther 1, and ForgetPsw 1 sends geststate=1 with
        // mimaOrOther 0. Any other value sends an empty jumpUrl with mimaOrOther -1.
        if(forgetPsw2 == 0){
            jumpUrl = "pobo:user/nav.html?pageId=800001&flag=1&geststate=0";
            mimaOrOther = 1;
        }else if(forgetPsw2 == 1){
            jumpUrl = "pobo:user/nav.html?pageId=800001&flag=1&geststate=1";
            mimaOrOther = 0;
        }else{
            jumpUrl = "";
            mimaOrOther = -1;
        }
        bundle2.putString("jumpUrl", jumpUrl);
        bundle2.putInt("mimaOrOther", mimaOrOther);
        intent2.putExtras(bundle2);

        // The global isKaihuJumpAuto flag is cleared before the login page command runs.
        PbGlobalData.getInstance().isKaihuJumpAuto = false;
        PbUICommand uiCommand = new PbUICommand(800001, mActivity, intent2, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * Pausing hides the page, which is paired with the onPageShow call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    /**
     * Only the search icon leads to an action here.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_public_head_left_message) {

        } else if (viewId == R.id.img_public_head_right_search) {
            openSearch();
        }
    }

    /**
     * 打开搜索详情
     */
    private void openSearch() {
        Intent intent = new Intent();
        PbUICommand command = new PbUICommand(801003, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * Keeps a single dialog: an existing one is dismissed and cleared before it is refilled, so
     * repeated calls show only the latest message. The dialog cannot be cancelled by back or by an
     * outside touch, and its button listener itself does nothing.
     */
    public void showAlertDialog(String content) {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        } else {
            mConfirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        mConfirmDialog.clear();
        mConfirmDialog.setMsg(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", v -> {
                }).show();
    }

    /**
     * Reads the common reply fields from the message bundle, but acts only on messages whose what
     * is 5000.
     */
    @Override
    public void handleMessage(Message message) {
        Bundle tempBundle = message.getData();
        int moduleId = tempBundle.getInt("moduleId");
        int reservId = tempBundle.getInt("reservId");
        int functionNO = tempBundle.getInt("functionNO");
        int size = tempBundle.getInt("size");
        int requestNO = tempBundle.getInt("requestNO");
        long errorCode = tempBundle.getLong("errorCode");
        int isLastPack = tempBundle.getInt("isLastPack");
        JSONObject lpJsonObject = (JSONObject) tempBundle.getSerializable("jData");
        int isLoginAuthReply  = tempBundle.getInt("authReply", -5);
        // A custom open-account request is handled alone and returns. Any other 5000 message goes
        // through the open-account keys and then through the customer-service, visitor and SDK
        // keys below.
        if (message.what == 5000) {
            String customer = tempBundle.getString("Pbkey_H5_Custom_Open_Account");
            // PbH5Utils.putIntoBundle fills a fresh bundle from the custom string, and its yyb,
            // qdh and phoneNum entries are passed on to the futures account flow.
            if (customer != null && !customer.isEmpty()) {
                Bundle openAccountBundle = new Bundle();
                PbH5Utils.putIntoBundle(customer, openAccountBundle);
                String yyb = openAccountBundle.getString("yyb");
                String qdh = openAccountBundle.getString("qdh");
                String phoneNum = openAccountBundle.getString("phoneNum");
                PbOpenAccountUtil.procFutureOpenAccountWithParams(mActivity, yyb, qdh, phoneNum);
                return;
            }else{
                // The Pbkey_H5_Open_Account value is compared ignoring case against four fixed
                // names. Any other value opens nothing.
                String openAccount = tempBundle.getString("Pbkey_H5_Open_Account");
                if (openAccount != null && !openAccount.isEmpty()) {
                    if (openAccount.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<Activity>(getActivity()));
                    } else if (openAccount.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        PbOpenAccountUtil.procZqOpenAccount(getActivity());
                    }  else if (openAccount.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp1().packageName,
                                PbGlobalData.getInstance().getThirdApp1().noticeInfo, PbGlobalData.getInstance().getThirdApp1().downloadUrl);
                    }else if (openAccount.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        PbOpenAccountUtil.doWithThirdApp(getActivity(), PbGlobalData.getInstance().getThirdApp2().packageName,
                                PbGlobalData.getInstance().getThirdApp2().noticeInfo, PbGlobalData.getInstance().getThirdApp2().downloadUrl);
                    }
                }
            }
            // Customer-service info is passed to PbH5Utils.dailQQorPhone even when the key is
            // absent, so that method gets a null.
            String kefuInfo = tempBundle.getString("Pbkey_H5_Customer_Service");
            PbH5Utils.dailQQorPhone(kefuInfo, getContext());
            String visitorLogin = tempBundle.getString("PbKey_Home_isVisitor");
            // Any non-empty visitor value clears isKaihuJumpAuto and opens login page 800001
            // through jumpToAuthH5.
            if (visitorLogin != null && !visitorLogin.isEmpty()) {
                PbGlobalData.getInstance().isKaihuJumpAuto = false;
                jumpToAuthH5(800001, "pobo:user/nav.html?pageId=800001&flag=1");
            }
            String openEstarSdk = tempBundle.getString("PbKey_H5_Open_EStar");
            // The EStar SDK takes priority. The DZH path is tried only when the EStar value is
            // empty and the bundle has the DZH key, whatever that key's value is.
            if(!TextUtils.isEmpty(openEstarSdk)){
                PbOpenEStarUtil.openEStarSDK(getActivity());
            }else{
                if(tempBundle.containsKey("Pbkey_H5_Open_DZH")){
                    PbOpenDZHUtil.openDZY(getActivity());
                }
            }
        }
    }

    /**
     * Wraps jumpUrl in the extras of a new intent and asks PbUIManager to open page pagerID with
     * it.
     */
    public void jumpToAuthH5(int pagerID, String jumpUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand command = new PbUICommand(pagerID, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    private void dialPhone(String contentStr) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contentStr));
        startActivity(intent);
    }

    /**
     * The account is put into the chat app's URI scheme. If no installed app handles that URI, a
     * toast asks the user to install it.
     */
    private void openQQChat(String account) {
        try {
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", account);
            Intent intentQQ = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intentQQ);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    //客户端换肤
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new receiver is registered for the change-theme action with the app-wide
        // LocalBroadcastManager on every attach. onDetach unregisters that same instance.
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }

    /**
     * A theme change reloads the whole page, so the H5 content restyles itself.
     */
    @Override
    public void onThemeChanged() {
        mPbWebView.reload();
    }

    /**
     * Loads an SDK class by name through reflection and calls its setPackageName, setDeviceId and
     * init methods. Every call is made on the Class object with no instance.
     */
    private void initHengShengZhangTing() {
        String hengShengZhangTingUrl = PbCommonConfigJson.getInstance().getHengShengZhangTingUrl();
        // The nested try blocks keep failures separate: a failed setPackageName still lets init
        // run, and a failed setDeviceId lookup or device-info request is only logged before init.
        // A missing class skips every step.
        try{
            final Class<?> cls =Class.forName("com.hundsun.obmbase.util.HSOBMManager");
            try {
                final Method method = cls.getDeclaredMethod("setPackageName", String.class);
                method.invoke(cls,mActivity.getPackageName());
                PbLog.d("HSZT","setPackageName success");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                PbLog.d("HSZT","setPackageName:" + throwable.getMessage());
            }

            try {
                Log.d("HSZT", "jgid=" + PbGlobalData.getInstance().getJGID());
                try {
                    final Method getDeviceIdMethod = cls.getDeclaredMethod("setDeviceId", String.class);
                    final PbInfoCollectionInterface pbDeviceMonitor = PbDeviceMonitor.getInstance();
                    // The JGID picks how device info is gathered. Three ids request it with "201"
                    // and send it through sendCtpDeviceInfo, four ids request it with "101" and
                    // send it through sendHsDeviceInfo, and any other id requests none. The
                    // lambdas run later, when the async request answers, possibly after init
                    // below.
                    if("1188".equals(PbGlobalData.getInstance().getJGID())|| "1150".equals(PbGlobalData.getInstance().getJGID()) || "1038".equals(PbGlobalData.getInstance().getJGID())){
                        PbLog.d("HSZT","asyncGetDeviceInfoForH5 CTP ");
                        pbDeviceMonitor.asyncGetDeviceInfoForH5(mHandler, map -> sendCtpDeviceInfo(getDeviceIdMethod, cls, map), "201");
                    }else if("1041".equals(PbGlobalData.getInstance().getJGID()) || "1028".equals(PbGlobalData.getInstance().getJGID()) || "1189".equals(PbGlobalData.getInstance().getJGID()) || "1077".equals(PbGlobalData.getInstance().getJGID())){
                        PbLog.d("HSZT","asyncGetDeviceInfoForH5 HS");
                        pbDeviceMonitor.asyncGetDeviceInfoForH5(mHandler, map -> sendHsDeviceInfo(getDeviceIdMethod, cls, map), "101");
                    }
                } catch (Throwable throwable) {
                    PbLog.d("HSZT","setDeviceId NoSuchMethodException:" + throwable.getMessage());
                }

                // init gets the global context, this activity and the configured URL. It is
                // reached even if the setDeviceId part failed.
                final Method method1 = cls.getDeclaredMethod("init",Context.class, Activity.class, String.class);
                PbLog.d("HSZT","url="+hengShengZhangTingUrl);
                method1.invoke(cls,PbGlobalData.getInstance().getContext(),mActivity,hengShengZhangTingUrl);
                PbLog.d("HSZT","init success");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                PbLog.d("HSZT","setDeviceId throwable:" + throwable.getMessage());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            PbLog.d("HSZT","jumpToHengShengZhangTing throwable:" + throwable.getMessage());
        }
    }

    /**
     * Copies the map's encodeInfo and length entries under the JSON keys the SDK reads and passes
     * the JSON text to setDeviceId. Missing map entries go in as null values. Only access and
     * invocation failures are caught and logged.
     */
    private static void sendCtpDeviceInfo(Method setDeviceIdMethod, Class<?> cls, HashMap abMap) {
        JSONObject jObject = new JSONObject();
        jObject.put("ctp_app_sys_info", abMap.get("encodeInfo"));
        jObject.put("uf20_app_sys_info_integrity",abMap.get("length"));
        PbLog.d("HSZT","[ctp]ChuanTouInfo to hengshengzhangzt:" + jObject.toJSONString());
        try {
            setDeviceIdMethod.invoke(cls,jObject.toString());
            PbLog.d("HSZT","[ctp]setDeviceId success");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            PbLog.d("HSZT","[ctp]setDeviceId IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            PbLog.d("HSZT","[ctp]setDeviceId InvocationTargetException:" + e.getMessage());
        }
    }

    /**
     * Works like sendCtpDeviceInfo but maps abnormalType, systemInfo and completeIndex onto three
     * uf20 keys before calling setDeviceId.
     */
    private static void sendHsDeviceInfo(Method setDeviceId, Class<?> cls, HashMap hsMap) {
        JSONObject jObject = new JSONObject();
        jObject.put("uf20_app_abnormal_type",hsMap.get("abnormalType"));
        jObject.put("uf20_app_sys_info",hsMap.get("systemInfo"));
        jObject.put("uf20_app_sys_info_integrity",hsMap.get("completeIndex"));
        PbLog.d("HSZT","[hs]ChuanTouInfo to hengshengzhangzt:" + jObject.toJSONString());
        try {
            setDeviceId.invoke(cls,jObject.toString());
            PbLog.d("HSZT","[hs]setDeviceId success");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            PbLog.d("HSZT","[hs]setDeviceId IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            PbLog.d("HSZT","[hs]setDeviceId InvocationTargetException:" + e.getMessage());
        }
    }
}
