package com.galrero.pbmobile.stockdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailSelfButton;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.render.PbFFContractListView;
import com.galrero.pbmobile.notchutils.NotchUtils;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 行情详情页，访问行情数据
 */
public class PbMarketDetailActivity extends PbBaseActivity implements View.OnClickListener {

    private static final String TAG = "PbMarketDetailActivity";
    /**
     * Header button repainted with the current record by refreshSelf and refreshHeader;
     * updateTitleBarState hides it whenever a quick trade, line trade or drawing icon is visible.
     */
    private PbHqDetailSelfButton addSelfButton;
    /**
     * Private snapshot of PbGlobalData.mCurrentStockArray taken in initContractData; stockIndex
     * points into it, and flings, the side list and showContractByPosition read contracts from
     * here rather than from the global array.
     */
    private ArrayList<PbNameTableItem> contractList;
    private TextView mainText;
    private TextView codeText;
    private TextView exchangeText;
    private ImageView lineTradeImage;
    private ImageView drawingImage;
    /**
     * Built lazily by whichever of animateQuickTradeButton or animateDrawingButton runs first and
     * then reused by both, so its target view and slide distance are fixed by that first call.
     */
    private ObjectAnimator slideAnimator;
    private ImageView quickTradeImage;
    /**
     * Built once in animateLineTrade with the slide distance measured at that moment; later runs
     * restart the same animator.
     */
    private ObjectAnimator lineTradeAnimator;
    private ImageView lineTradeDeleteImage;
    private PbLinearlayout subtitleLayout;
    private PbTextView middleUpText;
    private PbTextView middleDownText;
    private ViewGroup detailHeadLayout;

    public PbHqDetailSelfButton getAddSelf(){
        return addSelfButton;
    }

    /**
     * Repaints the add-self button for a record supplied from outside, with 0 for both trailing
     * arguments, whereas refreshHeader passes mOwner and mReceiver; it does nothing until
     * initTitleViews has bound the button.
     */
    public void refreshSelf(PbStockRecord record) {
        if (addSelfButton != null) {
            addSelfButton.refreshData(record,0,0);
        }
    }

    private ImageView rightMenuImage;
    private DrawerLayout drawerLayout;
    private FrameLayout drawerEndLayout;
    private View drawerMenuView;
    /**
     * Null until showOrDismissContractListView(true) first runs createContractListView; the
     * gesture exclusion rect, the quote subscriptions and the position sync all skip while it is
     * null.
     */
    private PbFFContractListView contractListView;

    /**
     * marketId, contractId and groupFlag identify the contract on screen; onPreCreated sets them
     * from the intent and switchContract replaces them from contractList before loadStockRecord
     * rebuilds stockRecord.
     */
    private short marketId;
    private String contractId;
    private short groupFlag;
    private PbStockRecord stockRecord;
    /**
     * Position of the current contract in contractList, 0 when the intent omits it;
     * switchNextContract and switchPrevContract wrap it around the ends, and an index outside the
     * list makes both do nothing.
     */
    private int stockIndex;
    private ImageView backImage;
    /**
     * Initial view type from the intent, -1 when absent; buildFragmentArguments copies it into
     * FragmentState.viewType for every freshly built argument bundle.
     */
    private int defViewType;
    /**
     * Optional second record supplied by updateStockData; while it is null showOptionExpiry
     * returns before writing the expiry line.
     */
    private PbStockRecord compareStockRecord;

    /**
     * Set by setFlingListener; dispatchTouchEvent feeds every touch to it before normal dispatch.
     * It stays null if onPreCreated returned early, which leaves contract flinging off.
     */
    MyOnTouchListener touchListener;

    /**
     * Single-method hook that receives raw touch events; dispatchTouchEvent ignores the returned
     * value.
     */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * 启动详情页的参数名
     */
    public static final String INTENT_KEY_MARKET = "market";
    /**
     * Keys for the launch intent: the market id is read as a short, the stock index and default
     * view type as ints, and the code as a string that must be non-empty for the page to
     * initialise.
     */
    public static final String INTENT_KEY_CODE = "code";
    public static final String INTENT_KEY_STOCKINDEX = "stockindex";
    public static final String INTENT_KEY_DEF_VIEW_TYPE = "def_view_type";

    // 切换动画类型：
    // -- 无动画(0)：初次显示、横竖屏切换、代码列表中选择合约等情况
    // -- 从下往上（1）：切换到下一个合约
    // -- 从上往下（2）：切换到上一个合约
    public static final String INTENT_FRAGMENT_ANIMAL_TYPE = "animal_type";
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    // 切换动画类型
    public static final int TYPE_NO_ANIMAL = 0;
    /**
     * These codes travel in the fragment bundle under INTENT_FRAGMENT_ANIMAL_TYPE and are passed
     * to startSwitchAnimal; flings use 1 for the next contract and 2 for the previous one, list
     * selection and rotation use 0.
     */
    public static final int TYPE_BOTTOM_TO_TOP = 1;
    public static final int TYPE_TOP_TO_BOTTOM = 2;
    /**
     * View type key into the portrait and landscape fragment maps, chosen by initMarketFlags; it
     * starts at 0, which is VIEW_QIHUO.
     */
    private int fragmentType = 0;
    /**
     * Market classification flags recomputed by initMarketFlags on every loadStockRecord call;
     * refreshHeader reads isFutures and the three option flags to choose the title layout.
     */
    private boolean isFutures = false;
    private boolean isQiQuan = false;
    private boolean isGzQiQuan = false;
    private boolean isQhQiQuan = false;
    private boolean isZq = false;
    private boolean isBkIndex = false;
    private boolean isIndex = false;
    private boolean isGlobalIndex = false;
    private boolean isGjsxh = false;
    private boolean isShGoldXh = false;
    private boolean isShGoldTd = false;
    private boolean isCashQh = false;
    private boolean isCashGuPiao = false;
    private boolean isXh = false;
    private boolean isWpMarket = false;
    private boolean isWh = false;

    //加载的fragment共用一个变量名
    public static final String INTENT_FRAGMENT_STATE = "fragment_state";

    //在行情切换的时候，保存mCurrentFragment的信息
    private Bundle stockChangeBundle;
    //横竖屏切换时传给fragment的参数
    private Bundle pendingBundle;

    /**
     * Set only when the intent extra langflag is exactly "1"; this class exposes it through
     * isBDisableLandscapeSwitch.
     */
    private boolean disableLandscapeSwitch = false;
    /**
     * Orientation the displayed fragment was built for. It lags the live configuration during a
     * rotation until onOrientationChanged updates it, and showDetailFragment compares the two to
     * detect that rotation.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    //是否禁止横屏切换
    public boolean isBDisableLandscapeSwitch() {
        return disableLandscapeSwitch;
    }

    /**
     * Set only when the intent extra hideflag is exactly "1"; read through isHiddenTrade.
     */
    private boolean hideTradeFlag = false; //隐藏交易按钮
    public boolean isHiddenTrade(){
        return hideTradeFlag;
    }

    // 周期参数设置的返回
    public static final int GO_CYCLE_SETTING = 1221;

    /**
     * Request codes for login screens started from this page. Results for 1220 are consumed
     * without action, 1221 is the cycle setting result, and every other code, including 1217, 1218
     * and 1219, is forwarded to the cached fragment for fragmentType before super runs.
     */
    public static final int GO_QUICK_TRADE_LOGIN_FROM_DETAIL = 1217;

    public static final int GO_LINE_TRADE_LOGIN_FROM_DETAIL = 1218;

    public static final int GO_CONDITION_LOGIN_FROM_DETAIL = 1219;  //条件单登录

    public static final int GO_ZSZY_LOGIN_FROM_DETAIL = 1220;  //止损止盈登录

    /**
     * Becomes true after a successful cycle setting result reaches a fragment implementing
     * OnCycleSettingListener; nothing in this class sets it back to false.
     */
    public boolean bQHCycleSettingChange = false; //周期参数设置修改标记


    /**
     * Implemented by detail fragments that must reload after the cycle setting screen returns
     * RESULT_OK.
     */
    interface OnCycleSettingListener{
        void onCycleSetting();
    }

    /**
     * Only a rotation requested through switchOrientation swaps fragments; the flag is cleared
     * first so one request causes at most one swap, and any other configuration change only
     * reaches super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toSwitchOri) {
            toSwitchOri = false;
            onOrientationChanged();
        }
    }



    /**
     * Everything after setContentView depends on a non-empty code extra: with no intent or no code
     * the method returns, leaving views unbound, no fragment shown and touchListener null. A
     * missing market extra becomes market 0.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_market_activity);
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }
        contractId = intent.getStringExtra(INTENT_KEY_CODE);
        if (TextUtils.isEmpty(contractId)) {
            return;
        }
        marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
        stockIndex = intent.getIntExtra(INTENT_KEY_STOCKINDEX, 0);
        defViewType = intent.getIntExtra(INTENT_KEY_DEF_VIEW_TYPE, -1);
        // groupFlag comes from the name table rather than the intent; when the item is missing it
        // keeps its current value, which is 0 on first load.
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(marketId, contractId);
        if (item != null) {
            groupFlag = item.GroupFlag;
        }

        // The class maps must be filled, stockRecord and fragmentType loaded (initContractData),
        // and the views bound (initTitleViews) before showInitialFragment looks up and shows
        // a fragment.
        initPortFragmentMap();
        initLandFragmentMap();

        initContractData();
        initTitleViews();
        showInitialFragment();
        setFlingListener();

        // Triggers PbStrategy.getStrategy once per page creation; nothing here reads a result from
        // it.
        requestStrategy();

    }

    private void requestStrategy() {
        PbStrategy.getInstance().getStrategy();
    }

    /**
     * Connection state callbacks reach the current fragment only when it is a PbBaseFragment;
     * otherwise they are dropped.
     */
    @Override
    public void getNewConnectState(boolean isConn) {
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).showConnectionStateTip(isConn);
        }
    }

    @Override
    public void onDisConnected() {
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onDisConnected();
        }
    }

    @Override
    public void onConnecting() {
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onConnecting();
        }
    }

    @Override
    public void onReConnected() {
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onReConnected();
        }
    }

    /**
     * The stop-loss login and cycle setting branches return without calling super. For other codes
     * the target is looked up by fragmentType in the map for the stored orientation field rather
     * than taken from mCurrentFragment, and a missing entry skips the forward but still calls
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GO_ZSZY_LOGIN_FROM_DETAIL) {
            //止损止盈登录返回，不做处理
        } else if (requestCode == GO_CYCLE_SETTING) {
            // Only RESULT_OK counts, and the change flag is set only when the current fragment can
            // react to it.
            if (resultCode == RESULT_OK) {
                if (mCurrentFragment instanceof OnCycleSettingListener) {
                    ((OnCycleSettingListener)mCurrentFragment).onCycleSetting();
                    bQHCycleSettingChange = true;
                }
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                Fragment fragment = (Fragment) portFragments.get(fragmentType);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                Fragment fragment = (Fragment) landFragments.get(fragmentType);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 复制当前合约列表并加载合约数据
     */
    private void initContractData() {
        //contractList随着选择的组而变化
        contractList = new ArrayList<>(PbGlobalData.getInstance().mCurrentStockArray.size());
        // Copying into a new list keeps stockIndex tied to the contracts present at launch even if
        // the global array is refilled later; onDestroy clears both lists.
        contractList.addAll(PbGlobalData.getInstance().mCurrentStockArray);

        // Both steps must finish before initTitleViews and showInitialFragment, which read
        // stockRecord, fragmentType and the parsed flags.
        loadStockRecord();
        parseIntentFlags();
    }

    /**
     * Only the exact string "1" turns a flag on; a missing, empty or other value sets it to false.
     * Runs once, from initContractData.
     */
    private void parseIntentFlags(){
        Intent intent = getIntent();
        if(intent != null)
        {
            String langFlag = intent.getStringExtra("langflag");
            if(!TextUtils.isEmpty(langFlag) && langFlag.equals("1"))
            {
                this.disableLandscapeSwitch = true;
            }
            else
                this.disableLandscapeSwitch = false;

            String hideFlag = intent.getStringExtra("hideflag");
            if(!TextUtils.isEmpty(hideFlag) && hideFlag.equals("1")){
                this.hideTradeFlag = true;
            }else{
                this.hideTradeFlag = false;
            }
        }
    }

    private void initTitleViews() {
        // The three trade-related icons start GONE so the updateTitleBarState call at the end
        // shows the right menu and add-self button and unlocks the drawer, unless trading is
        // hidden globally.
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        detailHeadLayout = findViewById(R.id.ind_detail_head);
        middleUpText = findViewById(R.id.tv_llayout_middle_up);
        middleDownText = findViewById(R.id.tv_llayout_middle_down);
        subtitleLayout = findViewById(R.id.ll_title_subtitle_qihuo);
        codeText = findViewById(R.id.tv_title_code);
        mainText = findViewById(R.id.tv_title_main);
        exchangeText = findViewById(R.id.tv_title_exchange);
        quickTradeImage = (ImageView) findViewByIdAutoCast(R.id.img_public_head_quick_trade);
        quickTradeImage.setOnClickListener(this::onQuickTradeClick2);
        quickTradeImage.setVisibility(View.GONE);

        drawingImage = (ImageView) findViewByIdAutoCast(R.id.img_public_head_quit_drawing);
        drawingImage.setVisibility(View.GONE);
        // Passes false to onDrawLineClick on the detail fragment; other fragment types ignore the
        // tap.
        drawingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentFragment instanceof PbHQDetailComFragment) {
                    ((PbHQDetailComFragment) mCurrentFragment).onDrawLineClick(false);
                }
            }
        });
        lineTradeImage = (ImageView) findViewByIdAutoCast(R.id.img_public_head_line_trade);
        lineTradeImage.setOnClickListener(this::onLineTradeClick);
        lineTradeImage.setVisibility(View.GONE);
        lineTradeDeleteImage = (ImageView) findViewByIdAutoCast(R.id.img_public_head_line_trade_delete);
        lineTradeDeleteImage.setOnClickListener(this::onLineTradeDeleteClick);
        lineTradeDeleteImage.setVisibility(View.GONE);

        addSelfButton = findViewById(R.id.img_public_head_add_self);
        addSelfButton.setVisibility(View.VISIBLE);

        rightMenuImage = (ImageView) findViewById(R.id.img_public_head_right_menu);
        rightMenuImage.setOnClickListener(this::onRightMenuClick);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_hq_detail);
        // Starting to drag the closed drawer loads the fragment's menu view first, so the drawer
        // has content while sliding open. Reaching idle in landscape closes it again, which
        // together with lockDrawerClosed in onOrientationChanged keeps the end drawer shut while
        // in landscape.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                PbLog.d("Drawer", "onDrawerStateChanged, newState=" + newState);

                if (newState == DrawerLayout.STATE_DRAGGING && !drawerLayout.isDrawerOpen(Gravity.END)){
                    prepareDrawerMenu();
                }else if (newState == DrawerLayout.STATE_IDLE && orientation == Configuration.ORIENTATION_LANDSCAPE){
                    closeSettingMenu();
                }
            }

            // Open and close events are forwarded only to fragments implementing
            // PbOnDrawerListener.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mCurrentFragment != null && mCurrentFragment instanceof PbOnDrawerListener){
                    ((PbOnDrawerListener)mCurrentFragment).onDrawerOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mCurrentFragment != null && mCurrentFragment instanceof PbOnDrawerListener){
                    ((PbOnDrawerListener)mCurrentFragment).onDrawerClosed();
                }
            }
        });
        drawerEndLayout = (FrameLayout) findViewById(R.id.fl_drawer_end);
        updateTitleBarState();

        // Notch spacer used by enterFullScreen, exitFullScreen and onThemeChanged; those calls
        // need initTitleViews to have run first.
        offsetView = findViewById(R.id.offset_view);
    }

    private void onQuickTradeClick2(View v) {
        if (mCurrentFragment instanceof PbHQDetailComFragment) {
            ((PbHQDetailComFragment) mCurrentFragment).onQuickTradeClick(false);
        }
    }

    private void onLineTradeClick(View v) {
        clickLineTradeIcon();
    }

    private void onLineTradeDeleteClick(View v) {
        clickLineTradeDelete();
    }

    private void onRightMenuClick(View view){
        openSettingMenu();
    }

    /**
     * bCanJY is true when any of the quick trade, line trade or drawing icons is visible; then the
     * right menu and add-self button are hidden and the drawer locked closed. When none is visible
     * both are shown and the drawer unlocked, unless isNeedHideTrade forces the menu off. Example:
     * setQuickTradeBtn(true) makes bCanJY true, so the right menu and add-self button disappear.
     */
    private void updateTitleBarState() {
        boolean bCanJY = (quickTradeImage != null && quickTradeImage.getVisibility() == View.VISIBLE)
                || (lineTradeImage != null && lineTradeImage.getVisibility() == View.VISIBLE)
                || (drawingImage != null && drawingImage.getVisibility() == View.VISIBLE);

        updateTradeVisibility(!bCanJY);
        if(addSelfButton != null) {
            if (bCanJY) {
                addSelfButton.setVisibility(View.GONE);
            } else {
                addSelfButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The global hide-trade setting overrides isVisible: with it set, the menu is hidden and the
     * drawer locked even when no trade icon is showing.
     */
    private void updateTradeVisibility(boolean isVisible){
        if (PbGlobalData.getInstance().isNeedHideTrade()){
            rightMenuImage.setVisibility(View.GONE);
            lockDrawerClosed();
        }else {
            if(isVisible) {
                rightMenuImage.setVisibility(View.VISIBLE);
                unlockDrawer();
            }
            else {
                rightMenuImage.setVisibility(View.GONE);
                lockDrawerClosed();
            }
        }
    }

    /**
     * prepareDrawerMenu runs before openDrawer so the container holds the current fragment's view;
     * if the fragment returns null the drawer still opens with whatever view was added last.
     */
    public void openSettingMenu(){
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.END)) {
            PbLog.d("Drawer", "openSettingMenu");

            prepareDrawerMenu();
                drawerLayout.openDrawer(Gravity.END);
        }
    }

    public void closeSettingMenu(){
        if (drawerLayout != null) {
            PbLog.d("Drawer", "closeSettingMenu");
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    private void lockDrawerClosed() {
        if (drawerLayout != null){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void unlockDrawer(){
        if (drawerLayout != null){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The container is emptied and refilled only when the fragment returns a different view
     * instance, so repeated opens with the same view do not re-add it. Fragments not implementing
     * PbOnDrawerListener leave the container unchanged.
     */
    private void prepareDrawerMenu(){
        if (mCurrentFragment != null && mCurrentFragment instanceof PbOnDrawerListener){
            View curView = ((PbOnDrawerListener)mCurrentFragment).getDrawerMenuView(this);
            if (curView == null){
                return;
            }
            if (drawerMenuView != curView){
                drawerMenuView = curView;
                drawerEndLayout.removeAllViews();
                drawerEndLayout.addView(drawerMenuView);
            }
        }
    }

    //主题变化的时候，运行会出现一闪而过的效果
    private void animateThemeChange() {
        // Fades the whole window from half opacity to full over 500 ms; any exception from
        // building or starting the animator is swallowed so the theme change carries on.
        try {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getWindow().getDecorView(), "alpha", 0.5f, 1);
            animator.setDuration(500);
            animator.start();
        } catch (Exception e) {
            //防止属性不存在时，动画异常的问题
        }
    }


    public void onThemeChanged() {
        // Re-themes the header and contract list view subtrees in place and resets the spacer
        // color; needs initTitleViews to have bound offsetView.
        PbLog.d(TAG, "qh detail change themed");
        animateThemeChange();
        PbViewTools.traversalViewTheme(detailHeadLayout);
        PbViewTools.traversalViewTheme(contractListView);
        //中间分割部分颜色为底色，需要重新设置
        offsetView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
    }

    //快速交易切换UI风格刷新详情下单区
    public void updateQuickTradeUiStyle() {
        if (mCurrentFragment instanceof PbHQDetailComFragment) {
            (((PbHQDetailComFragment) mCurrentFragment)).onQuickTradeUIStyleChanged();
        }
    }

    boolean supportTrade = true;
    public void showSupportTrade(boolean bSupport){
        supportTrade = bSupport;
    }


    public void setQuickTradeBtn(boolean displayQuickTradeButton) {
        // The slide runs only on a GONE to VISIBLE change, posted 100 ms later so the icon has
        // been measured; calling with true while it is already visible does not restart it. The
        // title bar state is recomputed on every call.
        int oldVisibility = quickTradeImage.getVisibility();
        quickTradeImage.setVisibility(displayQuickTradeButton ? View.VISIBLE : View.GONE);
        if (displayQuickTradeButton && oldVisibility == View.GONE) {
            quickTradeImage.postDelayed(() -> {
                animateQuickTradeButton();
            }, 100);
        }
        updateTitleBarState();
    }

    private void animateQuickTradeButton() {
        if (slideAnimator == null) {
            // Slides right by two thirds of the measured width over 1500 ms, so a 60 px icon moves
            // about 40 px. The distance is fixed when the shared animator is first created.
            slideAnimator = ObjectAnimator.ofFloat(quickTradeImage, "translationX", 0, (float) (quickTradeImage.getMeasuredWidth() * 0.67)).setDuration(1500);
        }
        slideAnimator.start();
    }

    public void setDrawingBtn(boolean displayDrawButton) {
        int oldVisibility = drawingImage.getVisibility();
        drawingImage.setVisibility(displayDrawButton ? View.VISIBLE : View.GONE);
        if (displayDrawButton && oldVisibility == View.GONE) {
            drawingImage.postDelayed(() -> {
                animateDrawingButton();
            }, 100);
        }
        updateTitleBarState();
    }

    private void animateDrawingButton() {
        if (slideAnimator == null) {
            // Same as the quick trade slide but by 0.6 of the width, so a 60 px icon moves 36 px;
            // it only takes effect if this call is the one that creates the shared animator.
            slideAnimator = ObjectAnimator.ofFloat(drawingImage, "translationX", 0, (float) (drawingImage.getMeasuredWidth() * 0.6)).setDuration(1500);
        }
        slideAnimator.start();
    }

    private void clickLineTradeIcon() {
        // Line trade icon taps reach the fragment through TitleBarIconClick with the view id and
        // false as isPageCallback; fragments without the interface ignore them.
        if (mCurrentFragment instanceof TitleBarIconClick) {
            ((TitleBarIconClick) mCurrentFragment).onIconClick(lineTradeImage.getId(), false);
        }
    }

    private void clickLineTradeDelete() {
        if (mCurrentFragment instanceof TitleBarIconClick) {
            ((TitleBarIconClick) mCurrentFragment).onIconClick(lineTradeDeleteImage.getId(), false);
        }
    }

    // LineTradeDeleteImage会延时进行显示操作
    public void setLineTradeMode(boolean isLineTrading, boolean showLineTradeDeleteButton) {
        // The booleans stored as tags are read 100 ms later by animateLineTrade, so they reflect
        // the latest call rather than the one that posted the runnable. Turning line trading off
        // hides both icons at once; turning it on leaves the delete icon's visibility to
        // animateLineTrade.
        int oldVisibility = lineTradeImage.getVisibility();
        lineTradeImage.setVisibility(isLineTrading ? View.VISIBLE : View.GONE);
        lineTradeImage.setTag(isLineTrading);
        lineTradeDeleteImage.setTag(isLineTrading && showLineTradeDeleteButton);
        if (isLineTrading) {
            lineTradeImage.postDelayed(() -> {
                animateLineTrade(oldVisibility);
            }, 100);
        } else {
            lineTradeImage.setVisibility(View.GONE);
            lineTradeDeleteImage.setVisibility(View.GONE);
        }

        updateTitleBarState();
    }

    private void animateLineTrade(int oldVisibility) {
        // The slide runs only when the icon was GONE before the triggering call and its tag still
        // says line trading when the runnable fires. The delete icon slides the same distance in
        // parallel and gets its visibility when the main slide ends. Both tags must already hold
        // the Booleans set by setLineTradeMode.
        if (oldVisibility == View.GONE && (boolean) lineTradeImage.getTag()) {
            float translate = (float) (lineTradeImage.getMeasuredWidth() * 0.67);
            if (lineTradeAnimator == null) {
                lineTradeAnimator = ObjectAnimator.ofFloat(lineTradeImage, "translationX", 0, translate).setDuration(1500);
            }
            ObjectAnimator.ofFloat(lineTradeDeleteImage, "translationX", 0, translate).setDuration(1500).start();
            lineTradeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lineTradeDeleteImage.setVisibility((boolean) lineTradeDeleteImage.getTag() ? View.VISIBLE : View.GONE);
                }
            });
            lineTradeAnimator.start();
        }
        // When no slide is running, the delete icon's visibility is applied at once from its tag;
        // if lineTradeAnimator has never been created this step is skipped and the delete icon
        // keeps its current visibility.
        if (lineTradeAnimator != null && !lineTradeAnimator.isStarted()) {
            lineTradeDeleteImage.setVisibility((boolean) lineTradeDeleteImage.getTag() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Volume keys return whatever the fragment's onVolumeKeyDown returns, with true meaning volume
     * down. Back is always consumed when the fragment implements TitleBarIconClick and routed like
     * the back icon; otherwise super handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mCurrentFragment instanceof TitleBarIconClick) {
            return ((TitleBarIconClick) mCurrentFragment).onVolumeKeyDown(true);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mCurrentFragment instanceof TitleBarIconClick) {
            return ((TitleBarIconClick) mCurrentFragment).onVolumeKeyDown(false);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentFragment instanceof TitleBarIconClick) {
            ((TitleBarIconClick) mCurrentFragment).onIconClick(backImage.getId(), false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onClickConditionList() {
        // When checkTradeLogin returns false, a binding listener is registered so
        // PbYTZUtils.onClickCondition runs after binding completes; cancel and error are ignored.
        // When the check passes it runs at once.
        if (!PbYTZUtils.checkTradeLogin(this, stockRecord, GO_CONDITION_LOGIN_FROM_DETAIL)) {
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    PbYTZUtils.onClickCondition();
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String errorString, boolean isCancel) {

                }
            });
        } else {
            PbYTZUtils.onClickCondition();
        }
    }

    public void onClickZSZYList() {
        // Same flow as onClickConditionList with the stop-loss request code and
        // PbYTZUtils.onClickZSZY; onActivityResult takes no action for this code.
        if (!PbYTZUtils.checkTradeLogin(this, stockRecord, GO_ZSZY_LOGIN_FROM_DETAIL)) {
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    PbYTZUtils.onClickZSZY();
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String errorString, boolean isCancel) {

                }
            });
        } else {
            PbYTZUtils.onClickZSZY();
        }
    }
    /**
     * 根据当前合约加载stockRecord
     */
    private void loadStockRecord() {
        // A new record is made for each contract so no field carries over from the previous one.
        // Flags are derived from the name-table groupFlag before loadStockDetail, which may
        // overwrite stockRecord.GroupFlag from group info; the record is then saved to the
        // recent-browse list.
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractId;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;
        initMarketFlags();
        loadStockDetail();

        PbGlobalData.getInstance().saveRecentBrowerContract(stockRecord);
    }

    /**
     * Flags are checked in a fixed priority order and the first matching branch wins. Example: a
     * contract that is both an index and a futures contract gets VIEW_ZHISHU because isIndex is
     * tested first. Spot contracts that are neither cash futures nor cash stocks leave
     * fragmentType at its previous value, or 0 on first load. Options matched by isGzQiQuan get
     * VIEW_QHQIQUAN; VIEW_GZQIQUAN is never chosen here.
     */
    private void initMarketFlags() {
        isFutures = PbDataTools.isStockQH(marketId,groupFlag);
        isQiQuan = PbDataTools.isStockQiQuan(marketId);
        isGzQiQuan = PbDataTools.isStockGZQiQuan(marketId,groupFlag);
        isQhQiQuan = PbDataTools.isStockQHQiQuan(marketId,groupFlag);
        isZq = PbDataTools.isStockZQ(marketId,groupFlag);
        isBkIndex = PbDataTools.isStockBKIndex(marketId,groupFlag);
        isIndex = PbDataTools.isStockIndex(marketId,groupFlag);
        isGlobalIndex = PbDataTools.isGlobalIndex(marketId);
        isGjsxh = PbDataTools.isStockGJSXH(marketId,groupFlag);
        isShGoldXh = PbDataTools.isStockSHGoldXH(marketId,groupFlag);
        isShGoldTd = PbDataTools.isStockSHGoldTD(marketId,groupFlag);
        isCashQh = PbDataTools.isStockCash_QH(marketId,groupFlag);
        isCashGuPiao = PbDataTools.isStockCash_GuPiao(marketId);
        isXh = PbDataTools.isStockXH(marketId,groupFlag);
        isWpMarket = PbDataTools.isWPMarket(marketId);
        isWh = PbDataTools.isStockWH(marketId,groupFlag);

        //根据市场确定详情页类型
        if (isQiQuan) {
            fragmentType = VIEW_GPQIQUAN;
        } else if (isGlobalIndex) {
            fragmentType = PbMarketDetailActivity.VIEW_WAIPAN;
        } else if (isIndex) {
            fragmentType = PbMarketDetailActivity.VIEW_ZHISHU;
        } else if(isGjsxh && !isShGoldXh){
            fragmentType = PbMarketDetailActivity.VIEW_GUIJINSHU;
        } else if(isShGoldXh) {
            fragmentType = PbMarketDetailActivity.VIEW_GUIJINSHU;
        } else if(isShGoldTd) {
            fragmentType = PbMarketDetailActivity.VIEW_GUIJINSHU;
        } else if(isWh) {
            fragmentType = PbMarketDetailActivity.VIEW_GUIJINSHU;
        } else if (isXh) {
            if (isCashQh || isCashGuPiao) {
                fragmentType = PbMarketDetailActivity.VIEW_XIANHUO;
            }
        } else if(isFutures){
            fragmentType = PbMarketDetailActivity.VIEW_QIHUO;
        } else if (isQhQiQuan || isGzQiQuan) {
            fragmentType = PbMarketDetailActivity.VIEW_QHQIQUAN;
        } else if (isZq || isBkIndex) {
            fragmentType = PbMarketDetailActivity.VIEW_GEGU;
        } else if (isWpMarket){//外盘的方法放在最后
            fragmentType = PbMarketDetailActivity.VIEW_WAIPAN;
        }else {
            fragmentType = PbMarketDetailActivity.VIEW_QIHUO;
        }
    }

    /**
     * 访问行情数据库，获取某个股票的详细信息
     */
    private void loadStockDetail() {
        // getHQData fills the record when quote data is available. Otherwise static fields are
        // copied from the name table, the market code from market info, and the trade fields plus
        // the 4-element Start and End arrays from group info, whose Flag then overrides GroupFlag;
        // a missing group record is only logged.
        boolean is = PbHQDataManager.getInstance().getHQData(stockRecord, marketId, contractId, groupFlag);
        if (!is) {
            PbNameTableItem mNameItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractId);
            if (mNameItem != null) {
                stockRecord.PriceDecimal = mNameItem.PriceDecimal;
                stockRecord.PriceRate = mNameItem.PriceRate;
                stockRecord.VolUnit = mNameItem.VolUnit;
                stockRecord.ContractName = mNameItem.ContractName;
                stockRecord.GroupCode = mNameItem.GroupCode;
                stockRecord.GroupFlag = mNameItem.GroupFlag;
                stockRecord.GroupOffset = mNameItem.GroupOffset;
                stockRecord.ExchContractID = mNameItem.ExchContractID;
                stockRecord.Multiplier = mNameItem.Multiplier;
            }
            PbGroupInfoRecord marketInfoRecord = PbHQDataManager.getInstance().searchMarketGroupInfo(stockRecord
                    .MarketID, stockRecord.ContractID);
            PbMarketInfoRecord marketRecord = PbHQDataManager.getInstance().getMarketInfoByMarket(stockRecord.MarketID);

            if (marketRecord != null) {
                stockRecord.MarketCode = marketRecord.Code;
            }
            if (marketInfoRecord != null) {
                stockRecord.TradeFields = marketInfoRecord.TradeFields;
                PbSTD.memcpy(stockRecord.Start, marketInfoRecord.Start, 4);
                PbSTD.memcpy(stockRecord.End, marketInfoRecord.End, 4);
                stockRecord.GroupFlag = marketInfoRecord.Flag;
            } else {
                PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" +
                        stockRecord.ContractID);
            }
        }
    }

    private void showFragment(int animalType) {
        // Picks the fragment map by the stored orientation field, not the live configuration.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortFragment(animalType);
        } else {
            showLandFragment(animalType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the global array too means the list set before launch is emptied once this page
        // closes; it only happens when contractList exists, that is when onPreCreated got past its
        // early returns.
        super.onDestroy();

        if (contractList != null) {
            contractList.clear();
            PbGlobalData.getInstance().mCurrentStockArray.clear();
        }
        if (lineTradeImage != null) {
            lineTradeImage.removeCallbacks(null);
        }
        if (quickTradeImage != null) {
            quickTradeImage.removeCallbacks(null);
        }
    }

    //更新状态栏和状态栏的颜色
    private void refreshStatusAndHeader() {
        applyStatusBar();
        refreshHeader();
    }

    private void applyStatusBar() {
        // Reads the live configuration: landscape gets a translucent status bar, portrait a tint
        // derived from the record with field id 5.
        final Configuration newConfig = getResources()
                .getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSystemBarEngine.setStatusBarTranslucentOrNot(true,null,false);
        } else {
            mSystemBarEngine.setDetailStatusBarTint(stockRecord, 5);
        }
    }

    private void showInitialFragment() {
        // The first fragment is always the portrait one, matching the initial value of the
        // orientation field.
        showPortFragment(PbMarketDetailActivity.TYPE_NO_ANIMAL);
    }

    private void enterFullScreen() {
        // Hides the header and the status bar for landscape. On notched screens the spacer is
        // shown with width NotchUtils.offsetForNotch; elsewhere it is hidden.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        detailHeadLayout.setVisibility(View.GONE);

        if (NotchUtils.shouldProcessNotch(this)){
            offsetView.setVisibility(View.VISIBLE);
            offsetView.setLayoutParams(new RelativeLayout.LayoutParams(NotchUtils.offsetForNotch, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            offsetView.setVisibility(View.GONE);
        }
    }

    private void exitFullScreen() {
        // Reverses enterFullScreen: clears the fullscreen flag, restores the header, cancels notch
        // handling and zeroes the container's left margin before hiding the spacer.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        detailHeadLayout.setVisibility(View.VISIBLE);
        NotchUtils.cancelProcessNotch(this);
        FrameLayout curContainer = findViewById(R.id.framelayout_detail_activity);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) curContainer.getLayoutParams();
        params.leftMargin = 0;
        curContainer.setLayoutParams(params);

        offsetView.setVisibility(View.GONE);
    }

    /**
     * Set by switchOrientation and consumed by onConfigurationChanged.
     */
    public boolean toSwitchOri = false;
    private View offsetView;
    private void onOrientationChanged() {
        // The orientation field is updated only after the new fragment is shown, so
        // showDetailFragment still sees the old value, detects the change, uses pendingBundle and
        // skips the switch animation. Landscape also locks the drawer closed; portrait unlocks it.
        int newOrientation = getResources().getConfiguration().orientation;
        if (newOrientation != orientation){
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullScreen();
                showLandFragment(TYPE_NO_ANIMAL);
                lockDrawerClosed();
            } else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                exitFullScreen();
                showPortFragment(TYPE_NO_ANIMAL);
                unlockDrawer();
            }
        }
        orientation = newOrientation;
    }

    public void setFlingListener() {
        // 上下滑动切换合约
        PbOptionChangeGestureListener mOptionGestureListener = new PbOptionChangeGestureListener();
        // onUp moves to the next contract and onDown to the previous one, both wrapping at the
        // list ends.
        mOptionGestureListener.setVerticalChangeListener(
                new PbOptionChangeGestureListener.VerticalChange() {

                    @Override
                    public void onUp() {
                        PbLog.d("PbGesture", " fragment fling up");
                        switchNextContract();

                    }

                    @Override
                    public void onDown() {
                        PbLog.d("PbGesture", " fragment fling down ");
                        switchPrevContract();
                    }

                    @Override
                    public boolean enableVerticalChange() {
                        // Switching is off when there is at most one contract, when the end drawer
                        // is open, or when a PbHQDetailBaseFragment reports that its contract
                        // cannot change.
                        if (contractList == null || contractList.size() <= 1) {
                            return false;
                        }
                        if (drawerLayout.isDrawerOpen(Gravity.END)) {
                            return false;
                        }
                        if (mCurrentFragment instanceof PbHQDetailBaseFragment) {
                            return ((PbHQDetailBaseFragment) mCurrentFragment).isContractChangeable();
                        }
                        return true;
                    }

                    @Override
                    public Rect[] getDisableVerticalChangeRect() {
                        // While the contract list is shown, a strip 140 dp wide from the left edge
                        // and as tall as the screen is excluded, so gestures over the list do not
                        // switch contracts; otherwise no area is excluded.
                        if (contractListView == null || !contractListView.isShow()) {
                            return null;
                        }

                        int contractWidthPx = PbViewTools.dip2px(PbGlobalData.getInstance().getContext(), 140);
                        Rect rect = new Rect();
                        rect.set(0, 0, contractWidthPx, PbViewTools.getScreenSize(PbGlobalData.getInstance().getContext()).heightPixels);
                        return new Rect[]{rect};
                    }

                });

        mGestureDetector = new GestureDetector(this, mOptionGestureListener);

        touchListener = this::onGestureTouch;
    }

    /**
     * Needs setFlingListener to have created mGestureDetector; the detector's result is returned
     * but dispatchTouchEvent discards it.
     */
    private boolean onGestureTouch(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    protected GestureDetector mGestureDetector;

    /**
     * The gesture detector sees every event before normal dispatch and cannot consume it, so a
     * fling switches contracts even when a child view also handles the same touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //  点击处理事件
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Updated with the current orientation in showDetailFragment; needShowGuidePop delegates to
     * it.
     */
    private PbGuidePopShowFlags guidePopFlags = new PbGuidePopShowFlags();

    public boolean needShowGuidePop(boolean show) {
        return guidePopFlags.needShow(show);
    }

    // <fragment import>
    public final static int VIEW_QIHUO = 0;
    /**
     * View type codes used as keys in both fragment maps; codes with no registered class, such as
     * 6 to 9 and 11, have no fragment. VIEW_GZQIQUAN maps to the same classes as VIEW_QHQIQUAN.
     */
    public final static int VIEW_GPQIQUAN = 1;
    public final static int VIEW_GEGU = 2;

    public final static int VIEW_ZHISHU = 3;
    public final static int VIEW_GUIJINSHU = 4;
    public final static int VIEW_XIANHUO = 5;
    public final static int VIEW_QHQIQUAN = 10;
    public final static int VIEW_GZQIQUAN = 12;
    public final static int VIEW_WAIPAN = 13;
    /**
     * Fragment instances are cached per view type and per orientation, so returning to a type
     * reuses the same fragment object; the class maps say what to create on first use.
     */
    private SparseArray<Object> portFragments = new SparseArray<Object>();
    private SparseArray<Class> portFragmentClasses = new SparseArray<Class>();
    private SparseArray<Object> landFragments = new SparseArray<Object>();
    private SparseArray<Class> landFragmentClasses = new SparseArray<Class>();

    /**
     * Each registered class needs an accessible no-argument constructor for newInstance and must
     * extend PbHQDetailComFragment for the cast in showPortFragment.
     */
    private void initPortFragmentMap() {
        portFragmentClasses.put(VIEW_QIHUO, PbQiHuoPortDetailFragment.class);
        portFragmentClasses.put(VIEW_QHQIQUAN, PbQHQiQuanPortDetailFragment.class);
        portFragmentClasses.put(VIEW_GPQIQUAN, PbGPQiQuanPortDetailFragment.class);
        portFragmentClasses.put(VIEW_GZQIQUAN, PbQHQiQuanPortDetailFragment.class);
        portFragmentClasses.put(VIEW_XIANHUO, PbXianHuoPortDetailFragment.class);
        portFragmentClasses.put(VIEW_WAIPAN, PbWaiPanPortDetailFragment.class);
        portFragmentClasses.put(VIEW_GEGU, PbGeGuPortDetailFragment.class);
        portFragmentClasses.put(VIEW_ZHISHU, PbZhiShuPortDetailFragment.class);
        portFragmentClasses.put(VIEW_GUIJINSHU, PbGuiJinShuPortDetailFragment.class);
    }


    private void showPortFragment(int animalType) {
        // isNewFrag is true only when this call created the instance, and showDetailFragment
        // passes it on to updateViewFromPrevious. A reflection failure is printed and the method
        // returns without changing the screen.
        Object fragment = portFragments.get(fragmentType);
        boolean isNewFrag = false;
        if (fragment == null) {
            try {
                fragment = portFragmentClasses.get(fragmentType).newInstance();
                portFragments.put(fragmentType, fragment);
                isNewFrag = true;
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }

        if (fragment == null) {
            return;
        }
        PbHQDetailComFragment realFragment = (PbHQDetailComFragment) fragment;
        showDetailFragment(realFragment, isNewFrag, animalType);
    }

    /**
     * Landscape counterpart of initPortFragmentMap, keyed by the same view types.
     */
    private void initLandFragmentMap() {
        landFragmentClasses.put(VIEW_QIHUO, PbQiHuoLandDetailFragment.class);
        landFragmentClasses.put(VIEW_QHQIQUAN, PbQHQiQuanLandDetailFragment.class);
        landFragmentClasses.put(VIEW_GPQIQUAN, PbGPQiQuanLandDetailFragment.class);
        landFragmentClasses.put(VIEW_GZQIQUAN, PbQHQiQuanLandDetailFragment.class);
        landFragmentClasses.put(VIEW_XIANHUO, PbXianHuoLandDetailFragment.class);
        landFragmentClasses.put(VIEW_WAIPAN, PbWaiPanLandDetailFragment.class);
        landFragmentClasses.put(VIEW_GEGU, PbGeGuLandDetailFragment.class);
        landFragmentClasses.put(VIEW_ZHISHU, PbZhiShuLandDetailFragment.class);
        landFragmentClasses.put(VIEW_GUIJINSHU, PbGuiJinShuLandDetailFragment.class);
    }

    private void showLandFragment(int animalType) {
        // Same as showPortFragment but against the landscape maps, and it also logs a creation
        // failure.
        Object fragment = landFragments.get(fragmentType);
        boolean isNewFrag = false;
        if (fragment == null) {
            try {
                fragment = landFragmentClasses.get(fragmentType).newInstance();
                landFragments.put(fragmentType, fragment);
                isNewFrag = true;
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                PbLog.e(TAG,e.toString());
            }
        }

        if (fragment == null) {
            return;
        }
        PbHQDetailComFragment realFragment = (PbHQDetailComFragment) fragment;
        showDetailFragment(realFragment, isNewFrag, animalType);
    }

    /**
     * Three cases: with no fragment yet, fresh arguments are built; when the same instance is
     * shown again, the contract changed within one type and orientation, so it is updated in place
     * from stockChangeBundle with no transaction; otherwise the fragment is swapped in using
     * pendingBundle after a rotation or stockChangeBundle after a contract switch, falling back to
     * fresh arguments. Example: flinging up from a futures contract to a stock takes the third
     * case with TYPE_BOTTOM_TO_TOP.
     */
    private void showDetailFragment(PbHQDetailComFragment detailFragment, boolean isNewFrag, int animalType) {
        int newOrientation = getResources().getConfiguration().orientation;
        boolean orientationChanged = newOrientation != orientation;
        // orientationChanged is computed against the field that onOrientationChanged updates only
        // after this call returns.
        guidePopFlags.updateOrientation(newOrientation, orientationChanged);


        if (mCurrentFragment == null) {
            //第一次显示类型为 detailFragment的时候，刚打开界面
            detailFragment.setArguments(buildFragmentArguments());
            detailFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, detailFragment, R.id.framelayout_detail_activity, null);

        } else if (mCurrentFragment == detailFragment) {
            //切换同类型的合约
            Bundle bundle = stockChangeBundle;
            detailFragment.setArguments(bundle);
            detailFragment.updateStockData(stockRecord);
            detailFragment.updateBundleInSameFragment(bundle);
            detailFragment.clearAllDetailScreen();
            detailFragment.updateView();
        } else {
            Bundle bundle;
            if (orientationChanged) {
                bundle = pendingBundle;
            } else {
                bundle = stockChangeBundle;
            }
            // buildFragmentArguments stores the same new bundle in both pendingBundle and
            // stockChangeBundle, so the animation type written next lands in that shared object
            // too.
            if(bundle == null) {
                bundle = buildFragmentArguments();
            }
            //type用于设置切换的动画
            bundle.putInt(INTENT_FRAGMENT_ANIMAL_TYPE, animalType);
            detailFragment.setArguments(bundle);
            detailFragment.updateStockData(stockRecord);

            turnToFragment(mCurrentFragment, detailFragment, R.id.framelayout_detail_activity, null);
            detailFragment.updateViewFromPrevious(bundle, isNewFrag);
        }
        // A rotation shows the new fragment without the switch animation.
        if (!orientationChanged) {
            detailFragment.startSwitchAnimal(animalType);
        }
    }
    // </fragment import>

    private void refreshHeader() {
        // Skipped while the header is hidden in landscape. Every title part is cleared first so
        // nothing from the previous contract survives, then the futures, option or simple layout
        // is chosen and the background colored from field 5.
        if (detailHeadLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (addSelfButton != null) {
            addSelfButton.refreshData(stockRecord, mOwner, mReceiver);
        }
        // getCurrentRecordName returns this text, and startBaiduSdk reads the same field 22 for
        // the page name.
        middleUpText.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
        subtitleLayout.setVisibility(View.GONE);
        codeText.setText("");
        mainText.setText("");
        exchangeText.setText("");
        middleDownText.setVisibility(View.GONE);
        middleDownText.setText("");
        if (isFutures) {
            showFuturesTitle();
        } else if (isQhQiQuan || isGzQiQuan || isQiQuan) {
            showOptionExpiry();
        } else {
            showSimpleTitle();
        }
        detailHeadLayout.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(stockRecord,5));
    }

    private void showSimpleTitle() {
        // Prefers the exchange contract id and falls back to the internal ContractID when it is
        // empty.
        if (stockRecord == null) {
            return;
        }
        subtitleLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(stockRecord.ExchContractID)) {
            codeText.setText(stockRecord.ExchContractID);
        } else {
            codeText.setText(stockRecord.ContractID);
        }
        mainText.setVisibility(View.GONE);
        exchangeText.setVisibility(View.GONE);
    }

    public void updateMainContractSubCode(PbCodeInfo codeInfo) {
        // Replaces the code text with the given name in parentheses; the next refreshHeader clears
        // it again.
        if (codeInfo != null && !TextUtils.isEmpty(codeInfo.ContractName)) {
            codeText.setText("(" + codeInfo.ContractName + ")");
        }
    }

    private void showFuturesTitle() {
        if (stockRecord == null) {
            return;
        }
        subtitleLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(stockRecord.ExchContractID)) {
            codeText.setText(stockRecord.ExchContractID);
        } else {
            codeText.setText(stockRecord.ContractID);
        }

        // Flag 1 shows the IDS_HQ_DETAIL_MAIN label, 2 the IDS_HQ_DETAIL_MAIN_CI label, and any
        // other value hides it.
        int zhlyFlag = PbDataTools.getStockZhlyFlag(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupFlag);
        if (zhlyFlag == 1) {
            mainText.setText(getString(R.string.IDS_HQ_DETAIL_MAIN));
            mainText.setVisibility(View.VISIBLE);
        } else if (zhlyFlag == 2) {
            mainText.setText(getString(R.string.IDS_HQ_DETAIL_MAIN_CI));
            mainText.setVisibility(View.VISIBLE);
        } else {
            mainText.setVisibility(View.GONE);
        }

        String exchangeName = null;
        // Takes the name of the first configured exchange whose market id list contains this
        // market id as a string; with no match or no settings the exchange text is hidden.
        // Example: MarketID 10 looks for "10" in each list.
        ArrayList<PbCUserMarket> settingList = PbFuturesConfigBean.getInstance().getSettingList();
        if(settingList!=null){
            for(final PbCUserMarket exchange : settingList){

                if (exchange.getMarketIdList() != null && exchange.getMarketIdList().contains(String.valueOf(stockRecord.MarketID))) {
                    //跳过标识为812的交易所配置
                    if(!exchange.mIds.equals(String.valueOf(812))) {
                        exchangeName = exchange.mName;
                        break;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(exchangeName)) {
            exchangeText.setText(exchangeName);
            exchangeText.setVisibility(View.VISIBLE);
        } else {
            exchangeText.setVisibility(View.GONE);
        }
    }

    private void showOptionExpiry() {
        // Needs an option record and a comparison record; otherwise the expiry line stays hidden
        // as refreshHeader left it. Remaining days count from the market's trade date to
        // StrikeDate, and a StrikeDate of 0 or less shows -- instead. The formatted text is never
        // empty, so the line is always shown once reached.
        PbStockRecord stockRecord = this.stockRecord;
        if (stockRecord == null || stockRecord.OptionRecord == null || compareStockRecord == null) {
            return;
        }
        int remainDays = PbViewTools.getDaysDruationFromToday(PbHQDataManager.getInstance().getMarketTradeDate(stockRecord.MarketID), stockRecord
                .OptionRecord.StrikeDate);

        String expiry = String.format("%s到期(剩余%d天)", PbViewTools.getStringByFieldID(stockRecord, 308, compareStockRecord), remainDays);
        if (stockRecord.OptionRecord.StrikeDate <= 0) {
            expiry = String.format("%s到期(剩余--天)", PbViewTools.getStringByFieldID(stockRecord, 308, compareStockRecord));
        }
        if (!TextUtils.isEmpty(expiry)) {
            middleDownText.setText(expiry);
            middleDownText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the back icon is handled here; the other icons have their own listeners. A fragment
     * implementing TitleBarIconClick decides what back does, otherwise the activity finishes.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == backImage.getId()) {
            if (mCurrentFragment instanceof TitleBarIconClick) {
                ((TitleBarIconClick) mCurrentFragment).onIconClick(backImage.getId(), false);
            } else {
                finish();
            }
        }
    }

    /**
     * 切换到下一支股票
     */
    private void switchNextContract() {
        // Wraps from the last contract to the first. Example with 3 contracts: 0 to 1 to 2 to 0.
        // An index of 3 or more, or a negative one, matches neither branch and nothing changes.
        if (contractList == null || contractList.isEmpty()) {
            return;
        }
        int stockArraySize = contractList.size();
        if (stockIndex >= 0 && stockIndex < stockArraySize - 1) {
            stockIndex++;
            switchContract(TYPE_BOTTOM_TO_TOP);
        } else if (stockIndex == stockArraySize - 1) {
            stockIndex = 0;
            switchContract(TYPE_BOTTOM_TO_TOP);
        }
    }

    /**
     * 切换到上一支股票
     */
    private void switchPrevContract() {
        // Wraps from the first contract to the last. Example with 3 contracts: 0 to 2 to 1 to 0;
        // out-of-range indices are ignored.
        if (contractList == null || contractList.isEmpty()) {
            return;
        }
        int stockArraySize = contractList.size();
        if(stockIndex == 0) {
            stockIndex = stockArraySize - 1;
            switchContract(TYPE_TOP_TO_BOTTOM);
        } else if (stockIndex > 0 && stockIndex < stockArraySize) {
            stockIndex--;
            switchContract(TYPE_TOP_TO_BOTTOM);
        }
    }

    private void switchContract(int animalType) {
        // The outgoing fragment's state must be captured before the contract fields and
        // stockRecord are replaced, so the next fragment can continue from it. The cast holds for
        // every class registered in the fragment maps.
        if (mCurrentFragment != null) {
            stockChangeBundle = ((PbHQDetailComFragment) mCurrentFragment).createStockChangeIntent();
        }
        PbNameTableItem item = contractList.get(stockIndex);
        contractId = item.ContractID;
        marketId = item.MarketID;
        groupFlag = item.GroupFlag;
        loadStockRecord();
        showFragment(animalType);
        syncContractListPosition();
    }

    private Bundle buildFragmentArguments() {
        // Besides returning new arguments, this overwrites both pendingBundle and
        // stockChangeBundle with the same bundle, carrying the default view type and the saved
        // trend days.
        Bundle bundle = new Bundle();
        PbHQDetailComFragment.FragmentState fragmentState = new PbHQDetailComFragment.FragmentState();
        fragmentState.viewType = defViewType;
        fragmentState.trendDays = PbHQDetailComFragment.getTrendDaysFromSaved();
        bundle.putSerializable(INTENT_FRAGMENT_STATE, fragmentState);
        pendingBundle = bundle;
        stockChangeBundle = bundle;
        return bundle;
    }

    private void logFragmentState(Bundle bundle, String message) {
        // Debug helper that logs the FragmentState stored in a bundle, or notes that there is
        // none.
        PbHQDetailComFragment.FragmentState fgstate = (PbHQDetailComFragment.FragmentState) bundle.getSerializable(INTENT_FRAGMENT_STATE);
        if (fgstate != null) {
            PbLog.d(TAG, message + " targetBundle fragmentState：" + fgstate.toString());
        } else {
            PbLog.d(TAG, message + " targetBundle fragmentState==null");
        }
    }

    private void syncContractListPosition() {
        if (contractListView != null) {
            contractListView.setCurrentPosition(stockIndex);
        }
    }

    public void showContractByPosition(int position) {
        // Out-of-range positions and the position already shown are ignored; a valid new position
        // switches without animation.
        int stockArraySize = this.contractList != null ? contractList.size() : 0;
        if (position < 0 || position >= stockArraySize) {
            return;
        }
        if (stockIndex != position) {
            stockIndex = position;
            switchContract(TYPE_NO_ANIMAL);
        }
    }

    public void updateStockData(PbStockRecord stockRecord, PbStockRecord compareStockRecord) {
        // Copies into the activity's own records instead of keeping the caller's objects. A null
        // comparison record clears the stored one, while a null main record leaves stockRecord
        // untouched; the header and page tracking are refreshed either way.
        if (stockRecord != null) {
            this.stockRecord.copyData(stockRecord);
            PbGlobalData.getInstance().saveRecentBrowerContract(this.stockRecord);
        }
        if(compareStockRecord != null) {
            if (this.compareStockRecord == null) {
                this.compareStockRecord = new PbStockRecord();
            }
            this.compareStockRecord.copyData(compareStockRecord);
        } else {
            this.compareStockRecord = null;
        }
        refreshStatusAndHeader();

        startBaiduSdk();
    }

    //百度sdk页面统计，合约名称变化时切换监测页面
    @Override
    protected  void  startBaiduSdk(){
        // The monitored page changes only when the name from field 22 is non-empty and differs
        // from pageName; the old page is closed before the new one is opened.
        String currentPageName =  PbViewTools.getStringByFieldID(stockRecord, 22);
        if(!TextUtils.isEmpty(currentPageName) && !currentPageName.equals(pageName)){
            PbBaiduMonitor.switchMonitorPage(false,this,pageName);

            pageName = currentPageName;

            PbBaiduMonitor.switchMonitorPage(true,this,pageName);

        }
    }
    public String getCurrentRecordName() {
        return (String) middleUpText.getText();
    }

    public void switchOrientation(Bundle bundle) {
        // The bundle is kept for showDetailFragment's rotation branch and toSwitchOri tells
        // onConfigurationChanged to swap fragments. Requesting a fixed orientation flips between
        // portrait and landscape; any other current value only stores the bundle and sets the
        // flag.
        pendingBundle = bundle;
        toSwitchOri = true;
        Configuration newConfig = this.getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 横屏
            PbLog.d(TAG, "竖屏-----》横屏");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PbLog.d(TAG, "横屏----》竖屏");
            // 竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean bShowContractListView() {
        return contractListView == null ? false : contractListView.isShow();
    }

    public void showOrDismissContractListView(boolean show) {
        // Showing creates the list view on first use and then syncs its position to stockIndex;
        // hiding a list view that was never created does nothing.
        if (show) {
            if (contractListView == null) {
                createContractListView();
            }
            contractListView.showWindow(true);
            syncContractListPosition();
        } else {
            if (contractListView != null) {
                contractListView.showWindow(false);
            }
        }
    }

    private void createContractListView() {
        // Hands the list view the same contractList and current index. Selecting an item switches
        // contract through showContractByPosition; showing or stopping the list subscribes quotes
        // for its visible range, and dismissing returns to a single-contract subscription.
        contractListView = findViewById(R.id.pb_contract_list_view);
        contractListView.setContracts(contractList, stockIndex, this::onContractSelected);
        contractListView.setStopListener(this::onContractListStop);
        contractListView.setOnShowListener(this::onContractListShown);
        contractListView.setOnDismissListener(this::onContractListDismissed);
    }

    private void onContractSelected(int position, Object data) {
        showContractByPosition(position);
    }

    private void onContractListStop() {
        hqListSubscribe();
    }

    private void onContractListShown() {
        hqListSubscribe();
    }

    private void onContractListDismissed() {
        hqSingleSubscribe();
    }

    public void hqListSubscribe() {
        // Passes the full list with the list view's start and end indices; nothing happens before
        // the list view exists or when the fragment is not a detail fragment.
        if (mCurrentFragment instanceof PbHQDetailComFragment && contractListView != null) {
            ((PbHQDetailComFragment) mCurrentFragment).hqListSubscribe(contractList, contractListView.getStartIndex(), contractListView.getEndIndex());
        }
    }

    public void hqSingleSubscribe() {
        if (mCurrentFragment instanceof PbHQDetailComFragment && contractListView != null) {
            ((PbHQDetailComFragment) mCurrentFragment).hqSingleSubscribe();
        }
    }

    public void notifyContractListView(ArrayList<PbCodeInfo> list, boolean isFirst) {
        if (contractListView != null) {
            contractListView.notifyItemChanged(list, isFirst);
        }
    }

    public boolean bSupportContractList() {
        // True only when there are at least two contracts to move between.
        return contractList == null ? false : contractList.size() > 1;
    }

    public boolean isCurrentFragment(Fragment fragment) {
        return mCurrentFragment == fragment;
    }

    @Override
    public void onJYConnected() {
    }

    @Override
    public void onJYConnecting() {

    }

    @Override
    public void onJYDisConnected(boolean isAuthError) {

    }

    @Override
    public void onJyReconnectWait() {

    }

    /**
     * Implemented by detail fragments that take over the back key, volume keys and title bar
     * icons; this activity always passes false for isPageCallback.
     */
    interface TitleBarIconClick {
        /**
         * 音量变化的相关操作
         */
        boolean onVolumeKeyDown(boolean isVolumeDown);

        void onIconClick(int viewId, boolean isPageCallback);

        void onTradeLoginCallback(int requestCode);
    }
}
