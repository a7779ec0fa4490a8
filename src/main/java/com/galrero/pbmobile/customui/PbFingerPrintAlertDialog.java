/*
 * Wraps an Android Dialog built from a fingerprint prompt layout with three title lines, a check
 * box and two buttons, colored from PbThemeManager. It is used builder-style: construct it, call
 * builder() to inflate the views and create the dialog, chain the setters, then call show(). Each
 * setter and initViewColors uses views or the dialog created in builder(), so builder() must come
 * first. A button click runs the caller's listener and then dismisses the dialog; the check box
 * state can be read afterwards with getCheckBoxChecked.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbFingerPrintAlertDialog{
	LinearLayout layoutBg;
	TextView titleText1;
	TextView titleText2;
	TextView titleText3;

	CheckBox checkBox;
	View centerLine;
	View buttonContainer, imgLine;
	Button negativeButton;
	Button positiveButton;

	// 对话框
	private Dialog dialog;

	// 上下文
	private Context context;

	// 屏幕信息
	private Display display;

	/**
	 * @Description 构造方法
	 */
	public PbFingerPrintAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Kept so builder() can size the dialog from the screen width.
		display = windowManager.getDefaultDisplay(); // 获取屏幕
	}

	/**
	 * @Description 构建方法
	 */
	public PbFingerPrintAlertDialog builder() {
		// 获取Dialog根布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.pb_fingerprint_alert_dialog, null);

		// 获取自定义Dialog布局中的控件
		layoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleText1 = (TextView) view.findViewById(R.id.tv_finger_title1);
		titleText2 = (TextView) view.findViewById(R.id.tv_finger_title2);
		titleText3 = (TextView) view.findViewById(R.id.tv_finger_title3);
		checkBox = (CheckBox) view.findViewById(R.id.check_notify);

		centerLine = view.findViewById(R.id.line_center);
		buttonContainer = view
				.findViewById(R.id.button_container_horizontal);

		negativeButton = (Button) view.findViewById(R.id.btn_neg);
		positiveButton = (Button) view.findViewById(R.id.btn_pos);

		imgLine = view.findViewById(R.id.img_line);

		initViewColors();
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// Dialog width is 90% of the display width, e.g. 1080 px gives 972 px; height wraps the
		// content.
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				(int) (display.getWidth() * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * Colors are read once at build time; a later theme change shows only if this is called again.
	 */
	public void initViewColors() {

		layoutBg.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));

		titleText1.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		titleText2.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		titleText3.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

		checkBox.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		centerLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));

		negativeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
		positiveButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
		imgLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
	}

	/**
	 * @Description 设置确定按钮
	 */
	public PbFingerPrintAlertDialog setPositiveButton(String text,
			final OnClickListener listener) {
		// Only an exact empty string selects the default label; any other value goes to setText
		// unchanged.
		if ("".equals(text)) {
			positiveButton.setText("好的");
		} else {
			positiveButton.setText(text);
		}

		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes and is called without a null check,
				// so one must be supplied.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public PbFingerPrintAlertDialog setNegativeButton(String text,
			final OnClickListener listener) {
		if ("".equals(text)) {
			negativeButton.setText("取消");
		} else {
			negativeButton.setText(text);
		}

		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public PbFingerPrintAlertDialog setCheckBox(boolean checked, String text) {
		checkBox.setChecked(checked);
		// Null or empty text keeps the layout's label, while the checked state is applied in every
		// case.
		if (!TextUtils.isEmpty(text)) {
			checkBox.setText(text);
		}

		return this;
	}

	/**
	 * 设置是否可以按返回键取消
	 *
	 * @param isCancelable
	 */
	public PbFingerPrintAlertDialog setCancelable(boolean isCancelable) {
		dialog.setCancelable(isCancelable);
		return this;
	}

	/**
	 * @Description 设置点击屏幕Dialog消失
	 */
	public PbFingerPrintAlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Reads the live check box, so it still works inside a button listener or after dismissal.
	 */
	public boolean getCheckBoxChecked() {
		return checkBox.isChecked();
	}

	/**
	 * @Description 显示
	 */
	public void show() {
		// Activity 先判断一下活动是否已经销毁，不然主线程阻塞显示会有异常
		if (context instanceof Activity) {
			// If the Activity is finishing, show does nothing.
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		} else {
			dialog.show();
		}
	}

	/**
	 *
	 * @Description 是否显示
	 */
	public boolean isShowing() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * @Description 取消Dialog显示
	 */
	public void dismiss() {
		// Does nothing when builder() has not run or the dialog is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
