/*
 * A titled row of three radio buttons that reports the chosen one as an index from 0 to 2. Each
 * constructor inflates the layout into this view, binds the title, the group and the buttons, then
 * colours the title and two layout parts from the theme. The group's change listener is the one
 * place that calls the registered CheckChangeListener and recolours the buttons: the checked one
 * gets c_1_5 and each other enabled one gets c_1_7, while a disabled button keeps the colour it
 * had. Callers drive the row from code through setSelection and setCheckEnable.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_RadioGroup_three_buttons extends RelativeLayout{
    public static final String TAG = Pb_RadioGroup_three_buttons.class.getSimpleName();
    /**
     * Null until setCheckChangeNotifyListener is called; the group listener checks for null first,
     * so check changes made before that are not reported.
     */
    CheckChangeListener checkChangeListener;
    TextView titleView;
    RadioGroup radioGroup;
    RadioButton button0;
    RadioButton button1;
    RadioButton button2;
    public Pb_RadioGroup_three_buttons(final Context context){
        super(context);
        initView(context);
    }

    public Pb_RadioGroup_three_buttons(final Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    /**
     * Checking a button inside a RadioGroup fires the group's change listener, so a call that
     * changes the checked button also reports the index and recolours the buttons; an index
     * outside 0 to 2 does nothing.
     */
    public void setSelection(int index){
        if(index==0){
            button0.setChecked(true);
            button1.setChecked(false);
            button2.setChecked(false);
        }else if(index==1){
            button0.setChecked(false);
            button1.setChecked(true);
            button2.setChecked(false);
        }else if(index==2){
            button0.setChecked(false);
            button1.setChecked(false);
            button2.setChecked(true);
        }
    }

    /**
     * c_1_9 is applied whether flag is true or false; a button that is enabled again keeps that
     * colour until a later check change, when the group listener recolours the enabled buttons.
     */
    public void setCheckEnable(int index, boolean flag){
        if(index==0){
            button0.setEnabled(flag);
            PbThemeManager.getInstance().setTextColor(button0, "c_1_9");
        }else if(index==1){
            button1.setEnabled(flag);
            PbThemeManager.getInstance().setTextColor(button1, "c_1_9");
        }else if(index==2){
            button2.setEnabled(flag);
            PbThemeManager.getInstance().setTextColor(button2, "c_1_9");
        }
    }

    public void setTextFiled(String text){
        // A null text, or a layout without the title view, leaves the title unchanged.
        if(text!=null&&titleView!=null){
            titleView.setText(text);
        }
    }

    public void setCheckChangeNotifyListener(CheckChangeListener listener){
        checkChangeListener = listener;
    }

    private void initView(Context context){
        //inflate时添加了this,就不用手动add了
        LayoutInflater.from(context).inflate(R.layout.pb_radiogroup_three_buttons, this);
        titleView = (TextView)findViewById(R.id.tv_rg_three_field);
        radioGroup = (RadioGroup)findViewById(R.id.rgroup_rg_three_group);
        button0 = (RadioButton)findViewById(R.id.rb_rg_three_button0);
        button1 = (RadioButton)findViewById(R.id.rb_rg_three_button1);
        button2 = (RadioButton)findViewById(R.id.rb_rg_three_button2);
        applyThemeColors();
        // Button text gets theme colours only here and in setCheckEnable, so until the first check
        // change the buttons show the colours set in the layout.
        radioGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
            if(radioButtonId==R.id.rb_rg_three_button0){
                if(checkChangeListener!=null){
                    checkChangeListener.onCheckChangeNotify(0);
                }
                PbThemeManager.getInstance().setTextColor(button0, "c_1_5");
                if(button1.isEnabled()) {
                    PbThemeManager.getInstance().setTextColor(button1, "c_1_7");
                }
                if(button2.isEnabled()) {
                    PbThemeManager.getInstance().setTextColor(button2, "c_1_7");
                }
            }else if(radioButtonId==R.id.rb_rg_three_button1){
                if(checkChangeListener!=null){
                    checkChangeListener.onCheckChangeNotify(1);
                }
                PbThemeManager.getInstance().setTextColor(button1, "c_1_5");
                if(button0.isEnabled()) {
                    PbThemeManager.getInstance().setTextColor(button0, "c_1_7");
                }
                if(button2.isEnabled()) {
                    PbThemeManager.getInstance().setTextColor(button2, "c_1_7");
                }
            }else if(radioButtonId==R.id.rb_rg_three_button2){
                if(checkChangeListener!=null){
                    checkChangeListener.onCheckChangeNotify(2);
                }
                PbThemeManager.getInstance().setTextColor(button2, "c_1_5");
                if(button0.isEnabled()) {
                    PbThemeManager.getInstance().setTextColor(button0, "c_1_7");
                }
                if(button1.isEnabled()) {
                    PbThemeManager.getInstance().setTextColor(button1, "c_1_7");
                }
            }
        });
    }

    /**
     * Only the title and the two layout parts are themed here; the button colours come from the
     * change listener.
     */
    private void applyThemeColors(){
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.rlayout_zhangdie_compare), "c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.rb_rg_three_line), "c_4_14");
    }

    /**
     * selectedIndex is 0, 1 or 2, the position of the checked button in the row.
     */
    public interface CheckChangeListener {
        void onCheckChangeNotify(int selectedIndex);
    }
}
