/*
 * Hosts a web page under a native title bar that has back, close, home and privacy-revoke controls
 * plus a bottom button. initViewCtrl sets the layout first. initViews then binds views and click
 * handlers, initViewColors themes the background and title bar, and initData sets the page id and
 * handler, so every lookup runs against the layout just set. Back walks the web history before it
 * leaves the screen. Close may ask for confirmation, depending on mCloseAlertMsgStr. Revoking the
 * privacy grant resets the stored policy version, logs out the registration and exits the app.
 */
package com.galrero.pbmobile.home;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 默认带native标题栏的界面
 */
public class PbWebViewWithNativeTitleActivity extends PbWebViewBaseActivity implements View.OnClickListener {
    @Override
    public void initViewCtrl() {
        // The layout must be set before initViews, because findViewById and the theme calls in
        // initViewColors resolve ids against this layout.
        setContentView(R.layout.pb_qa_system_webview_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        initViewColors();
        initData();
    }

    private void initViews() {
        mInd_qa_sys_title = findViewById(R.id.ind_qa_sys_title);
        mIvBack = (ImageView) findViewById(R.id.img_public_head_left_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through web history first, through the base class canGoBack and
                // goBack, and finishes the activity only when no earlier page is left.
                if (canGoBack()) {
                    //直接返回本地html
                    goBack();
                } else {
                    //直接返回上一个界面
                    finish();
                }
            }
        });

        //X 关闭按钮
        mIvClose = (ImageView) findViewById(R.id.img_public_right_close);
        mIvClose.setVisibility(View.VISIBLE);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-empty mCloseAlertMsgStr, close shows a dialog the user can't cancel
                // or dismiss by touching outside, so a button must be picked: the negative 确认
                // finishes the activity and the positive 取消 has an empty handler. With no message,
                // close finishes at once.
                if(!TextUtils.isEmpty(mCloseAlertMsgStr)){
                    new PbAlertDialog(PbWebViewWithNativeTitleActivity.this).builder()
                            .setTitle("提示")
                            .setMsg(mCloseAlertMsgStr)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setNegativeButton("确认", new View.OnClickListener() {
                                public void onClick(View v) {
                                    finish();//直接返回上一个界面
                                }
                            })
                            .setPositiveButton("取消", new View.OnClickListener() {
                                public void onClick(View v) {

                                }
                            }).show();
                } else {
                    finish();//直接返回上一个界面
                }
            }
        });

        //标题
        mTvTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
        mTvTitle.setVisibility(View.VISIBLE);

        //首页
        mTvBackToHome = (TextView) findViewById(R.id.tv_public_head_right);
        // The home link starts hidden; when shown, a click closes the H5 page through the base
        // class closeH5Page before it finishes the activity.
        mTvBackToHome.setVisibility(View.GONE);
        mTvBackToHome.setText(getResources().getString(R.string.IDS_shouye));
        mTvBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeH5Page();
                finish();//直接返回上一个界面
            }
        });

        /*隐私政策*/
        ll_confirmPrivacy_bar = (PbRelativeLayout) findViewById(R.id.ll_confirmPrivacy_bar);
        refuse_tv = (PbRoundTextView) findViewById(R.id.refuse_tv);
        line_view = (PbThemeView) findViewById(R.id.line_view);
        refuse_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revoking asks first in a dialog that can't be cancelled; only the 确认撤回 button
                // acts, and 下次再说 has an empty handler.
                new PbAlertDialog(PbWebViewWithNativeTitleActivity.this).builder()
                        .setTitle("温馨提示")
                        .setMsg("尊敬的用户，撤回对隐私协议的授权，将导致不能正常使用APP功能，请您知晓。")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton("确认撤回", "c_1_6",new View.OnClickListener() {
                            public void onClick(View v) {
                                // Confirmation writes "0" as PrivacyPolicyVersion under
                                // MySettingConfig, then logs out the registration and exits the
                                // app through the activity stack, in that order.
                                PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PrivacyPolicyVersion", "0");
                                PbRegisterManager.getInstance().logoutRegister();
                                PbActivityStack.getInstance().AppExit(false);
                            }
                        })
                        .setPositiveButton("下次再说", new View.OnClickListener() {
                            public void onClick(View v) {

                            }
                        }).show();
            }
        });

        mPbWebView = (PbWebView) findViewById(R.id.pbwv_qasys);
        mVedioView = (FrameLayout) findViewById(R.id.video_view);

        btn_jyjsd = (Button) findViewById(R.id.btn_jyjsd);
        btn_jyjsd.setOnClickListener(this);
        // The button starts disabled; once enabled, its click reaches onClick below, which
        // finishes the activity.
        btn_jyjsd.setEnabled(false);
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_background,
                "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qa_sys_title,
                "c_2_1");
    }

    private void initData() {
        mPagerId = 900004;
        mBaseHandler = mHandler;
    }

    @Override
    public void onClick(View view) {
        // Only btn_jyjsd is registered with this listener; the other controls use their own
        // anonymous listeners.
        if (view.getId() == R.id.btn_jyjsd) {
            finish();
        }
    }
}
