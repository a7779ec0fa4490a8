/*
 * Lists the orders that can still be cancelled, taken from the current trade data. On each
 * updateData the view reports the order count to the handler and passes a copy of the order array
 * to the adapter. The adapter update goes through ExpandingUtils, and the expansion listener
 * registered at construction re-notifies the adapter after each expand or collapse animation ends.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.CancellableListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.ExpandingUtils;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

/**
 * Row taps are accepted but do nothing.
 */
public class PbQhKCView extends LinearLayout implements AdapterView.OnItemClickListener {

	protected Context mContext;

	/**
	 * Receives the cancellable-order count message and is passed to the adapter; it may be null,
	 * and then no count message is sent.
	 */
	private PbHandler handler = null;

	private DisplayMetrics screenMetrics;

	private View contentView;

	private ListView listView;
	private CancellableListAdapter adapter;
	/**
	 * Holds the count sent in the last message; it changes only when an order array was found.
	 */
	private int cdCount = 0;
	/**
	 * Passed to the adapter at construction only, so changing it later has no effect.
	 */
	private boolean cancellable = true;

	public PbQhKCView(Context context, PbHandler handler) {
		super(context);
		this.mContext = context;
		this.handler = handler;

		initScreenMetrics();
		initView(context);
	}

	/**
	 * cancellable must be set before initView, because the adapter reads it when created there.
	 */
	public PbQhKCView(Context context, PbHandler handler, boolean cancellable) {
		super(context);
		this.cancellable = cancellable;
		this.mContext = context;
		this.handler = handler;

		initScreenMetrics();
		initView(context);
	}

	private void initScreenMetrics() {
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.pb_jy_qh_kc_view, null);

		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// 可撤单列表
		if (listView == null) {
			listView = (ListView)contentView.findViewById(R.id.pb_qh_trade_kc_listview);
			listView.setOnItemClickListener(this);

			adapter  = new CancellableListAdapter(mContext, new JSONArray(), handler, cancellable);
			listView.setAdapter(adapter);
		}

		initViewColors();

		addView(contentView);
		setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Registered at construction, using the context the view was created with.
		setupExpansionLayoutListener();
	}

	public void initViewColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.rl_qh_kc_tab, "c_4_2");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.lLayout_order_list_header, "c_22_4");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_contract, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_direction, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_wt_price, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_kc_num, "c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.divider2, "c_4_12");
	}

	public void notifyDataSet() {
		adapter.notifyDataSetChanged();
	}

	public void setupExpansionLayoutListener() {
        IExpandingListLayout listener = ExpandingUtils.getParentDelegate(getContext());
        if (listener != null) {
            listener.setOnExpandingFinishedListener(new IExpandingListLayout.OnExpandingListener() {
                @Override
                public void onExpandingStart() {
                    // Nothing to do
                }

                @Override
                public void onExpandingEnd() {
                    notifyDataSet();
                }

                @Override
                public void onCollapseStart() {
                    // Nothing to do
                }

                @Override
                public void onCollapseEnd() {
                    notifyDataSet();
                }
            });
        }

	}

	private void sendCdCountMessage(int count){
		if (null != handler) {

			Message msg = handler.obtainMessage();

			// 撤单红点提示消息
			msg.what = 1000040;
			// The order count travels in arg1; the message code stays the same for every count.
			msg.arg1 = count;
			handler.sendMessage(msg);
			PbLog.d("RED SPOT", " send message. cd list size:" + count);
		}
	}


	/**
	 * 刷新可撤单列表元素
	 */
	public void updateData() {

		// With no current trade data or no order array, the view returns before sending a message,
		// so the list and the count keep their last values.
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(null == tradeData){
			return;
		}

		JSONArray cdWt = tradeData.GetDRWT_CD();
		if (cdWt == null){
			return;
		}

		// An empty array still sends a count of 0 and clears the list.
		int newCdCount = cdWt.size();
		cdCount = newCdCount;
		sendCdCountMessage(cdCount);

		// The adapter receives its own array object holding the same entries, not the trade data's
		// array.
		JSONArray adapterArray = new JSONArray();
		adapterArray.addAll(cdWt);
		// The count is sent at once, but the list update is passed as a callback for
		// ExpandingUtils to run.
		ExpandingUtils.notifyDataChangedIfNotExpanding(getContext(), () -> applyResultData(adapterArray));
	}

	private void applyResultData(JSONArray adapterArray) {
		adapter.setResultData(adapterArray);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
