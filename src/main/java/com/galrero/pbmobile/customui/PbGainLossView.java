/*
 * Builds an option profit-and-loss panel from an option record and its underlying record. It shows
 * a payoff chart, a grid of option indicators and a list of profit records, and it fills
 * average-profit fields that live in a separate parent view. The constructor runs initData before
 * initView, because the chart's constructor writes into the price and profit arrays that initData
 * allocates. updateData and updateAllData recompute the chart and reload the list, and the radio
 * group reloads only the list with a new bdyqbl factor. The expand/collapse toggle hides the chart
 * and grid and reports the new state to an optional listener.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galrero.hqunit.data.PbProfitRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbGainLossListViewAdapter;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own radio group for the bdyqbl choice and to theme changes so that it can repaint
 * with new colours.
 */
public class PbGainLossView extends FrameLayout implements
		RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
	public static final String TAG = PbGainLossView.class.getSimpleName();

	private LayoutInflater mInflater;

	private PbStockRecord mOptionData; // 期权DATA
	private PbStockRecord mStockData; // 标的数据
	private GLView mGLView; // 盈亏曲线视图

	private RadioGroup mRgThree;
	private ListView mBottom_lv;

	private PbGainLossListViewAdapter mAdapter;
	
	private PbTextView mTvOpen; // 展开文本
	private Drawable mOpenDrawable;
	private Drawable mCloseDrawable;

	public float profitYbl = 0;
	// 波动预期比例，随单选按钮切换
	private float bdyqbl = 1f;

	// 期权行权价
	private float mfOptionExecutePrice;
	// 期权目标价格
	private float mfOptionTargetPrice = -1;

	// 利润数据
	private float[] mProfit;
	// 价格数据
	private float[] mPrice;

	// 最大收益和最大亏损
	private float mfMaxGain;
	/**
	 * Besides real amounts, this field and mfMaxGain can hold sentinels. A value of 1 here, or -1
	 * in mfMaxGain, means the curve never reaches that side of the zero line; the two WUQIONG
	 * constants mark a curve that keeps going past a plot edge.
	 */
	private float mfMaxLoss;
	// 行权时的盈利数据
	private float mfExecuteProfit;
	public Dialog mProgress;

	/**
	 * Sentinel stored in mfMaxLoss when the loss keeps growing past a plot edge. It is positive,
	 * while an ordinary maximum loss is zero or negative.
	 */
	public static final float LOSS_WUQIONG_MIN = 100;
	/**
	 * Sentinel stored in mfMaxGain when the gain keeps growing past a plot edge. It is negative,
	 * while an ordinary maximum gain is zero or positive.
	 */
	public static final float GAIN_WUQIONG_MAX = -100;
	private TextView field_hq_yhbdl, field_hq_nzjz, field_hq_sjjz,
			field_hq_ggl, field_hq_zsggl, field_hq_delta, field_hq_gamma,
			field_hq_theta, field_hq_rho, field_hq_vega,
			field_pjsy, // 平均利润
			field_pjsyl, // 平均利润率
			field_pjrate;// 平均折现率

	private DisplayMetrics mScreenSize;

	private List<PbProfitRecord> mPbProfitRecords;
	private PbProfitRecord mPjsyRecord;

	private View mParentView; // parent view

	/**
	 * Seven price ticks give six equal intervals on the X axis, and index 3 (7 / 2) is the middle
	 * tick, which is set to the target price.
	 */
	public static final int AnalyseView_Price_Num = 7;

	public static float s_fLostValueWidth = 0.25f;
	public static float s_fLostValueHeight = 0.25f;

	/**
	 * Nine profit ticks give eight intervals on the Y axis, and index 4 is the zero-profit line in
	 * the middle of the plot.
	 */
	public static final int AnalyseView_Profit_Num = 9;

	private boolean isOpen = false; // 为true时隐藏曲线图和盈亏信息
	private View mGainHqWrapper;
	private Context mContext;
	public OnOpenClickListener mOnOpenClickListener; // 点击展开/收起监听

	private View mView;

	public interface OnOpenClickListener {
		void onOpenClick(boolean isOpen);
	}

	/**
	 * parentView must already contain the three average-profit TextViews, because initPJView looks
	 * them up there rather than in this view's own layout.
	 */
	public PbGainLossView(View parentView, Context context,
			PbStockRecord optionData,
			PbStockRecord stockData ) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mParentView = parentView;
		this.mOptionData = optionData;
		this.mStockData = stockData;
		initData(context);
		initView(mContext);
	}

	/**
	 * 更新平均收益相关视图
	 */
	private void updatePJSYView() {
		PbProfitRecord record = getPJSYRecord();
		if (record != null) {
			field_pjsy.setText(String.format("%.2f", record.sy));
			// syl and rate are fractions shown as percentages, so 0.125 is displayed as "12.50%".
			field_pjsyl.setText(String.format("%.2f%s", record.syl * 100, "%"));
			field_pjrate.setText(String.format("%.2f%s", record.rate * 100, "%"));
		} else {
			field_pjsy.setText("--");
			field_pjsyl.setText("--");
			field_pjrate.setText("--");
		}
	}

	/**
	 * 加载数据
	 */
	private void loadProfits() {
		// With no option record the previous list is kept, and the adapter below is refreshed with
		// it.
		if (mOptionData != null) {
			mPbProfitRecords = PbViewTools.getProfitRecordList(bdyqbl,
					mOptionData, mStockData, mPjsyRecord);
		}

		// initBoDongView normally creates the adapter already; this only covers the case where it
		// is missing.
		if (mAdapter == null) {
			mAdapter = new PbGainLossListViewAdapter(mContext, mPbProfitRecords);
			mBottom_lv.setAdapter(mAdapter);

		}

		mAdapter.setLists(mPbProfitRecords);
		mAdapter.notifyDataSetChanged();

		updatePJSYView();
	}

	private void initData(Context context) {
		// The screen size is read here because initView sizes the chart from it.
		mScreenSize = PbViewTools.getScreenSize(context);

		// The same mPjsyRecord instance is passed to every getProfitRecordList call and is read
		// back by updatePJSYView.
		mPjsyRecord = new PbProfitRecord();
		mPbProfitRecords = PbViewTools.getProfitRecordList(bdyqbl, mOptionData,
				mStockData, mPjsyRecord);

		// These arrays must exist before initView, because the GLView constructor runs
		// computeCurve, which writes into them.
		mProfit = new float[AnalyseView_Profit_Num];
		mPrice = new float[AnalyseView_Price_Num];
	}

	private void initView(Context context) {
		// The layout is inflated with no parent and then attached by the addView call at the end
		// of this method.
		mView = mInflater.inflate(R.layout.pb_hq_detail_gain_loss_view, null);
		initYingKuiGrid();// 盈亏信息
		FrameLayout gain_loss_analysis_draw = (FrameLayout) mView.findViewById(R.id.gain_loss_analysis_draw);
		LinearLayout view_layout = new LinearLayout(context);
		view_layout.setOrientation(LinearLayout.HORIZONTAL);
		// The chart takes the full screen width and 27% of the screen height; on a 1080x1920
		// screen that is 1080 by 518 pixels.
		FrameLayout.LayoutParams view_params = new FrameLayout.LayoutParams(mScreenSize.widthPixels, (int)(mScreenSize.heightPixels * 0.27));
		mGLView = new GLView(context);
		
		view_layout.addView(mGLView, view_params);
		gain_loss_analysis_draw.addView(view_layout);

		// initBoDongView must run before loadProfits because it sets mBottom_lv and the adapter
		// that loadProfits fills; setData needs the TextViews found by initYingKuiGrid.
		initPJView();
		initBoDongView();

		addView(mView);
		initViewColors();
		loadProfits();
		setData();
	}

	/**
	 * 盈亏信息
	 */
	private void initYingKuiGrid() {
		mGainHqWrapper = mView.findViewById(R.id.llayout_detail_gain_hq);
		field_hq_yhbdl = (TextView) mView.findViewById(R.id.field_hq_yhbdl);
		field_hq_nzjz = (TextView) mView.findViewById(R.id.field_hq_nzjz);
		field_hq_sjjz = (TextView) mView.findViewById(R.id.field_hq_sjjz);
		field_hq_ggl = (TextView) mView.findViewById(R.id.field_hq_ggl);
		field_hq_zsggl = (TextView) mView.findViewById(R.id.field_hq_zsggl);
		field_hq_delta = (TextView) mView.findViewById(R.id.field_hq_delta);
		field_hq_gamma = (TextView) mView.findViewById(R.id.field_hq_gamma);
		field_hq_theta = (TextView) mView.findViewById(R.id.field_hq_theta);
		field_hq_rho = (TextView) mView.findViewById(R.id.field_hq_rho);
		field_hq_vega = (TextView) mView.findViewById(R.id.field_hq_vega);
	}

	/**
	 * 波动信息
	 */
	private void initBoDongView() {
		mRgThree = (RadioGroup) mView.findViewById(R.id.detail_gainloss_rg);
		// Every radio change goes to onCheckedChanged, which sets bdyqbl and reloads only the
		// list, not the chart.
		mRgThree.setOnCheckedChangeListener(this);

		mBottom_lv = (ListView) mView.findViewById(R.id.gain_loss_listview);
		mAdapter = new PbGainLossListViewAdapter(mContext, mPbProfitRecords);
		mBottom_lv.setAdapter(mAdapter);
		
		// setCompoundDrawables does not size drawables itself, so each arrow is given bounds equal
		// to its intrinsic minimum size.
		mCloseDrawable = ContextCompat.getDrawable(mContext, R.drawable.arrow_up_fenshi);
		mCloseDrawable.setBounds(0, 0, mCloseDrawable.getMinimumWidth(), mCloseDrawable.getMinimumHeight());
		mOpenDrawable = ContextCompat.getDrawable(mContext, R.drawable.arrow_down_fenshi);
		mOpenDrawable.setBounds(0, 0, mOpenDrawable.getMinimumWidth(), mOpenDrawable.getMinimumHeight());
		mTvOpen = (PbTextView) mView.findViewById(R.id.tv_open);
		mTvOpen.setCompoundDrawables(null, null, mCloseDrawable, null);
		mTvOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // When isOpen is true the chart and the indicator grid are hidden and the arrow is
			    // swapped; the list below stays visible in both states.
			    isOpen = !isOpen;
				if (isOpen) {
					mGLView.setVisibility(View.GONE);
					mGainHqWrapper.setVisibility(View.GONE);
					mTvOpen.setText("收起");
					mTvOpen.setCompoundDrawables(null, null, mOpenDrawable, null);
				} else {
					mGLView.setVisibility(View.VISIBLE);
					mGainHqWrapper.setVisibility(View.VISIBLE);
					mTvOpen.setText("展开");
					mTvOpen.setCompoundDrawables(null, null, mCloseDrawable, null);
				}
				if (mOnOpenClickListener != null) {
					mOnOpenClickListener.onOpenClick(isOpen);
				}
			}
		});
	}
	
	/**
	 * 重置视图
	 */
	public void resetView() {
		// Forces the expanded state with chart and grid visible and notifies the listener even if
		// nothing changed.
		isOpen = false;
		mGLView.setVisibility(View.VISIBLE);
		mGainHqWrapper.setVisibility(View.VISIBLE);
		mTvOpen.setText("展开");
		mTvOpen.setCompoundDrawables(null, null, mCloseDrawable, null);
		if (mOnOpenClickListener != null) {
			mOnOpenClickListener.onOpenClick(isOpen);
		}
	}
	
	/**
	 * 设置点击展开/收起监听
	 */
	public void setOnOpenClickListener(OnOpenClickListener l) {
		mOnOpenClickListener = l;
	}
	
	/**
	 * 初始化平均视图
	 */
	private void initPJView() {
		// These views are found in mParentView, not in mView, so they belong to the host screen.
		field_pjsy = (TextView) mParentView.findViewById(R.id.gain_loss_anilysis_pjsy);
		field_pjsyl = (TextView) mParentView.findViewById(R.id.gain_loss_anilysis_pjsyl);
		this.field_pjrate = ((TextView) mParentView.findViewById(R.id.gain_loss_anilysis_pjrate));
		// field_pjrate is hidden here but is still written on every updatePJSYView call.
		this.field_pjrate.setVisibility(View.INVISIBLE);
	}

	public void initViewColors() {
		// Re-applied from onThemeChanged so the three radio buttons pick up the current theme's
		// colours.
		ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateListForHqDetail();
		RadioButton rb = (RadioButton) mView.findViewById(R.id.detail_rb_pinghuan);
		rb.setTextColor(colorStateList);
		rb = (RadioButton) mView.findViewById(R.id.detail_rb_zhengchang);
		rb.setTextColor(colorStateList);
		rb = (RadioButton) mView.findViewById(R.id.detail_rb_julie);
		rb.setTextColor(colorStateList);
	}

	private void setData() {
		// If any record is missing, the grid keeps whatever text it already shows.
		if (mOptionData != null && mStockData != null
				&& mStockData.HQRecord != null) {
			// 隐含波动率
			field_hq_yhbdl.setText(PbViewTools.getStringByFieldID(mOptionData, 320, mStockData));
			// 内在价值
			field_hq_nzjz.setText(PbViewTools.getStringByFieldID(mOptionData, 302, mStockData));
			// 时间价值
			field_hq_sjjz.setText(PbViewTools.getStringByFieldID(mOptionData, 303, mStockData));
			// 杠杆率
			field_hq_ggl.setText(PbViewTools.getStringByFieldID(mOptionData, 300, mStockData));
			// 真实杠杆率
			field_hq_zsggl.setText(PbViewTools.getStringByFieldID(mOptionData, 301, mStockData));
			// DELTA
			field_hq_delta.setText(PbViewTools.getStringByFieldID(mOptionData, 314, mStockData));
			// GAMMA
			field_hq_gamma.setText(PbViewTools.getStringByFieldID(mOptionData, 315, mStockData));
			// THETA
			field_hq_theta.setText(PbViewTools.getStringByFieldID(mOptionData, 316, mStockData));
			// RHO
			field_hq_rho.setText(PbViewTools.getStringByFieldID(mOptionData, 317, mStockData));
			// VEGA
			field_hq_vega.setText(PbViewTools.getStringByFieldID(mOptionData, 318, mStockData));
		}
	}

	/**
	 * 获取平均收益PbProfitRecord
	 */
	public PbProfitRecord getPJSYRecord() {
		// This is the instance created in initData, which every profit load passes to
		// getProfitRecordList.
		return mPjsyRecord;
	}

	/**
	 * 根据新数据刷新
	 */
	public void updateData(PbStockRecord optionData, PbStockRecord stockData) {
		// The grid text is refreshed first, then updateAllData recomputes the chart and reloads
		// the profit list.
		mOptionData = optionData;
		mStockData = stockData;
		setData();
		updateAllData();
	}

	/**
	 * 更新所有数据
	 */
	public void updateAllData() {
		if (mGLView != null) {
			mGLView.updateAllData();
		}

		loadProfits();
	}

	public int getBottomLvHeight() {
		// Returns 0 until the list has been measured.
		return mBottom_lv != null ? mBottom_lv.getMeasuredHeight() : 0;
	}

	/**
	 * Draws the payoff chart. onLayout stores the bounds, refreshData turns the option data into
	 * pixel geometry in mArray_Point, and onDraw paints the grid, labels, filled gain and loss
	 * regions and the payoff line from that geometry. Values computed in the constructor use empty
	 * bounds and are recomputed once onLayout reports a change.
	 */
	public class GLView extends View {

		// 每像素对应的价格
		private float pricePerPixel;
		// 每像素对应的收益
		private float profitPerPixel;
		private int labelWidth;// 收益刻度文字宽度
		private float plotLeft; // 坐标开始横坐标
		private float plotTop;
		private float plotWidth;
		private float plotHeight;
		/**
		 * Half of the vertical profit span; profitPerPixel is 2 * profitRange / plotHeight, so the
		 * zero line sits at mid-height.
		 */
		private float profitRange; // 最大收益/亏损 绝对值
		private float upperExtent; // 价格最左端的收益
		private float lowerExtent; // 价格最右端的收益
		private float priceMin; // X轴最小值
		private float priceMax; // X轴最大值
		/**
		 * breakCount counts the used BreakIndex slots. Each entry is an index into mArray_Point
		 * where the curve crosses the zero line, and unused entries stay -1.
		 */
		private int breakCount = 0;
		private int[] BreakIndex = { -1, -1, -1, -1, -1 };

		Rect bounds = new Rect();
		Paint paint = new Paint();
		Paint linePaint = new Paint();

		private int fontHeight; // 字体高度
		private float labelTextSize; // 标签字体尺寸
		private float labelMargin;

		private PointF left;
		private PointF mExePrice;
		private PointF mRight;
		/**
		 * Closed outline in pixels: the left baseline point, the left edge value, the strike
		 * point, any zero crossings, the right edge value, and the right baseline point.
		 */
		private ArrayList<PointF> mArray_Point = new ArrayList<PointF>();

		public GLView(Context context) {
			super(context);
            labelTextSize = getResources().getDimension(R.dimen.pb_xxh_font13);
            labelMargin = getResources().getDimension(R.dimen.pb_public_head_margin_J);
			fontHeight = PbViewTools.getFontHeight(labelTextSize);

			left = new PointF();
			mExePrice = new PointF();
			mRight = new PointF();

			refreshData();
		}

		private void updateLayout() {
			if (mOptionData == null) {
				return;
			}

			// The label width is measured from mProfit[0], the lowest profit label, as left by the
			// previous computeCurve run; on the first call the array is still all zeros.
			String text = PbViewTools.getStringByFloatPrice(mProfit[0], 0,
					mOptionData.PriceDecimal);
			paint.setTextSize(labelTextSize);
			labelWidth = (int) paint.measureText(text);
			// The plot starts after the profit labels and a margin, and its height leaves room at
			// the bottom for one row of price labels.
			plotLeft = bounds.left + labelWidth + labelMargin;// 坐标开始横坐标
			plotWidth = bounds.width() - plotLeft - labelMargin;// 坐标的宽
			plotTop = bounds.top + labelMargin;// 坐标开始Y坐标
			plotHeight = bounds.height() - plotTop - fontHeight - labelMargin;// 坐标的高度
		}

		private void computeCurve() {
			if (mStockData == null || mOptionData == null || mStockData.HQRecord == null
					|| mOptionData.OptionRecord == null) {
				return;
			}
			
			// 标的最新价
			float StockPrice = PbViewTools.getPriceByFieldNo(5, mStockData);

			// 行权价
			mfOptionExecutePrice = mOptionData.OptionRecord.StrikePrice;
			// The option's latest price is both its premium in the target price and, negated, the
			// loss at exercise below.
			float CurrentPrice = PbViewTools.getPriceByFieldNo(5, mOptionData);

			// 获取看涨还是看跌
			if (mOptionData.OptionRecord.OptionCP == 0) {
				// 目标价格 = 行权价格 + 期权最新价格
				mfOptionTargetPrice = mfOptionExecutePrice + CurrentPrice;
			} else {
				// 目标价格 = 行权价格 - 期权最新价格
				mfOptionTargetPrice = mfOptionExecutePrice - CurrentPrice;
			}

			// Start with a ±20% window around the target price split into six steps; for a target
			// of 11 this gives a step of 0.7333.
			priceMax = mfOptionTargetPrice * 1.2f;
			priceMin = mfOptionTargetPrice * 0.8f;
			float middPrice = (priceMax - priceMin) / 6f;

			// 标的证券价格超出 目标价格±3倍中间价格 时，以标的价格重新确定中间价格
			if (mfOptionTargetPrice + 3 * middPrice <= StockPrice) {
				// Widen the step so that three steps from the target reach the stock price.
				// Example: target 11, step 0.7333, stock 15 gives step 4/3, so the axis later
				// covers the stock price.
				middPrice = (StockPrice - mfOptionTargetPrice) / 3f;
			}
			else if (mfOptionTargetPrice - 3 * middPrice > StockPrice) {
				middPrice = (StockPrice - mfOptionTargetPrice) / 3f;
			}

			// The division above is negative when the stock price is below the target, so the step
			// is made positive.
			if (middPrice < 0) {
				middPrice = -1 * middPrice;
			}

			// 当 目标价格+3倍中间价格 <= 行权价格时 并且 行权价格 大于标的证券最新价格
			if (mfOptionTargetPrice + 3 * middPrice <= mfOptionExecutePrice && mfOptionExecutePrice > StockPrice) {
				// Widen again so that the strike price fits inside the axis, but only when the
				// strike lies beyond the stock price on the same side.
				middPrice = (mfOptionExecutePrice - mfOptionTargetPrice) / 3f;
			}
			// 当 目标价格-3倍中间价格>行权价格时 并且 行权价格 小于标的证券最新价格
			else if (mfOptionTargetPrice - 3 * middPrice > mfOptionExecutePrice && mfOptionExecutePrice < StockPrice) {
				middPrice = (mfOptionExecutePrice - mfOptionTargetPrice) / 3f;
			}

			if (middPrice < 0) {
				middPrice = -1 * middPrice;
			}

			// A 15% margin keeps the extreme points off the plot edges: step 4/3 becomes 1.533, so
			// a target of 11 spans 6.4 to 15.6.
			middPrice = middPrice * 1.15f;
			priceMax = 6 * middPrice + priceMin;
			// priceMax is still six steps above the old priceMin, so this span equals mPrice[6] -
			// mPrice[0] computed below.
			pricePerPixel = (priceMax - priceMin) / plotWidth;

			for (int i = 0; i < AnalyseView_Price_Num; i++) {
				// Ticks run from target - 3 steps to target + 3 steps, with the target at index 3.
				mPrice[i] = mfOptionTargetPrice + (i - AnalyseView_Price_Num / 2) * middPrice;
			}

			// The axis origin is reset to the first tick, so pixel x = plotLeft + (price -
			// priceMin) / pricePerPixel.
			priceMin = mPrice[0];

			float profitStep = 0;
			float ExecuteProfit = 0;

			if (mOptionData != null) {
				// 获取看涨还是看跌计算 价格两端的收益
				if (mOptionData.OptionRecord.OptionCP == 0) {
					// 最大亏损 = 期权最新价格 * -1
					ExecuteProfit = -PbViewTools.getPriceByFieldNo(5, mOptionData);
					// For OptionCP 0 the left edge sits at the premium loss and the right edge
					// gains three steps. Example: strike 10, premium 1, step 0.8433 gives -1 on
					// the left and 2.53 on the right.
					upperExtent = ExecuteProfit;
					lowerExtent = mfOptionTargetPrice + 3 * middPrice - mfOptionTargetPrice;

					if (mOptionData != null) {
						// Uses this run's execute profit; mfExecuteProfit is assigned only after
						// this block.
						profitRange = Math.max(lowerExtent, Math.abs(ExecuteProfit));
					}

					// Eight profit intervals cover ±lowerExtent, so the labels in the example run
					// from -2.53 to 2.53 in steps of 0.6325.
					profitStep = lowerExtent * 2 / 8;
				} else {
					ExecuteProfit = -PbViewTools.getPriceByFieldNo(5, mOptionData);
					// For the other OptionCP value the sides are swapped: the gain of three steps
					// is on the left and the premium loss is on the right.
					upperExtent = mfOptionTargetPrice + 3 * middPrice - mfOptionTargetPrice;
					lowerExtent = ExecuteProfit;

					if (mOptionData != null) {
						profitRange = Math.max(upperExtent, Math.abs(ExecuteProfit));
					}

					profitStep = upperExtent * 2 / 8;
				}
			}

			mfExecuteProfit = ExecuteProfit;
			// profitRange maps to half of plotHeight, so the larger of the edge gain and the
			// premium loss reaches the top or bottom of the plot.
			profitPerPixel = profitRange * 2 / plotHeight;

			for (int i = 0; i < AnalyseView_Profit_Num; i++) {
				// Profit ticks are symmetric around zero, and index 4 is 0.
				mProfit[i] = profitStep * (i - 4);
			}

			mArray_Point.clear();
			PointF TempPoint;
			TempPoint = new PointF(plotLeft, plotTop + plotHeight / 2);
			mArray_Point.add(TempPoint);

			// Smaller y means higher profit: a profit p is drawn at centre - p / profitPerPixel.
			TempPoint = new PointF(plotLeft, plotTop + plotHeight / 2 - upperExtent / profitPerPixel);
			mArray_Point.add(TempPoint);
			left.set(TempPoint);

			// 行权价对应的点
			PointF ExecutePoint = new PointF();
			// The strike point is placed at the strike price on the X axis with the premium loss
			// on the Y axis.
			ExecutePoint.x = plotLeft
					+ (mfOptionExecutePrice - priceMin) / pricePerPixel;
			ExecutePoint.y = plotTop + plotHeight / 2 - mfExecuteProfit / profitPerPixel;

			mArray_Point.add(ExecutePoint);
			mExePrice.set(ExecutePoint);
			
			TempPoint = new PointF(plotLeft + plotWidth, plotTop + plotHeight/2 - lowerExtent / profitPerPixel);
			mArray_Point.add(TempPoint);
			mRight.set(TempPoint);

			// The last point goes back to the zero line at the right edge, closing the outline
			// that drawProfitLine fills.
			TempPoint = new PointF(plotLeft + plotWidth, plotTop + plotHeight/2);
			mArray_Point.add(TempPoint);
			
			
			int Count = mArray_Point.size();
			breakCount = 0;
			// Clears crossings left from the previous run before new ones are recorded.
			java.util.Arrays.fill(BreakIndex, -1);
			
			for (int i = 1; i < Count - 1; ++i) {
				// Only the segments between the left edge point and the right edge point are
				// tested; the baseline segments at both ends are never tested.
				if (Count - 1 <= i+1) {
					break;
				}
				
				PointF startPoint = mArray_Point.get(i);
				PointF endPoint =  mArray_Point.get(i+1);
				
				// 是否有交点
				if (PbViewTools.isIntersect(startPoint.x, startPoint.y, endPoint.x, endPoint.y, plotLeft, plotTop+plotHeight/2, plotLeft+plotWidth, plotTop+plotHeight/2)) {
					
					// 计算交点
					PointF intersectPoint = PbViewTools.getIntersectPoint(startPoint.x, startPoint.y, endPoint.x, endPoint.y, plotLeft, plotTop+plotHeight/2, plotLeft+plotWidth, plotTop+plotHeight/2);

					// 加上交点位置
					mArray_Point.add(i+1, intersectPoint);
					// After an insert, i is advanced past the new point, so each original segment
					// yields at most one crossing and at most two of the five BreakIndex slots are
					// used.
					Count = mArray_Point.size();
					
					BreakIndex[breakCount] = i+1;
					breakCount = breakCount+1;
					i = i+1;
				}
			}
			
			// 计算最大收益和最大亏损点
			{
				PointF MaxCurrentPoint = null;
				PointF MixCurrentPoint = null;

				// 获取最大收益和最大亏损点位置
				int MaxCurrentPosition = -1;
				int MixCurrentPosition = -1;

				// The highest point on screen (smallest y) is the maximum gain and the lowest is
				// the maximum loss; on ties the strict comparisons keep the earlier index.
				Count = mArray_Point.size();
				if (Count > 0) {
					MaxCurrentPosition = 0;
					MixCurrentPosition = 0;

					// 计算最大收益和最大亏损
					for (int i = 1; i < Count; ++i) {
						PointF point = mArray_Point.get(i);
						PointF maxPoint = mArray_Point.get(MaxCurrentPosition);
						PointF mixPoint = mArray_Point.get(MixCurrentPosition);

						// 最大收益
						if (point.y < maxPoint.y) {
							MaxCurrentPosition = i;
						}
						// 最大亏损
						if (point.y > mixPoint.y) {
							MixCurrentPosition = i;
						}
					}
				}

				if (MaxCurrentPosition >= 0 && MaxCurrentPosition < Count) {
					MaxCurrentPoint = mArray_Point.get(MaxCurrentPosition);
				}
				if (MixCurrentPosition >= 0 && MixCurrentPosition < Count) {
					MixCurrentPoint = mArray_Point.get(MixCurrentPosition);
				}

				// 计算最大收益
				if (MaxCurrentPoint != null) {
					// 最高点在中心线以下
					if (MaxCurrentPoint.y > plotTop + plotHeight / 2) {
						// The whole outline is at or below zero profit, so -1 is stored to mean
						// there is no gain.
						mfMaxGain = -1;
					} else {
						mfMaxGain = (plotTop + plotHeight/2 - MaxCurrentPoint.y) * profitPerPixel;
						
						// 最大收益点在最右边
						if (MaxCurrentPoint.x == plotLeft + plotWidth)
						{
							if (MaxCurrentPosition - 1 >= 0 && MaxCurrentPosition - 1 < Count)
							{
								// 左边点的Y值点坐标
								PointF LeftPoint = mArray_Point.get(MaxCurrentPosition - 1);
								
								// 正无穷
								if ((LeftPoint.y - MaxCurrentPoint.y) > 0.001f)
								{
									// The peak is at the right edge and the curve is still rising
									// into it, so the gain is treated as unbounded.
									mfMaxGain = GAIN_WUQIONG_MAX;
								}
							}
						}
						// 最大收益点在最左边
						else if (MaxCurrentPoint.x == plotLeft) {
							// 判断倒数第三个点如果低于倒数第二个点 说明走势向上为正无穷
							PointF LastOne = mArray_Point.get(Count - 2);
							// The points at Count - 2 and Count - 3 are the right edge point and
							// its neighbour, used to tell whether the curve rises towards the
							// right edge.
							PointF LastTwo = mArray_Point.get(Count - 3);
							
							if (LastTwo.y - LastOne.y > 0.001f) {
								mfMaxGain = GAIN_WUQIONG_MAX;
							} else {
								int nNextPosition = MaxCurrentPosition + 1;
								if (nNextPosition >= 0 && nNextPosition < Count) {
									PointF leftPoint = mArray_Point.get(nNextPosition);

									if ((leftPoint.y - MaxCurrentPoint.y) > 0.001f
											&& leftPoint.x != MaxCurrentPoint.x) {
										// 用最大收益点和后一个点的直线斜率外推
										float fHelpPoint_x = plotLeft - priceMin / pricePerPixel;
										// fHelpPoint_x is the pixel where price would be zero; the
										// line through the peak and the next point is extended to
										// it to estimate the gain at a price of zero.
										float fHelfPoint_y = (leftPoint.y - MaxCurrentPoint.y) * (fHelpPoint_x - leftPoint.x) / (leftPoint.x - MaxCurrentPoint.x) + leftPoint.y;
										float fNewLoss = (plotTop + plotHeight / 2 - fHelfPoint_y);
										mfMaxGain = fNewLoss * profitPerPixel;
									}
								}
							}
						}
					}
				}

				// 计算最大亏损
				if (MixCurrentPoint != null) {
					// 最低点在中心线以上
					if (MixCurrentPoint.y < plotTop + plotHeight / 2) {
						// The whole outline is at or above zero profit, so 1 is stored to mean
						// there is no loss.
						mfMaxLoss = 1;
					} else {
						mfMaxLoss = (plotTop + plotHeight / 2 - MixCurrentPoint.y) * profitPerPixel;

						// 亏损点在最右边
						if (MixCurrentPoint.x == plotLeft + plotWidth) {
							if (MixCurrentPosition - 1 >= 0 && MixCurrentPosition - 1 < Count) {
								// 左边点的Y值点坐标
								PointF leftPoint = mArray_Point.get(MixCurrentPosition - 1);

								// 判断左边点Y值减亏损点Y值 如果小于-0.001f 说明走势向下为负无穷
								if ((leftPoint.y - MixCurrentPoint.y) < -0.001f) {
									// Example: with a premium of 1, the lowest point is the left
									// edge at -1, and the strike point that ties with it keeps the
									// result at -1 rather than unbounded.
									mfMaxLoss = LOSS_WUQIONG_MIN;
								}
							}
						}
						// 亏损点在最左边
						else if (MixCurrentPoint.x == plotLeft) {
							// 亏损点在最左边时 判断倒数第三个点如果高于倒数第二个点 说明走势向下为负无穷
							PointF LastOne = mArray_Point.get(Count - 2);
							// As for the gain, the last two curve points show whether the loss
							// keeps deepening towards the right edge.
							PointF LastTwo = mArray_Point.get(Count - 3);

							if (LastTwo.y - LastOne.y < -0.001f) {
								mfMaxLoss = LOSS_WUQIONG_MIN;
							} else {
								int nNextPosition = MixCurrentPosition + 1;
								if (nNextPosition >= 0 && nNextPosition < Count) {
									PointF leftPoint = mArray_Point.get(nNextPosition);

									if ((leftPoint.y - MixCurrentPoint.y) < -0.001f
											&& leftPoint.x != MixCurrentPoint.x) {
										// 用最大亏损点和后一个点的直线斜率外推
										float fHelpPoint_x = plotLeft - priceMin / pricePerPixel;
										float fHelfPoint_y = (leftPoint.y - MixCurrentPoint.y)
												* (fHelpPoint_x - leftPoint.x)
												/ (leftPoint.x - MixCurrentPoint.x) + leftPoint.y;
										float fNewLoss = (plotTop + plotHeight / 2 - fHelfPoint_y);
										mfMaxLoss = fNewLoss * profitPerPixel;
									}
								}
							}
						}
					}
				}

				// 计算盈亏平衡点
				if (BreakIndex[0] >= 0 && BreakIndex[0] < mArray_Point.size()) {
					PointF MaxProfitPoint = mArray_Point.get(BreakIndex[0]);
					// The target price is replaced by the price of the first zero crossing; in the
					// example the curve crosses at strike plus premium, 11.
					mfOptionTargetPrice = priceMin + (MaxProfitPoint.x - plotLeft) * pricePerPixel;
				}
			}

		}

		/**
		 * Recomputes the geometry and schedules a redraw with it.
		 */
		public void updateAllData() {
			refreshData();
			invalidate();
		}

		/**
		 * updateLayout must run first because computeCurve uses plotLeft, plotWidth and
		 * plotHeight.
		 */
		private void refreshData() {
			updateLayout();
			computeCurve();
		}

		private void drawAll(Canvas canvas) {
			updateProfit(canvas);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);

			if (changed == true) {
				// Geometry is recomputed only when the bounds actually change; ordinary redraws
				// reuse the stored points.
				bounds.set(l, t, r, b);
				refreshData();
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			drawAll(canvas);
		}

		/**
		 * 更新收益
		 */
		public void updateProfit(Canvas canvas) {
			// Order matters: the background fill comes first and the payoff curve is painted last,
			// on top of the grid and labels.
			drawBackground(canvas);
			drawScale(canvas);
			drawProfitLine(canvas);
		}

		protected void drawBackground(Canvas canvas) {

			// Colours are read from the theme manager on every draw, so invalidate alone is enough
			// to apply a new theme.
			canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));

			paint.setAntiAlias(true);
			paint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setPathEffect(null);
			paint.setShader(null);

			// 画水平方向线
			for (int i = 0; i < AnalyseView_Profit_Num; ++i) {
				// 跳过中间那条线
				if (i == 4)
					continue;

				// Horizontal lines sit at eighths of the plot height; index 4 is skipped because
				// drawScale draws the zero line dashed.
				canvas.drawLine(plotLeft, plotTop + plotHeight - (plotHeight * i) / 8, plotWidth + plotLeft,
						plotTop + plotHeight - (plotHeight * i) / 8, paint);
			}
			
			// 画垂直方向线
			for (int i = 0; i < AnalyseView_Price_Num; ++i) {
				// The middle vertical line is drawn in two pieces, leaving a gap from 1/4 to 3/4
				// of the height where drawScale draws a dashed line.
				if (i == AnalyseView_Price_Num / 2) {
					canvas.drawLine(plotLeft + (plotWidth * i)
							/ (AnalyseView_Price_Num - 1), plotTop,
							plotLeft + (plotWidth * i)
									/ (AnalyseView_Price_Num - 1), plotTop
									+ plotHeight * 2
									/ (AnalyseView_Profit_Num - 1), paint);

					canvas.drawLine(plotLeft + (plotWidth * i)
							/ (AnalyseView_Price_Num - 1), plotTop
							+ (plotHeight * (AnalyseView_Profit_Num - 3))
							/ (AnalyseView_Profit_Num - 1), plotLeft
							+ (plotWidth * i) / (AnalyseView_Price_Num - 1),
							plotTop + plotHeight, paint);
				} else {
					canvas.drawLine(plotLeft + (plotWidth * i)
							/ (AnalyseView_Price_Num - 1), plotTop,
							plotLeft + (plotWidth * i)
									/ (AnalyseView_Price_Num - 1), plotTop
									+ plotHeight, paint);
				}
			}

			// 画坐标轴标题
			paint.setTextSize(labelTextSize);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(PbThemeManager.getInstance()
					.getColorById("c_21_1"));

			paint.setTextAlign(Paint.Align.RIGHT);

			float Profittitlewidth = paint.measureText("收益");
			// The profit title is right-aligned just left of the plot, at the top of the label
			// column.
			canvas.drawText("收益", plotLeft-2, plotTop + paint.measureText("收益") / 4,paint);

			paint.setTextSize(labelTextSize);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(PbThemeManager.getInstance()
					.getColorById("c_21_1"));

			paint.setTextAlign(Paint.Align.RIGHT);
	
			// The price title sits at the right end of the price axis, where the last price label
			// is not drawn.
			float left = plotLeft + plotWidth - Profittitlewidth + 3;
			
			PbViewTools.DrawText(canvas, "价格", (int) left, (int)(left + Profittitlewidth), (int)(plotTop + plotHeight ),
					0, paint);

		}

		protected void drawScale(Canvas canvas) {
			// 提前防错
			if (mOptionData == null) {
				// Labels need PriceDecimal from the option record, so nothing is drawn without
				// one.
				return;
			}

			paint.setAntiAlias(true);
			paint.setColor(PbViewTools.getColor(1));
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setPathEffect(null);
			paint.setShader(null);

			// 画收益刻度
			for (int i = 0; i < AnalyseView_Profit_Num - 1; ++i) {
				// Labels above the middle (positive profits), the zero label and labels below the
				// middle each get their own theme colour.
				if (i > AnalyseView_Profit_Num / 2) {
					paint.setColor(PbThemeManager.getInstance().getColorById("c_21_4"));
				} else if (i == AnalyseView_Profit_Num / 2) {
					paint.setColor(PbThemeManager.getInstance().getColorById("c_21_1"));
				} else {
					paint.setColor(PbThemeManager.getInstance().getColorById("c_21_5"));
				}

				// Only indices 0 to 7 are labelled, and each label sits a little above its grid
				// line; the top label, mProfit[8], is not drawn.
				String text = PbViewTools.getStringByFloatPrice(mProfit[i], 0, mOptionData.PriceDecimal);
				float width = paint.measureText(text);
				PbViewTools.DrawText(canvas, text, (int)(plotLeft - width - 3), (int)plotLeft, (int)(plotTop + plotHeight - (plotHeight * i) / 8 - (fontHeight * 2 / 3)), 0, paint);
			}
			
			// 画价格刻度
			paint.setColor(PbThemeManager.getInstance()
					.getColorById("c_21_1"));
			// The last price tick is left unlabelled so that it does not collide with the price
			// title.
			for (int i = 0; i < AnalyseView_Price_Num - 1; i++) {
				String text = PbViewTools.getStringByFloatPrice(mPrice[i], 0, mOptionData.PriceDecimal);
				float width = paint.measureText(text);

				float startX = plotLeft + (plotWidth * i)/(AnalyseView_Price_Num - 1) - width/2;
				PbViewTools.DrawText(canvas, text, (int)startX, (int)(startX + width), (int)(plotTop + plotHeight + 3),
						0, paint);
			}

			paint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);

			DashPathEffect effect = new DashPathEffect(new float[] { 3, 2 }, 0.0f);
			paint.setPathEffect(effect);

			// 画中间竖直虚线
			Path path = new Path();
			// Dashed vertical line through the middle tick, which is the target price, filling the
			// gap left in the grid.
			path.moveTo(plotLeft + plotWidth / 2,
					plotTop + plotHeight / 4);
			path.lineTo(plotLeft + plotWidth / 2,
					plotTop + plotHeight * 3 / 4);
			canvas.drawPath(path, paint);

			// 画中间横线表示收益为0方向线
			path.moveTo(plotLeft, plotTop + plotHeight / 2);
			// The same Path already holds the vertical segment, so this draw strokes both the
			// vertical and the horizontal dashed lines.
			path.lineTo(plotLeft + plotWidth, plotTop + plotHeight / 2);
			canvas.drawPath(path, paint);
		}

		protected void drawProfitLine(Canvas canvas) {
			linePaint.setAntiAlias(true);
			linePaint.setPathEffect(null);
			linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			linePaint.setStrokeWidth(1);
			linePaint.setColor(PbThemeManager.getInstance().getColorById(
					"c_5_1"));

			// 中线以上的收益区域
			Path linePathTop = new Path();
			// 中线以下的亏损区域
			Path linePathBottom = new Path();
			int nSize = mArray_Point.size();
			// Regions are split only at the first crossing: the first pass runs from index 0 to
			// BreakIndex[0], and later passes start at BreakIndex[0] and run to the end.
			int nBreakIndex = BreakIndex[0];
			int nStartIndex = 0;

			// 按与中线的交点分段填充
			for (int nBreakLoop = 0; nBreakLoop < breakCount + 1; nBreakLoop++) {
				// Example: the first pass fills from the left baseline to the crossing as loss,
				// and the second fills from the crossing to the right baseline as gain.
				if (nStartIndex >= 0 && nStartIndex < nSize) {
					int i = nStartIndex + 1;
					if (i < nSize) {
						PointF startPoint = mArray_Point.get(nStartIndex);
						boolean isGain;
						// The colour and the target path are chosen from the point just after the
						// region's start, since the start itself may lie on the zero line.
						if (mArray_Point.get(i).y > plotTop + plotHeight / 2) {
							linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
							isGain = false;
						} else {
							linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
							isGain = true;
						}
						Path segmentPath = isGain ? linePathTop : linePathBottom;
						segmentPath.moveTo(startPoint.x, startPoint.y);
						for (; i < nSize; i++) {
							PointF point = mArray_Point.get(i);
							segmentPath.lineTo(point.x, point.y);
							// Stopping at the crossing makes the next pass start exactly there,
							// where the fill changes colour.
							if (i == nBreakIndex) {
								nStartIndex = nBreakIndex;
								break;
							}
						}
						// Going back to the start point closes the region so that FILL_AND_STROKE
						// fills it.
						segmentPath.lineTo(startPoint.x, startPoint.y);
						canvas.drawPath(segmentPath, linePaint);
					}
				}
			}

			linePaint.setColor(PbThemeManager.getInstance().getColorById(
					"c_5_4"));
			linePaint.setStrokeWidth(3);

			// The payoff line is drawn over the fills from the left edge to the strike point and
			// then to the right edge.
			canvas.drawLine(left.x, left.y, mExePrice.x, mExePrice.y, linePaint);
			canvas.drawLine(mExePrice.x, mExePrice.y, mRight.x, mRight.y,
					linePaint);

			paint.setColor(PbThemeManager.getInstance().getColorById(
					"c_5_18"));
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);

			DashPathEffect effect = new DashPathEffect(new float[] { 3, 2 }, 0.0f);
			paint.setPathEffect(effect);

			Path path = new Path();

			// The breakeven price gets a dashed marker and a label centred under it, drawn only
			// when a crossing was found.
			if (BreakIndex[0] >= 0 && BreakIndex[0] < mArray_Point.size()) {
				PointF point = mArray_Point.get(BreakIndex[0]);
				path.moveTo(point.x,
						plotTop + plotHeight / 4);
				path.lineTo(point.x,
						plotTop + plotHeight * 3 / 4);
				canvas.drawPath(path, paint);

				// 画目标价格字样============================================
				linePaint.setAntiAlias(true);
				linePaint.setColor(PbThemeManager.getInstance()
						.getColorById("c_5_18"));
				linePaint.setTextSize(labelTextSize);

				float tempX = point.x;
				// Recomputed from the marker's pixel position, so it agrees with the value set at
				// the end of computeCurve.
				mfOptionTargetPrice = priceMin
						+ (point.x - plotLeft)
						* pricePerPixel;

				String text = PbViewTools.getStringByFloatPrice(
						mfOptionTargetPrice, 0, mOptionData.PriceDecimal);
				float width = linePaint.measureText(text);

				// 画文字
				linePaint.setStrokeWidth(0);
				linePaint.setColor(PbThemeManager.getInstance()
						.getColorById("c_5_18"));
				linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawText(text, tempX - (width / 2) - 1,
						plotTop + plotHeight * 3 / 4, linePaint);
			}

			// 画标的最新价位置
			if (mPrice[AnalyseView_Price_Num - 1] - mPrice[0] != 0) {
				// The underlying price is fetched afresh on every draw, and only for option types
				// matched by the PbDataTools checks; otherwise an empty record is used.
				PbStockRecord stockRecord = new PbStockRecord();
				if (PbDataTools.isStockQiQuan(mOptionData.MarketID) ||
						PbDataTools.isStockGZQiQuan(mOptionData.MarketID, mOptionData.GroupFlag) ||
						PbDataTools.isStockQHQiQuan(mOptionData.MarketID, mOptionData.GroupFlag)) {
					PbHQDataManager.getInstance().getHQData(stockRecord, mOptionData.OptionRecord.StockMarket,
							mOptionData.OptionRecord.StockCode, 0);
				}

				float fPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);

				linePaint.setStrokeWidth(1.5f);
				linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_10"));

				// Linear map from the tick range to the plot width; the guard above prevents a
				// division by zero when all ticks are equal.
				float X = plotLeft + (fPrice - mPrice[0]) * plotWidth / (mPrice[AnalyseView_Price_Num - 1] - mPrice[0]);
				canvas.drawLine(X, plotTop, X, plotTop+plotHeight, linePaint);

				linePaint.setAntiAlias(true);
				linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_10"));
				linePaint.setTextSize(labelTextSize);

				String text = PbViewTools.getStringByFloatPrice(fPrice, 0, stockRecord.PriceDecimal);

				float width = linePaint.measureText(text);

				{
					float fontHight = PbViewTools.getFontHeight(labelTextSize);
					// A filled box as wide as the label is centred on the price line at the bottom
					// of the plot, and the text is drawn inside it.
					float RightX = X + width/2 - 1;
					float LeftX = X - width/2 - 1;
					float ErLiTop = plotTop + plotHeight - fontHight;
					float ErliBottom = plotTop + plotHeight;
					canvas.drawRect(LeftX,ErLiTop, RightX, ErliBottom, linePaint);

					// 画文字
					linePaint.setStrokeWidth(0);
					linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_4"));
					linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawText(text, LeftX,
							plotTop + plotHeight - 3, linePaint);
				}

			}

		}

	}
	
	@Override
	public void onThemeChanged() {
		// The adapter and chart re-read theme colours when they redraw, so a refresh is enough;
		// the radio buttons need their colour lists set again.
		if (mAdapter != null ) {
			mAdapter.notifyDataSetChanged();
		}
		if (mGLView != null ) {
			mGLView.invalidate();
		}
		initViewColors();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The three buttons set bdyqbl to 0.7, 1 or 1.5 and reload the list; any other id leaves
		// everything unchanged.
		if (checkedId == R.id.detail_rb_pinghuan) {
			bdyqbl = 0.7f;
			loadProfits();
		} else if (checkedId == R.id.detail_rb_zhengchang) {
			bdyqbl = 1f;
			loadProfits();
		} else if (checkedId == R.id.detail_rb_julie) {
			bdyqbl = 1.5f;
			loadProfits();
		}
	}
}
