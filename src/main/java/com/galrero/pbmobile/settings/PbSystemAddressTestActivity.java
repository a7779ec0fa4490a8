/*
 * Test variant of the address screen: its hook sets isForTest, so trade nodes are loaded too, and
 * shows the HQ and trade sections when the layout has them.
 */
package com.galrero.pbmobile.settings;

import android.view.View;

import com.galrero.pbmobile.R;

public class PbSystemAddressTestActivity extends PbSystemAddressActivity
{
	@Override
	protected void setAddressVisibility() {
		isForTest = true;

		View hqListView = findViewById(R.id.ll_hq_address);
		if (hqListView != null)
		{
			hqListView.setVisibility(View.VISIBLE);
		}

		View jyListView = findViewById(R.id.ll_trade_address);
		if (jyListView != null)
		{
			jyListView.setVisibility(View.VISIBLE);
		}
	}
}
