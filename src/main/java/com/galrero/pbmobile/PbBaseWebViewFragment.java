/*
 * Base for fragments that host an H5 page in a PbWebView. Native events reach the page through
 * mHandler, an H5Handler that forwards callback and HTTP data to JavaScript, collects device
 * information on request and handles auth expiry and login results, then passes most messages on
 * to the subclass's handleMessage. Auth expiry is a chain: message 5000 shows a dialog, its button
 * starts re-certification with mHandler as UI handler and shows a progress dialog, and case 200
 * closes that dialog and acts on the login result. mHQlistenerH5 turns quote callbacks into
 * Bundles for the page; it is not registered in this class.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.penetrating.PbDeviceMonitor;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public abstract class PbBaseWebViewFragment extends PbBaseFragment {
    /**
     * Set by subclasses; most paths that send data to the page read it directly, so it must exist
     * before those messages or callbacks arrive.
     */
    protected PbWebView mPbWebView;
    public PbWebView getPbWebView(){
        return mPbWebView;
    }
    protected PbEngine mPbEngine;
    public PbBaseWebViewFragment() {
    }

    /**
     * Created with the fragment, so it exists before any view; it is the handler given to the
     * device monitor and the register manager.
     */
    public PbHandler mHandler = new H5Handler(this);

    private class H5Handler extends PbHandler {
        /**
         * Back-reference used to forward messages and, in case 1002, to check that the page still
         * has an activity and a web view.
         */
        PbBaseWebViewFragment mFragment;
        public H5Handler(PbBaseWebViewFragment mFragment) {
            this.mFragment = mFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle mData = msg.getData();
            if (mData == null)
            {
                return;
            }
            // When preHandleMessage returns false the message goes neither to the page nor to the
            // subclass.
            if (!preHandleMessage(msg)) {
                return;
            }

            // Read once for all cases; only case 1002 uses it.
            int moduleID = mData.getInt("moduleId");
            switch (msg.what) {
                case 1000:
                {
                    PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
                }
                break;
                case 1002:
                {
                    // only module 90007 is delivered here, and then not passed on to the fragment
                    if (moduleID == PbModuleDefine.MODULE_ID_90007) {
                        if (mFragment != null) {
                            if ((mFragment.getActivity() != null) && (mFragment.getPbWebView() != null)) {
                             PbJSUtils.setCallbackDataToJs(mData, mFragment.getPbWebView());
                            }
                        }
                        return;
                    }
                }
                break;

                case 3001:
                case 3002:
                    // http results go to the page only
                    PbJSUtils.setCallbackHttpDataToJS(mData, mPbWebView);
                    return;
                // Device information requested by message 5007 is returned with functionNO 301001,
                // by 5008 with 301004; both read the type from the same key.
                case 5007:
                {
                    String PPFType = mData.getString("Pbkey_H5_PPFTYPE");
                    getChuanTou(PPFType);
                }
                break;
                case 5008:
                {
                    String PPFType = mData.getString("Pbkey_H5_PPFTYPE");
                    getChuanTouForTrade(PPFType);
                }
                break;

                case 5000:
                {
                    // An empty or missing text shows no dialog; the message still goes on to the
                    // subclass.
                    String msgText = mData.getString("PbKey_H5_Home_Auth_Update");
                    if (!TextUtils.isEmpty(msgText)){
                        showAuthExpiredDialog(msgText);
                    }
                }
                break;

                case 200:
                {
                    // login result
                    int errorId = msg.arg1;
                    // Closes the re-login progress from showAuthExpiredDialog whatever the result,
                    // including unlisted arg1 values.
                    closeProgress();
                    // arg1 -1 reopens the register page, 11 carries token JSON in obj, and 12
                    // carries failure text in obj.
                    if (errorId == -1) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                    } else if (errorId == 11) {
                        PbLog.d("AuthorLogin", "fragment handleMessage: northwind author succ--> ");
                        String tokenText = (String) msg.obj;
                        if (tokenText != null && !tokenText.isEmpty()) {
                            // A missing or empty token, or one that parses to null, leaves
                            // everything unchanged; otherwise the token is stored in global data
                            // before doLogin(true) runs.
                            JSONObject tokenInfo = (JSONObject) JSONValue.parse(tokenText);
                            if (tokenInfo != null) {
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(tokenInfo);
                                int ret = PbRegisterManager.getInstance().doLogin(true);
                                PbLog.d("AuthorLogin", "login  author doLogin--> ret" + ret);
                                // Only a zero return finishes the top activity on the stack; any
                                // other value is just logged.
                                if (ret == 0) {
                                    Activity activity = PbActivityStack.getInstance().currentActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                    PbLog.d("AuthorLogin", "fragment 行情认证登陆成功");
                                } else {
                                    PbLog.d("AuthorLogin", "行情认证登陆失败");
                                }
                            }
                        }
                    } else if (errorId == 12) {
                        PbLog.d("AuthorLogin", "fragment handleMessage:  northwind author fail-->");
                        String failText = (String) msg.obj;
                        // Shows the failure text, closes the top activity and reopens the register
                        // page, in that order.
                        Toast.makeText(PbGlobalData.getInstance().getContext(), failText, Toast.LENGTH_SHORT).show();
                        Activity activity = PbActivityStack.getInstance().currentActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        PbRegisterManager.getInstance().showRegisterPage(false);
                    }
                }
                break;
                default:
                    break;
            }

            // Reached by every case that breaks, so only 1002 with module 90007, 3001 and 3002
            // stop before the subclass.
            if (mFragment != null) {
                mFragment.handleMessage(msg);
            }
        }
    }

    private Dialog mProgressDialog;

    /**
     * Shown on the activity at the top of the stack, not necessarily this fragment's.
     * closeProgress first dismisses and drops a showing dialog so a new one is built; one built
     * but not showing is reused. The user cannot cancel it.
     */
    protected void showProgress() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        closeProgress();

        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(activity, R.style.ProgressDialogStyle);
            View view = View.inflate(activity, R.layout.pb_qhqq_loading, null);
            TextView loadingText = view.findViewById(R.id.loading_text);
            String promptText = "正在重新登录!";
            loadingText.setText(promptText);
            mProgressDialog.setContentView(view);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    protected void closeProgress() {
        // Only a showing dialog is dismissed and released; one that is not showing is kept for
        // showProgress to reuse.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Modal prompt on the top activity; its only button registers mHandler with the register
     * manager, starts re-certification and shows the progress that case 200 later closes.
     */
    private void showAuthExpiredDialog(String msg) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }

        String okName = "重新连接";

        new PbAlertDialog(activity).builder()
                .setTitle("提示")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(okName, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PbRegisterManager.getInstance().setUIHandler(mHandler);
                PbRegisterManager.getInstance().doCertifyWhenH5AuthTokenExpired();
                showProgress();
            }
        }).show();
    }
    protected void getChuanTou(String PPFType) {
        // The device monitor calls back with a map, which is wrapped under data with functionNO
        // 301001 and returned to the page.
        PbDeviceMonitor.getInstance().asyncGetDeviceInfoForH5(mHandler, (map) -> sendChuanTouInfoToH5(map), PPFType);
    }

    private void sendChuanTouInfoToH5(HashMap map) {
        JSONObject mainObject = new JSONObject();
        mainObject.put("functionNO", "301001");
        mainObject.put("data", map);
        String jsonParam = mainObject.toJSONString();
        PbLog.d("PbDeviceMonitor"," ChuanTouInfo to H5:" + jsonParam);
        mPbWebView.dataReturn(jsonParam);
    }

    protected void getChuanTouForTrade(String PPFType) {
        // Without a service a toast is shown and the page still gets a 301004 reply with empty
        // data, so it receives an answer either way.
        PbInfoCollectionInterface service = PbDeviceMonitor.getInstance();
        if (service != null) {
        // The environment category comes from a string resource and is passed along with the type.
        String category = PbGlobalData.getInstance().getContext().getString(R.string.CTS_ENVIR_DEFINE);
        service.asyncGetDeviceInfo(mHandler, (map) -> sendChuanTouTradeInfoToH5(map), PPFType, category);
        } else {
            ToastUtils.showToast("缺少穿透式库异常! PPF_TYPE:" + PPFType);
            JSONObject mainObject = new JSONObject();
            mainObject.put("functionNO", "301004");
            mainObject.put("data", new HashMap());
            String jsonParam = mainObject.toJSONString();
            PbLog.d("PbDeviceMonitor"," ChuanTouInfo to H5:" + jsonParam);
            mPbWebView.dataReturn(jsonParam);
        }

    }

    private void sendChuanTouTradeInfoToH5(HashMap map) {
        JSONObject mainObject = new JSONObject();
        mainObject.put("functionNO", "301004");
        mainObject.put("data", map);
        String jsonParam = mainObject.toJSONString();
        PbLog.d("PbDeviceMonitor"," ChuanTouInfo to H5:" + jsonParam);
        mPbWebView.dataReturn(jsonParam);
    }

    /**
     * Receives every message H5Handler lets through, after H5Handler's own handling.
     */
    protected abstract void handleMessage(Message msg);

    /**
     * 百度统计javascript接口
     */
    protected void setBaiduJSBridge() {
        // Binds the statistics bridge only when a Baidu app key is configured and the web view
        // exists; otherwise nothing is bound.
        if (!TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())
                && mPbWebView != null) {
            Context context = getContext();
            StatService.bindJSInterface(context, mPbWebView, mPbWebView.getPbWebViewClient());
        }
    }

    /**
     * Each quotation or data result is packed into a Bundle and passed to
     * PbJSUtils.setCallbackDataToJs; the push, detail, K-line, trend and ReChao hooks do nothing.
     */
    protected PbHQListener mHQlistenerH5 = new PbHQListener() {
        @Override
        public void onHQQuotationPushResult(ArrayList<PbCodeInfo> list, int reservId, int functionNO, int size, JSONObject jData) {
            Bundle data = new Bundle();
            // A null or empty list leaves out the codeInfo key; each code is sent as its market
            // number in string form plus its contract id.
            if (list != null && list.size() > 0) {
                JSONArray codeInfoArray = new JSONArray();

                for (int i = 0; i < list.size(); i++) {
                    PbCodeInfo codeInfo = list.get(i);

                    JSONObject obj = new JSONObject();
                    obj.put("market", PbSTD.IntToString(codeInfo.MarketID));
                    obj.put("code", codeInfo.ContractID);
                    codeInfoArray.add(obj);
                }
                data.putSerializable("codeInfo", codeInfoArray);
            }
            // Quotation pushes always carry module id 90000, whatever request produced them.
            data.putInt("moduleId", 90000);
            data.putInt("reservId", reservId);
            data.putInt("functionNO", functionNO);
            data.putInt("size", size);
            data.putSerializable("jData", jData);
            PbJSUtils.setCallbackDataToJs(data, mPbWebView);
        }

        @Override
        public void onHQDataAllReturn(int msgID, int reservId, int fileFlag, int offset, int requestNO, int functionNO, long i64Err, int isLastPack, int size, JSONObject jData) {
            Bundle data = new Bundle();
            // msgID becomes the moduleId; each other argument goes under the key of its parameter
            // name in this override.
            data.putInt("moduleId", msgID);
            data.putInt("reservId", reservId);
            data.putInt("functionNO", functionNO);
            data.putInt("size", size);
            data.putInt("requestNO", requestNO);
            data.putLong("errorCode", i64Err);
            data.putInt("isLastPack", isLastPack);
            data.putSerializable("jData", jData);
            PbJSUtils.setCallbackDataToJs(data, mPbWebView);
        }

        @Override
        public void onHQDataPush(int msgID, int reservId, int functionNO, int size, JSONObject jData) {

        }

        @Override
        public void onHQDetailDataResult(ArrayList<PbCodeInfo> array, int RequestReservId) {

        }

        @Override
        public void onHQKLineDataResult(ArrayList<PbCodeInfo> array, int RequestReservId) {

        }

        @Override
        public void onHQTrendDataResult(ArrayList<PbCodeInfo> array, int RequestReservId) {

        }

        @Override
        public void onHQReChaoDataResult(ArrayList<PbCodeInfo> array, int RequestReservId) {

        }
    };

    @Override
    public View initView()
    {
        // Returns null, so onCreateView yields no view unless a subclass overrides it.
        return null;
    }
}
