/*
 * Lets the user choose hollow or solid candle bodies for yang and ying candles, with a separate
 * pair of choices for the white theme and the black theme. Two tabs switch which pair of
 * PbRadioGrouptwobuttons groups is visible, and each group is bound to its own key in the
 * MySettingConfig preferences. Static helpers read the same keys, so other code can ask whether a
 * candle kind is hollow without this screen. The layout, title, body setup and back action are
 * protected methods that can be overridden.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbRadioGrouptwobuttons;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbKLineStyleSettingActivity extends PbBaseActivity {

    PbRadioGrouptwobuttons whiteYangStyleGroup;

    PbRadioGrouptwobuttons whiteYingStyleGroup;

    PbRadioGrouptwobuttons blackYangStyleGroup;

    PbRadioGrouptwobuttons blackYingStyleGroup;

    private ImageView backButton;
    private TextView titleView;

    /**
     * Values stored in the preferences for the two body styles. The static helpers compare the
     * stored value against HOLLOW.
     */
    public static final int HOLLOW = 0;
    public static final int SOLID = 1;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(getInflated());
        initView();

    }

    protected int getInflated() {
        return R.layout.pb_kline_candle_style_setting_activity;
    }

    protected int getTitleStringResId() {
        return R.string.IDS_KLine_Candle_Style;
    }

    /**
     * The header views are null-checked, so a layout returned by getInflated may leave them out.
     */
    protected void initView(){
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener((view) -> {
                onBackClick(view);
            });
        }

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getText(getTitleStringResId()));
        }

        initOtherView();

        initViewColors();
    }

    private void onBackClick(View view) {
        onback();
    }

    protected void initOtherView(){
        PbTabLayout tabLayout = (PbTabLayout) findViewById(R.id.pb_bottom_tag_tab_layout);
        tabLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));

        // Tabs use a custom view, so that updateTabState can colour the text and show or hide the
        // underline itself.
        TabLayout.Tab tabA = tabLayout.newTab();
        tabA.setCustomView(R.layout.pb_setting_tab_item);
        setTabText(tabA, "白色主题");

        TabLayout.Tab tabB = tabLayout.newTab();
        tabB.setCustomView(R.layout.pb_setting_tab_item);
        setTabText(tabB, "黑色主题");

        tabLayout.addTab(tabA);
        tabLayout.addTab(tabB);
        // This listener is attached after both tabs are added. The initial state is therefore
        // applied by hand at the end of this method, not through onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateStyleGroupVisibility(tab == tabA);
                updateTabState(tab.getCustomView(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabState(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                PbLog.d("tabsel", " abc ");
                updateStyleGroupVisibility(tab == tabA);
                updateTabState(tab.getCustomView(), true);
            }
        });

        whiteYangStyleGroup = (PbRadioGrouptwobuttons) findViewById(R.id.pb_white_kline_yang_style);
        // The last argument equals the fallback the static helpers use for the same key: SOLID for
        // three keys and HOLLOW for BlackKlineYangStyle.
        whiteYangStyleGroup.setPrefAtrrs("MySettingConfig", "WhiteKlineYangStyle", HOLLOW, SOLID, SOLID);

        whiteYingStyleGroup = (PbRadioGrouptwobuttons) findViewById(R.id.pb_white_kline_ying_style);
        whiteYingStyleGroup.setPrefAtrrs("MySettingConfig", "WhiteKlineYingStyle", HOLLOW, SOLID, SOLID);

        blackYangStyleGroup = (PbRadioGrouptwobuttons) findViewById(R.id.pb_black_kline_yang_style);
        blackYangStyleGroup.setPrefAtrrs("MySettingConfig", "BlackKlineYangStyle", HOLLOW, SOLID, HOLLOW);

        blackYingStyleGroup = (PbRadioGrouptwobuttons) findViewById(R.id.pb_black_kline_ying_style);
        blackYingStyleGroup.setPrefAtrrs("MySettingConfig", "BlackKlineYingStyle", HOLLOW, SOLID, SOLID);

        // The visible pair and the highlighted tab start from the app's current theme.
        boolean isWhiteTheme = PbThemeManager.getInstance().isWhiteTheme();

        if (isWhiteTheme) {
            updateStyleGroupVisibility(true);
            updateTabState(tabA.getCustomView(), true);
            updateTabState(tabB.getCustomView(), false);
        } else {
            updateStyleGroupVisibility(false);
            updateTabState(tabA.getCustomView(), false);
            updateTabState(tabB.getCustomView(), true);
        }
    }

    private static int getYangStyleValue(boolean isWhiteTheme) {
        if (isWhiteTheme) {
            return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "WhiteKlineYangStyle", SOLID);
        } else {
            return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "BlackKlineYangStyle", HOLLOW);
        }
    }

    /**
     * True when the saved value, or the fallback if none is saved, equals HOLLOW. For example,
     * with nothing saved, a yang candle is hollow in the black theme but solid in the white theme.
     */
    public static boolean isYangKlineStyleHollow(boolean isWhiteTheme) {
        return getYangStyleValue(isWhiteTheme) == HOLLOW;
    }

    public static boolean isYingKlienStyleHollow(boolean isWhiteTheme) {
        return getYingStyleValue(isWhiteTheme) == HOLLOW;
    }

    private static int getYingStyleValue(boolean isWhiteTheme) {
        if (isWhiteTheme) {
            return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "WhiteKlineYingStyle", SOLID);
        } else {
            return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "BlackKlineYingStyle", SOLID);
        }
    }

    /**
     * The hidden pair is set to GONE, so it takes no space beneath the visible pair.
     */
    private void updateStyleGroupVisibility(boolean isWhiteTheme) {
        if (isWhiteTheme) {
            whiteYangStyleGroup.setVisibility(View.VISIBLE);
            whiteYingStyleGroup.setVisibility(View.VISIBLE);
            blackYangStyleGroup.setVisibility(View.GONE);
            blackYingStyleGroup.setVisibility(View.GONE);
        } else {
            whiteYangStyleGroup.setVisibility(View.GONE);
            whiteYingStyleGroup.setVisibility(View.GONE);
            blackYangStyleGroup.setVisibility(View.VISIBLE);
            blackYingStyleGroup.setVisibility(View.VISIBLE);
        }
    }

    private void setTabText(TabLayout.Tab tab, String text) {
        TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        titleView.setText(text);
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.rlayout_kline_style_setting, "c_4_2");
    }
    /**
     * Tabs without a custom view are ignored. Otherwise a selected tab shows its underline in
     * colour c_1_1, and an unselected tab hides it, with INVISIBLE keeping the underline's space
     * reserved.
     */
    private void updateTabState(View tabLayout, boolean selected) {
        if(tabLayout == null)
            return;

        TextView tabText = (TextView) tabLayout.findViewById(R.id.tab_text);
        View bottom = tabLayout.findViewById(R.id.tab_bottom_indicator);
        if (selected) {
            bottom.setVisibility(View.VISIBLE);
            tabText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        } else {
            bottom.setVisibility(View.INVISIBLE);
            tabText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
    }

    /**
     * The default back action only finishes the activity.
     */
    protected void onback() {
        finish();
    }

}
