/*
 * Quick-search screen with three tabs, each shown as a fragment in flayout_content_main.
 * onPreCreated inflates the layout and calls initViews. initViews styles the tabs for the current
 * theme, hides the tabs that the option configuration does not support and opens the futures
 * fragment. onCheckedChanged then creates each fragment lazily, passes it the isInTrade flag and
 * the H5 search marker from the starting intent, switches to it and recolours the tab labels. The
 * back arrow finishes the activity.
 */
package com.galrero.pbmobile.search;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.hq.PbGZQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbQuickSearchActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Each fragment is created on its first selection and reused afterwards, so it keeps its state
     * when the user returns to its tab.
     */
    private PbQHSelectAllFragment     qhFragment;
    private PbQHQQSelectAllFragment   qhqqFragment;
    private PbGZQQSelectAllFragment   gzqqFragment;

    private RadioGroup mQhQqRadioGroup;
    private ImageView   leftBackButton;

    private RadioButton gzqqRadioButton;    //股指期权
    private RadioButton qhqqRadioButton;    //期货期权
    private RadioButton qhRadioButton;      //期货

  //是否查询交易品种列表
    private boolean isInTrade;

    @Override
    public void onPreCreated(){
        super.onPreCreated();
        setContentView(R.layout.pb_quick_search_layout);
        mPagerId = 802313;
        // mHandler is a field initializer and has already run at this point, so the base class
        // receives a non-null handler.
        mBaseHandler = mHandler;
        // Defaults to true when the starting intent has no isInTrade extra. Every fragment
        // receives this value before it is shown.
        isInTrade = getIntent().getBooleanExtra("isInTrade",true);
        findViewById(R.id.incl_head_titlebar).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        // Must follow setContentView, because initViews looks up the views that the layout
        // inflates.
        initViews();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch follows the same steps: create the fragment if needed, set the trade flag,
        // add the H5 marker, switch the content, then recolour the labels.
        if(checkedId == R.id.rb_search_qh) {
            if (qhFragment == null) {
                qhFragment = new PbQHSelectAllFragment();
            }
            qhFragment.setTrade(isInTrade);
            //H5过来的查询期货,输入查询信息后,回到商品列表
            if ("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(getIntent().getStringExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY"))) {
                // The marker is added to the existing arguments bundle when there is one. A new
                // bundle is set only when the fragment has no arguments yet.
                Bundle ab = qhFragment.getArguments();
                if (ab == null) {
                    ab = new Bundle();
                    ab.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                    qhFragment.setArguments(ab);
                } else {
                    ab.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                }
            }
            turnToFragment(mCurrentFragment, qhFragment, R.id.flayout_content_main, null);

            // In the light theme the checked tab gets pb_color1 and the others pb_color15. In the
            // black theme all three labels use pb_color15.
            if(PbThemeManager.getInstance().isBlackTheme()){
                qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }else{
                qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
                gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }
        }else if(checkedId == R.id.rb_search_qhqq){
            // While startup quote data is still being queried, the option tabs return here without
            // switching the content.
            if(PbStartupDataQuery.getInstance().checkHQQuerying(true)){
                return;
            }
            if (qhqqFragment == null) {
                qhqqFragment = new PbQHQQSelectAllFragment();
            }
            qhqqFragment.setTrade(isInTrade);
            //H5过来的查询期货,输入查询信息后,回到商品列表
            if("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(getIntent().getStringExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY"))){
                Bundle ab = qhqqFragment.getArguments();
                if (ab == null) {
                    ab = new Bundle();
                    ab.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                    qhqqFragment.setArguments(ab);
                } else {
                    ab.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                }
            }
            turnToFragment(mCurrentFragment, qhqqFragment, R.id.flayout_content_main, null);

            if(PbThemeManager.getInstance().isBlackTheme()){
                qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }else{
                qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
            }
        }else if(checkedId == R.id.rb_search_gzqq){
            if(PbStartupDataQuery.getInstance().checkHQQuerying(true)){
                return;
            }
            if (gzqqFragment == null) {
                gzqqFragment = new PbGZQQSelectAllFragment();
            }
            gzqqFragment.setTrade(isInTrade);
            //H5过来的查询期货,输入查询信息后,回到商品列表
            if("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(getIntent().getStringExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY"))){
                Bundle ab = gzqqFragment.getArguments();
                if (ab == null) {
                    ab = new Bundle();
                    ab.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                    gzqqFragment.setArguments(ab);
                } else {
                    ab.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                }
            }
            turnToFragment(mCurrentFragment, gzqqFragment, R.id.flayout_content_main, null);

            if(PbThemeManager.getInstance().isBlackTheme()){
                qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }else{
                qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
                gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
                qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }
        }
    }

    private void initViews() {
        mQhQqRadioGroup = (RadioGroup) findViewById(R.id.rgroup_public_head_qh_qq);
        mQhQqRadioGroup.setOnCheckedChangeListener(this);
        mQhQqRadioGroup.setVisibility(View.VISIBLE);

        leftBackButton = (ImageView) this.findViewById(R.id.img_public_head_left_back);
        leftBackButton.setOnClickListener(this);
        leftBackButton.setVisibility(View.VISIBLE);

        qhRadioButton = (RadioButton)findViewById(R.id.rb_search_qh);
        gzqqRadioButton = (RadioButton) findViewById(R.id.rb_search_gzqq);
        qhqqRadioButton = (RadioButton) findViewById(R.id.rb_search_qhqq);

        // The initial backgrounds and label colours mark the futures tab as the default selection.
        if(PbThemeManager.getInstance().isBlackTheme()){
            qhRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            gzqqRadioButton.setBackgroundResource(R.drawable.pb_shape_head_middle_selected_unselected_black);
            qhqqRadioButton.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);

            qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
        }else{
            qhRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            gzqqRadioButton.setBackgroundResource(R.drawable.pb_shape_head_middle_selected_unselected);
            qhqqRadioButton.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);

            qhRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
            gzqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            qhqqRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
        }
        // Which option tabs appear depends on these two configuration beans.
        boolean isGZQQ = PbIndexOptionConfigBean.getInstance().isHqSupportGZQQ();
        boolean isQHQQ = PbFuturesOptionConfigBean.getInstance().isHqSupportQHQQ();
        if(isGZQQ && isQHQQ){
            ViewGroup.LayoutParams params = mQhQqRadioGroup.getLayoutParams();
            // With both option kinds available the tab group is widened by half, e.g. a width of
            // 200 becomes 300, to fit three tabs.
            params.width = (int) (params.width * 1.5);
        }
        // With no option support all three tabs are hidden. With only one option kind supported,
        // just the other option kind's tab is hidden.
        if(!isGZQQ && !isQHQQ){
            gzqqRadioButton.setVisibility(View.GONE);
            qhqqRadioButton.setVisibility(View.GONE);
            qhRadioButton.setVisibility(View.GONE);
        }else if(!isGZQQ && isQHQQ){
            gzqqRadioButton.setVisibility(View.GONE);
        }else if(isGZQQ && !isQHQQ){
            qhqqRadioButton.setVisibility(View.GONE);
        }
        //默认打开期货界面
        if (qhFragment == null) {
            qhFragment = new PbQHSelectAllFragment();
        }
        qhFragment.setTrade(isInTrade);
        //H5过来的查询期货,输入查询信息后,回到商品列表
        if("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(getIntent().getStringExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY"))){
            // Unlike the tab branches, this path always calls setArguments, with a new bundle when
            // the fragment has none.
            Bundle ab = qhFragment.getArguments();
            if(ab == null){
                ab = new Bundle();
            }
            ab.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY","MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
            qhFragment.setArguments(ab);
        }
        // Shows the futures fragment on launch, without waiting for a tab check event.
        turnToFragment(mCurrentFragment, qhFragment, R.id.flayout_content_main, null);

    }

    /**
     * A message without a data bundle is ignored. Only what 1000 has an effect: it asks
     * PbStartupDataQuery to check whether the quote data has returned.
     */
    public PbHandler mHandler = new PbHandler(){
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            if(bundle == null){
                return;
            }
            int moduleID = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int requestNo = bundle.getInt("requestNO");
            int functionNo = bundle.getInt("functionNO");
            if(msg.what == 1000){
                PbStartupDataQuery.getInstance().checkHQDataReturn(null);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int nControlID = v.getId();
        // The back arrow is the only view given this listener, and it closes the screen.
        if(nControlID == R.id.img_public_head_left_back){
            finish();
        }
    }
}
