/*
 * Holds the texts and icon of the risk-test page as bindable properties, and turns query results
 * into them. The activity calls refreshWithResponse or refreshWithPJMC. The setters only store
 * values, so each refresh method calls notifyPropertyChanged with the matching BR ids afterwards,
 * and that call is what updates the bound views. onBtnClick serves both the back button and the
 * test button. The test button opens either a configured link or the built-in web test page.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.galrero.pbmobile.BR;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;

public class PbMyRiskTestPresenter extends BaseObservable {
    private Activity activity;
    private String testResult;
    private String testDeadline;
    private String testBtn;
    private String testHint;
    /**
     * Loaded from resources on each refresh of the result. getImg_src backs the BR.img_src
     * property notified below.
     */
    private Drawable img_src;

    public static final String HINT_TEXT_WITH_RESULT = "您的风险测评结果为:";
    public static final String HINT_TEXT_WITHOUT_RESULT = "您尚未进行风险测评";
    public static final String BTN_TEXT_WITHOUT_RESULT = "风险测评";
    public static final String BTN_TEXT_WITH_RESULT = "重新测评";
    public static final String RESULT_TEXT_WITHOUT = "暂无结果";
    public static final int SRC_WITHOUT_RESULT = R.drawable.pb_my_eligibility_test_circle;
    public static final int SRC_WITH_RESULT = R.drawable.pb_my_eligibility_test_circle_with_result;
    public static final int REQUEST_CODE_START_H5 = 1234;

    PbMyRiskTestPresenter(Activity activity) {
        this.activity = activity;
    }

    @Bindable
    public String getTestHint() {
        return testHint;
    }

    private void setTestHint(String testHint) {
        this.testHint = testHint;
    }

    @Bindable
    public String getTestResult() {
        return testResult;
    }


    private void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    @Bindable
    public String getTestBtn() {
        return testBtn;
    }

    private void setTestBtn(String testBtn) {
        this.testBtn = testBtn;
    }

    @Bindable
    public Drawable getImg_src() {
        return img_src;
    }

    private void setImgSrc(Drawable img_src) {
        this.img_src = img_src;
    }

    @Bindable
    public String getTestDeadline() {
        return testDeadline;
    }

    /**
     * Public, but like the private setters it does not notify. A caller outside the refresh
     * methods must follow it with notifyPropertyChanged(BR.testDeadline).
     */
    public void setTestDeadline(String testDeadline) {
        this.testDeadline = testDeadline;
    }

    public void refreshWithResponse(String riskResult, String validUntil, String testDate) {
        // Sets the result texts first, then the deadline line. Three nulls give the untested state
        // with an empty deadline.
        refreshWithPJMC(riskResult);
        refreshWithJZRQ(validUntil,testDate);
    }

    public void refreshWithJZRQ(String validUntil, String testDate) {
        // The validity date takes precedence. With both values set, only the validity line shows.
        // With only the test date set, the test-date line shows. With neither set, the line is
        // blank.
        if (TextUtils.isEmpty(validUntil)){
            if (TextUtils.isEmpty(testDate)){
                setTestDeadline("");
            }else{
                setTestDeadline(String.format("测评日期:%s",testDate));
            }
        }else{
            setTestDeadline(String.format("测评有效期至：%s", validUntil));
        }
        notifyPropertyChanged(BR.testDeadline);
    }

    /**
     * A null or empty result selects the untested texts and icon. Any other value is shown
     * verbatim as the result, with the retest label on the button.
     */
    public void refreshWithPJMC(String riskResult) {
        if (TextUtils.isEmpty(riskResult)) { // 客户尚未测评
            //提示
            setTestHint(HINT_TEXT_WITHOUT_RESULT);
            //图标
            setImgSrc(activity.getResources().getDrawable(SRC_WITHOUT_RESULT));
            //测评结果
            setTestResult(RESULT_TEXT_WITHOUT);
            //测评按钮
            setTestBtn(BTN_TEXT_WITHOUT_RESULT);
        } else {
            //提示
            setTestHint(HINT_TEXT_WITH_RESULT);
            setImgSrc(activity.getResources().getDrawable(SRC_WITH_RESULT));
            //测评结果
            setTestResult(riskResult);
            //测评按钮
            setTestBtn(BTN_TEXT_WITH_RESULT);
        }
        // All four properties are notified whichever branch ran, because both branches assign all
        // four.
        notifyPropertyChanged(BR.testHint);
        notifyPropertyChanged(BR.img_src);
        notifyPropertyChanged(BR.testResult);
        notifyPropertyChanged(BR.testBtn);
    }

    public void onBtnClick(View view) {
        int id = view.getId();
        // The view id decides the action, so one handler can serve both buttons. Other ids do
        // nothing.
        if (id == R.id.pb_ib_back_my_eligibility_test) {
            activity.finish();
        } else if (id == R.id.pb_btn_btn_my_eligibility_test) {
            String url = PbEligibilityManager.getInstance().getRiskTestUrl();
            // Only an exact empty string selects the built-in page. Any other value is parsed as a
            // Uri and handed to whichever app handles ACTION_VIEW.
            if ("".equals(url)) {
                Intent urlIntent = new Intent(activity, PbWebViewNoNativeTitleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "web0/modules/PbRiskEvaluatingPage/page.html");
                urlIntent.putExtras(bundle);
                urlIntent.putExtra("goback", "goback=0");
                activity.startActivity(urlIntent);
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }
}
