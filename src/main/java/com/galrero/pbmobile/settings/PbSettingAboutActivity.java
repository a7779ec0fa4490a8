package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbAppInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * "About" page (805009): app name and version, company, release date and copyright from the app
 * configuration.
 */
public class PbSettingAboutActivity extends PbBaseActivity {

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        int padding = PbViewTools.dip2px(this, 16);
        root.setPadding(padding, padding, padding, padding);

        // The back line is left-aligned, unlike the centred lines below it, and closing it returns
        // to the previous screen.
        TextView back = addLine(root, "< " + getString(R.string.IDS_APP_NAME), 16);
        back.setGravity(Gravity.START);
        back.setOnClickListener(v -> finish());

        PbAppInfo info = PbGlobalData.getInstance().getPbAppInfo();
        addLine(root, getString(R.string.IDS_APP_NAME), 22);
        addLine(root, "版本 " + PbGlobalData.getInstance().getAppVersion(), 15);
        addLine(root, text(info.appCompanyName), 15);
        addLine(root, text(info.appReleaseDate), 13);
        addLine(root, text(info.appCopyRight), 13);
        setContentView(root);
    }

    /**
     * Null becomes an empty string, which addLine then hides.
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Adds a full-width line to root in theme color c_21_1 with 8 dp above it, and returns it so
     * the caller can restyle it.
     */
    private TextView addLine(LinearLayout root, String text, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, PbViewTools.dip2px(this, 8), 0, 0);
        // GONE rather than INVISIBLE, so an empty line takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
