/*
 * Opens an ID-card camera screen from an activity and turns its result into a message for a
 * callback Handler. startOcrCamera launches the camera with a fixed request code. The host
 * activity must pass its onActivityResult calls here, together with the Handler it kept, and only
 * results with that request code are handled. A photo is read from its file, Base64-encoded and
 * put into a JSON string inside a Bundle. A cancel gives a Bundle holding only a function number.
 * Both are sent through Utils.sendMsg with what code 1000.
 */
package com.galrero.uimanager.data.idcardcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.idcardcamera.camera.IDCardCamera;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.minidev.json.JSONObject;

public class PbIDCardCameraManager {
    private static final String TAG = "ZTOCRManager";
    /**
     * Passed to openCamera and matched in onActivityResult, so both uses must agree or results are
     * dropped.
     */
    private static final int REQUEST_CODE_CAMERA = 3005;

    /**
     * Function numbers placed in the Bundle: 305001 for photo data and 305002 for a cancel.
     */
    private static final int FUNCTION_NO_PHOTO_DATA = 305001;
    private static final int FUNCTION_NO_CANCEL = FUNCTION_NO_PHOTO_DATA + 1;

    /**
     * 给OCR发送打开相机的调用
     * @param topActivity 当前Activity
     * @param callBackHandler 节点拉起后，接收返回信息
     * #params paramsJson  节点拉起时，向AppManager发起的调用参数json。
     */
    public static String startOcrCamera(Activity topActivity, Handler callBackHandler, JSONObject paramsJson) {

        Number number = paramsJson.getAsNumber("photoType");
        // Used when the parameters carry no photoType. A number that is present is truncated to an
        // int.
        int photoType = 1;
        if(number != null) {
            photoType = number.intValue();
        }
        IDCardCamera.create(topActivity).openCamera(photoType, isAlbumEnabled(), REQUEST_CODE_CAMERA);
        // Returns "1" right after the launch. The photo itself arrives later through
        // onActivityResult.
        return "1";
    }

    private static boolean isAlbumEnabled(){
        String isShowAlbum = PbGlobalData.getInstance().readFromConfigCenter("OCR", "isShowAlbum");
        // The album stays on unless the OCR isShowAlbum entry is exactly "0", so a missing (null)
        // entry also turns it on.
        return !"0".equals(isShowAlbum);
    }

    /**
     * 在使用的ocr的Activity中添加此方法回收onActivityResult
     * @param callBackHandler 是保存的调用OCR节点后的callBackHandler
     * #params requestCode
     * #params resultCode
     * #params data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler callBackHandler, Context mContext){
        PbLog.d(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode= "+resultCode
         + ",data="+data);
        // With no handler the result has nowhere to go, so it is dropped.
        if(callBackHandler == null){
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // 17：拍照返回图片
                if (resultCode == 17) {
                    String filePath = IDCardCamera.getImagePath(data);
                    // An empty path, or a file that cannot be read, ends handling with no message,
                    // so the caller gets neither data nor a cancel.
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();

                    byte[] bytes = readFileBytes(filePath);
                    if (bytes == null) {
                        return;
                    }
                    String imageBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    jsonObject.put("imageString", imageBase64);

                    // Set to 0 when the extra is absent, and sent back as photoType.
                    int take_type = data.getIntExtra("take_type", 0);
                    jsonObject.put("photoType", take_type);

                    Bundle bundle = new Bundle();
                    bundle.putInt("functionNO", FUNCTION_NO_PHOTO_DATA);
                    bundle.putInt("errorCode", 0);
                    // The serialized JSON gets the prefix, so data reads as ___jsonObject:
                    // followed by the JSON text holding imageString and photoType.
                    bundle.putString("data", "___jsonObject:" + jsonObject.toJSONString());
                    Utils.sendMsg(callBackHandler, 1000,bundle);
                } else if(resultCode == 19) {
                    // 19：取消拍照
                    Bundle bundle = new Bundle();
                    // Unlike the photo case, this Bundle has no errorCode or data key.
                    bundle.putInt("functionNO", FUNCTION_NO_CANCEL);
                    Utils.sendMsg(callBackHandler, 1000,bundle);
                }
                break;
        }
    }

    /**
     * Sizes the buffer from available() and reads it in one call. Any exception, such as a missing
     * file, gives null. The stream is closed in finally on both paths.
     */
    private static byte[] readFileBytes(String path) {
        File file = new File(path);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream inputStream = null;
        byte[] buffer;
        try {
            inputStream = new FileInputStream(file);
            int len = inputStream.available();
            buffer = new byte[len];
            inputStream.read(buffer);
            bos.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  buffer;
    }
}
