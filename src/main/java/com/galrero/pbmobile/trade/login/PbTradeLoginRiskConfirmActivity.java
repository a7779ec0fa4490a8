/*
 * Shows a risk disclosure text and keeps the agree and refuse buttons hidden until the user has
 * scrolled to its end. The text comes from the current trade data, or, if that is empty, from the
 * bundled PbTradeRiskBook.txt config file. Before layout, the text's full height is measured into
 * scrollLimit. Layout and scroll listeners compare the viewport height plus the scroll offset
 * against that limit, and once it is reached the next-page button is swapped for the confirm
 * layout. Five next-page taps also reveal the buttons. Agreeing returns result 53 and reports the
 * read status; refusing logs out the current account.
 */
package com.galrero.pbmobile.trade.login;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbTradeLoginRiskConfirmActivity extends PbBaseActivity {

    /**
     * Counts next-page taps; the fifth tap reveals the buttons even if the end has not been
     * reached.
     */
    private int clickCount = 0;
    private View nextPageView;
    private PbTradeData tradeData;
    private PbLinearlayout confirmLayout;
    private PbRelativeLayout disclaimerLayout;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_trade_login_risk_confirm_activity);

        tradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        initView();
    }

    private void initView() {
        disclaimerLayout = findViewById(R.id.rlayout_mzsm);
        // The layout takes focus so its key listener gets key events. The listener then consumes
        // the back key's down event while this layout is focused.
        disclaimerLayout.setFocusableInTouchMode(true);
        disclaimerLayout.requestFocus();
        disclaimerLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                    return true;
                }else
                    return false;
            }
        });
        String tradeRiskBookTitle = (PbTradeConfigJson.getInstance()).getTradeRiskBookTitle();
        PbTextView txtTextview = (PbTextView)findViewById(R.id.ptv_mzsm_title);
        txtTextview.setText(tradeRiskBookTitle);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

        String strRiskBook = getRiskContent();
        spannableBuilder.append(strRiskBook);

        PbTextView txtview = (PbTextView)findViewById(R.id.ptv_mzsm_content);
        txtview.setMovementMethod(LinkMovementMethod.getInstance());
        txtview.setText(spannableBuilder.toString());


        nextPageView = findViewById(R.id.next_page);

        confirmLayout = findViewById(R.id.layout_confirm);
        View refuseView = findViewById(R.id.btn_refuse);
        View confirmView = findViewById(R.id.btn_agree);

        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseRiskBook();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRiskBook();
            }
        });

        // scrollLimit is measured before layout, and the buttons start hidden; the listeners below
        // are what reveal them.
        scrollLimit = measureTextHeight(txtview);
        setConfirmVisible(false);

        NestedScrollView scrollView = findViewById(R.id.nsv_content);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Repeat layout passes with an unchanged viewport height are skipped. If the
                // viewport is at least as tall as the text, no scrolling is needed and the buttons
                // appear at once; for example, a 1500 px viewport with a 1200 px text shows them
                // right away.
                int contentH = scrollView.getMeasuredHeight();
                if (contentHeight > 0 && contentHeight == contentH) {
                    return;
                }
                contentHeight = scrollView.getMeasuredHeight();
                if (contentHeight >= scrollLimit) {
                    setConfirmVisible(true);
                }
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom of the visible area is scrollY plus the viewport height. With an 800
                // px viewport and a 2000 px limit, scrollY 1200 gives 2000, which reaches the
                // limit and shows the buttons.
                if (scrollY + contentHeight >= scrollLimit) {
                    setConfirmVisible(true);
                }
            }
        });

        nextPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls down by one viewport, or jumps straight to the limit when one more page
                // would reach it. With an 800 px viewport and a 2000 px limit: from 0 it scrolls
                // by 800; at 1200 the sum 2000 is not below the limit, so it scrolls to 2000.
                if (scrollView.getScrollY() + contentHeight < scrollLimit) {
                    scrollView.scrollBy(0, contentHeight);
                } else {
                    scrollView.scrollTo(0, scrollLimit);
                }
                clickCount++;
                // Fallback for when measurement or scrolling never reaches the limit: the fifth
                // tap shows the buttons.
                if (clickCount >= 5 && !reachedBottom) {
                    setConfirmVisible(true);
                }
            }
        });
    }

    /**
     * Uses the trade data's riskContent first and the config file second; if both are null or
     * empty, it returns an empty string.
     */
    private String getRiskContent() {
        String riskContent = "";
        if (tradeData != null && !TextUtils.isEmpty(tradeData.riskContent)) {
            riskContent = tradeData.riskContent;
        }

        if (TextUtils.isEmpty(riskContent)) {
            PbFileService service = new PbFileService(this);
            String buffer = service.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeRiskBook.txt"));
            if (!TextUtils.isEmpty(buffer)) {
                riskContent = buffer;
            }
        }
        return riskContent;
    }

    /**
     * reachedBottom mirrors the last setConfirmVisible call. contentHeight is the last measured
     * viewport height and stays 0 until the first layout. scrollLimit is the text's measured full
     * height.
     */
    private boolean reachedBottom = false;
    int contentHeight = 0;
    int scrollLimit = 0;

    private void setConfirmVisible(final boolean visible) {
        // runOnUiThread runs the change at once when already on the UI thread and posts it
        // otherwise, so listener callbacks and direct calls behave the same way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reachedBottom = visible;
                // The two views are always opposite: showing the confirm layout hides the
                // next-page button, and hiding it brings the button back.
                if (visible) {
                    if (nextPageView != null) {
                        nextPageView.setVisibility(View.GONE);
                    }
                    if (confirmLayout != null) {
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (nextPageView != null) {
                        nextPageView.setVisibility(View.VISIBLE);
                    }
                    if (confirmLayout != null) {
                        confirmLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private int measureTextHeight(TextView tv){
        if (tv == null) {
            return 0;
        }
        // The width is the full screen width with at most that size. A height spec of 0 is
        // UNSPECIFIED, so the text measures at its natural wrapped height.
        int width = getResources().getDisplayMetrics().widthPixels - PbViewTools.dip2px(this, 0.0F);
        int widthSpec = View.MeasureSpec
                .makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        tv.measure(widthSpec,0);
        int height = tv.getMeasuredHeight();

        return height+0;
    }

    private void confirmRiskBook() {
        // Result code 53 with an empty intent goes back to the caller. The read-status request is
        // skipped when there is no trade data, but the screen still closes.
        setResult(53, new Intent());
        if(tradeData != null) {
            PbJYDataManager.getInstance().Request_ComfirmRiskBookReadStatus(tradeData.cid, -1, -1,"");
        }
        finish();
    }

    private void refuseRiskBook() {
        // The cid must be read before clearCurrentCid runs. After that, the account is logged out,
        // the refresh flag is cleared, and the contract map is cleared before the screen closes.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
        PbJYDataManager.getInstance().clearCurrentCid();
        ProfitCheckManager.getInstance().clearContractMap();
        finish();
    }
}
