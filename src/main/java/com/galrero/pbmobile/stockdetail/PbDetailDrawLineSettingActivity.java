/*
 * Settings screen with toggles for which lines appear on a stock detail chart; each toggle gets
 * the "MySettingConfig" store name, its own preference key and true. The draw-line and zszy
 * toggles appear only when cloud trade support is reported, and the zszy toggle also carries guide
 * attributes. Leaving the page by the header back button or the back key marks that guide as shown
 * when the zszy toggle is visible, then finishes the activity.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_toggle_layout;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbDetailDrawLineSettingActivity extends PbBaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private Pb_toggle_layout drawLineToggle;
    private Pb_toggle_layout holdingLineToggle;
    private Pb_toggle_layout entrustLineToggle;
    private Pb_toggle_layout zszyLineToggle;
    private Pb_toggle_layout shapeLineToggle;
    boolean cloudTradeSupported;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_detail_drawline_setting_activity);
        // Checked once here; the visibility it drives is not rechecked while the page is open.
        cloudTradeSupported = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
        // Views are looked up only after setContentView, and colors applied once they exist.
        initViews();
        applyThemeColors();
    }

    private void initViews() {
        backButton = (ImageView) (findViewById(R.id.img_public_head_left_back));
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((v) -> onBackClick(v));

        titleView = (TextView) (findViewById(R.id.tv_public_head_middle_name));
        titleView.setText(R.string.hqmenu_drawline_display);
        titleView.setVisibility(View.VISIBLE);

        drawLineToggle = (Pb_toggle_layout) findViewById(R.id.tg_drawline_show);
        drawLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_DRAW_LINE_TRADE_SHOW", true);
        zszyLineToggle = (Pb_toggle_layout) findViewById(R.id.tg_zszyline_show);
        zszyLineToggle.setPrefAttrs("MySettingConfig","PREF_KEY_IS_ZSZY_LINE_SHOW",true);
        // Guide attributes live in a separate store; closePage later calls setGuidePrefShowed on
        // this toggle.
        zszyLineToggle.setGuidePrefAttrs("hq_detail_guide","pb_detail_drawer_setting_zszy_new",false);
        shapeLineToggle = (Pb_toggle_layout) findViewById(R.id.tg_line_show);
        shapeLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SHAPE_LINE_SHOW", true);
        // Hiding with GONE also stops closePage from marking the guide.
        if (cloudTradeSupported) {
            drawLineToggle.setVisibility(View.VISIBLE);
            zszyLineToggle.setVisibility(View.VISIBLE);
        } else {
            drawLineToggle.setVisibility(View.GONE);
            zszyLineToggle.setVisibility(View.GONE);
        }
        // Holding and entrust toggles stay visible regardless of cloud trade support.
        holdingLineToggle = (Pb_toggle_layout) findViewById(R.id.tg_ccline_show);
        holdingLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW", true);
        entrustLineToggle = (Pb_toggle_layout) findViewById(R.id.tg_wtline_show);
        entrustLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_ENTRUST_LINE_SHOW", true);
    }

    private void onBackClick(View view) {
        closePage();
    }

    private void applyThemeColors() {
        // Background colors come from the theme manager by view id, so both views must already be
        // in the inflated layout.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                this, R.id.ll_drawline_setting, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(
                this, R.id.ind_drawline_setting_head, "c_2_1");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back is routed to closePage so both exits mark the guide; returning true consumes the
        // key, so super's back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return closePage();
        }
        return super.onKeyDown(keyCode, msg);
    }

    private boolean closePage() {
        // The guide is marked only when the zszy toggle could be seen; when it is hidden the flag
        // is left unchanged.
        if (zszyLineToggle != null && zszyLineToggle.getVisibility() == View.VISIBLE) {
            zszyLineToggle.setGuidePrefShowed();
        }
        finish();
        return true;
    }
}
