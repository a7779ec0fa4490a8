/*
 * Shows the funds page for the trade user currently held by PbJYDataManager. The user's login type
 * selects one of two fragment types: "8" gives PbTradeMoneyFragment and "9" gives
 * PbWPTradeMoneyFragment. The chosen fragment is placed in fl_money_content and asked once to
 * request money. The activity tracks the trade connection both by polling PbTradeReconnectManager
 * on resume and through the connection callbacks, showing or hiding a status banner. Replies and
 * pushes for module 90002 with the listed function numbers tell the fragment to refresh. Any other
 * login type, or no current user, leaves mCurrentFragment null, and every fragment call is then
 * skipped by its null check.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONObject;

public class PbTradeMoneyActivity extends PbBaseActivity implements ReferenceHandlerInterface {

    /**
     * Null when PbJYDataManager has no current user. In that case loginType stays null, the title
     * shows no account and no fragment is built.
     */
    private PbUser user;
    private PbTextView accountText;
    private String loginType;

    protected RelativeLayout mConnectStateLayout;
    protected TextView mConnectStateText;


    private FragmentManager fragmentManager = null;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_money_activity);

        // initData must run first. It sets mPagerId, mBaseHandler and loginType,
        // which the fragment built in initView copies. If reversed, loginType would be
        // null and no fragment would be created.
        initData();
        initView();
        if (mCurrentFragment != null) {
            ((IPbTradeMoney) mCurrentFragment).requestMoney();
        }
    }

    private void initData() {
        // This page id is copied into whichever fragment initFragment creates.
        mPagerId = 802010;
        mBaseHandler = new ReferencePbHandler(this);

        user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            loginType = user.getLoginType();
        }
    }

    private void initView() {
        initTitleBar();    //标题左侧
        initFragment();         //Fragment
        initNetWorkStateLayout();       //顶部
    }

    private void initTitleBar() {
        findViewById(R.id.img_public_head_left_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        accountText = (PbTextView) findViewById(R.id.tv_title_account);

        if (user != null) {
            // The raw account is never shown directly; only the result of secrityAccount reaches
            // the title.
            String account = PbTradeDetailUtils.secrityAccount(user.getAccount());
            accountText.setText("(资金账号：" + account + ")");
        }
    }


    private void initFragment() {
        // Calling equalsIgnoreCase on the literal keeps a null loginType safe, because it simply
        // returns false. Any value other than "8" or "9" builds no fragment.
        if ("8".equalsIgnoreCase(loginType)) {
            mCurrentFragment = new PbTradeMoneyFragment();
            ((PbTradeMoneyFragment) mCurrentFragment).setPagerId(mPagerId);
            ((PbTradeMoneyFragment) mCurrentFragment).mBaseHandler = mBaseHandler;
        } else if ("9".equalsIgnoreCase(loginType)) {
            mCurrentFragment = new PbWPTradeMoneyFragment();
            ((PbWPTradeMoneyFragment) mCurrentFragment).setPagerId(mPagerId);
            ((PbWPTradeMoneyFragment) mCurrentFragment).mBaseHandler = mBaseHandler;
        }
        if (mCurrentFragment != null) {
            showFragment(R.id.fl_money_content, mCurrentFragment);
        }
    }


    /**
     * 显示Fragment
     *
     * @param resId
     * @param fragment
     */
    private void showFragment(int resId, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // The tag is the class name, so each fragment type gets a single fixed tag.
        String currentTag = fragment.getClass().getName();
        FragmentTransaction transcation = fragmentManager.beginTransaction();
        // Adding an instance that is already added would throw IllegalStateException, so an added
        // fragment is only shown.
        if (fragment.isAdded()) {
            transcation.show(fragment);
        } else {
            transcation.add(resId, fragment, currentTag);
        }
        // Unlike commit, this does not throw if the activity state was already saved, but the
        // change can be lost if the state is later restored.
        transcation.commitAllowingStateLoss();
    }



    protected void initNetWorkStateLayout() {
        mConnectStateLayout = (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * The argument means connected: true hides the banner and false shows it.
     */
    public void showConnectionStateTip(boolean isConnectState) {
        if (mConnectStateLayout != null) {
            if (isConnectState) {
                mConnectStateLayout.setVisibility(View.GONE);
            } else {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 读取交易登录状态
     */
    public void readJYConnectState() {
        // An empty string means the status was none of the four codes handled in
        // getConnectStateText, and it is treated as connected.
        String stateString = getConnectStateText();
        if (TextUtils.isEmpty(stateString)) {
            showConnectionStateTip(true);
        } else {
            if (mConnectStateText != null) {
                mConnectStateText.setText(stateString);
            }
            showConnectionStateTip(false);
        }
    }

    private String getConnectStateText() {
        String stateString = "";
        // The status is read for the current cid from PbJYDataManager.
        int jyState = PbTradeReconnectManager.getInstance().getCurrentStatus(PbJYDataManager.getInstance().getCurrentCid());
        switch (jyState) {
            // Each of the four status codes maps to one banner string; the string names are the
            // only meaning the code gives them.
            case 1708:
                stateString = getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING).toString();
                break;
            case 1707:
                stateString = getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE).toString();
                break;
            case 1706:
                stateString = getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK).toString();
                break;
            case 1710:
                stateString = getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT).toString();
                break;
            // Any other status leaves the text empty, which readJYConnectState reads as connected.
            default:
                break;
        }
        return stateString;
    }

    /*
     * 交易连接回调处理
     */
    @Override
    public void onJYConnected() {
        showConnectionStateTip(true);
    }

    /*
     * 交易断开回调处理
     */
    @Override
    public void onJYDisConnected(boolean networkFailure) {
        // The banner is shown first, then its text is picked by networkFailure: network-off text
        // when true, trade-off text otherwise.
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            if (networkFailure) {
                mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK));
            } else {
                mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE));
            }
        }
    }

    @Override
    public void onJYConnecting() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING));
        }
    }

    @Override
    public void onJyReconnectWait() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is rebuilt from the reconnect manager's current status on every resume, not
        // only from the callbacks, before the fragment's funds view is updated.
        readJYConnectState();

        if (mCurrentFragment != null) {
            ((IPbTradeMoney) mCurrentFragment).updateZJView(false);
        }
    }

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        // Only a reply with module 90002 and function 6012 triggers a refresh. reqNo, errorCode
        // and jData are not read here.
        if (moduleId == 90002 && functionNo == 6012) {
            if (mCurrentFragment != null) {
                ((IPbTradeMoney) mCurrentFragment).updateZJView(false);
            }
        }
    }

    /**
     * Status updates need no action on this screen.
     */
    @Override
    public void onDataCurStatus(int moduleId, int reqNo, int functionNo, long errorCode, int status, JSONObject jData) {

    }

    @Override
    public void onDataPush(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        // Pushes refresh the fragment for function 6012, as replies do, and also for 9701.
        if (moduleId == 90002 &&
                ((functionNo == 6012) ||
                        (functionNo == 9701))) {
            if (mCurrentFragment != null) {
                ((IPbTradeMoney) mCurrentFragment).updateZJView(false);
            }
        }
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {

    }
}
