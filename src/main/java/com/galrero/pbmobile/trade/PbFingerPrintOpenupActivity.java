/*
 * Lets the user accept a fingerprint login protocol and then start fingerprint authentication. The
 * check box and fingerprintChecked drive the flow: a user tap on an unchecked box shows the
 * protocol, as a web page or a local dialog, and marks it accepted, while a tap on an accepted box
 * clears it. The open button acts only while the box is checked: it asks PbFingerPrintManager
 * whether authentication is possible, then either starts it or shows an alert. Replies arrive
 * through the PbHandler registered as the base handler, and a reply of 2 switches to the password
 * verification screen.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.fingerprint.PbFingerPrintManager;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbFingerPrintOpenupActivity extends PbBaseActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener{
    View contentLayout;
    View headLayout;
    TextView leftHeadText;
    TextView titleText;
    TextView middleText;
    TextView readFileText;
    TextView readFileText2;
    Button openButton;
    CheckBox confirmCheckBox;

    private String protocolText;

    private PbRiskBookDialog riskDialog;
    @Override
    public void onPreCreated(){
        super.onPreCreated();
        setContentView(R.layout.pb_fingerprint_openup_activity);
        mBaseHandler = handler;
        mPagerId = 802315;
        initView();
        initViewColors();
        // Must come after initView, which assigns confirmCheckBox and the button
        // views used here.
        setBtnColor(confirmCheckBox.isChecked());
    }

    private void initView(){
        contentLayout = findViewById(R.id.llayout_my_fingerprint_openup);
        headLayout = findViewById(R.id.ind_fingerprint_openup_head);
        leftHeadText = findViewById(R.id.tv_public_head_left);
        leftHeadText.setText(R.string.cacel);
        leftHeadText.setVisibility(View.VISIBLE);
        leftHeadText.setOnClickListener(this);
        titleText = findViewById(R.id.tv_public_head_middle_name);
        titleText.setText("开通指纹识别");
        titleText.setVisibility(View.VISIBLE);

        middleText = findViewById(R.id.text_middle);

        openButton = findViewById(R.id.btn_fingerprint_openup);
        openButton.setOnClickListener(this);

        confirmCheckBox = (CheckBox)findViewById(R.id.cb_fingerprint_login_confirm);
        confirmCheckBox.setOnCheckedChangeListener(this);

        readFileText = findViewById(R.id.tv_read_file_word);
        readFileText2 = findViewById(R.id.tv_read_file_word2);
        readFileText.setOnClickListener(this);
        readFileText2.setOnClickListener(this);
    }

    private void initViewColors(){
        PbThemeManager.getInstance().setBackgroundColor(contentLayout, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColor(headLayout, "c_2_1");
        PbThemeManager.getInstance().setTextColor(leftHeadText, "c_1_4");
        PbThemeManager.getInstance().setTextColor(titleText, "c_1_4");
        PbThemeManager.getInstance().setTextColor(middleText, "c_1_6");
        PbThemeManager.getInstance().setTextColor(openButton, "c_1_5");
        PbThemeManager.getInstance().setTextColor(readFileText, "c_1_6");
        PbThemeManager.getInstance().setTextColor(readFileText2, "c_1_1");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == leftHeadText.getId()) {//返回
            finish();
        } else if (id == openButton.getId()) {
            if(confirmCheckBox.isChecked()){
                // Return codes: 1 starts the system prompt with the app name in its title; -2, -1
                // and -3 each show their own alert; any other value does nothing.
                int ret = PbFingerPrintManager.getInstance().canFingerprintAuthentication();
                if (1 == ret){
                    PbFingerPrintManager.getInstance().startFingerprintAuthentication(String.format("“%s”的触控ID",getString(R.string.IDS_APP_NAME)), "输入当前手机已有指纹");
                }else if (-2 == ret){//无硬件
                    showAlert("您的手机不支持指纹识别");
                }else if (-1 == ret){//手机屏幕密码未开启
                    showAlert("您的手机设备密码未开启");
                }else if (-3 == ret){//未记录指纹
                    showAlert("您的手机未录入指纹");
                }
            }
        } else if (id == readFileText.getId()) {
            showProtocol();
        } else if (id == readFileText2.getId()) {
            showProtocol();
        }
    }

    /**
     * Records whether the protocol has been accepted. Only setFingerprintChecked writes it, and
     * its value decides whether the next tap clears the box or shows the protocol.
     */
    private boolean fingerprintChecked = false;//指纹登录勾选状态

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores setChecked calls made from code, such as setFingerprintChecked and
        // confirmProtocol, so only a user tap reaches the logic below.
        if (!buttonView.isPressed()) {
            return;
        }
        // The press has already toggled the box. Trace: the box is unchecked and this flag is
        // false; a tap checks the box, this branch calls showProtocol, and
        // setFingerprintChecked(true) then sets the flag. If the flag was true, the tap unchecks
        // the box and this branch clears the flag and resets the button color.
        if(fingerprintChecked){//之前勾选过，直接操作
            setFingerprintChecked(false);
        }else{
            showProtocol();
        }
    }

    private void setFingerprintChecked(boolean isChecked){
        confirmCheckBox.setChecked(isChecked);
        fingerprintChecked = isChecked;
        setBtnColor(isChecked);
    }

    /**
     * Theme color c_6_3 marks the checked state and c_4_18 the unchecked one. Only the look
     * changes: the button stays clickable, and onClick checks the box itself.
     */
    public void setBtnColor(boolean isCheck) {
        if (isCheck) {
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.btn_fingerprint_openup,"c_6_3");
        } else {
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.btn_fingerprint_openup,"c_4_18");
        }
    }

    //生物识别处理
    private void showProtocol(){
        // Type 0 opens the configured URL in a web activity and falls back to the local dialog
        // when the URL is empty. Type 1 always uses the local dialog. Any other type shows
        // nothing, yet the box is still marked accepted below.
        int type = PbTradeConfigJson.getInstance().getBiomAuthProtocolType();
        // 0: 协议网址（为空时显示本地协议），1: 本地协议
        if (type == 0) {
            String url = PbTradeConfigJson.getInstance().getTouchIDProtocolUrl();
            if (!TextUtils.isEmpty(url)) {
                startActivityWithUrl(this, url);
            }else{
                showProtocolDialog();
            }
        }else if (1 == type){
            showProtocolDialog();
        }
        // The box counts as accepted as soon as the protocol is shown, before the user confirms
        // the dialog or comes back from the web page.
        setFingerprintChecked(true);
    }
    public void startActivityWithUrl(Context context, String url) {
        Intent intent = new Intent(context, PbWebViewWithNativeTitleActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed with any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    private void showProtocolDialog(){
        // Stops a second dialog from stacking when the protocol is requested again while one is
        // still showing.
        if (riskDialog != null && riskDialog.isShowing()) {
            return;
        }
        String content = "";
        // protocolText holds the file contents after the first read, so later dialogs reuse that
        // text instead of reading the file again.
        if (!TextUtils.isEmpty(protocolText)) {
            content = protocolText;
        } else {
            content = readProtocolText();
        }

        riskDialog = new PbRiskBookDialog(PbFingerPrintOpenupActivity.this).builder()
                .setTitle("指纹登录协议")
                .setMsg(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", v -> confirmProtocol(v));
        riskDialog.setPosBtnEnable(true);
        riskDialog.show();
    }

    private void confirmProtocol(View v) {
        // A setChecked call made from code is not a press, so onCheckedChanged ignores it;
        // showProtocol has already set fingerprintChecked.
        confirmCheckBox.setChecked(true);
    }

    private String readProtocolText(){
        PbFileService fileService = new PbFileService(this);
        protocolText = fileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeOpenBiomAuthProtocol.txt"));
        // Replaces the 《@》 placeholder in the shared protocol file with the fingerprint term
        // before the text is cached.
        protocolText = protocolText.replaceAll("《@》", "《指纹》");
        return protocolText;
    }

    PbHandler handler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // preHandleMessage gives the base class the first look at each message; a false result
            // stops processing here.
            if (!preHandleMessage(msg)){
                return;
            }
            // authReply defaults to 0 when the key is absent, so messages without it are ignored.
            int reply = bundle.getInt("authReply",0);
            if (reply != 0){
                handleAuthReply(reply);
            }
        }

    };

    private void handleAuthReply(int reply){
        // Only reply 2 is acted on: it opens the password verification screen and closes this one.
        // Other non-zero replies do nothing.
        if (2 == reply) { //密码登录
            Intent intent = new Intent(this, PbFingerprintPasswordVerityActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds a single-button alert that cannot be cancelled or dismissed by touching outside it;
     * its confirm listener performs no action.
     */
    private void showAlert(String content){
        new PbAlertDialog(this)
                .builder()
                .setTitle("提示")
                .setMsg(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
}
