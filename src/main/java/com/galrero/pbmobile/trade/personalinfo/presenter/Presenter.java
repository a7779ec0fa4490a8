/*
 * Runs a screen where the user proves their identity and then edits and saves their personal
 * details. onModifyBtnClicked opens a data-bound dialog that fills a fresh VerifyBean.
 * onPersonalInfoConfirmedClicked checks the input and hands it to a background check against the
 * stored PersonalInfoBean. onSaveClicked sends the edited fields as trade request 20009, and
 * onDataAllReturn handles the reply. Every step switches the three observable flags in
 * personalDataManager.editeable. Those flags are the state the UI and this presenter share.
 * onModifyBtnClicked must run before the confirm handler, which reads verifyBean, and
 * setOnSaveClickedListener must run before onSaveClicked.
 */
package com.galrero.pbmobile.trade.personalinfo.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbPersonalInfoVerifyNameIdBinding;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean;
import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;

import net.minidev.json.JSONObject;

public class Presenter implements OnHandlerMsgListener {

    private final Activity activity;
    /**
     * Built once in the constructor and reused, so each new dialog layout replaces the previous
     * content.
     */
    private final Dialog dialog;
    private final int moduleId;
    private final int sessionId;
    private final int accountId;
    private final PbTradeRequestService tradeRequestService;
    /**
     * Replaced on every onModifyBtnClicked, so input typed into an earlier dialog is dropped.
     */
    private VerifyBean verifyBean;
    private final PersonalDataManager personalDataManager;
    /**
     * Static, so every Presenter instance sends its background work to the same shared pool.
     */
    private static final ExecutorService executorService = PbPublicExecutorServices.getPubService();
    private OnSaveClicked saveClickedListener;

    public Presenter(Activity activity, PersonalDataManager manager, PbTradeRequestService tradeRequestService, int moduleId, int sessionId, int accountId){
        this.activity = activity;
        // The dialog uses the ConfirmDialog style, and its title bar is turned off before any
        // content is set.
        dialog = new Dialog(activity, R.style.ConfirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        personalDataManager = manager;
        this.tradeRequestService = tradeRequestService;
        this.moduleId = moduleId;
        this.sessionId = sessionId;
        this.accountId = accountId;
    }

    public void onModifyBtnClicked() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated detached from any parent, and the dialog then takes its root
        // view.
        PbPersonalInfoVerifyNameIdBinding dataBinding = DataBindingUtil.inflate(inflater, R.layout.pb_personal_info_verify_name_id, null, false);
        verifyBean = new VerifyBean();
        dataBinding.setIdcardinfo(verifyBean);
        // The layout reaches back into this presenter, for example to call
        // onPersonalInfoConfirmedClicked.
        dataBinding.setPresenter(this);
        dialog.setContentView(dataBinding.getRoot());
        dialog.setCancelable(true);
        // The back key closes the dialog, but a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onPreProcessMsg(JSONObject pJSONObj, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        return true;
    }

    public void onPause() {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void onPersonalInfoConfirmedClicked(){
        String idcardNumber = verifyBean.idCardNum.get();
        // An empty name or ID number only shows a toast. Any number shorter than 18 characters is
        // rejected, so a 17-digit entry fails and an 18-digit one passes.
        if(TextUtils.isEmpty(verifyBean.idCardName.get()) || TextUtils.isEmpty(idcardNumber)){
            Toast.makeText(activity, "请输入姓名和身份证", Toast.LENGTH_SHORT).show();
        }else if(idcardNumber.length() < 18){
            Toast.makeText(activity, "请输入正确的身份证", Toast.LENGTH_SHORT).show();
        }else{
            // The three flags are all cleared before the async check starts, so the modify button
            // cannot be pressed again while the check is running.
            dialog.dismiss();
            Toast.makeText(activity, "正在验证", Toast.LENGTH_SHORT).show();
            personalDataManager.editeable.isInEditingMode.set(false);
            personalDataManager.editeable.isModifyBtnClickable.set(false);
            personalDataManager.editeable.isEditable.set(false);
            executorService.execute(() -> verifyIdentity(idcardNumber));
        }
    }

    /**
     * Runs on the executor after a one-second pause. An interrupt is only logged, and the check
     * still goes ahead. The toast is posted through runOnUiThread because this code is off the UI
     * thread.
     */
    private void verifyIdentity(String idcardNumber) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The name is compared against the stored data too. Empty names were already turned away
        // before this point.
        if(!verifyBean.idCardName.get().equals(personalDataManager.personalData.idCardName)
                || !idcardNumber.equals(personalDataManager.personalData.idCardNumber)) {
            activity.runOnUiThread(this::showVerifyFailedToast);
            // A mismatch turns the modify button back on and keeps editing off.
            personalDataManager.editeable.isModifyBtnClickable.set(true);
            personalDataManager.editeable.isEditable.set(false);
            personalDataManager.editeable.isInEditingMode.set(false);
        }else{
            // A match switches to editing mode and disables the modify button until the save
            // completes.
            personalDataManager.editeable.isModifyBtnClickable.set(false);
            personalDataManager.editeable.isEditable.set(true);
            personalDataManager.editeable.isInEditingMode.set(true);
        }
    }

    private void showVerifyFailedToast() {
        Toast.makeText(activity, "身份信息验证失败", Toast.LENGTH_SHORT).show();
    }

    public void onBackPressed() {
        activity.onBackPressed();
    }

    /**
     * The listener is called without a null check, so it must be set beforehand. The keyboard is
     * closed using the decor view's window token, and the send happens in the background.
     */
    public void onSaveClicked(View view) {
        personalDataManager.editeable.isInEditingMode.set(true);
        personalDataManager.editeable.isEditable.set(false);
        saveClickedListener.onSaveClicked();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
        executorService.execute(this::submitPersonalInfo);
    }

    /**
     * Builds the request from the current personal data. The observable fields are read with
     * get(), while the ID type and number are plain fields. The keys are numeric strings.
     */
    private void submitPersonalInfo(){
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject body = new JSONObject();
        PersonalInfoBean bean = personalDataManager.personalData;
        body.put("929", bean.address.get());
        body.put("930", bean.postCode.get());
        body.put("414", bean.tel.get());
        body.put("281", bean.cellNumber.get());
        body.put("920", bean.email.get());
        body.put("407", bean.idCardType);
        body.put("310", bean.idCardNumber);
        String requestBody = body.toJSONString();
        try {
            // Escaping '%' and '+' first means decode turns them back into a literal '%' and '+'.
            // They are not read as escape sequences or spaces.
            requestBody = URLDecoder.decode(requestBody.replace("%", "%25").replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The flags are reset after any return value. Only -1 also triggers the failure path on
        // the UI thread.
        int ret = tradeRequestService.WTRequest(moduleId, sessionId, accountId, 20009, requestBody);
        personalDataManager.editeable.isModifyBtnClickable.set(true);
        personalDataManager.editeable.isEditable.set(false);
        personalDataManager.editeable.isInEditingMode.set(false);
        if(ret == -1) {
            activity.runOnUiThread(this::onUpdateFailed);
        }
    }

    /**
     * After the failure toast, request 6032 is sent. It is the same request releaseSession uses,
     * but here accountId is not checked.
     */
    private void onUpdateFailed(){
        Toast.makeText(activity, "修改用户信息失败", Toast.LENGTH_SHORT).show();
        tradeRequestService.WTRequest(moduleId, sessionId, accountId, 6032, "");
    }

    @Override
    public void onDataPush(JSONObject pJSONObj, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onDataRepReturn(JSONObject pJSONObj, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onDataTimeOut(JSONObject pJSONObj, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {

    }

    /**
     * Only acts on a reply for module 90002, function 20009. Here the moduleId parameter shadows
     * the field of the same name. A negative owner shows the failure toast, and any other value
     * shows the success toast. Either way the session is released and the modify button is turned
     * back on.
     */
    @Override
    public void onDataAllReturn(JSONObject pJSONObj, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {
        if(moduleId != 90002)
            return;

        if(funcNo != 20009)
            return;

        if(owner < 0){
            Toast.makeText(activity, "修改信息失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "修改完成", Toast.LENGTH_SHORT).show();
        }
        releaseSession();
        personalDataManager.editeable.isEditable.set(false);
        personalDataManager.editeable.isInEditingMode.set(false);
        personalDataManager.editeable.isModifyBtnClickable.set(true);
    }

    /**
     * An accountId of -1 skips the release request entirely.
     */
    private void releaseSession(){
        if(accountId == -1)
            return;
        //释放个人信息修改查询通道
        tradeRequestService.WTRequest(moduleId, sessionId, accountId, 6032, "");
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jsonObject, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject pJSONObj, int moduleId, int cid, int funcNo, int errorCode, int requestNo, int owner) {

    }

    public void setOnSaveClickedListener(OnSaveClicked onSaveClicked) {
        this.saveClickedListener = onSaveClicked;
    }

    public interface OnSaveClicked{
        void onSaveClicked();
    }

}
