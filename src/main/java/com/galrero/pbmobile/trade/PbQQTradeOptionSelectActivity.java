/*
 * Screen for choosing an option contract. It has a two-button header that switches between an
 * "all" list and a self-selected list. Each switch builds a new fragment and replaces the content
 * of the list container. It also recolors the two button labels for the current theme. On start it
 * adds the "all" fragment in trade mode and checks the "all" button.
 */
package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQQSelectAllFragment;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbQQTradeOptionSelectActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private ImageView backImage;

    private RadioGroup tradeOptionGroup;
    private RadioButton tradeOrAllButton, licaiOrMystockButton;

    private FragmentManager fragmentManager;
    /**
     * This field holds the most recent "all" fragment. It is reassigned with a new instance each
     * time the "all" tab is chosen.
     */
    private PbQQSelectAllFragment optionListFragment;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_qq_option_select_activity);
        initViews();
        initThemeColors();
    }

    private void initThemeColors(){
        // The colors are looked up by theme color ids, so they follow the active theme.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_qq_select, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.include_option_select_head, "c_2_1");
    }

    private void initViews(){
        backImage = findViewById(R.id.img_public_head_left_back);
        backImage.setOnClickListener(this);
        backImage.setVisibility(View.VISIBLE);

        tradeOptionGroup = findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        tradeOptionGroup.setOnCheckedChangeListener(this);
        tradeOptionGroup.setVisibility(View.VISIBLE);

        tradeOrAllButton = findViewById(R.id.rb_trade_or_all);
        tradeOrAllButton.setText(getResources().getString(R.string.IDS_QuanBu));
        licaiOrMystockButton = findViewById(R.id.rb_licai_or_mystock);
        licaiOrMystockButton.setText(getResources().getString(R.string.IDS_ZiXuan));
        // In the black theme both labels use `pb_color15`. In the other theme the selected label
        // uses `pb_color1` and the other uses `pb_color15`; "all" starts as the selected one.
        if(PbThemeManager.getInstance().isBlackTheme()){
            tradeOrAllButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            licaiOrMystockButton.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            tradeOrAllButton.setTextColor(getResources().getColor(R.color.pb_color15));
            licaiOrMystockButton.setTextColor(getResources().getColor(R.color.pb_color15));
        }
        else{
            tradeOrAllButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            licaiOrMystockButton.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            tradeOrAllButton.setTextColor(getResources().getColor(R.color.pb_color1));
            licaiOrMystockButton.setTextColor(getResources().getColor(R.color.pb_color15));
        }

        fragmentManager     = getSupportFragmentManager();
        optionListFragment  = new PbQQSelectAllFragment();
        // The fragment is put in trade mode before it is added, both here and on every later
        // switch to the "all" tab.
        optionListFragment.setTrade(true);
        fragmentManager.beginTransaction().add(R.id.trade_option_list_framelayout, optionListFragment).commit();
        // This makes "all" the checked button. If the layout had not already checked it, the
        // change also reaches `onCheckedChanged`, which replaces the just-added fragment with a
        // fresh one.
        tradeOptionGroup.<RadioButton>findViewById(R.id.rb_trade_or_all).setChecked(true);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.img_public_head_left_back){
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId)
    {
        // Choosing "all" builds a new trade-mode list fragment and replaces whatever is in the
        // container. Earlier instances are not reused.
        if(checkId == R.id.rb_trade_or_all){

            optionListFragment  = new PbQQSelectAllFragment();
            optionListFragment.setTrade(true);
            fragmentManager.beginTransaction().replace(R.id.trade_option_list_framelayout, optionListFragment).commit();
            if(PbThemeManager.getInstance().isBlackTheme()){
                tradeOrAllButton.setTextColor(getResources().getColor(R.color.pb_color15));
                licaiOrMystockButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }
            else{
                tradeOrAllButton.setTextColor(getResources().getColor(R.color.pb_color1));
                licaiOrMystockButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }
        }
        else if(checkId == R.id.rb_licai_or_mystock){

            // Choosing the self-selected tab replaces the list with a new self-selected fragment.
            // In the light theme this button's label then gets `pb_color1` as the selected one.
            PbQQTradeSelectSelfStockFragment selfPortfolioFragment = new PbQQTradeSelectSelfStockFragment();
            fragmentManager.beginTransaction().replace(R.id.trade_option_list_framelayout, selfPortfolioFragment).commit();
            if(PbThemeManager.getInstance().isBlackTheme()){
                tradeOrAllButton.setTextColor(getResources().getColor(R.color.pb_color15));
                licaiOrMystockButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }
            else{
                tradeOrAllButton.setTextColor(getResources().getColor(R.color.pb_color15));
                licaiOrMystockButton.setTextColor(getResources().getColor(R.color.pb_color1));
            }
        }
    }

}
