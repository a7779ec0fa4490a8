/*
 * Base for pager pages that are plain objects rather than fragments. The constructor inflates a
 * shared layout whose content frame subclasses fill, and getView hands the root to the host; data,
 * theme and quote updates are left to subclasses.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

abstract public class PbBasePager {
	
    public Activity mActivity;
	public View mRootView;
	public FrameLayout mflContent;

	public PbBasePager(Activity activity) {
		mActivity = activity;
		// initView runs inside the constructor, before subclass field initializers, so an override
		// must not rely on subclass fields.
		initView();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		mRootView = View.inflate(mActivity, R.layout.pb_hq_base_pager, null);
		// Subclasses add their content into this frame of the base layout.
		mflContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
	}

	/**
	 * 初始化数据
	 */
	abstract public void initData();
	
	/**
	 * 获取主view
	 */
	public View getView() {
		return mRootView;
	}

	public abstract void onThemeChanged();

	public abstract void updateView(ArrayList<PbCodeInfo> array,boolean autoPush);
}
