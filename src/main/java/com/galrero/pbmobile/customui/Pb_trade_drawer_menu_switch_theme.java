/*
 * Drawer menu row for picking between a black and a white theme. initView inflates the layout,
 * colors the title, divider and background from PbThemeManager, and checks the button matching the
 * current theme. The attribute constructor then loads an optional thumbnail. Callers attach a
 * RadioGroup listener to react to picks and call refreshView to resync the checked button.
 * onThemeChanged recolors the row and its thumbnail but leaves the selection alone.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class Pb_trade_drawer_menu_switch_theme extends RelativeLayout
		implements PbOnThemeChangedListener{
	RadioGroup themeGroup;
	RadioButton blackThemeRadio;
	RadioButton whiteThemeRadio;
	PbImageView thumbnailView;
	public Pb_trade_drawer_menu_switch_theme(Context context) {
		super(context);
		initView(); 
	}
	public Pb_trade_drawer_menu_switch_theme(Context context, AttributeSet set) {
		super(context,set);
		initView();
		// initAttrs must run after initView because it writes into thumbnailView, which initView
		// looks up; the one-argument constructor skips it, so the layout's own thumbnail stays.
		initAttrs(context,set); 
	}
	public void initView()
	{
		View view =  LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu_switch_theme, this);   		
		thumbnailView = (PbImageView) view.findViewById(R.id.thumbnail);
		themeGroup = (RadioGroup)view.findViewById(R.id.theme_selection_rg);
		whiteThemeRadio = (RadioButton)view.findViewById(R.id.rb_white_theme);
		blackThemeRadio = (RadioButton)view.findViewById(R.id.rb_black_theme);
		applyThemeColors();
		//默认选中当前主题
		syncThemeSelection();
	}
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Pb_trade_drawer_menu_item);
		if (ta != null) {
			String useImage = ta.getString(R.styleable.Pb_trade_drawer_menu_item_thumb_id);
			if (!TextUtils.isEmpty(useImage)) {
				// Keeps the name between the last '/' and the last '.', so
				// "res/drawable/sample.png" gives "sample"; the string needs a '.' after the last
				// '/', or substring throws.
				String value = useImage.substring(useImage.lastIndexOf("/") + 1, useImage.lastIndexOf("."));
				if (!TextUtils.isEmpty(value)) {
					if (thumbnailView != null) {
						thumbnailView.setImageResource(value);
					}
				}
			}
			ta.recycle();
		}
	}
	private void applyThemeColors()
	{
		TextView title= (TextView) findViewById(R.id.title);
		View divider = findViewById(R.id.divider);
		title.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
		divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
		setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
	}
	public void refreshView()
	{
		syncThemeSelection();
	}
	private void syncThemeSelection() {
		// The comparison ignores case, and any other id, null included, checks the white button.
		if ("Theme_Black".equalsIgnoreCase(PbThemeManager.getInstance().getCurrentThemeId()))
		{
			blackThemeRadio.setChecked(true);
		}
		else
		{
			whiteThemeRadio.setChecked(true);
		}
	}
	public void setRadioChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener)
	{
		// This is registered only after the constructor has made the initial check, so the
		// listener never sees that first selection.
		themeGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	@Override
	public void onThemeChanged() {
		applyThemeColors();
		//刷新对应主题的缩略图
		if (thumbnailView != null) {
			thumbnailView.onThemeChanged();
		}
	}

}
