/*
 * Builds a bottom popup that lets the user re-price a pending order described by a JSON record.
 * setWTInfo must run before showWindow, because GaiDanView reads contractName, directionText,
 * isBuy, wtVolume, orderPrice, stockRecord and miniPriceStep from the enclosing instance while it
 * inflates. The view shows the order summary, a mini quote panel refreshed by onHQPush, and a
 * price field driven by a custom keyboard. Confirming validates the price, asks again in a dialog,
 * then hands the original record, the new price text and the price mode to the
 * GaidunConfirmInterface. The activity window is dimmed while the popup shows and restored on
 * dismiss.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.quick.PbQuickTradeMiniPankou;
import com.galrero.pbmobile.customui.quick.PbQuickTradePriceKeyBoard;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

public class PbGaidanWindow implements PbOnThemeChangedListener {
	GaiDanView gaidanView;
	PopupWindow popupWindow;
	PbStockRecord stockRecord;
	JSONObject wtInfo;
	String marketCode;
	String contractCode;
	PbCodeInfo codeInfo;
	float miniPriceStep;
	int priceDecimals;
	String contractName;
	String directionText;
	boolean isBuy;
	int wtVolume;
	String orderPrice;
	GaidunConfirmInterface confirmListener;
	Activity activity;

	public PbGaidanWindow(Activity activity) {
		this.activity = activity;
	}

	public PbCodeInfo getHqSubsribeContract() {
		return codeInfo;
	}

	/**
	 * Derives every display field from the record in one pass. The contract name falls back from
	 * the name buffer filled by getMarketInfoFromTradeInfo, to field "64", then to field "63".
	 * isBuy is true only when field "112" equals "0", ignoring case.
	 */
	public void setWTInfo(JSONObject wtInfo) {
		this.wtInfo = wtInfo;
		if (stockRecord == null) {
			stockRecord = new PbStockRecord();
		}
		StringBuffer marketNameBuffer = new StringBuffer();
		StringBuffer contractNameBuffer = new StringBuffer();
		int marketId = PbTradeDetailUtils.getMarketInfoFromTradeInfo(wtInfo, marketNameBuffer, contractNameBuffer);
		marketCode = wtInfo.getAsString("54");
		contractCode = wtInfo.getAsString("63");
		contractName = "";
		if (!TextUtils.isEmpty(contractNameBuffer)) {
			contractName = contractNameBuffer.toString();
		}
		if (TextUtils.isEmpty(contractName)) {
			contractName = wtInfo.getAsString("64");
		}
		if (TextUtils.isEmpty(contractName)) {
			contractName = wtInfo.getAsString("63");
		}
		directionText = PbTradeDetailUtils.getTradeDirection(wtInfo);
		char directionChar = '0';
		if (String.valueOf(directionChar).equalsIgnoreCase(wtInfo.getAsString("112"))) {
			isBuy = true;
		} else {
			isBuy = false;
		}

		priceDecimals = PbTradeDetailUtils.getMarketReservedDecimal(marketId, marketNameBuffer.toString());
		orderPrice = PbTradeDetailUtils.getPrice(wtInfo, priceDecimals);

		String wtVolumeStr = wtInfo.getAsString("130");
		String tradedVolumeStr = wtInfo.getAsString("113"); //已成交量
		// Shows only the untraded remainder. For example, "10" entrusted and "3" traded gives
		// wtVolume 7, truncated to int.
		wtVolume = (int) (PbSTD.StringToValue(wtVolumeStr) - PbSTD.StringToValue(tradedVolumeStr));

		codeInfo = new PbCodeInfo((short) marketId, marketNameBuffer.toString());
		// Fills stockRecord with quote data for the market and name. It then adopts the record's
		// own code info, so onHQPush queries the same contract later.
		PbTradeUtils.getQHStockHQData(stockRecord, codeInfo);
		codeInfo = stockRecord.getCodeInfo();
		// Stays 0.01 when there is no current trade data. Otherwise it is replaced by the
		// contract's minimum price step from the trade data.
		miniPriceStep = 0.01f;
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null) {
			return;
		}
		String miniPriceStr = tradeData.getMiniPrice(marketCode, contractCode);
		miniPriceStep = PbSTD.StringToValue(miniPriceStr);
	}

	public void setConfirmListener(GaidunConfirmInterface confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * Sets the alpha of the whole activity window. showWindow dims it to 0.7 and onDismissed
	 * restores it to 1.0.
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Each call builds a new view and popup. The transparent background plus outside-touchable
	 * lets a tap outside dismiss it, and focusable lets the price field take focus.
	 */
	public void showWindow(Context context, View layoutView) {
		gaidanView = new GaiDanView(context);
		popupWindow = new PopupWindow(gaidanView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		setBackgroundAlpha(0.7f);
		// Runs on every dismissal path, outside taps included. It clears the references, so
		// isShowing and onThemeChanged then see no window.
		popupWindow.setOnDismissListener(()->onDismissed());
		popupWindow.setTouchable(true);
		popupWindow.showAtLocation(layoutView, Gravity.BOTTOM, 0, 0);
	}

	private void onDismissed() {
		gaidanView = null;
		popupWindow = null;
		setBackgroundAlpha(1.0f);
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	public void dismissWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onThemeChanged() {
		// Forwards only while a view exists, and the view in turn re-themes only the price
		// keyboard.
		if (gaidanView != null) {
			gaidanView.onThemeChanged();
		}
	}

	/**
	 * Queries into a fresh record and swaps it in only when the query succeeds, so a failed push
	 * keeps the last quote. The panel is updated only while the view exists and is visible.
	 */
	public void onHQPush() {
		PbStockRecord recordNew = new PbStockRecord();
		if (codeInfo != null) {
			if (PbTradeUtils.getQHStockHQData(recordNew, codeInfo)) {
				stockRecord = recordNew;
				if (isViewVisible()) {
					gaidanView.updateHQData(stockRecord);
				}
				PbLog.d("PbQuickTrade", " new coming hq push");
			}
		}
	}

	private boolean isViewVisible() {
		return ((gaidanView != null) && (gaidanView.getVisibility() == View.VISIBLE));
	}

	private int getDefaultDecimals() {
		return 0;
	}

	private int getDefaultVolume() {
		return 0;
	}

	/**
	 * onConfirm receives the unchanged original record, the price text from the keyboard and the
	 * keyboard's price mode. onCancel fires from the popup's cancel button or from the
	 * confirmation dialog's negative button.
	 */
	public interface GaidunConfirmInterface {
		void onConfirm(JSONObject wtInfo, String priceString, int priceType);

		void onCancel();
	}

	class GaiDanView extends FrameLayout implements PbOnThemeChangedListener {
		View contentView;
		TextView contractNameView;
		TextView directionView;
		TextView volumeView;
		PbQuickTradeMiniPankou miniPankou;
		EditText priceEdit;
		TextView cancelButton;
		TextView confirmButton;
		PbQuickTradePriceKeyBoard priceKeyBoard;
		TextView priceTipView;

		public GaiDanView(Context context) {
			this(context, null);
		}

		public GaiDanView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		/**
		 * Reads the enclosing window's fields set by setWTInfo, so building the view before that
		 * call shows their default values.
		 */
		private void initView(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.pb_gaidan_view, this);
			contractNameView = (TextView) findViewById(R.id.pb_gaidan_contract_name);
			contractNameView.setText(contractName);
			directionView = findViewById(R.id.pb_gaidan_direction);
			directionView.setText(directionText);
			if (isBuy) {
				// Buy and sell directions use different theme colour ids.
				PbThemeManager.getInstance().setTextColor(directionView, "c_21_4");
			} else {
				PbThemeManager.getInstance().setTextColor(directionView, "c_21_5");
			}
			volumeView = findViewById(R.id.pb_gaidan_wtsl);
			volumeView.setText(wtVolume + " 手");
			miniPankou = findViewById(R.id.pb_gaidan_mini_pankou);
			miniPankou.initWindow(getContext());
			miniPankou.hideGrayTopBG();
			miniPankou.hideKCView();
			miniPankou.hideKMSLView();
			miniPankou.setHQData(stockRecord);
			priceEdit = findViewById(R.id.pb_gaidan_price);
			cancelButton = findViewById(R.id.pb_gaidan_cancel_bt);
			cancelButton.setOnClickListener((view) -> onCancelClicked(view));
			confirmButton = findViewById(R.id.pb_gaidan_confirm_bt);
			confirmButton.setOnClickListener((view) -> onConfirmClicked(view));
			priceKeyBoard = findViewById(R.id.pb_gaidan_price_keyboard);
			// The keyboard pulls the current quote, the price step and the target field through
			// this adapter. A record swapped in by onHQPush is therefore seen on its next call.
			priceKeyBoard.setInput(new PbQuickTradePriceKeyBoard.IPPriceData() {

				@Override
				public PbStockRecord getStockRecord() {
					return stockRecord;
				}

				@Override
				public float getMiniPriceStep() {
					return miniPriceStep;
				}

				@Override
				public EditText getPriceEdit() {
					return priceEdit;
				}
			});
			priceKeyBoard.initPriceMode();
			View priceLayout = findViewById(R.id.pb_gaidan_price_rl);
			priceLayout.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(getContext(), 0.5f),
					"c_24_6", "c_21_2"));
			bindPriceEdit(priceEdit);
			// Pre-fills the keyboard with the original order price, which the tip below also
			// shows.
			priceKeyBoard.setInputPrice(orderPrice);
			priceTipView = findViewById(R.id.pb_gaidan_price_tip);
			priceTipView.setText("原委托价格: " + orderPrice);
		}

		/**
		 * Dismisses the popup before notifying the listener.
		 */
		private void onCancelClicked(View view) {
			dismissWindow();
			if (confirmListener != null) {
				confirmListener.onCancel();
			}
		}

		/**
		 * Only opens the confirmation flow; the popup stays open.
		 */
		private void onConfirmClicked(View view) {
			showPriceChangeConfirm();
		}

		//---- priceedit处理
		private void bindPriceEdit(EditText priceEdit) {
			priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
			// 点击数字编辑框弹出自定义键盘 隐藏软键盘
			priceEdit.setOnTouchListener((v, event) -> onPriceEditTouch(priceEdit, v, event));
		}

		/**
		 * When no quote record exists, returning true consumes the touch so the field cannot be
		 * edited. On ACTION_UP the input type becomes TYPE_NULL and the soft keyboard is hidden,
		 * so only the custom keyboard appears. Returning false still lets the EditText handle the
		 * touch itself.
		 */
		private boolean onPriceEditTouch(EditText priceEdit, View v, MotionEvent event) {
			if (stockRecord == null) {
				return true;
			}
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {
				priceEdit.setInputType(InputType.TYPE_NULL);
				priceEdit.setHorizontallyScrolling(false);
				priceEdit.setMaxLines(1);
				PbTradeDetailUtils.hideSoftInputMethod(priceEdit, (Activity) getContext());
				// 弹出自定义键盘
				priceKeyBoard.setChaoYI();
				showKeyBoard();
			}
			return false;
		}

		private void showKeyBoard() {
			if (priceKeyBoard != null) {
				priceKeyBoard.showKeyBoard();
			}
		}

		private String getPriceText() {
			return priceEdit.getText().toString();
		}
		//--------

		@Override
		public void onThemeChanged() {
			priceKeyBoard.onThemeChanged();
		}

		public void updateHQData(PbStockRecord stockRecord) {
			if (miniPankou != null) {
				miniPankou.setHQData(stockRecord);
			}
		}

		//--------确认改价
		private SpannableStringBuilder buildConfirmMessage(String priceString) {
			String part1 = null;
			// Picks the wording by exact text equality with the original price, so "3500" and
			// "3500.0" count as different.
			if (priceString.equals(orderPrice)) {
				part1 = "新挂单价与原委托价同为";
			} else {
				part1 = "将委托单的挂单价改为";
			}
			String msg = part1 + priceString + ", 请确认?\n\n将撤销原委托重新挂单!\n";
			SpannableStringBuilder builder = new SpannableStringBuilder(msg);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_21_6"));
			// The first span colours just the price. The second starts seven characters after the
			// end of the price. With ", 请确认?\n\n" following the price, offset 7 lands on the
			// second newline, so the red runs from there to the end of the message.
			builder.setSpan(blueSpan, part1.length(), part1.length() + priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_21_4"));
			builder.setSpan(redSpan, part1.length() + priceString.length() + 7, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return builder;
		}

		private void showPriceChangeConfirm() {
			// 48 and 49 are the chars '0' and '1'. One is chosen by the order side and passed to
			// the keyboard when it reads the price.
			int direction = isBuy ? 48 : 49;
			String price = priceKeyBoard.getPriceEditContent((char) direction);
			// Captured now, so the dialog callback sends the mode that was in effect when the
			// dialog opened.
			int priceMode = priceKeyBoard.getPriceMode();
			// 判断是否为空
			if (validatePrice(price)) {
				// 弹框提示后不进行之后的操作
				return;
			}
			SpannableStringBuilder builder = buildConfirmMessage(price);
			new PbAlertDialog(getContext()).builder()
					.setTitle("改价提示").setMsg(builder).setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", (view)->onPriceConfirmed(price, priceMode, view))
					.setNegativeButton("取消", (view)-> onPriceCancelled(view))
					.show();
		}

		/**
		 * Passes the original record, not one carrying the new price. The popup itself is not
		 * dismissed here.
		 */
		private void onPriceConfirmed(String price, int priceMode, View view) {
			if (confirmListener != null) {
				confirmListener.onConfirm(wtInfo, price, priceMode);
			}
		}

		private void onPriceCancelled(View view) {
			if (confirmListener != null) {
				confirmListener.onCancel();
			}
		}

		/**
		 * For modes 0, 1 and 2 the text must be non-empty, contain no "--", and differ from the
		 * string form of -999999999. Any other mode only needs non-empty text. Each rejection
		 * shows an alert whose button just closes it.
		 */
		private boolean validatePrice(String price) {
			int priceMode = priceKeyBoard.getPriceMode();
			if (priceMode == 0 || priceMode == 2
					|| priceMode == 1) {
				if (TextUtils.isEmpty(price)
						|| price.contains("--")
						|| price.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
					new PbAlertDialog(getContext()).builder()
							.setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false)
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
					return true;
				}
			} else {
				if (TextUtils.isEmpty(price)) {
					new PbAlertDialog(getContext()).builder()
							.setTitle("提示").setMsg("价格不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
					return true;
				}
			}
			return false;
		}

		/**
		 * Keeps the cursor at the end after every change, including text written by the custom
		 * keyboard.
		 */
		public class TradeTextWatcher implements TextWatcher {
			private EditText editText;

			public TradeTextWatcher(EditText edit, TextView hint) {
				editText = edit;
			}

			@Override
			public void afterTextChanged(Editable s) {
				int selection = editText.getText().length();
				editText.setSelection(selection);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		}
	}
}
