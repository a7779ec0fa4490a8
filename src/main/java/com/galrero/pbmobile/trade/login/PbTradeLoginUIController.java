/*
 * Singleton that decides, when trading is requested, whether to open the login screen or go
 * straight to the post-login page, and routes the user once login succeeds. jumpTrade and
 * needShowTradeLogin make the same check on PbJYDataManager's refresh flag and on the current
 * trade data's login flag. onLoginSuccess runs a page command chosen by login type and notifies
 * registered listeners to open either the guide or the order pager. It then finishes the login
 * activity with a result that depends on the request code.
 */
package com.galrero.pbmobile.trade.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PbTradeLoginUIController implements PbOnTradeFragmentListener {
    private static final String TAG = "PbTradeLoginUIController";

    /**
     * Copy-on-write means the loops in onLoginSuccess iterate over a snapshot, so a listener can
     * add or remove listeners during a callback without a ConcurrentModificationException.
     */
    private final List<PbTradeLoginListener> listeners = new CopyOnWriteArrayList<PbTradeLoginListener>();

    private static Activity activity;
    private static Handler handler;
    /**
     * Request codes 1000, 1001, 1002 and 1005 turn off both the guide and the page jump in
     * onLoginSuccess; 1003, 1004 and any other code leave them on.
     */
    public static final int PB_NEW_QUICK_TRADE_WINDOW = 1000;
    public static final int PB_START_FOR_LOGIN_RESULT = 1001;
    public static final int PB_QUICK_MANAGER = 1002;
    public static final int PB_ACCOUNT_SWITCH = 1003;
    public static final int PB_JUMPFROM_MAINPANEL = 1004;
    public static final int PB_JUMPFROM_PAGERID_LOGIN_SUB = 1005;

    private static PbTradeLoginUIController instance;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized PbTradeLoginUIController getInstance() {
        if (instance == null) {
            instance = new PbTradeLoginUIController();
        }
        return instance;
    }

    private PbTradeLoginUIController() {
        initContext();
    }

    public void initContext() {

    }

    public void addListener(PbTradeLoginListener listener) {
        // A null listener and a duplicate are both rejected, and both are routed to the same log
        // line.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        } else {
            PbLog.d("This PbHQListener instance is already registed!");
        }
    }

    public void removeListener(PbTradeLoginListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void destroyContext() {

    }

    public void jumpTrade(Activity activity, String loginType, int requestCode, int jumpType, boolean isQuickTrade) {
        // The login screen opens when the refresh flag is set, when there is no current trade
        // data, or when its mTradeLoginFlag is false; in every other case the logged-in page opens
        // directly.
        if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
            startLoginActivity(activity, loginType, requestCode, jumpType, isQuickTrade);
        } else {
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                gotoLoggedInPage();
            } else {
                startLoginActivity(activity, loginType, requestCode, jumpType, isQuickTrade);
            }
        }
    }

    /**
     * Makes the same decision as jumpTrade but without side effects; the two conditions must be
     * changed together.
     */
    public boolean needShowTradeLogin() {
        if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
            return true;
        } else {
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                return false;
            } else {
                return true;
            }
        }
    }

    private void startLoginActivity(Activity activity, String loginType, int requestCode, int jumpType, boolean isQuickTrade) {
        // A null activity falls back to the top of the activity stack; if that is also null,
        // nothing is started.
        if (null == activity) {
            activity = PbActivityStack.getInstance().currentActivity();
        }
        Intent intent = new Intent();
        if (null != activity) {
            intent.putExtra(PbTradeLoginActivity.KEY_LOGINTYPE, loginType);
            intent.putExtra(PbTradeLoginActivity.KEY_JUMPTYPE, jumpType);
            intent.putExtra(PbTradeLoginActivity.KEY_QUICKTRADE, isQuickTrade);
            intent.putExtra(PbTradeLoginActivity.KEY_WITHBACK, true);
            intent.setClass(activity, PbTradeLoginActivity.class);

            // A requestCode of 0 or less starts the screen plainly. A positive code uses
            // startActivityForResult so the caller gets the login result. The with-back flag is
            // always true here.
            if (requestCode <= 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * 已经登录过，则直接进入各自业务界面
     */
    private void gotoLoggedInPage() {
        // Uses requestCode -1, which is not one of the suppressing codes, so the guide and the
        // page jump stay allowed. With no current user the login type is "", which matches no page
        // branch.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        String userLoginType = "";
        if (null != user) {
            userLoginType = user.getLoginType();
        }
        onLoginSuccess(userLoginType, activity, -1);
    }

    @Override
    public void onLoginSuccess(String loginType, Activity activity, int requestCode) {
        if (null == activity) {
            activity = PbActivityStack.getInstance().currentActivity();
        }
        // Both the guide and the page jump start on. jumpOther turns off when no activity can be
        // found, and both turn off for the request codes listed above.
        boolean showGuide = true;
        boolean jumpOther = true;
        if (null == activity) {
            jumpOther = false;
        }
        if(requestCode == PB_NEW_QUICK_TRADE_WINDOW
                || requestCode == PB_START_FOR_LOGIN_RESULT
                || requestCode == PB_QUICK_MANAGER
                || requestCode == PB_JUMPFROM_PAGERID_LOGIN_SUB){
            showGuide = false;
            jumpOther = false;
        }
        // Maps login type to page id: "8" to 802301, "6" to 802201, "0" or "5" to 802101, "7" to
        // 802601, "10" to 802701 and "9" to 802801; other types start no page. loginType must not
        // be null here, since equalsIgnoreCase is called on it.
        if(jumpOther) {
            if (loginType.equalsIgnoreCase("8")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802301);
                PbUICommand mCmd = new PbUICommand(802301, activity, intent, false);
                PbUIManager.getInstance().execUICommand(mCmd);
            } else if (loginType.equalsIgnoreCase("6")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802201);
                PbUICommand mCmd = new PbUICommand(802201, activity, intent, false);
                PbUIManager.getInstance().execUICommand(mCmd);
            } else if (loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802101);
                PbUICommand mCmd = new PbUICommand(802101, activity, intent, false);
                PbUIManager.getInstance().execUICommand(mCmd);
            } else if (loginType.equalsIgnoreCase("7")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802601);
                PbUICommand mCmd = new PbUICommand(802601, activity, intent, false);
                PbUIManager.getInstance().execUICommand(mCmd);
            } else if (loginType.equalsIgnoreCase("10")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802701);
                PbUICommand mCmd = new PbUICommand(802701, activity, intent, false);
                PbUIManager.getInstance().execUICommand(mCmd);
            } else if (loginType.equalsIgnoreCase("9")) {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802801);
                PbUICommand mCmd = new PbUICommand(802801, activity, intent, false);
                PbUIManager.getInstance().execUICommand(mCmd);
            }
        }
        // The guide goes to every listener when the config shows a trade home for this type and
        // showGuide is set. Otherwise the order pager is sent only if jumpOther is set. For
        // example, code 1001 calls neither.
        if (PbTradeConfigJson.getInstance().isShowTradeHome(loginType) && showGuide) {
            for (PbTradeLoginListener listener : listeners) {
                listener.gotoTradeGuideFragment(loginType);
            }
        } else {
            if(jumpOther) {
                for (PbTradeLoginListener listener : listeners) {
                    listener.gotoTradeOrderPager(loginType);
                }
            }
        }
        // Only the login activity is finished. Codes 1000 and 1001 set result -1 (RESULT_OK)
        // first. Code 1002 finishes and then tells the quick trade manager about the login. Any
        // other code simply finishes.
        if (activity instanceof PbTradeLoginActivity) {
            if (requestCode == PB_NEW_QUICK_TRADE_WINDOW || requestCode == PB_START_FOR_LOGIN_RESULT) {
                //返回结果值，通知登录成功
                activity.setResult(-1);
                activity.finish();
            } else if (requestCode == PB_QUICK_MANAGER){
                activity.finish();
                PbQuickTradeManager.getInstance().loginSuccess(loginType);
            } else {
                activity.finish();
            }
        }
    }
}
