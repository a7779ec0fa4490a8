/*
 * Drives a registration screen that fetches a picture captcha, requests an SMS code and then posts
 * the sign-up form. Every network callback posts a numbered Message to mHandler, which does the UI
 * work and drops messages once isActive is false. A 60-second countdown locks the SMS button while
 * a code is pending. If sending fails, the handler cancels the countdown and re-enables the
 * button. On create the screen also reads the network location provider's last fix and asks for
 * updates, and onDestroy removes them.
 */
package com.welbevo.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.bean.mine.PicCodeBean;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.OpenUtil;
import com.welbevo.app.util.SPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "sywg";
	private EditText mPhone, mTpCode, mPwd, mCPwd, mCode;
	private TextView mCodeBtn, mBtn;
	private MyCountDownTimer mTimer;
	private boolean isCodeTimeOut = false;

	private CheckBox cb_agree_xieyi;
	private ImageView mPicCodeBtn;
	/**
	 * mTpCodeText keeps the captcha text sent with the latest SMS request so it can't be reused.
	 * mPicCode holds the Base64 image string from the captcha response.
	 */
	private String mTpCodeText = "", mPicCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		mBarTitle = "注册";
		findId();
		init();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 检查是否有网络定位功能
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(this, "请打开网络或GPS定位功能!", Toast.LENGTH_LONG).show();
			return;
		}

		// getLastKnownLocation and requestLocationUpdates throw SecurityException without location
		// permission. It is caught so the form still works without a location.
		try {

			// 获得最新的定位信息
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Log.d(TAG, "onCreate.location = " + location);
			updateView(location);
			// 设置监听器，最小更新间隔3秒或最小位移5米
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 5, locationListener);
		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}

	private void init() {
		// Runs 60000 ms in total and ticks every 1000 ms, so the button label counts down about
		// sixty seconds in one-second steps.
		mTimer = new MyCountDownTimer(60000L, 1000);
	}

	private void findId() {
		mPhone = (EditText) findViewById(R.id.phone);
		mTpCode = (EditText) findViewById(R.id.tp_code);
		mCodeBtn = (TextView) findViewById(R.id.code_btn);
		mPwd = (EditText) findViewById(R.id.pwd);
		mCPwd = (EditText) findViewById(R.id.cpwd);
		mBtn = (TextView) findViewById(R.id.btn);
		mCode = (EditText) findViewById(R.id.code);
		cb_agree_xieyi = (CheckBox) findViewById(R.id.cb_agree_xieyi);
		mPicCodeBtn = (ImageView) findViewById(R.id.pic_code);
		findViewById(R.id.tv_privacy_agree).setOnClickListener(this);
		findViewById(R.id.tv_app_agree).setOnClickListener(this);

		// This watcher and the captcha watcher share one rule: the SMS button is enabled only when
		// isPhoneNumber accepts the phone field and is4Number accepts the captcha field. Watching
		// both fields recomputes the state whichever one changes.
		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				boolean isPhone = AndroidUtil.isPhoneNumber(s.toString());
				boolean isFourCode = !TextUtils.isEmpty(mTpCode.getText().toString()) && AndroidUtil.is4Number(mTpCode.getText().toString());
				if (isPhone && isFourCode) {
					mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);

					mCodeBtn.setEnabled(true);
				} else {
					mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);

					mCodeBtn.setEnabled(false);
				}
			}
		});

		mTpCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				boolean isPhone = AndroidUtil.isPhoneNumber(mPhone.getText().toString());
				boolean isFourCode = !TextUtils.isEmpty(s.toString()) && AndroidUtil.is4Number(s.toString());
				if (isPhone && isFourCode) {
					mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);

					mCodeBtn.setEnabled(true);
				} else {
					mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
					mCodeBtn.setEnabled(false);
				}
			}

		});

		mCodeBtn.setOnClickListener(this);
		mBtn.setOnClickListener(this);
		mPicCodeBtn.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		// Loads the first captcha image once the views are bound. The image arrives through
		// message 4.
		senderPicCodeData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.code_btn) {

			// Refuses to send again with the captcha text used last time. For example, after a
			// send with "1234", a second press with "1234" still typed ends up here. A new image
			// is fetched unless a request is already in flight, and the user is asked to type it.
			// On the first send mTpCodeText is "", and the button stays disabled until four digits
			// are typed, so this branch can't block it.
			if (mTpCodeText.equals(mTpCode.getText().toString())) {
				if (!isSendingPicCode) {
					senderPicCodeData();
				}
				AndroidUtil.sendToast(mActivity, "请重新输入图形验证码");
				return;
			}
			// The text is stored before the timer starts and the request goes out, so a fast
			// repeat press with the same text is already caught.
			mTpCodeText = mTpCode.getText().toString();
			// Starting the timer locks the button at once. Message 1 undoes this if the request
			// fails.
			mTimer.start();
			senderCodeData(mPhone.getText().toString(), mTpCode.getText().toString());

		} else if (v.getId() == R.id.btn) {
			// The checks run in order, and the first one that fails shows its toast and stops. The
			// password must equal the confirmation, have at least 8 characters, and be rejected by
			// both isNumeric and isChar.
			if (!cb_agree_xieyi.isChecked()) {
				AndroidUtil.sendToast(mActivity, "请先阅读并勾选隐私政策和用户协议");
				return;
			}

			if (TextUtils.isEmpty(mPhone.getText().toString())) {
				AndroidUtil.sendToast(mActivity, "请输入手机号");
				return;
			}

			if (TextUtils.isEmpty(mCode.getText().toString())) {
				AndroidUtil.sendToast(mActivity, "请输入短信验证码");
				return;
			}

			if (TextUtils.isEmpty(mPwd.getText().toString())) {
				AndroidUtil.sendToast(mActivity, "请输入登录密码");
				return;
			}
			if (TextUtils.isEmpty(mCPwd.getText().toString())) {
				AndroidUtil.sendToast(mActivity, "请输入登录密码");
				return;
			}

			if (!mPwd.getText().toString().equals(mCPwd.getText().toString())) {
				AndroidUtil.sendToast(mActivity, "两次输入密码不一致");
				return;
			}
			if (mPwd.getText().toString().length() < 8) {
				AndroidUtil.sendToast(mActivity, "输入密码至少8位");
				return;
			}
			if (AndroidUtil.isNumeric(mPwd.getText().toString()) || AndroidUtil.isChar(mPwd.getText().toString())) {
				AndroidUtil.sendToast(mActivity, "密码格式不对");
				return;
			}

			// Header fields from getHeader2 go in first, then the form fields. regFrom is fixed at
			// "1", and regAddress is read from the preference key "postion", defaulting to "".
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.putAll(AndroidUtil.getHeader2(mActivity));
			map.put("mobile", mPhone.getText().toString());
			map.put("regFrom", "1");
			map.put("generateCode", mCode.getText().toString());
			map.put("loginPwdOne", mPwd.getText().toString());
			map.put("loginPwdTwo", mCPwd.getText().toString());
			map.put("regAddress", SPUtil.getString(mActivity, "postion", ""));

			// The dialog is shown before the call, and every register callback path dismisses it.
			showDialog();
			senderRegisterData(map);
		} else if (v.getId() == R.id.pic_code) {
			if (!isSendingPicCode) {
				senderPicCodeData();
			}

		} else if (v.getId() == R.id.back) {
			finish();
		}  else if (v.getId() == R.id.tv_privacy_agree) {
			OpenUtil.openNativeH5(RegisterActivity.this, "https://www.company.example/upload/clause_fz.html", "0");
		}else if (v.getId() == R.id.tv_app_agree) {
			OpenUtil.openNativeH5(RegisterActivity.this, "https://www.company.example/upload/useragreement_fz.html", "0");
		}
	}

	/**
	 * True while a captcha request is in flight and cleared in both callbacks. Taps on the image
	 * therefore don't stack requests.
	 */
	private boolean isSendingPicCode;

	public void senderPicCodeData() {
		isSendingPicCode = true;
		// Issues a GET with the header map. When mErrorNo is 100000 and the body is non-empty, it
		// parses a PicCodeBean and hands the image string to the handler through message 4, so
		// only the handler touches the ImageView.
		HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_graphic_code"), null, AndroidUtil.getHeader2(mActivity), new SywgHttpCallback(mActivity) {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				super.onResponse(call, response);
				// Cleared on any response, whatever its result, so a later tap can fetch again.
				isSendingPicCode = false;
				if (mErrorNo == 100000) {
					if (!TextUtils.isEmpty(mResponse)) {
						PicCodeBean bean = JSON.parseObject(mResponse, PicCodeBean.class);
						if (bean != null) {
							mPicCode = bean.getGraphicCodePath();
							mHandler.sendEmptyMessage(4);
						}

					}

				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				super.onFailure(call, t);
				isSendingPicCode = false;

			}

		});
	}

	public void senderCodeData(String phone, String code) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(AndroidUtil.getHeader2(mActivity));
		map.put("mobile", phone);
		map.put("graphicCode", code);
		// On a response whose mErrorNo isn't 100000, message 1 shows the error and resets the
		// timer. The captcha field is cleared, which runs its watcher, and a fresh image is
		// requested. A transport failure also sends message 1, carrying the exception's message.
		HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "send_registe_generate_code"), null, map, new SywgHttpCallback(mActivity) {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				super.onResponse(call, response);
				Log.e("====1====", mErrorNo + "");
				Log.e("====2====", mErrorMsg);
				if (mErrorNo != 100000) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mErrorMsg;
					mHandler.sendMessage(msg);
					mTpCode.setText("");
					senderPicCodeData();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				super.onFailure(call, t);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = t.getMessage();
				mHandler.sendMessage(msg);

			}

		});
	}

	public void senderRegisterData(HashMap<String, Object> map) {

		// mErrorNo 100000 leads to message 2. Any other code sends message 0 with the server text,
		// clears the captcha field and fetches a new image. A transport failure sends message 0
		// with the exception's message.
		HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "register"), null, map, new SywgHttpCallback(mActivity) {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				super.onResponse(call, response);

				if (mErrorNo == 100000) {
					mHandler.sendEmptyMessage(2);

				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = mErrorMsg;
					mHandler.sendMessage(msg);
					mTpCode.setText("");
					senderPicCodeData();
				}
				mActivity.dismissDialog();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				super.onFailure(call, t);
				mActivity.dismissDialog();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = t.getMessage();
				mHandler.sendMessage(msg);
			}

		});
	}

	/**
	 * Message codes are: 0 for an error toast, 1 for an error toast plus a countdown reset, 2 for
	 * registration success, 3 to close the screen, and 4 to show the captcha image.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Stops late network replies from toasting or touching views after the screen is no
			// longer active.
			if (!isActive) {
				return;
			}
			switch (msg.what) {
				case 0:
					AndroidUtil.sendToast(mActivity, String.valueOf(msg.obj));
					break;
				case 1:
					AndroidUtil.sendToast(mActivity, String.valueOf(msg.obj));
					// CountDownTimer.cancel does not call onFinish. It is called directly here to
					// restore the label and re-enable the button right away.
					mTimer.cancel();
					mTimer.onFinish();
					break;
				case 2:
					AndroidUtil.sendToast(mActivity, "注册成功");
					// The 1000 ms delay gives the success toast time to show before message 3
					// closes the screen.
					mHandler.sendEmptyMessageDelayed(3, 1000);
					break;
				case 3:

					finish();
					break;
				case 4:
					if (!TextUtils.isEmpty(mPicCode)) {
						// BitmapFactory.decodeByteArray returns null for bytes it can't decode,
						// and setImageBitmap(null) then leaves the view empty.
						byte[] decodedData = Base64.decode(mPicCode, Base64.DEFAULT);
						if (decodedData != null && decodedData.length > 0) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
							mPicCodeBtn.setImageBitmap(bitmap);

						}

					}
					break;
			}
		}
	};

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mCodeBtn.setText("获取验证码");
			mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);
			mCodeBtn.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 45600 ms remaining shows 45.
			mCodeBtn.setText("重新发送" + String.valueOf(millisUntilFinished / 1000) + "秒");
			mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
			mCodeBtn.setEnabled(false);
		}

	}

	private LocationManager locationManager;
	/**
	 * Each new fix and each newly enabled provider leads to a new updateView call.
	 */
	private LocationListener locationListener = new LocationListener() {

		/**
		 * 位置发生改变后调用
		 */
		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "onProviderDisabled.location = " + location);
			updateView(location);
		}

		/**
		 * provider 的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "onStatusChanged() called with " + "provider = [" + provider + "], status = [" + status + "], extras = [" + extras + "]");
			switch (status) {
				case LocationProvider.AVAILABLE:
					Log.i(TAG, "AVAILABLE");
					break;
				case LocationProvider.OUT_OF_SERVICE:
					Log.i(TAG, "OUT_OF_SERVICE");
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					Log.i(TAG, "TEMPORARILY_UNAVAILABLE");
					break;
			}
		}

		/**
		 * provider 被enable时触发此函数，比如GPS被打开
		 */
		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "onProviderEnabled() called with " + "provider = [" + provider + "]");
			try {
				// Reads the last fix of the provider that was just enabled, which may not be the
				// network provider.
				Location location = locationManager.getLastKnownLocation(provider);
				Log.d(TAG, "onProviderDisabled.location = " + location);
				updateView(location);
			} catch (SecurityException e) {

			}
		}

		/**
		 * provider 被disable时触发此函数，比如GPS被关闭
		 */
		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled() called with " + "provider = [" + provider + "]");
		}
	};

	/**
	 * 根据Location更新界面
	 * 
	 * @param location
	 */
	private void updateView(Location location) {
		// Does a reverse geocode into at most one address. The last known location can be null,
		// and then no lookup is made.
		Geocoder gc = new Geocoder(this, Locale.getDefault());
		Log.d(TAG, "updateView.location = " + location);

		if (location != null) {
			List<Address> addresses;

			try {
				// getFromLocation may perform network I/O. Its IOException is caught and logged.
				addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				Log.e(TAG, "updateView.addresses = " + addresses);
				if (addresses.size() > 0) {
					String prontince = "", city = "";
					String adminArea = addresses.get(0).getAdminArea(), locality = addresses.get(0).getLocality();
					// Math.min keeps substring in range for short names. "Guangdong" becomes "Gu",
					// a one-character name is kept whole, and a null name becomes "".
					prontince += adminArea == null ? "" : adminArea.substring(0, Math.min(2, adminArea.length()));
					city += locality == null ? "" : locality.substring(0, Math.min(2, locality.length()));

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching views after destroy. removeUpdates then detaches
		// the listener, and a SecurityException from it is ignored.
		mTimer.cancel();
		mTimer = null;
		try {
			locationManager.removeUpdates(locationListener);
		} catch (SecurityException e) {

		}
	}


}
