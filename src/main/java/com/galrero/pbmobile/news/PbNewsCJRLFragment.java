/*
 * Web-view fragment for the activity's TAB_CJRL tab. Its page id, 904001, is the same value
 * PbNewsActivity maps to this tab. initView inflates the shared web-view layout, and initData
 * loads jumpUrl if one was set, otherwise a fixed path under the "pb.newsUrl" system property.
 * onDestroy tears the web view down.
 */
package com.galrero.pbmobile.news;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;

public class PbNewsCJRLFragment extends PbBaseWebViewFragment {

    private View rootView;
    private String jumpUrl;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv);
        mPagerId = 904001;
        return rootView;
    }

    @Override
    public void initData() {
        if (jumpUrl == null || jumpUrl.isEmpty()) {
            // With no jump url, the page is built from the "pb.newsUrl" system property, falling
            // back to the built-in host when the property is unset.
            mPbWebView.loadUrl(System.getProperty("pb.newsUrl", "https://news.example") + "/Data/CAIJING/FinancialCalendarNosge.html");
        } else {
            // If loading the supplied url throws, the fragment falls back to the default calendar
            // page.
            try {
                mPbWebView.loadUrl(jumpUrl);
            } catch (Exception e) {
                mPbWebView.loadUrl(System.getProperty("pb.newsUrl", "https://news.example") + "/Data/CAIJING/FinancialCalendarNosge.html");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, after the base class has handled its own
        // teardown.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    public void setJumpUrl(String url) {
        jumpUrl = url;
    }
}
