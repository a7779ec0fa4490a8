/*
 * Implements a drawer menu row with a title, an icon and a two-button radio switch whose choice
 * can be saved. initViews inflates and wires the layout, and the XML attributes are applied after
 * it. setPrefAttrs binds the switch to an int preference: it reads the stored value to preselect a
 * button. From then on, the group listener writes leftValue or rightValue and reports index 0 or 1
 * to the registered listener. Theme changes repaint the stored background key and re-theme all
 * children.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDrawerMenuItemSwitch extends RelativeLayout implements PbOnThemeChangedListener {

    private PbImageView thumbView;
    private PbTextView titleView;
    private PbThemeView dividerView;
    private RadioGroup radioGroup;
    private RadioButton leftButton;
    private RadioButton rightButton;
    private OnRadioButtonCheckedListener checkListener;
    /**
     * Preference file and key; both must be non-null for a selection to be saved.
     */
    String prefFile;
    String prefKey;
    /**
     * Int values written for the left and right buttons, and matched against the stored preference
     * to choose the initial selection.
     */
    int leftValue;
    int rightValue;
    int defaultValue;
    /**
     * Background theme key from XML, kept so onThemeChanged can repaint it; it stays null when the
     * attribute was empty.
     */
    private String bgColorKey;

    public PbHqDrawerMenuItemSwitch(Context context) {
        super(context);
        // No attribute set here, so the title, icon and background keep the layout defaults.
        initViews();
    }

    public PbHqDrawerMenuItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyStyleAttrs(context, attrs);
    }

    private void initViews() {
        inflate(getContext(), R.layout.pb_hq_drawer_menu_item_switch, this);

        thumbView = (PbImageView) findViewById(R.id.iv_thumb);
        titleView = (PbTextView)findViewById(R.id.tv_title);
        dividerView = (PbThemeView)findViewById(R.id.divider);
        radioGroup = (RadioGroup) findViewById(R.id.rg_switch);
        leftButton = (RadioButton) findViewById(R.id.rb_left);
        rightButton = (RadioButton) findViewById(R.id.rb_right);
        applyThemeBackgrounds();

        // Runs for every check change, including those made by setSelection or setPrefAttrs.
        // Selecting a button from code therefore also saves the preference and notifies
        // checkListener. The checked button gets text color c_1_5 and the other gets c_1_7.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_left) {
                PbLog.d("left");
                PbThemeManager.getInstance().setTextColor(leftButton, "c_1_5");
                PbThemeManager.getInstance().setTextColor(rightButton, "c_1_7");
                if(prefFile != null && prefKey != null){
                    PbPreferenceEngine.getInstance().saveInt(prefFile, prefKey, leftValue);
                }
                if(checkListener != null){
                    checkListener.onCheckChangeNotify(0);
                }
            } else if (checkedId == R.id.rb_right) {
                PbLog.d("right");
                PbThemeManager.getInstance().setTextColor(rightButton, "c_1_5");
                PbThemeManager.getInstance().setTextColor(leftButton, "c_1_7");
                if(prefFile != null && prefKey != null){
                    PbPreferenceEngine.getInstance().saveInt(prefFile, prefKey, rightValue);
                }
                if(checkListener != null){
                    checkListener.onCheckChangeNotify(1);
                }
            }
        });
    }

    /**
     * Paints two layout views with the theme keys c_4_15 and c_4_14; this is done once, at
     * inflation.
     */
    private void applyThemeBackgrounds() {
        View leftLayout = findViewById(R.id.rlayout_zhangdie_compare);
        PbThemeManager.getInstance().setBackgroundColor(leftLayout, "c_4_15");
        View rightLayout = findViewById(R.id.rb_rg_three_line);
        PbThemeManager.getInstance().setBackgroundColor(rightLayout, "c_4_14");
    }

    private void applyStyleAttrs(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        if(typedArray != null){
            String pbBgColor = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
            String title = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
            String iconPath = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuThumbId);

            if(!TextUtils.isEmpty(pbBgColor)){
                bgColorKey = pbBgColor;
                PbThemeManager.getInstance().setBackgroundColor(this, bgColorKey);
            }
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
            if(!TextUtils.isEmpty(iconPath)){
                // Takes the text between the last slash and the last dot as a resource name; for
                // example "drawable/pb_menu_icon.png" gives "pb_menu_icon".
                String resName = iconPath.substring(iconPath.lastIndexOf("/")+1,iconPath.lastIndexOf("."));
                if(!TextUtils.isEmpty(resName) && thumbView != null){
                    thumbView.setImageResource(resName);
                }
            }
            // Recycled only after all three strings are read; the typed array must not be used
            // afterwards.
            typedArray.recycle();
        }
    }

    public void setPrefAttrs(String prefFile, String prefKey, int leftValue, int rightValue, int defaultValue){
        this.prefFile = prefFile;
        this.prefKey = prefKey;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        this.defaultValue = defaultValue;

        if(prefFile != null && prefKey != null){
            // The stored value picks the button. A value equal to leftValue selects 0; otherwise a
            // value equal to rightValue selects 1. Any other value leaves the current selection,
            // and if leftValue equals rightValue the left button wins. With a null file or key
            // nothing is read.
            int stored = PbPreferenceEngine.getInstance().getInt(this.prefFile, this.prefKey, defaultValue);
            if(stored == leftValue){
                setSelection(0);
            }else if(stored == rightValue){
                setSelection(1);
            }
        }
    }

    /**
     * 0 means the left button and 1 the right; any other value is ignored.
     */
    public void setSelection(int whichButton){
        if(whichButton == 0){
            leftButton.setChecked(true);
            rightButton.setChecked(false);
        }else if(whichButton == 1){
            rightButton.setChecked(true);
            leftButton.setChecked(false);
        }
    }

    /**
     * A null argument leaves that button's text unchanged.
     */
    public void setButtonText(String left, String right){
        if(left != null && leftButton != null){
            leftButton.setText(left);
        }
        if(right != null && rightButton != null){
            rightButton.setText(right);
        }
    }

    public void setOnRadioButtonCheckedListener(OnRadioButtonCheckedListener listener){
        checkListener = listener;
    }

    @Override
    public void onThemeChanged() {
        if(bgColorKey != null){
            PbThemeManager.getInstance().setBackgroundColor(this, bgColorKey);
        }
        PbViewTools.traversalViewTheme(this);
    }

    public interface OnRadioButtonCheckedListener {
        /**
         * index is 0 for the left button and 1 for the right.
         */
        void onCheckChangeNotify(int index);
    }

}
