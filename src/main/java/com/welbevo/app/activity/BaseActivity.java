/*
 * Base screen for activities such as AboutUsActivity: it records itself with the application,
 * prepares a non-cancelable loading dialog and sets the title bar text. Subclasses show and hide
 * the dialog through showDialog and dismissDialog, which post messages to a handler so the work
 * runs on the main thread's queue even when called from another thread.
 */
package com.welbevo.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.githang.statusbar.StatusBarCompat;
import com.welbevo.app.R;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.component.dialog.LoadingDialog;
import com.welbevo.app.util.ACache;

public class BaseActivity extends FragmentActivity {
    protected boolean isActive = false;

    protected ACache mAcahe;
    protected BaseActivity mActivity;
    public LoadingDialog mTipdialog;
    protected String mBarTitle = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mAcahe = ACache.get(this);
        isActive = true;
        // Requires the application's onCreate to have set the static app field; being listed lets
        // killActivity finish this activity.
        SywgqhMobileApplication.app.addActivity(this);
        // Must follow the mActivity assignment, since the builder is given mActivity.
        initDialog();
        StatusBarCompat.setStatusBarColor(this, 0xFF3366CC);
    }

    @Override
    protected void onStart() {
        TextView title = findViewById(R.id.bar_title);
        if(title != null){
            title.setText(mBarTitle);
        }
        super.onStart();
    }

    private static final int  DIALOG_SHOW = 0;
    private static final int  DIALOG_DISMISS = 1;
    /**
     * Created with the looper of the thread that constructs the activity, normally the main
     * thread, so show and dismiss run there.
     */
    private Handler mBaseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DIALOG_SHOW:
                    show();
                    break;
                case DIALOG_DISMISS:
                    dismiss();
                    break;
            }
        }
    };

    private void show(){
        if (mTipdialog != null && !mTipdialog.isShowing()){
            mTipdialog.show();
        }
    }

    private void dismiss(){
        if (mTipdialog != null && mTipdialog.isShowing()){
            mTipdialog.dismiss();
        }
    }

    private void initDialog(){
        mTipdialog = new LoadingDialog.Builder(mActivity)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages first stops a queued show from opening the dialog after the
        // window is gone; dismiss then closes one already showing.
        mBaseHandler.removeCallbacksAndMessages(null);
        dismiss();
        super.onDestroy();
        isActive = false;
    }

    protected void showDialog(){
        mBaseHandler.sendEmptyMessage(DIALOG_SHOW);
    }

    protected void dismissDialog(){
        mBaseHandler.sendEmptyMessage(DIALOG_DISMISS);
    }



}
