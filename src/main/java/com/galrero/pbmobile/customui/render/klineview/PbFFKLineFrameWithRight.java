/*
 * K-line frame that adds a side panel driven by a PbWuDangImpl. The panel object is built in
 * initData and attached in initView after the superclass has built horizontalLayout and klineView,
 * so initData must run before initView. Stock and theme changes reach the panel after the
 * superclass handles them, and the show, hide and update calls pass through to the panel. The
 * hasWuDangView flag gates showWuDang and hideWuDang: while it is false, both return without
 * touching the panel.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;

import com.galrero.pbmobile.customui.render.wudangview.IPChengJiao;
import com.galrero.pbmobile.customui.render.wudangview.PbWuDangImpl;

public class PbFFKLineFrameWithRight extends PbFFKLineFrame {
	
	PbWuDangImpl wuDangImpl;
	/**
	 * Starts true and changes only through setHasWudangView.
	 */
	boolean hasWuDangView = true;
	
	public PbFFKLineFrameWithRight(Context context, IPKlineData iData, boolean isLandscape) {
		super(context, iData, isLandscape);
	}

	@Override
	protected void initData(Context context, IPKlineData data) {
		super.initData(context, data);
		// Created here because initView calls initContainer on it without a null check.
		wuDangImpl = new PbWuDangImpl(context, portrait, false);
	}
	
	public void setWuDangCallbackInterface(PbWuDangImpl.PbWuDangCallbackListener callbackListener)
	{
		if(wuDangImpl != null)
		{
			wuDangImpl.setCallbackListener(callbackListener);
		}
	}
	
	public void setIPChengJiao(IPChengJiao ipChengJiao)
	{
		if(wuDangImpl != null)
		{
			wuDangImpl.setIPChengJiao(ipChengJiao);
		}
	}
	
	public void clearRightMargin(boolean isRedraw)
	{
		klineView.clearRightMargin(isRedraw);
	}
	
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		if(wuDangImpl != null)
		{
			wuDangImpl.onThemeChanged();
		}
	}

	/**
	 * Attaches the panel to klineView inside horizontalLayout.
	 */
	@Override
	protected void initView(Context context) {
		// super.initView must come first so horizontalLayout and klineView exist before the panel
		// attaches to them.
		super.initView(context);
		wuDangImpl.initContainer(horizontalLayout, klineView);
	}
	
	@Override
	protected void addViewToFrame() {
		super.addViewToFrame();
	}

	@Override
	public void updateAllView() {
		super.updateAllView();
		
	}
	
	@Override
	public void onStockChange() {
		super.onStockChange();
		if(wuDangImpl != null)
		{
			wuDangImpl.onStockChange();
		}
	}

	public boolean isWuDangVisible() {
		// No null check, so this is only valid after initData has created wuDangImpl.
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
		hasWuDangView = hasView;
		// Clearing the flag calls setNoWudang once; setting it shows the panel at once, so
		// setHasWudangView(true) ends in wuDangImpl.showWuDang().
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
		// While the flag is false, this and showWuDang return here and leave the panel as
		// setNoWudang left it.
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
