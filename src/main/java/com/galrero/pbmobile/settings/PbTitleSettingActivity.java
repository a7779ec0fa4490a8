/*
 * Builds a settings screen with a horizontal tab strip, one tab per quote category, and shows a
 * settings fragment for the selected tab beneath it. At start-up, onPreCreated inflates the layout
 * and filters the fixed tab arrays down to the categories that PbGlobalData and the futures and
 * index-option configs report as supported. It then wires the views and applies theme colours. The
 * initial selection and every tab click go through switchToTab, which first saves any unsaved edit
 * in the fragment on screen, then lazily creates the target fragment and swaps it in. The back
 * button also saves before finishing, so currentFragment must always be the fragment actually
 * shown.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.adapter.PbHQHLVAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbTitleSettingActivity extends PbBaseActivity implements
        View.OnClickListener {
    private ImageView backButton = null;
    private TextView titleText = null;
    private PbHorizontalListView tabListView = null;
    /**
     * Parallel to tabTypes by index: initTabData reads tabNames[i] for each i below
     * tabTypes.length, so this array must be at least that long. The two titles from PbGlobalData
     * are fetched once, when the activity object is constructed.
     */
    private String[] tabNames = new String[]{"\u81ea\u9009", PbGlobalData.getInstance().getHQTitle("8", false),
            "\u671f\u6743", "\u80a1\u7968", "\u8d35\u91d1\u5c5e", "\u73b0\u8d27", PbGlobalData.getInstance().getHQTitle("9", false),};
    /**
     * Filled by initTabData in the same order as visibleTabTypes, so a tab-strip position indexes
     * both lists.
     */
    private ArrayList<String> visibleTabNames;

    /**
     * These codes are switch keys only; a tab's position comes from its order in tabTypes, not
     * from its code.
     */
    private static final int TAB_TYPE_SELF = 0;
    private static final int TAB_TYPE_QH = 1;
    private static final int TAB_TYPE_GZQQ = 2;
    private static final int TAB_TYPE_QHQQ = 3;
    private static final int TAB_TYPE_GP = 4;
    private static final int TAB_TYPE_QQ = 5;
    private static final int TAB_TYPE_GOLD = 6;
    private static final int TAB_TYPE_XH = 7;
    private static final int TAB_TYPE_WP = 8;

    private int[] tabTypes = new int[]{TAB_TYPE_SELF, TAB_TYPE_QH,
            TAB_TYPE_QQ, TAB_TYPE_GP,
            TAB_TYPE_GOLD, TAB_TYPE_XH, TAB_TYPE_WP};
    private ArrayList<Integer> visibleTabTypes;
    private PbHQHLVAdapter tabAdapter;
    /**
     * An index into the visible lists, not a type code. Starting at 0 always selects the SELF tab,
     * because SELF is first in tabTypes and its case never clears isSupport.
     */
    public int mCurrentPosition = 0;

    /**
     * The fragment currently in flayout_content_main. It stays null until the first switchToTab
     * call and is handed to turnToFragment as the fragment being replaced.
     */
    private Fragment currentFragment = null;
    /**
     * Each fragment is created on its first visit and then reused, so its state is kept while the
     * user switches between tabs.
     */
    private PbQHTitleSettingFragment qhFragment = null;
    private PbQQTitleSettingFragment qqFragment = null;
    private PbWPTitleSettingFragment wpFragment = null;
    private PbXHTitleSettingFragment xhFragment = null;
    private PbGPTitleSettingFragment gpFragment = null;
    private PbGoldTitleSettingFragment goldFragment = null;
    private PbQHQQTitleSettingFragment qhqqFragment = null;
    private PbGZQQTitleSettingFragment gzqqFragment = null;
    private PbSELFTitleSettingFragment selfFragment = null;

    @Override
    public void onPreCreated(){
        super.onPreCreated();
        // The layout must be set before initView looks up views and before initViewColor colours
        // them by id.
        setContentView(R.layout.pb_my_title_setting_activity);

        // Must run before initView, because initTabListView sizes the strip from visibleTabNames
        // and selects a tab through visibleTabTypes.
        initTabData();

        initView();

        initViewColor();
    }

    // 根据行情支持情况筛选可显示的标签
    private void initTabData() {
        // Both lists are created only when null; the loop below only appends to them and never
        // clears them.
        if (visibleTabNames == null) {
            visibleTabNames = new ArrayList<String>();
        }
        if (visibleTabTypes == null) {
            visibleTabTypes = new ArrayList<Integer>();
        }
        for (int position = 0; position < tabTypes.length; position++) {
            String tabName = tabNames[position];
            int tabType = tabTypes[position];
            // Starts true so that the SELF case keeps its tab without any support check.
            boolean isSupport = true;
            switch (tabType) {
                case TAB_TYPE_SELF: // 自选
                    break;
                case TAB_TYPE_QH:
                    isSupport = PbGlobalData.getInstance().isHQSupport("8");
                    break;
                case TAB_TYPE_GZQQ:
                    isSupport = PbGlobalData.getInstance().isHQSupport("8")
                            && PbIndexOptionConfigBean.getInstance().getMarketList().size() > 0;
                    break;
                case TAB_TYPE_QHQQ:
                    isSupport = PbGlobalData.getInstance().isHQSupport("8")
                            && PbFuturesConfigBean.getInstance().getMarketList().size() > 0;
                    break;
                case TAB_TYPE_GP: // 股票
                    isSupport = PbGlobalData.getInstance().isHQSupport("0");
                    break;
                case TAB_TYPE_QQ: // 期权
                    // For example, with "6" unsupported, "8" supported, an empty index-option list
                    // and a futures list of 2 markets, the second clause is true and the tab is
                    // shown.
                    isSupport = PbGlobalData.getInstance().isHQSupport("6") ||
                            (PbGlobalData.getInstance().isHQSupport("8") &&
                                    (PbFuturesConfigBean.getInstance().getMarketList().size() > 0 ||
                                            PbIndexOptionConfigBean.getInstance().getMarketList().size() > 0));
                    break;
                case TAB_TYPE_GOLD: // 贵金属
                    isSupport = PbGlobalData.getInstance().isHQSupport("7");
                    break;
                case TAB_TYPE_XH: // 现货
                    isSupport = PbGlobalData.getInstance().isHQSupport("10");
                    break;
                case TAB_TYPE_WP:
                    isSupport = PbGlobalData.getInstance().isHQSupport("9");
                    break;
                default:
                    isSupport = false;
                    break;
            }
            // For example, if every check passes except those for "9" and "10", the visible types
            // become [SELF, QH, QQ, GP, GOLD], and strip position 3 maps to GP.
            if (isSupport) {
                visibleTabNames.add(tabName);
                visibleTabTypes.add(tabType);
            }
        }
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_Title_Setting);
        titleText.setVisibility(View.VISIBLE);

        tabListView = (PbHorizontalListView) findViewById(R.id.hlv_listview);

        initTabListView();
    }

    private void initViewColor(){
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.llayout_title_set,"c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_my_title_set_head,"c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_title_down,"c_3_2"); //分割线
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.hlv_listview,"c_3_1");//背景
    }


    private void initTabListView() {

        // The SELF tab is always present, so the size is at least 1. With only that tab, the strip
        // is hidden, but the SELF fragment is still shown below it.
        if (visibleTabNames.size() > 1) {
            tabListView.setVisibility(View.VISIBLE);
        } else {
            tabListView.setVisibility(View.GONE);
        }
        // The adapter is built once from visibleTabNames with the tab count; later calls reuse it.
        if (tabAdapter == null) {
            tabAdapter = new PbHQHLVAdapter(this, visibleTabNames, tabListView, visibleTabNames.size()); //新建并配置Adapter
        }
        tabListView.setAdapter(tabAdapter);
        // Shows the fragment for the starting position, 0 on first creation, before any click
        // happens.
        switchToTab(mCurrentPosition);
        tabListView.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Updates the strip highlight first, then swaps the content fragment for the
                // clicked position.
                tabAdapter.setSeclection(position);
                tabAdapter.notifyDataSetChanged();
                switchToTab(position);
            }
        });
    }


    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Returns early when the message carries no bundle or when preHandleMessage returns
            // false; otherwise it unpacks reservId, functionNO, jData and the message type.
            Bundle bl = msg.getData();
            if (bl == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }

            int reservId = bl.getInt("reservId");
            int functionNO = bl.getInt("functionNO");
            JSONObject jData = (JSONObject) bl.getSerializable("jData");

            int messageType = msg.what;
        }
    };

    // 保存当前页面未保存的编辑
    private void saveCurrentEdit() {
        // Each block acts only when its fragment is currentFragment, and the fields hold distinct
        // instances, so at most one block runs. saveEdit is called only while isSaved is false.
        if(qhFragment!=null && currentFragment==qhFragment) {
            if (qhFragment != null && !qhFragment.isSaved) {
                qhFragment.saveEdit();
            }
        }
        if(selfFragment!=null && currentFragment==selfFragment) {
            if (selfFragment != null && !selfFragment.isSaved) {
                selfFragment.saveEdit();
            }
        }
        if(wpFragment!=null && currentFragment==wpFragment) {
            if (wpFragment != null && !wpFragment.isSaved) {
                wpFragment.saveEdit();
            }
        }
        if(qqFragment!=null && currentFragment==qqFragment) {
            if (qqFragment != null && !qqFragment.isSaved) {
                qqFragment.saveEdit();
            }
        }
        if(xhFragment!=null && currentFragment==xhFragment) {
            if (xhFragment != null && !xhFragment.isSaved) {
                xhFragment.saveEdit();
            }
        }
        if(gpFragment!=null && currentFragment==gpFragment) {
            if (gpFragment != null && !gpFragment.isSaved) {
                gpFragment.saveEdit();
            }
        }
        if(goldFragment!=null && currentFragment==goldFragment) {
            if (goldFragment != null && !goldFragment.isSaved) {
                goldFragment.saveEdit();
            }
        }
        if(qhqqFragment!=null && currentFragment==qhqqFragment) {
            if (qhqqFragment != null && !qhqqFragment.isSaved) {
                qhqqFragment.saveEdit();
            }
        }
        if(gzqqFragment!=null && currentFragment==gzqqFragment) {
            if (gzqqFragment != null && !gzqqFragment.isSaved) {
                gzqqFragment.saveEdit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any pending edit is saved before finish() so that leaving through the back button does
        // not drop it.
        if (v.getId() == R.id.img_public_head_left_back) {
            //返回
            saveCurrentEdit();
            finish();
        }
    }

    private void switchToTab(int position) {
        // A position past the end of the visible list leaves the current tab and fragment
        // unchanged.
        if (visibleTabTypes == null || visibleTabTypes.size() <= position) {
            // 数据异常时，不进行切换
            return;
        }

        // This must come before currentFragment is reassigned, because saveCurrentEdit finds the
        // outgoing fragment through that field.
        saveCurrentEdit();

        mCurrentPosition = position;
        // Maps the strip position to a type code; with visible types [SELF, QH, QQ, GP], position
        // 2 gives TAB_TYPE_QQ.
        int type = visibleTabTypes.get(mCurrentPosition);

        if (type == TAB_TYPE_QH) {
            if (qhFragment == null) {
                qhFragment = new PbQHTitleSettingFragment();
            }
            // turnToFragment receives the outgoing fragment, null on the first switch, together
            // with the target and the container id. currentFragment is updated only afterwards, so
            // the call still sees the old fragment.
            turnToFragment(currentFragment, qhFragment, R.id.flayout_content_main, null);
            currentFragment = qhFragment;
        } else if (type == TAB_TYPE_GZQQ) {
            if (gzqqFragment == null) {
                gzqqFragment = new PbGZQQTitleSettingFragment();
            }
            turnToFragment(currentFragment, gzqqFragment, R.id.flayout_content_main, null);
            currentFragment = gzqqFragment;
        } else if (type == TAB_TYPE_QHQQ) {
            if (qhqqFragment == null) {
                qhqqFragment = new PbQHQQTitleSettingFragment();
            }
            turnToFragment(currentFragment, qhqqFragment, R.id.flayout_content_main, null);
            currentFragment = qhqqFragment;
        } else if (type == TAB_TYPE_GP) {
            if (gpFragment == null) {
                gpFragment = new PbGPTitleSettingFragment();
            }
            turnToFragment(currentFragment, gpFragment, R.id.flayout_content_main, null);
            currentFragment = gpFragment;
        } else if (type == TAB_TYPE_QQ) {
            if (qqFragment == null) {
                qqFragment = new PbQQTitleSettingFragment();
            }
            turnToFragment(currentFragment, qqFragment, R.id.flayout_content_main, null);
            currentFragment = qqFragment;
        } else if (type == TAB_TYPE_GOLD) {
            if (goldFragment == null) {
                goldFragment = new PbGoldTitleSettingFragment();
            }
            turnToFragment(currentFragment, goldFragment, R.id.flayout_content_main, null);
            currentFragment = goldFragment;
        } else if (type == TAB_TYPE_XH) {
            if (xhFragment == null) {
                xhFragment = new PbXHTitleSettingFragment();
            }
            turnToFragment(currentFragment, xhFragment, R.id.flayout_content_main, null);
            currentFragment = xhFragment;
        } else if (type == TAB_TYPE_WP) {
            if (wpFragment == null) {
                wpFragment = new PbWPTitleSettingFragment();
            }
            turnToFragment(currentFragment, wpFragment, R.id.flayout_content_main, null);
            currentFragment = wpFragment;
        } else if (type == TAB_TYPE_SELF) {
            if (selfFragment == null) {
                selfFragment = new PbSELFTitleSettingFragment();
            }
            turnToFragment(currentFragment, selfFragment, R.id.flayout_content_main, null);
            currentFragment = selfFragment;
        }
    }
}
