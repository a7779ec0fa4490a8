/*
 * Runs the bank-to-futures transfer page. It inflates the form and groups the account's bank cards
 * by bank code into bank and currency choices. It sends transfer, balance, transfer-flow and
 * transferable-funds requests through PbJYDataManager. Replies arrive at messageHandler, which
 * checks each reply's request number against the one kept in requestNOs before it touches the UI,
 * so replies to older requests are dropped. Each blocking request shows one progress dialog and
 * starts a 20-second timer, and a matching reply or that timer closes the dialog. The current
 * card's password flags decide which password rows updateBankView shows and which passwords
 * processTransfer and the balance query demand.
 */
package com.galrero.pbmobile.trade.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.trade.PbTradeBankInfo;
import com.galrero.pbkit.trade.PbTradeBankItem;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.keyboard.PbSecurityKeyboard;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbPopNoRecordUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * @Description: 账户互转-银转期
 */

public class PbBankToTradeFragment extends PbBaseThemeFragment implements View.OnClickListener
{

    /**
     * One secure keyboard popup, built on the first touch of any of the three inputs and then
     * shared. Each touch points it at the touched field and binds its state listener again.
     */
    private PbSecurityKeyboard keyboard;
    private EditText focusedEditText; // 当前获取焦点的EditText
    private int scrollOffset; //滑动偏移量
    private int originalScrollY; // 原始位置Y

    protected View mView;

    /**
     * 资金密码EditText
     */
    protected PbEditText mPbEdit_ZJMM;

    /**
     * 银行密码EditText
     */
    protected PbEditText mPbEdit_YHMM;

    /**
     * 资金密码所在的布局
     */
    protected PbRelativeLayout mPbRl_zjmm;

    /**
     * 银行密码所在的布局
     */
    protected PbRelativeLayout mPbRl_yhmm;

    /**
     * 银行键选择View
     */
    protected PbRelativeLayout mPbRl_select_bank;
    /**
     * 币种选择View
     */
    protected PbRelativeLayout mPbRl_select_money;

    /**
     * 资金密码View
     */
    protected PbThemeView mLine_ZJMM;

    /**
     * 银行密码View
     */
    protected PbThemeView mLine_YHMM;
    /**
     * 确认转账按钮
     */
    protected PbButton mPbBtn_Confirm;

    /**
     * TradeTime TextView
     */
    protected PbTextView mPbTv_transferTime;

    /**
     * 银行名称
     */
    protected PbTextView mPbTv_BankName;

    /**
     * 银行账号
     */
    protected PbTextView mPbTv_BankAccount;

    /**
     * 币种
     */
    protected PbTextView mPbTv_BiZhong;
    /**
     * 银行可转资金Title
     */
    protected PbTextView mPbTv_KZZJTitle;

    /**
     * 转入金额/转出金额Title
     */
    protected PbTextView mPbTv_ZZTitle;

    /**
     * 银行可转资金值
     */
    protected PbTextView mPbTv_KZZJ;

    /**
     * 查询余额View
     */
    protected PbTextView mPbTv_ChaXunYE;

    /**
     * AlertDialog 提示框
     **/
    private PbAlertDialog alertDialog;

    /**
     * EditText 转账金额
     */
    protected PbEditText mPbEdit_ZhuanRuJinE;

    /**
     * 布局LinearLayout
     */
    protected PbLinearlayout mPbLL_transfer;

    /*查询余额窗口*/
    private PbTradeQueryYEWindow queryYEWindow;
//银行名称的列表
    protected ArrayList<PbTradeBankInfo> mBankArray;		// array<PbTradeBankInfo>

    /**
     * The card currently selected. Its account, bank code, currency code and password flags feed
     * every request and updateBankView. initData sets an empty item so that updateBankView can
     * read it before any bank data arrives.
     */
    protected PbTradeBankItem mCurrentBankItem;

    /**
     * Request numbers returned by PbJYDataManager, one slot per kind: 0 bank list, 1
     * bank-to-futures transfer, 2 balance query, 3 transfer flow, 4 futures-to-bank transfer, 5
     * transferable funds. messageHandler compares a reply's requestNO with its slot, so only the
     * latest request of each kind is handled. Slot 0 is stored, but the bank-list reply is matched
     * by function number alone.
     */
    private int[] requestNOs;

    /**
     * The pending 20-second timeout timer, or null. startTimeoutTimer replaces it and
     * cancelTimeoutTimer clears it.
     */
    private Timer timeoutTimer;
    /**
     * Code posted by the timeout task. Being negative, it cannot equal the 1000, 1002 or 1003
     * codes handled in the same switch.
     */
    private static final int MSG_TIMEOUT = -1;

    /**
     * Loading dialog. closeProgress sets it to null after closing a showing dialog, so most calls
     * to showProgress build a fresh one.
     */
    private Dialog progressDialog;

    /**
     * Bank password as last reported by the secure keyboard callback, not read from the EditText.
     * It is passed to the balance and transfer requests.
     */
    protected String mPasswordYH = "";

    /**
     * Fund password, filled the same way through the keyboard callback of the fund password field.
     */
    protected String mPasswordZJ = "";

    /**
     * Amount text, copied from the amount field when a transfer is sent.
     */
    protected String mAccountZZ = "";

    /**
     * Index into mBankArray of the chosen bank. rebuildBankList keeps this index, so a rebuilt
     * list reselects the same position.
     */
    private int selectedBankIndex = 0;

    /**
     * Index into the chosen bank's card list. It goes back to 0 whenever another bank is chosen.
     */
    private int selectedCurrencyIndex = 0;

    /**
     * Recreated on every tap of the bank or currency row.
     */
    private PbBottomTargetListDialog bankListDialog;

    private PbSheetDialogSelectAdapter sheetAdapter;

    /**
     * Bank display names in the same order as mBankArray, so a position tapped in the dialog is
     * also an mBankArray index.
     */
    private ArrayList<String> bankNames;

    /**
     * Currency names for the chosen bank. Cards without a currency code are left out, so a
     * position here can differ from the card index; onCurrencySelected maps it back.
     */
    private ArrayList<String> currencyNames;

    // 银转期密码标志
    protected int mPwdFlagTransferYZQ = 0;
    // 期转银密码标志
    protected int mPwdFlagTransferQZY = 0;

    /**
     * Password flag for the balance query, parsed from the card's mYECXMMBZ. onQueryBalanceClick
     * reads it to decide whether to open the password window first.
     */
    private int balanceQueryPwdFlag = 0;

    /**
     * Assigned from the chosen PbTradeBankInfo's mBankList reference, so it is the same list
     * object held in mBankArray.
     */
    protected ArrayList<PbTradeBankItem> mCurrentSelectBankList;// 当前选择的银行卡币种列表

    /**
     * Limits requestBankInfo to one bank-list request per second. The bank-list reply sets it back
     * to 0, so the next call may ask again at once.
     */
    long lastBankRequestTime = 0;    // 最后一次查询银行信息的时间

    /**
     * Receives the replies the data manager routes to this page; onResume and onHiddenChanged
     * register it. preHandleMessage can stop handling first. Otherwise the module, function and
     * request numbers in the bundle pick one branch.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            int moduleid, requestNo, functionNO;
            Bundle revMsg = msg.getData();
            // The base class filters messages first. A false result drops the message before any
            // field is read.
            if(!preHandleMessage(msg)){
                return;
            }
            // Payload of the reply. Every branch checks it for null before reading fields.
            JSONObject jData = (JSONObject) revMsg.get("jData");
            moduleid = revMsg.getInt("moduleId");
            functionNO = revMsg.getInt("functionNO");
            revMsg.getInt("reservId");
            revMsg.getInt("status");
            requestNo = revMsg.getInt("requestNO");
            switch(msg.what) {
                // Code 1000 is a normal reply. Within module 90002, each function number is paired
                // with its requestNOs slot.
                case 1000://查询完成
                {
                    // Bank-list reply. The throttle time is cleared whatever the outcome, even
                    // when the payload is null.
                    if(moduleid == 90002 && 6200 == functionNO){
                        lastBankRequestTime = 0;
                        if(jData == null) {
                            showMessage("请求返回数据失败！");
                            return;
                        }

                        // Field "1" is the return code and a negative value means failure. Field
                        // "2" then supplies the message, and an empty one is replaced by a local
                        // text.
                        int ret = PbSTD.StringToInt(jData.getAsString("1"));
                        // A negative code shows the message. Otherwise the card list cached on the
                        // trade data is regrouped, then the labels and password rows are redrawn.
                        if (ret < 0) {
                            String title = (String) jData.get("2");
                            if(TextUtils.isEmpty(title)) {
                                title = "查询银行信息失败！";
                            }
                            showMessage(title);
                        }else{
                            //重建数据
                            rebuildBankList();
                            //显示数据
                            updateBankView();
                        }
                    }else if(moduleid == 90002) {
                        //银转期转账
                        if(6202 == functionNO && requestNOs[1] == requestNo) {
                            // Bank-to-futures transfer reply for the latest request. The progress
                            // dialog and timer are closed first, so no exit path below leaves a
                            // spinner or a pending timeout.
                            closeProgress();
                            cancelTimeoutTimer();
                            if (jData == null) {
                                String title="请求返回数据失败！";
                                showMessage(title);
                                return;
                            }

                            int ret = PbSTD.StringToInt(jData.getAsString("1"));
                            if (ret < 0) {
                                String title = (String) jData.get("2");
                                if(TextUtils.isEmpty(title)) {
                                    title = "转账失败！";
                                }
                                showMessage(title);
                            }else{
                                // Success empties the amount and both password fields and their
                                // stored strings, so the next transfer must be entered again.
                                clearPasswordInputs();
                                // The first data record's field 200 is shown as the serial number.
                                // Without it, a generic submitted note is shown.
                                JSONArray data = (JSONArray) jData.get("data");
                                String orderid = "";
                                if (data != null && data.size() > 0) {
                                    JSONObject jojb = (JSONObject) data.get(0);
                                    if(jojb != null){
                                        orderid = jojb.getAsString("200");
                                    }
                                }
                                if(!TextUtils.isEmpty(orderid)) {
                                    String message = String.format("请求已提交，请到当日流水中查看[流水号：%s]", orderid);
                                    showMessage(message);
                                }else {
                                    showMessage("请求已提交，请到当日流水查看");
                                }
                            }
                        }
                        //期转银转账
                        else if(6201 == functionNO && requestNOs[4] == requestNo) {
                            // Futures-to-bank reply. It is handled like the bank-to-futures one,
                            // except that success also calls requestZJ to refresh the transferable
                            // amount.
                            closeProgress();
                            cancelTimeoutTimer();
                            if (jData == null) {
                                String title="请求返回数据失败！";
                                showMessage(title);
                                return;
                            }

                            int ret = PbSTD.StringToInt(jData.getAsString("1"));
                            if (ret < 0) {
                                String title = (String) jData.get("2");
                                if(TextUtils.isEmpty(title)) {
                                    title = "转账失败！";
                                }
                                showMessage(title);
                            }else{
                                clearPasswordInputs();
                                // The funds request stores its number in slot 5, and its reply
                                // comes back through the 6012 branch below.
                                requestZJ();
                                JSONArray data = (JSONArray) jData.get("data");
                                String orderid = "";
                                if (data != null && data.size() > 0) {
                                    JSONObject jojb = (JSONObject) data.get(0);
                                    if(jojb != null){
                                        orderid = jojb.getAsString("200");
                                    }
                                }
                                if(!TextUtils.isEmpty(orderid)) {
                                    String message = String.format("请求已提交，请到当日流水中查看[流水号：%s]", orderid);
                                    showMessage(message);
                                }else {
                                    showMessage("请求已提交，请到当日流水查看");
                                }
                            }
                        }
                        //查询余额返回
                        else if(6203 == functionNO && requestNOs[2] == requestNo) {
                            // Balance-query reply. Only the first data record is passed on, to
                            // handleTransferResult, which shows either a serial number or the
                            // amount in field 224.
                            closeProgress();
                            cancelTimeoutTimer();
                            if (jData == null) {
                                showMessage("请求返回数据失败！");
                                return;
                            }
                            int ret = PbSTD.StringToInt(jData.getAsString("1"));
                            if (ret < 0) {
                                String title = (String) jData.get("2");
                                if(TextUtils.isEmpty(title)) {
                                    title = "查询余额失败！";
                                }
                                showMessage(title);
                            }else{
                                JSONArray data = (JSONArray) jData.get("data");
                                if (data != null && data.size() > 0) {
                                    JSONObject jojb = (JSONObject) data.get(0);
                                    handleTransferResult(jojb);
                                }
                            }
                        }
                        //转账流水查询
                        else if(6205 == functionNO && requestNOs[3] == requestNo) {
                            // Transfer-flow reply. Every failure here still tells the user the
                            // request went in and points to the day's flow list.
                            closeProgress();
                            cancelTimeoutTimer();

                            if (jData == null) {
                                showMessage("请求已提交，请到当日流水中查看");
                                return;
                            }

                            int ret = PbSTD.StringToInt(jData.getAsString("1"));
                            if (ret < 0) {
                                String title = (String) jData.get("2");
                                if(TextUtils.isEmpty(title)) {
                                    title = "";
                                }
                                // With an empty server message only the suffix remains. A server
                                // text "X" gives "X 查询流水失败，请到当日流水中查看".
                                title += " 查询流水失败，请到当日流水中查看";
                                showMessage(title);
                            }else{
                                JSONArray data = (JSONArray) jData.get("data");
                                if (data != null && data.size() > 0) {
                                    JSONObject jojb = (JSONObject) data.get(0);
                                    handleBalanceResult(jojb);
                                } else {
                                    String title = "请求已提交，请到当日流水中查看";
                                    showMessage(title);
                                }
                            }
                        }
                        //查询银行可转资金返回
                        else if(6012 == functionNO && requestNOs[5] == requestNo) {
                            // Transferable-funds reply. A null payload is dropped without a
                            // message, and a failure shows field "2" as it is.
                            closeProgress();
                            cancelTimeoutTimer();
                            if (jData == null) {
                                return;
                            }
                            int ret = PbSTD.StringToInt(jData.getAsString("1"));
                            if (ret < 0) {
                                String title = (String) jData.get("2");
                                showMessage(title);
                            }else{
                                JSONArray data = (JSONArray) jData.get("data");
                                if (data != null && data.size() > 0) {
                                    JSONObject jojb = (JSONObject) data.get(0);
                                    // updateKZZJ writes field 95 into the transferable-funds
                                    // label.
                                    updateKZZJ(jojb);
                                }
                            }
                        }
                    }
                    break;
                }
                // Code 1002 with function 6012 is handled only when this object is a
                // PbTradeToBankFragment. A failed return code is ignored here without a message.
                case 1002://查询银行可转资金返回
                    if (moduleid == 90002 && 6012 == functionNO
                            && PbBankToTradeFragment.this instanceof PbTradeToBankFragment) {
                        if (jData == null){
                            return;
                        }

                        int ret = PbSTD.StringToInt(jData.getAsString("1"));
                        if (ret >= 0) {
                            JSONArray data = (JSONArray) jData.get("data");
                            if (data != null && data.size() > 0) {
                                JSONObject jojb = (JSONObject) data.get(0);
                                updateKZZJ(jojb);
                            }
                        }
                    }
                    break;
                // Code 1003 is the data manager's timeout. Only functions 6202 and 6203 close the
                // progress here; other requests still wait for the local 20-second timer.
                case 1003://请求超时
                    if(moduleid == 90002)
                    {
                        if (6202 == functionNO || 6203 == functionNO)
                        {
                            closeProgress();
                            cancelTimeoutTimer();
                            showMessage("请求超时，请稍后再试！");
                        }
                    }
                    break;
                // Posted by startTimeoutTimer's task. The progress dialog closes but the request
                // number stays in its slot, so a late reply is still handled.
                case MSG_TIMEOUT:
                    closeProgress();
                    showMessage("请求超时，请稍后再试！");
                    break;
            }
        }
    };

    /**
     * Page id written to mPagerId in initView. Subclasses can override it.
     */
    protected int getPageId() {
        return 802020;
    }

    @Override
    public View initView() {
        // Inflates the layout, sets the page id, installs messageHandler as mBaseHandler, then
        // binds the views. onResume later gives mBaseHandler to the data manager, so this
        // assignment must come first.
        mView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_transfer_bank_fragment, null);
        mPagerId = getPageId();	// 设置页面ID

        mBaseHandler = messageHandler;
        initViews();

        return mView;
    }

    @Override
    public void initData() {
        // Collections and an empty current item are created here. updateBankView, rebuildBankList
        // and the selection handlers dereference them without null checks.
        super.initData();

        // Six slots, indexes 0 to 5, as listed on the field.
        requestNOs = new int[6];
        mBankArray = new ArrayList<>();
        bankNames = new ArrayList<>();
        currencyNames = new ArrayList<>();
        mCurrentBankItem = new PbTradeBankItem();
        mPasswordYH = "";
        mPasswordZJ = "";
    }

    /**
     * Looks up every view and wires the click handlers. It then builds the three inputs before
     * initBankView, which sets the hint on the amount field those setup calls look up.
     */
    private void initViews() {
        mPbRl_select_bank = (PbRelativeLayout) mView
                .findViewById(R.id.rlayout_select_bank);
        mPbRl_select_bank.setOnClickListener(this);

        mPbRl_select_money = (PbRelativeLayout) mView
                .findViewById(R.id.rlayout_select_bizhong);
        mPbRl_select_money.setOnClickListener(this);

        mPbRl_zjmm = (PbRelativeLayout) mView
                .findViewById(R.id.rlayout_zijin_mima);

        mPbRl_yhmm = (PbRelativeLayout) mView
                .findViewById(R.id.rlayout_yinhang_mima);

        mLine_ZJMM = (PbThemeView) mView
                .findViewById(R.id.line_zjmm);
        mLine_YHMM = (PbThemeView) mView
                .findViewById(R.id.line_yhmm);

        mPbBtn_Confirm = (PbButton) mView
                .findViewById(R.id.btn_confirm_transfer);

        mPbTv_transferTime = (PbTextView) mView.findViewById(R.id.tv_transfer_time);
        mPbTv_BankName = (PbTextView) mView.findViewById(R.id.tv_select_bank_value);
        mPbTv_BankAccount = (PbTextView) mView.findViewById(R.id.tv_select_bank_value1);
        mPbTv_BiZhong = (PbTextView) mView.findViewById(R.id.tv_select_money_value);
        mPbTv_KZZJTitle = (PbTextView) mView.findViewById(R.id.tv_kzzj_title);
        mPbTv_ZZTitle = (PbTextView) mView.findViewById(R.id.tv_transfer_money_title);
        mPbTv_KZZJ = (PbTextView) mView.findViewById(R.id.tv_kzzj_value);
        // Placeholder until a transferable-funds or balance reply fills the label.
        mPbTv_KZZJ.setText("----");
        mPbTv_ChaXunYE = (PbTextView) mView.findViewById(R.id.tv_chaxun_yu_e);
        mPbTv_ChaXunYE.setOnClickListener(this);
        mPbLL_transfer = (PbLinearlayout) mView.findViewById(R.id.llayout_transfer);
        // Tapping empty form space posts resetScrollRunnable, which undoes any scrolling done for
        // the keyboard.
        mPbLL_transfer.setOnClickListener(layoutClickListener);    // 为布局添加点击事件
        // Saved as the position that resetScrollRunnable scrolls back to.
        originalScrollY = mPbLL_transfer.getTop();

        setupTransferAmountInput();
        setupFundPasswordInput();
        setupBankPasswordInput();
        initBankView();
    }

    /**
     * Clears the amount field and both password fields, together with the password strings the
     * keyboard filled. Each field is null-checked first.
     */
    private void clearPasswordInputs() {
        if (this.mPbEdit_ZhuanRuJinE != null) {
            this.mPbEdit_ZhuanRuJinE.setText("");
        }
        if (this.mPbEdit_ZJMM != null) {
            this.mPbEdit_ZJMM.setText("");
            this.mPasswordZJ = "";
        }
        if (this.mPbEdit_YHMM != null) {
            this.mPbEdit_YHMM.setText("");
            this.mPasswordYH = "";
        }
    }

    /**
     * Amount field. Its text watcher does nothing, and a touch sends input to the secure keyboard
     * instead of the system keyboard.
     */
    private void setupTransferAmountInput() {
        this.mPbEdit_ZhuanRuJinE = (PbEditText) this.mView.findViewById(R.id.pb_et_zhuan_ru_jin_e);
        this.mPbEdit_ZhuanRuJinE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.mPbEdit_ZhuanRuJinE.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Acts only when the finger lifts. Returning true consumes every touch event, so
                // the EditText's own touch handling does not run.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_ZhuanRuJinE.requestFocus();
                    disableSoftInput(mPbEdit_ZhuanRuJinE);
                    // Builds the shared keyboard once and passes it to
                    // PbPopNoRecordUtil.noScreenRecord.
                    if (keyboard == null) {
                        keyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(keyboard);
                    }
                    // resetKeyboard is called only on this path, and no key listener is set. The
                    // amount is therefore read later from the field's own text.
                    keyboard.resetKeyboard();
                    bindKeyboardListener(keyboard);
                    keyboard.setEditText(mPbEdit_ZhuanRuJinE);
                    // Shown anchored at the bottom of the transfer layout.
                    keyboard.showAtLocation((View) mView.findViewById(R.id.llayout_transfer),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Fund password field. Touch routing is the same, but the keyboard is put in password mode,
     * seeded with mPasswordZJ, and reports each key press back into mPasswordZJ.
     */
    private void setupFundPasswordInput() {
        this.mPbEdit_ZJMM = (PbEditText) this.mView.findViewById(R.id.pb_et_zjmm);
        this.mPbEdit_ZJMM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.mPbEdit_ZJMM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_ZJMM.requestFocus();
                    disableSoftInput(mPbEdit_ZJMM);
                    if (keyboard == null) {
                        keyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(keyboard);
                    }
                    bindKeyboardListener(keyboard);
                    // The onKeyDown callback is the only place mPasswordZJ is filled from typing.
                    // For that reason clearPasswordInputs and onStop reset the string as well as
                    // the EditText.
                    keyboard.setEditText(mPbEdit_ZJMM).
                            setIsPasswordType(true)
                            .setPasswordVisibility(false).setVariableInitValue(mPasswordZJ).
                            setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String password) {
                                    mPasswordZJ = password;
                                }
                            });

                    keyboard.showAtLocation((View) mView.findViewById(R.id.llayout_transfer),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }


    /**
     * Bank password field. It is wired like the fund password field but stores into mPasswordYH.
     */
    private void setupBankPasswordInput() {
        this.mPbEdit_YHMM = (PbEditText) this.mView.findViewById(R.id.pb_et_yhmm);
        this.mPbEdit_YHMM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.mPbEdit_YHMM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPbEdit_YHMM.requestFocus();
                    disableSoftInput(mPbEdit_YHMM);
                    if (keyboard == null) {
                        keyboard = new PbSecurityKeyboard(mActivity).build();
                        PbPopNoRecordUtil.instance().noScreenRecord(keyboard);
                    }
                    bindKeyboardListener(keyboard);
                    keyboard.setEditText(mPbEdit_YHMM).
                            setIsPasswordType(true)
                            .setPasswordVisibility(false).setVariableInitValue(mPasswordYH).
                            setOnKeyDownListener(new PbSecurityKeyboard.IOnKeyDownListener() {
                                @Override
                                public void onKeyDown(String password) {
                                    mPasswordYH = password;
                                }
                            });
                    keyboard.showAtLocation((View) mView.findViewById(R.id.llayout_transfer),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });

    }
    //键盘弹出后监听软键盘状态,策略是记录焦点EditText，并在键盘设置状态值的时候更新焦点EditText，处理焦点为键盘返回时，
    //键盘设置状态和记录焦点EditText对应情况
    private void bindKeyboardListener(PopupWindow keyboard) {
        // Does nothing unless a PbSecurityKeyboard is passed in. The listener forwards show and
        // hide events, with the keyboard's focused EditText, to onKeyboardStateChanged.
        if(keyboard == null || messageHandler == null || !(keyboard instanceof PbSecurityKeyboard)){
            return;
        }
        final PbSecurityKeyboard keyboardWindow = (PbSecurityKeyboard)keyboard;
        keyboardWindow.setOnStateChangedListener(new PbSecurityKeyboard.StateChangedListener() {
            @Override
            public void onStateChanged(boolean state, EditText focusBlock) {
                onKeyboardStateChanged(state, focusBlock, keyboardWindow);
            }
        });
    }

    /**
     * LinearLayout的点击事件
     */
    private View.OnClickListener layoutClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delegates to onLayoutClick, which schedules the scroll reset.
            onLayoutClick(v);
        }
    };

    //点击布局时发送复原View
    private void onLayoutClick(View v){
        // Posted through the handler rather than run directly. It puts the form back to
        // originalScrollY.
        messageHandler.post(resetScrollRunnable);
    }

    private void onKeyboardStateChanged(boolean state, EditText focusBlock, PopupWindow keyboard) {
        // On show, a new offset is computed, any pending reset from an earlier hide is cancelled,
        // and the scroll is posted. On hide, the reset waits 100 ms, so a show that arrives in
        // that gap cancels it and switching fields does not bounce the form.
        if(state){
            //如果是输入框，需要获取输入框位置，计算偏移量并应用偏移量，处理弹出键盘输入框遮挡逻辑
            scrollOffset = computeScrollOffset(keyboard, focusBlock);
            messageHandler.removeCallbacks(resetScrollRunnable);
            messageHandler.post(scrollRunnable);
        }else{
            //键盘隐藏后延时恢复原有位置
            messageHandler.postDelayed(resetScrollRunnable,100);
        }
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls the form's content up by scrollOffset pixels.
            mPbLL_transfer.scrollTo(0,scrollOffset);
        }
    };
    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing focusedEditText makes the next keyboard show compute a new offset instead
            // of reusing the old one.
            scrollOffset = 0;
            focusedEditText = null;
            mPbLL_transfer.scrollTo(0,originalScrollY);
        }
    };

    /**
     * Returns the scroll that keeps the focused field above the keyboard. Example with dheight
     * 120: layout height 1200, header 100, keyboard 600, status bar 60, field top 700, field
     * height 80 and offset 0 give becover 760 - 780 = -20, so the result is 140. With field top
     * 500, becover is 180, which exceeds 120, so the result is 0.
     */
    private int computeScrollOffset (PopupWindow keyboard, EditText focusBlock){
        // For the same field or no field, the current offset is kept, so repeated show events do
        // not add up.
        if(focusedEditText == focusBlock || focusBlock == null ){//焦点没变的情况下，沿用原偏移量
            return scrollOffset;
        }
        // 新焦点
        if(focusBlock!= focusedEditText){
            focusedEditText = focusBlock; //更新焦点控件
        }

        final int layoutHeaderHeight = mPbLL_transfer.getHeight();
        View keyboardView = keyboard.getContentView(); //获取键盘view
        // measure(0, 0) passes UNSPECIFIED specs and yields the keyboard's natural height before
        // it is laid out.
        keyboardView.measure(0, 0); //计算键盘view高
        final int keyboardViewHeight = keyboardView.getMeasuredHeight();
        //输入框位置
        final int[] location = new int[2];
        // Adding scrollOffset removes the scroll already applied, giving the field's screen
        // position as if the form were not scrolled.
        focusBlock.getLocationOnScreen(location); //获取输入框L位置
        //当前滑动y
        final int currentScrollY = location[1]+scrollOffset;
        //输入框高度
        final int focusBlockHeight = focusBlock.getHeight();

        int topHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
        int statusBarHeight = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false,false).getStatusBarHeight();

        // becover estimates the gap between the field's bottom and the keyboard's top. A positive
        // value means the field clears the keyboard.
        int becover = layoutHeaderHeight + topHeight - keyboardViewHeight + statusBarHeight - (currentScrollY + focusBlockHeight);
        int dheight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);

        // A gap of at most one item height still scrolls by one item height. Overlap or contact
        // scrolls by the overlap plus one item height. A larger gap needs no scroll.
        if(becover>0&&becover<=dheight){
            return dheight;
        }else if(becover<=0){
            return dheight-becover;
        }
        return 0;
    }

    /**
     * 禁用软键盘的弹出
     * @param editText
     */
    private void disableSoftInput(EditText editText){

        // Hides any open system keyboard, keeps the window from showing it, then stops this field
        // from asking for it on focus.
        hideSoftInput(editText);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String methodName = null;
        int currentApiVersion = Build.VERSION.SDK_INT;
        // API 16 and up use setShowSoftInputOnFocus, and 14 to 15 use setSoftInputShownOnFocus,
        // both invoked by reflection with false. Older versions, or a missing method, fall back to
        // TYPE_NULL input. Other reflection failures are only printed.
        if (currentApiVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentApiVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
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

    private void hideSoftInput(EditText editText) {
        InputMethodManager imm =
                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager reports it is active.
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is used by showMessage, showProgress, the keyboard and the dialogs, so it is
        // stored as soon as the fragment attaches.
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isHidden()){
            // Only a visible fragment registers its handler and reloads. setHandler runs before
            // requestBankInfo, so this page's handler is registered when the request goes out.
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestBankInfo();
            updateBankView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the global clear-password setting equals "1" (case-insensitive) and the app is not
        // in the foreground, these are cleared: both password fields, the stored strings and the
        // balance window's password. The keyboard is also dismissed.
        String cleapwd = PbGlobalData.getInstance().getNeedClearPwd();
        if(!TextUtils.isEmpty(cleapwd) && cleapwd.equalsIgnoreCase("1") &&
                !PbActivityUtils.isForeground(null)) {
            if(mPbEdit_YHMM != null) {
                mPbEdit_YHMM.setText("");
            }
            if(mPbEdit_ZJMM != null) {
                mPbEdit_ZJMM.setText("");
            }
            mPasswordYH = "";
            mPasswordZJ = "";

            if(keyboard != null) {
                keyboard.dismiss();
            }
            if(queryYEWindow != null) {
                queryYEWindow.clearPwdEdit();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same registration and refresh as onResume, for when a hidden fragment is shown again.
        if (!hidden){
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            requestBankInfo();
            updateBankView();
        }
    }

    @Override
    public void onClick(View v) {
        // Both selector rows open a new bottom list dialog. The names list and the current label
        // text go to the adapter, and the callback receives the tapped position.
        if(v.getId() == R.id.rlayout_select_bank){
            bankListDialog = new PbBottomTargetListDialog(mActivity);
            sheetAdapter = new PbSheetDialogSelectAdapter(mActivity, bankNames, mPbTv_BankName.getText());
            bankListDialog.setContent(sheetAdapter);
            bankListDialog.setTitle("银行:");
            bankListDialog.setDialogCallback(bankDialogCallback);
            bankListDialog.show();
        }else if(v.getId() == R.id.rlayout_select_bizhong){
            bankListDialog = new PbBottomTargetListDialog(mActivity);
            sheetAdapter = new PbSheetDialogSelectAdapter(mActivity, currencyNames, mPbTv_BiZhong.getText());
            bankListDialog.setContent(sheetAdapter);
            bankListDialog.setDialogCallback(currencyDialogCallback);
            bankListDialog.setTitle("币种:");
            bankListDialog.show();
        }else if(v.getId() == R.id.tv_chaxun_yu_e){
            onQueryBalanceClick();
        }
    }

    /*响应查询余额事件*/
    private void onQueryBalanceClick(){

        // The bank index must point into mBankArray. With no banks loaded, this check always
        // fails.
        if(selectedBankIndex < 0 || selectedBankIndex >= mBankArray.size()){
            String title = "银行信息错误!";
            showMessage(title);
            return;
        }

        boolean isShowQueryYEUI = false;

        // Opens the password window when a needed password is empty or its row is hidden, because
        // a hidden row gives the user no way to type it. Flags 0, 2, 3 and unknown values query
        // directly.
        switch (balanceQueryPwdFlag){
            case 4://4： 需资金密码
                if(TextUtils.isEmpty(mPasswordZJ) ||
                        mPbRl_zjmm.getVisibility() != View.VISIBLE){
                    isShowQueryYEUI = true;
                }
                break;
            case 5://5： 需银行密码
                if(TextUtils.isEmpty(mPasswordYH) ||
                        mPbRl_yhmm.getVisibility() != View.VISIBLE){
                    isShowQueryYEUI = true;
                }
                break;
            case 1://1： 需期货密码
            case 6://6： 需资金和银行密码
                if(TextUtils.isEmpty(mPasswordYH) ||
                        mPbRl_yhmm.getVisibility() != View.VISIBLE ||
                        TextUtils.isEmpty(mPasswordZJ) ||
                        mPbRl_zjmm.getVisibility() != View.VISIBLE){
                    isShowQueryYEUI = true;
                }
                break;
            case 0://0： 不需密码
            case 2://2： 不需密码，调用即返回
            case 3://3： 查询全部余额
            default:
                break;
        }

        if(isShowQueryYEUI){
            showQueryYEWindow();
            return;
        }

        if(!wtPrehandleTradeConnected()) {
            return;
        }

        // Sends the balance query with the current card and stored passwords. The returned number
        // goes into slot 2, so the 6203 branch accepts only this reply.
        requestNOs[2] = PbJYDataManager.getInstance().Request_YHYE(
                mOwner, 	// 接收数据的窗口ID
                mReceiver,
                -1,	// 请求ID
                mCurrentBankItem.mZJZH,
                mCurrentBankItem.mYHBM,
                mCurrentBankItem.mYHZH,
                mPasswordYH,
                mPasswordZJ,
                mCurrentBankItem.mHBDM,
                mCurrentBankItem.mYHFZXDM
        );
        String hint = "正在请求，请等待...";
        showProgress(hint);
        startTimeoutTimer();
    }

    /**
     * Reuses one window. Before each show it receives the current card and the confirm listener.
     */
    private void showQueryYEWindow() {
        if(queryYEWindow == null) {
            queryYEWindow = new PbTradeQueryYEWindow(mActivity);
        }
        queryYEWindow.setBankInfo(mCurrentBankItem);
        queryYEWindow.setConfirmListener(queryYEConfirmListener);
        queryYEWindow.showWindow(getContext(), mView);
    }

    /*查询余额界面确认按钮点击事件*/
    PbTradeQueryYEWindow.QueryYEConfirmInterface queryYEConfirmListener = new PbTradeQueryYEWindow.QueryYEConfirmInterface() {
        @Override
        public void onConfirm(String passw1, String passw2,PbTradeBankItem item) {
            // The passwords typed in the window serve this one request only; they are not stored
            // in mPasswordYH or mPasswordZJ.
            if(queryYEWindow != null) {
                queryYEWindow.dismissWindow();
            }
            if(item == null)
            {
                return;
            }
            String pw1,pw2;
            pw1 = passw1;
            pw2 = passw2;
            if(!wtPrehandleTradeConnected()) {
                return;
            }
            // Same balance request as onQueryBalanceClick, but it uses the window's item and
            // passwords.
            requestNOs[2] = PbJYDataManager.getInstance().Request_YHYE(
                    mOwner, 	// 接收数据的窗口ID
                    mReceiver,
                    -1,	// 请求ID
                    item.mZJZH,
                    item.mYHBM,
                    item.mYHZH,
                    pw1,
                    pw2,
                    item.mHBDM,
                    item.mYHFZXDM
            );

            String hint = "正在请求，请等待...";
            showProgress(hint);
            startTimeoutTimer();
        }

        @Override
        public void onCancel() {
            /*点击取消按钮事件*/
        }
    };


    /**
     * Asks for the flow record of orderID and stores the number in slot 3. The 6205 branch passes
     * the reply to handleBalanceResult.
     */
    private void requestTransferFlow(String orderID){
        if(!wtPrehandleTradeConnected()) {
            return;
        }

        requestNOs[3] = PbJYDataManager.getInstance().Request_ZZLS(
                mOwner, 	// 接收数据的窗口ID
                mReceiver,
                -1,	// 请求ID
                orderID
        );

        String hint = "正在请求，请等待...";
        showProgress(hint);
        startTimeoutTimer();
    }

    /** 处理转账*/
    protected void processTransfer(boolean yzq) {
        // Checks run in order: bank index, amount, passwords for this direction's flag, then the
        // trade connection. Any failure shows a message or returns before a request is sent.
        if(selectedBankIndex < 0 || selectedBankIndex >= mBankArray.size()){
            String title = "银行信息错误!";
            showMessage(title);
            return;
        }

        mAccountZZ = mPbEdit_ZhuanRuJinE.getText().toString();
        if(TextUtils.isEmpty(mAccountZZ)){
            String message = "转账金额不能为空，请重新输入！";
            showMessage(message);
            return;
        }
        // yzq true selects the bank-to-futures flag and false selects the futures-to-bank flag.
        int pwdFlag = 0;
        if(yzq) {
            pwdFlag = mPwdFlagTransferYZQ;
        }
        else {
            pwdFlag = mPwdFlagTransferQZY;
        }

        switch (pwdFlag){
            case 4:	// 4：需要资金密码
                // A missing password blocks the transfer only when its row is visible. A hidden
                // row lets an empty string through.
                if(TextUtils.isEmpty(mPasswordZJ) &&
                        mPbRl_zjmm.getVisibility() == View.VISIBLE ){
                    String message = "资金密码不能为空，请重新输入！";
                    showMessage(message);
                    return;
                }
                break;
            case 5:	// 5：需要银行密码
                if(TextUtils.isEmpty(mPasswordYH) &&
                        mPbRl_yhmm.getVisibility() == View.VISIBLE ){
                    String message = "银行密码不能为空，请重新输入！";
                    showMessage(message);
                    return;
                }
                break;
            case 1:												// 1：期货密码
            case 6:													// 6：资金、银行密码
                if(TextUtils.isEmpty(mPasswordZJ) &&
                        mPbRl_zjmm.getVisibility() == View.VISIBLE){
                    String message = "资金密码不能为空，请重新输入！";
                    showMessage(message);
                    return;
                }
                if(TextUtils.isEmpty(mPasswordYH) &&
                        mPbRl_yhmm.getVisibility() == View.VISIBLE){
                    String message = "银行密码不能为空，请重新输入！";
                    showMessage(message);
                    return;
                }
                break;
            case 0:	// 0:不需要密码
            case 2:	// 2：不需要密码，调用即返回
            case 3:	// 3：查询全部余额
            default:
                break;
        }

        if(!wtPrehandleTradeConnected()) {
            return;
        }

        // The request number goes into slot 1 or 4, matching the 6202 or 6201 reply branch.
        if(yzq) {
            requestNOs[1] = PbJYDataManager.getInstance().Request_YZZZ_YZQ(
                    mOwner,
                    mReceiver,
                    -1,	// 请求ID,
                    mCurrentBankItem.mZJZH,
                    mCurrentBankItem.mYHBM,
                    mCurrentBankItem.mYHZH,
                    mPasswordYH,
                    mPasswordZJ,
                    mCurrentBankItem.mHBDM,
                    mAccountZZ,
                    mCurrentBankItem.mYHFZXDM
            );
        }else{
            requestNOs[4] = PbJYDataManager.getInstance().Request_YZZZ_QZY(
                    mOwner,	// 接收数据的窗口ID,
                    mReceiver,
                    -1,	// 请求ID,
                    mCurrentBankItem.mZJZH,
                    mCurrentBankItem.mYHBM,
                    mCurrentBankItem.mYHZH,
                    mPasswordYH,
                    mPasswordZJ,
                    mCurrentBankItem.mHBDM,
                    mAccountZZ,
                    mCurrentBankItem.mYHFZXDM
            );
        }

        // Blocks the screen until a matching reply or the 20-second timeout closes the dialog.
        String hint = "正在请求，请等待...";
        showProgress(hint);
        startTimeoutTimer();
    }

    /**
     * Switches bank: selects that bank's first card, rebuilds the currency names, reloads the
     * three password flags and refreshes the labels. An out-of-range position is ignored.
     */
    private void onBankSelected(int position) {
        if(mBankArray == null || position < 0 || position >= mBankArray.size()){
            return;
        }
        selectedBankIndex = position;
        // Shares the list object stored in mBankArray; it is not a copy.
        mCurrentSelectBankList = mBankArray.get(position).mBankList;	// 该银行对应的银行卡（即币种）列表
        //默认情况下先选择第一个币种
        selectedCurrencyIndex = 0;
        currencyNames.clear();
        //重建币种列表
        if(mCurrentSelectBankList != null && selectedCurrencyIndex < mCurrentSelectBankList.size()) {
            mCurrentBankItem = mCurrentSelectBankList.get(selectedCurrencyIndex);
            for (int j = 0; j < mCurrentSelectBankList.size(); j++) {
                String name = mCurrentSelectBankList.get(j).mHBDM;
                if (!TextUtils.isEmpty(name)) {
                    name = PbDataTools.getHBNameFromHBDM(name, "");
                    currencyNames.add(name);
                }
            }
        }
        //更新密码标志
        mPwdFlagTransferYZQ = PbSTD.StringToInt(mCurrentBankItem.mYHMMBZ);
        // mYHMMBZ sets the bank-to-futures flag and mZJMMBZ the futures-to-bank flag. A missing
        // card list leaves mCurrentBankItem unchanged, so the flags come from the previous item.
        mPwdFlagTransferQZY = PbSTD.StringToInt(mCurrentBankItem.mZJMMBZ);
        balanceQueryPwdFlag = PbSTD.StringToInt(mCurrentBankItem.mYECXMMBZ);
        //刷新界面
        updateBankView();
    }

    /**
     * Selects a card of the current bank, reloads its password flags and the labels, and for a
     * PbTradeToBankFragment also requests transferable funds. A position with no matching card
     * leaves index at -1 and is ignored.
     */
    private void onCurrencySelected(int position) {
        // The dialog lists only items with a currency code, so map its position back to the card list.
        int index = -1;
        if (mCurrentSelectBankList != null) {
            for (int j = 0, k = 0; j < mCurrentSelectBankList.size(); j++) {
                // k counts only cards with a code, because && skips k++ for empty ones. Codes "A",
                // "", "B" show two names, and position 1 maps to index 2.
                if (!TextUtils.isEmpty(mCurrentSelectBankList.get(j).mHBDM) && k++ == position) {
                    index = j;
                    break;
                }
            }
        }
        position = index;
        if(mCurrentSelectBankList == null || position < 0 || position >= mCurrentSelectBankList.size()){
            return;
        }
        selectedCurrencyIndex = position;
        mCurrentBankItem = mCurrentSelectBankList.get(position);
        //更新密码标志
        mPwdFlagTransferYZQ = PbSTD.StringToInt(mCurrentBankItem.mYHMMBZ);
        mPwdFlagTransferQZY = PbSTD.StringToInt(mCurrentBankItem.mZJMMBZ);
        balanceQueryPwdFlag = PbSTD.StringToInt(mCurrentBankItem.mYECXMMBZ);
        //刷新界面
        updateBankView();

        if(this instanceof PbTradeToBankFragment) {
            requestZJ();
        }
    }


    /**
     * Uses the card list cached on the current trade data when it has entries. Otherwise it
     * requests the list at most once a second, and the 6200 reply rebuilds it.
     */
    protected void requestBankInfo() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null){
            return;
        }

        List<PbTradeBankItem> tempBankList = tradeData.GetYHZH();	// 银行卡号返回数据
        if(tempBankList == null || tempBankList.isEmpty()) {
            long crtTime = System.currentTimeMillis();

            // Example: with the last request at 4500 ms, a call at 5000 ms is skipped and a call
            // at 5600 ms is sent.
            if (lastBankRequestTime == 0 || crtTime - lastBankRequestTime > 1000) {
                requestNOs[0] = PbJYDataManager.getInstance().Request_YHZH(
                        mOwner,
                        mReceiver,
                        tradeData.cid
                );

                lastBankRequestTime = System.currentTimeMillis();
            }
        }else {
            rebuildBankList();
        }
    }

    /**
     * Requests transferable funds for the current card's currency and stores the number in slot 5.
     * The 6012 branch writes the result to the funds label.
     */
    protected void requestZJ(){
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null){
            return;
        }
        if(mCurrentBankItem != null) {
            requestNOs[5] = PbJYDataManager.getInstance().Request_Money(
                    tradeData.cid,
                    mOwner,
                    mReceiver,
                    mCurrentBankItem.mHBDM,
                    "2"
            );
        }
    }

    /*重设银行列表*/
    private void rebuildBankList(){
        // Regroups the flat card list by bank code into mBankArray, copying each card, and
        // rebuilds bankNames and currencyNames. The earlier selection indexes are kept.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null){
            return;
        }

        List<PbTradeBankItem> tempBankList = tradeData.GetYHZH();	// 银行卡号返回数据
        if(tempBankList == null) {
            return;
        }

        int tempSize = tempBankList.size();

        mBankArray.clear();
        bankNames.clear();
        currencyNames.clear();
        // Example: cards with codes X, Y, X give two banks, X with two cards and Y with one, with
        // names in first-seen order. A card with an empty code never matches, so each such card
        // becomes its own bank.
        for (int i = 0; i < tempSize; i++) {
            PbTradeBankItem tempItem = tempBankList.get(i);
            int j = 0;
            for (; j < mBankArray.size(); j++) {
                PbTradeBankInfo tempBankInfo = mBankArray.get(j);
                if (!TextUtils.isEmpty(tempItem.mYHBM) && tempItem.mYHBM
                        .equalsIgnoreCase(tempBankInfo.mYHBM)) {
                    PbTradeBankItem newItem = new PbTradeBankItem();
                    newItem.copy(tempItem);
                    tempBankInfo.mBankList.add(newItem);
                    break;
                }
            }

            // 没找到，则新增银行
            if (j == mBankArray.size()) {
                PbTradeBankInfo tempBankInfo = new PbTradeBankInfo();
                tempBankInfo.mYHBM = tempItem.mYHBM;
                tempBankInfo.mYHMC = tempItem.mYHMC;

                PbTradeBankItem newItem = new PbTradeBankItem();
                newItem.copy(tempItem);
                tempBankInfo.mBankList.add(newItem);

                bankNames.add(tempBankInfo.mYHMC);
                mBankArray.add(tempBankInfo);
            }
        }
        //此处已经得到了银行列表 重设当前选择列表
        if(mBankArray != null && selectedBankIndex < mBankArray.size()) {
            mCurrentSelectBankList = mBankArray.get(selectedBankIndex).mBankList;	// 该银行对应的银行卡（即币种）列表
        }
        if(mCurrentSelectBankList != null && selectedCurrencyIndex < mCurrentSelectBankList.size()) {
            mCurrentBankItem = mCurrentSelectBankList.get(selectedCurrencyIndex);
            for (int j = 0; j < mCurrentSelectBankList.size(); j++) {
                String name = mCurrentSelectBankList.get(j).mHBDM;
                if (!TextUtils.isEmpty(name)) {
                    name = PbDataTools.getHBNameFromHBDM(name, "");
                    currencyNames.add(name);
                }
            }
        }
        //更新密码标志
        mPwdFlagTransferYZQ = PbSTD.StringToInt(mCurrentBankItem.mYHMMBZ);
        // The flags are reloaded from mCurrentBankItem, which still holds the earlier item if the
        // kept indexes did not fit the new lists.
        mPwdFlagTransferQZY = PbSTD.StringToInt(mCurrentBankItem.mZJMMBZ);
        balanceQueryPwdFlag = PbSTD.StringToInt(mCurrentBankItem.mYECXMMBZ);
    }

    /**
     * Handles the transfer-flow record. When field 206 equals "4" and field 224 has a value, that
     * value is trimmed by subZeroAndDot and shown as the transferable amount. Every other case
     * shows the generic submitted note.
     */
    private void handleBalanceResult(JSONObject data){
        if(data == null){
            String title = "请求已提交，请到当日流水中查看";
            showMessage(title);
            return;
        }
        String source = data.getAsString("206");
        if(!TextUtils.isEmpty(source) && String.valueOf('4').equals(source)) {
            String balance = data.getAsString("224");
            if(!TextUtils.isEmpty(balance)) {
                balance = PbSTD.subZeroAndDot(balance);
                mPbTv_KZZJ.setText(balance);
            }else{
                String title = "请求已提交，请到当日流水中查看";
                showMessage(title);
            }
        }else{
            String title = "请求已提交，请到当日流水中查看";
            showMessage(title);
        }
    }

    /**
     * Handles the balance-query record. A serial number in field 200 takes priority and is shown
     * in a message. Otherwise field 224, trimmed, goes into the amount label, or the generic note
     * appears.
     */
    private void handleTransferResult(JSONObject data){
        if(data == null){
            String title = "请求已提交，请到当日流水中查看";
            showMessage(title);
        }else{
            String orderid = data.getAsString("200");
            String bindMsg = data.getAsString("222");
            String balance = data.getAsString("224");
            if(!TextUtils.isEmpty(orderid)) {
                String message = String.format("请求已提交，请到当日流水中查看[流水号：%s]", orderid);
                showMessage(message);
            }else {
                if(!TextUtils.isEmpty(balance)) {
                    balance = PbSTD.subZeroAndDot(balance);
                    mPbTv_KZZJ.setText(balance);
                }else{
                    String title = "请求已提交，请到当日流水中查看";
                    showMessage(title);
                }
            }
        }
    }

    /**
     * Field 95 is trimmed only when non-empty; an empty or missing value is written as it is. A
     * null record leaves the label unchanged.
     */
    private void updateKZZJ(JSONObject data){
        if(data != null) {
            String orderid = data.getAsString("95");
            if (!TextUtils.isEmpty(orderid)) {
                orderid = PbSTD.subZeroAndDot(orderid);
            }
            mPbTv_KZZJ.setText(orderid);
        }
    }

    /** 初始化/更新银行View */
    protected void initBankView() {

        // Sets the bank-to-futures captions and wires the confirm button to processTransfer(true).
        // Subclasses can override this to set other captions and direction.
        mPbTv_ZZTitle.setText(R.string.IDS_ZhuanRuJinE);
        mPbEdit_ZhuanRuJinE.setHint(R.string.IDS_ZhuanRuJinE_Hint);
        mPbTv_KZZJTitle.setText(R.string.IDS_YinHangKeZhuanZiJin);
        mPbTv_ChaXunYE.setVisibility(View.VISIBLE);
        mPbBtn_Confirm.setText(R.string.IDS_QueRenZhuanRu);
        mPbBtn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processTransfer(true);
            }
        });

        // 需要在转账界面显示 设定时间
        PbTradeConfigJson instance = PbTradeConfigJson.getInstance();
        // The transfer time from the trade config is shown only when non-empty. Otherwise the view
        // keeps the visibility it has in the layout.
        String defaultTime = instance.getTransferTime();
        if (!TextUtils.isEmpty(defaultTime)) {
            mPbTv_transferTime.setVisibility(View.VISIBLE);
            mPbTv_transferTime.setText(defaultTime);
        }
    }

    /**
     * Fills the bank name, masked account and currency from mCurrentBankItem, then shows password
     * rows according to mPwdFlagTransferYZQ.
     */
    protected void updateBankView() {

        if(TextUtils.isEmpty(mCurrentBankItem.mYHMC)){
            mPbTv_BankName.setText("无");
            mPbTv_BankAccount.setText("");
        }else{
            mPbTv_BankName.setText(mCurrentBankItem.mYHMC);
        }

        if(TextUtils.isEmpty(mCurrentBankItem.mYHZH)){
            mPbTv_BankAccount.setText("");
        }
        else {
            // An account longer than four characters shows only its last four: "6222001234567890"
            // becomes "(尾号7890)", while "123" stays "(123)".
            int len = mCurrentBankItem.mYHZH.length();
            String bankAcc = "";
            if(len > 4) {
                bankAcc = "(尾号" + mCurrentBankItem.mYHZH.substring(len - 4) + ")";
            }else{
                bankAcc = "(" + mCurrentBankItem.mYHZH + ")";
            }
            mPbTv_BankAccount.setText(bankAcc);
        }

        if(TextUtils.isEmpty(mCurrentBankItem.mHBDM)) {
            mPbTv_BiZhong.setText("无");
        }
        else {
            String bizhong = PbDataTools.getHBNameFromHBDM(mCurrentBankItem.mHBDM, "");
            mPbTv_BiZhong.setText(bizhong);
        }

        // Only the bank-to-futures flag controls the rows here. Flags 2, 3 and unknown values
        // leave the current visibility unchanged.
        switch (mPwdFlagTransferYZQ){
            case 0:	// 0:不需要密码
            case 7:		// 7：不显示界面
                mPbRl_zjmm.setVisibility(View.GONE);
                mPbRl_yhmm.setVisibility(View.GONE);
                mLine_YHMM.setVisibility(View.GONE);
                mLine_ZJMM.setVisibility(View.GONE);
                break;
            case 4:	// 4：需要资金密码
                mPbRl_zjmm.setVisibility(View.VISIBLE);
                mLine_ZJMM.setVisibility(View.VISIBLE);
                mPbRl_yhmm.setVisibility(View.GONE);
                mLine_YHMM.setVisibility(View.GONE);
                break;
            case 5:	// 5：需要银行密码
                mPbRl_zjmm.setVisibility(View.GONE);
                mLine_ZJMM.setVisibility(View.GONE);
                mPbRl_yhmm.setVisibility(View.VISIBLE);
                mLine_YHMM.setVisibility(View.VISIBLE);
                break;
            case 1:		// 1：期货密码
            case 6:		// 6：资金、银行密码
                mPbRl_zjmm.setVisibility(View.VISIBLE);
                mPbRl_yhmm.setVisibility(View.VISIBLE);
                mLine_YHMM.setVisibility(View.VISIBLE);
                mLine_ZJMM.setVisibility(View.VISIBLE);
                break;
            case 2:	// 2：不需要密码，调用即返回
            case 3:	// 3：查询全部余额
            default:
                break;
        }
    }

    /**
     * Skipped when the activity is missing, destroyed or finishing. One dialog is reused, and
     * while it is showing only its text is replaced, so a later message overwrites an earlier one.
     */
    private void showMessage(String msg) {
        if (null == mActivity || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if(alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        if(alertDialog.isShowing()) {
            alertDialog.setMsg(msg);
        }else {
            alertDialog.setTitle("提示").setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    @Override
    public void onThemeChanged() {
        // Reapplies the current theme to the whole inflated view tree.
        PbViewTools.traversalViewTheme((ViewGroup) mView);
    }

    /// <summary>
    /// 请求超时时间计时启动
    /// </summary>
    private void startTimeoutTimer() {
        // The old timer is cancelled first, so only one timeout is pending. The task runs on the
        // Timer's own thread, so it only posts MSG_TIMEOUT to messageHandler, and it cancels its
        // own Timer so that thread ends.
        cancelTimeoutTimer();
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Message msg = new Message();
                msg.what = MSG_TIMEOUT;
                messageHandler.sendMessage(msg);
            }
        }, 20000);
    }

    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // purge removes the cancelled tasks from the timer's queue.
            timeoutTimer.purge();
        }
        timeoutTimer = null;
    }

    protected void showProgress(String hint){
        if(mActivity == null) return;
        // A showing dialog is closed and dropped, so a new one is built with this hint. A dialog
        // that exists but is not showing is reused with its earlier text.
        closeProgress();

        if(progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            if(!TextUtils.isEmpty(hint)){
                TextView loadingText = (TextView) progressDialog.findViewById(R.id.loading_text);
                loadingText.setText(hint);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void closeProgress(){
        // Does nothing when there is no activity or no showing dialog, so every reply branch can
        // call it without checks.
        if(mActivity == null) return;

        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Passes the tapped position in the bank dialog to onBankSelected.
     */
    PbBottomTargetListDialog.DialogcallbackTarget bankDialogCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int which) {
            onBankSelected(which);
        }
    };

    /**
     * Passes the tapped position in the currency dialog to onCurrencySelected, which maps it to a
     * card index.
     */
    PbBottomTargetListDialog.DialogcallbackTarget currencyDialogCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int which) {
            onCurrencySelected(which);
        }
    };

    /**
     * Asks PbTradeReconnectManager about the current connection id. A false result makes each
     * caller return before sending a request.
     */
    protected boolean wtPrehandleTradeConnected() {
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(PbJYDataManager
                .getInstance().getCurrentCid());
    }

}
