package com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A see-through page that shows the notices of its intent (PbNotificationWrapper's list key) in
 * one dialog, for callers that have no screen of their own; it closes with the dialog.
 */
public class PbYTZDialogManagementActivity extends PbBaseActivity {

    private PbNotificationDialog dialog;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        ArrayList<PbNotificationBean> beans = getIntent().getParcelableArrayListExtra(PbNotificationWrapper.PB_NOTIFICATION_LIST);
        if (beans == null || beans.isEmpty()) {
            finish();
            return;
        }
        LinkedHashMap<Long, PbNotificationBean> beanMap = new LinkedHashMap<>();
        for (PbNotificationBean bean : beans) {
            beanMap.put(bean.msgId == 0 ? -1 : bean.msgId, bean);
        }
        dialog = new PbNotificationDialog(this, beanMap);
        dialog.setButtonsShown(false, true).setButtonsAppearance(false, "", true, "确定");
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
