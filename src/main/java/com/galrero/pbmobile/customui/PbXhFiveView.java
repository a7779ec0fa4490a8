/*
 * Shows a quote panel with four price labels and five buy and five sell levels, each level with a
 * price and a volume. updateData stores a PbStockRecord and fills the labels and levels from it,
 * and clearView resets them to placeholders. Tapping a level panel sends the price text currently
 * shown for that level to the Handler as a message with what set to 1 and the text in obj. The
 * view arrays are found once in initView, and every later update and click uses them.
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

public class PbXhFiveView extends LinearLayout 
{
    public static final String TAG = PbXhFiveView.class.getSimpleName();
    
	private View rootView;
	private TextView latestPriceView;//最新价
	private TextView prevCloseView;//昨收
	private TextView upLimitView; //涨停
	private TextView downLimitView; //跌停
	/**
	 * Each array holds five views, and index 0 is level 1, so index i belongs to the panel
	 * buy(i+1) or sell(i+1).
	 */
	private TextView[] sellPriceViews;
	private TextView[] sellAmountViews;
	private TextView[] buyPriceViews;
	private TextView[] buyAmountViews;

	//标准数据
    private PbStockRecord stockRecord;
    
    private Handler handler;
    private FiveClickListener clickListener;

	protected Context mContext;
	private DisplayMetrics screenMetrics;
	
	public PbXhFiveView(Context context, Handler hand) 
	{
		super(context);
		this.mContext = context;
		this.handler = hand;
		// The listener must exist before initView, because initCtrls attaches it to every level
		// panel.
		clickListener = new FiveClickListener();
        initScreenMetrics();
        initView();
	}

	/**
	 * On this constructor path, handler and clickListener are left unset.
	 */
	public PbXhFiveView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.mContext 		= context;
		initScreenMetrics();
        initView();
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	private void initScreenMetrics()
	{
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}
		
	public void initView() 
	{
		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflator.inflate(R.layout.pb_jy_zq_five_trend_view, null);

		LinearLayout.LayoutParams rootViewlayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(rootViewlayoutParams);
		// rootView is added before the lookups in initNowPrices and initCtrls, because
		// findViewById on this view only searches views already attached below it.
		this.addView(rootView);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		initNowPrices();
		initCtrls();
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
	}
	
	//当前价格控件
	public void initNowPrices()
	{
		latestPriceView = (TextView)findViewById(R.id.pb_jy_zq_xj_amount);
		prevCloseView = (TextView)findViewById(R.id.pb_jy_zq_zs_amount);
		upLimitView = (TextView)findViewById(R.id.pb_jy_zq_zt_amount);
		downLimitView = (TextView)findViewById(R.id.pb_jy_zq_dt_amount);
	}
	
	//五档控件
	public void initCtrls()
	{
		View[] buyPanels = {findViewById(R.id.buy1), findViewById(R.id.buy2), findViewById(R.id.buy3),
				findViewById(R.id.buy4), findViewById(R.id.buy5),};
		View[] sellPanels = {findViewById(R.id.sell1), findViewById(R.id.sell2), findViewById(R.id.sell3),
				findViewById(R.id.sell4), findViewById(R.id.sell5),};
		sellPriceViews = new TextView[] {(TextView) findViewById(R.id.maic1_price), (TextView)findViewById(R.id.maic2_price),
				(TextView) findViewById(R.id.maic3_price), (TextView) findViewById(R.id.maic4_price), (TextView)findViewById(R.id.maic5_price),};
		sellAmountViews = new TextView[] {(TextView) findViewById(R.id.maic1_amount), (TextView) findViewById(R.id.maic2_amount),
				(TextView) findViewById(R.id.maic3_amount), (TextView) findViewById(R.id.maic4_amount), (TextView) findViewById(R.id.maic5_amount),};

		buyPriceViews = new TextView[] {(TextView) findViewById(R.id.maij1_price), (TextView) findViewById(R.id.maij2_price),
				(TextView) findViewById(R.id.maij3_price), (TextView) findViewById(R.id.maij4_price), (TextView) findViewById(R.id.maij5_price),};
		buyAmountViews = new TextView[] {(TextView) findViewById(R.id.maij1_amount), (TextView) findViewById(R.id.maij2_amount),
				(TextView) findViewById(R.id.maij3_amount), (TextView) findViewById(R.id.maij4_amount), (TextView) findViewById(R.id.maij5_amount),};

		// Both panel arrays have exactly five entries, which fixes the loop count at 5.
		for (int i = 0; i < 5; i++)
		{
			buyPanels[i].setOnClickListener(clickListener);
			sellPanels[i].setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Maps the clicked panel id to the price view of the same level and sends that view's current
	 * text, so the price sent is whatever was last displayed.
	 */
	class FiveClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// 将被点击档位的价格发给handler
			Message msg = handler.obtainMessage();  
	        msg.what = 1;
	        int id = v.getId();
	        // When the id matches no panel, the message is still sent, with an empty string.
	        String info = "";
	        if (id == R.id.buy1)
	        {
	        	info = buyPriceViews[0].getText().toString();
	        }
	        else if (id == R.id.buy2)
	        {
	        	info = buyPriceViews[1].getText().toString();
	        }
	        else if (id == R.id.buy3)
	        {
	        	info = buyPriceViews[2].getText().toString();
	        }
	        else if (id == R.id.buy4)
	        {
	        	info = buyPriceViews[3].getText().toString();
             }
	        else if (id == R.id.buy5)
	        {
	        	info = buyPriceViews[4].getText().toString();
            }
	        else if (id == R.id.sell1)
	        {	
	        	info = sellPriceViews[0].getText().toString();
	        }
	        else if (id == R.id.sell2)
	        {
	        	info = sellPriceViews[1].getText().toString();
	        }
	        else if (id == R.id.sell3)
	        {
	        	info = sellPriceViews[2].getText().toString();
	        }
	        else if (id == R.id.sell4)
	        {
	        	info = sellPriceViews[3].getText().toString();
	        }
	        else if (id == R.id.sell5)
	        {
	        	info = sellPriceViews[4].getText().toString();
	        }
	        msg.obj = info;      
	        handler.sendMessage(msg); 
		}
	}
	
	//股票更新数据
	public void updateData(PbStockRecord data)
	{
		// The record is kept so the two update methods can read it. A null record leaves every
		// label as it was, because both methods return early.
		stockRecord = data;
		
		updateNowPrices();
		updateCtrls();
	}
	
	/**
	 * Each label takes its text and its colour from PbViewTools using the same field ID of
	 * stockRecord.
	 */
	public void updateNowPrices()
	{
		if (stockRecord == null)
		{
			return;
		}
		latestPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
		latestPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
		prevCloseView.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
		prevCloseView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 1));
		upLimitView.setText(PbViewTools.getStringByFieldID(stockRecord, 70));
		upLimitView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
		downLimitView.setText(PbViewTools.getStringByFieldID(stockRecord, 71));
		downLimitView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
	}
	
	/**
	 * Fills at most five levels per side, limited by the length of the record's price arrays. For
	 * example, if sellPrice has 3 entries, only sell levels 1 to 3 are rewritten, and levels 4 and
	 * 5 keep their previous text.
	 */
	public void updateCtrls()
	{
		if (stockRecord == null)
		{
			return;
		}
		String string = new String();// 填充到控件中的字符串

		// 各买卖盘依次显示
		for (int i = 0; i < stockRecord.HQRecord.sellPrice.length && i < 5; i++)
		{
			// 价格
			string = PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
			sellPriceViews[i].setText(string);
			sellPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));
			// 手数

			string = PbViewTools.getStringByVolume(stockRecord.HQRecord.sellVolume[i] / stockRecord.VolUnit, stockRecord.MarketID,
					1, 6, false, false);
			// The raw volume is divided by the record's VolUnit before it is formatted.
			sellAmountViews[i].setText(string);
			// Volume text is always opaque black, while price colour depends on the price compared
			// with nLastClear.
			sellAmountViews[i].setTextColor(0xff000000);

		}

		for (int i = 0; i < stockRecord.HQRecord.buyPrice.length && i < 5; i++)
		{
			// 价格
			string = PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
			buyPriceViews[i].setText(string);
			buyPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));

			// 手数
			string = PbViewTools.getStringByVolume(stockRecord.HQRecord.buyVolume[i] / stockRecord.VolUnit, stockRecord.MarketID,
					1, 6, false, false);
			buyAmountViews[i].setText(string);
			buyAmountViews[i].setTextColor(0xff000000);
		}
	}

	/**
	 * Resets the price labels to "---" and empties all ten level rows. stockRecord is kept, so
	 * calling updateNowPrices or updateCtrls afterwards fills them again from the old record.
	 */
	public void clearView()
	{
		latestPriceView.setText("---");
		prevCloseView.setText("---");
		upLimitView.setText("---");
		downLimitView.setText("---");
		for(int i = 0;i < 5;i ++)
		{
			buyPriceViews[i].setText("");
			buyAmountViews[i].setText("");
			sellPriceViews[i].setText("");
			sellAmountViews[i].setText("");
		}
	}
}
