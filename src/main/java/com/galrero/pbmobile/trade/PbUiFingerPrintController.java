/*
 * Stores per-account fingerprint login tokens in preference storage and runs the post-login prompt
 * that offers to bind one. Tokens are written encrypted under the NewFingerPrintLoginAccount group
 * keyed by account, while the FingerPrintLoginAccount group is still read and cleared.
 * noticeFingerPrintBinding makes three checks in order (an existing token, a cancel flag and a
 * per-day shown flag) before showBindTip marks the day and opens the dialog. The read checks look
 * at both getAccountKey and getAccountKeyCompat of the current user, so data saved under either
 * key form counts.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbFingerPrintAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.encryption.PbEncryption;

import java.util.Calendar;

public class PbUiFingerPrintController {
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still get one
	 * object.
	 */
	private static PbUiFingerPrintController instance;
	public Context appContext;
	/**
	 * Kept in a field so the button listeners can read its checkbox; each showBindTip call
	 * replaces it with a new dialog.
	 */
	PbFingerPrintAlertDialog fingerPrintDialog;

	public static synchronized PbUiFingerPrintController getInstance() {
		if (instance == null) {
			instance = new PbUiFingerPrintController();
		}
		return instance;
	}

	private PbUiFingerPrintController() {
		appContext = PbGlobalData.getInstance().getContext();
	}

	/**
	 * Encrypts the token before storing it in the new group, then deletes the
	 * FingerPrintLoginAccount entry for the same user. Without that delete,
	 * getPasswordTokenFromLocal would prefer the older value over the one just saved.
	 */
	public void savePasswordTokenToLocal(String user, String ts) {
		String encrypt = new PbEncryption(PbGlobalData.getInstance().getContext()).encrypt(ts);
		PbPreferenceEngine.getInstance().saveString("NewFingerPrintLoginAccount", user, encrypt);
		PbPreferenceEngine.getInstance().removeKey("FingerPrintLoginAccount", user);
	}

	public String getPasswordTokenFromLocal(String user) {
		// An empty or null user yields an empty token, which the callers here read as not bound.
		if (TextUtils.isEmpty(user)) {
			return "";
		}
		String psNew = PbPreferenceEngine.getInstance().getString("NewFingerPrintLoginAccount", user, "");
		String psOld = PbPreferenceEngine.getInstance().getString("FingerPrintLoginAccount", user, "");

		// A non-empty FingerPrintLoginAccount value wins and is returned as stored. The new value
		// is decrypted only when that entry is empty, and with neither present the result is
		// empty.
		String ts = "";
		if (!TextUtils.isEmpty(psOld)) {
			ts = psOld;
		} else if (!TextUtils.isEmpty(psNew)) {
			ts = new PbEncryption(PbGlobalData.getInstance().getContext()).decrypted(psNew);
		}

		return ts;
	}
	
	public void removePasswordTokenFromLocal(String user) {
		if (TextUtils.isEmpty(user)) {
			return;
		}
		// Clears both groups, so neither entry can be read back afterwards.
		PbPreferenceEngine.getInstance().removeKey("NewFingerPrintLoginAccount", user);
		PbPreferenceEngine.getInstance().removeKey("FingerPrintLoginAccount", user);
	}

	/**
	 * 登录后提示绑定指纹功能
	 */
	public void noticeFingerPrintBinding() {
		if (hasAlreadyBindFingerPrint()) {
			//已绑定指纹
			return;
		}

		if(hasCancelledFingerPrint()) {
			//已取消提示指纹绑定
			return;
		}

		if (hasShownTipToday()) {
			//当日已提示过
			return;
		}
		showBindTip();
	}

	/****************************************************************************
	 * 指纹绑定相关逻辑
	 **/
	/**
	 * 本地是否存有指纹信息
	 */
	public boolean hasAlreadyBindFingerPrint() {
		PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
		if (curUser == null) {
			return false;
		}
		// A token under either key form counts as bound.
		String psKey = getPasswordTokenFromLocal(curUser.getAccountKey());
		String psKeyOld = getPasswordTokenFromLocal(curUser.getAccountKeyCompat());
		return !TextUtils.isEmpty(psKey) || !TextUtils.isEmpty(psKeyOld);
	}

	/**
	 * 本地是否存有指定userKey指纹信息
	 */
	public boolean hasBind(String userKey) {
		String psKey = getPasswordTokenFromLocal(userKey);
		return !TextUtils.isEmpty(psKey);
	}

	/**
	 * 取消绑定当前账户指纹信息
	 */
	public void unBindCurrentAccountFingerPrint() {
		PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
		if (curUser == null) {
			return;
		}
		// Clears both key forms; unBindFingerPrint skips a form that is empty.
		unBindFingerPrint(curUser.getAccountKey());
		unBindFingerPrint(curUser.getAccountKeyCompat());
	}

	/**
	 * 取消绑定指定账户指纹信息
	 */
	public void unBindFingerPrint(String userKey) {
		if (TextUtils.isEmpty(userKey)) {
			return;
		}
		removePasswordTokenFromLocal(userKey);
	}

	/**
	 * 是否取消提示指纹绑定
	 */
	private boolean hasCancelledFingerPrint() {
		PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
		if (curUser == null) {
			return false;
		}
		// Makes four lookups, the _cancel flag for each key form in each group, and any true one
		// suppresses the prompt.
		return PbPreferenceEngine.getInstance().getBoolean(
				"NewFingerPrintLoginAccount",
				getCancelKey(curUser.getAccountKey()), false)
				|| PbPreferenceEngine.getInstance().getBoolean(
				"NewFingerPrintLoginAccount",
				getCancelKey(curUser.getAccountKeyCompat()), false)
                || PbPreferenceEngine.getInstance().getBoolean(
                "FingerPrintLoginAccount",
                getCancelKey(curUser.getAccountKey()), false)
                || PbPreferenceEngine.getInstance().getBoolean(
                "FingerPrintLoginAccount",
                getCancelKey(curUser.getAccountKeyCompat()), false);
    }

	/**
	 * 标记已经取消提示指纹绑定
	 */
	private void markFingerPrintCancelled() {
		PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
		if (curUser == null) {
			return;
		}
		// The flag is written only in the new group under getAccountKey, and the older flags for
		// both key forms are removed.
		PbPreferenceEngine.getInstance()
				.saveBoolean("NewFingerPrintLoginAccount",
						getCancelKey(curUser.getAccountKey()), true);
		PbPreferenceEngine.getInstance()
                .removeKey("FingerPrintLoginAccount",
                        getCancelKey(curUser.getAccountKey()));
        PbPreferenceEngine.getInstance()
                .removeKey("FingerPrintLoginAccount",
                        getCancelKey(curUser.getAccountKeyCompat()));
	}

	/**
	 * 获取取消提示标记key
	 */
	private String getCancelKey(String userKey) {
		// For userKey u1 this gives u1_cancel.
		return userKey + "_cancel";
	}

	/**
	 * 当日是否已显示过提示
	 */
	private boolean hasShownTipToday() {
		PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
		if (curUser == null) {
			return false;
		}
		return  PbPreferenceEngine.getInstance().getBoolean(
				"NewFingerPrintLoginAccount",
				getShowTipKey(curUser.getAccountKey()), false)
				|| PbPreferenceEngine.getInstance().getBoolean(
				"NewFingerPrintLoginAccount",
				getShowTipKey(curUser.getAccountKeyCompat()), false)
                || PbPreferenceEngine.getInstance().getBoolean(
                "FingerPrintLoginAccount",
                getShowTipKey(curUser.getAccountKey()), false)
                || PbPreferenceEngine.getInstance().getBoolean(
                "FingerPrintLoginAccount",
                getShowTipKey(curUser.getAccountKeyCompat()), false);
	}

	/**
	 * 标记当日已显示提示
	 */
	private void markTipShownToday() {
		PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
		if (curUser == null) {
			return;
		}
		PbPreferenceEngine.getInstance()
				.saveBoolean("NewFingerPrintLoginAccount",
						getShowTipKey(curUser.getAccountKey()), true);
		PbPreferenceEngine.getInstance()
                .removeKey("FingerPrintLoginAccount",
                        getShowTipKey(curUser.getAccountKey()));
        PbPreferenceEngine.getInstance()
                .removeKey("FingerPrintLoginAccount",
                        getShowTipKey(curUser.getAccountKeyCompat()));
    }

	/**
	 * 获取当日显示提示标记key
	 */
	private String getShowTipKey(String userKey) {
		// Builds a key that changes each calendar day in the device's default time zone.
		// Calendar.MONTH counts from 0, hence the +1, and month and day are zero-padded to two
		// digits. For userKey u1, month 3 and day 5, the key is u1_show_ followed by the year and
		// 0305, so the previous day's flag no longer matches.
		Calendar currentDate = Calendar.getInstance(); // 当前日期
		int year = currentDate.get(Calendar.YEAR);
		int month = currentDate.get(Calendar.MONTH) + 1; // 当前月
		String monthStr = month < 10 ? ("0" + month) : ("" + month);
		int day = currentDate.get(Calendar.DAY_OF_MONTH);
		String dayStr = day < 10 ? ("0" + day) : ("" + day);
		return userKey + "_show_" + String.format("%d%s%s", year, monthStr, dayStr);
	}

	public void showBindTip() {
		final PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
		// Returns without marking anything when no user is set or bNodeSupportFingerPrint is
		// false, so a later call can still show the tip.
		if (curUser == null
				|| curUser.bNodeSupportFingerPrint == false) {
			return;
		}
		// Marked before the dialog is built, so the tip counts as shown for the day whichever
		// button is pressed.
		markTipShownToday();

		final Activity activity = PbActivityStack.getInstance().currentActivity();

		fingerPrintDialog = new PbFingerPrintAlertDialog(activity).builder();
		// Neither the back key nor an outside touch closes the dialog, so one of the two buttons
		// must be used.
		fingerPrintDialog.setCancelable(false).setCanceledOnTouchOutside(false)
		.setNegativeButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel flag is recorded only when the checkbox is ticked; otherwise the tip
				// can return on another day.
				if (fingerPrintDialog.getCheckBoxChecked()) {
					markFingerPrintCancelled();
				}
			}
		}).setPositiveButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fingerPrintDialog.getCheckBoxChecked()) {
					markFingerPrintCancelled();
				}
				// Opens PbFingerPrintOpenupActivity from the top activity whether or not the box
				// was ticked.
				activity.startActivity(new Intent(activity, PbFingerPrintOpenupActivity.class));
			}
		})
		.setCheckBox(false, "");
		fingerPrintDialog.show();
	}

}
