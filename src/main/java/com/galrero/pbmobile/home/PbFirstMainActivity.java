/*
 * Serves as the app's main screen. On creation it builds the bottom navigation list, adds the
 * bottom panel, applies theme colours, starts YTZ preparation and the launch-time message queries,
 * and asks for location permission when needed. Intents arriving at creation or through
 * onNewIntent are routed the same way: notification extras go to getYunNotice, a SHARE_URL extra
 * goes to the hybrid URL handler, and share-install info goes to its manager. The back key and a
 * bottom item with page id -1 share lastBackPressTime for a press-twice-to-exit rule unless
 * modular startup is active.
 */
package com.galrero.pbmobile.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbWoDeHangQingFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.utils.PermissionApplyHelper;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZQueryMsgForceOnAppLaunchManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZQueryMsgOnAppLaunchManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.thirdsdkinterface.PbPrideRexManagerInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbShareInstallSDKManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbFirstMainActivity extends PbBaseMainActivity {

    private static final String TAG = "PbFirstMainActivity";

    /**
     * Time in milliseconds of the last exit press. onKeyDown and onBottomPanelClick both read and
     * write it, so a back key press followed by an exit-item tap within 2000 ms still exits.
     */
    private long lastBackPressTime;//最后退出按钮点击时间

    //申请权限的请求码
    private final int locationRequestCode = 1000;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_MAIN);
    }

    /**
     * Order matters here. setContentView must run before initViews and initViewColors look up
     * views by id. initNavMenuList must fill mNavMenuList before initViews hands it to the bottom
     * panel.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_activity_main);

        //如果是模块化启动流程,进入主页时表示模块化启动结束
        if(PbSDKModular.getInstance().isModularBoolean()) {
            // Reaching the main screen marks modular startup as finished; in non-modular mode the
            // flag is left untouched.
            PbSDKModular.getInstance().isStartLoadingFinish = true;
        }

        initNavMenuList();

        initViews();

        Log.d("onTextMessage", "PbFirstMainActivity onPreCreated: ");
        // Only the launching intent is handled here; intents delivered later to this activity go
        // through the same three calls in onNewIntent.
        getYunNotice(getIntent());
        handleShareUrlExtra(getIntent());

        PbShareInstallSDKManager.processShareInstallInfo(this);
        initViewColors();
        prepareYTZAndQueryMsg();
        checkLocationPermission();
    }

    /**
     * 准备YTZ并在启动时查询消息
     */
    private void prepareYTZAndQueryMsg() {
        // Guests without a token get prepareYTZ(false) and everyone else gets true. The two launch
        // queries then run with the base activity's mOwner and mReceiver.
        boolean isReqNextStep = !PbRegisterManager.getInstance().isVisitorWithoutToken();//不是无token的游客
        PbRegisterManager.getInstance().prepareYTZ(isReqNextStep);
        // 检查运投资消息
        PbYTZQueryMsgOnAppLaunchManager.getInstance().queryMsgOnAppStart(this, mOwner, mReceiver);
        PbYTZQueryMsgForceOnAppLaunchManager.getInstance().queryMsgOnAppStart(this, mOwner, mReceiver);
    }

    private void checkLocationPermission() {
        // All three callbacks are empty, so the outcome of the request changes nothing on this
        // screen.
        final PermissionApplyHelper.AfterPermission afterPermission = new PermissionApplyHelper.AfterPermission() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onGranted() {

            }

            @Override
            public void onNoGranted() {

            }

        };

        //检查权限
        boolean isGranted = true;
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // The loop stops at the first permission not granted, so isGranted stays true only when
        // both fine and coarse location are granted.
        for (String permission : permissions) {
            int permissionsGranted = ActivityCompat.checkSelfPermission(this, permission);
            if (permissionsGranted != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }

        //定位权限未授权 且 在设置中心显示 则执行授权操作 否则不申请任何权限
        if(!isGranted && PbGlobalData.getInstance().hasLocationInSettingCenter()) {
            // A request is made only when a permission is missing and the setting centre lists
            // location. The same configured message serves as both title and description, tagged
            // with the key mainlocation.
            String normalPermissionTitle = PbTradeConfigJson.getInstance().getLocationAlertMsg();

            PermissionApplyHelper.applyPermissionWithDescribe(this,
                    normalPermissionTitle,
                    "mainlocation",
                    permissions,
                    normalPermissionTitle,
                    PbGlobalData.getInstance().isPermissionNeedAlert(),
                    afterPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only results for request code 1000 are inspected, and only when isPermissionNeedAlert is
        // on. Any denied entry then opens a dialog pointing to the app settings page; an empty
        // result array leaves isGranted true and shows nothing. The base class receives the result
        // in every case afterwards.
        if(requestCode == locationRequestCode) {
            if(PbGlobalData.getInstance().isPermissionNeedAlert()) {
                boolean isGranted = true;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }

                if (!isGranted) {
                    //到APP设置页面引导开启权限
                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(this, true, PbTradeConfigJson.getInstance().getLocationAlertMsg());
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initViewColors() {
        // These calls need the views inflated by setContentView, since each looks its view up by
        // id and applies a theme colour id to it.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_hq_connect_state, "c_8_2");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_top, "c_4_12");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_hq_connect_state_bottom, "c_4_12");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_hq_connect_state, "c_1_4");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so the getIntent calls below and any later ones
        // read the new intent rather than the launching one.
        setIntent(intent);

        Log.d("onTextMessage", "PbFirstMainActivity onNewIntent: ");
        getYunNotice(getIntent());
        handleShareUrlExtra(getIntent());
        PbShareInstallSDKManager.processShareInstallInfo(this);
    }

    /**
     * 处理intent中携带的分享链接
     */
    private void handleShareUrlExtra(Intent intent) {
        // With no extras nothing happens. If the SHARE_URL key is present, its value is passed on
        // even when that value is null.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("SHARE_URL")) {
            String shareUrl = bundle.getString("SHARE_URL");
            processUrl(shareUrl);
        }
    }

    /**
     * 运投资点击通知 判断弹出条件窗或者进入运投资的条件列表或者止损止盈或者预警
     */
    protected void getYunNotice(Intent intent) {
        // Only intents whose extras contain fromYunNotice are acted on. The yunMsgType string then
        // picks the branch: 4 is condition orders, 6 is stop-loss/take-profit, 5 is alerts, and
        // anything else falls through to the URL branches.
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Log.d("首页接收通知", "getYunNotice:bundle not null ");
        if (extras.containsKey("fromYunNotice")) {

            // The type extra is required whenever fromYunNotice is present, since it is
            // dereferenced directly.
            String yunMsgType = extras.getString("yunMsgType");//通知类型 4条件单 5预警 6止损止盈
            //条件单
            if (yunMsgType.equalsIgnoreCase(String.valueOf(4))) {
                // yunTradeBean must hold a PbStockRecord. Its MarketID and GroupFlag give the
                // login type, which falls back to 8 when the lookup returns empty.
                PbStockRecord mStockObject = (PbStockRecord) extras.getSerializable("yunTradeBean");
                String tradeType = extras.getString("yunTradeType");
                String loginType = PbDataTools.getTradeLoginType(mStockObject.MarketID, mStockObject.GroupFlag);
                if (TextUtils.isEmpty(loginType)) {
                    loginType = "8";
                }
                //条件检查
                int checkCondition = PbYTZUtils.checkCondition(loginType);
                // A check result of 0 opens the condition-order list with the notified trade type.
                // Any other code is passed to popCheckWindow, which picks its message from that
                // code.
                if (checkCondition == 0) {
                    //进入条件单列表页面
                    PbYTZUtils.startConditionListPage(this,tradeType);

                } else {
                    popCheckWindow(checkCondition);
                    Log.d("首页接收通知", "popCheckWindow: 条件单");

                }
                //止损止盈
            } else if (yunMsgType.equalsIgnoreCase(String.valueOf(6))) {
                // This follows the same flow as type 4, but a passing check opens the
                // stop-loss/take-profit list page instead.
                PbStockRecord mStockObject = (PbStockRecord) extras.getSerializable("yunTradeBean");
                String tradeType = extras.getString("yunTradeType");
                String loginType = PbDataTools.getTradeLoginType(mStockObject.MarketID, mStockObject.GroupFlag);
                if (TextUtils.isEmpty(loginType)) {
                    loginType = "8";
                }
                //条件检查
                int checkCondition = PbYTZUtils.checkCondition(loginType);
                if (checkCondition == 0) {
                    //进入止损止盈页面
                    PbYTZUtils.startZSZYListPage(this,tradeType);

                } else {
                    popCheckWindow(checkCondition);
                    Log.d("首页接收通知", "popCheckWindow: 止损止盈");

                }
                //预警
            } else if (yunMsgType.equalsIgnoreCase(String.valueOf(5))) {
                PbStockRecord mStockObject = (PbStockRecord) extras.getSerializable("yunTradeBean");
                // Alerts need isAlertEnable; when it is off, the check dialog is shown with code
                // -1.
                if (PbYTZUtils.isAlertEnable()) {
                    // The global current-stock array is cleared first. The notified record's
                    // market, code and group flag then travel as extras of UI command 801001, run
                    // through PbUIManager.
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    Intent intentAlert = new Intent();
                    intentAlert.putExtra("market", mStockObject.MarketID);
                    intentAlert.putExtra("code", mStockObject.ContractID);
                    intentAlert.putExtra("groupflag", mStockObject.GroupFlag);
                    PbUICommand uiCommand = new PbUICommand(801001, this, intentAlert, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                } else {
                    //协议传-1
                    popCheckWindow(-1);
                }
            } else if (extras.containsKey("fromYunNoticeUrl")) {//进入运投资url
                // This branch and the final else are reached only when fromYunNotice is present
                // and the type is none of 4, 5 or 6. A fromYunNoticeUrl value goes through the URL
                // processor; otherwise the plain url extra is opened as a page.
                String shareUrl = extras.getString("fromYunNoticeUrl");
                processUrl(shareUrl);
            } else {
                String loadUrl = extras.getString("url");
                openUrlPage(loadUrl);
            }
        }
    }

    private void processUrl(String shareUrl) {
        // Both URL helpers delegate to static methods of PbHybridBaseActivity, with this activity
        // as context.
        PbHybridBaseActivity.processUrl(this, shareUrl);
    }

    private void openUrlPage(String loadUrl) {
        PbHybridBaseActivity.jumpToUrlPage(this, loadUrl);
    }

    private void popCheckWindow(int checkCondition) {
        // Guests without a token get a cancel button and a go button that opens the registration
        // page with false; everyone else gets a single confirm button. Both dialogs close on back
        // but not on an outside touch.
        String content = PbYTZUtils.getCheckWindowMessage(checkCondition);
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            // 游客提示注册
            new PbAlertDialog(PbFirstMainActivity.this).builder()
                    .setMsg(content)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setPositiveButton("前往", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbRegisterManager.getInstance().showRegisterPage(false);
                        }
                    }).show();
        } else {
            //非游客 出错误窗口
            new PbAlertDialog(PbFirstMainActivity.this).builder()
                    .setMsg(content)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }


    /**
     * Builds a fresh list from the level-0 navigator in global data, or from five built-in items
     * when that yields nothing. It then picks the default index and page id and registers the list
     * with PbMainNavgatorManager.
     */
    private void initNavMenuList() {
        //初始化底部导航列表
        mNavMenuList = new ArrayList<>();

        //从全局变量中取底部Navigator列表
        PbMainNavigator mainNavigator = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        if (mainNavigator != null) {
            if (mainNavigator.mNavigatorArray != null) {
                mNavMenuList.addAll(mainNavigator.mNavigatorArray);
            }
        }

        //如果从全局变量中没有拿到有效的列表，就指定一个默认的列表
        if (mNavMenuList.isEmpty()) {
            //第1个导航项
            PbMainNavigatorItem navigatorItem = new PbMainNavigatorItem();

            // Fallback items use only built-in page ids and drawable resource names, and every one
            // has jump type 0.
            navigatorItem.mPageId = 900001;
            navigatorItem.mItemName = "首页";
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_shouye_unselect";
            navigatorItem.mImgSelected = "pb_tab_shouye_select";

            mNavMenuList.add(navigatorItem);

            //第2个导航项
            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 803000;
            navigatorItem.mItemName = "自选";
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_zixuan_unselect";
            navigatorItem.mImgSelected = "pb_tab_zixuan_select";

            mNavMenuList.add(navigatorItem);

            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 801000;
            navigatorItem.mItemName = "行情";
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_hangqing_unselect";
            navigatorItem.mImgSelected = "pb_tab_hangqing_select";

            mNavMenuList.add(navigatorItem);

            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 902000;
            navigatorItem.mItemName = "交易";
            navigatorItem.mJumpType = 0;

            navigatorItem.mImgNormal = "pb_tab_jiaoyi_unselect";
            navigatorItem.mImgSelected = "pb_tab_jiaoyi_select";

            mNavMenuList.add(navigatorItem);

            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 805001;
            navigatorItem.mItemName = "我的";

            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_myself_unselect";
            navigatorItem.mImgSelected = "pb_tab_myself_select";
            mNavMenuList.add(navigatorItem);
        }

        //从全局变量中取默认值 如果取值无效,就使用默认值
        if (mainNavigator != null) {
            // Example with five items: a configured mDefaultItem of 2 selects the third item's
            // page id. A value of 5 or -1 is out of range, so the index becomes 1 while the page
            // id is taken from item 0.
            mDefaultItemIndex = mainNavigator.mDefaultItem;
            if (mDefaultItemIndex >= 0 && mDefaultItemIndex < mNavMenuList.size()) {
                mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
            } else {
                mDefaultItemIndex = 1;
                mCurrentPageID = mNavMenuList.get(0).mPageId;
            }
        } else {
            mDefaultItemIndex = 1;
            mCurrentPageID = mNavMenuList.get(0).mPageId;
        }

        //默认页不能是600002，改用第一个其他导航项
        if (mCurrentPageID == 600002) {
            // When the chosen page id is 600002, the first item with a different id takes over
            // both index and page id. If every item has 600002, both values stay as they were.
            int count = mNavMenuList.size();
            for (int i = 0; i < count; i++) {
                if (mNavMenuList.get(i).mPageId != 600002) {
                    mDefaultItemIndex = i;
                    mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;
                    break;
                }
            }
        }

        //添加层级为0的导航(底部导航)
        PbMainNavigatorModel navigatorModel = new PbMainNavigatorModel();
        // A new level-0 model is appended to the manager's shared list each time this runs,
        // carrying this list and its default index.
        navigatorModel.mDefaultItemIndex = mDefaultItemIndex;
        //底部导航的层级为0
        navigatorModel.mLevel = 0;
        navigatorModel.setNavMenuList(mNavMenuList);
        PbMainNavgatorManager.getInstance().mNavigatorModelList.add(navigatorModel);

        //初始化需要显示的导航条目
        PbMainNavigatorItem firstChoiceItem = PbMainNavgatorManager.getInstance().getFirstChoiceNavigatorItem();
        // The manager's first-choice item overrides the page id computed above, while
        // mDefaultItemIndex keeps its earlier value. The manager must return a non-null item here.
        mCurrentPageID = firstChoiceItem.mPageId;
    }

    /**
     * 底部导航栏及行情连接状态控件初始化
     */
    private void initViews() {
        mllayout_bottompanel = (LinearLayout) findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The panel is built from mNavMenuList, so initNavMenuList must already have run. Clicks
        // reach this activity through setBottomCallback, and button 0 is marked checked regardless
        // of mDefaultItemIndex.
        mPbBottomMenuPanel = new PbBottomMenuPanel(mContext, null, mNavMenuList);
        mllayout_bottompanel.addView(mPbBottomMenuPanel, bottomParams);
        mPbBottomMenuPanel.setBottomCallback(this);
        mPbBottomMenuPanel.defaultBtnChecked(0);

        mIv_status = (ImageView) findViewById(R.id.iv_status_occupant);
        mConnectStateLayout = (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) findViewById(R.id.tv_hq_connect_state);

        //初始化底部导航栏，并获取高度
        mllayout_bottompanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mllayout_bottompanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mllayout_bottompanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                //记录底部导航栏高度
                bottomPanel_position_offset = mllayout_bottompanel.getHeight();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // The quote connection is closed through the activity stack before the base teardown runs.
        PbActivityStack.getInstance().closeHQConnection();

        super.onDestroy();
    }

    @Override
    public void onBottomPanelClick(PbMainNavigatorItem navItem) {
        //pageId为-1的导航项按退出处理
        if (navItem.mPageId == -1) {
            //SDK 模块化标识
            if(!PbSDKModular.getInstance().isModularBoolean()) {
                // Example: a press at 10,000 ms shows the hint toast and stores that time. A
                // second press at 11,500 ms is 1,500 ms later, which is not over 2,000, so
                // AppExit(false) runs. A press at 12,500 ms would instead show the toast again and
                // restart the window.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, PbSDKModular.getInstance().getHint(), Toast.LENGTH_LONG).show();
                } else {
                    PbActivityStack.getInstance().AppExit(false);
                }
            } else {
                onBackPressed();
            }
        } else {
            super.onBottomPanelClick(navItem);
        }
    }

    @Override
    //用户按下后退键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and returns true, and in modular mode it goes straight
        // to onBackPressed. Every other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if(PbSDKModular.getInstance().isModularBoolean()) {
                    onBackPressed();

                    return true;
                }

                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, PbSDKModular.getInstance().getHint(), Toast.LENGTH_LONG).show();
                } else {
                    PbActivityStack.getInstance().AppExit(false);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results for an H5 fragment, a PbWoDeHangQingFragment or a PbQiHuoFragment go only to
        // that fragment and stop there. Other results reach the base class and then the
        // third-party proxy.
        if (mCurrentFragment != null && mCurrentFragment instanceof PbH5ComNoNativeTitleFragment) {
            //当前fragment直接处理 并返回
            mCurrentFragment.onActivityResult(requestCode, resultCode, intent);
            return;
        } else if (mCurrentFragment != null && mCurrentFragment instanceof PbWoDeHangQingFragment || mCurrentFragment instanceof PbQiHuoFragment) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);

        // A new factory builds the proxy on each call. When it returns null, the result stops at
        // the base class; otherwise the proxy also receives mBaseHandler and this activity.
        PbPrideRexManagerInterface pbPrideRexManagerInterface = new PbThirdSDKProxyFactory().getProxyInstance(PbPrideRexManagerInterface.class);
        if (pbPrideRexManagerInterface != null) {
            pbPrideRexManagerInterface.onActivityResult(requestCode, resultCode, intent,mBaseHandler,this);
        }
    }

}
