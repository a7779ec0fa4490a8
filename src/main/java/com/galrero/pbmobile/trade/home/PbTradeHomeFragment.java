/*
 * Builds the trade home screen from a per-login-type JSON layout and keeps its account-money
 * figures current. initView inflates the header and reads PbTradeHome.json. It then turns the
 * entry list for the current login type into module groups that are appended to one vertical
 * content layout: an account row, a money grid, a horizontal shortcut strip and a vertical menu
 * list. Showing the fragment, the refresh button and trade callbacks all feed money data from
 * PbJYDataManager into the grid. For login type "8", grid fields 1108 or 1109 also trigger a
 * position-detail request; the quote reply is summed back into the money record before the grid
 * redraws. Theme changes fan out through moduleGroups to every group and item.
 */
package com.galrero.pbmobile.trade.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Registered as its own click listener and as the callback target for both the trade and the quote
 * handler. It reacts to trade module 90002, quote function 10 and message 504.
 */
public class PbTradeHomeFragment extends PbBaseThemeFragment implements View.OnClickListener, ReferenceHandlerInterface,
        IPbTradeHomePage {

    private View rootView;
    private PbRelativeLayout homeLayout;
    private PbLinearlayout contentLayout;
    private View headView;
    private TextView titleView;
    private ImageView userButton;
    private ImageView updateButton;
    //上次刷新的时间（毫秒）
    private long lastRefreshTime = 0;

    private PbWebViewTool webTool;

    private JSONObject config;
    private JSONArray groupConfigs;
    /**
     * Every group that was built, kept only so onThemeChanged can reach it. It stays null when the
     * config file is empty, because loadConfig returns before creating it.
     */
    private ArrayList<ITypeModuleGroup> moduleGroups;
    /**
     * When the config holds several GongGe entries, this keeps only the last one, so only that
     * grid is refreshed by trade callbacks. The same applies to accountGroup.
     */
    private GongGeTypeGroup gongGeGroup;
    private AccountTypeGroup accountGroup;

    /**
     * Filled by updateValues for login type "8" when a 1108 or 1109 field is shown, and read by
     * handleHQReturn once quotes arrive. Between those two calls it holds the positions whose
     * quotes are awaited.
     */
    private ArrayList<PbFutureOption> futureOptions;

    /**
     * Key into PbTradeHome.json and the switch between the "8" and "9" grid paths. It is set to
     * null on account switch, so refreshOnShow or checkUserChanged derive it again from the user.
     */
    private String loginType;
    /**
     * Cached user whose cid is compared on every show to detect an account change.
     */
    private PbUser currentUser;

    //刷新动画
    private RotateAnimation refreshAnimation;

    /**
     * mPagerId defaults to 802300 when the host did not set one. The handler wraps this fragment
     * and is shared with the web tool, so web-jump callbacks come back through the same interface
     * methods.
     */
    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_home_fragment, null);
        if (mPagerId == 0) {
            mPagerId = 802300;
        }
        mBaseHandler = new ReferencePbHandler(this);
        webTool = new PbWebViewTool(mBaseHandler);
        initContentViews();
        initNetWorkStateLayout();
        return rootView;
    }

    protected void initNetWorkStateLayout() {
        mConnectStateLayout = rootView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = rootView.findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * Order matters here. Header views must exist before applyHeadTheme colours titleView, and
     * loadConfig must fill groupConfigs and create moduleGroups before buildModuleGroups adds to
     * them.
     */
    private void initContentViews() {
        homeLayout = rootView.findViewById(R.id.rlayout_trade_home);
        headView = rootView.findViewById(R.id.ind_trade_home_head);
        contentLayout = rootView.findViewById(R.id.ll_trade_home_content);
        initHeader();
        applyHeadTheme();
        loadConfig();
        buildModuleGroups();
    }

    /**
     * Asks the trade manager for fresh money data for the current account, tagged with this page
     * id. Nothing is sent when no user is logged in. The reply reaches the grid through
     * onDataAllReturn.
     */
    private void requestMoney() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            PbJYDataManager.getInstance().Request_Money(currentUser.getCid(), mPagerId, mPagerId, null, null);
        }
    }

    private void initHeader() {
        initHeaderViews();
    }

    private void initHeaderViews() {
        titleView = rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.IDS_JiaoYi);

        userButton = rootView.findViewById(R.id.img_public_head_right_user);
        userButton.setVisibility(View.VISIBLE);
        userButton.setOnClickListener(this);

        updateButton = rootView.findViewById(R.id.img_public_head_right_update);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(this);

        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);//设置动画
        refreshAnimation.setInterpolator(new LinearInterpolator()); //不停顿
        refreshAnimation.setDuration(320); //设置动画持续时间
        refreshAnimation.setFillAfter(true);//不回到起始位置
    }

    /**
     * Ids are compared rather than view references. The user button clears loginType before
     * opening the account switcher, so the next show takes the type from the current user.
     */
    @Override
    public void onClick(View v) {
        if (userButton.getId() == v.getId()) {
            loginType = null;
            Intent intent = new Intent(mActivity, PbTradeAccountSwitchActivity.class);
            startActivity(intent);
        } else if (updateButton.getId() == v.getId()) {
            updateButton.startAnimation(refreshAnimation);
            // A zero lastRefreshTime means no refresh has happened yet, so the first tap always
            // goes through. The spin animation runs even when the tap is then rejected.
            if (lastRefreshTime == 0) {
                doRefresh();
            } else {
                //默认5秒内不能连续两次查询
                if (SystemClock.uptimeMillis() - lastRefreshTime < 5000) {
                    // Example: last refresh at uptime 10000 ms and a tap at 13000 gives 3000 <
                    // 5000, so this dialog appears and no request is sent. A tap at 15500 gives
                    // 5500 and refreshes. The dialog's button only dismisses it.
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("刷新过于频繁，两次查询需间隔5秒")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else {
                    doRefresh();
                }
            }
        }
    }

    /**
     * The time is stored before the request, so the 5 s window counts from when the tap was
     * accepted, not from when the reply arrives.
     */
    private void doRefresh() {
        lastRefreshTime = SystemClock.uptimeMillis();
        requestMoney();
    }

    private void applyHeadTheme() {
        PbThemeManager.getInstance().setBackgroundColor(headView, "c_2_1");
        //设置标题
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
    }

    /**
     * The user is cached first, so checkUserChanged on the first show reports no change for the
     * same account. An empty or missing file leaves config, groupConfigs and moduleGroups null,
     * and the page shows only the header.
     */
    private void loadConfig() {
        currentUser = PbJYDataManager.getInstance().getCurrentUser();
        PbFileService pbFileService = new PbFileService(mActivity);
        String jsonString = pbFileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeHome.json"));
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // The file must parse to a JSON object whose keys are login types, each mapped to an array
        // of group entries. For example, {"8":[{"type":"acc"},{"type":"GongGe","items":[...]}]}
        // with login type "8" yields an account row and then a grid.
        config = (JSONObject) JSONValue.parse(jsonString);
        if (config != null) {
            // A type preset through setLoginType takes priority. Only an empty one falls back to
            // the current trade data's login type.
            if (TextUtils.isEmpty(loginType)) {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (tradeData != null) {
                    loginType = tradeData.mLoginType;
                }
            }
            if (!TextUtils.isEmpty(loginType)) {
                groupConfigs = (JSONArray) config.get(loginType);
            }
        }

        moduleGroups = new ArrayList<>();
    }

    /**
     * Entries are processed in array order, which is also the top-to-bottom view order in
     * contentLayout. Type names match without regard to case. Null entries and unknown types are
     * skipped silently.
     */
    private void buildModuleGroups() {
        if (groupConfigs != null && groupConfigs.size() > 0) {
            for (int i = 0; i < groupConfigs.size(); i++) {
                JSONObject object = (JSONObject) groupConfigs.get(i);
                if (object == null) {
                    continue;
                }
                String type = object.getAsString("type");
                if ("acc".equalsIgnoreCase(type)) {
                    addAccountGroup(object);
                } else if ("GongGe".equalsIgnoreCase(type)) {
                    addGongGeGroup(object);
                } else if ("horizontal".equalsIgnoreCase(type)) {
                    addHorizontalGroup(object);
                } else if ("vertical".equalsIgnoreCase(type)) {
                    addVerticalGroup(object);
                }
            }
        }
    }

    private void addAccountGroup(JSONObject config) {
        if (config == null) {
            return;
        }
        // The account row's view is added directly because this group has no attach method; its
        // text is filled in during construction.
        AccountTypeGroup typeGroup = new AccountTypeGroup();
        contentLayout.addView(typeGroup.menuItem);
        accountGroup = typeGroup;
        moduleGroups.add(typeGroup);
    }

    private void addGongGeGroup(JSONObject config) {
        if (config == null) {
            return;
        }

        // The grid adds its own views to contentLayout in attach. A missing "items" array still
        // produces an empty grid plus its divider.
        GongGeTypeGroup gongGeTypeGroup = new GongGeTypeGroup(contentLayout, (JSONArray) config.get("items"));
        gongGeTypeGroup.attach();
        gongGeGroup = gongGeTypeGroup;
        moduleGroups.add(gongGeTypeGroup);
    }

    /**
     * An absent or empty "items" array adds nothing. Null entries inside are dropped, so a strip
     * can still end up with no tabs.
     */
    private void addHorizontalGroup(JSONObject config) {
        if (config == null) {
            return;
        }

        JSONArray items = (JSONArray) config.get("items");
        if (items == null || items.size() <= 0) {
            return;
        }

        ArrayList<HorizontalTypeItem> typeItems = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            JSONObject object = (JSONObject) items.get(i);
            if (object == null) {
                continue;
            }

            String name = object.getAsString("name");
            String image = object.getAsString("image");
            String url = object.getAsString("url");

            HorizontalTypeItem typeItem = new HorizontalTypeItem(name, image, url);
            typeItems.add(typeItem);
        }

        // attach adds the top line, the scrolling strip and the bottom line in that order.
        HorizontalTypeGroup typeGroup = new HorizontalTypeGroup(contentLayout, typeItems);
        typeGroup.attach();

        moduleGroups.add(typeGroup);
    }

    /**
     * The top separator is added before any rows, and each row is added as soon as it is built, so
     * rows appear in array order beneath it.
     */
    private void addVerticalGroup(JSONObject config) {
        if (config == null) {
            return;
        }

        JSONArray items = (JSONArray) config.get("items");
        if (items == null || items.size() <= 0) {
            return;
        }

        VerticalTypeGroup typeGroup = new VerticalTypeGroup();
        contentLayout.addView(typeGroup.topLine);

        for (int i = 0; i < items.size(); i++) {
            JSONObject object = (JSONObject) items.get(i);
            if (object == null) {
                continue;
            }

            String name = object.getAsString("name");
            String url = object.getAsString("url");

            VerticalTypeItem typeItem;
            // Only the entry at the last array index gets the outer divider. All other rows use
            // inner divider type 1, which closes the list visually.
            if (i == items.size() - 1) {
                typeItem = new VerticalTypeItem(name, url, true);
            } else {
                typeItem = new VerticalTypeItem(name, url);
            }

            typeGroup.addItem(typeItem);
            contentLayout.addView(typeItem.itemView);
        }


        moduleGroups.add(typeGroup);
    }

    /**
     * The trade handler is attached only when a trade login is active. Otherwise trade replies are
     * not routed here, and the grid shows whatever money data refreshOnShow finds already cached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refreshOnShow();
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(mBaseHandler);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, so a paused or backgrounded fragment gets no trade callbacks;
        // onResume or onHiddenChanged attach it again.
        PbJYDataManager.getInstance().setHandler(null);
    }

    /**
     * This mirrors onResume for fragments switched by show and hide, where onResume is not called.
     * The handler is cleared on hide for the same reason as in onPause.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshOnShow();
            if (PbJYDataManager.getInstance().getCurrentTradeData() != null
                    && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(mBaseHandler);
            }
        } else {
            PbJYDataManager.getInstance().setHandler(null);
        }
    }

    /**
     * On an account change, the account row is rewritten and every grid cell is set to "--" first,
     * so the previous account's figures never stay on screen while new data loads.
     */
    private void refreshOnShow() {
        if (checkUserChanged()) {
            if (accountGroup != null) {
                accountGroup.refresh();
            }
            if (gongGeGroup != null) {
                gongGeGroup.resetValues();
            }
        }
        // When loginType was cleared, for example by the user button, and no change was detected,
        // it is taken back from the cached user.
        if (TextUtils.isEmpty(loginType) && currentUser != null) {
            loginType = currentUser.getLoginType();
        }
        // Both run on every show. The request fetches new data, while refreshGongGe(false) draws
        // the data already cached and may start the position-detail request for login type "8".
        requestMoney();
        refreshGongGe(false);
    }

    /**
     * Reports a change only when a user exists and either none was cached or its cid differs. A
     * null current user leaves the old cache in place and returns false.
     */
    private boolean checkUserChanged() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        boolean change = false;
        // Login type is reset together with the user, so the grid and the content text follow the
        // new account's type.
        if (user != null && (currentUser == null || !user.getCid().equals(currentUser.getCid()))) {
            currentUser = user;
            loginType = user.getLoginType();
            change = true;
        }
        return change;
    }

    /**
     * The header, the root layout and every built group are re-themed. Groups not in moduleGroups
     * would keep their old colours.
     */
    @Override
    public void onThemeChanged() {
        applyHeadTheme();
        homeLayout.onThemeChanged();
        if (moduleGroups != null) {
            for (ITypeModuleGroup group : moduleGroups) {
                group.onThemeChanged();
            }
        }
    }

    @Override
    public void onDataAllReturn(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        if (moduleId != 90002) {
            return;
        }
        // Replies from other modules are ignored. For 90002, functions 6012 and 9701 redraw the
        // grid from cached money data; false allows a new position-detail request for login type
        // "8".
        if (functionNo == 6012 || functionNo == 9701) {
            refreshGongGe(false);
        }
    }

    @Override
    public void onDataCurStatus(int moduleId, int reqNo, int functionNo, long errorCode, int status, JSONObject jData) {

    }

    /**
     * Only pushes of function 6012 from module 90002 redraw the grid.
     */
    @Override
    public void onDataPush(int moduleId, int reqNo, int functionNo, long errorCode, int reservId, JSONObject jData) {
        if (moduleId != 90002) {
            return;
        }
        if (functionNo == 6012) {
            refreshGongGe(false);
        }
    }

    /**
     * toFix is passed on as requestDetail. True means "draw only": handleHQReturn and the
     * empty-position case use it so that updateValues does not ask for positions again and loop.
     */
    private void refreshGongGe(boolean toFix) {
        if (gongGeGroup != null) {
            gongGeGroup.updateValues(toFix);
        }
    }

    /**
     * Message 504 switches to account selection. Other message codes are ignored.
     */
    @Override
    public void onOtherMessage(int what, Bundle bundle) {
        if (what == 504) {
            switchAccount();
        }
    }

    /**
     * loginType, the current cid and the contract map are cleared before navigating, so no page
     * opened afterwards sees the old account. The command opens page 802002 from whichever
     * activity is on top of the stack.
     */
    private void switchAccount() {
        loginType = null;
        //清空当前CID
        PbJYDataManager.getInstance().clearCurrentCid();
        // Entries held for the previous account are dropped here.
        ProfitCheckManager.getInstance().clearContractMap();
        Intent nextIntent = new Intent();
        nextIntent.putExtra("pageId", 802002);
        //界面跳转
        PbUICommand uiCommand = new PbUICommand(802002, PbActivityStack.getInstance().currentActivity(), nextIntent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * Must be called before initView to affect which config array loadConfig picks. Later calls
     * change only the grid path and the content text.
     */
    @Override
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int funcNo, long errorCode, int isLastPack, int size, JSONObject data) {
        if (mActivity != null) {
            // The work is moved to the UI thread because handleHQReturn touches the grid adapter.
            // Replies arriving after the fragment lost its activity are dropped.
            mActivity.runOnUiThread(() -> handleHQReturn(funcNo, reqNo));
        }
    }

    /**
     * Only quote function 10 is handled. It totals a signed value over the pending futureOptions,
     * stores it and its sum with field 7129 into the cached money record, then redraws the grid
     * without requesting again.
     */
    private void handleHQReturn(int funcNo, int reqNo) {
        if (funcNo == 10) {
            PbLog.d("TradeMoney", "onHQDataAllReturn. reqNO:" + reqNo + " funcNO:" + funcNo);
            // With no pending positions there is nothing to total, and the grid is left as it is.
            if (futureOptions == null || futureOptions.size() <= 0) {
                return;
            }
            // Sign depends on getMMBZ: true adds price × MSSL × position count, false subtracts
            // it. Example: a true option priced 2.5 with MSSL 10 and 3 held adds 75. A false one
            // priced 1.0 with MSSL 10 and 2 held subtracts 20, so the total is 55.
            double dQQSZ = 0;
            for (int i = 0; i < futureOptions.size(); i++) {
                PbFutureOption option = futureOptions.get(i);
                if (option == null) {
                    continue;
                }
                if (option.getMMBZ()) {
                    PbStockRecord stockRecord = new PbStockRecord();
                    // The lookup fills stockRecord from the quote cache. When it returns false,
                    // that option adds nothing to the total.
                    boolean result = PbHQDataManager.getInstance().getHQData(stockRecord, option.getHqMarket(), option.getHqCode(), option.getGroupFlag());
                    if (result) {
                        // The price is read as display field 5 of the record and then parsed back
                        // to a double.
                        double lastPrice = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockRecord));
                        dQQSZ = dQQSZ + lastPrice * option.getMSSL() * PbSTD.StringToInt(option.getCcNum().toString());
                        continue;
                    }
                } else {
                    // Same lookup as above, but the product is subtracted from the total.
                    PbStockRecord stockRecord = new PbStockRecord();
                    boolean result = PbHQDataManager.getInstance().getHQData(stockRecord,
                            option.getHqMarket(), option.getHqCode(), option.getGroupFlag());
                    if (result) {
                        double lastPrice = PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, stockRecord));
                        dQQSZ = dQQSZ - lastPrice * option.getMSSL() * PbSTD.StringToInt(option.getCcNum().toString());
                        continue;
                    }
                }
            }
            // stripTrailingZeros keeps the written text short. For example, 55.0 is written as
            // "55", and 75.50 as "75.5".
            BigDecimal decimal = BigDecimal.valueOf(dQQSZ).stripTrailingZeros();
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                JSONObject MoneyReturn = tradeData.GetMoney();
                if (MoneyReturn != null) {
                    JSONArray resultData = (JSONArray) MoneyReturn.get("data");
                    if (resultData != null && resultData.size() > 0) {
                        JSONObject money = (JSONObject) resultData.get(0);
                        if (money != null) {
                            // Writes the signed position value into field 1108 of the first money
                            // record. Field 1109 becomes that value plus field 7129, so with 15
                            // and "1000" it becomes "1015.0". A missing or non-numeric field 7129
                            // counts as 0.
                            money.put("1108", decimal.toPlainString());

                            String dKYZJ = money.getAsString("7129");
                            String newSZQY = decimal.add(BigDecimal.valueOf(PbSTD.StringToDouble(dKYZJ))).toPlainString();
                            money.put("1109", newSZQY);
                            PbLog.d("TradeMoney", "onHQDataAllReturn  dQQSZ:" + dQQSZ + " SZQY:" + newSZQY);
                        }
                    }
                }
                // The same record object is written back, so the edits above are visible to every
                // later GetMoney call, including the one in updateValues.
                tradeData.SetMoney(MoneyReturn);
            }
            // true stops updateValues from requesting positions again, which would otherwise start
            // another quote round trip.
            refreshGongGe(true);
        }
    }

    /**
     * A single-row tab strip of shortcut icons framed by two separator lines. Each tab's custom
     * view is the item's own layout, so clicks go to the item's listener.
     */
    class HorizontalTypeGroup implements ITypeModuleGroup {
        public ArrayList<HorizontalTypeItem> items;
        public PbThemeView topLine;
        public PbThemeView bottomLine;

        private View leftArrow;
        private View rightArrow;
        private PbRelativeLayout scrollLayout;
        private PbTabLayout tabLayout;

        private ViewGroup parent;

        /**
         * Views are built here but added to the parent only in attach, so the caller decides when
         * they appear.
         */
        public HorizontalTypeGroup(ViewGroup group, ArrayList<HorizontalTypeItem> items) {
            this.parent = group;
            this.items = items;

            topLine = new PbThemeView(mActivity);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PbViewTools.dip2px(mActivity, 0.5f));
            lineParams.setMargins(0, PbViewTools.dip2px(mActivity, 10), 0, 0);
            topLine.setLayoutParams(lineParams);
            topLine.setBgColor("c_22_5");

            // The strip height is fixed at 80 dp, matching each item's height.
            scrollLayout = (PbRelativeLayout) View.inflate(mActivity, R.layout.pb_trade_home_type_hscroll, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PbViewTools.dip2px(mActivity, 80));
            scrollLayout.setLayoutParams(params);
            tabLayout = (PbTabLayout) scrollLayout.findViewById(R.id.pb_tab_layout);

            leftArrow = scrollLayout.findViewById(R.id.pb_left_arrow);
            rightArrow = scrollLayout.findViewById(R.id.pb_right_arrow);

            // One tab per item, in list order. Items added later with addItem get no tab.
            for (int i = 0; i < items.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                HorizontalTypeItem typeItem = items.get(i);
                tab.setCustomView(typeItem.itemLayout);
                tabLayout.addTab(tab);
            }

            // Each item is a quarter of the screen wide, so four or fewer fit without scrolling
            // and both arrows stay hidden. With five or more, arrows follow the scroll position:
            // at the left edge only the right arrow shows, and at the right edge only the left
            // arrow.
            if (items.size() <= 4) {
                showArrows(false, false);
            } else {
                tabLayout.setOnScrollChangedListener(new PbTabLayout.OnScrollChangedListener() {
                    @Override
                    public void onScrollToLeftEdge() {
                        showArrows(false, true);
                    }

                    @Override
                    public void onScrollToRightEdge() {
                        showArrows(true, false);
                    }

                    @Override
                    public void onScrollToMiddle() {
                        showArrows(true, true);
                    }
                });
            }

            // The bottom line has no top margin, unlike the top line's 10 dp, so it sits directly
            // under the strip.
            bottomLine = new PbThemeView(mActivity);
            LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PbViewTools.dip2px(mActivity, 0.5f));
            bottomLine.setLayoutParams(lineParams2);
            bottomLine.setBgColor("c_22_5");
        }

        /**
         * Only appends to the list used for theme updates; tabs are built in the constructor.
         */
        public void addItem(HorizontalTypeItem item) {
            items.add(item);
        }

        /**
         * Adds nothing when no parent was given. Calling it twice would add the same views again.
         */
        public void attach() {
            if (parent != null) {
                parent.addView(topLine);
                parent.addView(scrollLayout);
                parent.addView(bottomLine);
            }
        }

        private void showArrows(boolean left, boolean right) {
            leftArrow.setVisibility(left ? View.VISIBLE : View.GONE);
            rightArrow.setVisibility(right ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onThemeChanged() {
            if (items != null) {
                for (HorizontalTypeItem item : items) {
                    item.onThemeChanged();
                }
            }
            if (bottomLine != null) {
                bottomLine.onThemeChanged();
            }
            if (scrollLayout != null) {
                scrollLayout.onThemeChanged();
            }
            if (topLine != null) {
                topLine.onThemeChanged();
            }
        }
    }

    /**
     * Holds the rows of a vertical menu list and the separator above them. Rows are added to the
     * layout by the caller, not by this group.
     */
    class VerticalTypeGroup implements ITypeModuleGroup {
        public ArrayList<VerticalTypeItem> items;
        public PbThemeView topLine;

        public VerticalTypeGroup() {
            items = new ArrayList<>();
            topLine = new PbThemeView(mActivity);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PbViewTools.dip2px(mActivity, 0.5f));
            lineParams.setMargins(0, PbViewTools.dip2px(mActivity, 10), 0, 0);
            topLine.setLayoutParams(lineParams);
            topLine.setBgColor("c_22_5");
        }

        public void addItem(VerticalTypeItem item) {
            items.add(item);
        }

        @Override
        public void onThemeChanged() {
            if (items != null) {
                for (VerticalTypeItem item : items) {
                    item.onThemeChanged();
                }
            }
            if (topLine != null) {
                topLine.onThemeChanged();
            }
        }
    }

    /**
     * Common type for every group so the fragment can re-theme them all through one list.
     */
    interface ITypeModuleGroup extends PbOnThemeChangedListener {

    }

    /**
     * A single row showing login type, account type, a partly masked fund account and customer
     * name, plus base currency text for login type "9".
     */
    class AccountTypeGroup implements ITypeModuleGroup {
        public PbMenuItemText menuItem;

        public AccountTypeGroup() {
            menuItem = new PbMenuItemText(mActivity);
            menuItem.setRootHeight(PbViewTools.dip2px(mActivity, 40));
            menuItem.setIconVisible(false);
            // refresh runs before the text sizes and colours are set; it only sets the text, so
            // the style calls that follow still apply.
            refresh();
            menuItem.setTitleTextSize(14);
            menuItem.setTitleTextColor("c_21_2");
            menuItem.setContentTextSize(14);
            menuItem.setContentTextColor("c_21_6");
            menuItem.setArrowVisible(false);
            menuItem.setDividerOuter(true);
            menuItem.setOuterDividerMargin(PbViewTools.dip2px(mActivity, 15), PbViewTools.dip2px(mActivity, 15));
        }

        public void refresh() {
            menuItem.setTitleText(getTitleText());
            menuItem.setContentText(getContentText());
        }

        /**
         * With no user the login prefix is omitted, and with no trade data "--" is shown instead
         * of account details.
         */
        private String getTitleText() {
            StringBuilder builder = new StringBuilder();
            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
            if (user != null) {
                String loginTypeName = PbDataTools.getLoginTypeName(user.getLoginType());
                String accountName = PbDataTools.getAccTypeName(user.getAccountType());
                builder.append(loginTypeName);
                builder.append(accountName);
                builder.append("：");
            }
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            //取资金账号
            if (tradeData != null) {
                String zjzh = tradeData.getZjzh();
                if (!TextUtils.isEmpty(zjzh)) {
                    // The fund account is shown through secrityAccount rather than in full.
                    builder.append(PbTradeDetailUtils.secrityAccount(zjzh));
                }

                //取客户名称
                String khmc = tradeData.getKhmc();
                // The name is skipped when it equals the fund account. A two-character name keeps
                // its first character, so "AB" becomes "A*". A longer name keeps everything except
                // the last two, so "ABCD" becomes "AB**". A one-character name is shown unchanged.
                if (!TextUtils.isEmpty(khmc) && !khmc.equalsIgnoreCase(zjzh)) {
                    StringBuilder nameBuilder = new StringBuilder(khmc);
                    int nameSize = khmc.length();
                    if (nameSize == 2) {
                        nameBuilder.setCharAt(1, '*');
                    } else if (nameSize > 2) {
                        //末尾2位替换为*
                        int start = nameSize - 1;
                        for (int i = 0; i < 2; i++) {
                            nameBuilder.setCharAt(start, '*');
                            start--;
                        }
                    }
                    builder.append("（");
                    builder.append(nameBuilder);
                    builder.append("）");

                }
            } else {
                builder.append("--");
            }

            return builder.toString();
        }

        /**
         * Empty for every login type except "9", where it shows the base currency name from field
         * 56 of the trade data's money info.
         */
        private String getContentText() {
            String detail = "";
            boolean coinTrade = "9".equalsIgnoreCase(loginType);
            if (coinTrade) {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (tradeData != null) {
                    String hbdm = tradeData.getZJWithFieldNo(PbSTD.StringToInt("56"), -1);
                    detail = "基币（" + PbDataTools.getHBNameFromHBDM(hbdm, "") + "）";
                }
            }
            return detail;
        }

        @Override
        public void onThemeChanged() {
            if (menuItem != null) {
                menuItem.onThemeChanged();
            }
        }
    }

    /**
     * A grid of money fields from the config; each cell pairs a label with a field number and a
     * display value. The adapter reads the same items list that updateValues rewrites in place.
     */
    class GongGeTypeGroup implements ITypeModuleGroup {
        public PbThemeView bottomLine;

        private PbRelativeLayout gridLayout;
        private ViewGroup parent;
        private GridView gridView;
        private ZJFieldAdapter adapter;
        private ArrayList<SimpleZJ> items;

        /**
         * Null entries are skipped, and the remaining ones keep config order, which is the grid's
         * cell order. Each cell starts as "--" until data arrives.
         */
        public GongGeTypeGroup(ViewGroup group, JSONArray array) {
            parent = group;
            items = new ArrayList<>();
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    if (object == null) {
                        continue;
                    }
                    String name = object.getAsString("name");
                    // fieldNo is parsed from a string, so the config may give it as a number or as
                    // text.
                    int fieldNo = PbSTD.StringToInt(object.getAsString("fieldNo"));
                    SimpleZJ zj = new SimpleZJ(name, fieldNo);
                    items.add(zj);
                }
            }

            adapter = new ZJFieldAdapter(mActivity, items);

            gridLayout = (PbRelativeLayout) View.inflate(mActivity, R.layout.pb_trade_home_type_gongge, null);
            gridLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    PbViewTools.dip2px(mActivity, 140)));
            gridView = (GridView) gridLayout.findViewById(R.id.gridview);
            gridView.setAdapter(adapter);

            bottomLine = new PbThemeView(mActivity);
            LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PbViewTools.dip2px(mActivity, 0.5f));
            bottomLine.setLayoutParams(lineParams2);
            bottomLine.setBgColor("c_22_5");
        }

        /**
         * Adds the 140 dp grid and then its bottom separator. Nothing is added without a parent.
         */
        public void attach() {

            if (parent != null) {
                parent.addView(gridLayout);
                parent.addView(bottomLine);
            }
        }

        /**
         * 加载全部显示数据为--
         */
        public void resetValues() {
            // Values are cleared in place and the adapter is told to redraw right away, so the old
            // figures disappear before any reply arrives.
            if (items != null) {
                for (SimpleZJ zj : items) {
                    zj.setValue("--");
                }
            }
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Fills each cell from the cached money record, picking the record by login type. Types
         * other than "8" and "9" leave values unchanged and only redraw.
         */
        public void updateValues(boolean requestDetail) {
            // Starting from an empty object means a missing trade data object gives no "data"
            // array, so both branches skip the update and the cells keep their values.
            JSONObject MoneyReturn = new JSONObject();
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                MoneyReturn = tradeData.GetMoney();
            }
            if (MoneyReturn == null) {
                return;
            }

            // For login type "9" the record is the first whose field 7106 is "2" and field 56 is
            // "B". When none matches, money stays null and is passed on as is.
            if ("9".equalsIgnoreCase(loginType)) {
                JSONArray resultData = (JSONArray) MoneyReturn.get("data");
                if (resultData != null) {
                    //取第一条满足条件的记录，没有则为空
                    JSONObject money = null;
                    int count = resultData.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject record = (JSONObject) resultData.get(i);
                        String belong = record.getAsString("56");
                        String bz = record.getAsString("7106");
                        if ("2".equals(bz) && "B".equals(belong)) {
                            money = record;
                            break;
                        }
                    }

                    // Fields 345 and 1107, and any value containing "%", are shown as received.
                    // Other values are parsed and shown with two decimals, for example "1234.5"
                    // becomes "1234.50". An empty value shows "--".
                    for (int index = 0; index < items.size(); index++) {
                        SimpleZJ zj = items.get(index);
                        int fieldNo = zj.fieldNo;
                        String val = PbTradeData.GetFieldValueStringWithBackup(fieldNo, 0, money);
                        if (!TextUtils.isEmpty(val)) {
                            if (fieldNo == PbSTD.StringToInt("345")) {
                                zj.setValue(val);
                            } else if (fieldNo == PbSTD.StringToInt("1107")) {
                                zj.setValue(val);
                            } else if (val.contains("%")) {
                                zj.setValue(val);
                            } else {
                                double valDouble = PbSTD.StringToDouble(val);
                                zj.setValue(String.format("%.2f", new BigDecimal(valDouble).setScale(2, RoundingMode.HALF_DOWN).doubleValue()));
                            }
                        } else {
                            zj.setValue("--");
                        }
                    }
                }
                // The account row is refreshed only on this path, because its content text depends
                // on money data for login type "9".
                if (accountGroup != null) {
                    accountGroup.refresh();
                }
            } else if ("8".equalsIgnoreCase(loginType)) {
                JSONArray resultData = (JSONArray) MoneyReturn.get("data");
                JSONObject money = null;
                if (resultData != null && resultData.size() > 0) {
                    money = (JSONObject) resultData.get(0);
                }
                // Set when any cell shows 1108 or 1109. Those two fields are filled in by
                // handleHQReturn from position quotes, not by the money reply alone.
                boolean containNeedRequestField = false;
                if (money != null) {
                    for (int index = 0; index < items.size(); index++) {
                        SimpleZJ zj = items.get(index);
                        int fieldNo = zj.fieldNo;
                        if (fieldNo == PbSTD.StringToInt("1108") ||
                                fieldNo == PbSTD.StringToInt("1109")) {
                            containNeedRequestField = true;
                        }

                        String val = PbTradeData.GetFieldValueStringWithBackup(fieldNo, 0, money);
                        if (!TextUtils.isEmpty(val)) {
                            // Same formatting rules as the "9" path, with the field number
                            // compared by absolute value.
                            if (Math.abs(fieldNo) == PbSTD.StringToInt("345")) {
                                zj.setValue(val);
                            } else if (Math.abs(fieldNo) == PbSTD.StringToInt("1107")) {
                                zj.setValue(val);
                            } else if (val.contains("%")) {
                                zj.setValue(val);
                            } else {
                                double valDouble = PbSTD.StringToDouble(val);
                                zj.setValue(String.format("%.2f", new BigDecimal(valDouble).setScale(2, RoundingMode.HALF_DOWN).doubleValue()));
                            }
                        } else {
                            zj.setValue("--");
                        }
                    }

                    // Requested only on a plain draw. When no positions come back there is no
                    // quote reply to wait for, so the grid is drawn once more with requestDetail
                    // true, which cannot request again.
                    if (!requestDetail && containNeedRequestField) {
                        futureOptions = PbTradeDetailUtils.detailCCDataAndRequest();
                        if (futureOptions == null || futureOptions.size() <= 0) {
                            refreshGongGe(true);
                        }
                    }
                }
            }

            // Runs on every path, including the early-skipped ones, so the grid always shows the
            // current contents of items.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onThemeChanged() {
            if (gridLayout != null) {
                gridLayout.onThemeChanged();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (bottomLine != null) {
                bottomLine.onThemeChanged();
            }
        }
    }

    /**
     * Grid adapter over SimpleZJ cells. It takes the list reference, so in-place value changes
     * show after notifyDataSetChanged.
     */
    class ZJFieldAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<SimpleZJ> items;

        public ZJFieldAdapter(Context context, ArrayList<SimpleZJ> items) {
            this.context = context;
            this.items = items;
        }

        public void setItems(ArrayList<SimpleZJ> items) {
            this.items = items;
        }

        public ArrayList<SimpleZJ> getItems() {
            return this.items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public SimpleZJ getZJ(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through the holder. Colours are set again on every bind so a recycled
         * view never keeps the sign colour of another cell.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.pb_trade_home_type_gongge_item, null);
                holder.nameView = (PbTextView) convertView.findViewById(R.id.tv_name);
                holder.valueView = (PbTextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = items.get(position).name;
            String value = items.get(position).value;

            holder.nameView.setText(name);
            holder.valueView.setText(value);

            holder.nameView.setPbTextColor("c_21_2");
            holder.valueView.setPbTextColor("c_21_1");

            //字段101、102按正负值着色
            int fieldNo = items.get(position).fieldNo;
            // Fields 101 and 102 are coloured by sign. For example, "1.20" uses c_21_4, "-0.50"
            // uses c_21_5, and zero falls back to c_21_1.
            if (fieldNo == 101 || fieldNo == 102) {
                float percent = PbSTD.StringToValue(value);
                if (percent > 0) {
                    holder.valueView.setPbTextColor("c_21_4");
                } else if (percent < 0) {
                    holder.valueView.setPbTextColor("c_21_5");
                } else {
                    holder.valueView.setPbTextColor("c_21_1");
                }
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return getZJ(position);
        }

        class ViewHolder {
            PbTextView nameView;
            PbTextView valueView;
        }
    }

    /**
     * One row of the vertical menu list. A click passes the item's url to the web tool's native
     * jump.
     */
    class VerticalTypeItem implements PbOnThemeChangedListener {
        public String name;
        public String url;
        public PbMenuItemText itemView;

        public VerticalTypeItem(String name, String url) {
            this(name, url, false);
        }

        public VerticalTypeItem(String name, String url, boolean isLast) {
            this.name = name;
            this.url = url;
            itemView = new PbMenuItemText(mActivity);
            itemView.setIconVisible(false);
            itemView.setTitleText(this.name);
            if (isLast) {
                itemView.setDividerOuter(true);
            } else {
                itemView.setInnerDividerType(1);
                itemView.setDividerOuter(false);
            }

            // The click goes through OneTimeClickListener, and the url is read when the click
            // happens.
            OneTimeClickListener clickListener = new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webTool.jumpToNative(mActivity, VerticalTypeItem.this.url);
                }
            });
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void onThemeChanged() {
            if (itemView != null) {
                itemView.onThemeChanged();
            }
        }
    }

    /**
     * One tab of the horizontal strip: a themed icon and label sized to a quarter of the screen
     * width. A click passes url to the web tool.
     */
    class HorizontalTypeItem implements PbOnThemeChangedListener {
        public String name;
        public String image;
        public String url;
        public PbRelativeLayout itemLayout;
        public ImageView iconView;
        public PbTextView nameView;

        public HorizontalTypeItem(String name, String image, String url) {
            this.name = name;
            this.image = image;
            this.url = url;

            itemLayout = (PbRelativeLayout) View.inflate(mActivity, R.layout.pb_trade_home_type_hscroll_item, null);
            DisplayMetrics dm = PbViewTools.getScreenSize(mActivity);
            // For example, a 1080-pixel-wide screen gives 270-pixel items, so exactly four fill
            // the row.
            int typeItemWidth = dm.widthPixels / 4;
            RelativeLayout.LayoutParams typeItemParams = new RelativeLayout.LayoutParams(typeItemWidth, PbViewTools.dip2px(mActivity, 80));
            itemLayout.setLayoutParams(typeItemParams);

            iconView = (ImageView) itemLayout.findViewById(R.id.btn_icon);
            nameView = itemLayout.findViewById(R.id.tv_name);
            nameView.setText(this.name);

            OneTimeClickListener clickListener = new OneTimeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webTool.jumpToNative(mActivity, HorizontalTypeItem.this.url);
                }
            });
            itemLayout.setOnClickListener(clickListener);
            // The icon is loaded once here, and again on each theme change so it matches the
            // current theme.
            loadIcon();
        }

        /**
         * The icon file is chosen by the current theme. For image "trade" the path ends in
         * "/pbImage/trade_Theme_Black.png" under a black theme and "trade_Theme_White.png"
         * otherwise.
         */
        public void loadIcon() {
            StringBuilder fileNameBuilder = new StringBuilder();
            fileNameBuilder.append(mActivity.getFilesDir()).append(PbGlobalData.CONF_PATH + "/pbImage/").append(image);
            if (PbThemeManager.getInstance().isBlackTheme()) {
                fileNameBuilder.append("_Theme_Black.png");
            } else {
                fileNameBuilder.append("_Theme_White.png");
            }
            // createFromPath returns null when the file cannot be decoded, which leaves the icon
            // view empty.
            Drawable drawable = Drawable.createFromPath(fileNameBuilder.toString());
            // The icon is fixed at 30 × 30 dp by editing the existing layout params in place.
            ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
            iconParams.width = PbViewTools.dip2px(mActivity, 30);
            iconParams.height = PbViewTools.dip2px(mActivity, 30);
            iconView.setImageDrawable(drawable);
        }

        @Override
        public void onThemeChanged() {
            if (itemLayout != null) {
                itemLayout.onThemeChanged();
            }
            // The icon is loaded again rather than re-tinted, because each theme has its own image
            // file.
            if (iconView != null) {
                loadIcon();
            }
            if (nameView != null) {
                nameView.onThemeChanged();
            }
        }
    }

    /**
     * One grid cell: its label, the money field number read for it, and the text shown, which is
     * "--" while no value is available.
     */
    class SimpleZJ {
        String name;
        int fieldNo;
        String value;

        public SimpleZJ(String name, int fieldNo) {
            this(name, fieldNo, "--");
        }

        public SimpleZJ(String name, int fieldNo, String value) {
            this.name = name;
            this.fieldNo = fieldNo;
            this.value = value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
