/*
 * Hosts a single PbHQLoginFragment in flayout_content, reusing an existing instance found by its
 * class-name tag instead of adding a second copy.
 */
package com.galrero.pbmobile.hq;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

public class PbHQLoginActivity extends PbBaseActivity {

    private PbHQLoginFragment loginFragment;
    private FragmentManager fragmentManager;//界面管理器对象

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.activity_pb_hq_login);
        showLoginFragment();
    }

    private void showLoginFragment() {

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        if (loginFragment == null) {
            // Looks the fragment up by its class-name tag, the same tag used when adding it, so an
            // instance restored by the fragment manager is reused.
            loginFragment = (PbHQLoginFragment) fragmentManager.findFragmentByTag(PbHQLoginFragment.class.getName());
        }
        if (loginFragment == null) {
            loginFragment = new PbHQLoginFragment();
        }
        FragmentTransaction ft2 = fragmentManager.beginTransaction();
        String fragmentTag3 = loginFragment.getClass().getName();

        if (loginFragment.isAdded()) {
            ft2.show(loginFragment);
        } else {
            ft2.add(R.id.flayout_content, loginFragment, fragmentTag3);
        }

        // commitAllowingStateLoss avoids an exception if the state has already been saved, at the
        // risk of losing this transaction.
        ft2.commitAllowingStateLoss();
    }

}
