/*
 * Drawer menu row for choosing the futures order screen style, traditional or three-key. initView
 * inflates the layout, applies theme colors and checks the button that matches the style stored in
 * preferences. The attribute constructor then loads an optional thumbnail. The owner reacts to
 * picks through setRadioChangeListener and calls refreshView to resync the buttons after the
 * stored style changes. onThemeChanged recolors the row and its thumbnail.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_trade_drawer_menu_tradestyle extends RelativeLayout implements PbOnThemeChangedListener {
    RadioGroup styleGroup;
    RadioButton threeKeyRadio;
    RadioButton traditionalRadio;
    PbImageView thumbnailView;

    public Pb_trade_drawer_menu_tradestyle(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu_tradestyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // Order matters: initAttrs writes into thumbnailView, which only exists after initView;
        // the one-argument constructor never reads attributes and keeps the layout's own
        // thumbnail.
        initAttrs(context, attrs);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_tradestyle, this);
        thumbnailView = (PbImageView) findViewById(R.id.thumbnail);
        styleGroup = (RadioGroup) findViewById(R.id.style_selection_rg);
        threeKeyRadio = (RadioButton) findViewById(R.id.three_key_style);
        traditionalRadio = (RadioButton) findViewById(R.id.traditional_style);
        applyThemeColors();
        syncStyleSelection();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Pb_trade_drawer_menu_item);
        if (ta != null) {
            String useImage = ta.getString(R.styleable.Pb_trade_drawer_menu_item_thumb_id);
            if (!TextUtils.isEmpty(useImage)) {
                // Takes the text between the last '/' and the last '.', for example
                // "res/drawable/sample.png" becomes "sample"; a value with no '.' after the last
                // '/' makes substring throw.
                String value = useImage.substring(useImage.lastIndexOf("/") + 1, useImage.lastIndexOf("."));
                if (!TextUtils.isEmpty(value) && thumbnailView != null) {
                    thumbnailView.setImageResource(value);
                }
            }
            ta.recycle();
        }
    }

    private void applyThemeColors() {
        TextView title = (TextView) findViewById(R.id.title);
        View divider = findViewById(R.id.divider);
        title.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
    }

    public void refreshView()
    {
        syncStyleSelection();
    }

    private int getQHOrderStyle() {
        // Reads the saved style from the MySettingConfig preference file and falls back to
        // PbGlobalData's default trade mode when nothing is stored.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "QHOrderUiStyle", PbGlobalData.getInstance().getDefaultQhTradeMode());
    }

    private void syncStyleSelection() {
        int orderStyle = getQHOrderStyle();
        // Only 0 and 1 map to a button; any other stored value leaves both buttons as the layout
        // or the previous sync left them.
        switch (orderStyle) {
            case 0:
                traditionalRadio.setChecked(true);//传统风格
                break;
            case 1:
                threeKeyRadio.setChecked(true);//三键风格
                break;
            default:
                break;
        }
    }
    public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener)
    {
        // Set after the constructor's initial sync, so only later checks, such as those made by
        // refreshView or the user, reach this listener.
        styleGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }
    @Override
    public void onThemeChanged() {
        // Recolors only; the checked style is resynced by refreshView, not here.
        applyThemeColors();
        //刷新对应主题的缩略图
        if (thumbnailView != null) {
            thumbnailView.onThemeChanged();
        }
    }

}
