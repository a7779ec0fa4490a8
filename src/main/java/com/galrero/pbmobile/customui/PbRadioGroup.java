package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * The tab row of the trade screen: one radio button per page of the account's trade family. A
 * button's id is its position, so a listener gets checkedId 0 to 4.
 */
public class PbRadioGroup extends RadioGroup {
    public PbRadioGroup(Context context) {
        super(context);
    }

    public PbRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * loginType: "0" stock, "6" stock option, "7" gold, "8" futures (also WP), "10" spot. Only the
     * stock and futures pages have a fifth tab.
     */
    public void initRadioButton(Context context, String loginType) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        String[] titles;
        if ("0".equals(loginType)) {
            titles = new String[]{"买入", "卖出", "撤单", "成交", "持仓"};
        } else if ("8".equals(loginType)) {
            titles = new String[]{"交易", "委托", "成交", "持仓", "条件单"};
        } else {
            titles = new String[]{"交易", "委托", "成交", "持仓"};
        }
        for (int i = 0; i < titles.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i);
            button.setText(titles[i]);
            button.setGravity(Gravity.CENTER);
            button.setButtonDrawable(null);
            button.setBackgroundResource(R.drawable.pb_shape_head_middle_selected_unselected);
            PbThemeManager.getInstance().setTextColor(button, "c_1_6");
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
