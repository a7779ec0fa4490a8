/*
 * Displays a five-level bid and ask ladder for one instrument plus four headline fields, filled
 * from a PbStockRecord. Construction inflates the layout, looks up every TextView by id into fixed
 * five-element arrays and attaches one shared listener to the ten ladder rows. updateData stores
 * the record and rewrites the headline fields and the ladder; clearView blanks them. Tapping a
 * ladder row sends a message with what 11 and that row's displayed price text to the Handler
 * passed to the Handler constructor.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbGJSTrendFiveView extends LinearLayout {
	protected Context mContext;

	public static final String TAG = PbGJSTrendFiveView.class.getSimpleName();

	private PbStockRecord stockRecord;
	private DisplayMetrics screenMetrics;
	private View trendView; // 页面视图
	// 五档和指数的显示控件
	private TextView[] buyAmountViews; // 买量
	private TextView[] buyPriceViews; // 买价
	private TextView[] sellAmountViews; // 卖量
	private TextView[] sellPriceViews; // 卖价
	private TextView nowPriceView;
	private TextView indexAmountView;
	private TextView limitUpView;
	private TextView limitDownView;

	/**
	 * Created only in the Handler constructor; the XML constructor leaves it null, so initCtrls
	 * then calls setOnClickListener(null) and the rows get no listener.
	 */
	private FiveClickListener clickListener; // 五档行点击事件
	/**
	 * Only the Handler constructor sets this; FiveClickListener needs it non-null.
	 */
	private Handler handler;

	public PbGJSTrendFiveView(Context context, Handler h) {
		super(context);
		mContext = context;
		handler = h;
		// Must exist before initView, because initCtrls attaches it to the rows.
		clickListener = new FiveClickListener();
		initScreenSize();
		initView();
	}

	public PbGJSTrendFiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initScreenSize();
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private void initScreenSize() {
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}

	/**
	 * 初始化页面控件
	 */
	public void initView() {
		LayoutInflater in = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		trendView = in.inflate(R.layout.pb_jy_zq_five_trend_view, null);
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		trendView.setLayoutParams(params);
		// 添加到视图
		addView(trendView);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Lookups run after addView, since findViewById on this only searches the attached child
		// tree.
		initNowPrices();
		initCtrls();
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
	}

	/**
	 * 获取“现价”、“指数”、“涨停”、“跌停”的显示控件
	 */
	public void initNowPrices() {
		nowPriceView = (TextView) findViewById(R.id.pb_jy_zq_xj_amount);
		indexAmountView = (TextView) findViewById(R.id.pb_jy_zq_zs_amount);
		limitUpView = (TextView) findViewById(R.id.pb_jy_zq_zt_amount);
		limitDownView = (TextView) findViewById(R.id.pb_jy_zq_dt_amount);
	}

	/**
	 * 获取五档显示控件
	 */
	public void initCtrls() {
		// Row containers are needed only to attach clicks, so they stay local.
		View[] buyViews = new View[5];
		buyViews[0] = findViewById(R.id.buy1);
		buyViews[1] = findViewById(R.id.buy2);
		buyViews[2] = findViewById(R.id.buy3);
		buyViews[3] = findViewById(R.id.buy4);
		buyViews[4] = findViewById(R.id.buy5);

		View[] sellViews = new View[5];
		sellViews[0] = findViewById(R.id.sell1);
		sellViews[1] = findViewById(R.id.sell2);
		sellViews[2] = findViewById(R.id.sell3);
		sellViews[3] = findViewById(R.id.sell4);
		sellViews[4] = findViewById(R.id.sell5);

		this.sellPriceViews = new TextView[5];
		sellPriceViews[0] = (TextView) findViewById(R.id.maic1_price);
		sellPriceViews[1] = (TextView) findViewById(R.id.maic2_price);
		sellPriceViews[2] = (TextView) findViewById(R.id.maic3_price);
		sellPriceViews[3] = (TextView) findViewById(R.id.maic4_price);
		sellPriceViews[4] = (TextView) findViewById(R.id.maic5_price);

		this.sellAmountViews = new TextView[5];
		sellAmountViews[0] = (TextView) findViewById(R.id.maic1_amount);
		sellAmountViews[1] = (TextView) findViewById(R.id.maic2_amount);
		sellAmountViews[2] = (TextView) findViewById(R.id.maic3_amount);
		sellAmountViews[3] = (TextView) findViewById(R.id.maic4_amount);
		sellAmountViews[4] = (TextView) findViewById(R.id.maic5_amount);

		this.buyPriceViews = new TextView[5];
		buyPriceViews[0] = (TextView) findViewById(R.id.maij1_price);
		buyPriceViews[1] = (TextView) findViewById(R.id.maij2_price);
		buyPriceViews[2] = (TextView) findViewById(R.id.maij3_price);
		buyPriceViews[3] = (TextView) findViewById(R.id.maij4_price);
		buyPriceViews[4] = (TextView) findViewById(R.id.maij5_price);

		this.buyAmountViews = new TextView[5];
		buyAmountViews[0] = (TextView) findViewById(R.id.maij1_amount);
		buyAmountViews[1] = (TextView) findViewById(R.id.maij2_amount);
		buyAmountViews[2] = (TextView) findViewById(R.id.maij3_amount);
		buyAmountViews[3] = (TextView) findViewById(R.id.maij4_amount);
		buyAmountViews[4] = (TextView) findViewById(R.id.maij5_amount);

		// 设置买卖盘点击事件
		for (int i = 0; i < 5; i++) {
			buyViews[i].setOnClickListener(clickListener);
			sellViews[i].setOnClickListener(clickListener);
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param record
	 *            个股数据
	 */
	public void updateData(PbStockRecord record) {
		stockRecord = record;
		// 刷新“现价”、“指数”、“涨停”、“跌停”
		updateNowPrices();
		// 刷新五档
		updateCtrls();
	}

	/**
	 * 刷新“现价”、“指数”、“涨停”、“跌停”
	 */
	public void updateNowPrices() {
		// Before the first updateData the record is null and the views keep their current text.
		if (stockRecord == null)
			return;

		// "现价"
		nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
		nowPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
		// "指数"
		indexAmountView.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
		indexAmountView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 1));
		// "涨停"
		limitUpView.setText(PbViewTools.getStringByFieldID(stockRecord,
				70));
		limitUpView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
		// "跌停"
		limitDownView.setText(PbViewTools.getStringByFieldID(stockRecord,
				71));
		limitDownView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
	}

	/**
	 * 刷新五档
	 */
	public void updateCtrls() {
		if (stockRecord == null)
			return;
		String strPrice = new String();
		// 卖盘
		for (int i = 0; i < stockRecord.HQRecord.sellPrice.length && i < 5; i++) {
			strPrice = PbViewTools.getStringByPrice(
					stockRecord.HQRecord.sellPrice[i], 0,
					stockRecord.PriceDecimal, stockRecord.PriceRate);
			sellPriceViews[i].setText(strPrice);
			// The color is picked by PbViewTools from this price and the record's nLastClear.
			sellPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));

			// Volume is divided by VolUnit before formatting, e.g. 1500 with VolUnit 100 is passed
			// as 15.
			strPrice = PbViewTools.getStringByVolume(
					stockRecord.HQRecord.sellVolume[i] / stockRecord.VolUnit,
					stockRecord.MarketID, 1, 6, false, true);
			sellAmountViews[i].setText(strPrice);
			// Amount text is fixed opaque black, not taken from the theme.
			sellAmountViews[i].setTextColor(0xFF000000);
		}

		// 买盘
		for (int i = 0; i < stockRecord.HQRecord.buyPrice.length && i < 5; i++) {
			strPrice = PbViewTools.getStringByPrice(
					stockRecord.HQRecord.buyPrice[i], 0,
					stockRecord.PriceDecimal, stockRecord.PriceRate);
			buyPriceViews[i].setText(strPrice);
			buyPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));

			strPrice = PbViewTools.getStringByVolume(
					stockRecord.HQRecord.buyVolume[i] / stockRecord.VolUnit,
					stockRecord.MarketID, 1, 6, false, true);
			buyAmountViews[i].setText(strPrice);
			buyAmountViews[i].setTextColor(0xFF000000);
		}
	}

	/**
	 * 清空所有显示数据
	 */
	public void clearView() {
		// stockRecord is kept, so a later updateNowPrices or updateCtrls call redraws the previous
		// record.
		nowPriceView.setText("---");
		indexAmountView.setText("---");
		limitUpView.setText("---");
		limitDownView.setText("---");
		for (int index = 0; index < 5; index++) {
			buyPriceViews[index].setText("");
			buyAmountViews[index].setText("");
			sellPriceViews[index].setText("");
			sellAmountViews[index].setText("");
		}
	}

	// 五档点击事件处理
	class FiveClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Throws if handler is null, which is the case after the XML constructor.
			Message msg = handler.obtainMessage();
			String price = "";
			msg.what = 11;
			// Row buyN or sellN maps to index N-1 of its price array; the value sent is the
			// displayed text, so after clearView it is empty, and an id not listed sends an empty
			// string.
			if (v.getId() == R.id.buy1) {
				price = buyPriceViews[0].getText().toString();
			} else if (v.getId() == R.id.buy2) {
				price = buyPriceViews[1].getText().toString();
			} else if (v.getId() == R.id.buy3) {
				price = buyPriceViews[2].getText().toString();
			} else if (v.getId() == R.id.buy4) {
				price = buyPriceViews[3].getText().toString();
			} else if (v.getId() == R.id.buy5) {
				price = buyPriceViews[4].getText().toString();
			} else if (v.getId() == R.id.sell1) {
				price = sellPriceViews[0].getText().toString();
			} else if (v.getId() == R.id.sell2) {
				price = sellPriceViews[1].getText().toString();
			} else if (v.getId() == R.id.sell3) {
				price = sellPriceViews[2].getText().toString();
			} else if (v.getId() == R.id.sell4) {
				price = sellPriceViews[3].getText().toString();
			} else if (v.getId() == R.id.sell5) {
				price = sellPriceViews[4].getText().toString();
			}

			msg.obj = price;
			handler.sendMessage(msg);
		}
	}
}
