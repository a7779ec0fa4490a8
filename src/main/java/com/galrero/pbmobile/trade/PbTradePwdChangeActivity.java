/*
 * Runs a screen for changing a trade account password. The user picks one of the password types
 * listed in the trade configuration, types three entries on an in-app security keyboard, and
 * submits the old and new values encrypted in one trade request. onPreCreated runs initAll, which
 * loads the service, intent extras and type list, before it builds any views, because the title,
 * selector and labels all read that list. The plain text of each entry lives in oldPwd, newPwd and
 * confirmPwd, which the keyboard callbacks update, while the EditTexts show only masked
 * characters. The reply arrives on messageHandler, and a 20-second timer ends the wait if no reply
 * comes.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradePwdChangeActivity extends PbBaseActivity implements View.OnClickListener {

    /**
     * One configured password type: its display name, the flag sent as field "167", and a label
     * and hint for each of the three inputs. A new instance has typeFlag "0" and empty texts.
     */
    private class PbPasswordTypeConfig {
        String typeFlag = "0";
        String typeName = "";
        String oldLabel = "";
        String oldHint = "";
        String newLabel = "";
        String newHint = "";
        String confirmLabel = "";
        String confirmHint = "";

        public PbPasswordTypeConfig() {
        }
    }

    /**
     * Size in bytes of the output buffer handed to WTEncrypt, and of the byte range read back into
     * the encrypted string.
     */
    private static final int BUFFER_SIZE = 2 * 1024;
    /**
     * "0" marks the only types kept in low-password mode, and the types whose successful change
     * triggers the follow-up calls. It is also the type flag used when no type is selected.
     */
    private static final String FLAG_OFF = "0";
    private static final String FLAG_ON = "1";
    private static final String VALUE_TEN = "10";
    private ImageView backImage;
    private TextView titleView;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView oldPwdLabel;
    private TextView newPwdLabel;
    private TextView confirmPwdLabel;
    private Button changeButton;
    private Dialog loadingDialog;
    private PbSecurityKeyboard securityKeyboard;
    private Timer timeoutTimer;
    private PbHorizontalListView typeListView;
    private PbHLVAdapter typeAdapter;
    /**
     * Filled by loadPasswordConfigs. Its order matches the positions in typeListView, so
     * selectedTypeIndex indexes both.
     */
    private ArrayList<PbPasswordTypeConfig> passwordTypeConfigs;
    private int selectedTypeIndex = 0;
    /**
     * Account id used for encryption, for the change request and for the logout in processLowPwd.
     * It comes from the intent, or from the current account when the intent has none.
     */
    private int loginCid;
    private int loginFlag;
    private PbTradeRequestService tradeRequestService;
    private int requestPageId;
    private int requestSubId;
    private RelativeLayout rootLayout;
    /**
     * Plain text of each entry as typed on the security keyboard. The EditTexts only show masked
     * text, so submitChange reads these fields. resetPwdValues, a type switch and onStop set them
     * back to "".
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;
    /**
     * True when the intent login flag is 1 or 2. It limits the type list to flag "0" types and
     * sends every exit through processLowPwd.
     */
    private boolean lowPwdMode = false;
    private boolean pendingFlag;

    @Override
    protected String getStatisticsTitle() {
        return getPageTitle();
    }

    //强制密码 修改后处理
    public void processLowPwd(){
        PbJYDataManager.getInstance().logoutAccount(loginCid);
        if (PbJYDataManager.getInstance().getCurrentCid() == loginCid){
            PbJYDataManager.getInstance().mIsNeedLoginRefresh=false;
            PbJYDataManager.getInstance().clearCurrentCid();
            ProfitCheckManager.getInstance().clearContractMap();
        }
        Intent intent_back = new Intent();
        intent_back.putExtra("pageId",802002);
        PbUICommand backCommand = new PbUICommand(802002, this, intent_back, true);
        PbUIManager.getInstance().execUICommand(backCommand);
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_mima_change_activity);
        // Must run before initView and initTypeList, because the page title, the type selector and
        // the labels all depend on passwordTypeConfigs.
        initAll();
        initView();
        initTypeList();
        updatePasswordLabels();
        PbActivityUtils.screenSecureForActivity(this,true);
        initViewColors();
    }

    /**
     * Applies theme colors by color key to the header, to the three input rows with their dividers
     * and hint colors, and to the submit button.
     */
    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.update_layout, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_change_pwd_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_title_down, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_pwd_top, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_mima_old, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.tv_mima_old, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.edit_mima_old, "c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this ,R.id.edit_mima_old, "c_1_27");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_old_pwd, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_mima, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.tv_mima, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.edit_mima, "c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this ,R.id.edit_mima, "c_1_27");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_new_pwd, "c_4_14");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_mima2, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.tv_mima2, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.edit_mima2, "c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this ,R.id.edit_mima2, "c_1_27");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_new_pwd2, "c_4_14");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this ,R.id.btn_trade_mima_change, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_trade_mima_change, "c_6_3");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets messageHandler on PbJYDataManager while the page is resumed, which is how the reply
        // to the change request reaches this page. onPause sets it back to null.
        PbJYDataManager.getInstance().setHandler(messageHandler);
        // Keeps the system keyboard hidden on resume, so entries come only from the security
        // keyboard.
        hideSoftInputMethod(newPwdEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the global clear-password setting is "1" (any case) and the app is
        // reported as not in the foreground. It then wipes the displayed text and the stored
        // entries and closes the security keyboard, so nothing typed survives while the app is in
        // the background.
        String show = PbGlobalData.getInstance().getNeedClearPwd();
        if (!TextUtils.isEmpty(show) && show.equalsIgnoreCase(FLAG_ON)) {
            if (!PbActivityUtils.isForeground(null)) {
                if (oldPwdEdit != null) {
                    oldPwdEdit.setText("");
                }
                if (newPwdEdit != null) {
                    newPwdEdit.setText("");
                }
                if (confirmPwdEdit != null) {
                    confirmPwdEdit.setText("");
                }
                oldPwd="";
                newPwd="";
                confirmPwd="";
                if (securityKeyboard != null) {
                    securityKeyboard.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog and cancels the timeout timer before teardown, so a pending
        // timeout does not try to show a dialog for this page.
        closeCircleProgress();
        super.onDestroy();
    }

    private void initView() {
        backImage = findViewById(R.id.img_public_head_left_back);
        backImage.setImageResource(R.drawable.pb_my_setting_back_selector);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        titleView = findViewById(R.id.tv_public_head_middle_name);
        String title = getPageTitle();
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        oldPwdLabel = findViewById(R.id.tv_mima_old);
        newPwdLabel = findViewById(R.id.tv_mima);
        confirmPwdLabel = findViewById(R.id.tv_mima2);

        oldPwdEdit = findViewById(R.id.edit_mima_old);
        newPwdEdit = findViewById(R.id.edit_mima);
        confirmPwdEdit = findViewById(R.id.edit_mima2);
        // Each field shows every character as ● and keeps its length. See
        // AsteriskPasswordTransformationMethod.
        oldPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        newPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        confirmPwdEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        // These touch listeners take the place of normal focus handling. Each one binds the shared
        // security keyboard to its field and to that field's stored value.
        oldPwdEdit.setOnTouchListener(oldPwdTouchListener);
        newPwdEdit.setOnTouchListener(newPwdTouchListener);
        confirmPwdEdit.setOnTouchListener(confirmPwdTouchListener);
        changeButton = findViewById(R.id.btn_trade_mima_change);
        changeButton.setOnClickListener(this);
    }

    private void initTypeList(){
        typeListView = findViewById(R.id.hlv_listview);
        // Hides the type selector when there are zero or one configured types. With exactly one
        // type, getPageTitle puts its name in the title instead.
        if (passwordTypeConfigs.size() <= 1) {
            typeListView.setVisibility(View.GONE);
        } else {
            typeListView.setVisibility(View.VISIBLE);
        }
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (PbPasswordTypeConfig bean : passwordTypeConfigs) {
            stringArrayList.add(bean.typeName);
        }
        // The adapter is built from the type names in config order, so a clicked position maps
        // straight to an index into passwordTypeConfigs.
        typeAdapter = new PbHLVAdapter(this, stringArrayList, typeListView, stringArrayList.size());
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the highlight before switching. setSelectedType then clears the inputs
                // only if the position actually changed.
                typeAdapter.setSeclection(position);
                typeAdapter.notifyDataSetChanged();

                setSelectedType(position);

            }
        });
    }

    /**
     * Returns the generic title unless exactly one type is configured and it has a name. In that
     * case the title is the name followed by "修改", so a single type named "A" gives "A修改".
     */
    private String getPageTitle() {
        String title = this.getString(R.string.IDS_MiMaXiuGai);
        if ((passwordTypeConfigs != null) && (passwordTypeConfigs.size() == 1)) {
            PbPasswordTypeConfig typeBean = getSelectedTypeConfig();
            if (typeBean != null && !TextUtils.isEmpty(typeBean.typeName)) {
                title = typeBean.typeName + "修改";
            }
        }
        return title;
    }

    /**
     * Does nothing when no type matches selectedTypeIndex, for example when the list is empty. The
     * layout's own labels and hints then stay in place.
     */
    private void updatePasswordLabels() {
        PbPasswordTypeConfig typeBean = getSelectedTypeConfig();
        if (typeBean != null) {
            oldPwdLabel.setText(typeBean.oldLabel);
            newPwdLabel.setText(typeBean.newLabel);
            confirmPwdLabel.setText(typeBean.confirmLabel);

            oldPwdEdit.setHint(typeBean.oldHint);
            newPwdEdit.setHint(typeBean.newHint);
            confirmPwdEdit.setHint(typeBean.confirmHint);
        }
    }

    /**
     * Returns null when the list is missing or selectedTypeIndex is past its end. Callers then
     * skip relabeling or fall back to FLAG_OFF.
     */
    private PbPasswordTypeConfig getSelectedTypeConfig() {
        PbPasswordTypeConfig typeBean = null;
        if ((passwordTypeConfigs != null) && (selectedTypeIndex < passwordTypeConfigs.size())) {
            typeBean = passwordTypeConfigs.get(selectedTypeIndex);
        }
        return typeBean;
    }

    private void initAll() {
        // Page id 802004 serves as both the page id and the sub id of the change request.
        // mBaseHandler shares the same handler that receives replies.
        mPagerId = 802004;
        requestPageId = mPagerId;
        requestSubId = mPagerId;
        mBaseHandler = messageHandler;

        initRequestService();
        // readIntentExtras must come before loadPasswordConfigs, because the type filter depends
        // on lowPwdMode.
        readIntentExtras();
        loadPasswordConfigs();
        resetPwdValues();
    }

    private void initRequestService() {
        PbModuleObject tradeModule = new PbModuleObject();
        // Looks up the trade module by name and casts its module object to the service used for
        // WTRequest and WTEncrypt.
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        tradeRequestService = (PbTradeRequestService) tradeModule.mModuleObj;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Integer.MAX_VALUE means the intent supplied no cid, and the current account's cid is
        // used instead.
        int cidValue = intent.getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", Integer.MAX_VALUE);
        if (cidValue == Integer.MAX_VALUE) {
            loginCid = PbJYDataManager.getInstance().getCurrentCid();
        }else {
            loginCid = cidValue;
        }
        loginFlag = intent.getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_FLAG", 0);
        if ((loginFlag == 1) || (loginFlag == 2)) {
            lowPwdMode = true;
        } else {
            lowPwdMode = false;
        }
    }

    /**
     * Builds the type list from the configured array. Each row needs "type", "input1", "input2"
     * and "input3" strings, and the first two comma parts of each, as returned by PbSTD.GetValue,
     * must be non-empty. A row that fails any check is dropped whole. A complete row whose flag is
     * "1" is kept in normal mode but skipped in low-password mode.
     */
    private void loadPasswordConfigs() {
        passwordTypeConfigs = new ArrayList<>();
        JSONArray configArray = PbTradeConfigJson.getInstance().getModifyPwdArray();
        if (configArray != null && configArray.size() != 0) {
            for (int i = 0; i < configArray.size(); i++) {
                JSONObject rowObject = (JSONObject) configArray.get(i);
                if (rowObject != null) {
                    PbPasswordTypeConfig typeBean = new PbPasswordTypeConfig();
                    String typeString = rowObject.getAsString("type");

                    if (!TextUtils.isEmpty(typeString)) {
                        // 解析类型配置
                        String typeName = PbSTD.GetValue(typeString, 1, ',');
                        String typeFlag = PbSTD.GetValue(typeString, 2, ',');
                        // The checks are nested, so a typeBean joins the list only after all four
                        // pairs pass. A partly filled bean is discarded.
                        if (!typeName.isEmpty() && !typeFlag.isEmpty()) {
                            typeBean.typeName = typeName;
                            typeBean.typeFlag = typeFlag;

                            String oldString = rowObject.getAsString("input1");

                            String oldLabel = PbSTD.GetValue(oldString, 1, ',');
                            String oldHint = PbSTD.GetValue(oldString, 2, ',');
                            if (!oldLabel.isEmpty() && !oldHint.isEmpty()) {
                                typeBean.oldLabel = oldLabel;
                                typeBean.oldHint = oldHint;

                                String newString = rowObject.getAsString("input2");
                                String newLabel = PbSTD.GetValue(newString, 1, ',');
                                String newHint = PbSTD.GetValue(newString, 2, ',');
                                if (!newLabel.isEmpty() && !newHint.isEmpty()) {
                                    typeBean.newLabel = newLabel;
                                    typeBean.newHint = newHint;

                                    String confirmString = rowObject.getAsString("input3");
                                    String confirmLabel = PbSTD.GetValue(confirmString, 1, ',');
                                    String confirmHint = PbSTD.GetValue(confirmString, 2, ',');
                                    if (!confirmLabel.isEmpty() && !confirmHint.isEmpty()) {
                                        typeBean.confirmLabel = confirmLabel;
                                        typeBean.confirmHint = confirmHint;
                                        // In low-password mode only flag "0" types can be chosen.
                                        // In normal mode every complete row is kept.
                                        if (lowPwdMode) {
                                            if (typeBean.typeFlag.equals(FLAG_OFF)) {
                                                passwordTypeConfigs.add(typeBean);
                                            }
                                        } else {
                                            passwordTypeConfigs.add(typeBean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            exitPage();
        } else if (id == R.id.btn_trade_mima_change) {
            submitChange();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to exitPage, so low-password mode still logs out
        // instead of just closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * In low-password mode, leaving runs processLowPwd, which logs out and opens page 802002.
     * Otherwise the activity just finishes.
     */
    private void exitPage() {
        if (lowPwdMode) {
            processLowPwd();
        } else {
            finish();
        }

    }

    private void setSelectedType(int position) {
        // Picking the current type again does nothing, so typed entries survive, and a position
        // past the end of the list is ignored. On a real switch, the visible text and the stored
        // values are both cleared before the labels change.
        if (position != selectedTypeIndex) {
            if (position < passwordTypeConfigs.size()) {
                selectedTypeIndex = position;
                clearInputs();
                resetPwdValues();
                updatePasswordLabels();
            }
        }
    }

    /**
     * Reads the stored keyboard values, not the EditTexts. The empty check runs first, then the
     * match check, and either failure shows a dialog and stops. Only old and new are encrypted and
     * sent, as "253" and "166", with the type flag as "167", in function 6023 for loginCid. The
     * loading dialog and its timeout start after the request has been sent.
     */
    private void submitChange() {

        String oldPwdString = oldPwd;
        String newPwdString = newPwd;
        String confirmPwdString = confirmPwd;

        if (checkPasswordsNotEmpty(oldPwdString, newPwdString, confirmPwdString)) {
            if (checkPasswordsMatch(newPwdString, confirmPwdString)) {
                String oldEncrypted = encryptPassword(oldPwdString, loginCid);
                String newEncrypted = encryptPassword(newPwdString, loginCid);
                PbPasswordTypeConfig typeBean = getSelectedTypeConfig();
                // With no selected type, as with an empty config list, flag "0" is sent.
                String typeFlag = (typeBean == null) ? FLAG_OFF : typeBean.typeFlag;
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("253", oldEncrypted);
                jSONObject.put("166", newEncrypted);
                jSONObject.put("167", typeFlag);
                tradeRequestService.WTRequest(requestPageId, requestSubId, loginCid, 6023, jSONObject.toJSONString());
                showCircleProgress(requestPageId, requestSubId, loginCid);
            }
        }
    }

    /**
     * WTEncrypt receives the default-charset bytes of the password and writes into a fresh
     * 2048-byte buffer. The result string is then read from the whole buffer range.
     */
    private String encryptPassword(String pwdString, int cid) {
        byte[] outputs = new byte[BUFFER_SIZE];
        tradeRequestService.WTEncrypt(cid, pwdString.getBytes(), pwdString.getBytes().length, outputs, BUFFER_SIZE);
        String pwdEncrypted = PbSTD.getStringFromBytes(outputs, 0, BUFFER_SIZE);
        return pwdEncrypted;
    }

    /**
     * Returns false and shows a dialog if any entry is null or empty. Confirming clears all three
     * fields and their stored values, so the user starts over.
     */
    private boolean checkPasswordsNotEmpty(String oldPwdString, String newPwdString, String confirmPwdString) {
        boolean result = true;
        if (TextUtils.isEmpty(oldPwdString) || TextUtils.isEmpty(newPwdString) || TextUtils.isEmpty(confirmPwdString)) {
            result = false;
            new PbAlertDialog(this)
                    .builder()
                    .setTitle("提示")
                    .setMsg("密码不能为空,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearInputs();
                            resetPwdValues();
                        }
                    })
                    .show();
        }
        return result;
    }

    /**
     * The comparison is exact and case-sensitive. On a mismatch, confirming clears all three
     * entries, the old one included.
     */
    private boolean checkPasswordsMatch(String newPwdString, String confirmPwdString) {
        boolean result = true;
        if (!newPwdString.equals(confirmPwdString)) {
            result = false;
            new PbAlertDialog(this)
                    .builder()
                    .setTitle("提示")
                    .setMsg("两次输入密码不一致,请重新输入!")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearInputs();
                            resetPwdValues();
                        }
                    })
                    .show();
        }
        return result;
    }

    /**
     * Clears only the visible text. Callers also call resetPwdValues, because the stored values
     * are what gets submitted.
     */
    private void clearInputs() {
        oldPwdEdit.setText("");
        newPwdEdit.setText("");
        confirmPwdEdit.setText("");
    }

    private void resetPwdValues() {
        oldPwd = "";
        newPwd = "";
        confirmPwd = "";
    }

    /**
     * Closes any earlier dialog and timer first, so repeated submits leave one dialog and one
     * timer. The dialog belongs to the activity on top of PbActivityStack. After 20000 ms the
     * TimerTask, which runs on the Timer's own thread, posts its UI work through messageHandler.
     */
    public void showCircleProgress(final int pageId, final int subId, final int cid) {
        closeCircleProgress();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            TextView textTip = (TextView) loadingDialog.findViewById(R.id.loading_text);
            textTip.setText("密码修改中，请稍后......");
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            public void run() {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Times out: cancels the timer, closes the dialog and reports the timeout.
                        // In low-password mode, confirming that message leaves the page.
                        timeoutTimer.cancel();
                        closeCircleProgress();
                        showMessageDialog("修改密码超时");
                    }

                });
            }
        }, 20000);
    }

    /**
     * Ignores messages with no bundle or that preHandleMessage rejects. Only what 1000, with jData
     * present, module 90002 and function 6023, counts as the change reply. Field "1" is read as an
     * int: a negative value is an error whose text is field "2", and anything else is success.
     */
    PbHandler messageHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            if (!preHandleMessage(msg))
                return;

            int moduleId = bundle.getInt("moduleId");
            int cid = bundle.getInt("reservId");
            int functionId = bundle.getInt("functionNO");
            int size = bundle.getInt("size");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            if (msg.what == 1000) {
                int requestNo = bundle.getInt("requestNO");
                if (jData == null) {
                    return;
                }
                int errorNo = PbSTD.StringToInt(jData.getAsString("1"));
                // The loading dialog closes only for the matching reply, so other traffic leaves
                // it up until the reply or the timeout.
                if ((moduleId == 90002) && (functionId == 6023)){
                    closeCircleProgress();
                    if (errorNo < 0) {
                        String errorMsg = (String) jData.get("2");
                        if (errorMsg != null){
                            showMessageDialog(errorMsg);
                        }
                    } else {
                        PbPasswordTypeConfig typeBean = getSelectedTypeConfig();
                        String typeFlag = (typeBean == null) ? FLAG_OFF : typeBean.typeFlag;
                        // Looks up the type selected when the reply arrives. For a flag "0" type,
                        // success also calls changeTJDPwd and sends request 6408 for the cid in
                        // the reply, before the success dialog.
                        if (typeFlag.equals(FLAG_OFF)){
                            PbBindAccountManager.getInstance().changeTJDPwd();
                            PbTradeController.getInstance().WTRequest(-1, -1, cid, 6408, "");
                        }
                        // The success dialog cannot be dismissed by back or an outside touch. Its
                        // button leaves through exitPage, which in low-password mode also logs
                        // out.
                        new PbAlertDialog(PbTradePwdChangeActivity.this)
                                .builder()
                                .setTitle("提示")
                                .setMsg("密码修改成功")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        exitPage();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    };

    /**
     * Returns true, so the EditText consumes each touch event and its own input handling does not
     * run. The keyboard is created once, registered with the no-screen-record utility, and shared
     * by all three fields. Every touch event rebinds it to this field, seeds it with oldPwd and
     * shows it, and each key press writes the keyboard's value back to oldPwd.
     */
    private View.OnTouchListener oldPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            oldPwdEdit.requestFocus();

            hideSoftInputMethod(oldPwdEdit);
            if (securityKeyboard == null) {
                securityKeyboard = new PbSecurityKeyboard(PbTradePwdChangeActivity.this).build();
                PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
            }
            securityKeyboard.setEditText(oldPwdEdit).setVariableInitValue(oldPwd).setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                @Override
                public void onKeyDown(String value) {
                    oldPwd = value;
                }
            });
            securityKeyboard.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            return true;
        }
    };

    /**
     * Same pattern as the old-password listener, bound to newPwdEdit and writing to newPwd.
     */
    private View.OnTouchListener newPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            newPwdEdit.requestFocus();

            hideSoftInputMethod(newPwdEdit);
            if (securityKeyboard == null) {
                securityKeyboard = new PbSecurityKeyboard(PbTradePwdChangeActivity.this).build();
                PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
            }
            securityKeyboard.setEditText(newPwdEdit).setVariableInitValue(newPwd).setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                @Override
                public void onKeyDown(String value) {
                    newPwd = value;
                }
            });
            securityKeyboard.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            return true;
        }
    };

    /**
     * Same pattern, bound to confirmPwdEdit and writing to confirmPwd.
     */
    private View.OnTouchListener confirmPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            confirmPwdEdit.requestFocus();

            hideSoftInputMethod(confirmPwdEdit);
            if (securityKeyboard == null) {
                securityKeyboard = new PbSecurityKeyboard(PbTradePwdChangeActivity.this).build();
                PbPopNoRecordUtil.instance().noScreenRecord(securityKeyboard);
            }
            securityKeyboard.setEditText(confirmPwdEdit).setVariableInitValue(confirmPwd).setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                @Override
                public void onKeyDown(String value) {
                    confirmPwd = value;
                }
            });
            securityKeyboard.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            return true;
        }
    };

    /**
     * A non-cancelable message dialog. Confirming leaves the page only in low-password mode; in
     * normal mode the user stays and can try again.
     */
    private void showMessageDialog(String msg) {
        new PbAlertDialog(PbTradePwdChangeActivity.this)
                .builder()
                .setTitle("提示")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lowPwdMode){
                            exitPage();
                        }
                    }
                })
                .show();
    }

    /**
     * Cancels and dismisses the dialog, then nulls it so the next showCircleProgress builds a new
     * one. The timer is cancelled whether or not a dialog was showing, and a cancelled Timer
     * cannot be reused, so every submit creates a new one.
     */
    public void closeCircleProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Hides the system keyboard for the field's window, but only when the input manager reports
     * itself active.
     */
    public void hideSysSoftInputMethod(EditText edit) {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Also sets the window's soft input mode to always hidden, then turns off show-on-focus for
     * the field by reflection. API 16 and up use setShowSoftInputOnFocus, and 14–15 use
     * setSoftInputShownOnFocus. Below 14, or when the method is not found, the input type becomes
     * TYPE_NULL. Other reflection failures are only printed.
     */
    public void hideSoftInputMethod(EditText edit) {
        hideSysSoftInputMethod(edit);
        Window window = this.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edit, false);
            } catch (NoSuchMethodException e) {
                edit.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Masks a password field by wrapping the source text, so the display shows the same number of
     * characters as were typed.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new AsteriskPasswordTransformationMethod.PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {

            private CharSequence source;

            public PasswordCharSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() {
                return this.source.length();
            }

            @Override
            public char charAt(int i) {
                // Every position shows ● whatever the source character is.
                return '●';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return this.source.subSequence(start, end);
            }
        }
    }

}
