/*
 * Implements a drawer menu row with an icon, a title and an on/off toggle bound to a boolean
 * preference. initView inflates the layout and installs the toggle listener, initParam applies the
 * XML attributes, and setPrefAttrs loads the stored state into the toggle. Each toggle change
 * clears the new-feature dot, saves the state when a file and key are set, and reports it to the
 * listener. A second boolean preference controls the dot through setGuidePrefAttrs and
 * setGuideShowed.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDrawerMenuItemToggle extends RelativeLayout implements PbOnThemeChangedListener {
    /**
     * Protected so subclasses can extend the row; initView can be overridden and runs from both
     * constructors.
     */
    protected PbImageView mThumb;
    protected PbTextView mTitle;
    protected ToggleButton mToggle;
    protected PbThemeView mDividerLine;
    protected OnToggleCheckedListener listener;
    protected String mPrefFile;
    protected String mPrefKey;
    protected boolean mDefaultValue;
    /**
     * Background theme key from XML, reapplied in onThemeChanged; null when the attribute was
     * empty.
     */
    protected String mPbBgColor;
    private String guidePrefFile;
    private String guidePrefKey;
    private boolean guideDefaultValue;
    private View newFunRemindView;

    public PbHqDrawerMenuItemToggle(Context context) {
        super(context);
        initView();
    }

    public PbHqDrawerMenuItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initParam(context, attrs);
    }

    protected void initView() {
        inflate(getContext(), R.layout.pb_hq_drawer_menu_item_toggle, this);
        mThumb = (PbImageView) findViewById(R.id.iv_thumb);
        mTitle = (PbTextView) findViewById(R.id.tv_title);
        mToggle = (ToggleButton) findViewById(R.id.toggle);
        mDividerLine = (PbThemeView) findViewById(R.id.divider);

        // Fires on every state change, whether from the user or from code. setCheck and
        // setPrefAttrs therefore also save, notify and clear the dot whenever they change the
        // state. setGuideShowed runs first, so the dot disappears on the first toggle.
        mToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setGuideShowed();
            if(mPrefFile != null && mPrefKey != null){
                PbPreferenceEngine.getInstance().saveBoolean(mPrefFile, mPrefKey, isChecked);
            }
            if(listener != null){
                listener.onCheck(isChecked);
            }
        });

        // Found after the listener is installed; the listener reaches it only through
        // setGuideShowed, which checks it for null.
        newFunRemindView = findViewById(R.id.iv_new_fun_remind);
    }

    protected void initParam(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        if(typedArray != null){
            String pbBgColor = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
            String title = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
            String iconPath = typedArray.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuThumbId);
            // Title size in dip, 16 when the attribute is absent; it is applied only when a title
            // is given.
            float titleSize = typedArray.getFloat(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitleSize, 16F);

            if(!TextUtils.isEmpty(pbBgColor)){
                mPbBgColor = pbBgColor;
                PbThemeManager.getInstance().setBackgroundColor(this, mPbBgColor);
            }
            if(!TextUtils.isEmpty(title)){
                mTitle.setText(title);
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            }
            if(!TextUtils.isEmpty(iconPath)){
                // Resource name is the text between the last slash and the last dot, e.g.
                // "drawable/pb_menu_icon.png" gives "pb_menu_icon".
                String resName = iconPath.substring(iconPath.lastIndexOf("/")+1,iconPath.lastIndexOf("."));
                if(!TextUtils.isEmpty(resName) && mThumb != null){
                    mThumb.setImageResource(resName);
                }
            }else{
                if(mThumb != null){
                    mThumb.setVisibility(GONE);
                }
            }

            typedArray.recycle();
        }
    }

    public void setPrefAttrs(String prefFile, String prefKey, boolean defaultValue){
        mPrefFile = prefFile;
        mPrefKey = prefKey;
        mDefaultValue = defaultValue;

        // If the stored state differs from the toggle's current state, setChecked triggers the
        // change listener above, which saves the value back and calls any listener already
        // registered.
        boolean isChecked = PbPreferenceEngine.getInstance().getBoolean(mPrefFile, mPrefKey, mDefaultValue);
        mToggle.setChecked(isChecked);
    }

    public void setOnCheckedListener(OnToggleCheckedListener listener){
        this.listener = listener;
    }

    public void setCheck(boolean isChecked){
        if(mToggle != null){
            mToggle.setChecked(isChecked);
        }
    }

    /**
     * Besides enabling or disabling the toggle, switches the title color between the theme keys
     * c_21_1 (enabled) and c_21_2 (disabled).
     */
    public void setCheckEnable(boolean isEnable){
        if(mToggle != null){
            mToggle.setEnabled(isEnable);
        }
        if(mTitle != null){
            mTitle.setTextColor(isEnable ? PbThemeManager.getInstance().getColorById("c_21_1") : PbThemeManager.getInstance().getColorById("c_21_2"));
        }
    }

    public void setDividerColor(String bgColor){
        if(mDividerLine != null){
            PbThemeManager.getInstance().setBackgroundColor(mDividerLine, bgColor);
        }
    }

    @Override
    public void onThemeChanged() {
        if(mPbBgColor != null){
            PbThemeManager.getInstance().setBackgroundColor(this, mPbBgColor);
        }
        PbViewTools.traversalViewTheme(this);
    }


    public interface OnToggleCheckedListener {
        /**
         * isChecked is the toggle's new state.
         */
        void onCheck(boolean isChecked);
    }

    public void setGuidePrefAttrs(String guideFile, String guideKey, boolean guideValue) {
        guidePrefFile = guideFile;
        guidePrefKey = guideKey;
        guideDefaultValue = guideValue;

        // A stored true means the new feature was already seen, so the dot is hidden; the default
        // covers keys never written.
        boolean isShowed = PbPreferenceEngine.getInstance().getBoolean(guidePrefFile, guidePrefKey, guideDefaultValue);
        if (isShowed) {
            newFunRemindView.setVisibility(GONE);
        } else {
            newFunRemindView.setVisibility(VISIBLE);
        }
    }

    public void setGuideShowed() {
        // Acts only while the dot is visible, so toggling repeatedly writes the guide preference
        // at most once per showing; the write needs both the file and the key.
        if (newFunRemindView != null && newFunRemindView.getVisibility() == VISIBLE) {
            newFunRemindView.setVisibility(GONE);
            if (guidePrefFile != null && guidePrefKey != null) {
                PbPreferenceEngine.getInstance().saveBoolean(guidePrefFile, guidePrefKey, true);
            }
        }
    }
}
