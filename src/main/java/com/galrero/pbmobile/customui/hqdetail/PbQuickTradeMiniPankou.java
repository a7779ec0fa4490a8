/*
 * Compact quote-and-order panel: it inflates its layout into itself on first use, then fills seven
 * price and volume labels from a PbStockRecord, each through a numeric field ID that also picks
 * that label's color. Separate setters fill the open and offset amount tips and the per-lot
 * deposit tip, and the init* methods reset them to the IDS_Null placeholder. setHQData inflates
 * lazily, so it can be the first call. The offset, deposit and setGoToTrade setters use their
 * views directly, so the layout must be inflated before they run. A theme change restyles the
 * whole inflated tree.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbQuickTradeMiniPankou extends LinearLayout implements PbOnThemeChangedListener {
	
	/**
	 * Set by initWindow; inflate with this as the parent attaches the layout and returns the
	 * parent, so rootView is the panel itself, and non-null means every child field has been
	 * bound.
	 */
	View rootView;
	
    TextView nowPrice;
    TextView changeAmount;
    TextView changePercent;
    
    TextView buyPrice;
    TextView sellPrice;
    TextView buyVolume;
    TextView sellVolume;

    TextView canBuyOffsetTip;
    TextView canSellOffsetTip;
    TextView canSellOpenTip;
    TextView canBuyOpenTip;
    
	TextView depositTip;
	TextView goTradeView;
    LinearLayout kmslLayout;
    View grayTopBg;
	
	public PbQuickTradeMiniPankou(Context context) {
		this(context, null);
	}

	public PbQuickTradeMiniPankou(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initWindow(Context context)
	{
		// Guards against inflating twice, which would append a second copy of the layout as more
		// children.
		if(rootView != null)
			return;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pb_detail_quick_trade_mini_pankou, this);
        
        nowPrice = findViewById(R.id.tv_detail_quick_trade_now_price);
        changeAmount = findViewById(R.id.tv_detail_quick_trade_zd);
        changePercent = findViewById(R.id.tv_detail_quick_trade_zdf);
        buyPrice = findViewById(R.id.tv_detail_quick_trade_buyprice);
        sellPrice = findViewById(R.id.tv_detail_quick_trade_sellprice);
        sellVolume = findViewById(R.id.tv_detail_quick_trade_sell_liang);
        buyVolume = findViewById(R.id.tv_detail_quick_trade_buy_liang);
        goTradeView = findViewById(R.id.pb_quick_trade_go_trade);
        canBuyOpenTip = findViewById(R.id.tv_detail_quick_trade_can_buy_tip);
        canSellOpenTip = findViewById(R.id.tv_detail_quick_trade_can_sell_tip);
        canSellOffsetTip = findViewById(R.id.tv_detail_quick_trade_can_sell_offset_tip);
        canBuyOffsetTip = findViewById(R.id.tv_detail_quick_trade_can_buy_offset_tip);
        
        // The deposit tip starts hidden; only setDWBZJView or initDWBZJ make it visible.
        depositTip = findViewById(R.id.tv_detail_quick_trade_deposit_tip);
        depositTip.setVisibility(View.GONE);
        
        kmslLayout = findViewById(R.id.kmsl_ll);
        grayTopBg = findViewById(R.id.pb_gray_top_bg);
	}

	public void hideKCView(){
		// Looked up by id on each call rather than cached, so this does nothing when the layout
		// holds no rl_cd.
		if (findViewById(R.id.rl_cd) != null){
			findViewById(R.id.rl_cd).setVisibility(GONE);
		}
	}
	
	public void hideKMSLView(){
		if(kmslLayout != null){
			kmslLayout.setVisibility(GONE);
		}
	}
	public void hideGrayTopBG(){
		if (grayTopBg != null){
			grayTopBg.setVisibility(GONE);
		}
	}
	
	public void setHQData(PbStockRecord mStockRecord)
	{
		// Lazy inflation lets setHQData be the first call made on a fresh panel.
		if(rootView == null)
		{
			initWindow(getContext());
		}
		// With no record, all seven labels get the IDS_Null placeholder and the theme color
		// c_21_2, and the method returns before reading any field.
		if(null == mStockRecord)
		{
            int fontColor = PbThemeManager.getInstance().getColorById("c_21_2");
			String empty = getContext().getString(R.string.IDS_Null);
			nowPrice.setText(empty);
	        changeAmount.setText(empty);
	        changePercent.setText(empty);
	        sellPrice.setText(empty);
	        sellVolume.setText(empty);
	        buyPrice.setText(empty);
	        buyVolume.setText(empty);
	        nowPrice.setTextColor(fontColor);
	        changeAmount.setTextColor(fontColor);
	        changePercent.setTextColor(fontColor);
	        sellPrice.setTextColor(fontColor);
	        sellVolume.setTextColor(fontColor);
	        buyPrice.setTextColor(fontColor);
	        buyVolume.setTextColor(fontColor);
	        return;
		}
		
		// Each label is paired with one field ID, and the same ID is passed to getFieldColor
		// below, so text and color come from the same field; changing one pairing means changing
		// both lines.
		nowPrice.setText(PbViewTools.getStringByFieldID(mStockRecord, 5));
        changeAmount.setText(PbViewTools.getStringByFieldID(mStockRecord, 32));
        changePercent.setText(PbViewTools.getStringByFieldID(mStockRecord, 24));
        sellPrice.setText(PbViewTools.getStringByFieldID(mStockRecord, 73));
        sellVolume.setText(PbViewTools.getStringByFieldID(mStockRecord, 61));
        buyPrice.setText(PbViewTools.getStringByFieldID(mStockRecord, 72));
        buyVolume.setText(PbViewTools.getStringByFieldID(mStockRecord, 60));
        
        nowPrice.setTextColor(getFieldColor(mStockRecord,5));
        changeAmount.setTextColor(getFieldColor(mStockRecord,32));
        changePercent.setTextColor(getFieldColor(mStockRecord,24));
        sellPrice.setTextColor(getFieldColor(mStockRecord,73));
        sellVolume.setTextColor(getFieldColor(mStockRecord,61));
        buyPrice.setTextColor(getFieldColor(mStockRecord,72));
        buyVolume.setTextColor(getFieldColor(mStockRecord,60));
	}
	
    /**
     * Maps a field ID to a color through PbViewTools, keeping the color lookup for setHQData in
     * one place.
     */
    int getFieldColor(PbStockRecord stock, int copyID)
    {
        return PbViewTools.getHeadPankouColorByFiledId2(stock, copyID);
    }
    
	public void setBuyOpenAmount(String amount)
	{
		// Null until initWindow runs, so a call made before inflation is dropped without effect.
		if(canBuyOpenTip != null)
		{
		 	// The text is the label, then "<= ", then the amount; for example, amount "12" gives
		 	// the label followed by "<= 12".
		 	canBuyOpenTip.setText("可买开" + "<= " + amount);
		}
	}
	
	public void setSellOpenAmount(String amount)
	{
		if(canSellOpenTip != null)
		{
	    	canSellOpenTip.setText("可卖开" + "<= " + amount);
		}
	}
	
    public void setSellOffsetAmount(String amount)
    {
    	// Unlike the open tips, canSellOffsetTip is read without a null check, so initWindow must
    	// have run; the format is label, space, amount, with no "<=".
    	canSellOffsetTip.setText("可卖平" + " " + amount);
    }

    public void setBuyOffsetAmount(String amount)
    {
        canBuyOffsetTip.setText("可买平" + " " + amount);
    }
    
    public void goneOffsetView()
    {
    	// GONE makes both offset tips give up their space in the layout.
    	canSellOffsetTip.setVisibility(View.GONE);
    	canBuyOffsetTip.setVisibility(View.GONE);
    }
    
    public void setDWBZJView(String dwbzj)
    {
    	// Making the tip visible here undoes the GONE set by initWindow and hideDWBZJView.
    	depositTip.setVisibility(View.VISIBLE);
    	depositTip.setText("每手保证金约 " + dwbzj);
    }
    
    public void hideDWBZJView()
    {
    	// The text is reset to a dashed placeholder before hiding, so no earlier amount stays in
    	// the hidden view.
    	depositTip.setText("每手保证金约 : " + "----");
    	depositTip.setVisibility(View.GONE);
    }
    
    
    /**
     *  去下单点击事件
     */
    public void setGoToTrade(OnClickListener gotoTradeClick)
    {  
        // goTradeView is read directly, so initWindow must have run before this.
        goTradeView.setOnClickListener(gotoTradeClick);
    }
    
    
    public void showGotoTrade(boolean show)
    {
    	if(goTradeView != null)
    	{
    		// INVISIBLE rather than GONE keeps the button's space in the layout.
    		int visiblity = show ? View.VISIBLE : View.INVISIBLE;
    		goTradeView.setVisibility(visiblity);
    		
    		ViewGroup rlCD = findViewById(R.id.rl_cd);
    		if (rlCD != null){
    			// rl_cd collapses when none of its children is VISIBLE, and INVISIBLE counts as
    			// hidden; for example, with one child GONE and one INVISIBLE, isAllGone stays true
    			// and rl_cd becomes GONE, while a single VISIBLE child breaks the loop and keeps
    			// rl_cd VISIBLE.
    			boolean isAllGone = true;
    			for (int i = 0; i < rlCD.getChildCount(); i++) {
    				if (rlCD.getChildAt(i).getVisibility() == VISIBLE) {
    					isAllGone = false;
    					break;
    				}
    			}

    			rlCD.setVisibility(isAllGone ? GONE : VISIBLE);
    		}
    	}
    }
    
    public void initKMSL()
    {
		// Both open tips go back to the placeholder; nothing changes if the layout is not inflated
		// yet.
		String empty = getContext().getString(R.string.IDS_Null);
		setBuyOpenAmount(empty);
		setSellOpenAmount(empty);
    }
    
    public void initPingAmount()
    {
		String empty = getContext().getString(R.string.IDS_Null);
		// Both offset tips go back to the placeholder; this needs the layout inflated.
		setSellOffsetAmount(empty);
		setBuyOffsetAmount(empty);
    }
    
    public void initDWBZJ()
    {
    	// Passing the placeholder through setDWBZJView also makes the deposit tip visible.
    	setDWBZJView(getContext().getString(R.string.IDS_Null));
    }

	@Override
	public void onThemeChanged() {
		// Skipped before inflation, when there are no children to restyle; the walk starts at the
		// panel itself.
		if (rootView != null){
			ViewGroup mainView = (ViewGroup)rootView;
			PbViewTools.traversalViewTheme(mainView);
		}
	}
}
