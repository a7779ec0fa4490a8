/*
 * Implements a drawer menu row with an icon, a title, an optional option text and a red guide
 * spot. The XML attributes set the background key, the title and its size, the icon, and whether
 * the option text shows. Callers then supply option titles and an index, or raw text, to fill the
 * option view. A boolean preference drives the guide spot: setGuidePrefAttrs reads it to decide
 * visibility, and setGuideShowed hides the spot and stores true.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

public class PbHqDrawerMenuItemText extends RelativeLayout implements PbOnThemeChangedListener {

    private PbImageView thumbView;
    private PbTextView titleView, optionView;
    private ImageView arrowView;
    private PbThemeView dividerView;
    /**
     * Option labels indexed by setOptionIndex; they must be set before it for the text to change.
     */
    private List<String> optionTitles;
    private int optionIndex;
    /**
     * Background theme key from XML, reapplied in onThemeChanged; null when the attribute was
     * empty.
     */
    private String bgColorKey;
    private View guideRedSpot;
    private String guidePrefFile;
    private String guidePrefKey;
    /**
     * Used when the guide flag has never been stored.
     */
    private boolean guideDefaultValue;

    public PbHqDrawerMenuItemText(Context context) {
        super(context);
        initViews();
    }

    public PbHqDrawerMenuItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyStyleAttrs(context, attrs);
    }

    private void initViews() {
        inflate(getContext(), R.layout.pb_hq_drawer_menu_item_text, this);

        thumbView = (PbImageView) findViewById(R.id.iv_thumb);
        titleView = (PbTextView)findViewById(R.id.tv_title);
        optionView = (PbTextView)findViewById(R.id.tv_default_option);
        arrowView = (ImageView)findViewById(R.id.iv_arrow);
        dividerView = (PbThemeView)findViewById(R.id.divider);
        guideRedSpot = findViewById(R.id.iv_red_spot);
    }

    private void applyStyleAttrs(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        if(typedArray != null){
            String pbBgColor = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
            String title = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
            String iconPath = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuThumbId);
            boolean optionShow = typedArray.getBoolean(R.styleable.PbHqDrawerMenuItemStyle_pbMenuOptionShow, false);
            // Title size in dip, 16 when the attribute is absent; it is applied only when a title
            // is given.
            float titleSize = typedArray.getFloat(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitleSize, 16F);

            if(!TextUtils.isEmpty(pbBgColor)){
                bgColorKey = pbBgColor;
                PbThemeManager.getInstance().setBackgroundColor(this, bgColorKey);
            }
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            }
            if(!TextUtils.isEmpty(iconPath)){
                // Resource name is the part between the last slash and the last dot, e.g.
                // "drawable/pb_menu_icon.png" gives "pb_menu_icon".
                String resName = iconPath.substring(iconPath.lastIndexOf("/")+1,iconPath.lastIndexOf("."));
                if(!TextUtils.isEmpty(resName) && thumbView != null){
                    thumbView.setImageResource(resName);
                }
            }else{
                // Without an icon path the icon view is set to GONE, so it takes no space in the
                // row.
                if(thumbView != null){
                    thumbView.setVisibility(GONE);
                }
            }
            if(optionShow){
                optionView.setVisibility(VISIBLE);
            }else{
                optionView.setVisibility(GONE);
            }

            typedArray.recycle();
        }
    }

    public void setDividerColor(String bgColor){
        if(dividerView != null){
            PbThemeManager.getInstance().setBackgroundColor(dividerView, bgColor);
        }
    }

    public void setOptionTitles(List<String> options){
        this.optionTitles = options;
    }

    public void setOptionIndex(int index){
        // The index is stored even when it is out of range or no titles are set; the text changes
        // only when 0 <= index < size. For example, index 2 with three titles shows the third.
        this.optionIndex = index;

        if(optionTitles != null && index >= 0 && index < optionTitles.size()){
            optionView.setText(optionTitles.get(optionIndex));
        }
    }

    public void setOptionText(String text){
        // Null or empty text hides the option view; non-empty text shows it, overriding the XML
        // option flag.
        if(TextUtils.isEmpty(text)){
            optionView.setVisibility(GONE);
        }else{
            optionView.setVisibility(VISIBLE);
            optionView.setText(text);
        }
    }

    @Override
    public void onThemeChanged() {
        if(bgColorKey != null){
            PbThemeManager.getInstance().setBackgroundColor(this, bgColorKey);
        }
        PbViewTools.traversalViewTheme(this);
    }

    public void setGuidePrefAttrs(String guideFile, String guideKey, boolean guideValue) {
        guidePrefFile = guideFile;
        guidePrefKey = guideKey;
        guideDefaultValue = guideValue;

        // A stored true means the guide was already seen, so the spot is hidden; the default
        // applies to keys never written.
        boolean isShowed = PbPreferenceEngine.getInstance().getBoolean(guidePrefFile, guidePrefKey, guideDefaultValue);
        if (isShowed) {
            guideRedSpot.setVisibility(GONE);
        } else {
            guideRedSpot.setVisibility(VISIBLE);
        }
    }

    public void setGuideShowed() {
        // Acts only while the spot is visible, so repeated calls write the preference at most once
        // per showing; the write needs both the guide file and the key.
        if (guideRedSpot != null && guideRedSpot.getVisibility() == VISIBLE) {
            guideRedSpot.setVisibility(GONE);
            if (guidePrefFile != null && guidePrefKey != null) {
                PbPreferenceEngine.getInstance().saveBoolean(guidePrefFile, guidePrefKey, true);
            }
        }
    }
}
