/*
 * Wraps an Android Dialog built from a risk-book layout, sized to 85% of the display width, whose
 * one positive button can be held disabled by a per-second countdown. builder() must run first: it
 * inflates the view and creates the dialog that every setter, the countdown and show dereference.
 * Only isShowing, dismiss, setOnDismissListener and hideProgress check for a missing dialog or
 * view. startCountDown and stopCounter share one Handler and the countDownSeconds field.
 * stopCounter removes every pending tick.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbRiskBookDialog {
	
	private Context context;
	private Dialog dialog;
	private LinearLayout contentLayout;
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private ProgressBar progressBar;

	private Handler countDownHandler;
	private int countDownSeconds = 0;

	private Display display;

	public PbRiskBookDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The display is kept so builder() can size the content from its width.
		display = windowManager.getDefaultDisplay();
	}

	public PbRiskBookDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.pb_view_riskbook_alertdialog, null);

		contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		messageView = (TextView) view.findViewById(R.id.txt_msg);
		positiveButton = (Button) view.findViewById(R.id.btn_pos);
		// The positive button starts hidden and appears only through setPositiveButton or
		// changePositiveButtonText.
		positiveButton.setVisibility(View.GONE);
		progressBar = view.findViewById(R.id.dlg_riskbook_progressbar);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// Width is 85% of the display width, truncated to int; for example, a 1080-pixel-wide
		// display gives 918.
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public PbRiskBookDialog setTitle(String title) {
		// Only the exact empty string falls back to the placeholder title; null is handed straight
		// to setText.
		if ("".equals(title)) {
			titleView.setText("标题");
		} else {
			titleView.setText(title);
		}

		return this;
	}

	public PbRiskBookDialog setMsg(String msg) {
		if ("".equals(msg)) {
			messageView.setText("");
		} else {
			messageView.setText(msg);
		}
		return this;
	}

	public void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The first tick runs 100 ms after the call. Each tick with seconds left shows the count,
	 * keeps the button unclickable and reschedules itself 1 s later. For seconds = 3 the labels
	 * run (3), (2), (1), then the plain label with the button re-enabled about 3.1 s after the
	 * call; the counter ends at -1. A value of 0 or less enables the button on the first tick.
	 */
	public void startCountDown(int seconds) {
		countDownSeconds = seconds;
		if (countDownHandler == null) {
			// Handler() binds to the calling thread's Looper, so this must be called on a thread
			// that has one, normally the UI thread.
			countDownHandler = new Handler();
		}

		countDownHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(context == null){
					return;
				}
				if (countDownSeconds > 0) {
					changePositiveButtonText(String.format("确认(%d)", countDownSeconds));
					setPosBtnEnable(false);
					countDownHandler.postDelayed(this, 1000);
				} else {
					changePositiveButtonText(String.format("确认"));
					setPosBtnEnable(true);
				}
				countDownSeconds--;
			}
		}, 100);
	}

	public void stopCounter() {
		if (countDownHandler != null) {
			countDownHandler.removeCallbacksAndMessages(null);
		}
	}

	public PbRiskBookDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public PbRiskBookDialog setPositiveButton(final String text, final View.OnClickListener listener) {
		positiveButton.setVisibility(View.VISIBLE);
		if ("".equals(text)) {
			positiveButton.setText("确定");
		} else {
			positiveButton.setText(text);
		}
		// The wrapper calls the caller's listener before dismissing the dialog, so the listener
		// still sees it open.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void changePositiveButtonText(String text) {
		// Null or empty text leaves the current label and visibility unchanged.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
	}

	/**
	 * 设置正按钮是否可用
	 *
	 * @param enable 是否可用
	 */
	public void setPosBtnEnable(boolean enable) {
		// Disabling only recolours the text and clears clickability; the button is not set
		// disabled, so its enabled state stays as it was.
		if (enable) {
			positiveButton.setTextColor(context.getResources().getColor(R.color.pb_color1));
		} else {
			positiveButton.setTextColor(context.getResources().getColor(R.color.pb_color28));
		}
		positiveButton.setClickable(enable);
	}

	public void setContent(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		messageView.setText(content);
	}

	public void show() {
		// For an Activity context, show is skipped once the activity is finishing, so no window is
		// attached to it. For any other context it always shows.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
		}else{
		    dialog.show();
        }
	}

	public boolean isShowing() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	public void dismiss() {
		// Safe to call before builder() or after the dialog has closed; it does nothing then.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (dialog != null) {
			dialog.setOnDismissListener(listener);
		}
	}
}
