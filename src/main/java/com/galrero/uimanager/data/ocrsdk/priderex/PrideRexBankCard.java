/*
 * Runs bank card recognition through the Priderex auth SDK and reports the outcome to a Handler.
 * startBankCard opens the SDK's capture screen with request code 500, and the hosting activity
 * forwards its result to the static onActivityResult. That method loads the saved image into bytes
 * on a new thread, then passes them to verfyBankCard on the UI thread. The bytes go to the shared
 * sdk set up by PrideRexBase, and either handleBankCardResult or the null branch sends a
 * MSG_RESULT bundle tagged with BANK_CARD_FUNCNO.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.ocrsdk.Utils;

import net.minidev.json.JSONObject;

public class PrideRexBankCard extends PrideRexBase {
    private static final String TAG = "PrideRexBankCard";

    public PrideRexBankCard(Handler activityHandler, Activity activity) {
        super(activityHandler, activity);
    }

    public void startBankCard() {
        Intent intent = PriderexAuthSDK.getInstance().createBankCardOCRIntent(activity);
        // When the SDK returns no intent, nothing starts and no result message is ever sent.
        if (intent != null) {
            activity.startActivityForResult(intent, 500);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, final Handler handler, final Activity activity) {
        // Other request codes and cancelled captures are ignored without sending any message.
        if (500 == requestCode && resultCode == Activity.RESULT_OK) {
            final String imagePath = data.getStringExtra("imagePath");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reading and converting the image runs off the UI thread; only the
                    // recognition call is started back on it.
                    final byte[] bitmapByte = SDKUtil.Bitmap2Bytes(ImgUtil.getBitmapByPath(imagePath));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verfyBankCard(activity, handler, bitmapByte);
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * 识别银行卡
     */
    public static void verfyBankCard(Activity activity, Handler handler, byte[] result) {
        PbLog.d(TAG, "verfyBankCard: null？" + (result == null));
        if (result != null) {
            // sdk stays null unless the static setup in PrideRexBase succeeded, so this call
            // depends on isEnabled being true.
            sdk.recognizeBankCard(result, (info, code, message) -> {
                handleBankCardResult(result, handler, activity, info, code, message);
            });
        } else {
            showToast(activity, "银行卡照片识别失败");

            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", Const.BANK_CARD_FUNCNO);
            bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_USER_RETURNED);
            bundle.putString(Const.KEY_ERRORMSG, "银行卡照片数据为空");

            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
        }
    }

    /**
     * 银行卡识别结果
     */
    private static void handleBankCardResult(byte[] result, Handler handler, Activity activity, BankCardOCRInfo bankCardOCRInfo, int code, final String message) {
        // Code 0 means success. The data field is JSON text prefixed with "___jsonObject:",
        // carrying bank name, card number, card type and the image as unwrapped Base64.
        if (code == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", Const.BANK_CARD_FUNCNO);
            bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_OK);

            net.minidev.json.JSONObject jb = new net.minidev.json.JSONObject();

            jb.put("bankname", bankCardOCRInfo.getBankName());
            jb.put("cardno", bankCardOCRInfo.getCardNo());
            jb.put("cardtype", bankCardOCRInfo.getCardType());
            jb.put("returnImg", Base64.encodeToString(result, Base64.NO_WRAP));

            bundle.putString(Const.KEY_DATA, "___jsonObject:" + jb.toJSONString());
            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);

        } else {
            // Failures report ERRCODE_USER_RETURNED with the SDK message and code; for example,
            // message "X" with code 3 gives "X[3]". The image is still returned in the data field.
            showToast(activity, message);

            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", Const.BANK_CARD_FUNCNO);
            bundle.putString(Const.KEY_ERRORCODE, Const.ERRCODE_USER_RETURNED);
            bundle.putString(Const.KEY_ERRORMSG, message + "[" + code + "]");

            net.minidev.json.JSONObject jb = new net.minidev.json.JSONObject();
            jb.put("returnImg", Base64.encodeToString(result, Base64.NO_WRAP));
            bundle.putString(Const.KEY_DATA, "___jsonObject:" + jb.toJSONString());
            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
        }
    }


    /**
     * Posts to the UI thread so it can be called from whichever thread delivers the recognition
     * callback.
     */
    private static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
