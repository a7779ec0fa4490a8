/*
 * Hosts the trade login fragment as the only content of an activity. onPreCreated sets the layout
 * and calls showLoginFragment. That method reuses a fragment already registered under its
 * class-name tag, or creates one. It then passes the fragment the options read from the launching
 * intent and either shows it or adds it to the content frame. A non-empty login type from the
 * intent is also stored globally through PbJYDataManager before the fragment is set up.
 */
package com.galrero.pbmobile.trade.login;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbTradeLoginActivity extends PbBaseActivity {

    /**
     * These intent extra keys are filled in by PbTradeLoginUIController.startLoginActivity: login
     * type as a string, jump type as an int, and the quick-trade and with-back flags as booleans.
     */
    public static final String KEY_LOGINTYPE = "LOGINTYPE";
    public static final String KEY_JUMPTYPE = "JUMPTYPE";
    public static final String KEY_QUICKTRADE = "QUICKTRADE";
    public static final String KEY_WITHBACK = "WITHBACK";

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_activity_quick_trade_login);

        showLoginFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fragment 管理
     */
    private FragmentManager fragmentManager;
    private PbTradeLoginFragment loginFragment;

    private void showLoginFragment() {
        Intent intent = getIntent();

        // The fragment manager and fragment are cached in fields, so a second call reuses them
        // instead of looking them up again.
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }

        // After the activity is recreated, the manager may already hold the fragment under its
        // tag. Finding it first avoids adding a second copy.
        if (null == loginFragment) {
            loginFragment = (PbTradeLoginFragment) fragmentManager
                    .findFragmentByTag(PbTradeLoginFragment.class.getName());
        }
        if (null == loginFragment) {
            loginFragment = new PbTradeLoginFragment();
        }
        String loginType = "";
        loginType = intent.getStringExtra(KEY_LOGINTYPE);

        // The global login type is only overwritten when the intent supplies one; otherwise the
        // value set earlier stays in place.
        if (!TextUtils.isEmpty(loginType)){
            //外面传入loginType
            PbJYDataManager.getInstance().setGotoLoginType(loginType);
        }

        // When extras are missing, the defaults are: with-back true, quick trade true, and jump
        // type -1.
        boolean withBack = intent.getBooleanExtra(KEY_WITHBACK, true);
        boolean isQuickTrade = intent.getBooleanExtra(KEY_QUICKTRADE, true);
        int jumpType = intent.getIntExtra(KEY_JUMPTYPE, -1);

        loginFragment.setLoginParam(isQuickTrade, withBack, jumpType);

        String fragmentTag = loginFragment.getClass().getName();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // The fragment is added with its class name as the tag, which is the same tag the
        // findFragmentByTag lookup above searches for.
        if (loginFragment.isAdded())
            fragmentTransaction.show(loginFragment);
        else {
            fragmentTransaction.add(R.id.flayout_content, loginFragment,
                    fragmentTag);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved; the cost is that this transaction may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void handleLoginType(String loginType) {
        if(getIntent()== null){
            return;
        }
        processIntent(getIntent(), loginType);
    }

    private void processIntent(final Intent intent, String loginType) {

    }

    private void initContext() {

    }

    /**
     * Callback that receives the login type once login succeeds.
     */
    public interface LoginSuccess{
        void onLoginSuccess(String loginType);
    }
}
