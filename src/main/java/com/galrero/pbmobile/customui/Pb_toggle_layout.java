/*
 * A settings row with a title and one toggle that can keep its state in preferences and show a
 * one-time guide marker. initView installs the only listener on the toggle. Every change of state,
 * whether from a tap or from setChecked and setPrefAttrs, goes through that handler. The handler
 * first dismisses the guide marker, then saves the new state once setPrefAttrs has given a file
 * and key, and last forwards the change to the optional OnCheckListenrer. Call order matters: a
 * listener set before setPrefAttrs is told about the loaded value when it changes the state. A
 * state change before setGuidePrefAttrs hides the marker without recording it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_toggle_layout extends RelativeLayout {
    public final static String TAG = Pb_toggle_layout.class.getSimpleName();

    TextView titleView;
    ToggleButton toggleButton;

    /**
     * Null until setPrefAttrs; while either is null, state changes are not saved. prefDefault is
     * used only for the first read.
     */
    String prefFile;
    String prefKey;
    boolean prefDefault;
    OnCheckListenrer checkListener;
    /**
     * guideView is the marker; the guide fields name the boolean that records it was seen.
     */
    private View guideView;
    private String guidePrefFile;
    private String guidePrefKey;
    private boolean guidePrefDefault;


    public Pb_toggle_layout(Context context) {
        this(context, null);
    }

    public Pb_toggle_layout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public Pb_toggle_layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must come before parseAttributes, which sizes and labels the views found here.
        initView(context);

        parseAttributes(context, attrs);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pb_toggle_item_layout, this);
        titleView = (TextView) findViewById(R.id.tv_alert_item_field);
        toggleButton = (ToggleButton) findViewById(R.id.tb_alert_tb);
        guideView = findViewById(R.id.iv_new_img);
        applyTheme();

        // The external listener is stored apart in checkListener, so setting it never removes the
        // saving done here.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGuidePrefShowed();
                if (Pb_toggle_layout.this.prefFile != null
                        && Pb_toggle_layout.this.prefKey != null)
                {
                    PbPreferenceEngine.getInstance().saveBoolean(Pb_toggle_layout.this.prefFile, Pb_toggle_layout.this.prefKey, isChecked);
                }

                if (checkListener != null)
                {
                    checkListener.onChecked(buttonView, isChecked);
                }
            }
        });
    }


    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.pbToggleView);
        if (typedArray != null)
        {
            String leftTextSrc = typedArray.getString(R.styleable.pbToggleView_leftTitle);
            int vibTBImageSrc = typedArray.getResourceId(R.styleable.pbToggleView_tb2Src, R.drawable.pb_alert_vib_selector);
            int vibRightMargin = typedArray.getDimensionPixelSize(R.styleable.pbToggleView_tb2RightMargin, 0);

            // Read as a plain float and applied as dip by setTextSize. The default 15 gives 15dp,
            // which is 30 px at density 2.0.
            float textSize = typedArray.getFloat(R.styleable.pbToggleView_leftTitleSize, 15);

            setTextFiled(leftTextSrc);
            setTextSize(textSize);

            Drawable tbDrawable = context.getResources().getDrawable(vibTBImageSrc);
            // The cast needs RelativeLayout.LayoutParams; the toggle is then sized to the
            // drawable's intrinsic width and height.
            RelativeLayout.LayoutParams vibLayoutParams = (LayoutParams) toggleButton.getLayoutParams();
            vibLayoutParams.width = tbDrawable.getIntrinsicWidth();
            vibLayoutParams.height = tbDrawable.getIntrinsicHeight();
            if (vibRightMargin != 0)
            {
                vibLayoutParams.rightMargin = vibRightMargin;
            }
            toggleButton.setLayoutParams(vibLayoutParams);
            toggleButton.setBackgroundResource(vibTBImageSrc);

            typedArray.recycle();
        }
    }

    /**
     * Loads the stored value, or prefValue if none is stored. If it differs from the current
     * state, setChecked runs the handler, which writes the same value back, dismisses the guide
     * and notifies any listener already set.
     */
    public void setPrefAttrs(String prefFile, String prefKey, boolean prefValue) {
        this.prefFile = prefFile;
        this.prefKey = prefKey;
        this.prefDefault = prefValue;

        boolean value = PbPreferenceEngine.getInstance().getBoolean(this.prefFile, this.prefKey, this.prefDefault);

        toggleButton.setChecked(value);
    }

    public void setTextFiled(String leftString) {
        if (leftString != null)
        {
            if (titleView != null)
            {
                titleView.setText(leftString);
            }
        }
    }

    /**
     * DIP units ignore the user's font scale, unlike sp.
     */
    public void setTextSize(float textSize) {
        if (titleView != null)
        {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }


    public String getTextField() {
        return this.titleView.getText().toString();
    }

    public void setChecked(boolean checked) {
        toggleButton.setChecked(checked);
    }

    /**
     * Overrides View.setClickable, so only the toggle changes; the row keeps its own clickable
     * state.
     */
    @Override
    public void setClickable(boolean clickable) {
        toggleButton.setClickable(clickable);
    }

    /**
     * Holds a single listener; a new call replaces the old one, and null stops forwarding.
     */
    public void setOnCheckListener(OnCheckListenrer checkedListener)
    {
        this.checkListener = checkedListener;
    }

    private void applyTheme()
    {
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.rlayout_toggle_item), "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.alert_item_line), "c_4_14");
    }

    /**
     * A stored true means the marker was already seen, so it is GONE; false, or a missing value
     * with default false, shows it.
     */
    public void setGuidePrefAttrs(String prefFile, String prefKey, boolean prefValue){
        this.guidePrefFile = prefFile;
        this.guidePrefKey = prefKey;
        this.guidePrefDefault = prefValue;
        boolean isGuideShowed = PbPreferenceEngine.getInstance().getBoolean(this.guidePrefFile, this.guidePrefKey, this.guidePrefDefault);
        guideView.setVisibility(isGuideShowed?View.GONE:View.VISIBLE);
    }

    /**
     * Acts only while the marker is visible, so the flag is written once per showing. Without
     * guide keys it hides the marker but saves nothing.
     */
    public void setGuidePrefShowed() {
        if(null != guideView && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            if (guidePrefFile != null && guidePrefKey != null) {
                PbPreferenceEngine.getInstance().saveBoolean(guidePrefFile, guidePrefKey, true);
            }
        }
    }

    /**
     * Called after the state is saved, with the toggle button as the view.
     */
    public interface OnCheckListenrer {
        public void onChecked(View view, boolean checked);
    }
}
