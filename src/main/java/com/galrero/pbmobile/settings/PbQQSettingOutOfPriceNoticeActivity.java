/*
 * Lets the user set up out-of-price notices kept in the MySettingConfig preferences: a toggle for
 * notifying at the first order, a radio choice between two notice bases, and a percent threshold
 * stored separately for each basis. onPreCreated inflates the layout, binds views and listeners,
 * loads saved values, then applies theme colors. Each control writes to preferences as soon as it
 * changes, and there is no separate save step. The stored basis (NoticeONVirtualValue, 2 or 3) is
 * shared state: savePercent re-reads it to choose the percent key, so the radio handler must store
 * the new basis before it refills the text box.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

/**
 * Two onCheckedChanged overloads are dispatched by parameter type: the RadioGroup one handles the
 * notice basis and the CompoundButton one handles the first-order toggle.
 */
public class PbQQSettingOutOfPriceNoticeActivity extends PbBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener
{
    private ImageView leftBackImage;
    private TextView titleText;
    private ToggleButton firstOrderToggle;
    /**
     * The selected radio's text is drawn in pb_color15 and the other in pb_color17; both
     * initSettings and the group listener repaint them.
     */
    private RadioButton virtualValueRadio,premiumRateRadio;
    private RadioGroup noticeRadioGroup;
    private EditText percentEdit;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_trade_setting_qq_out_of_price);
        // initViews must run before initSettings because initSettings uses the bound fields;
        // listeners are already attached by then, so loading saved values fires them and writes
        // those same values back.
        initViews();
        initSettings();
        applyTheme();
    }

    private void initSettings(){
        // A stored 0 (also the default when nothing is saved) shows the toggle as on; any other
        // value shows it as off.
        int firstOrder=PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeAtFirstOrder", 0);
        // 2: notice based on virtual value, 3: notice based on premium rate
        int premium=PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "NoticeONVirtualValue",2);
        int percent;
        // Any basis other than 2, including 3 or an unexpected value, reads OutOfPercent_price;
        // both percent keys default to 10.
        boolean isPremiumVirtual=(premium==2);
        if (isPremiumVirtual) {
            percent=PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_virtual",10);
        }else{
            percent=PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_price",10);
        }


        // The toggle listener is already registered, so if this changes the toggle's state,
        // onCheckedChanged saves the matching 0 or 1 back.
        firstOrderToggle.setChecked(firstOrder==0);

        percentEdit.setText(percent+"");
        // Places the cursor after the last digit so the user can edit from the end.
        percentEdit.setSelection(percentEdit.getText().length());
        percentEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Example: typing 25 saves 25; typing 0 saves 1 while the box still shows 0; a
                // negative result saves nothing, so the stored value stays as it was.
                int number=PbSTD.StringToInt(s.toString().trim());
                if(number>0){
                    savePercent(number);
                }else if(number==0){
                    savePercent(1);
                }

            }
        });
        // Checking a radio here also fires the group listener, which stores the basis again and
        // rewrites the box from preferences; a basis other than 2 or 3 leaves both radios
        // unchecked.
        if(premium==2){
            virtualValueRadio.setChecked(true);
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        }else if(premium==3){
            premiumRateRadio.setChecked(true);
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        }
    }

    /**
     * Reads the basis from preferences rather than from a field, so it follows the most recent
     * saveNoticeType call: 2 writes OutOfPercent_virtual, and any other value writes
     * OutOfPercent_price.
     */
    private void savePercent(int number){
        int premium=PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "NoticeONVirtualValue",2);
        boolean isPremiumVirtual=(premium==2);
        if (isPremiumVirtual) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "OutOfPercent_virtual", number);
        }else{
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "OutOfPercent_price", number);
        }
    }

    /**
     * Binds the shared header (back arrow and title) and the setting controls, and registers this
     * activity as their listener.
     */
    private void initViews(){
        leftBackImage=(ImageView)findViewById(R.id.img_public_head_left_back);
        leftBackImage.setImageResource(R.drawable.pb_my_setting_back_selector);
        leftBackImage.setVisibility(View.VISIBLE);
        leftBackImage.setOnClickListener(this);

        titleText = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_QingXuanZe);
        titleText.setVisibility(View.VISIBLE);

        firstOrderToggle=(ToggleButton)findViewById(R.id.tb_out_of_price_first_order);
        percentEdit=(EditText)findViewById(R.id.ed_out_of_percent);
        firstOrderToggle.setOnCheckedChangeListener(this);

        noticeRadioGroup=(RadioGroup)findViewById(R.id.rgroup_out_of_price_notice);
        noticeRadioGroup.setOnCheckedChangeListener(this);

        virtualValueRadio=(RadioButton)findViewById(R.id.rb_notice_virtual_value);
        premiumRateRadio=(RadioButton)findViewById(R.id.rb_notice_premium_rate);


    }

    /**
     * Maps each view id to a theme color key through PbThemeManager: containers and divider lines
     * get background colors, and labels and the percent box get text colors.
     */
    private void applyTheme(){
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_qq_xzd, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_advanced_type_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_xzd, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_xzd, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_out_of_price_t1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_out_of_price_t2, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.ed_out_of_percent, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_out_of_price_t3, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_out_of_price_t4, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_xzd_down, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_notice, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_notice, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_notice, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_out_of_price_t2, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_notice_down, "c_4_14");


    }
    /**
     * saveNoticeType runs before setText because setText fires the text watcher, whose savePercent
     * picks its key from the stored basis; in the other order, the loaded percent would be written
     * under the previous basis's key.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId==R.id.rb_notice_virtual_value){
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            saveNoticeType(2);
            int percent=PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_virtual",10);
            percentEdit.setText(percent+"");
            percentEdit.setSelection(percentEdit.getText().length());
        }else if(checkedId==R.id.rb_notice_premium_rate){
            premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            saveNoticeType(3);
            int percent=PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "OutOfPercent_price",10);
            percentEdit.setText(percent+"");
            percentEdit.setSelection(percentEdit.getText().length());
        }
    }
    /**
     * Stores 2 for the virtual-value basis or 3 for the premium-rate basis; initSettings and
     * savePercent read this value back.
     */
    private void saveNoticeType(int type){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig","NoticeONVirtualValue",type);
    }
    @Override
    public void onClick(View v)
    {
        int iId = v.getId();
        if (iId == (R.id.img_public_head_left_back))
        {
            closeActivity();
        }
    }

    /**
     * Stops early when the message carries no data bundle or preHandleMessage rejects it;
     * otherwise it reads the jData JSON object and the message id.
     */
    PbHandler handler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            final Bundle bundle = msg.getData();
            if (bundle == null)
            {
                return;
            }

            if (!preHandleMessage(msg))
            {
                return;
            }

            JSONObject jsonObj = (JSONObject) bundle.getSerializable("jData");

            int iMsgID = msg.what;
        }
    };


    private void closeActivity()
    {
        finish();
    }

    /**
     * Stored inverted: checked saves 0 and unchecked saves 1, matching initSettings, which treats
     * 0 as on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int buttonId=buttonView.getId();
        if(buttonId==R.id.tb_out_of_price_first_order){
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "NoticeAtFirstOrder", isChecked?0:1);
        }
    }
}
