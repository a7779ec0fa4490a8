/*
 * Process-wide holder of whether the app was launched in modular mode, read from a launch intent
 * extra and kept as the string "true" or "false". Callers save the intent, then query the flag to
 * pick the exit hint and to show or hide a close control in a fragment's layout that backs out of
 * the hosting activity.
 */
package com.galrero.pbmobile.startup.pbsdkmodularmanager;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.R;

public class PbSDKModular {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PbSDKModular instance;
    /**
     * Stays "false" until saveModularIntent runs.
     */
    private String modularValue = "false";
    public boolean isStartLoadingFinish = false;

    private PbSDKModular() {
    }

    public static PbSDKModular getInstance() {
        if (instance == null) {
            synchronized (PbSDKModular.class) {
                if (instance == null) {
                    instance = new PbSDKModular();
                }
            }
        }
        return instance;
    }

    public void saveModularIntent(Intent intent) {
        String modular = intent.getStringExtra(PbSDKConst.KEY_MODULAR);
        // A missing extra gives "false", since equalsIgnoreCase(null) is false; any case of
        // VALUE_TRUE, e.g. "TRUE", gives "true".
        modularValue = String.valueOf(PbSDKConst.VALUE_TRUE.equalsIgnoreCase(modular));
    }

    public String isModular() {
        return modularValue;
    }

    public boolean isModularBoolean() {
        return PbSDKConst.VALUE_TRUE.equalsIgnoreCase(modularValue);
    }

    //获取退出提示语
    public String getHint() {
        if (isModularBoolean()) {
            return "再按一次退出功能";
        }
        return "再按一次退出程序";
    }

    //设置关闭按钮
    public void setupHeader(Fragment fragment, View rootView) {
        if (null == fragment || null == rootView) {
            return;
        }
        View mClose = rootView.findViewById(R.id.pb_modular_close);
        // Layouts without the close view are left untouched.
        if (mClose == null) {
            return;
        }
        if (!isModularBoolean()) {
            mClose.setVisibility(View.GONE);
            return;
        }
        mClose.setVisibility(View.VISIBLE);
        mClose.setOnClickListener((v) -> goBack(fragment, v));
    }

    //返回
    private static void goBack(Fragment fragment, View view) {
        // The close control behaves like pressing back in the host activity.
        fragment.getActivity().onBackPressed();
    }
}
