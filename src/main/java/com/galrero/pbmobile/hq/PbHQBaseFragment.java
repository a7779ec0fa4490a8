/*
 * Provides the shared shell for the quote screens. It inflates one layout with a title bar, a left
 * filter drawer and a right settings drawer. Each subclass adds its own content through
 * addChildView and handles quote data through the abstract callbacks. mHQListener receives quote
 * results and reposts them onto mBaseHandler. That listener and the UI handler are registered when
 * the fragment becomes visible (onResume, onHiddenChanged(false)) and removed when it is paused,
 * hidden or destroyed. The title pop-up is built from the parallel static lists sHQitems and
 * sHQIds, and picking an entry asks the hosting activity to switch pages.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.customui.hqmenu.PbHqSettingMenuDrawer;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.minidev.json.JSONObject;

/**
 * 该 Fragment 封装了一些通用的组件，包括 行情页面头部、抽屉菜单、myhq 侧滑菜单 等
 * 这些组件，在各个行情主页面，可能全部都存在，也可能部分存在
 */
public abstract class PbHQBaseFragment extends Fragment implements PbOnThemeChangedListener{
    private static final String TAG = "PbHQBaseFragment";
    // 行情页面名称列表
    public static ArrayList<String> sHQitems = new ArrayList<>();
    // 行情页面 id 数组
    public static ArrayList<Integer> sHQIds;
    /**
     * Captured in onCreate and used as the context for dialogs, pop-ups and intents; only
     * setWindowAlpha checks it for null.
     */
    protected Activity mActivity;
    protected int mOwner = -1;
    protected int mReceiver = -1;
    protected PbUIListener mUIListener;
    /**
     * Starts null. While it is null, every quote callback in mHQListener is dropped, and the
     * lifecycle methods skip adding or removing mHQListener.
     */
    protected Handler mBaseHandler = null;
    /**
     * Set in onAttach from the hosting activity. onCreateView reads the page to preselect from it,
     * and SetItemClick routes every page switch through it.
     */
    protected PbOnHQFragmentListener mListener;
    protected int mPagerId;
    protected PbThemeChangeReceiver mThemeChangeReceiver;
    protected View mView;
    /**
     * Page id to preselect in the title list. It keeps 10 when mListener is null, so the entry
     * whose id in sHQIds is 10 gets chosen.
     */
    private int hqPage = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        PbLog.i("ClassName-->>  "+this.getClass().getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before initMenu so a subclass can prepare data first. onCreateView has
        // already run by now, so lv_sliding_menu is bound.
        initData();
        // Each time the activity is created, the chosen group is reset to the "all" entry.
        mChosedGroup = ALLINDEX;
        initMenu();
    }
    /**
     * Binds the left drawer list to slidingMenuItems through mSlidingAdapter. The adapter holds
     * the same list object, so slidingMenuChange can edit it in place and then call
     * notifyDataSetChanged. This must run after initViews, which looks up lv_sliding_menu and
     * mDrawerLayout.
     */
    public void initMenu() {
        if (slidingMenuItems == null){
            slidingMenuItems = new ArrayList<>();
        }
        mSlidingAdapter = new PbListViewSlindingMenuAdapter(mActivity,slidingMenuItems);
        lv_sliding_menu.setAdapter(mSlidingAdapter);
        lv_sliding_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the drawer first, then records the tapped name as mCurrentItem so the
                // adapter highlights it on its next redraw. Then the subclass reloads its data and
                // renames its header.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                mCurrentItem = slidingMenuItems.get(position);
                // 拿到刷新数据方法 ，供子类实现
                slidingMenuItemChange(slidingMenuItems.get(position));
                setMineHQMenuName(mCurrentItem);
            }
        });
    }
    /**
     * 左边菜单，刷新数据方法，供子类实现
     */
    public void slidingMenuItemChange(String itemName) {

    }
    // 侧拉菜单变化，由子类传入数据 填充到侧拉菜单中
    public void slidingMenuChange() {
        // Rebuilds the list in place with ALLINDEX first. Example: keys {ALLINDEX, "A", "B"} give
        // [ALLINDEX, A, B], while a null map or a map with a single key gives only [ALLINDEX].
        // Other keys follow HashMap iteration order, which is not sorted. initMenu must already
        // have created the list and the adapter.
        slidingMenuItems.clear();
        slidingMenuItems.add(ALLINDEX);
        HashMap<String, ArrayList<PbNameTableItem>> tableItemMap = getHQTableItemMap();
        if (tableItemMap != null) {
            if (tableItemMap.size() > 1) {
                Set<String> titles = tableItemMap.keySet();
                for (String title : titles) {
                    // Skips null, empty and ALLINDEX keys so the "all" entry appears exactly once,
                    // at the top.
                    if (title != null && !title.isEmpty() && !title.equals(ALLINDEX)) {
                        slidingMenuItems.add(title);
                    }
                }
            }
        }
        mSlidingAdapter.notifyDataSetChanged();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws ClassCastException when the activity does not implement
            // PbOnHQFragmentListener. The catch rethrows it with the activity's text added.
            mListener = (PbOnHQFragmentListener) activity;
            // Registered here and unregistered in onDetach, so theme broadcasts arrive for the
            // whole time the fragment is attached, visible or not.
            mThemeChangeReceiver = new PbThemeChangeReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mThemeChangeReceiver, filter);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initViews binds the header views that initBaseViewColors and
        // addChildView use, and the preselection below calls SetItemClick, which writes to
        // titleTextView and mDrawerLayout.
        mView = inflater.inflate(R.layout.pb_hq_basefragment, null);
        initViews();
        initBaseViewColors();
        addChildView();
        if (mListener != null) {
            hqPage = mListener.getHQPage();
        }
        // Selects the first position whose id equals hqPage. Example: sHQIds [10, 12, 15] with
        // hqPage 12 selects position 1. If no id matches, nothing is selected and the title keeps
        // its layout text.
        for (int i = 0; i < sHQIds.size(); i++) {// 根据行情ID选中行情Item
            if (hqPage ==  sHQIds.get(i)) {
                SetItemClick(i);
                break;
            }
        }

        return mView;
    }
    /**
     * Applies theme colors by color id to the title bar, title text and drawer layout. It forwards
     * the change to the settings drawer, sliding adapter and contract window only when they exist,
     * so it works before or after those are created.
     */
    public void initBaseViewColors(){
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView,R.id.incl_head_titlebar, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView,R.id.tv_public_head_middle_name,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView,R.id.drawerlayout,"c_4_1");
        if (settingMenuDrawer!=null){
            settingMenuDrawer.onThemeChanged();
        }
        if (mSlidingAdapter!=null){
            mSlidingAdapter.notifyDataSetChanged();
        }
        if(contractMenuWindow!=null){
            contractMenuWindow.onThemeChanged();
        }

    }

    /**
     * 初始化数据，在 onActivityCreated 方法里面会被调用
     * 默认是个空方法，供子类实现
     */
    public void initData() {

    }

    /**
     * 添加子 View，在 onCreateView 方法里面会被调用，由子类实现。
     * 将子 View 各自的 layout 加载进来，并进行 findViewById 等操作
     */
    public abstract void addChildView();
    /**
     * 分时数据返回
     */
    protected abstract void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfoList, int reservId);

    /**
     * K线数据返回
     */
    protected abstract void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfoList, int reservId);

    /**
     * 快照数据返回
     */
    protected abstract void onHQDetailDataResult(ArrayList<PbCodeInfo> codeInfoList, int reservId);

    /**
     * 补点数据返回
     */
    protected abstract void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfoList, int reqNo);

    /**
     * 行情推送数据返回，需要子类自己 重写这个方法，并处理。
     * 调用到是方法 PbHQController.getInstance().addHQListener(mHQListener); 注册后才能收到。
     */
    protected abstract void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeInfoList, int reservId, int topic, int submode, JSONObject data);

    /**
     * Receives every field of the controller's generic return callback, delivered through
     * mHQListener on the handler like the other results.
     */
    protected abstract void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data);

    /**
     * 行情推送数据返回，需要子类自己 重写这个方法，并处理。
     * 调用到是方法 PbHQController.getInstance().addHQListener(mHQListener); 注册后才能收到。
     */
    protected abstract void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data);

    /**
     * 将行情数据回调函数，和处理行情数据的方法，做了一次封装。
     * 再封装的方法里面，去调用子类 重写的对应的行情处理方法。
     * 用户可以通过 PbHQController.getInstance().addHQListener(mHQListener); 来注册，从而接受行情数据返回
     */
    protected PbHQListener mHQListener = new PbHQListener() {
        /**
         * 分时数据返回
         */
        @Override
        public void onHQTrendDataResult(final ArrayList<PbCodeInfo> codeInfoList, final int reservId) {
            // Every callback in this listener follows the same pattern. The arguments are captured
            // as finals and the matching abstract method runs later on mBaseHandler's thread. If
            // mBaseHandler is null the result is discarded, not queued.
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQTrendDataResult(codeInfoList, reservId);
                    }
                });
            }
        }
        /**
         * K线数据返回
         */
        @Override
        public void onHQKLineDataResult(final ArrayList<PbCodeInfo> codeInfoList, final int reservId) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQKLineDataResult(codeInfoList, reservId);
                    }
                });
            }
        }
        /**
         * 快照数据返回
         */
        @Override
        public void onHQDetailDataResult(final ArrayList<PbCodeInfo> codeInfoList, final int reservId) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQDetailDataResult(codeInfoList, reservId);
                    }
                });
            }
        }
        /**
         * 推送数据返回
         */
        @Override
        public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codeInfoList, final int reservId, final int topic, final int submode, final JSONObject data) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQQuotationPushResult(codeInfoList, reservId, topic, submode, data);
                    }
                });
            }
        }

        @Override
        public void onHQDataAllReturn(final int moduleId, final int reservId, final int hOwner, final int hRecv, final int reqNo, final int functionNo, final long errorCode, final int isLastPack, final int size, final JSONObject data) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQDataAllReturn(moduleId, reservId, hOwner, hRecv, reqNo, functionNo, errorCode, isLastPack, size, data);
                    }
                });
            }
        }
        /**
         * 推送数据
         */
        @Override
        public void onHQDataPush(final int hOwner, final int reservId, final int topic, final int submode, final JSONObject data) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQDataPush(hOwner, reservId, topic, submode, data);
                    }
                });
            }
        }

        @Override
        public void onHQReChaoDataResult(final ArrayList<PbCodeInfo> codeInfoList, final int reqNo) {
            if (mBaseHandler != null) {
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PbHQBaseFragment.this.onHQReChaoDataResult(codeInfoList, reqNo);
                    }
                });
            }
        }
    };
    protected void setDownClickDrawable(TextView tv_down_click) {
        // setCompoundDrawables needs explicit bounds, unlike the WithIntrinsicBounds variant. Here
        // the bounds are the drawable's minimum size, and the icon sits right of the text.
        Drawable indicatorDownDrawable = getActivity().getResources().getDrawable(R.drawable.pb_list_down_clickable_icon);
        indicatorDownDrawable.setBounds(0, 0, indicatorDownDrawable.getMinimumWidth(), indicatorDownDrawable.getMinimumHeight());
        tv_down_click.setCompoundDrawables(null, null, indicatorDownDrawable, null);
    }

    /**
     * 隐藏 或 显示 该 Fragment 时的相关操作。
     * 如果为 true ，则表示隐藏了，要注销 handler 和行情监听，并关闭设置菜单；
     * 而 如果为 false ，则表示显示，要重新注册 handler 和行情监听
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // The UI handler is unregistered only when the page on top currently holds this
            // fragment's handler. Otherwise the top page's registration is left as it is.
            PbUIListener topListener = PbUIManager.getInstance().getUIListener(PbUIManager.getInstance().getTopPageId());
            if (topListener != null && mBaseHandler == topListener.getHandler()) {
                mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
                if (mUIListener != null) {
                    mUIListener.unRegHandler();
                }
            }
            if (rootDrawerLayout!=null&&settingMenuDrawer!=null){
                if (rootDrawerLayout.isDrawerOpen(settingMenuDrawer)){
                    // Closes the settings drawer without animation so it is not already open when
                    // the fragment is shown again.
                    rootDrawerLayout.closeDrawer(settingMenuDrawer,false);
                }
            }

            // mHQListener is only ever added while mBaseHandler is non-null, so removal uses the
            // same check.
            if (mBaseHandler != null) {
                PbHQController.getInstance().removeHQListener(mHQListener);
            }

        } else {
            // Makes this page the top page before registering its handler and quote listener
            // again, the same steps onResume takes.
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (mUIListener != null) {
                mUIListener.regHandler(mBaseHandler);
            }
            if (mBaseHandler != null) {
                PbHQController.getInstance().addHQListener(mHQListener);
            }
        }

    }

    /**
     * 侧拉菜单的数据来源，默认返回 null，供子类重写
     */
    protected HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed without any check as final cleanup, whatever the handler state.
        PbHQController.getInstance().removeHQListener(mHQListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach; the receiver reference is then cleared.
        LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).unregisterReceiver(mThemeChangeReceiver);
        mThemeChangeReceiver = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports leaving the page under the name saved by updateMonitorPage in onResume. The
        // enter and leave events therefore carry the same name even if the title changed in
        // between.
        PbBaiduMonitor.switchMonitorPage(false,getContext(),monitorPageName);
        // Unlike onHiddenChanged, pausing unregisters the handler without checking which page is
        // on top.
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (mUIListener != null) {
            mUIListener.unRegHandler();
        }
        if (mBaseHandler != null) {
            PbHQController.getInstance().removeHQListener(mHQListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateMonitorPage();
        // A hidden fragment still receives onResume. This check stops it from taking the top slot
        // and receiving quote data while another page is shown.
        if (!isHidden()) {
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (mUIListener != null) {
                mUIListener.regHandler(mBaseHandler);
            }
            if (mBaseHandler != null) {
                PbHQController.getInstance().addHQListener(mHQListener);
            }
        }
    }
    private String monitorPageName;
    private void updateMonitorPage(){
        // The page name is the current title text, which SetItemClick sets.
        monitorPageName = titleTextView.getText().toString();
        PbBaiduMonitor.switchMonitorPage(true,getContext(),monitorPageName);
    }

    public int getPageId() {
        return mPagerId;
    }
    // **********************************标题部分***********************************//
    private ListView popListView;
    private PopupWindow popupWindow;
    public View incl_head_titlebar;
    protected ImageView img_public_head_right_update;
    protected ImageView mMineHQSettingBtn;
    protected FrameLayout mflContent;
    public ListView lv_sliding_menu;
    private TextView titleTextView;
    private TextView headLeftTextView;
    private ImageView searchImageView;
    private PbHqSettingMenuDrawer settingMenuDrawer;
    private PbContractMenuWindow contractMenuWindow;
    public DrawerLayout mDrawerLayout;
    private ArrayList<String> popItems;
    private ArrayList<String> slidingMenuItems;
    public PbListViewSlindingMenuAdapter mSlidingAdapter;
    private DrawerLayout rootDrawerLayout;
    public static final String ALLINDEX = "全部";
    private Drawable headLeftDrawable;
    public String mChosedGroup;
    /**
     * Looks up the header, drawer and menu views in mView and attaches the shared clickListener.
     * The update button starts hidden and the search and settings buttons visible. The left label
     * starts as ALLINDEX with the filter icon.
     */
    private void initViews() {
        incl_head_titlebar = mView.findViewById(R.id.incl_head_titlebar);
        titleTextView = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_middle_name_withimg);
        headLeftTextView= (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_left);
        headLeftTextView.setOnClickListener(clickListener);
        // Caps the left label at six ems so a long group name cannot crowd the title.
        headLeftTextView.setMaxEms(6);
        headLeftDrawable = getResources().getDrawable(R.drawable.pb_hq_slidingmenu_saixuan_new);
        updatePublicHeaderLeftTV(ALLINDEX,true);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setOnClickListener(clickListener);
        incl_head_titlebar = mView.findViewById(R.id.incl_head_titlebar);
        searchImageView = (ImageView) mView.findViewById(R.id.img_public_head_right_search);
        searchImageView.setOnClickListener(clickListener);
        searchImageView.setVisibility(View.VISIBLE);
        img_public_head_right_update = (ImageView) mView.findViewById(R.id.img_public_head_right_update);
        img_public_head_right_update.setOnClickListener(clickListener);
        img_public_head_right_update.setVisibility(View.GONE);

        mMineHQSettingBtn = (ImageView) mView.findViewById(R.id.img_public_head_right_myhq_setting);
        mMineHQSettingBtn.setVisibility(View.VISIBLE);
        mMineHQSettingBtn.setOnClickListener(clickListener);

        mDrawerLayout = (DrawerLayout)mView.findViewById(R.id.drawerlayout);
        mflContent = (FrameLayout)mView.findViewById(R.id.fl_content);
        // 设置阴影背景
        int scrimColor = Color.parseColor("#00ffffff");
        mDrawerLayout.setScrimColor(scrimColor);
        lv_sliding_menu = (ListView)mView.findViewById(R.id.lv_sliding_menu);
        // This default listener slides the content with the left drawer. SetItemClick later
        // attaches or removes it depending on the page.
        mDrawerLayout.setDrawerListener(drawerListener);

        rootDrawerLayout = (DrawerLayout) mView.findViewById(R.id.root_drawer_layout);
        settingMenuDrawer = (PbHqSettingMenuDrawer) mView.findViewById(R.id.pb_hq_setting_menu_drawer);

    }

    protected void setMineHQMenuName(String currentItem) {

    }

    protected void showOrHidePublicHeaderLeftTV(int visibility){
        if (headLeftTextView!=null){
            headLeftTextView.setVisibility(visibility);
        }
    }
    protected void updatePublicHeaderLeftTV(String text) {
        updatePublicHeaderLeftTV(text,true);
    }

    /**
     * Null or empty text clears the label. isShow adds the filter icon on the left, with its
     * minimum-size bounds and 10 px padding; false removes all compound drawables. Does nothing
     * before initViews has bound the label.
     */
    protected void updatePublicHeaderLeftTV(String text,boolean isShow) {
        if (headLeftTextView==null)
            return;

        if (!TextUtils.isEmpty(text)){
            headLeftTextView.setText(text);
        }else {
            headLeftTextView.setText("");
        }
        if (isShow){
            if (headLeftDrawable!=null){
                headLeftDrawable.setBounds(0,0,headLeftDrawable.getMinimumWidth(),headLeftDrawable.getMinimumHeight());
                headLeftTextView.setCompoundDrawables(headLeftDrawable,null,null,null);
                headLeftTextView.setCompoundDrawablePadding(10);
            }
        }else {
            headLeftTextView.setCompoundDrawables(null,null,null,null);
        }
    }
    /**
     * 标题栏各按钮的点击事件
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //弹出下拉菜单
            final int id = v.getId();
            // A title tap builds the pop-up lazily, shows it under the title bar and dims the
            // window to half opacity. SetItemClick nulls the pop-up after each choice, so it is
            // rebuilt fresh. Its dismiss listener restores full opacity.
            if(id == R.id.tv_public_head_middle_name_withimg){
                if (popupWindow == null){
                    initPopWindow();
                }
                popupWindow.showAsDropDown(incl_head_titlebar);
                setWindowAlpha(0.5f);


            }else if(id == R.id.img_public_head_right_search){
                Intent intent = new Intent();
                intent.setClass(mActivity, PbStockSearchActivity.class);
                startActivity(intent);
            }  else if (id == R.id.tv_public_head_left){
                // For a PbNewQiQuanFragment, the left label executes UI command 801311 instead of
                // toggling the filter drawer.
                if(PbHQBaseFragment.this instanceof PbNewQiQuanFragment){
                    // 期权页面点击左侧标题，执行页面跳转命令
                    Intent i = new Intent();
                    PbUICommand uiCommand = new PbUICommand(801311, mActivity, i, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }else {
                    //展现左侧菜单
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }else {
                        // The items are rebuilt right before opening, so the drawer reflects the
                        // subclass's current table map.
                        slidingMenuChange();
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            }else if (id == R.id.img_public_head_right_myhq_setting){//点击了设置按钮
                // The settings drawer lives in the outer root layout and opens from the end edge;
                // onOpen lets it refresh its contents.
                rootDrawerLayout.openDrawer(Gravity.END);
                    if (settingMenuDrawer!=null){
                        settingMenuDrawer.onOpen();
                    }
            }
        }

    };

    /**
     * Right edge of the sliding menu at the last animation step, used as the start x of the next
     * content translation.
     */
    private int lastMenuRight=0;
    /**
     * Builds a full-width, wrap-height pop-up with the themed background. popItems is a copy of
     * sHQitems taken at this moment, so later changes to sHQitems show only after a rebuild.
     */
    public void initPopWindow() {
        View popView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.pb_hq_popwindow, null);
        int width=ViewGroup.LayoutParams.MATCH_PARENT;
        int height=ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(popView,width,height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_15")));
        popupWindow.setFocusable(true);
        popListView = (ListView)popView.findViewById(R.id.lv_pop_item);
        popItems = new ArrayList<String>();
        Iterator iterator = sHQitems.iterator();
        while(iterator.hasNext()) {
            String item = (String) iterator.next();
            popItems.add(item);
        }
        popListView.setAdapter(new ContentAdapter());

        // The interceptor only logs and returns false, so the pop-up handles touches as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
            }
        });
        popupWindow.setOnDismissListener(() -> {
            /**
             * 这里只设置widowns的背景窗口显示为正常
             */
            restoreWindowAlpha();
        });
    }

    /**
     * 恢复窗口透明度
     */
    private void restoreWindowAlpha() {
        setWindowAlpha(1f);
    }

    /**
     * Changes the alpha of the whole activity window. Does nothing when mActivity is null.
     */
    private void setWindowAlpha(float alpha) {
        if (mActivity == null) {
            return;
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 弹出菜单
     *
     */
    class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows popItems, the copy made in initPopWindow, not sHQitems itself.
            if (popItems == null) {
                return 0;
            } else {
                return popItems.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (popItems == null) {
                return null;
            } else {
                return popItems.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // Rows are recycled through a ViewHolder stored as the view tag. Every state set below
            // must therefore be reset on each bind, which is why the check icon is hidden
            // explicitly for unselected rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                view = View.inflate(mActivity.getApplicationContext(), R.layout.pb_hq_popwindow_item, null);
                viewHolder.rowLayout = view.findViewById(R.id.rl_item);
                viewHolder.nameTextView =(TextView) view.findViewById(R.id.tv_name);
                viewHolder.checkImageView = (ImageView) view.findViewById(R.id.iv_check);
                viewHolder.lineView = view.findViewById(R.id.line_item);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.nameTextView.setText(popItems.get(position));
            viewHolder.nameTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            // The row at selectedIndex gets the highlight color and the check icon.
            if (position == selectedIndex) {
                viewHolder.nameTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                viewHolder.checkImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkImageView.setVisibility(View.GONE);
            }

            // The click listener is set on every bind because a recycled row may now show a
            // different position.
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetItemClick(position);
                }
            });
            viewHolder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            return view;
        }




        class ViewHolder {
            View rowLayout;
            TextView nameTextView ;
            ImageView checkImageView;
            View lineView;


        }
    }
    /**
     * Index into sHQitems and sHQIds of the current page. It starts at 0 and only SetItemClick
     * changes it.
     */
    private int selectedIndex = 0; //下拉列表记录选中位置的索引pos


    /**
     * 菜单选项
     * @param pos 选项索引
     */
    public void SetItemClick(int pos) {
        // pos indexes sHQitems and sHQIds together, so the two static lists must keep the same
        // length and order. An out-of-range pos throws IndexOutOfBoundsException from get.
        selectedIndex = pos; //获取下拉列表的位置
        titleTextView.setText(sHQitems.get(pos)); //设置文本框文本
        titleTextView.setCompoundDrawablePadding(10);
        // The pop-up is dismissed and dropped so the next title tap builds a new one whose
        // highlight matches the new selectedIndex.
        if(popupWindow!=null){
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Each known id asks the activity to switch to that page. Ids 10, 11, 15, 18, 21 and 23
        // attach drawerListener so the content follows the left drawer. Ids 12, 13, 14, 20 and 22
        // remove it, and 12 also makes the left label visible. Other ids only change the title,
        // and nothing switches while mListener is null.
        switch (sHQIds.get(pos)) {
            case 10:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(
                            10);
                }
                break;
            case 11:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(
                            11);
                }
                break;
            case 12:
                if(null != mListener){
                    headLeftTextView.setVisibility(View.VISIBLE);
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(
                            12);
                }
                break;
            case 13:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(
                            13);
                }
                break;
            case 14:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(
                            14);
                }
                break;
            case 15:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(
                            15);
                }
                break;
            case 18:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(
                            18);
                }
                break;
            case 20:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(
                            20);
                }
                break;
            case 21:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(
                            21);
                }
                break;
            case 22:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(
                            22);
                }
                break;
            case 23:
                if(null != mListener){
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(
                            23);
                }
                break;
            default:
                break;
        }

    }
    public void addHViews(PbCHScrollView mhScrollView) {}
    public void addHViews(PbCHScrollView mhScrollView, ListView mListView) {}
    public void addHViews(PbTHScrollView mhScrollView) {}


    /**
     * Registers mBaseHandler with mUIListener. mUIListener must already have been fetched by
     * onResume or onHiddenChanged, or this throws NullPointerException.
     */
    public void regHandler(){
        mUIListener.regHandler(mBaseHandler);
    }

    /**
     * Passes null to regHandler on the same mUIListener, with the same precondition.
     */
    public void unRegHandler(){
        mUIListener.regHandler(null);
    }

    /**
     * Called from the contract window when a self-selected group changes.
     */
    protected abstract void refreshSelfGroupChange();
    private Dialog progressDialog;
    /**
     * closeProgress runs first, so a dialog that is showing is cancelled and replaced by a new
     * one. A dialog that exists but is not showing is reused as it is.
     */
    protected void showProgress() {
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    protected void closeProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
    public static final String DAYMARKET = "日盘";
    public static final String NIGHTMARKET = "夜盘";

    /**
     * Moves the content frame along with the left drawer. TranslateAnimation only shifts where the
     * frame is drawn, not its layout, and fillAfter keeps it at the last position.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            // Runs only for the left menu while no right drawer is open. Example: as a 300 px menu
            // slides in, its right edge grows toward 300, and each step animates the content from
            // lastMenuRight to the new edge over 100 ms. Sliding out runs the same steps back
            // toward 0.
            if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)&&drawerView.getId()==R.id.lv_sliding_menu){
                TranslateAnimation animation = new TranslateAnimation(lastMenuRight,lv_sliding_menu.getRight(),0,0);
                animation.setDuration(100);
                animation.setFillAfter(true);
                mflContent.startAnimation(animation);
                lastMenuRight = lv_sliding_menu.getRight();

            }
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            // When opening finishes, a final 500 ms step settles the content at the menu's right
            // edge.
            TranslateAnimation animation = new TranslateAnimation(lastMenuRight,lv_sliding_menu.getRight(),0,0);
            animation.setDuration(500);
            animation.setFillAfter(true);

            mflContent.startAnimation(animation);
            lastMenuRight = lv_sliding_menu.getRight();

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // When a drag starts, the items are rebuilt. If only ALLINDEX remains there are no
            // groups to choose, so the drawer is closed at once.
            if (newState==DrawerLayout.STATE_DRAGGING){
                slidingMenuChange();
                if (slidingMenuItems.size()<=1){//只有"全部"
                    mDrawerLayout.closeDrawers();
                }
            }
        }
    };

    /**
     * Each helper takes a share of totalWidth in total_weight parts, multiplying before the
     * integer division. Example with 1080 px: the font switch gets 1080*1/9 = 120 and the name
     * column 1080*2/9 = 240. Each right item gets 360 in big-font mode and 240 otherwise.
     */
    public int getSwitchFontViewWidth(int totalWidth){
        return totalWidth*head_font_switch_weight/total_weight;
    }
    public int getHeadWidth(int totalWidth){
        return totalWidth*head_name_weight/total_weight;
    }
    public int getRightHeadItemsWidth(int totalWidth){
        if (PbGlobalData.getInstance().isHQListBigFont()){
            return totalWidth*big_font_mode_right_item_weight/total_weight;
        }else {
            return totalWidth*small_font_mode_right_item_weight/total_weight;
        }
    }
    public void resetRightHeadItemsLayout(ArrayList<PbMyTitleSetting> myTitleSettingList, LinearLayout hHead){
        // Does nothing when either argument is null.
        if (myTitleSettingList==null||hHead==null)return;
        int width = PbViewTools.getScreenSize(mActivity).widthPixels;
        int itemWidth = getRightHeadItemsWidth(width);
        // Each setting maps to a header TextView whose id name is "item" plus a number. index is
        // pre-incremented, so the first setting uses item2, then item3, and so on. The ids are
        // resolved by name at runtime, so the layout must define one per setting, or findViewById
        // returns null and the next line throws.
        int index=1;
        for (PbMyTitleSetting myTitleSetting:myTitleSettingList){
            String itemViewStr = String.format("item%d", ++index);
            int identifier = getResources().getIdentifier(itemViewStr, "id", mActivity.getPackageName());
            TextView textview = (TextView) hHead.findViewById(identifier);
            ViewGroup.LayoutParams layoutParams = textview.getLayoutParams();
            layoutParams.width = itemWidth;
            textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textview.setPadding(0,0,20,0);
            Drawable[] compoundDrawables = textview.getCompoundDrawables();
            textview.setCompoundDrawables(compoundDrawables[0],compoundDrawables[1],compoundDrawables[2],compoundDrawables[3]);
        }

    }
    /**
     * These weights are public and non-final, so a subclass can retune the column split;
     * total_weight is the divisor for every share.
     */
    public int total_weight = 9;
    public int big_font_mode_right_item_weight = 3;
    public int small_font_mode_right_item_weight = 2;
    public int head_name_weight = 2;
    public int head_font_switch_weight = 1;

    public void processItemLongClickMenu(PbCodeInfo codeInfo, DialogInterface.OnDismissListener onDismissListener){
        // The contract window is created once, with listeners that forward self-selected contract
        // and group changes to the two abstract refresh methods. Later calls only swap in the new
        // contract, so only the dismiss listener from the first call is attached.
        if (contractMenuWindow==null){
            contractMenuWindow = new PbContractMenuWindow(mActivity,mPagerId,codeInfo);
            contractMenuWindow.setOutsideTouchable(true);
            contractMenuWindow.setOnSelfChangeListener(new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    refreshSelfContractChange();
                }

                @Override
                public void onSelfGroupChange() {
                    refreshSelfGroupChange();
                }
            });
            contractMenuWindow.setOnQuickTradeDismissListener(onDismissListener);
        }else {
            contractMenuWindow.updateContract(codeInfo);
        }

        // Shown anchored at the bottom of the fragment's root view.
        contractMenuWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    //自选合约变化时刷新
    protected abstract void refreshSelfContractChange();

    /**
     * Adapter for the left drawer. It holds the fragment's slidingMenuItems list itself, so it
     * sees the in-place edits from slidingMenuChange once notified.
     */
    public class PbListViewSlindingMenuAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> items;

        private String itemText;

        public PbListViewSlindingMenuAdapter(Activity activity, ArrayList<String> array){
            this.activity = activity;
            this.items = array;
        }
        @Override
        public int getCount() {
            return items == null ? 0 :items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null? null :items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                // The lock is on the adapter instance and guards only the inflate and holder setup
                // for a new row.
                synchronized(this) {
                    holder = new ViewHolder();
                    view = View.inflate(activity, R.layout.pb_hq_slindingmenu_item, null);

                    holder.nameTextView = (TextView)view.findViewById(R.id.tv_name);
                    holder.lineView = view.findViewById(R.id.line_item);
                    view.setTag(holder);
                }
            } else {
                holder = (ViewHolder)view.getTag();
            }

            itemText = items.get(i);
            holder.nameTextView.setText(itemText);
            // Writes back to the fragment: a null or empty current item is reset to ALLINDEX, so
            // the "all" row is highlighted by default.
            if (mCurrentItem==null|| mCurrentItem.isEmpty())mCurrentItem = ALLINDEX;
            //当前选中项使用 c_1_1 颜色，其余使用 c_1_6
            if(itemText.equals(mCurrentItem)){
                holder.nameTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            }else{
                holder.nameTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
            holder.lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }

        class ViewHolder {
            TextView nameTextView ;
            View lineView;

        }
    }
    /**
     * Name of the group chosen in the left drawer. It starts as ALLINDEX, is set on each menu tap,
     * and the sliding adapter reads it to pick the highlighted row.
     */
    public String mCurrentItem = ALLINDEX;
}
