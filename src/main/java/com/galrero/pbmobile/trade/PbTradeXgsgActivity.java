/*
 * Hosts three tabs in one activity, each backed by its own fragment in the
 * pb_framelayout_trade_other_activity container. onPreCreated inflates the layout, wires the views
 * and theme colors, and opens tab 1. After that, check changes in the radio group call
 * showTabFragment and updateTabTextColors with the same tab number. Fragments are created on first
 * use, cached in fields, and swapped by hiding the current one and then adding or showing the
 * next. The inherited mCurrentFragment records which fragment is visible, and the header back
 * arrow just finishes the activity.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Serves as its own click listener for the back arrow and as its own check listener for the tab
 * group.
 */
public class PbTradeXgsgActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private RadioGroup tabGroup;
    /**
     * Tab buttons whose text colors are rewritten on every tab change in the light theme.
     */
    protected RadioButton mXgsgSg,mXgsgZq,mXgsgPh;
    /**
     * Each tab fragment is built once, on its first selection, and reused rather than recreated
     * after that.
     */
    private PbXgsgFragment xgsgFragment;
    private PbXgsgZqFragment zqFragment;
    private PbXgsgPhFragment phFragment;
    private View backView;
    private View headerLayout;
    /**
     * Fetched on first use by showFragment or switchFragment rather than at creation.
     */
    private FragmentManager fragmentManager;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        // The layout must be set before initView, since each findViewById there looks it up;
        // initViewColors then paints header views from the same layout.
        setContentView(R.layout.pb_jy_other_activity);
        initView();
        initViewColors();
    }

    private void initViewColors()
    {
        this.mSystemBarEngine.setDefaultStatusBarTint();
        // Both header areas get the same theme color id, c_2_1, so they match.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_qq_trade_other_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.layout_sgsg_head_middle, "c_2_1");
    }

    private void initView()
    {
        backView = this.findViewById(R.id.img_public_head_left_back);
        headerLayout=this.findViewById(R.id.layout_sgsg_head_middle);
        backView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        tabGroup = (RadioGroup) this.findViewById(R.id.rg_gg_news);
        mXgsgSg = (RadioButton) this.findViewById(R.id.rb_sg);
        mXgsgZq = (RadioButton) this.findViewById(R.id.rb_zq);
        mXgsgPh = (RadioButton) this.findViewById(R.id.rb_ph);

        // The black theme gives all three buttons dark shapes and the same pb_color15 text. The
        // light theme marks the first tab, the one opened below, with pb_color1.
        if(PbThemeManager.getInstance().isBlackTheme())
        {
            mXgsgSg.setBackgroundResource(R.drawable.pb_shape_xgsg_left_selected_unselected_black);
            mXgsgZq.setBackgroundResource(R.drawable.pb_shape_xgsg_middle_selected_unselected_black);
            mXgsgPh.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);

            mXgsgSg.setTextColor(getResources().getColor(R.color.pb_color15));
            mXgsgZq.setTextColor(getResources().getColor(R.color.pb_color15));
            mXgsgPh.setTextColor(getResources().getColor(R.color.pb_color15));
        }
        else
        {
            mXgsgSg.setBackgroundResource(R.drawable.pb_shape_xgsg_left_selected_unselected);
            mXgsgZq.setBackgroundResource(R.drawable.pb_shape_xgsg_middle_selected_unselected);
            mXgsgPh.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);

            mXgsgSg.setTextColor(getResources().getColor(R.color.pb_color1));
            mXgsgZq.setTextColor(getResources().getColor(R.color.pb_color15));
            mXgsgPh.setTextColor(getResources().getColor(R.color.pb_color15));
        }

        // The code checks no radio button itself, so the first tab's fragment is shown by the
        // direct call below.
        tabGroup.setOnCheckedChangeListener(this);
        showTabFragment(1);
    }

    /**
     * Maps tab 1, 2 or 3 to its fragment, creating it if needed. If a fragment is already current,
     * the change goes through switchFragment with hide/show and a fade. Only the very first
     * display, while mCurrentFragment is null, uses showFragment. Any other number does nothing.
     */
    private void showTabFragment(int tab)
    {
        switch (tab)
        {
            case 1:
            {
                if(xgsgFragment == null)
                {
                    xgsgFragment = new PbXgsgFragment();
                }

                if(mCurrentFragment != null)
                {
                    switchFragment(mCurrentFragment, xgsgFragment, null);
                }
                else
                {
                    showFragment(R.id.pb_framelayout_trade_other_activity, xgsgFragment);
                }
                break;
            }
            case 2:
            {
                if(zqFragment == null)
                {
                    zqFragment = new PbXgsgZqFragment();
                }

                if(mCurrentFragment != null)
                {
                    switchFragment(mCurrentFragment, zqFragment, null);
                }
                else
                {
                    showFragment(R.id.pb_framelayout_trade_other_activity, zqFragment);
                }
                break;
            }
            case 3:
            {
                if(phFragment == null)
                {
                    phFragment = new PbXgsgPhFragment();
                }

                if(mCurrentFragment != null)
                {
                    switchFragment(mCurrentFragment, phFragment, null);
                }
                else
                {
                    showFragment(R.id.pb_framelayout_trade_other_activity, phFragment);
                }
                break;
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if(id == R.id.img_public_head_left_back)
        {
            this.finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each checked id shows its tab and recolors the labels with the same number; ids other
        // than the three buttons are ignored.
        if(checkedId == R.id.rb_sg)
        {
            showTabFragment(1);
            updateTabTextColors(1);
        }
        else if(checkedId == R.id.rb_zq)
        {
            showTabFragment(2);
            updateTabTextColors(2);
        }
        else if(checkedId == R.id.rb_ph)
        {
            showTabFragment(3);
            updateTabTextColors(3);
        }
    }

    /**
     * In the black theme it returns at once, keeping the uniform pb_color15 set in initView.
     * Otherwise the selected position gets pb_color1 and the other two get pb_color15. For
     * example, position 2 leaves mXgsgSg and mXgsgPh at pb_color15 and gives mXgsgZq pb_color1.
     */
    private void updateTabTextColors(int position)
    {
        if(PbThemeManager.getInstance().isBlackTheme())
            {
                return;
            }

        switch (position)
        {
            case 1:
            {
                mXgsgSg.setTextColor(getResources().getColor(R.color.pb_color1));
                mXgsgZq.setTextColor(getResources().getColor(R.color.pb_color15));
                mXgsgPh.setTextColor(getResources().getColor(R.color.pb_color15));

                break;
            }
            case 2:
            {
                mXgsgSg.setTextColor(getResources().getColor(R.color.pb_color15));
                mXgsgZq.setTextColor(getResources().getColor(R.color.pb_color1));
                mXgsgPh.setTextColor(getResources().getColor(R.color.pb_color15));


                break;
            }
            case 3:
            {
                mXgsgSg.setTextColor(getResources().getColor(R.color.pb_color15));
                mXgsgZq.setTextColor(getResources().getColor(R.color.pb_color15));
                mXgsgPh.setTextColor(getResources().getColor(R.color.pb_color1));
                break;
            }
        }

    }

    /**
     * Adds the fragment the first time, or just shows it if it is already added, and records it as
     * current. executePendingTransactions runs earlier queued commits first, so isAdded reflects
     * them. commitAllowingStateLoss lets the commit proceed even after state is saved, at the cost
     * that it may be lost on restore.
     */
    private void showFragment(int containerId, Fragment fragment)
    {
        if(fragmentManager == null)
        {
            fragmentManager = this.getSupportFragmentManager();
        }

        // The class name is used as the tag, which is also how switchFragment tells fragments
        // apart.
        String tag = fragment.getClass().getName();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        fragmentManager.executePendingTransactions();
        if (!fragment.isAdded())
        {
            transaction.add(containerId, fragment, tag);
        }
        else
        {
            transaction.show(fragment);
        }
        mCurrentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides from and adds or shows to in one transaction, with fades for both entry and pop, then
     * makes to current. A null from falls back to showFragment. Bundle entries are merged into the
     * target's existing arguments only when the bundle is non-empty.
     */
    private void switchFragment(Fragment from, Fragment to, Bundle bundle)
    {
        if (from == null)
        {
            showFragment(R.id.pb_framelayout_trade_other_activity, to);
            mCurrentFragment = to;
            return;
        }
        if(fragmentManager == null)
        {
            fragmentManager = this.getSupportFragmentManager();
        }
        String fromTag = from.getClass().getName();
        String tag = to.getClass().getName();
        // Fragments of the same class count as the same tab, so switching from xgsgFragment to
        // xgsgFragment returns here without a transaction.
        if(fromTag.equalsIgnoreCase(tag))
        {
            return;
        }

        if (bundle != null)
        {
            if (!bundle.isEmpty()) {
                to.getArguments().putAll(bundle);
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        // As in showFragment, pending commits run first, so isAdded is up to date before choosing
        // between add and show.
        fragmentManager.executePendingTransactions();
        if (!to.isAdded())
        {
            transaction.hide(from).add(R.id.pb_framelayout_trade_other_activity, to, tag);
        }
        else
        {
            transaction.hide(from).show(to);
        }
        // The current fragment is recorded at once even though the commit runs later, so the next
        // switch hides the right one.
        mCurrentFragment = to;
        transaction.commitAllowingStateLoss();
    }
}
