/*
 * Activity that hosts two web fragments, the news list and PbNewsCJRLFragment, in one content
 * frame. onPreCreated sets the layout, then initView wires the header and caches the
 * FragmentManager, and initData reads the "pageId" and "url" extras to choose the starting tab.
 * showCurrentTab creates that tab's fragment on first use, hands it the url, sets the header title
 * and calls switchFragment. switchFragment hides the current fragment and adds or shows the
 * target, and it keeps currentFragment pointing at whatever is visible. Fragments are created
 * lazily and kept, so switching back reuses the same instance.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public class PbNewsActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Fragment currentFragment = null;
    private PbNewsListFragment listFragment = null;
    private PbNewsCJRLFragment cjrlFragment = null;
    /**
     * Defaults to the list tab, so a missing or unrecognised pageId shows the news list.
     */
    private int currentTab = 0;
    private static final int TAB_LIST = 0;
    private static final int TAB_CJRL = 1;

    private ImageView backButton;
    private RadioGroup tabGroup;
    private RadioButton newsTab;
    private RadioButton cjrlTab;

    private FragmentManager fragmentManager;

    public String mJumpUrl;

    @Override
    public void onPreCreated() {
        setContentView(R.layout.pb_news_activity);

        initView();
        initData();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        tabGroup = (RadioGroup) findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        // The tab selector is hidden and a centered title is shown instead, so the extras decide
        // which tab appears.
        tabGroup.setVisibility(View.GONE);
        newsTab = (RadioButton) findViewById(R.id.rb_trade_or_all);
        newsTab.setText(R.string.IDS_XinWen);
        cjrlTab = (RadioButton) findViewById(R.id.rb_licai_or_mystock);
        cjrlTab.setText(R.string.IDS_cjrl);
        // Both branches use the same text color list; only the left and right background drawables
        // change with the black theme.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            newsTab.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            cjrlTab.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            newsTab.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
            cjrlTab.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
        } else {
            newsTab.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            cjrlTab.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            newsTab.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
            cjrlTab.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
        }

        fragmentManager = this.getSupportFragmentManager();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, initData returns before showCurrentTab, so no fragment is added to the
        // content frame.
        if (null == bundle)
            return;
        // getInt returns 0 for a missing key, which falls to the default case. For example, 904001
        // selects TAB_CJRL, while 0 leaves TAB_LIST.
        int pageId = bundle.getInt("pageId");
        mJumpUrl = bundle.getString("url");

        switch (pageId) {
            case 904000:
                currentTab = TAB_LIST;
                break;
            case 904001:
                currentTab = TAB_CJRL;
                break;
            default:
                break;
        }

        showCurrentTab();
    }

    private void showCurrentTab() {
        switch (currentTab) {
            case TAB_LIST:
                newsTab.setChecked(true);
                if (listFragment == null) {
                    listFragment = new PbNewsListFragment();
                }
                // The url is passed to the fragment before switchFragment adds it. The fragments
                // read jumpUrl in initData when choosing which page to load.
                if (mJumpUrl != null && !mJumpUrl.isEmpty()) {
                    listFragment.setJumpUrl(mJumpUrl);
                }

                TextView titlebar = (TextView) findViewById(R.id.tv_public_head_middle_name);
                titlebar.setText(getApplication().getString(R.string.IDS_jryw));
                titlebar.setVisibility(View.VISIBLE);
                switchFragment(currentFragment, listFragment, null);
                break;
            case TAB_CJRL:
                cjrlTab.setChecked(true);
                if (cjrlFragment == null) {
                    cjrlFragment = new PbNewsCJRLFragment();
                }
                if (mJumpUrl != null && !mJumpUrl.isEmpty()) {
                    cjrlFragment.setJumpUrl(mJumpUrl);
                }

                TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
                titleView.setText(getApplication().getString(R.string.IDS_cjrl));
                titleView.setVisibility(View.VISIBLE);
                switchFragment(currentFragment, cjrlFragment, null);
                break;
        }
    }

    /******************* 点击监听 **********************/
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Swaps the fragment and records the tab. Unlike showCurrentTab, this leaves the header
        // title and the jump url unchanged.
        if (checkedId == newsTab.getId()) {
            if (listFragment == null) {
                listFragment = new PbNewsListFragment();
            }
            switchFragment(currentFragment, listFragment, null);
            currentTab = TAB_LIST;
        } else if (checkedId == cjrlTab.getId()) {
            if (cjrlFragment == null) {
                cjrlFragment = new PbNewsCJRLFragment();
            }
            switchFragment(currentFragment, cjrlFragment, null);
            currentTab = TAB_CJRL;
        }
    }

    //切换fragment
    private void switchFragment(Fragment from, Fragment to, Bundle argument) {
        // When nothing has been shown yet, there is nothing to hide, so the target is simply added
        // or shown.
        if (from == null) {
            showFragment(R.id.flayout_content_news, to);
            currentFragment = to;
        } else {
            if (fragmentManager == null) {
                fragmentManager = this.getSupportFragmentManager();
            }

            String fromName = from.getClass().getName();
            String toName = to.getClass().getName();

            // Each tab has its own fragment class, so an equal class name means the target is
            // already visible. Returning here avoids hiding and re-showing the same fragment.
            if (fromName.equalsIgnoreCase(toName))
                return;

            // Every call in this class passes null, so this branch is not taken from here.
            if ((null != argument) && (!argument.isEmpty())) {
                to.getArguments().putAll(argument);
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            // Runs earlier committed transactions first, so isAdded reflects a fragment that was
            // added but not yet executed. Without this, the fragment could be added twice.
            fragmentManager.executePendingTransactions();
            if (!to.isAdded()) {
                // The class name is used as the tag, matching the tag showFragment uses.
                transaction.hide(from).add(R.id.flayout_content_news, to, toName);
            } else {
                transaction.hide(from).show(to);
            }
            currentFragment = to;
            // Commits even after the activity state has been saved, at the cost of this change
            // possibly being lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    private void showFragment(int id, Fragment f) {
        if (fragmentManager == null) {
            fragmentManager = this.getSupportFragmentManager();
        }

        String name = f.getClass().getName();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.executePendingTransactions();
        if (f.isAdded()) {
            transaction.show(f);
        } else {
            transaction.add(id, f, name);
        }
        currentFragment = f;
        transaction.commitAllowingStateLoss();
    }

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            if (bundle == null)
                return;

            // Messages that preHandleMessage rejects stop here, before their data is read.
            if (this.preHandleMessage(msg) == false)
                return;

            int reservId;
            int functionNO;
            reservId = bundle.getInt("reservId");
            functionNO = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            int what = msg.what;
        }
    };

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The header back button closes the activity, whichever tab is showing.
        if (vid == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
