/*
 * Holds a settings screen whose inputs are saved straight into PbPreferenceEngine under the
 * "MySettingConfig" group, using keys that end in "_GJS". initView inflates the layout, finds the
 * widgets, attaches the text watchers and click listeners, and applies theme colours. initData
 * then loads each stored value into its widget and builds the popup adapters, so it must run after
 * initView. Later edits are saved as they happen: text fields on every change, price and countdown
 * rows through popup callbacks, and the confirm toggle through onCheckedChanged. Each four-entry
 * price choice is stored as a mode number plus a separate CHAOYI boolean, and is read back into a
 * single list index.
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow.PopWindowCallBack;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Acts as its own click and checked-change listener, so onClick and onCheckedChanged must tell
 * their sources apart by view id.
 */
public class PbGJSTradeSettingFragment extends PbBaseFragment implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Row order matches the ORDER_PRICE_MODE_*_INDEX constants below and the rows of
	 * mPriceModeAdapter, so a popup row number can index this array directly.
	 */
	public static String[] OrderPriceModeNames = new String[] { "对手价", "最新价", "挂单价", "对手价超一" };
	/**
	 * Fallback for both countdown-time preferences when nothing has been stored yet.
	 */
	public static final int DEFAULT_AUTO_CD_TIME = 10;
	public static final int ORDER_PRICE_MODE_DSJ_INDEX = 0;
	public static final int ORDER_PRICE_MODE_ZXJ_INDEX = 1;
	public static final int ORDER_PRICE_MODE_GDJ_INDEX = 2;
	public static final int ORDER_PRICE_MODE_DSJCY_INDEX = 3;
	/**
	 * Parallel to CDTimesKJFS: popup row i shows CDTimeNamesKJFS[i] and saves CDTimesKJFS[i], e.g.
	 * row 2 saves 10.
	 */
	public static String[] CDTimeNamesKJFS = new String[] { "3秒", "5秒", "10秒", "15秒" };
	public static int[] CDTimesKJFS = new int[] { 3, 5, 10, 15 };
	/**
	 * Compared with the KJFS lists, this one has an extra fifth row that maps to 0 in CDTimesKMKM.
	 * The display code shows "无" for 0 and hides the seconds label.
	 */
	public static String[] CDTimeNamesKMKM = new String[] { "3秒", "5秒", "10秒", "15秒", "无" };
	public static int[] CDTimesKMKM = new int[] { 3, 5, 10, 15, 0};
	private View mView;
	private ToggleButton mConfirmToggle;
	private EditText mOrderCountEdit, mOrderAddNumEdit, mKmkmCountEdit,mChaidanNumEdit;
	private TextView mOrderPriceText, mQuanpingPriceText, mKjfsPriceText, mKmkmPriceText, mKjfsCdTimeText, mKmkmCdTimeText,mKjfsSecondText,mKmkmSecondText;
	/**
	 * Cached list indexes (0–3) for the four price rows. They are loaded in initData and replaced
	 * whenever a popup row is chosen.
	 */
	private int mOrderPriceIndex = 0;
	private int mQuanpingPriceIndex = 0;
	private int mKjfsPriceIndex = 0;
	private int mKmkmPriceIndex = 0;
	/**
	 * Set as a side effect of both the save…PriceMode and get…PriceModeIndex methods, so they
	 * always hold the flag that was last read or written for their row.
	 */
	private boolean mOrderChaoyi = false ;
	private boolean mQuanpingChaoyi = false ;
	private boolean mKjfsChaoyi = false ;
	private boolean mKmkmChaoyi = false ;
	private PbMoreKLinePopWindow mPriceModePopWindow;
	private PbKLinePopWindowAdapter mPriceModeAdapter;
	private PbCDTimePopWindow mKjfsCdTimePopWindow, mKmkmCdTimePopWindow;
	private PbKLinePopWindowAdapter mKjfsCdTimeAdapter, mKmkmCdTimeAdapter;
	/**
	 * Mirrors the stored "Is_XDCDFS_Set_GJS" value. It is set in initData and whenever the toggle
	 * state is committed.
	 */
	private boolean mIsTradeConfirm = true;

	@Override
	public View initView() {
		// Inflated with no parent. initViews and initViewColors both look up child views in mView,
		// so this assignment must come first.
		mView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_gjs_setting_fragment, null);
		initViews();
		initViewColors();
		return mView;
	}

	@Override
	public void initData() {
		super.initData();
		// Defaults to true, so confirmation stays on until the user explicitly turns it off.
		boolean isSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
		mIsTradeConfirm = isSet;

		// The checked-change listener is already attached in initViews. If this call changes the
		// state, it goes through onCheckedChanged like a user tap.
		mConfirmToggle.setChecked(isSet);
		// setText fires the watcher added in initViews, which writes the same count back to
		// preferences.
		mOrderCountEdit.setText(String.valueOf(getDefaultOrderCount()));
		// Puts the cursor at the end of the loaded text, so typing appends to the value.
		mOrderCountEdit.setSelection(mOrderCountEdit.getText().toString().length());

		mOrderAddNumEdit.setText(String.valueOf(getOrderAddNum()));
		mOrderAddNumEdit.setSelection(mOrderAddNumEdit.getText().toString().length());
		mOrderPriceIndex = getOrderPriceModeIndex();
		// getOrderPriceModeIndex can only return 0–3, so this array lookup stays in bounds even if
		// an unknown mode was stored.
		mOrderPriceText.setText(OrderPriceModeNames[mOrderPriceIndex]);
		mQuanpingPriceIndex = getQuanpingPriceModeIndex();
		mQuanpingPriceText.setText(OrderPriceModeNames[mQuanpingPriceIndex]);

		mKjfsPriceIndex = getKjfsPriceModeIndex();
		mKjfsPriceText.setText(OrderPriceModeNames[mKjfsPriceIndex]);
		mKmkmPriceIndex = getKmkmPriceModeIndex();
		mKmkmPriceText.setText(OrderPriceModeNames[mKmkmPriceIndex]);

		mKmkmCountEdit.setText(String.valueOf(getKmkmCount()));
		mKmkmCountEdit.setSelection(mKmkmCountEdit.getText().toString().length());

		// Uses the same rule as updateKjfsCdTimeView: a value of 0 or less is shown as "无" with
		// the seconds label hidden.
		int kjfsZdcdtime = getKjfsCdTime();

		if (kjfsZdcdtime <= 0) {
			mKjfsCdTimeText.setText("无");
			mKjfsSecondText.setVisibility(View.INVISIBLE);
		} else {
			mKjfsCdTimeText.setText(String.valueOf(kjfsZdcdtime));
			mKjfsSecondText.setVisibility(View.VISIBLE);
		}

		int kmkmZdcdTime = getKmkmCdTime();

		if (kmkmZdcdTime <= 0) {
			mKmkmCdTimeText.setText("无");
			mKmkmSecondText.setVisibility(View.INVISIBLE);
		} else {
			mKmkmCdTimeText.setText(String.valueOf(kmkmZdcdTime));
			mKmkmSecondText.setVisibility(View.VISIBLE);
		}

		// Unlike the other count fields, this watcher accepts 0, so a stored 0 loads and is saved
		// again as 0.
		mChaidanNumEdit.setText(String.valueOf(getChaidanNum()));
		mChaidanNumEdit.setSelection(mChaidanNumEdit.getText().toString().length());

		// The popups opened from onClick use these adapters, so they are null until initData has
		// run. The price adapter is shared by all four price rows.
		mPriceModeAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);
		mKjfsCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);
		mKmkmCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);
	}

	/**
	 * Binds the widgets to fields and attaches listeners. The saving logic lives entirely in the
	 * anonymous watchers created here.
	 */
	private void initViews() {

		mConfirmToggle = (ToggleButton) mView.findViewById(R.id.tb_xd_cd_fs_confirm_set_gjs);
		mConfirmToggle.setOnCheckedChangeListener(this);

		mOrderCountEdit = (EditText) mView.findViewById(R.id.et_my_defalut_order_count_set);
		// Saves the default order count on every change and accepts only positive values.
		mOrderCountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Ignoring an empty field lets the user clear it before typing. Nothing is saved,
				// so the previous preference remains.
				if (s.toString().isEmpty()) {
					return;
				}
				// A positive value is saved, 0 opens a warning, and a negative value is neither
				// saved nor warned about.
				int count = PbSTD.StringToInt(s.toString().trim());
				if (count > 0) {
					saveDefaultOrderCount(count);
				}

				// Both dialog buttons do the same thing, and the dialog cannot be dismissed any
				// other way. A parsed 0 therefore always ends with the count reset to 1.
				if (count == 0) {
					new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("输入数值不符合规则,请重新输入").setCancelable(false)
							.setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							saveDefaultOrderCount(1);
							// setText re-enters this watcher with "1", which saves 1 again through
							// the count > 0 branch.
							mOrderCountEdit.setText("1");
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							saveDefaultOrderCount(1);
							mOrderCountEdit.setText("1");
						}
					}).show();
				}

			}
		});

		mOrderAddNumEdit = (EditText) mView.findViewById(R.id.et_my_defalut_order_count_add_num);
		// Same rule as the order-count watcher, applied to the add-number preference.
		mOrderAddNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().isEmpty()) {
					return;
				}
				int count = PbSTD.StringToInt(s.toString().trim());
				if (count > 0) {
					saveOrderAddNum(count);
				}

				// A parsed 0 leads to a dialog, and both of its buttons reset the stored value and
				// the field to 1.
				if (count == 0) {
					new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("输入数值不符合规则,请重新输入").setCancelable(false)
							.setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							saveOrderAddNum(1);
							mOrderAddNumEdit.setText("1");
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							saveOrderAddNum(1);
							mOrderAddNumEdit.setText("1");
						}
					}).show();
				}

			}
		});

		mOrderPriceText = (TextView) mView.findViewById(R.id.tv_my_default_order_price_set);
		mQuanpingPriceText = (TextView) mView.findViewById(R.id.tv_my_default_quanping_price);
		mKjfsPriceText = (TextView) mView.findViewById(R.id.tv_my_default_kjfs_price);
		mKmkmPriceText = (TextView) mView.findViewById(R.id.tv_my_default_kmkm_price);

		// The four price rows share onClick, which branches on view id to choose which index and
		// preference key to update.
		mOrderPriceText.setOnClickListener(this);
		mQuanpingPriceText.setOnClickListener(this);
		mKjfsPriceText.setOnClickListener(this);
		mKmkmPriceText.setOnClickListener(this);

		mKmkmCountEdit = (EditText) mView.findViewById(R.id.et_my_defalut_kmkm_count);
		// Same positive-only rule as the order-count watcher, applied to the KMKM count
		// preference.
		mKmkmCountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().isEmpty()) {
					return;
				}
				int count = PbSTD.StringToInt(s.toString().trim());
				if (count > 0) {
					saveKmkmCount(count);
				}

				// Both buttons of this dialog save 1 and rewrite the field. The rewrite triggers
				// this watcher once more with a valid value.
				if (count == 0) {
					new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("输入数值不符合规则,请重新输入").setCancelable(false)
							.setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							saveKmkmCount(1);
							mKmkmCountEdit.setText("1");
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							saveKmkmCount(1);
							mKmkmCountEdit.setText("1");
						}
					}).show();
				}

			}
		});

		mKjfsCdTimeText = (TextView) mView.findViewById(R.id.tv_my_kjfs_zdcd_time);
		mKmkmCdTimeText = (TextView) mView.findViewById(R.id.tv_my_kmkm_zdcd_time);

		// No cast is needed here because findViewById infers the TextView type from the field.
		mKjfsSecondText =mView.findViewById(R.id.text_second_kjfs);
		mKmkmSecondText =mView.findViewById(R.id.text_second_kmkm);

		// These countdown rows open the PbCDTimePopWindow popups through onClick.
		mKjfsCdTimeText.setOnClickListener(this);
		mKmkmCdTimeText.setOnClickListener(this);

		mChaidanNumEdit = (EditText) mView.findViewById(R.id.et_my_defalut_chaidan_num);
		// Unlike the other watchers, this one has no empty-field check, so every change stores
		// something.
		mChaidanNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Values of 0 or more are saved as they are, and any negative result is saved as
				// 0. The stored number is therefore never below 0.
				int count = PbSTD.StringToInt(s.toString().trim());
				if (count >= 0) {
					saveChaidanNum(count);
				}
				else {
					saveChaidanNum(0);
				}
			}
		});
	}

	/**
	 * Colours the views by resource id using theme colour keys. Row backgrounds use "c_4_15",
	 * separator lines use "c_4_14", row labels use "c_1_6", and the value views use "c_1_7".
	 */
	private void initViewColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_up ,"c_4_14");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_confirm ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_confirm ,"c_1_6");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_confirm ,"c_4_14");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_order ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_order_num ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_order_num ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.et_my_defalut_order_count_set ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_order_num ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_order_num_add ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_order_num_add ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.et_my_defalut_order_count_add_num ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_order_num_add ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_order_price ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_order_price ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_my_default_order_price_set ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_order_price ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_price ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_quanping ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_quanping ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_my_default_quanping_price ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_quanping ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_fanshou ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_fanshou ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_my_default_kjfs_price ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_fanshou ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_kmkm ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_kmkm ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_my_default_kmkm_price ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_kmkm ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_kmkm_num ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_kmkm_num ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.et_my_defalut_kmkm_count ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_kmkm_num ,"c_4_14");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_cd ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_fanshou_cd_time ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_fanshou_cd_time ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_my_kjfs_zdcd_time ,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.text_second_kjfs ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_fanshou_cd_time ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_kmkm_cd_time ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_kmkm_cd_time ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_my_kmkm_zdcd_time ,"c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.text_second_kmkm ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_kmkm_cd_time ,"c_4_14");

		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_gjs_chaidan ,"c_4_15");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_gjs_chaidan ,"c_1_6");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.et_my_defalut_chaidan_num ,"c_1_7");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_gjs_chaidan ,"c_4_14");

	}

	@Override
	public void onClick(View view) {
		// Each branch passes its own row view as the popup anchor, plus a callback that updates
		// only that row's index, text and preference.
		int id = view.getId();
		if (id == R.id.tv_my_default_order_price_set) {
			showPriceModePopup(mOrderPriceText, new PopWindowCallBack() {
				@Override
				public void popwindowdo(int selected) {
					// The selected row number indexes OrderPriceModeNames directly, because
					// mPriceModeAdapter was built from the same array.
					mOrderPriceText.setText(OrderPriceModeNames[selected]);
					mOrderPriceIndex = selected;
					// Saves after updating the field. The save method also overwrites
					// mOrderChaoyi.
					saveOrderPriceMode(mOrderPriceIndex);
				}
			});
		} else if (id == R.id.tv_my_default_quanping_price) {
			showPriceModePopup(mQuanpingPriceText, new PopWindowCallBack() {
				@Override
				public void popwindowdo(int selected) {

					mQuanpingPriceText.setText(OrderPriceModeNames[selected]);
					mQuanpingPriceIndex = selected;
					saveQuanpingPriceMode(mQuanpingPriceIndex);
				}
			});
		} else if (id == R.id.tv_my_default_kjfs_price) {
			showPriceModePopup(mKjfsPriceText, new PopWindowCallBack() {
				@Override
				public void popwindowdo(int selected) {

					mKjfsPriceText.setText(OrderPriceModeNames[selected]);
					mKjfsPriceIndex = selected;
					saveKjfsPriceMode(mKjfsPriceIndex);
				}
			});
		} else if (id == R.id.tv_my_default_kmkm_price) {
			showPriceModePopup(mKmkmPriceText, new PopWindowCallBack() {
				@Override
				public void popwindowdo(int selected) {

					mKmkmPriceText.setText(OrderPriceModeNames[selected]);
					mKmkmPriceIndex = selected;
					saveKmkmPriceMode(mKmkmPriceIndex);
				}
			});
		} else if (id == R.id.tv_my_kjfs_zdcd_time) {
			showKjfsCdTimePopup(mKjfsCdTimeText, new PopWindowCallBack() {
				@Override
				public void popwindowdo(int selected) {
					// The row number chooses the seconds value from CDTimesKJFS. The view is then
					// refreshed from the stored preference, not from the selection.
					saveKjfsCdTime(CDTimesKJFS[selected]);
					updateKjfsCdTimeView();
				}
			});
		} else if (id == R.id.tv_my_kmkm_zdcd_time) {
			showKmkmCdTimePopup(mKmkmCdTimeText, new PopWindowCallBack() {
				@Override
				public void popwindowdo(int selected) {
					// Here row 4 saves 0, which updateKmkmCdTimeView displays as "无".
					saveKmkmCdTime(CDTimesKMKM[selected]);
					updateKmkmCdTimeView();
				}
			});
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the confirm toggle is handled. Turning it on is saved at once, while turning it off
		// must first be confirmed.
		if (buttonView.getId() == R.id.tb_xd_cd_fs_confirm_set_gjs) {
			if (isChecked) {
				mIsTradeConfirm = true;
				PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
				// Updates both the preference and PbLocalDataAccess, so the two stores stay in
				// step.
				PbLocalDataAccess.getInstance().setGJSTradeConfirm(true);
			} else {
				// While this non-cancelable dialog is open, the toggle shows off but the stored
				// value is still true. Nothing is saved until 确认 is tapped.
				new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用").setCancelable(false)
						.setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsTradeConfirm = false;
						PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", false);
						PbLocalDataAccess.getInstance().setGJSTradeConfirm(false);
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turning the toggle back on fires onCheckedChanged with true, which saves
						// true again and restores mIsTradeConfirm.
						mConfirmToggle.setChecked(true);
					}
				}).show();
			}
		}
	}

	/**
	 * Creates a new popup window on each call, anchored to the tapped row. It reuses the single
	 * price adapter and installs the row-specific callback.
	 */
	private void showPriceModePopup(View anchor, PopWindowCallBack popCallBack) {
		mPriceModePopWindow = new PbMoreKLinePopWindow(mActivity, anchor, false);
		mPriceModePopWindow.setContent(mPriceModeAdapter);
		mPriceModePopWindow.setPopWindowCallback(popCallBack);
	}

	/**
	 * Creates a new countdown popup for each tap and shows it right away with the KJFS time list.
	 */
	private void showKjfsCdTimePopup(View anchor, PopWindowCallBack popCallBack) {
		mKjfsCdTimePopWindow = new PbCDTimePopWindow(mActivity, anchor, false);
		mKjfsCdTimePopWindow.setContent(mKjfsCdTimeAdapter);
		mKjfsCdTimePopWindow.setPopWindowCallback(popCallBack);
		mKjfsCdTimePopWindow.showPop(true);
	}

	/**
	 * Same as the KJFS popup but uses the five-row KMKM list, whose last row means 0.
	 */
	private void showKmkmCdTimePopup(View anchor, PopWindowCallBack popCallBack) {
		mKmkmCdTimePopWindow = new PbCDTimePopWindow(mActivity, anchor, false);
		mKmkmCdTimePopWindow.setContent(mKmkmCdTimeAdapter);
		mKmkmCdTimePopWindow.setPopWindowCallback(popCallBack);
		mKmkmCdTimePopWindow.showPop(true);
	}

	/**
	 * Reads the time back from preferences. INVISIBLE hides the seconds label while keeping its
	 * space, so the row layout does not shift.
	 */
	private void updateKjfsCdTimeView() {
		int kjfsZdcdTime = getKjfsCdTime();

		if (kjfsZdcdTime <= 0) {
			mKjfsCdTimeText.setText("无");
			mKjfsSecondText.setVisibility(View.INVISIBLE);
		} else {
			mKjfsCdTimeText.setText(String.valueOf(kjfsZdcdTime));
			mKjfsSecondText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as for KJFS: 0 or less shows "无" and hides mKmkmSecondText. For example, choosing
	 * row 4 stores 0 and shows "无".
	 */
	private void updateKmkmCdTimeView() {
		int kmkmZdcdTime = getKmkmCdTime();

		if (kmkmZdcdTime <= 0) {
			mKmkmCdTimeText.setText("无");
			mKmkmSecondText.setVisibility(View.INVISIBLE);
		} else {
			mKmkmCdTimeText.setText(String.valueOf(kmkmZdcdTime));
			mKmkmSecondText.setVisibility(View.VISIBLE);
		}
	}

	private void saveDefaultOrderCount(int count) {
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_GJS", count);
	}

	private int getDefaultOrderCount() {
		// Returns 1 when nothing is stored, which matches the minimum the text watcher allows.
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
	}

	private void saveOrderAddNum(int count) {
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", count);
	}

	private int getOrderAddNum() {
		// Also defaults to 1, in line with the positive-only rule of its watcher.
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1);
	}

	private void saveKmkmCount(int count) {
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_GJS", count);
	}

	private int getKmkmCount() {
		// Defaults to 1, matching the positive-only rule of the KMKM count watcher.
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_GJS", 1);
	}

	private void saveKjfsCdTime(int time) {
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", time);
	}

	private int getKjfsCdTime() {
		// Returns DEFAULT_AUTO_CD_TIME (10) when nothing is stored, which is also a row in
		// CDTimesKJFS.
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", DEFAULT_AUTO_CD_TIME);
	}

	private void saveKmkmCdTime(int time) {
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", time);
		// Only the KMKM time save also calls PbQuickTradeDialog.initZDCDTimeConfig after writing,
		// so that class reloads its countdown configuration from the new value.
		PbQuickTradeDialog.initZDCDTimeConfig();
	}

	private int getKmkmCdTime() {
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", DEFAULT_AUTO_CD_TIME);
	}

	private void saveChaidanNum(int count) {
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", count);
	}

	private int getChaidanNum() {
		// Defaults to 0, the lowest value the chaidan watcher ever stores.
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
	}

	// Index 3 is stored as price mode 0 with the CHAOYI flag set
	private void saveOrderPriceMode(int selected) {
		// Rows 0–2 map to the same mode number with the flag cleared, and row 3 maps to mode 0
		// with the flag set. Any other value saves mode 0 together with whatever flag value the
		// field already held.
		int priceMode = 0;
		if (0 == selected) {
			priceMode = 0;
			mOrderChaoyi = false;
		} else if (1 == selected) {
			priceMode = 1;
			mOrderChaoyi = false;
		} else if (2 == selected) {
			priceMode = 2;
			mOrderChaoyi = false;
		}
		else if (ORDER_PRICE_MODE_DSJCY_INDEX == selected) {
			priceMode = 0;
			mOrderChaoyi = true;
		}
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_GJS", priceMode);
		PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", mOrderChaoyi);
	}

	/**
	 * Reverses saveOrderPriceMode and refreshes mOrderChaoyi as a side effect. For example, stored
	 * mode 0 with the flag true gives row 3.
	 */
	private int getOrderPriceModeIndex() {
		int selected = 0;
		int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
		mOrderChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
		// The flag is only checked for mode 0, so mode 1 with a leftover true flag still gives row
		// 1. Any stored mode outside 0–2 falls back to row 0.
		if (0 == priceMode ) {
			if(!mOrderChaoyi)
			{
				selected = 0;
			}
			else {
				selected = ORDER_PRICE_MODE_DSJCY_INDEX;
			}
		}
		else if (1 == priceMode) {
			selected = 1;
		}
		else if (2 == priceMode) {
			selected = 2;
		}
		return selected;
	}

	/**
	 * Same row-to-mode mapping as saveOrderPriceMode, stored under the QuanPing mode and CHAOYI
	 * keys.
	 */
	private void saveQuanpingPriceMode(int selected) {
		int priceMode = 0;
		if (0 == selected) {
			priceMode = 0;
			mQuanpingChaoyi = false;
		} else if (1 == selected) {
			priceMode = 1;
			mQuanpingChaoyi = false;
		} else if (2 == selected) {
			priceMode = 2;
			mQuanpingChaoyi = false;
		}
		else if (ORDER_PRICE_MODE_DSJCY_INDEX == selected) {
			priceMode = 0;
			mQuanpingChaoyi = true;
		}
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_GJS", priceMode);
		PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", mQuanpingChaoyi);
	}

	/**
	 * Reverse mapping for the QuanPing row: mode 0 with the flag set gives row 3, and unknown
	 * modes give row 0.
	 */
	private int getQuanpingPriceModeIndex() {
		int selected = 0;
		int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_GJS", 0);
		mQuanpingChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
		if (0 == priceMode ) {
			if(!mQuanpingChaoyi)
			{
				selected = 0;
			}
			else {
				selected = ORDER_PRICE_MODE_DSJCY_INDEX;
			}
		}
		else if (1 == priceMode) {
			selected = 1;
		}
		else if (2 == priceMode) {
			selected = 2;
		}
		return selected;
	}

	/**
	 * Same mapping as the other price rows, stored under the KJFS mode and CHAOYI keys.
	 */
	private void saveKjfsPriceMode(int selected) {
		int priceMode = 0;
		if (0 == selected) {
			priceMode = 0;
			mKjfsChaoyi = false;
		} else if (1 == selected) {
			priceMode = 1;
			mKjfsChaoyi = false;
		} else if (2 == selected) {
			priceMode = 2;
			mKjfsChaoyi = false;
		}
		else if (ORDER_PRICE_MODE_DSJCY_INDEX == selected) {
			priceMode = 0;
			mKjfsChaoyi = true;
		}
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_GJS", priceMode);
		PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", mKjfsChaoyi);
	}

	/**
	 * Reverse mapping for the KJFS row, which also refreshes mKjfsChaoyi. The result is always
	 * 0–3, so it can index OrderPriceModeNames safely.
	 */
	private int getKjfsPriceModeIndex() {
		int selected = 0;
		int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_GJS", 0);
		mKjfsChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
		if (0 == priceMode ) {
			if(!mKjfsChaoyi)
			{
				selected = 0;
			}
			else {
				selected = ORDER_PRICE_MODE_DSJCY_INDEX;
			}
		}
		else if (1 == priceMode) {
			selected = 1;
		}
		else if (2 == priceMode) {
			selected = 2;
		}
		return selected;
	}

	/**
	 * Same mapping as the other price rows, stored under the KMKM mode and CHAOYI keys.
	 */
	private void saveKmkmPriceMode(int selected) {
		int priceMode = 0;
		if (0 == selected) {
			priceMode = 0;
			mKmkmChaoyi = false;
		} else if (1 == selected) {
			priceMode = 1;
			mKmkmChaoyi = false;
		} else if (2 == selected) {
			priceMode = 2;
			mKmkmChaoyi = false;
		}
		else if (ORDER_PRICE_MODE_DSJCY_INDEX == selected) {
			priceMode = 0;
			mKmkmChaoyi = true;
		}
		PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_GJS", priceMode);
		PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", mKmkmChaoyi);
	}

	/**
	 * Reverse mapping for the KMKM row: mode 0 uses the flag to choose between row 0 and row 3,
	 * and modes 1 and 2 map straight to rows 1 and 2.
	 */
	private int getKmkmPriceModeIndex() {
		int selected = 0;
		int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_GJS", 0);
		mKmkmChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", false);
		if (0 == priceMode ) {
			if(!mKmkmChaoyi)
			{
				selected = 0;
			}
			else {
				selected = ORDER_PRICE_MODE_DSJCY_INDEX;
			}
		}
		else if (1 == priceMode) {
			selected = 1;
		}
		else if (2 == priceMode) {
			selected = 2;
		}
		return selected;
	}
}
