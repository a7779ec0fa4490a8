/*
 * Screen for a quick search of futures options: it sets the shared layout and title bar, shows the
 * select-all fragment in trade mode inside the main content frame, and closes when the back button
 * is tapped. Everything is set up in onPreCreated, including the title bar colour from the current
 * theme.
 */
package com.galrero.pbmobile.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbZdcQuickSearchActivity extends PbBaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView backButton;
    private PbQHQQSelectAllFragment selectAllFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_quick_search_layout);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("期货期权快搜");
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        // The fragment is created only when none exists; setTrade is called before turnToFragment,
        // so the fragment is in trade mode when it is shown.
        if (selectAllFragment == null) {
            selectAllFragment = new PbQHQQSelectAllFragment();
        }
        // 设置为交易
        selectAllFragment.setTrade(true);
        turnToFragment(mCurrentFragment,selectAllFragment, R.id.flayout_content_main, null);

        findViewById(R.id.incl_head_titlebar).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so any other id is ignored.
        if(view.getId() == R.id.img_public_head_left_back){
            finish();
        }
    }
}
