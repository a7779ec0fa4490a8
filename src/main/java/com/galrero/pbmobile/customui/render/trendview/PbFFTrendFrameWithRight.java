/*
 * Trend frame that adds a side panel through a PbWuDangImpl, built in initData and attached in
 * initView to horizontalLayout and verticalLayout once the superclass has laid them out. Stock and
 * theme changes reach the panel after the superclass handles them. Show and hide calls pass
 * through the hasWuDangView flag, which setHasWudangView sets; while the flag is false they return
 * without touching the panel.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

import com.galrero.pbmobile.customui.render.wudangview.IPChengJiao;
import com.galrero.pbmobile.customui.render.wudangview.PbWuDangImpl;

public class PbFFTrendFrameWithRight extends PbFFTrendFrame {

	PbWuDangImpl wuDangImpl;
	/**
	 * Starts true; the constructor's isHasWudang goes only to the superclass and does not set this
	 * flag.
	 */
	boolean hasWuDangView = true;
	
    public PbFFTrendFrameWithRight(Context context, IPTrendData iData,boolean isHasWudang) {
        super(context, iData,isHasWudang);
    }

    public PbFFTrendFrameWithRight(Context context, IPTrendData iData) {
        super(context, iData);
    }

	@Override
	protected void initData(Context context, IPTrendData iPTrendData) {
		super.initData(context, iPTrendData);
		wuDangImpl = new PbWuDangImpl(context, mPortrait);
	}


	public void setWuDangCallbackInterface(PbWuDangImpl.PbWuDangCallbackListener callbackListener)
	{
		// No null check, so this must come after initData.
		wuDangImpl.setCallbackListener(callbackListener);
	}

	@Override
	public void onStockChange() {
		// The base class reacts first, then the panel is told about the new stock.
		super.onStockChange();
		if(wuDangImpl != null)
		{
			wuDangImpl.onStockChange();
		}
	}

	public void setIPChengJiao(IPChengJiao ipChengJiao)
	{
		if(wuDangImpl != null)
		{
			wuDangImpl.setIPChengJiao(ipChengJiao);
		}
	}
	
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		if(wuDangImpl != null)
		{
			wuDangImpl.onThemeChanged();
		}
		
	}
	
	@Override
	protected void initView(Context context) {
		super.initView(context);
		// Null-checked, so a frame whose initData did not create the panel skips attaching it.
		if(wuDangImpl != null)
		{
			wuDangImpl.initContainer(horizontalLayout, verticalLayout);
		}
	}

	@Override
	protected void addViewToFrame() {
		super.addViewToFrame();
	}
	
	@Override
	public void updateAllView() {
		super.updateAllView();
	}
	
	public boolean isWuDangVisible() {
		// No null check, so wuDangImpl must already exist.
		return wuDangImpl.isWuDangVisible();
	}

	public void updateRightView() {
		if(wuDangImpl != null)
		{
			wuDangImpl.updateWuDangView(true);
		}
	}

	public void updateFivePrices() {
		if(wuDangImpl != null)
		{
			wuDangImpl.updateWuDangPrices();
		}
	}
	
	public void setHasWudangView(boolean hasView)
	{
		// false calls setNoWudang once; true calls showWuDang right away.
		hasWuDangView = hasView;
		if(!hasWuDangView)
		{
			if(wuDangImpl != null)
			{
				wuDangImpl.setNoWudang();
			}
		}else {
			showWuDang();
		}
	}

    public void hideWuDang() {
		// Returns early while the flag is false, so a panel set to none stays that way until
		// setHasWudangView(true) runs.
		if(!hasWuDangView)
		{
			return;
		}
		if(wuDangImpl != null)
        {
            wuDangImpl.hideWuDang();
        }
    }

    public void showWuDang() {
		if(!hasWuDangView)
		{
			return;
		}
		if(wuDangImpl != null)
        {
            wuDangImpl.showWuDang();
        }
    }
    
    public void setForStock(boolean enable)
    {
    	if(wuDangImpl != null)
    	{
    		wuDangImpl.setForStock(enable);
    	}
    }
}
