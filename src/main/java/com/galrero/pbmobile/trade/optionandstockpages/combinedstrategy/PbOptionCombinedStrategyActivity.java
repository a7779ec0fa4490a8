/*
 * Hosts four tabbed pages (positions, building a combination, orders and an explanation) for a
 * combined-strategy margin screen, and acts as the single receiver for trade data callbacks.
 * Fragments are created once, cached by tab index and kept alive by the pager. Every data callback
 * is forwarded only to the page currently shown. Pages can place a temporary view over the tabs
 * with addOtherViews, and the back button or back key closes that view before finishing the
 * activity. The page id taken from the intent picks the Shanghai or Shenzhen title and is also
 * exposed to the child fragments.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public class PbOptionCombinedStrategyActivity extends PbBaseActivity implements ReferenceHandlerInterface {
    /**
     * tabTitles and fragmentClasses are matched by index, and getCount reads tabTitles.length.
     * fragmentCache has a fixed size of 4, so all three arrays must keep the same length.
     */
    private final String[] tabTitles = {"组合持仓", "构建组合", "组合委托", "策略说明"};
    private final Class[] fragmentClasses = {PbOptionCombinedStrategyCCFragment.class,PbOptionCombinedStrategyCreateFragment.class,PbOptionCombinedStrategyWTFragment.class,PbOptionCombinedStrategyExplainFragment.class};
    private final Fragment[] fragmentCache = new Fragment[4];
    private FrameLayout otherViewFrame;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleText;

    private FragmentPagerAdapter pagerAdapter;
    /**
     * Holds -1 until onPageSelected has run for the first time, and isVisiable returns false while
     * it does.
     */
    private int currentPageIndex = -1;


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Must run before initView, which looks up views in this layout.
        setContentView(R.layout.pb_combined_strategy_activity);
        initView();
    }

    private void initView() {

        otherViewFrame = (FrameLayout) findViewById(R.id.pb_option_combine_other_activity_frame);
        viewPager = (ViewPager) findViewById(R.id.pb_combined_viewpager);
        titleText = (TextView) findViewById(R.id.pb_option_combine_activity_title);
        findViewById(R.id.pb_option_combine_activity_back).setOnClickListener(v -> {
            onBackClick(v);
        });

        // With four pages, a limit of 3 keeps every page attached, so cached fragments keep their
        // views while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }
            @Override
            public Fragment getItem(int position) {
                // Goes through the cache, so repeated getItem calls from this activity return the
                // same instance instead of building new fragments.
                return getOrCreateFragment(position);
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Keeps the cache pointing at the fragment actually attached, including one the
                // fragment manager restored.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragmentCache[position] = fragment;
                return fragment;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Pages are told about visibility by calling onHiddenChanged directly: the old
                // page is hidden first, then the new one is shown. For example, moving from tab 2
                // back to tab 0 hides the orders page and then tells the positions page it is
                // visible, which makes it request positions again.
                if(currentPageIndex > -1){
                    pagerAdapter.getItem(currentPageIndex).onHiddenChanged(true);
                }
                pagerAdapter.getItem(position).onHiddenChanged(false);
                currentPageIndex = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        tabLayout = (TabLayout) findViewById(R.id.pb_combine_pagerTitle);
        tabLayout.setupWithViewPager(viewPager);
        // Defaults to 802212 when the intent has no "pageId". The value picks the title and is
        // handed to child fragments through getPageIdForChildFragment.
        mPagerId = getIntent().getIntExtra("pageId", 802212);

        updatePageTitle();

        // The handler reports back to this activity, and the callback methods below pass each
        // reply on to the current page.
        mBaseHandler = new ReferencePbHandler(this);
        PbModuleObject obj = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, obj);
        initViewColors();
    }

    private void onBackClick(View view){
        // Shares its rule with onKeyDown: an open overlay is closed first, and the activity
        // finishes only when no overlay is showing.
        if(otherViewFrame.getVisibility()==View.VISIBLE){
            removeOtherView();
        }else {
            finish();
        }
    }

    private void initViewColors() {

        tabLayout.setSelectedTabIndicatorColor(getThemeColor("c_1_1"));
        tabLayout.setTabTextColors(getThemeColor("c_1_6"), getThemeColor("c_1_1"));

        tabLayout.setBackgroundColor(getThemeColor("c_3_1"));

        findViewById(R.id.public_head).setBackgroundColor(getThemeColor("c_2_1")); // 标题栏背景
        findViewById(R.id.pb_combine_root_view).setBackgroundColor(getThemeColor("c_3_1")); // 根view

        titleText.setTextColor(getThemeColor("c_1_4")); // 标题的字体颜色

    }
    private int getThemeColor(String id){
        return PbThemeManager.getInstance().getColorById(id);
    }

    private void updatePageTitle() {
        // For example, 802213 gives the Shenzhen title. Any id other than these two leaves the
        // title text as it already was.
        if(mPagerId == 802212){
            titleText.setText("上海组合策略保证金");
        }else if(mPagerId == 802213){
            titleText.setText("深圳组合策略保证金");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDataAllReturn(int baseId, int pagerId, int requestId, long context, int result_id, JSONObject bsJsonOrg) {
        // Replies reach only the page now in view; pages out of view get nothing. The same routing
        // is used by the four callbacks that follow.
        ReferenceHandlerInterface hqInterface = getCurrentPageHandler();
        // Replies with requestId 6406 are dropped. A negative context marks an error: the text
        // under key "2" is shown in a dialog, and the reply is still forwarded so the page can
        // update its own state.
        if (hqInterface != null && requestId!=6406) {
            if (context < 0) {
                String errorStr = bsJsonOrg.getAsString("2");
                PbOptionCombinedStrategyUtils.showErrorDialog(errorStr);
            }
            hqInterface.onDataAllReturn(baseId, pagerId, requestId, context, result_id, bsJsonOrg);
        }

    }

    @Override
    public void onDataPush(int baseId, int pagerId, int requestId, long context, int result_id, JSONObject bsJsonOrg) {
        ReferenceHandlerInterface hqInterface = getCurrentPageHandler();
        if (hqInterface != null) {
            hqInterface.onDataPush(baseId, pagerId, requestId, context, result_id, bsJsonOrg);
        }
    }

    @Override
    public void onDataCurStatus(int baseId, int pagerId, int requestId, long context, int result_id, JSONObject bsJsonOrg) {
        ReferenceHandlerInterface hqInterface = getCurrentPageHandler();
        if (hqInterface != null) {
            hqInterface.onDataCurStatus(baseId, pagerId, requestId, context, result_id, bsJsonOrg);
        }
    }

    @Override
    public void onOtherMessage(int requestId, Bundle bsJsonOrg) {
        ReferenceHandlerInterface hqInterface = getCurrentPageHandler();
        if (hqInterface != null) {
            hqInterface.onOtherMessage(requestId, bsJsonOrg);
        }
    }

    @Override
    public void onOriginalMsg(Message message) {
        ReferenceHandlerInterface hqInterface = getCurrentPageHandler();
        if (hqInterface != null) {
            hqInterface.onOriginalMsg(message);
        }
    }

    private ReferenceHandlerInterface getCurrentPageHandler() {
        // getItem reads the cache, so this returns the instance the pager attached. It returns
        // null when that page does not implement the handler interface.
        Fragment currentItemFrame = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (currentItemFrame instanceof ReferenceHandlerInterface) {
            return (ReferenceHandlerInterface) currentItemFrame;
        }
        return null;
    }

    /**
     * 获取或者创建 fragment
     */
    private Fragment getOrCreateFragment(int index){
        // newInstance needs a public no-argument constructor. If creation throws, the trace is
        // printed, the slot stays null, and null is returned.
        if (fragmentCache[index] == null){
            try{
                fragmentCache[index] = (Fragment)fragmentClasses[index].newInstance();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return fragmentCache[index];
    }

    public boolean isVisiable(Fragment fragment){
        if (fragment == null) {
            return false;
        }
        // Any index outside the class array, including -1 before the first page selection, counts
        // as not visible.
        if(currentPageIndex < 0 || currentPageIndex> fragmentClasses.length -1){
            return false;
        }
        // Compares classes, not instances, so any fragment of the selected page's class is
        // reported as visible.
        if (fragmentClasses[currentPageIndex]==fragment.getClass()){
            return true;
        }
        return false;
    }
    public void addOtherViews(View view, String showTitle)
    {
        // A null view is ignored. Only one overlay view is shown at a time, because removeAllViews
        // drops the previous one. The title stays as showTitle until removeOtherView restores it.
        if (view != null)
        {
            otherViewFrame.setVisibility(View.VISIBLE);
            otherViewFrame.removeAllViews();
            otherViewFrame.addView(view);
            titleText.setText(showTitle);
        }
    }

    public void removeOtherView()
    {
        try
        {
            // The overlay is cleared and the title restored before the keyboard is hidden. Any
            // exception from the keyboard step is printed and ignored after the overlay is already
            // gone.
            otherViewFrame.removeAllViews();
            otherViewFrame.setVisibility(View.GONE);
            updatePageTitle();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while the overlay is open; otherwise it falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(otherViewFrame.getVisibility()==View.VISIBLE){
                removeOtherView();
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Child fragments read the market page id (802212 or 802213 by default) through this method.
     */
    public int getPageIdForChildFragment(){
        return mPagerId;
    }

    /**
     * The spinner lives in the activity layout, so every page shows and hides the same progress
     * view.
     */
    public View getProgressView(){
        return findViewById(R.id.pb_rb_option_combine_create_progressbar);
    }
}
