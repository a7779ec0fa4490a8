/*
 * Holds a SystemDataBean and, on doShare, opens the system chooser for a plain-text ACTION_SEND
 * from the bean's activity. It reports no result back; setCallBack keeps the empty default.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.content.Intent;
import android.text.TextUtils;

import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;

/**
 * Shares the title, text and link through the system share sheet.
 */
public class PbSystemShare implements PbShareInterface<PbShareDataInterface.SystemDataBean> {
    private final PbShareDataInterface.SystemDataBean dataBean;

    public PbSystemShare(PbShareDataInterface.SystemDataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public void doShare() {
        // Without an activity there is nothing to start the chooser from, so the share is dropped.
        if (dataBean == null || dataBean.activity == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(dataBean.content)) {
            text.append(dataBean.content);
        }
        if (!TextUtils.isEmpty(dataBean.shareUrl)) {
            // A newline is added only when both parts are present: content "A" with link "B" gives
            // "A\nB", and a link alone gives "B".
            text.append(text.length() > 0 ? "\n" : "").append(dataBean.shareUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, dataBean.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The title serves as both the mail-style subject and the chooser's heading.
        dataBean.activity.startActivity(Intent.createChooser(intent, dataBean.title));
    }

    @Override
    public PbShareDataInterface.SystemDataBean getDataBean() {
        return dataBean;
    }
}
