/*
 * Shows a title bar with back and search buttons above a list bound to PbHangQingAdapter; the
 * adapter starts with an empty list, and tapping back closes the activity.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbHangQingAdapter;

import java.util.ArrayList;

public class PbHQBanKuaiActivity extends PbBaseActivity implements View.OnClickListener {
    private View titleBarView;
    private ImageView leftBackButton;
    private ImageView rightSearchButton;
    private ListView listView;
    private PbHangQingAdapter hangQingAdapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_bankuai_pager);
        initViews();
    }

    private void initViews() {

        titleBarView = findViewById(R.id.incl_head_titlebar);
        leftBackButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        rightSearchButton = (ImageView) findViewById(R.id.img_public_head_right_search);
        leftBackButton.setOnClickListener(this);
        leftBackButton.setVisibility(View.VISIBLE);

        rightSearchButton.setOnClickListener(this);
        rightSearchButton.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.listView1);
        ArrayList<PbNameTableItem> dataArray = new ArrayList<PbNameTableItem>();

        // The guard keeps an existing adapter instead of replacing it if the views are set up
        // again.
        if (hangQingAdapter == null) {
            hangQingAdapter = new PbHangQingAdapter(this, dataArray);

        }
        listView.setAdapter(hangQingAdapter);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.img_public_head_left_back) {
            // The back button simply finishes the activity.
            finish();
        } else if (resId == R.id.img_public_head_right_search) {

        }
    }
}
