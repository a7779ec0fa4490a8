/*
 * Screen for locking and unlocking quantities of a target security: it lists holdings and lock
 * orders, lets the user pick a target, and submits lock ('3') or unlock ('4') orders. onPreCreated
 * builds the views and the trade module, and then onResume or a tab switch sends a 6106 or 6103
 * query. messageHandler turns each reply into zqccList or sdwtList before their adapters refresh.
 * Picking a target from the holding list or the bottom dialog sets selectedIndex and
 * selectedFromZqcc, which the lock and unlock buttons read to choose the list and the submit
 * method. A successful 6105 submit refreshes both lists and clears the selection.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbTradeBDListViewAdapter;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The activity is its own click and radio-group listener, so onClick routes every tapped view by
 * its id and onCheckedChanged switches between the holding tab and the lock-order tab.
 */
public class PbQqBdsdActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Tab codes stored in viewMode; onResume and switchViewMode use them to choose which list to
     * request and which header and list pair to show.
     */
    public static final int VIEW_BDCC = 0;
    public static final int VIEW_BDWT = 1;

    private ImageView backButton;
    private TextView titleView;
    private TextView targetView;
    private TextView canLockAmountView;
    private TextView canUnlockAmountView;
    private EditText amountEdit;
    private View reduceAmountButton;
    private View addAmountButton;
    private Button lockButton;
    private Button unlockButton;
    private RadioGroup modeRadioGroup;
    private RadioButton bdccRadio;
    private RadioButton bdwtRadio;
    private LinearLayout zqccHeaderLayout;
    private LinearLayout sdwtHeaderLayout;
    private ListView zqccListView;
    private ListView sdwtListView;
    private Context context;
    private PbBottomTargetListDialog targetListDialog;
    /**
     * zqccList and sdwtList are handed to their adapters by reference, so every refresh clears and
     * refills these same instances instead of replacing them.
     */
    private ArrayList<JSONObject> zqccList = new ArrayList<JSONObject>();
    private PbTradeBDListViewAdapter zqccAdapter;
    private ArrayList<JSONObject> sdwtList = new ArrayList<JSONObject>();
    private PbTradeBDListViewAdapter sdwtAdapter;
    private PbAlertDialog alertDialog;
    private Dialog progressDialog; //圈圈
    /**
     * Starts on the holding tab, which matches the query onResume sends before any radio change
     * happens.
     */
    private int viewMode = VIEW_BDCC;
    private PbModuleObject moduleObject;
    /**
     * -1 means nothing is selected. Otherwise it indexes zqccList when selectedFromZqcc is true,
     * and targetDatas when it is false.
     */
    private int selectedIndex = -1;
    /** True when selectedIndex was taken from zqccList. */
    private boolean selectedFromZqcc = false;
    private String selectedCode = null;
    private short selectedMarket = 0;
    private PbUser user;
    /**
     * Allocated with five slots in initData; slots 2 and 3 keep the request numbers of the two
     * 6104 queries from queryLockableAmount, so the handler can tell the lock reply from the
     * unlock reply.
     */
    private int requestNos[];
    /**
     * Filled by the 6104 replies and normalized by updateBDKDJJDSL; a slot that is still null
     * leaves its amount view unchanged.
     */
    public String mKDJJDSL[];//0可锁定数量，1可解锁数量
    /**
     * Created in initTitleBar and refilled in place from getQqBiaodiList when the target dialog
     * opens in CTP mode; both the dialog adapter and the positions passed to targetCallback index
     * this list.
     */
    private ArrayList<JSONObject> targetDatas;
    private PbBDCCDialogSelectAdapter targetSelectAdapter;

    /**
     * Receives trade replies once onResume registers it with PbJYDataManager, and it is also set
     * as mBaseHandler. Message 504 shows the offline prompt, and message 1000 carries a reply
     * whose functionNO picks the branch.
     */
    private PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            // Processing continues only when the base class's preHandleMessage returns true;
            // otherwise the message is dropped here.
            boolean isHandledExclusive = preHandleMessage(msg);
            if (!isHandledExclusive) {
                return;
            }

            // jData and functionNO are read before the switch, but the 504 branch uses neither of
            // them.
            JSONObject jData = (JSONObject) bundle.get("jData");
            int functionNO = bundle.getInt("functionNO");
            bundle.getInt("reservId");

            switch (msg.what) {
                case 504:
                    showOfflineDialog();
                    break;
                case 1000:
                    if (jData == null) {
                        return;
                    }
                    // Key "1" of every reply holds the error code; a negative value means failure,
                    // and key "2" then carries the text shown in the dialog.
                    int errorID = PbSTD.StringToInt(jData.getAsString("1"));
                    int requestNO = bundle.getInt("requestNO");
                    // Holding query reply: a missing data array is treated as empty, so the list
                    // is still cleared and redrawn.
                    if (functionNO == 6106) {
                        closeProgress();
                        if (errorID < 0) {
                            String strErrorInfo1 = (String) jData.get("2");

                            PbAlertDialog dialog = new PbAlertDialog(PbQqBdsdActivity.this).builder();
                            dialog.setTitle("提示").setMsg(strErrorInfo1).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else {
                            JSONArray datas = (JSONArray) jData.get("data");
                            if (datas == null) {
                                datas = new JSONArray();
                            }
                            updateBDZQCCListData(datas);
                            updateBDZQCCListView();
                        }
                    } else if (functionNO == 6103) {
                        closeProgress();
                        if (errorID < 0) {
                            String strErrorInfo1 = (String) jData.get("2");
                            PbAlertDialog dialog = new PbAlertDialog(PbQqBdsdActivity.this).builder();
                            dialog.setTitle("提示").setMsg(strErrorInfo1).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else {
                            JSONArray array = (JSONArray) jData.get("data");
                            sdwtList.clear();
                            if (array != null) {
                                int size = array.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject data = (JSONObject) array.get(i);
                                    if (PbDataTools.isFJYWTSDJS(data.getAsString("261"))) {
                                        sdwtList.add(data);
                                    }
                                }
                            }
                            updateBDSDWTListView();
                        }
                    } else if (functionNO == 6105) {
                        closeProgress();
                        if (errorID < 0) {
                            String strErrorInfo1 = (String) jData.get("2");
                            PbAlertDialog dialog = new PbAlertDialog(PbQqBdsdActivity.this).builder();
                            dialog.setTitle("提示").setMsg(strErrorInfo1).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else {
                            JSONArray datas = (JSONArray) jData.get("data");
                            if (datas != null) {
                                final int size = datas.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject dataItem = (JSONObject) datas.get(i);
                                    String info = String.format("委托编号：%s", dataItem.getAsString("65"));
                                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                                }
                            }
                            requestZqccList();
                            requestSdwtList();
                            cleanBDSLCXView();
                        }
                    } else if (functionNO == 6104) {
                        closeProgress();
                        if (errorID < 0) {
                            canLockAmountView.setText("0");
                            canUnlockAmountView.setText("0");
                            return;
                        } else {
                            JSONArray array = (JSONArray) jData.get("data");
                            if (array != null && array.size() > 0) {
                                JSONObject rawdata = (JSONObject) array.get(0);
                                // The request number tells the two 6104 queries apart. The '3'
                                // query fills slot 0 and the '4' query fills slot 1, and only key
                                // "250" of the first data row is used.
                                if (requestNos[2] == requestNO) {
                                    mKDJJDSL[0] = rawdata.getAsString("250");
                                } else if (requestNos[3] == requestNO) {
                                    mKDJJDSL[1] = rawdata.getAsString("250");
                                }

                                updateBDKDJJDSL();
                            }

                        }
                    }
                    break;
            }
        }
    };


    /**
     * Called with the row tapped in the bottom dialog. isCtpMode is evaluated again here, so it
     * has to agree with the value used when the dialog was filled, or the position would index the
     * other list.
     */
    PbBottomTargetListDialog.DialogcallbackTarget targetCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {

        @Override
        public void dialogdo(int position) {
            selectedIndex = position;
            // Dialog rows come from zqccList only outside CTP mode, so this flag records which
            // list selectedIndex points into for the lock and unlock buttons.
            selectedFromZqcc = !isCtpMode();
            if (isCtpMode()) {
                // In CTP mode the record carries no amounts, so two 6104 queries are sent and the
                // handler fills the amount views when they reply.
                queryLockableAmount(position);
            }
            if (isCtpMode()) {
                JSONObject jsonObject = null;
                if (targetDatas != null) {
                    jsonObject = targetDatas.get(position);
                }
                if (jsonObject != null) {
                    if (position >= 0 && position < targetDatas.size()) {
                        String symbol = jsonObject.getAsString("64");
                        targetView.setText(symbol);
                        targetView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
                        selectedCode = jsonObject.getAsString("63");
                        // market is read as a number and narrowed to short; a missing value falls
                        // back to 0.
                        Number marketNum = jsonObject.getAsNumber("market");
                        if (marketNum != null) {
                            selectedMarket = marketNum.shortValue();
                        } else {
                            selectedMarket = 0;
                        }
                        // Clearing the quantity keeps an amount typed for the previous target from
                        // being carried over to the new one.
                        amountEdit.setText("");
                    }
                } else {
                    // Without a record, the view shows the all-targets label and the stored code
                    // and market are reset.
                    targetView.setText(getResources().getString(R.string.IDS_QuanBuBiaoDi));
                    targetView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
                    selectedCode = "";
                    selectedMarket = 0;
                }
            } else {
                // Outside CTP mode the holding row already has the amounts in keys "267" and
                // "268", so no query is needed.
                if (position >= 0 && position < zqccList.size()) {
                    JSONObject data = zqccList.get(position);
                    String targetName = PbTradeBDListViewAdapter.getTargetName(data);
                    String lockAmount = data.getAsString("267");
                    String unlockAmount = data.getAsString("268");
                    targetView.setText(targetName);
                    targetView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
                    canLockAmountView.setText(lockAmount);
                    canUnlockAmountView.setText(unlockAmount);
                    amountEdit.setText("");
                }
            }
        }
    };


    /**
     * Order matters here. The layout must be set before initViews looks up views, initTitleBar
     * inside initViews creates targetDatas, and theme colors are applied only after the views
     * exist. 802208 is the same page id passed to every request below.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_qq_bdsd_activity);
        mPagerId = 802208;
        mBaseHandler = messageHandler;
        context = PbQqBdsdActivity.this;
        alertDialog = new PbAlertDialog(this).builder();
        initViews();
        initData();
        initThemeColors();
    }

    /**
     *设置主题颜色
     **/
    private void initThemeColors() {
        // Applies theme color ids from PbThemeManager to the page background, the input area and
        // both list headers. One ShapeDrawable instance is set as the background of the target
        // stock label, the target chooser and the count label.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.ll_qq_bdsd, "c_4_1");//设置背景
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.incl_bdsd, "c_2_1");//设置背景
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_public_head_middle_name, "c_1_4");//设置文字颜色
        ShapeDrawable shapeDrawable = PbThemeManager.getInstance().createBackgroundRectShape();
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_biaodi_stock, "c_1_6");//设置文字颜色
        PbQqBdsdActivity.this.findViewById(R.id.tv_biaodi_stock).setBackground(shapeDrawable);//设置背景
        TextView tv_jy_stock = (TextView) PbQqBdsdActivity.this.findViewById(R.id.tv_bdsd_option_choose);//标的
        tv_jy_stock.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tv_jy_stock.setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        tv_jy_stock.setBackground(shapeDrawable);
        // The amount area and the two step buttons each get their own rounded shape, built from
        // 3.0F and two color ids.
        PbQqBdsdActivity.this.findViewById(R.id.ll_qq_bdsd_amount_operate_scope).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_6_4", "c_4_13"));//设置背景
        PbQqBdsdActivity.this.findViewById(R.id.bdsd_reduceamount).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));//设置背景
        PbQqBdsdActivity.this.findViewById(R.id.bdsd_addamount).setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3.0F, "c_4_13", "c_4_13"));//设置背景
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_num, "c_1_6");//设置文字颜色
        PbQqBdsdActivity.this.findViewById(R.id.tv_num).setBackground(shapeDrawable);//设置背景
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.et_bdsd_amount, "c_1_6");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_kesuoding, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_bdsd_can_lock_amount, "c_1_6");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_kejiesuo, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_bdsd_can_unlock_amount, "c_1_6");//设置文字颜色
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.line_top, "c_3_2");//设置背景
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.line_bottom, "c_3_2");//设置背景
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.llayout_zqcc_header, "c_4_4");//设置背景->证券持仓列表头
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_stock_code, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_stock_name, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_can_lock_amount, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_already_lock_amount, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.llayout_sdwt_header, "c_4_4");//设置背景->锁定委托列表头
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_wt_time, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_wt_code, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_wt_type, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_wt_num, "c_1_7");//设置文字颜色
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbQqBdsdActivity.this,
                R.id.tv_wt_state, "c_1_7");//设置文字颜色

    }
        /**
         * Re-queries only the list of the visible tab each time the screen returns. messageHandler
         * is registered only while the current trade data reports a login, so no handler is set
         * when logged out.
         */
        @Override
    protected void onResume() {
        super.onResume();
        switch (viewMode) {
            case VIEW_BDCC: {
                requestZqccList();
            }
            break;
            case VIEW_BDWT: {
                requestSdwtList();
            }
            break;
        }

        if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    /**
     * Closes the progress and alert dialogs and clears the data manager's handler, so
     * messageHandler stays registered only between onResume and onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeProgress();
        if(alertDialog!=null){
            alertDialog.dismiss();
        }

        PbJYDataManager.getInstance().setHandler(null);
    }

    /**
     * Dismisses dialogs still attached to the activity; the handler was already cleared in
     * onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgress();

        if(alertDialog!= null){
            alertDialog.dismiss();
        }

    }


    /**
     *初始化控件
     **/
    private void initViews() {
        initTitleBar();
        findViews();
    }

    /**
     *设置标题
     **/
    private void initTitleBar() {
        // targetDatas is created here rather than in initData, so it exists before any click can
        // reach queryLockableAmount or submitTargetOrder.
        targetDatas = new ArrayList<JSONObject>();
        backButton = (ImageView) this.findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(this.getString(R.string.IDS_BeiDuiSuoDingJieSuo));
    }

    /**
     *创建控件实例
     **/
    private void findViews() {
        targetView = (TextView) this.findViewById(R.id.tv_bdsd_option_choose);//标的
        canLockAmountView = (TextView) this.findViewById(R.id.tv_bdsd_can_lock_amount);//可锁定数量
        canUnlockAmountView = (TextView) this.findViewById(R.id.tv_bdsd_can_unlock_amount);//可解锁数量
        amountEdit = (EditText) this.findViewById(R.id.et_bdsd_amount);//锁定解锁具体数量
        reduceAmountButton = this.findViewById(R.id.bdsd_reduceamount);//减少数量
        addAmountButton = this.findViewById(R.id.bdsd_addamount);//添加数量
        // The target chooser, the step buttons and the lock and unlock buttons all report to this
        // activity's onClick, which tells them apart by view id.
        targetView.setOnClickListener(this);
        reduceAmountButton.setOnClickListener(this);
        addAmountButton.setOnClickListener(this);
        lockButton = (Button) this.findViewById(R.id.btn_suoding);//锁定
        unlockButton = (Button) this.findViewById(R.id.btn_jiesuo);//解锁
        lockButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        // The radio group drives switchViewMode through onCheckedChanged.
        modeRadioGroup = (RadioGroup) this.findViewById(R.id.rg_bdsd);//标的持仓-锁定委托选择
        modeRadioGroup.setOnCheckedChangeListener(this);
        modeRadioGroup.setFocusable(true);
        bdccRadio = (RadioButton) this.findViewById(R.id.rb_bdcc);//标的持仓
        bdwtRadio = (RadioButton) this.findViewById(R.id.rb_bdwt);//锁定委托
        zqccHeaderLayout = (LinearLayout) this.findViewById(R.id.llayout_zqcc_header);//标的持仓item标题
        sdwtHeaderLayout = (LinearLayout) this.findViewById(R.id.llayout_sdwt_header);//锁定委托item标题
        zqccListView = (ListView) this.findViewById(R.id.lv_bdzqcc);//标的持仓列表
        sdwtListView = (ListView) this.findViewById(R.id.lv_bdsdwt);//锁定委托列表
    }

    /**
     *创建Module模块，初始化数据
     **/
    private void initData() {
        // Looks up the trade module into moduleObject; the list queries and both submit methods
        // cast its mModuleObj to PbTradeRequestService.
        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

        // Both arrays are allocated only here, so the handler's 6104 branch and updateBDKDJJDSL
        // depend on initData having run.
        requestNos = new int[5];
        mKDJJDSL = new String[2];

        // The user is read once; isCtpMode treats a null user the same as a non-CTP user.
        user = PbJYDataManager.getInstance().getCurrentUser();
    }

    /**
     *请求标的持仓
     **/
    private void requestZqccList() {

        // Sends function 6106 with no payload under page id 802208. The reply reaches
        // messageHandler, which closes any progress dialog and rebuilds zqccList. Nothing is sent
        // when no trade data is current.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        PbTradeRequestService service = (PbTradeRequestService) (moduleObject.mModuleObj);
        int cid = tradeData.cid;
        service.WTRequest(802208, 802208, cid, 6106, null);
    }

    /**
     *查询可锁定、解锁数量
     **/
    private void queryLockableAmount(int position) {
        // The position is checked against targetDatas, which holds the CTP-mode dialog rows.
        if (position < 0 || position >= targetDatas.size()) {
            return;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        JSONObject data = targetDatas.get(position);
        String dataLongMarket = data.getAsString("market");
        data.getAsString("exchcontractID");
        String dm = data.getAsString("63");
        data.getAsString("groupOffset");


        // The numeric market string is converted and narrowed to short. 1000 maps to "SHQQ-A" and
        // 1001 to "SZQQ-A"; any other value leaves marketStr null, and it is passed on as is.
        short market = (short) (int) PbSTD.StringToValue(dataLongMarket);
        String marketStr = null;
        if (market == 1000) {
            marketStr = "SHQQ-A";
        } else if (market == 1001) {
            marketStr = "SZQQ-A";
        }
        // Account and seat values are looked up by market string, and key "119" of the record is
        // passed along for the account lookup.
        String gddm = tradeData.GetGDZHFromMarket(marketStr, data.getAsString("119"));
        String xwh = tradeData.GetXWHFromMarket(marketStr);
        // The two 6104 requests differ only in the type char: '3' matches the lock submit and '4'
        // the unlock submit. Their request numbers are stored so the handler can route each reply
        // to the right amount.
        requestNos[2] = PbJYDataManager.getInstance().Request_BDSL(tradeData.cid, 802208, 802208, marketStr, dm, null, '3', gddm, xwh, 6104);
        requestNos[3] = PbJYDataManager.getInstance().Request_BDSL(tradeData.cid, 802208, 802208, marketStr, dm, null, '4', gddm, xwh, 6104);
    }


    /**
     *请求锁定委托
     **/
    private void requestSdwtList() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // Same call as the holding query but with function 6103; the handler filters the reply
        // into sdwtList and sorts it.
        PbTradeRequestService service = (PbTradeRequestService) (moduleObject.mModuleObj);
        int cid = tradeData.cid;
        service.WTRequest(802208, 802208, cid, 6103, null);
    }


    /**
     * Submits a lock ('3') or unlock ('4') of sl units for the holding row at selectedIndex. The
     * market string comes straight from the row's key "54", whereas submitTargetOrder converts a
     * numeric market.
     */
    private void submitZqccOrder(char bdlx, String sl) {
        if (selectedIndex < 0 || selectedIndex >= zqccList.size()) {
            return;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        JSONObject data = zqccList.get(selectedIndex);
        String dm = data.getAsString("63");
        String marketStr = data.getAsString("54");
        String gddm = tradeData.GetGDZHFromMarket(marketStr, data.getAsString("119"));
        String xwh = tradeData.GetXWHFromMarket(marketStr);

        // Payload sent with function 6105 has these keys: market, code, quantity, account, seat,
        // the type char, and an empty "265".
        JSONObject jValue = new JSONObject();
        jValue.put("54", marketStr);
        jValue.put("63", dm);
        jValue.put("130", sl);
        jValue.put("52", gddm);
        jValue.put("161", xwh);
        jValue.put("252", String.valueOf(bdlx));
        jValue.put("265", "");

        String sValue = jValue.toString();

        // The progress dialog stays up until the 6105 branch of the handler calls closeProgress,
        // or until onPause closes it.
        showProgress();
        PbTradeRequestService service = (PbTradeRequestService) (moduleObject.mModuleObj);
        int cid = tradeData.cid;
        service.WTRequest(802208, 802208, cid, 6105, sValue);
    }

    /**
     * CTP-mode counterpart of submitZqccOrder: it reads the record from targetDatas, maps its
     * numeric market the same way queryLockableAmount does, and sends the same 6105 payload.
     */
    private void submitTargetOrder(char bdlx, String sl) {
        if (selectedIndex < 0 || selectedIndex >= targetDatas.size()) {
            return;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        JSONObject data = targetDatas.get(selectedIndex);
        String dataLongMarket = data.getAsString("market");
        data.getAsString("exchcontractID");
        String dm = data.getAsString("63");
        data.getAsString("groupOffset");


        short market = (short) (int) PbSTD.StringToValue(dataLongMarket);
        String marketStr = null;
        if (market == 1000) {
            marketStr = "SHQQ-A";
        } else if (market == 1001) {
            marketStr = "SZQQ-A";
        }
        String gddm = tradeData.GetGDZHFromMarket(marketStr, data.getAsString("119"));
        String xwh = tradeData.GetXWHFromMarket(marketStr);

        JSONObject jValue = new JSONObject();
        jValue.put("54", marketStr);
        jValue.put("63", dm);
        jValue.put("130", sl);
        jValue.put("52", gddm);
        jValue.put("161", xwh);
        jValue.put("252", String.valueOf(bdlx));
        jValue.put("265", "");

        String sValue = jValue.toString();

        showProgress();
        PbTradeRequestService service = (PbTradeRequestService) (moduleObject.mModuleObj);
        int cid = tradeData.cid;
        service.WTRequest(802208, 802208, cid, 6105, sValue);
    }


    /**
     *设置标的持仓数据,过滤掉SZQQ-A市场的记录
     **/
    protected void updateBDZQCCListData(JSONArray datas) {
        // Rows whose key "54" equals "SZQQ-A", ignoring case, are left out. For example, rows for
        // SHQQ-A, SZQQ-A and SHQQ-A yield a two-row list. Positions in this filtered list are what
        // selectedIndex refers to for holding selections.
        zqccList.clear();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject data = (JSONObject) datas.get(i);
            if (!data.getAsString("54").equalsIgnoreCase("SZQQ-A")) {
                zqccList.add(data);
            }
        }
    }

    /**
     *设置可锁定、解锁数量
     **/
    public void updateBDKDJJDSL() {
        // Each slot is rewritten from its numeric value after an int cast, so the stored string
        // matches what is shown. A slot whose reply has not arrived stays null, and its view keeps
        // its old text.
        if (mKDJJDSL[0] != null) {
            mKDJJDSL[0] = PbSTD.IntToString((int) PbSTD.StringToValue(mKDJJDSL[0]));
            canLockAmountView.setText(mKDJJDSL[0]);
        }
        if (mKDJJDSL[1] != null) {
            mKDJJDSL[1] = PbSTD.IntToString((int) PbSTD.StringToValue(mKDJJDSL[1]));
            canUnlockAmountView.setText(mKDJJDSL[1]);
        }
    }

    /**
     *设置标的持仓列表
     **/
    protected void updateBDZQCCListView() {
        // The adapter and the click listener are created once, on the first reply. Later replies
        // only notify, which works because zqccList is refilled in place.
        if (zqccAdapter == null) {

            zqccAdapter = new PbTradeBDListViewAdapter(context, zqccList, true);
            zqccListView.setAdapter(zqccAdapter);
            zqccListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A row tap selects from zqccList directly and fills the target and amount
                    // views from that row.
                    selectedIndex = position;
                    selectedFromZqcc = true;
                    updateBDSLCXView();
                }
            });

        }

        zqccAdapter.notifyDataSetChanged();
    }

    /**
     *设置锁定委托数据
     **/
    protected void updateBDSDWTListView() {
        // Sorted before each redraw with sortBDSDWT, so the newest entrust time comes first.
        Collections.sort(sdwtList, new sortBDSDWT());   //对委托栏进行排序
        if (sdwtAdapter == null) {

            sdwtAdapter = new PbTradeBDListViewAdapter(context, sdwtList, false);
            sdwtListView.setAdapter(sdwtAdapter);

        }
        sdwtAdapter.notifyDataSetChanged();
    }

    /**
     *展示查询内容
     **/
    protected void updateBDSLCXView() {
        // Shows the selected holding row's name and the amounts from keys "267" and "268", and
        // empties the quantity. An out-of-range selectedIndex, including -1, leaves the views as
        // they are.
        if (zqccList == null) {
            return;
        }

        if (selectedIndex < 0 || selectedIndex >= zqccList.size()) {
            return;
        }

        JSONObject data = zqccList.get(selectedIndex);
        String targetName = PbTradeBDListViewAdapter.getTargetName(data);
        String lockAmount = data.getAsString("267");
        String unlockAmount = data.getAsString("268");
        targetView.setText(targetName);
        targetView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
        canLockAmountView.setText(lockAmount);
        canUnlockAmountView.setText(unlockAmount);
        amountEdit.setText("");
    }

    /**
     *清除查询内容
     **/
    protected void cleanBDSLCXView() {
        // Resets selectedIndex to -1 but keeps selectedFromZqcc. With -1, the lock and unlock
        // buttons fall through to the select-a-holding prompt.
        selectedIndex = -1;
        targetView.setText("");
        targetView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
        canLockAmountView.setText("");
        canUnlockAmountView.setText("");
        amountEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_public_head_left_back) {

            this.finish();

        } else if (id == R.id.bdsd_reduceamount) {

            // The step buttons do nothing until a target is selected.
            if (selectedIndex == -1) {
                return;
            }


            // Steps down by 100 and floors at 0. For example, 250 becomes 150 and 50 becomes 0, a
            // negative parse result resets the field to 0, and an empty field is left empty.
            String sl = amountEdit.getText().toString().trim();
            if (sl.length() > 0) {
                int result = PbSTD.StringToInt(sl);
                if (result < 0) {
                    amountEdit.setText("0");
                    return;
                }
                int newValue = result - 100;
                if (newValue < 0) {
                    newValue = 0;
                }
                amountEdit.setText(String.valueOf(newValue));
                // The cursor is moved to the end of the new text.
                amountEdit.setSelection(String.valueOf(newValue).length());
            }

        } else if (id == R.id.bdsd_addamount) {


            if (selectedIndex == -1) {
                return;
            }

            // Steps up by 100, starting from 0 when the field is empty: an empty field becomes 100
            // and 250 becomes 350.
            String sl = amountEdit.getText().toString().trim();
            int newValue = 0;
            if (sl.length() > 0) {
                newValue = PbSTD.StringToInt(sl);
            }
            newValue += 100;
            amountEdit.setText(String.valueOf(newValue));
            amountEdit.setSelection(String.valueOf(newValue).length());

        } else if (id == R.id.btn_suoding) {

            // The shared alertDialog is dismissed and cleared before reuse, so content from an
            // earlier prompt does not remain.
            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(context).builder();
            }

            alertDialog.clear();
            if (amountEdit.getText().toString().trim().isEmpty()) {
                alertDialog.setTitle("提示").setMsg("请输入锁定数量").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                return;
            }
            JSONObject data = null;

            // The record comes from targetDatas when the selection was not taken from zqccList,
            // or when selectedIndex does not fit zqccList; otherwise it comes from the holding
            // row. The same choice picks the submit method when the confirm button is pressed.
            final boolean useTargets = !selectedFromZqcc || selectedIndex < 0 || selectedIndex >= zqccList.size();
            if (useTargets) {
                if (selectedIndex >= 0 && selectedIndex < targetDatas.size()) {
                    data = targetDatas.get(selectedIndex);
                }
            } else {
                data = zqccList.get(selectedIndex);
            }
            // The typed text is turned into an int and back, so the confirm text and the order use
            // the same normalized quantity. Both this value and useTargets are final and captured
            // by the confirm button, which therefore submits what the dialog showed even if the
            // selection changes while it is open.
            final String quantity = String.valueOf(PbSTD.StringToInt(amountEdit.getText().toString().trim()));
            if (data != null) {

                // The confirmation shows key "63" as the code beside the name from getTargetName.
                String content = String.format("证券代码：%s\n证券名称：%s\n锁定数量：%s", data.getAsString("63"), PbTradeBDListViewAdapter.getTargetName(data), quantity);
                alertDialog.setTitle("锁定确认").setMsg(content).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认锁定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (useTargets) {
                            submitTargetOrder('3', quantity);
                        } else {
                            submitZqccOrder('3', quantity);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else {
                // Reached when no record matches the selection, for example when selectedIndex is
                // -1 after a submit cleared it.
                alertDialog.setTitle("提示").setMsg("请选择一支持仓合约").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }

        } else if (id == R.id.btn_jiesuo) {

            // Mirrors the lock branch with the unlock type '4' and unlock wording; the same rules
            // choose the list and the submit method.
            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(context).builder();
            }

            alertDialog.clear();
            if (amountEdit.getText().toString().trim().isEmpty()) {
                alertDialog.setTitle("提示").setMsg("请输入解锁数量").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                return;
            }
            JSONObject data = null;
            final boolean useTargets = !selectedFromZqcc || selectedIndex < 0 || selectedIndex >= zqccList.size();
            if (useTargets) {
                if (selectedIndex >= 0 && selectedIndex < targetDatas.size()) {
                    data = targetDatas.get(selectedIndex);
                }
            } else {
                data = zqccList.get(selectedIndex);
            }
            final String quantity = String.valueOf(PbSTD.StringToInt(amountEdit.getText().toString().trim()));
            if (data != null) {

                String content = String.format("证券代码：%s\n证券名称：%s\n解锁数量：%s", data.getAsString("63"), PbTradeBDListViewAdapter.getTargetName(data), quantity);
                alertDialog.setTitle("解锁确认").setMsg(content).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认解锁", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (useTargets) {
                            submitTargetOrder('4', quantity);
                        } else {
                            submitZqccOrder('4', quantity);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else {
                alertDialog.setTitle("提示").setMsg("请选择一支持仓合约").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }

        } else if (id == R.id.tv_bdsd_option_choose) {
             // A new dialog is built on every tap. In CTP mode targetDatas is refilled in place
             // from getQqBiaodiList, and the dialog opens only if that list is non-empty.
             // Otherwise the dialog lists zqccList itself, so tapped positions index the holding
             // list.
             targetListDialog = new PbBottomTargetListDialog(this);
            if (isCtpMode()) {
                ArrayList<JSONObject> list = getQqBiaodiList();
                if (list.size() > 0) {
                    targetDatas.clear();
                    targetDatas.addAll(list);
                    targetSelectAdapter = new PbBDCCDialogSelectAdapter(this, targetDatas);
                    targetListDialog.setContent(targetSelectAdapter);//设置adapter
                    targetListDialog.setDialogCallback(targetCallback);
                    targetListDialog.show();
                }
            } else {
                targetSelectAdapter = new PbBDCCDialogSelectAdapter(this, zqccList);
                targetListDialog.setContent(targetSelectAdapter);//设置adapter
                targetListDialog.setDialogCallback(targetCallback);
                targetListDialog.show();//显示对话框
            }
        }
    }


    /**
     * CTP账户，或非CTP账户且标的持仓为空时，从行情期权标的列表中选择标的
     **/
    private boolean isCtpMode() {
        // Returns true for a CTP user. For a null or non-CTP user it returns true only when
        // zqccList is empty. For example, a non-CTP user with 3 holdings gets false and picks from
        // holdings, while one with no holdings gets true and picks from the market target list.
        boolean result = true;
        if (user == null || !PbDataTools.isCTPType(user.getPPFType())) {
            if (zqccList == null || zqccList.size() > 0) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each row shows getTargetName and key "63" for a record in datas. datas is whichever list the
     * dialog was given, held by reference.
     */
    public class PbBDCCDialogSelectAdapter extends BaseAdapter {
        public ArrayList<JSONObject> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<JSONObject> datas) {
            this.datas = datas;
        }

        private ArrayList<JSONObject> datas;
        private Context context;

        public PbBDCCDialogSelectAdapter(Context context, ArrayList<JSONObject> datas) {
            super();
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Positions double as item ids.
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call; convertView is not reused.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_jy_dialog_view_item, null);
            TextView tv_sheetName = (TextView) convertView.findViewById(R.id.tv_sheetnamedialdog);//股票名称
            TextView tv_sheetCode = (TextView) convertView.findViewById(R.id.tv_sheetcodedialog);//股票代码

            JSONObject data = datas.get(position);
            String sheetName = PbTradeBDListViewAdapter.getTargetName(data);
            String sheetCode = data.getAsString("63");
            tv_sheetName.setText(sheetName);
            tv_sheetCode.setText(sheetCode);
            tv_sheetName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            tv_sheetCode.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            // The row background is a state list drawable built from the two theme colors.
            convertView.setBackground(PbThemeManager.getInstance().createStateListDrawable(
                    PbThemeManager.getInstance().getColorById("c_4_4"), PbThemeManager.getInstance().getColorById("c_7_1")));
            return convertView;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == R.id.rb_bdcc) {

            switchViewMode(VIEW_BDCC);

        } else if (checkedId == R.id.rb_bdwt) {

            switchViewMode(VIEW_BDWT);
        }
    }

    /**
     * Acts only when the mode actually changes: it sends the matching list query, records the
     * mode, and shows that tab's header and list while hiding the other pair. Selecting the
     * current tab again sends nothing.
     */
    private void switchViewMode(int mode) {
        switch (mode) {
            case VIEW_BDCC: {
                if (viewMode != mode) {
                    requestZqccList();

                    viewMode = mode;

                    zqccHeaderLayout.setVisibility(View.VISIBLE);
                    sdwtHeaderLayout.setVisibility(View.GONE);
                    zqccListView.setVisibility(View.VISIBLE);
                    sdwtListView.setVisibility(View.GONE);
                }
            }
            break;
            case VIEW_BDWT: {
                if (viewMode != mode) {
                    requestSdwtList();

                    viewMode = mode;
                    zqccHeaderLayout.setVisibility(View.GONE);
                    sdwtHeaderLayout.setVisibility(View.VISIBLE);
                    zqccListView.setVisibility(View.GONE);
                    sdwtListView.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    protected void showProgress() {
        // closeProgress runs first, so a dialog that is already showing is dismissed and dropped,
        // and a new one is built. A dialog that exists but is not showing is reused.
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(PbQqBdsdActivity.this,R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_hq_progress_list_loading);
            TextView tvSFTipsId = (TextView) progressDialog.findViewById(R.id.loading_text);
            tvSFTipsId.setText("请求中，请稍候......");
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    protected void closeProgress() {
        // Only a dialog that is showing gets closed and released; a hidden one keeps its
        // reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shown for message 504. Confirming runs UI command 802002 through PbUIManager with this
     * activity and an empty intent. The dialog cannot be cancelled or closed by an outside touch.
     */
    private void showOfflineDialog() {
        closeProgress();
        PbAlertDialog alertDialog = new PbAlertDialog(context).builder();
        alertDialog.setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(
                false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        PbUICommand command = new PbUICommand(802002,
                                PbQqBdsdActivity.this, intent, false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                }).show();
    }


    /**
     * Copies the market target list fetched with argument 1 into a new list, which the caller then
     * copies into targetDatas.
     */
    private ArrayList<JSONObject> getQqBiaodiList() {
        ArrayList<JSONObject> symbolList = new ArrayList<>();
        ArrayList<JSONObject> realSymbols = PbHQDataManager.getInstance().getJsonObjectQQBiaodiDialogList(1);
        for (int i = 0; i < realSymbols.size(); i++) {
            symbolList.add(realSymbols.get(i));
        }
        return symbolList;
    }

    //按委托时间从晚到早排序
    private class sortBDSDWT implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareByTime((JSONObject) a, (JSONObject) b);
        }

        /**
         * Parses key "159" as HH:mm:ss and orders later times first, so "14:05:00" sorts before
         * "09:30:00". A ParseException is printed and any time not yet parsed stays 0; a bad first
         * value therefore leaves both at 0, and the pair compares as equal.
         */
        public int compareByTime(JSONObject a, JSONObject b) {
            String atime = a.getAsString("159");
            String btime = b.getAsString("159");
            long time1 = 0;
            long time2 = 0;

            String format = "HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                time1 = sdf.parse(atime).getTime();
                time2 = sdf.parse(btime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (time1 > time2) {
                return -1;
            } else if (time1 < time2) {
                return 1;
            } else {
                return 0;
            }

        }
    }
}
