/*
 * Turns page-jump requests from H5 pages, called through the JavaScript bridge, into native
 * screens. jumpTo parses a URL into a Bundle, reads its pageId and either calls a helper or builds
 * a PbUICommand that PbUIManager executes. Futures contract search, the page-id-to-URL mapping
 * file and the bind-then-open-trade flow are each handled in a private helper. Every path works
 * from the activity passed to the constructor, which is the only state the class keeps.
 */
package com.galrero.pbmobile.sdk.functionnavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.OnNavItemClickListener;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.utils.PbOpenDZHUtil;
import com.galrero.pbmobile.utils.PbOpenEStarUtil;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.List;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * H5的界面跳转
 */
public class FunctionNavigator {
    /**
     * Host activity for every command and toast; jumpTo checks it for null only before posting to
     * the UI thread.
     */
    private FragmentActivity activity;

    public FunctionNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Entry point for H5 pages; WebView calls JavascriptInterface methods on its own bridge
     * thread, not the main thread, and any exception from parsing or dispatch is caught and
     * printed.
     */
    @JavascriptInterface
    public void jumpTo(String url) {
        Bundle bundle = new Bundle();
        try {
            // parseUrl fills the bundle from the URL; a missing pageId reads as 0 and falls to the
            // default branch.
            PbH5Utils.parseUrl(url, bundle);
            int pageId = bundle.getInt("pageId");
            switch (pageId) {
                //行情搜索
                case 300001: {
                    // Contract search: the H5 page supplies a futures code such as "rb2405" and
                    // the matching quote page opens.
                    String code = bundle.getString("code");
                    openContractByCode(code);
                }
                break;
                case 800006:
                    // Only this call gets the activity wrapped in a WeakReference; the other
                    // helpers take it directly.
                    PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<Activity>(activity));
                    break;
                case 800018: {
                    String yyb = bundle.getString("yyb");
                    String qdh = bundle.getString("qdh");
                    String phoneNum = bundle.getString("phoneNum");
                    // The three open-account values are passed as read, so any that are absent
                    // arrive as null.
                    PbOpenAccountUtil.procFutureOpenAccountWithParams(activity, yyb, qdh, phoneNum);
                }
                break;
                case 800011: {
                    PbRegisterManager.getInstance().logoutRegister();
                }
                break;
                case 800021: {
                    if (activity != null) {
                        // The SDK page is opened from the main thread because this method runs on
                        // the bridge thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openEStarPage();
                            }
                        });
                    }
                }
                break;
                case 800022: {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openDzyPage();
                            }
                        });
                    }
                }
                break;
                case 902304: {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bundle is captured by the Runnable, so the parsed values
                                // travel to openTradeAfterBind unchanged.
                                openTradeWithBundle(bundle);
                            }
                        });
                    }
                }
                // Returning here has the same effect as break, because nothing follows the switch.
                return;
                case 805021:{
                    Intent params = new Intent();
                    // Privacy-policy page: the URL comes from the privacy settings and is opened
                    // in page 900004, tagged with privacyPage so that page can tell it apart from
                    // the user agreement.
                    params.putExtra("url",PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl"));
                    params.putExtra("privacyPage",805021);
                    params.putExtra("scale", "1");// 设置强制平铺 scale=1 不设置或者scale=0 不平铺
                    PbUICommand uiCommand = new PbUICommand(900004, activity, params, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }break;
                case 805022:{
                    Intent params = new Intent();
                    // Same as the privacy case but for the user agreement, without the privacyPage
                    // tag.
                    params.putExtra("url",PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl"));
                    params.putExtra("scale", "1");// 设置强制平铺 scale=1 不设置或者scale=0 不平铺
                    PbUICommand uiCommand = new PbUICommand(900004, activity, params, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }break;
                case 802005: {

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.putExtra("LOGINTYPE", "-3");
                    intent.putExtra("JUMPTYPE", 1005);
                    intent.putExtra("QUICKTRADE", true);
                    intent.putExtra("WITHBACK", true);
                    // The login-refresh flag is cleared before the command runs so the opened page
                    // sees the new value.
                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                    String closeBefore = bundle.getString("closeBefore");
                    // This is the only branch whose command flag can be true, and only when
                    // closeBefore equals "1" ignoring case.
                    PbUICommand uiCommand = new PbUICommand(pageId, activity, intent, ("1").equalsIgnoreCase(closeBefore));
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }
                break;
                default: {
                    // Unknown ids are looked up in the mapping file; for example, if 123456 maps
                    // to a URL, the command becomes page 900005 with that URL, otherwise the
                    // original id and bundle are sent unchanged.
                    String pageUrl = getUrlbyPageid(PbSTD.IntToString(pageId));
                    if (!TextUtils.isEmpty(pageUrl)) {
                        pageId = 900005;
                        bundle.putInt("pageId", pageId);
                        bundle.putString("url", pageUrl);
                    }
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    PbUICommand uiCommand = new PbUICommand(pageId, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openEStarPage() {
        PbOpenEStarUtil.openEStarSDK(activity);
    }

    private void openDzyPage() {
        PbOpenDZHUtil.openDZY(activity);
    }

    private void openTradeWithBundle(Bundle bundle){
        openTradeAfterBind(bundle,activity);
    }

    /**
     * Opens the quote page of the first listed contract whose exchange code starts with the
     * letters of the given code; when nothing matches, nothing opens.
     */
    private void openContractByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Digits are stripped so only the product letters remain, for example "rb2405" becomes
        // "rb".
        code = code.replaceAll("[\\d]+", "");
        List<PbCUserMarket> breedList = PbFuturesConfigBean.getInstance().getSettingList();
        for (PbCUserMarket mMarketInfo : breedList) {
            for (PbCUserMarketMenu breedInfo : mMarketInfo.getMarketMenuList()) {
                boolean result = false;
                // A menu entry can list several product codes joined by "|", such as "RB|HC", and
                // each one is compared ignoring case.
                if (breedInfo.mBreedCode.contains("|")) {
                    String[] breedCodes = breedInfo.mBreedCode.split("\\|");
                    for (String breedCode : breedCodes) {
                        if (breedCode.toUpperCase().equalsIgnoreCase(code.toUpperCase())) {
                            result = true;
                            break;
                        }
                    }
                } else {
                    result = breedInfo.mBreedCode.toUpperCase().equalsIgnoreCase(code.toUpperCase());
                }
                if (result) {
                    for (PbCUserMarketMenuRule ruleInfo : breedInfo.mRules) {
                        // Only rules of type "1" are checked against the name table.
                        if ("1".equalsIgnoreCase(ruleInfo.mType)) {
                            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem((short) PbSTD.StringToInt(ruleInfo.mMarketID), ruleInfo.mCode);
                            // The prefix test picks the first listed contract of the matched
                            // product, for example "RB2410" for code "rb".
                            if (nameTableItem.ExchContractID.toUpperCase().startsWith(code.toUpperCase())) {
                                Intent intent = new Intent();
                                intent.putExtra("market", nameTableItem.MarketID);
                                intent.putExtra("code", nameTableItem.ContractID);
                                intent.putExtra("groupflag", nameTableItem.GroupFlag);
                                // Page 801001 is opened with the market, contract id and group
                                // flag taken from the name table.
                                PbUICommand cmd = new PbUICommand(801001, activity, intent, false);
                                PbUIManager.getInstance().execUICommand(cmd);
                                return;
                            }
                        }
                    }
                    // The search stops at the first matching product even if none of its rules
                    // produced a contract.
                    return;
                }
            }
        }
    }

    /**
     * 根据服务器下发的页面ID查找对应的URL
     */
    public String getUrlbyPageid(String pageId) {
        String sUrl = null;
        // Needs a non-null activity for the application context.
        PbFileService fileService = new PbFileService(activity.getApplicationContext());

        String ContrastFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbPageIdH5ModuleContrast.cfg");
        String JsString = fileService.readFileWithPath(ContrastFilePath);
        if (JsString != null && !JsString.isEmpty()) {
            try {
                // The file must hold a single JSON object keyed by page id strings; any other
                // content throws, is caught and yields null, as do a missing file or key.
                JSONObject contrastJson = (JSONObject) JSONValue.parse(JsString);
                if (contrastJson.containsKey(pageId)) {
                    sUrl = contrastJson.getAsString(pageId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sUrl;
    }

    public void setOnNavItemClickListener(OnNavItemClickListener listener) {
        // The listener is stored on the shared navigator singleton, so it replaces any listener
        // set earlier from anywhere.
        PbMainNavgatorManager.getInstance().setOnNavItemClickListener(listener);
    }


    /**
     * 根据PageId跳转到底部导航栏的某个界面
     *
     * @param pageId 页面ID
     */
    public void jumpNavItemByPageId(int pageId, Activity activity) {
        // Uses the activity argument, not the field, and does nothing without one; the page id is
        // used both as the command id and as an extra.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("pageId", pageId);
        PbUICommand cmd = new PbUICommand(pageId, activity, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }


    /**
     * Opens the H5 trade page 900005 with the bundle's extras, first binding the cloud trade
     * account when it is not yet bound.
     */
    private void openTradeAfterBind(final Bundle bundle, final Activity activity) {

        int status = PbBindAccountManager.getInstance().getBindStatus();
        // Status 0 opens the page at once and status -1 shows the register page instead.
        if (status == 0) {
            //已经绑定成功
            Intent intent = new Intent();
            intent.putExtras(bundle);
            int pageId = 900005;
            PbUICommand cmd = new PbUICommand(pageId, activity, intent, false);
            PbUIManager.getInstance().execUICommand(cmd);
            return;
        }
        else if(status == -1){
            PbRegisterManager.getInstance().showRegisterPage(false,0);
            return;
        }

        // Any other status reaches this point, so binding starts and the page opens only when
        // binding completes.
        if(status != 0){
            String showMsg = "启动云交易服务……";
            Toast.makeText(activity,showMsg,Toast.LENGTH_SHORT).show();
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    int pageId = 900005;
                    PbUICommand cmd = new PbUICommand(pageId, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(cmd);
                }

                // Cancel and error leave the current screen as it is, so no trade page is opened.
                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String s, boolean b) {

                }
            });
            // The listener is registered before binding starts so a quick completion is not
            // missed.
            PbBindAccountManager.getInstance().startBindingAccount();
        }

    }
}
