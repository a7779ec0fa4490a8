/*
 * Sets up the header of a self-stock list page: an edit button on the right, whose clicks go to
 * this fragment's own click handling, and a back arrow on the left that closes the hosting
 * activity unless that activity is the main one.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbBaseMainActivity;

public class PbSelfBackFragment extends PbSelfStockFragment {

    private ImageView headBackView;

    @Override
    protected int getPageId() {
        return 803002;
    }

    @Override
    protected void optionalInitView() {
        //编辑
        mHeadTvEdit = (TextView) contentView.findViewById(R.id.tv_public_head_right_self);
        mHeadTvEdit.setVisibility(View.VISIBLE);
        mHeadTvEdit.setText(R.string.IDS_BianJi);
        mHeadTvEdit.setOnClickListener(this);

        headBackView = (ImageView) contentView.findViewById(R.id.img_public_head_left_back);
        headBackView.setVisibility(View.VISIBLE);
        headBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, so the null check
                // keeps a late click from doing anything.
                Activity activity = getActivity();
                // The main activity hosts this page itself and must not be closed
                if (null != activity) {
                    if (!(activity instanceof PbBaseMainActivity)) {
                        activity.finish();
                    }
                }
            }
        });
    }

}
