/*
 * A settings row with a title and two toggle buttons, one for ring and one for vibration, built
 * from XML attributes of the pbToggleView styleable. Every constructor ends in the three-argument
 * one, which inflates and themes the children before it reads the attributes, because reading them
 * changes those children. Callers then drive each toggle directly through the checked, clickable
 * and listener setters. The view stores no state of its own beyond references to its children.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_alert_mode_layout extends RelativeLayout {
    public final static String TAG = Pb_alert_mode_layout.class.getSimpleName();

    /**
     * Set by initView from ids in the inflated layout; each setter below assumes the lookup found
     * its view.
     */
    TextView titleView;
    ToggleButton vibToggle;
    ToggleButton ringToggle;

    public Pb_alert_mode_layout(Context context) {
        this(context, null);
    }

    public Pb_alert_mode_layout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public Pb_alert_mode_layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);

        parseAttributes(context, attrs);
    }


    private void parseAttributes(Context context, AttributeSet attrs) {
        // With the one-argument constructor attrs is null, so every read below falls back to its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.pbToggleView);
        if (typedArray != null)
        {
            String leftTextSrc = typedArray.getString(R.styleable.pbToggleView_leftTitle);
            // Both toggles default to shown, so a toggle is hidden only when its attribute is set
            // to false.
            boolean isShowRingTB = typedArray.getBoolean(R.styleable.pbToggleView_tb1Show, true);
            boolean isShowVibTB  = typedArray.getBoolean(R.styleable.pbToggleView_tb2Show, true);
            int ringTBmageSrc = typedArray.getResourceId(R.styleable.pbToggleView_tb1Src, R.drawable.pb_alert_ring_selector);
            int vibTBImageSrc = typedArray.getResourceId(R.styleable.pbToggleView_tb2Src, R.drawable.pb_alert_vib_selector);
            int vibRightMargin = typedArray.getDimensionPixelSize(R.styleable.pbToggleView_tb2RightMargin, 0);
            setTextFiled(leftTextSrc);

            // INVISIBLE rather than GONE keeps the hidden toggle's space, so the title and the
            // other toggle stay in place.
            if (isShowVibTB)
            {
                vibToggle.setVisibility(View.VISIBLE);
            } else
            {
                vibToggle.setVisibility(View.INVISIBLE);
            }

            if (isShowRingTB)
            {
                ringToggle.setVisibility(View.VISIBLE);
            } else
            {
                ringToggle.setVisibility(View.INVISIBLE);
            }

            // Only the ring toggle just takes a background; the vibration toggle below is also
            // resized to its drawable.
            ringToggle.setBackgroundResource(ringTBmageSrc);
            Drawable tbDrawable = context.getResources().getDrawable(vibTBImageSrc);
            // The cast needs the toggle's params to be RelativeLayout.LayoutParams, or it throws
            // ClassCastException.
            RelativeLayout.LayoutParams vibLayoutParams = (LayoutParams) vibToggle.getLayoutParams();
            // A drawable with an intrinsic size of 60x30 px gives a 60x30 px toggle, whatever size
            // the layout XML declared.
            vibLayoutParams.width = tbDrawable.getIntrinsicWidth();
            vibLayoutParams.height = tbDrawable.getIntrinsicHeight();
            // 0 is also the default when the attribute is absent, so in that case the layout's own
            // margin is kept.
            if (vibRightMargin != 0)
            {
                vibLayoutParams.rightMargin = vibRightMargin;
            }
            vibToggle.setLayoutParams(vibLayoutParams);
            vibToggle.setBackgroundResource(vibTBImageSrc);

            // Recycled only after the last read; using the array after this is not allowed.
            typedArray.recycle();
        }
    }

    /**
     * A null title is ignored, so the text from the layout stays.
     */
    public void setTextFiled(String leftString) {
        if (leftString != null)
        {
            if (titleView != null)
            {
                titleView.setText(leftString);
            }
        }
    }


    public String getTextField() {
        return this.titleView.getText().toString();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pb_alert_mode_item_layout, this);
        titleView = (TextView) findViewById(R.id.tv_alert_item_field);
        ringToggle = (ToggleButton) findViewById(R.id.tb_alert_tb1);
        vibToggle = (ToggleButton) findViewById(R.id.tb_alert_tb2);
        // Runs after the lookups above because it themes titleView.
        applyTheme();
    }

    public void setTB1Checked(boolean checked) {
        ringToggle.setChecked(checked);
    }

    public void setTB2Checked(boolean checked) {
        vibToggle.setChecked(checked);
    }

    /**
     * Each flag only blocks taps on its toggle; setTB1Checked and setTB2Checked still change the
     * state.
     */
    public void setClickable(boolean ringTBClickable, boolean vibTBClickable)
    {
        ringToggle.setClickable(ringTBClickable);
        vibToggle.setClickable(vibTBClickable);
    }

    /**
     * CompoundButton calls this listener on every change of state, including ones made by
     * setTB1Checked.
     */
    public void setTb1CheckListener(CompoundButton.OnCheckedChangeListener checkedListener)
    {
        ringToggle.setOnCheckedChangeListener(checkedListener);
    }

    public void setTb2CheckListener(CompoundButton.OnCheckedChangeListener checkedListener)
    {
        vibToggle.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * The colour keys are resolved by PbThemeManager; this view only picks which key goes to which
     * child.
     */
    private void applyTheme()
    {
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.rlayout_alert_item), "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.alert_item_line), "c_4_14");
    }

}
