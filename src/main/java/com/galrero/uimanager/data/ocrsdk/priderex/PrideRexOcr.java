/*
 * Launches the ID-card OCR and ID-card capture activities registered through the static setters,
 * and turns their results into messages for the H5 page. Results come back through the static
 * onActivityResult, which routes by request code: plain OCR, a single card side, or verification.
 * Capturing a side returns that side's image. Once both front and back images are held in the
 * SDK's static fields, capture automatically starts the verification activity. Outcomes go to the
 * handler as MSG_RESULT bundles with a function number, an error code and, on success, JSON text
 * after the ___jsonObject: marker.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.ocrsdk.Utils;

import net.minidev.json.JSONObject;

public class PrideRexOcr extends PrideRexBase
{

    public PrideRexOcr(Handler h5Handler, Activity activityH5)
    {
        super(h5Handler, activityH5);
    }

    /**
     * Activity classes are held statically, so one registration applies to every instance. Until a
     * class is set, the matching start method does nothing.
     */
    static private Class<Activity> ocrActivityClass;
    static private Class<Activity> idCardActivityClass;

    public static void setOcrActivity(Class clazz)
    {
        ocrActivityClass = clazz;
    }

    public static void setOCRIDAccess(Class clazz)
    {
        idCardActivityClass = clazz;
    }

    public void startOcr()
    {
        if(ocrActivityClass == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this.activity, ocrActivityClass);
        // The result arrives in onActivityResult under REQUEST_OCRID_CODE.
        this.activity.startActivityForResult(intent, Const.REQUEST_OCRID_CODE);
    }

    public void getIdCardData(String cardType)
    {
        if(idCardActivityClass == null)
        {
            return;
        }

        // sendIdCardImage later reads a cardType extra from the result Intent to decide which
        // side's image to return.
        Intent intent = new Intent();
        intent.putExtra("cardType",cardType); //0：代表背面，1：代表正面
        intent.setClass(this.activity, idCardActivityClass);
        this.activity.startActivityForResult(intent,Const.REQUEST_OCRID_DATA_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity)
    {
        // Without a handler there is nowhere to deliver results, so every request code is dropped.
        if(handler == null)
        {
            return;
        }

        if(requestCode != Const.REQUEST_OCRID_CODE && requestCode != Const.REQUEST_OCRID_DATA_CODE && requestCode != Const.REUEST_IDCARD_VERIFY_CODE)
        {
            return;
        }

        //检测
        if(requestCode == Const.REQUEST_OCRID_CODE)
        {
            // Error codes here: -100000 means the activity did not return RESULT_OK. -100001 means
            // it returned OK but with no data, or with no name or card id.
            if(resultCode != Activity.RESULT_OK)
            {
                // Delivery runs on the shared worker pool, not on the thread that received the
                // activity result.
                PrideRexBase.workingPool.execute(() -> {
                    sendOcrFailed(handler);
                });
                return;
            }

            if(data == null)
            {
                PrideRexBase.workingPool.execute(() -> {
                    sendOcrEmptyResult(handler);
                });

                return;
            }

            PrideRexBase.workingPool.execute(() -> {
                sendOcrResult(data, handler);
            });
        }else if (requestCode == Const.REQUEST_OCRID_DATA_CODE)
        {
            // A capture result other than RESULT_OK sends nothing to H5 for this request code.
            if(resultCode == Activity.RESULT_OK)
            {
                if(data != null) {
                    workingPool.execute(() -> {
                        sendIdCardImage(data, handler, activity);
                    });
                }else {
                    PrideRexBase.workingPool.execute(() -> {
                        sendIdCardFailed(handler);
                    });
                }
                return;
            }
        }else if(requestCode == Const.REUEST_IDCARD_VERIFY_CODE)
        {
            if(resultCode != Activity.RESULT_OK || data == null)
            {
                PrideRexBase.workingPool.execute(() -> {
                    sendVerifyFailed(handler);
                });
                return;
            }

            //图片验证完成
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", Const.IDOCR_RESULT_H5_FUNCNO);
            String name = data.getStringExtra("name");
            String cardId = data.getStringExtra("cardId");
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(cardId))
            {
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
                return;
            }

            // Success is marked with an empty errorCode here, while sendOcrResult uses 0.
            bundle.putString("errorCode", "");
            JSONObject jRealname = new JSONObject();

            putExtraField("name", data, jRealname);
            // The card number is sent under the key cid, not cardId as in sendOcrResult.
            jRealname.put("cid", data.getStringExtra("cardId"));
            putExtraField("address", data, jRealname);
            putExtraField("authority", data, jRealname);
            putExtraField("birthday", data, jRealname);
            putExtraField("folk", data, jRealname);
            putExtraField("sex", data, jRealname);
            putExtraField("validateFrom", data, jRealname);
            putExtraField("validateTo", data, jRealname);
            // Clears the SDK's static image buffers so a later capture starts empty. Unlike the
            // OCR result, the verify result carries no images.
            PriderexAuthSDK.idCardFrontData = null;
            PriderexAuthSDK.idCardBackData = null;

            bundle.putString("data", "___jsonObject:" + jRealname.toJSONString());
            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
        }

    }

    /**
     * -100000 reports a non-OK OCR result. sendOcrEmptyResult uses -100001 for an OK result that
     * came without data.
     */
    private static void sendOcrFailed(Handler handler)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        bundle.putString("errorCode", "-100000");
        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
    }

    private static void sendOcrEmptyResult(Handler handler)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        bundle.putString("errorCode", "-100001");
        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
    }

    /**
     * Name and card id are both required. Every other field is copied as is, so a missing extra is
     * stored as a null value under its key.
     */
    private static void sendOcrResult(Intent data, Handler handler)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);

        String name = data.getStringExtra("name");
        String cardId = data.getStringExtra("cardId");
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(cardId))
        {
            bundle.putString("errorCode", "-100001");
            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
            return;
        }

        bundle.putString("errorCode", "0");
        JSONObject jRealname = new JSONObject();
        putExtraField("name", data, jRealname);
        putExtraField("cardId", data, jRealname);
        putExtraField("address", data, jRealname);
        putExtraField("authority", data, jRealname);
        putExtraField("birthday", data, jRealname);
        putExtraField("folk", data, jRealname);
        putExtraField("sex", data, jRealname);
        putExtraField("validateFrom", data, jRealname);
        putExtraField("validateTo", data, jRealname);

        // Each image is attached as Base64 without line breaks, and only when Utils.isEmpty
        // reports its buffer non-empty. Both buffers are then cleared whether or not they were
        // attached.
        if(!Utils.isEmpty(PriderexAuthSDK.idCardFrontData))
        {
            jRealname.put("idCardFrontImg", Base64.encodeToString(PriderexAuthSDK.idCardFrontData, Base64.NO_WRAP));
        }

        if(!Utils.isEmpty(PriderexAuthSDK.idCardBackData))
        {
            jRealname.put("idCardBackImg", Base64.encodeToString(PriderexAuthSDK.idCardBackData, Base64.NO_WRAP));
        }
        PriderexAuthSDK.idCardFrontData = null;
        PriderexAuthSDK.idCardBackData = null;

        bundle.putString("data", "___jsonObject:" + jRealname.toJSONString());
        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
    }

    /**
     * Any cardType other than 1 or 0 yields an empty JSON object that is still sent with error
     * code 0.
     */
    private static void sendIdCardImage(Intent data, Handler handler, Activity activity)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        bundle.putString("errorCode", "0");
        String cardType = data.getStringExtra("cardType"); //0：代表背面，1：代表正面

        JSONObject jReturnImage = new JSONObject();
        if("1".equals(cardType))
        {
            jReturnImage.put("cardType", "1");
            // The matching SDK buffer must be non-null here, since Base64.encodeToString does not
            // accept null.
            jReturnImage.put("returnImg", Base64.encodeToString(PriderexAuthSDK.idCardFrontData, Base64.NO_WRAP));
        }else if ("0".equals(cardType))
        {
            jReturnImage.put("cardType", "0");
            jReturnImage.put("returnImg", Base64.encodeToString(PriderexAuthSDK.idCardBackData, Base64.NO_WRAP));
        }

        bundle.putString("data", "___jsonObject:" + jReturnImage.toJSONString());
        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);

        // Verification starts only once both sides are captured. The buffers are not cleared here;
        // they stay set until the verify branch clears them.
        if (PriderexAuthSDK.idCardFrontData!=null && PriderexAuthSDK.idCardBackData!=null){
            //开始验证
            if(idCardActivityClass == null)
            {
                return;
            }

            Intent intent = new Intent();
            // The same capture activity is reused in verify mode, and its result returns under
            // REUEST_IDCARD_VERIFY_CODE.
            intent.putExtra("operateType","verify"); //verify: 验证
            intent.setClass(activity, idCardActivityClass);
            activity.startActivityForResult(intent,Const.REUEST_IDCARD_VERIFY_CODE);
        }
    }

    private static void sendIdCardFailed(Handler handler)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        bundle.putString("errorCode", "-100000");
        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
    }

    private static void sendVerifyFailed(Handler handler)
    {
        Bundle bundle = new Bundle();
        // Verify failures report under IDOCR_RESULT_H5_FUNCNO, matching the verify success path.
        bundle.putInt("functionNO", Const.IDOCR_RESULT_H5_FUNCNO);
        bundle.putString("errorCode", "-100000");
        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
    }

    /**
     * Copies one String extra under the same key. An absent extra is stored as null rather than
     * skipped.
     */
    private static void putExtraField(String key, Intent data, JSONObject destObject)
    {
        String valueTmp = data.getStringExtra(key);
        destObject.put(key, valueTmp);
    }
}
