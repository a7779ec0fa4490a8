/*
 * Hosts an H5 page and feeds native results into it: the quote listener and H5Handler pack results
 * into Bundles and pass them to PbJSUtils together with mPbWebView. onPreCreated points the base
 * class's handler field at the same H5Handler. Each message is first screened there: an expired
 * authorization opens a relogin dialog, and authorization results drive login or the register
 * page. Messages that are not consumed then go on to the subclass's handleMessage. The static
 * processUrl opens http addresses in a web page activity and turns "pobo:" URLs into page
 * commands. The relogin and progress dialogs appear on whatever activity is on top of
 * PbActivityStack, which need not be this one.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public abstract class PbHybridBaseActivity extends PbBaseActivity {

    protected PbEngine mPbEngine; //H5Browser提供的H5容器引擎
    /**
     * Target of every JS callback in this file; only the 1002/90007 path checks it for null before
     * use.
     */
    protected PbWebView mPbWebView;

    /**
     * H5Handler is static, so it reaches the web view through this getter on its stored activity.
     */
    public PbWebView getPbWebView() { return mPbWebView; }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Both handler fields now refer to one H5Handler, which is created with the instance.
        mBaseHandler = mHandler;
    }

    /**
     * Only the full-return and push callbacks are implemented; each turns its arguments into a
     * Bundle for the page.
     */
    protected PbHQListener mHQlistenerH5 = new PbHQListener()
    {
        //行情数据回调
        @Override
        public void onHQDataAllReturn(int chainType, int callbackID, int reqType, int refID, int requestNO, int funcNO, long errorCode, int isLastPack, int size, JSONObject jsonObject)
        {
            // Packs the callback arguments under fixed keys; reqType and refID are not forwarded.
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", chainType);
            bundle.putInt("reservId", callbackID);
            bundle.putInt("functionNO", funcNO);
            bundle.putInt("size", size);
            bundle.putInt("requestNO", requestNO);
            bundle.putLong("errorCode", errorCode);
            bundle.putInt("isLastPack", isLastPack);
            // json-smart's JSONObject is a HashMap, so it can be stored as a Serializable.
            bundle.putSerializable("jData", jsonObject);

            //回调相应的H5页面
            PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
        }

        @Override
        public void onHQQuotationPushResult(ArrayList<PbCodeInfo> pcodes, int reservId, int functionNO, int size, JSONObject jsonObject)
        {
            Bundle bundle = new Bundle();
            // The "codeInfo" key is present only for a non-empty list; for null or empty input it
            // is left out.
            if (null != pcodes && pcodes.size() > 0) {
                JSONArray jsonArrayCode = new JSONArray();
                for (int i = 0; i < pcodes.size(); i++) {
                    PbCodeInfo codeInfo = pcodes.get(i);
                    JSONObject codeInfoJson = new JSONObject();
                    // Each entry becomes {"market": MarketID as given by PbSTD.IntToString,
                    // "code": ContractID}, in list order.
                    codeInfoJson.put("market", PbSTD.IntToString(codeInfo.MarketID));
                    codeInfoJson.put("code", codeInfo.ContractID);
                    jsonArrayCode.add(codeInfoJson);
                }
                bundle.putSerializable("codeInfo", jsonArrayCode);
            }
            // Pushes always report moduleId 90000, whereas full returns use the chain type; no
            // requestNO, errorCode or isLastPack is sent.
            bundle.putInt("moduleId", 90000);
            bundle.putInt("reservId", reservId);
            bundle.putInt("functionNO", functionNO);
            bundle.putInt("size", size);
            bundle.putSerializable("jData", jsonObject);

            //获取推送结果后回调给H5页面执行JS回调函数
            PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
        }

        //以下是未使用的回调方法
        @Override
        public void onHQDataPush(int chainType, int callbackID, int messageID, int istype, JSONObject jsonObject) {

        }
        @Override
        public void onHQReChaoDataResult(ArrayList<PbCodeInfo> arrayList, int chainType) {

        }
        @Override
        public void onHQTrendDataResult(ArrayList<PbCodeInfo> arrayList, int chainType) {

        }
        @Override
        public void onHQKLineDataResult(ArrayList<PbCodeInfo> arrayList, int chainType) {

        }
        @Override
        public void onHQDetailDataResult(ArrayList<PbCodeInfo> arrayList, int chainType) {

        }
    };

    //处理登录结果、授权过期及H5回调消息，之后交给宿主Activity处理
    private static class H5Handler extends PbHandler
    {
        /**
         * Set once by the constructor and never cleared.
         */
        PbHybridBaseActivity hostActivity;

        public H5Handler(PbHybridBaseActivity activity) {
            hostActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // A message without a data Bundle is dropped and not forwarded.
            if (bundle == null) return ;

            // When PbHandler's pre-check returns false, the message is neither handled here nor
            // forwarded.
            if (!preHandleMessage(msg)) return;

            int mid = bundle.getInt("moduleId");
            // Only 1002 with module 90007 and 3001/3002 return early; every other case, and any
            // unlisted what, falls through to the host's handleMessage.
            switch (msg.what) {
                case 1002:
                {
                    // Only module 90007 is sent to JS and consumed here; other modules under 1002
                    // go to the host untouched.
                    if (mid == PbModuleDefine.MODULE_ID_90007) {
                        if (hostActivity != null && hostActivity.getPbWebView() != null) {
                            PbJSUtils.setCallbackDataToJs(msg.getData(), hostActivity.getPbWebView());
                        }
                        return;
                    }
                    break;
                }
                case 5000:
                {
                    // A missing or empty message shows no dialog, but the message is still
                    // forwarded.
                    String errorMessage = msg.getData().getString("PbKey_H5_Home_Auth_Update");
                    if(hostActivity != null && !TextUtils.isEmpty(errorMessage)){
                        hostActivity.showReloginDialog(errorMessage);
                    }


                    break;
                }
                case 3001:
                case 3002:
                {
                    //公共H5页面的JS回调
                    PbJSUtils.setCallbackHttpDataToJS(bundle, hostActivity.getPbWebView());
                    return;



                }
                case 1000:
                {
                    // Unlike 3001/3002, this result reaches JS and is then also forwarded to the
                    // host.
                    PbJSUtils.setCallbackDataToJs(msg.getData(), hostActivity.getPbWebView());
                    break;
                }

                case 200:
                {
                    // arg1 picks the outcome: -1 shows the register page, 11 stores the token and
                    // logs in, 12 toasts and finishes; any other value only closes the progress
                    // dialog.
                    int resultType = msg.arg1;
                    if(hostActivity != null)
                        hostActivity.closeProgress();

                    if (resultType == -1) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                    }else if (resultType == 11) {
                        //授权成功
                        PbLog.d("AuthorLogin", "PbHybridBaseActivity handleMessage, xingye author succ--> ");
                        // msg.obj must be a String here; any other type throws ClassCastException.
                        String result = (String)msg.obj;
                        if (result != null && !result.isEmpty()) {
                            JSONObject authorReturnResult = (JSONObject) JSONValue.parse(result);
                            // A null parse result skips both token storage and login.
                            if(authorReturnResult != null) {
                                // 1.存储token
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(authorReturnResult);

                                // 2.登录
                                int ret = PbRegisterManager.getInstance().doLogin(true);
                                // Only ret 0 finishes the top activity; other results are only
                                // logged.
                                PbLog.d("AuthorLogin", "PbHybridBaseActivity,login author doLogin--> ret=" + ret);
                                // 这里只处理登录成功情况
                                if (ret == 0) {
                                    //登录成功
                                    Activity activity = PbActivityStack.getInstance().currentActivity();
                                    // This is whichever activity is on top of PbActivityStack, not
                                    // necessarily hostActivity.
                                    if (activity != null)
                                        activity.finish();
                                }
                            }
                        }
                    }else if (resultType == 12) {
                        //授权失败
                        PbLog.d("AuthorLogin", "fragment handleMessage:  xingye author fail-->");
                        // msg.obj is shown as the toast text.
                        String mHintStr = (String)msg.obj;
                        Toast.makeText(PbGlobalData.getInstance().getContext(), mHintStr,
                                Toast.LENGTH_SHORT).show();

                        // The top activity is finished before the register page is shown.
                        Activity activity = PbActivityStack.getInstance().currentActivity();
                        if (activity != null)
                            activity.finish();

                        PbRegisterManager.getInstance().showRegisterPage(false);
                    }

                }
            }

            // Reached by every case that did not return, including 5000 and 200, so the host sees
            // those after they are handled here.
            if(hostActivity != null) hostActivity.handleMessage(msg);
        }
    }

    /**
     * Public so PbRegisterManager can be handed it during relogin.
     */
    public PbHandler mHandler = new H5Handler(this);

    /**
     * Receives every message H5Handler does not consume.
     */
    public abstract void handleMessage(Message msg);

    private void showReloginDialog(String errorMessage) {
        // With no tracked activity the dialog is skipped and nothing else answers the expired
        // authorization.
        Activity dialogActivity = PbActivityStack.getInstance().currentActivity();
        if (dialogActivity == null) {
            return ;
        }
        // Not cancelable by back or outside touch, so the button is the only way out.
        new PbAlertDialog(dialogActivity).builder()
                .setTitle("提示")
                .setMsg(errorMessage)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新连接", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mHandler is handed to PbRegisterManager before certification starts,
                        // then the progress dialog is shown.
                        PbRegisterManager.getInstance().setUIHandler(mHandler);
                        PbRegisterManager.getInstance().doCertifyWhenH5AuthTokenExpired();
                        showProgress();
                    }
                })
                .show();
    }

    /**
     * Shows the blocking "relogging in" dialog on the current top activity; does nothing if there
     * is none.
     */
    protected void showProgress() {

        Activity dialogActivity = PbActivityStack.getInstance().currentActivity();
        if (dialogActivity == null) {
            return ;
        }

        // A showing dialog is dismissed and cleared, so a fresh one is built on the current top
        // activity; a hidden one survives and is reused as is.
        closeProgress();

        if (progressDialog == null) {

            // Built only when none is kept, with the loading layout and back-key cancel disabled.
            progressDialog = new Dialog(dialogActivity, R.style.ProgressDialogStyle);
            View view = View.inflate(dialogActivity, R.layout.pb_qhqq_loading, null);

            TextView loadingText = view.findViewById(R.id.loading_text);
            loadingText.setText("正在重新登录!");

            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Only a showing dialog is dismissed and dropped; one that is not showing is kept for the next
     * showProgress.
     */
    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shared by showProgress and closeProgress; it may belong to an activity other than this one.
     */
    private Dialog progressDialog;

    /**
     * A null or empty url is ignored, and so is any scheme other than "http…" or "pobo:".
     */
    public static void processUrl(Activity activity,String url) {

        Log.d("onTextMessage"," process:" + url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The "http" prefix also matches https.
        if (url.startsWith("http")) {
            jumpToUrlPage(activity,url);
        }
        else if (url.startsWith("pobo:")) {
            Bundle bundle = new Bundle();
            // The URL's parameters are put into the Bundle, and pageId is read from it.
            PbH5Utils.putIntoBundle(url,bundle);

            int pageId = bundle.getInt("pageId");
            // Only -1 stops here; a missing pageId reads as 0 and is still dispatched.
            if (pageId == -1) {
                return;
            }

            boolean isClose = false;//是否要关闭当前的页面

            String closeBefore = bundle.getString("closeBefore");

            // Only "1", in any case, closes the current page; a missing or other value keeps it.
            if (closeBefore != null) {
                isClose = "1".equalsIgnoreCase(closeBefore);
            }

            Log.d("onTextMessage"," pageId: " + pageId + " is need  :" + isClose  + " \n bundle:" + PbH5Utils.printBundle(bundle));

            dispatchPageCommand(activity,pageId,bundle,isClose);
        }
    }

    /**
     * Two open-account page ids go to PbOpenAccountUtil; every other id becomes a PbUICommand. Any
     * exception is caught and printed.
     */
    private static void dispatchPageCommand(Activity activity,int pageId ,Bundle bundle,boolean isCloseSelf) {
        try {

            //1.开户页面单独处理

            if (pageId == 800006) {
                // Needs a FragmentActivity; any other activity throws ClassCastException, which
                // the catch below absorbs.
                WeakReference<FragmentActivity> currentActivity = new WeakReference<>((FragmentActivity) activity);
                PbOpenAccountUtil.procFutureOpenAccount(currentActivity);
                return;
            } else if (pageId == 800018) {
                // Each of these is null when the URL does not carry it.
                String yyb = bundle.getString("yyb");
                String qdh = bundle.getString("qdh");
                String phoneNum = bundle.getString("phoneNum");
                PbOpenAccountUtil.procFutureOpenAccountWithParams(activity, yyb, qdh, phoneNum);
                return;
            }

            //2.其他的页面执行跳转
            Intent intent = new Intent();
            // The Intent carries every parsed parameter, including pageId and closeBefore.
            intent.putExtras(bundle);
            // The close flag travels with the command to PbUIManager.
            PbUICommand command = new PbUICommand(pageId, activity, intent, isCloseSelf);
            PbUIManager.getInstance().execUICommand(command);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Opens the url in PbWebViewNoNativeTitleActivity under the "url" extra; a null or empty url
     * does nothing.
     */
    public static void jumpToUrlPage(Activity activity,String url) {

        Log.d("onTextMessage"," jumpToUrl:" + url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(activity, PbWebViewNoNativeTitleActivity.class);
        // setFlags replaces any flags, leaving only NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

}
