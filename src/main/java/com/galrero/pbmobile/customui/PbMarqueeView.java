/*
 * Rotates a vertical ticker of contract names, two per page, inside a ViewFlipper taken from this
 * view's inflated children. onFinishInflate runs only when the view is inflated from XML, and it
 * must bind the flipper before initData adds pages to it. initData builds the pages once from the
 * code list and starts flipping every 3 seconds. updateData later fills each page's now and zdf
 * text views from PbHQDataManager quotes, reusing the same pages and codeList.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbMarqueeView extends LinearLayout implements View.OnClickListener {
	/**
	 * Time each page stays on screen before the next slides in, in milliseconds.
	 */
	private static final int FLIP_INTERVAL_MS = 3000;
	private ViewFlipper flipper;
	private Context context;
	private View[] itemViews;
	private ArrayList<PbCodeInfo> codeList;
	/**
	 * Number of pages, each holding up to two contracts. Both initData and updateData loop over
	 * this count.
	 */
	private int itemCount;

	public PbMarqueeView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}

	public PbMarqueeView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	private void bindViews() {
		flipper = (ViewFlipper) findViewById(R.id.pb_mystock_marquee_flipper);
	}

	/**
	 * Pages = ceil(n / 2): 5 contracts give 2 + 1 = 3 pages, holding items 0-1, 2-3 and 4, with
	 * the last page's second slot left as inflated. Pages are added without removing earlier ones,
	 * so a second call appends to the flipper.
	 */
	public void initData(ArrayList<PbCodeInfo> list) {
		this.codeList = list;
		int dataCount = list.size();
		itemCount = dataCount / 2 + (dataCount % 2 == 0 ? 0 : 1);
		itemViews = new View[itemCount];
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < itemCount; i++) {

			itemViews[i] = inflater.inflate(R.layout.pb_mystock_marquee_item, null);

			if (i * 2 < dataCount) {
				((TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name1)).setText(list.get(i * 2).ContractName);
			}
			if (i * 2 + 1 < dataCount) {
				((TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name2)).setText(list.get(i * 2 + 1).ContractName);
			}
			itemViews[i].setOnClickListener(this);
			flipper.addView(itemViews[i]);
		}
		// Flipping starts right after the pages are added, so a caller does not need to call
		// startFlipper.
		startFlipper();
	}

	/**
	 * Returns without effect when the flipper was never bound. Otherwise the animations and
	 * interval are set again on each call.
	 */
	public void startFlipper() {
		if (flipper == null) {
			return;
		}
		flipper.setInAnimation(context, R.anim.pb_self_push_up_in);
		flipper.setOutAnimation(context, R.anim.pb_self_push_up_out);
		flipper.setFlipInterval(FLIP_INTERVAL_MS);
		flipper.startFlipping();
	}

	public void stopFlipper() {
		if (flipper == null) {
			return;
		}
		flipper.stopFlipping();
	}

	/**
	 * Needs initData first for codeList, itemCount and itemViews. It walks the same pages, so
	 * entries added to the list after initData beyond itemCount * 2 are not shown.
	 */
	public void updateData() {
		int dataCount = codeList.size();
		for (int i = 0; i < itemCount; i++) {
			if (i * 2 < dataCount) {
				PbCodeInfo item = codeList.get(i * 2);
				((TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name1)).setText(item.ContractName);
				TextView now1 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_now1);
				TextView zdf1 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_zdf1);
				PbStockRecord stockRecord = new PbStockRecord();
				// getHQData fills stockRecord and reports whether a quote exists. Without one,
				// both fields show placeholders and keep their previous color.
				boolean hqRecordExist = PbHQDataManager.getInstance().getHQData(stockRecord, item.MarketID, item.ContractID, item.GroupFlag);
				if (hqRecordExist) {
					now1.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
					now1.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
					zdf1.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
					// The zdf text is colored by field 5, the same color as the now value.
					zdf1.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
				} else {
					now1.setText("--");
					zdf1.setText("--");
				}
			}

			if (i * 2 + 1 < dataCount) {
				PbCodeInfo item = codeList.get(i * 2 + 1);
				((TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_marqeee_name2)).setText(item.ContractName);
				TextView now2 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_now2);
				TextView zdf2 = (TextView) itemViews[i].findViewById(R.id.tv_pb_mystock_zdf2);
				PbStockRecord stockRecord = new PbStockRecord();
				boolean hqRecordExist = PbHQDataManager.getInstance().getHQData(stockRecord, item.MarketID, item.ContractID, 0);
				if (hqRecordExist) {
					now2.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
					now2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
					zdf2.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
					zdf2.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
				} else {
					now2.setText("--");
					zdf2.setText("--");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
