package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * A request to show the page registered under mPageId, started from mActivity with mIntent.
 * mCloseBefore finishes mActivity once the page is started.
 */
public class PbUICommand {

    public int mPageId;
    public Activity mActivity;
    public Intent mIntent;
    public boolean mCloseBefore;

    public PbUICommand(int pageId, Activity activity, Intent intent, boolean closeBefore) {
        mPageId = pageId;
        mActivity = activity;
        mIntent = intent;
        mCloseBefore = closeBefore;
    }
}
