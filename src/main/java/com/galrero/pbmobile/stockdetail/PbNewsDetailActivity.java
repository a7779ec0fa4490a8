/*
 * Shows one news article in a WebView and lets the user share its link to WeChat and QQ.
 * onPreCreated inflates the layout, reads the article id, type and title from the launching
 * intent, calls initViews and then applies theme colours. initViews loads the article page for
 * that id and wires the share, back and title views. A share click builds one data bean per
 * enabled channel and hands them to a PbShareManager that is created once, reused, and cleared in
 * onDestroy. The hardware back key steps back through the WebView's history before it closes the
 * activity.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface.QQDataBean;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface.WxDataBean;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public class PbNewsDetailActivity extends PbBaseActivity {
    WebView webView;
    TextView titleView;
    View backView;

    private boolean wxEnabled;
    private boolean qqEnabled;
    private String newsId = "";
    private String newsCode = "";
    private short newsMarket = 0;
    private int typeId = 0;
    private String newsTitle;

    /**
     * Ends with '?', so appending "newsid=<id>" gives the complete request; the same string is
     * both loaded and shared.
     */
    private final static String DETAIL_URL = "https://news-main.example/HdNews2/Web/Hd_NewsDetail.aspx?";
    PbShareManager shareManager;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_news_webview);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        newsId = intent.getStringExtra("news_id");
        newsCode = intent.getStringExtra("news_code");
        newsMarket = intent.getShortExtra("news_market", (short) 0);
        // Only typeId is used by initViews: 2 picks the research-report header, and every other
        // value, including the default 0, picks the news/announcement header.
        typeId = intent.getIntExtra("typeid", 0);
        // May be null or empty here; shareNews substitutes a default before it builds the share
        // content.
        newsTitle = intent.getStringExtra("news_title");
        initViews();
        // Runs after setContentView, so the view ids it passes name views in the inflated layout.
        applyThemeColors();
    }

    /**
     * Reads the fields that onPreCreated filled from the intent, so it must run after they are
     * set.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_public_head_middle_name);
        backView = findViewById(R.id.img_public_head_left_back);
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.pb_detail_news_webView);
        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The id is inserted as is, without URL encoding; for example, id "123" loads DETAIL_URL
        // followed by "newsid=123".
        String param = String.format("newsid=%s", newsId);
        webView.loadUrl(DETAIL_URL + param);
        // The client keeps link navigation inside this WebView, so those pages enter its history
        // for the back-key handling in onKeyDown.
        final MyWebViewClient client = new MyWebViewClient();
        webView.setWebViewClient(client);
        webView.removeJavascriptInterface("searchBoxJavaBredge_");

        final ImageView img_share = findViewById(R.id.img_public_head_right_share);
        // The button is visible when at least one app id is non-empty, and shareNews checks the
        // same two flags to decide which targets to offer.
        wxEnabled = !TextUtils.isEmpty(PbGlobalData.getInstance().getWXAppID());
        qqEnabled = !TextUtils.isEmpty(PbGlobalData.getInstance().getQQAppID());
        if (wxEnabled || qqEnabled) {
            img_share.setVisibility(View.VISIBLE);
        } else {
            img_share.setVisibility(View.GONE);
        }

        // Held as a final local so the anonymous click listener can capture it; it equals the URL
        // loaded above.
        final String newsUrl = DETAIL_URL + param;
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNews(newsUrl);
            }
        });
        if (typeId == 1) {
            titleView.setText("新闻公告");
        } else if (typeId == 2) {
            titleView.setText("研究报告");
        } else {
            titleView.setText("新闻公告");
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds up to three share targets: two for WeChat, which differ only in desType, label and
     * icon, and one for QQ. A disabled channel's beans stay null when they are passed to the share
     * manager.
     */
    private void shareNews(String shareUrl) {
        WxDataBean wxDataBeanTofriend = null;
        WxDataBean wxDataBeanFriends = null;
        QQDataBean qqDataBean = null;
        // The default is written back into the field, so later shares from this activity reuse it.
        if (TextUtils.isEmpty(newsTitle)) {
            newsTitle = "资讯";
        }
        String content = newsTitle;
        if (wxEnabled) {
            wxDataBeanTofriend = new WxDataBean();
            wxDataBeanTofriend.contentType = "0";
            // The prefix is added only inside the WeChat branch, and the QQ bean below reads
            // shareUrl afterwards. With DETAIL_URL starting with "https", the URL is unchanged in
            // either case.
            if (shareUrl != null && !shareUrl.startsWith("http")) {
                shareUrl = "http://" + shareUrl;
            }
            wxDataBeanTofriend.shareUrl = shareUrl;
            wxDataBeanTofriend.desType = "0";
            wxDataBeanTofriend.appid = PbGlobalData.getInstance().getWXAppID();
            wxDataBeanTofriend.typeName = "微信";
            wxDataBeanTofriend.iconRes = R.drawable.pb_share_icon_wx_tofriend;
            wxDataBeanTofriend.activity = this;
            wxDataBeanTofriend.title = content;
            wxDataBeanFriends = new WxDataBean();
            wxDataBeanFriends.contentType = "0";
            wxDataBeanFriends.shareUrl = shareUrl;
            wxDataBeanFriends.desType = "1";
            wxDataBeanFriends.appid = PbGlobalData.getInstance().getWXAppID();
            wxDataBeanFriends.typeName = "朋友圈";
            wxDataBeanFriends.iconRes = R.drawable.pb_share_icon_wx_friends;
            wxDataBeanFriends.activity = this;
            wxDataBeanFriends.title = content;
        }
        if (qqEnabled) {
            qqDataBean = new QQDataBean();
            qqDataBean.contentType = "0";
            qqDataBean.shareUrl = shareUrl;
            qqDataBean.desType = "2";
            qqDataBean.appid = PbGlobalData.getInstance().getQQAppID();
            qqDataBean.typeName = "QQ";
            qqDataBean.activity = this;
            qqDataBean.iconRes = R.drawable.pb_share_icon_qq;
            qqDataBean.title = content;
        }

        // Created on the first share and reused after that; setDatas replaces the targets on every
        // click, and show anchors the panel to the window's decor view.
        if (shareManager == null) {
            shareManager = new PbShareManager();
        }
        shareManager.setDatas(wxDataBeanTofriend, wxDataBeanFriends, qqDataBean).show(getWindow().getDecorView(), this);
    }

    /**
     * Colours are looked up by theme colour ids, so the page follows the active theme: the root
     * and WebView get "c_4_1", the included header "c_2_1", and the title text "c_1_4".
     */
    private void applyThemeColors() {

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_detail_news, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.incl_news, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_detail_news_webView, "c_4_1");

    }

    /**
     * Sends each requested URL to the activity's WebView field rather than to an external app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return false;
        }
    }

    /**
     * Drops messages that carry no data bundle or that preHandleMessage rejects, before it reads
     * the reservId, functionNO and jData fields that the switch on msg.what receives.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            int nReservId = bundle.getInt("reservId");
            int nFuncNo   = bundle.getInt("functionNO");
            JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareManager != null) {
            shareManager.clearShareModels();
        }
    }
}
