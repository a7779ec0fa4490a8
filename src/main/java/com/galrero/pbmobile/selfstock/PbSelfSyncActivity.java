/*
 * Lets a logged-in user push local self-selected contracts and groups to the cloud, or pull the
 * cloud copy down over the local one, through PbNewSelfDataManager with this activity as the
 * listener. Guest users are offered the registration page instead. Upload takes two steps: the
 * last upload time is requested first, and only its callback shows the confirmation that starts
 * the upload. A successful download sets a flag so that leaving by the back arrow or the back key
 * returns RESULT_OK. Other outcomes show a toast or, on expired authorization, the inherited auth
 * dialog.
 */
package com.galrero.pbmobile.selfstock;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbkit.selfstock.PbCloudSelfListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;

public class PbSelfSyncActivity extends PbBaseActivity implements View.OnClickListener, PbCloudSelfListener {
    ImageView backView;
    TextView titleView;
    ImageView uploadView;
    ImageView downloadView;
    /**
     * Set only by a successful download and never cleared, so one success during the visit is
     * enough for RESULT_OK.
     */
    boolean downloaded;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_SELF_SYNC);
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initViews, because its findViewById lookups need it.
        setContentView(R.layout.pb_self_sync_activity);
        initViews();

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.IDS_TongBuZiXuan);

        backView = (ImageView) findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        uploadView = (ImageView) findViewById(R.id.iv_btn_upload_self);
        uploadView.setOnClickListener(this);
        downloadView = (ImageView) findViewById(R.id.tv_btn_download_self);
        downloadView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compares against the fields' ids, so initViews must have run before any click arrives.
        if (id == backView.getId()) {
            // The result is set before finish so the calling screen receives it.
            setResultIfDownloaded();
            finish();
        } else if(id == uploadView.getId()) {
            // Guests have no cloud identity, so they get a prompt whose confirm button opens the
            // registration page and whose cancel button just closes the dialog.
            if (PbGlobalData.getInstance().isGuestLogin()) {
                new PbAlertDialog(this).builder().setTitle("提示").setMsg("本操作需要先登录云认证，确认要前往认证登录页吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbRegisterManager.getInstance().showRegisterPage(false);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {
                // Does not upload yet; the manager calls back onLastUploadTimeGet, which asks for
                // confirmation and only then uploads.
                PbNewSelfDataManager.getInstance().getLastUploadTime(this);
            }
        } else if (id == downloadView.getId()) {
            if (PbGlobalData.getInstance().isGuestLogin()) {
                new PbAlertDialog(this).builder().setTitle("提示").setMsg("本操作需要先登录云认证，确认要前往认证登录页吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbRegisterManager.getInstance().showRegisterPage(false);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            } else {
                // Download overwrites all local data, so it is started only from the confirm
                // button of this dialog.
                new PbAlertDialog(this).builder().setTitle("提示").setMsg("本操作将下载所有服务器自选合约、自选分组到本地，并覆盖所有本地数据，确认要继续吗？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbNewSelfDataManager.getInstance().downloadCloudSelfToLocal(PbSelfSyncActivity.this);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only records the result; returning super.onKeyDown keeps the default back
                // handling, which closes the activity.
                setResultIfDownloaded();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 下载成功后返回 RESULT_OK
     */
    private void setResultIfDownloaded() {
        if (downloaded) {
            setResult(RESULT_OK);
        }

    }


    @Override
    public void onLastUploadTimeGet(String timeStr, String deviceName) {
        // The wording depends on whether the server reported a previous backup.
        String msg = buildUploadConfirmMessage(timeStr, deviceName);
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(msg)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbNewSelfDataManager.getInstance().uploadLocalSelfToCloud(PbSelfSyncActivity.this);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    private String buildUploadConfirmMessage(String timeStr, String deviceName) {
        // A null or empty time gives the plain warning; otherwise the time and device name are
        // appended, so time T and device D add a note that the last backup at T was uploaded by D.
        if (TextUtils.isEmpty(timeStr)) {
            return "本操作将上传所有本地自选合约、自选分组到服务器，并覆盖所有服务器数据，确认要继续吗？";
        }
        return String.format("本操作将上传所有本地自选合约、自选分组到服务器，并覆盖所有服务器数据，确认要继续吗？（服务器最后备份时间为%s由%s设备上传）", timeStr, deviceName);
    }

    @Override
    public void onSelfUploadSuccess() {
        PbSingleToast.makeText(this, "成功从本地上传自选合约", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onSelfUploadFail() {
        PbSingleToast.makeText(this, "同步自选合约失败", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onSelfDownloadSuccess() {
        // The flag is read later by setResultIfDownloaded when the user leaves, not here.
        downloaded = true;
        PbSingleToast.makeText(this, "成功从服务器同步自选合约", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelfDownloadFail() {
        PbSingleToast.makeText(this, "下载自选合约失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelfAuthExpire() {
        // Handled by the base activity's dialog rather than a toast.
        showAuthExpireDialog();
    }

    @Override
    public void onSelfDownloadSuccessNoData() {
        // Not counted as a success: the server had nothing to download, so downloaded stays false.
        PbSingleToast.makeText(this, "服务器为空", Toast.LENGTH_LONG).show();
    }


}
