/*
 * Shows a five-level order book panel for one instrument: five buy rows and five sell rows, each
 * with a price and a volume, plus four summary prices. Construction inflates a fixed layout,
 * caches its TextViews into arrays and fields, and then colors them through the theme singleton.
 * Callers push a PbStockRecord through updateData, which stores it and refreshes the summary
 * prices first and the rows second; clearView resets the texts. Tapping a row reads the price text
 * shown in that row and posts it to the Handler given at construction, as a message with what = 1.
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
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbZqTrendFiveView extends LinearLayout {
	
	public final static String TAG = PbZqTrendFiveView.class.getSimpleName();
	
	/**
	 * Created only in the Handler constructor. The AttributeSet constructor leaves it null, so on
	 * that path initCtrls registers a null listener on every row and taps send no message.
	 */
	private FiveClickListener clickListener;
	/** 手机的屏幕大小 **/
	private DisplayMetrics screenMetrics;
	
	/**
	 * Null until updateData runs. While it is null, both update methods return without touching
	 * any view.
	 */
	private PbStockRecord stockRecord;// 股票的全局信息
	/** 买1 到买5 价格 **/
    private TextView[] buyPriceViews;
    /** 卖1 到卖5 价格 **/
    private TextView[] sellPriceViews;
    /** 买1 到买5 数量 **/
    private TextView[] buyVolumeViews;
    /** 卖1 到卖5 数量 **/
    private TextView[] sellVolumeViews;
    /** 现价 **/
    private TextView lastPriceView;
    /** 昨收 **/
    private TextView prevClosePriceView;
    /** 涨停 **/
    private TextView upperLimitView;
    /** 跌停 **/
    private TextView lowerLimitView;
    /**
     * Receives the row-tap messages. Only the constructor that takes a Handler sets it.
     */
    private Handler handler;
    
    protected Context mContext;
	private View rootView;
	/**
	 * Maps the id of the tapped row to the price TextView at the same level. buy1 to buy5 go to
	 * buyPriceViews[0] to [4], and sell1 to sell5 go to sellPriceViews[0] to [4].
	 */
	class FiveClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// obtainMessage returns a pooled Message already targeted at this Handler, so
			// sendMessage below delivers it there.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			
			// Stays empty if the id matches none of the ten rows, so the message is still sent
			// with an empty price.
			String price = "";
			int id = v.getId();
			if (id == R.id.buy1)
			{
				// Reads the text currently displayed rather than the record. After clearView a tap
				// sends an empty string; after an update it sends whatever getStringByPrice
				// produced for that level.
				price = buyPriceViews[0].getText().toString();
			}
			else if (id == R.id.buy2)
			{
				price = buyPriceViews[1].getText().toString();
			}
			else if (id == R.id.buy3)
			{
				price = buyPriceViews[2].getText().toString();
			}
			else if (id == R.id.buy4)
			{
				price = buyPriceViews[3].getText().toString();
			}
			else if (id == R.id.buy5)
			{
				price = buyPriceViews[4].getText().toString();
			}
			else if (id == R.id.sell1)
			{
				price = sellPriceViews[0].getText().toString();
			}
			else if (id == R.id.sell2)
			{
				price = sellPriceViews[1].getText().toString();
			}
			else if (id == R.id.sell3)
			{
				price = sellPriceViews[2].getText().toString();
			}
			else if (id == R.id.sell4)
			{
				price = sellPriceViews[3].getText().toString();
			}
			else if (id == R.id.sell5)
			{
				price = sellPriceViews[4].getText().toString();
			}
			msg.obj = price;
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * clickListener must exist before initView runs, because initCtrls inside it registers that
	 * listener on each row.
	 */
	public PbZqTrendFiveView(Context context, Handler handler) {
		super(context);
		this.mContext = context;
		this.handler = handler;
		clickListener = new FiveClickListener();
		initScreenMetrics();
		initView();
	}
	
	/**
	 * Used when the view is inflated from XML. handler and clickListener are not set on this path.
	 */
	public PbZqTrendFiveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		initScreenMetrics();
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

    private void initScreenMetrics() {
		 // 手机的屏幕大小
        // 取得窗口属性
        screenMetrics = PbViewTools.getScreenSize(mContext);
	}
    
    /**
     * 加载自定义组件，相当于把自定义组件补充到当前界面中
     */
    public void initView() {
        // 将组件布局实例化成View并添加到PbZqTrendFiveView对应的View中
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout root's own layout params, so MATCH_PARENT
        // params are set by hand before addView.
        rootView = mInflater.inflate(R.layout.pb_jy_zq_five_trend_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        // Must come before the lookups below, because findViewById on this view searches its
        // children and rootView becomes reachable only once added.
        addView(rootView);
        // 使其能接收到 焦点事件
        setFocusable(true);
        setFocusableInTouchMode(true);
        // 初始化数据控件
        initNowPrices();
        // Caches the row views by id. applyThemeColors does its own lookups through rootView and
        // findViewById, so it does not depend on these cached fields.
        initCtrls();
        applyThemeColors();
        // 设置其自身的布局属性
        LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT);
        // Sets this view's own layout params; a parent that adds it may replace them.
        setLayoutParams(layoutPara);
    }

    private void applyThemeColors()
    {
    	// Each call passes the root, a child id and a theme color key; the manager resolves the
    	// key and applies the color to that child.
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_zq_five_section_bg, "c_4_2");
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_top, "c_4_12");
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_bottom, "c_4_12");
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_stock_hq, "c_4_4");
    	
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_xj, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_xj_amount, "c_1_8");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_zs, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_zs_amount, "c_1_8");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_zt, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_zt_amount, "c_1_2");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_dt, "c_1_7");
    	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_jy_zq_dt_amount, "c_1_3");
    	
    	// createStateListDrawable is called once per row, giving each of the ten clickable rows
    	// its own background call.
    	findViewById(R.id.buy1).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.buy2).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.buy3).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.buy4).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.buy5).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.sell1).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.sell2).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.sell3).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.sell4).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	findViewById(R.id.sell5).setBackground(PbThemeManager.getInstance().createStateListDrawable());
    	
    	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,  R.id.line_center, "c_4_12");
		// The label views and amount views of all ten rows share one color key. The _price views
		// are not themed here, because updateCtrls sets their color from each value.
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij1, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij1_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij2, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij2_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij3, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij3_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij4, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij4_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij5, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij5_amount, "c_1_6");
		
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic1, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic1_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic2, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic2_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic3, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic3_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic4, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic4_amount, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic5, "c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.maic5_amount, "c_1_6");    	
    }

    /**
     * 初始化自定义控件中的各个数据区控件
     */
    public void initNowPrices()
    {
    	// The four summary views are cached once, so updateNowPrices and clearView can reuse them
    	// without repeated lookups.
    	lastPriceView = (TextView)findViewById(R.id.pb_jy_zq_xj_amount);
    	prevClosePriceView = (TextView)findViewById(R.id.pb_jy_zq_zs_amount);
    	upperLimitView = (TextView)findViewById(R.id.pb_jy_zq_zt_amount);
    	lowerLimitView = (TextView)findViewById(R.id.pb_jy_zq_dt_amount);
    }
    /**
     * 初始化自定义控件中的各个页面布局控件 
     */
    public void initCtrls() 
    {
    	// The row containers are needed only to attach the listener, so they stay local. Index i
    	// in each array is level i+1.
    	View buyLayoutView[] = new View[5];
        buyLayoutView[0] = findViewById(R.id.buy1);
        buyLayoutView[1] = findViewById(R.id.buy2);
        buyLayoutView[2] = findViewById(R.id.buy3);
        buyLayoutView[3] = findViewById(R.id.buy4);
        buyLayoutView[4] = findViewById(R.id.buy5);
    	
    	View sellLayoutView[] = new View[5];
        sellLayoutView[0] = findViewById(R.id.sell1);
        sellLayoutView[1] = findViewById(R.id.sell2);
        sellLayoutView[2] = findViewById(R.id.sell3);
        sellLayoutView[3] = findViewById(R.id.sell4);
        sellLayoutView[4] = findViewById(R.id.sell5);
		
		/**  卖1 到卖5 价格 **/
		 sellPriceViews = new TextView[5];
		 sellPriceViews[0] = (TextView) findViewById(R.id.maic1_price);
		 sellPriceViews[1] = (TextView) findViewById(R.id.maic2_price);
		 sellPriceViews[2] = (TextView) findViewById(R.id.maic3_price);
		 sellPriceViews[3] = (TextView) findViewById(R.id.maic4_price);
		 sellPriceViews[4] = (TextView) findViewById(R.id.maic5_price);
		/** 卖1 到卖5 数量 **/
		sellVolumeViews = new TextView[5];
		sellVolumeViews[0] = (TextView) findViewById(R.id.maic1_amount);
		sellVolumeViews[1] = (TextView) findViewById(R.id.maic2_amount);
		sellVolumeViews[2] = (TextView) findViewById(R.id.maic3_amount);
		sellVolumeViews[3] = (TextView) findViewById(R.id.maic4_amount);
		sellVolumeViews[4] = (TextView) findViewById(R.id.maic5_amount);
		/** 买1 到买5 价格 **/
		buyPriceViews = new TextView[5];
		buyPriceViews[0] = (TextView) findViewById(R.id.maij1_price);
		buyPriceViews[1] = (TextView) findViewById(R.id.maij2_price);
		buyPriceViews[2] = (TextView) findViewById(R.id.maij3_price);
		buyPriceViews[3] = (TextView) findViewById(R.id.maij4_price);
		buyPriceViews[4] = (TextView) findViewById(R.id.maij5_price);
		/** 买1 到买5 数量 **/
		buyVolumeViews = new TextView[5];
		buyVolumeViews[0] = (TextView) findViewById(R.id.maij1_amount);
		buyVolumeViews[1] = (TextView) findViewById(R.id.maij2_amount);
		buyVolumeViews[2] = (TextView) findViewById(R.id.maij3_amount);
		buyVolumeViews[3] = (TextView) findViewById(R.id.maij4_amount);
		buyVolumeViews[4] = (TextView) findViewById(R.id.maij5_amount);
		
		// 买卖五档的点击事件
		for (int i = 0; i < 5; i++) {
			buyLayoutView[i].setOnClickListener(clickListener);
			sellLayoutView[i].setOnClickListener(clickListener);
		}
		
    }
    /**
     * 外部 强制更新 行情数据
     * @param stockRecord
     */
    public void updateData(PbStockRecord stockRecord) 
    {
		// Keeps the record so that updateNowPrices and updateCtrls, which are also public, can be
		// rerun against it later.
		this.stockRecord = stockRecord;
		// 更新现价控件
		updateNowPrices();
		// 更新买卖五档指标
		updateCtrls();
    }
    
    public void updateNowPrices()
    {
    	if (stockRecord == null)
		{
    		return;
		}
    	
		// 现价
		lastPriceView.setText(PbViewTools.getStringByFieldID(stockRecord,
				5));
		// Each view gets the same field ID for its text and its color, so the value and its color
		// come from one field of the record.
		lastPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
				5));
		
		// 昨收
		prevClosePriceView.setText(PbViewTools.getStringByFieldID(stockRecord,
				1));
		prevClosePriceView.setTextColor(PbViewTools.getColorByFieldID(
				stockRecord, 1));
		
		// 涨停
		upperLimitView.setText(PbViewTools.getStringByFieldID(stockRecord,
				70));
		upperLimitView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
				70));
		
		// 跌停
		lowerLimitView.setText(PbViewTools.getStringByFieldID(stockRecord,
				71));
		lowerLimitView.setTextColor(PbViewTools.getColorByFieldID(stockRecord,
				71));

    }
    
    public void updateCtrls()
    {
    	if (stockRecord == null)
		{
    		return;
		}
    	String sValue = new String();
		// 更新买卖5档的文本控件
		for (int i = 0; i < stockRecord.HQRecord.sellPrice.length
				&& i < 5; i++) {
			// Prices are formatted using the record's PriceDecimal and PriceRate.
			sValue = PbViewTools.getStringByPrice(
					stockRecord.HQRecord.sellPrice[i], 0,
					stockRecord.PriceDecimal, stockRecord.PriceRate);
			// The color comes from the level price together with HQRecord.nLastClear, so it is
			// recomputed on every update.
			sellPriceViews[i].setText(sValue);
			// 设置文本颜色
			sellPriceViews[i]
					.setTextColor(PbViewTools.getColor(
							stockRecord.HQRecord.sellPrice[i],
							stockRecord.HQRecord.nLastClear));
			// The raw volume is divided by VolUnit before formatting. For example, a volume of
			// 5000 with a VolUnit of 100 is formatted as 50.
			sValue = PbViewTools.getStringByVolume(
					stockRecord.HQRecord.sellVolume[i]
							/ stockRecord.VolUnit,
					stockRecord.MarketID, 1, 6, false, true);
			sellVolumeViews[i].setText(sValue);
		}
		// Follows the same bound rule as the sell loop, applied to buyPrice, with buyVolume read
		// at the same index.
		for (int i = 0; i < stockRecord.HQRecord.buyPrice.length
				&& i < 5; i++) {
			sValue = PbViewTools.getStringByPrice(
					stockRecord.HQRecord.buyPrice[i], 0,
					stockRecord.PriceDecimal, stockRecord.PriceRate);
			buyPriceViews[i].setText(sValue);
			// 设置文本颜色
			buyPriceViews[i]
					.setTextColor(PbViewTools.getColor(
							stockRecord.HQRecord.buyPrice[i],
							stockRecord.HQRecord.nLastClear));

			sValue = PbViewTools
					.getStringByVolume(
							stockRecord.HQRecord.buyVolume[i]
									/ stockRecord.VolUnit,
							stockRecord.MarketID, 1, 6, false,true);
			buyVolumeViews[i].setText(sValue);
		}
    }
  
    /** 清空自定义控件 **/
    public void clearView() 
    {
    	// The summary views show a dash placeholder while the book rows go blank. stockRecord is
    	// not cleared, so a later updateNowPrices or updateCtrls call restores the old values.
    	lastPriceView.setText("---");
		prevClosePriceView.setText("---");
		upperLimitView.setText("---");
		lowerLimitView.setText("---");
		
		for (int i = 0; i < 5; i++) {
			buyPriceViews[i].setText("");
			buyVolumeViews[i].setText("");

			sellVolumeViews[i].setText("");
			sellPriceViews[i].setText("");
			
		}
    }

}
