/*
 * About screen showing the app version, with buttons for the version page, going back, calling a
 * service number and opening the user agreement and privacy pages through OpenUtil. Calling needs
 * the CALL_PHONE permission: the check goes through PerUtil with request code 110, and the
 * system's answer comes back in onRequestPermissionsResult under the same code.
 */
package com.welbevo.app.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welbevo.app.R;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.OpenUtil;
import com.welbevo.app.util.PerUtil;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        // Set before BaseActivity.onStart runs, because onStart copies mBarTitle into the
        // bar_title view.
        mBarTitle = "关于我们";
        findId();
    }

    private void findId(){
        findViewById(R.id.ver).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.call).setOnClickListener(this);
        findViewById(R.id.text_app_agree).setOnClickListener(this);
        findViewById(R.id.text_privacy_agree).setOnClickListener(this);
        ((TextView)findViewById(R.id.v)).setText("示例期货有限公司版权所有V"+ AndroidUtil.getVersionName(mActivity));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ver){
            startActivity(new Intent(mActivity,VerActivity.class));
        }else if(v.getId() == R.id.back){
            finish();
        }else if (v.getId() == R.id.call){

            // The success callback dials directly; request code 110 must stay equal to the code
            // tested in onRequestPermissionsResult, or a permission granted through the prompt
            // would not place the call.
            PerUtil.checkPermission(mActivity, new String[]{
                    Manifest.permission.CALL_PHONE
            }, 110, new PerUtil.permissionInterface() {
                @Override
                public void success() {
                    callPhone("400-555-0100");
                }
            });
        }else if (v.getId() == R.id.text_app_agree){
            OpenUtil.openNativeH5(mActivity,"https://www.broker.example/upload/useragreement_fz.html","0");
        }else if (v.getId() == R.id.text_privacy_agree){
            OpenUtil.openNativeH5(mActivity,"https://www.broker.example/upload/clause_fz.html","0");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {
            if (PerUtil.verifyPermissions(grantResults)) {
                callPhone("400-555-0100");
            }else {
                AndroidUtil.sendToast(mActivity,"打电话权限未开，请去设置页面打开!");
            }
        }
    }

    /**
     * ACTION_CALL places the call without a dialer confirmation and throws a SecurityException if
     * CALL_PHONE is not granted, so both callers sit behind the permission check.
     */
    public void callPhone(String telPhone){
        //用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+telPhone));
        startActivity(intent);
    }

}
