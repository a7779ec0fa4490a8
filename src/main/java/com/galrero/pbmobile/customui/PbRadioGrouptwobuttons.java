/*
 * The radio group's checked-change listener recolours both buttons, giving the chosen one "c_1_5"
 * and the other "c_1_7". Once a preference is bound, it also writes the checked button's value.
 * setPrefAtrrs does the binding: it reads the stored int, checks the matching button, and only
 * then sets file and key.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A settings row: a title and two radio buttons bound to one int preference. Each button stands
 * for a value; the stored value checks its button and a check stores the button's value.
 */
public class PbRadioGrouptwobuttons extends LinearLayout {
    private final TextView titleView;
    private final RadioGroup radioGroup;
    private final RadioButton button0;
    private final RadioButton button1;
    private String prefFile;
    private String prefKey;
    private int value0;
    private int value1;

    public PbRadioGrouptwobuttons(Context context) {
        this(context, null);
    }

    public PbRadioGrouptwobuttons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        button0 = new RadioButton(context);
        button1 = new RadioButton(context);
        // Runtime ids let the group tell the two buttons apart and let the listener compare
        // checkedId against each of them.
        button0.setId(generateViewId());
        button1.setId(generateViewId());
        radioGroup.addView(button0);
        radioGroup.addView(button1);
        addView(radioGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_6");
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Colours are updated on every check, including the first check made by setPrefAtrrs.
            PbThemeManager.getInstance().setTextColor(button0, checkedId == button0.getId() ? "c_1_5" : "c_1_7");
            PbThemeManager.getInstance().setTextColor(button1, checkedId == button1.getId() ? "c_1_5" : "c_1_7");
            // Writes happen only while both file and key are set, which setPrefAtrrs relies on to
            // check a button without writing back.
            if (prefFile != null && prefKey != null) {
                // Any checked id other than button0's is saved as value1.
                PbPreferenceEngine.getInstance().saveInt(prefFile, prefKey, checkedId == button0.getId() ? value0 : value1);
            }
        });
    }

    public void setTextFiled(String text) {
        if (text != null) {
            titleView.setText(text);
        }
    }

    public void setButtonText(String text0, String text1) {
        button0.setText(text0);
        button1.setText(text1);
    }

    public void setPrefAtrrs(String file, String key, int value0, int value1, int defaultValue) {
        this.value0 = value0;
        this.value1 = value1;
        int stored = PbPreferenceEngine.getInstance().getInt(file, key, defaultValue);
        // The file is cleared so the check below saves nothing, and file and key are set
        // afterwards so later user checks save to the new key. For example, a stored 3 with values
        // (3, 5) checks button0 and writes nothing.
        prefFile = null;
        // A stored value equal to neither value0 nor value1 checks button1, and the preference
        // keeps that stored value until the user changes the choice.
        radioGroup.check(stored == value0 ? button0.getId() : button1.getId());
        prefFile = file;
        prefKey = key;
    }
}
