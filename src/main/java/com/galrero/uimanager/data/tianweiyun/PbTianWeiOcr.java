/*
 * Runs an authorization step and then a liveness capture, both in libraries reached only by
 * reflection, and reports the outcome as Bundles posted to a Handler through Utils.sendMsg with
 * code 1000. startOcr loads an auth service by class name and passes it a dynamic proxy as its
 * callback. When auth succeeds, that proxy launches the liveness screen with REQUEST_LIVENESS, so
 * the host Activity must forward its result to onActivityResult here. onActivityResult reads the
 * Intent's extra keys from static String fields of the liveness activity class and Base64-encodes
 * the .jpg images in the result folder into a JSON array. It then posts a success, cancel or
 * failure Bundle, each tagged with a functionNO value.
 */
package com.galrero.uimanager.data.tianweiyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.ocrsdk.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.jetbrains.annotations.Nullable;

public class PbTianWeiOcr {
    private static final String TAG = "PbTianWeiOcr";

    // 活体检测的请求码
    private static final int REQUEST_LIVENESS = 2001;

    // 回调给 handler 的功能号
    private static final int FUNCTION_NO_OCR_SUCCESS = 303001;
    /**
     * Sent when auth fails, when the liveness screen cannot be launched, or when it ends with a
     * result other than OK or CANCELED; errorCode and errorMsg tell these apart.
     */
    private static final int FUNCTION_NO_OCR_FAIL = 303002;
    /**
     * Sent only for Activity.RESULT_CANCELED from the liveness screen, and carries no error
     * fields.
     */
    private static final int FUNCTION_NO_OCR_CANCEL = 303003;


    private static boolean initialized = false;
    /**
     * When true, each reflection exception caught in startOcr is also shown as a short Toast
     * naming the exception class; it is false as declared.
     */
    private static boolean debugToast = false;



    /**
     * Returns right away, and the auth result arrives later through the callback. On success,
     * liveness starts with REQUEST_LIVENESS, so the host Activity must pass its onActivityResult
     * here. If a reflection step before auth completes throws, nothing is sent to the handler.
     */
    public static void startOcr(final Activity activity, final Handler handler) {

        // All three values come from the PbTianWeiUtils singleton and go unchanged to auth2; the
        // secret is masked in the log line below.
        String appId = PbTianWeiUtils.getInstance().getTWOCRAppId();
        String secretKey = PbTianWeiUtils.getInstance().getTWOCRSecret();
        String ip = PbTianWeiUtils.getInstance().getTWOCRServerIp();

        PbLog.d(TAG, "startOcr: appId=" + appId + ",secretKey=***" + ", ip=" + ip);
        try {
            //使用反射的方式
            Class aClass = Class.forName("com.util.AuthService");
            //获取单例对象
            Object authServiceObj = aClass.getMethod("getInstance", Context.class).invoke(null, activity);

            // The nested CallBack interface is loaded by name, so it can't be implemented by an
            // ordinary class here and is implemented through a Proxy instead.
            Class callbackCls = Class.forName("com.util.AuthService$CallBack");

            //得到回调对象
            Object callbackObj = Proxy.newProxyInstance(PbTianWeiOcr.class.getClassLoader(), new Class[]{callbackCls}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if ("onComplete".equals(method.getName()) && args.length > 1) {
                        boolean success = (boolean) args[0];
                        Object info = args[1];
                        if (success) {
                            Log.d(TAG, "鉴权成功");
                            // runOnUiThread makes the launch run on the main thread whichever
                            // thread delivers onComplete; the liveness result comes back through
                            // the Activity's onActivityResult with REQUEST_LIVENESS.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Class<?> cls = Class.forName("com.pobo.xingzhenglib.liveness.PbAuthFaceUtils");
                                        Method method = cls.getMethod("startLiveness", Activity.class, int.class);
                                        method.invoke(null, activity, REQUEST_LIVENESS);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                        sendLivenessStartFail(handler);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                        sendLivenessStartFail(handler);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                        sendLivenessStartFail(handler);
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                        sendLivenessStartFail(handler);
                                    }


                                }
                            });
                        }else {
                            Log.d(TAG, "鉴权失败:" + info);
                            // An auth failure posts errorCode 0 with a fixed message; info is only
                            // logged and is not passed on.
                            Bundle data = new Bundle();
                            data.putInt("functionNO", FUNCTION_NO_OCR_FAIL);
                            data.putInt("errorCode", 0);
                            data.putString("errorMsg","授权失败");
                            Utils.sendMsg(handler, 1000, data);
                        }
                    }
                    return null;
                }
            });

            // auth2 is looked up by its exact parameter types (three Strings and the callback), so
            // a changed signature raises NoSuchMethodException; the arguments go in the order
            // appId, secret, ip.
            Method authMethod = Class.forName("com.util.AuthService").getMethod("auth2", String.class, String.class, String.class, callbackCls);
            authMethod.invoke(authServiceObj, appId, secretKey, ip, callbackObj);
        } catch (ClassNotFoundException e) {
            // Each reflection error is printed to the stack trace, and is also shown as a Toast
            // only when debugToast is set.
            if (debugToast) {
                Toast.makeText(activity, "ClassNotFoundException ", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (debugToast) {
                Toast.makeText(activity, "InvocationTargetException ", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            if (debugToast) {
                Toast.makeText(activity, "IllegalAccessException ", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            if (debugToast) {
                Toast.makeText(activity, "NoSuchMethodException ", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * @param requestCode       请求码
     * @param resultCode        结果
     * @param data              数据
     * @param functionNOHandler 接收结果的 handler
     * @param applicationContext 上下文
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler functionNOHandler, Context applicationContext) {
        PbLog.d(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode= " + resultCode + ",data=" + data);
        // Without a handler there is nowhere to post, so every request code is ignored.
        if (functionNOHandler == null) {
            return;
        }
        // Only REQUEST_LIVENESS is handled; other request codes fall through and post nothing.
        switch (requestCode) {
            case REQUEST_LIVENESS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A RESULT_OK that arrives with null data posts nothing.
                        if (data != null) {
                            try {
                                // The extra's key is not fixed in this class but read from a
                                // public static String field of the liveness activity, so it
                                // follows whatever value that class defines.
                                String resultPathFieldName = readStaticStringField("com.pobo.xingzhenglib.liveness.motion.AbstractCommonMotionLivingActivity", "RESULT_PATH");
                                String resultPath = data.getStringExtra(resultPathFieldName);
                                File folder = new File(resultPath);
                                // If the folder is missing or can't be listed, no message is
                                // posted at all.
                                if (folder.exists() && folder.list() != null) {
                                    String[] fileNames = folder.list();

                                    List<String> imageNames = new ArrayList<>();
                                    // A name is kept only when the text after its last dot is
                                    // exactly "jpg". For example, "face1.jpg" gives lastDotIndex 5
                                    // and endName "jpg"; ".jpg" is skipped because its dot is at
                                    // index 0, and "a.JPG" is dropped because the match is
                                    // case-sensitive.
                                    for (String fileName : fileNames) {
                                        int lastDotIndex = fileName.lastIndexOf('.');
                                        if (lastDotIndex > 0) {
                                            String endName = fileName.substring(lastDotIndex + 1);
                                            if (endName.equals("jpg")) {
                                                imageNames.add(fileName);
                                            }
                                        }
                                        PbLog.d(TAG, "onActivityResult: fileName=" + fileName);
                                    }

                                    JSONObject jsonObject = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();
                                    for (String imageName : imageNames) {
                                        PbLog.d(TAG, "onActivityResult:imageName= " + imageName);

                                        // The path is built by plain concatenation, so resultPath
                                        // must already end with a separator for the file to be
                                        // found.
                                        byte[] fileBytes = readFileBytes(resultPath + imageName);
                                        // A file that can't be read is left out rather than
                                        // failing the result, so the array may hold fewer entries
                                        // than imageNames, or none.
                                        if (fileBytes != null) {
                                            // NO_WRAP keeps each Base64 string on a single line.
                                            String imageStrZip = Base64.encodeToString(fileBytes, Base64.NO_WRAP);

                                            jsonArray.add(imageStrZip);
                                        }
                                    }
                                    jsonObject.put("imageStringArray", jsonArray);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("functionNO", FUNCTION_NO_OCR_SUCCESS);
                                    // The payload is the JSON text behind the marker prefix, e.g.
                                    // ___jsonObject:{"imageStringArray":["...","..."]}.
                                    bundle.putString("data", "___jsonObject:" + jsonObject.toJSONString());
                                    Utils.sendMsg(functionNOHandler, 1000, bundle);
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Cancellation shows a Toast through the application context and posts only
                    // the cancel code.
                    case Activity.RESULT_CANCELED: {
                        Toast.makeText(applicationContext, "检测已取消", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", FUNCTION_NO_OCR_CANCEL);
                        Utils.sendMsg(functionNOHandler, 1000, bundle);
                        break;
                    }
                    // Any other result code is a failure: with data, the code and message come
                    // from extras whose keys are read by reflection, and they stay 0 and "" if
                    // that reflection throws.
                    default: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", FUNCTION_NO_OCR_FAIL);
                        if (data != null) {
                            int errorCode = 0;
                            String errorMsg = "";
                            try {
                                String errorCodeFieldName = readStaticStringField("com.pobo.xingzhenglib.liveness.motion.AbstractCommonMotionLivingActivity", "RESULT_ERROR_CODE");
                                String errorMsgFieldName = readStaticStringField("com.pobo.xingzhenglib.liveness.motion.AbstractCommonMotionLivingActivity", "RESULT_ERROR_MESSAGE");
                                errorCode = data.getIntExtra(errorCodeFieldName, 0);
                                errorMsg = data.getStringExtra(errorMsgFieldName);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            bundle.putInt("errorCode", errorCode);
                            bundle.putString("errorMsg", errorMsg);
                        } else {
                            // Without data, the raw resultCode is sent as errorCode.
                            bundle.putInt("errorCode", resultCode);
                            bundle.putString("errorMsg", "");
                        }
                        Utils.sendMsg(functionNOHandler, 1000, bundle);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Reads a public static String field found by getField, which also sees inherited public
     * fields; a field that is not a static String yields "", and a null field value is returned as
     * null.
     */
    @Nullable
    private static String readStaticStringField(String clsName, String fieldName) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        //com.pobo.xingzhenglib.liveness.motion.AbstractCommonMotionLivingActivity.RESULT_PATH
        Class<?> cls = Class.forName(clsName);
        Field field = cls.getField(fieldName);
        field.setAccessible(true);
        // For String, Class.toString() gives "class java.lang.String", which the endsWith check
        // matches.
        String fieldClsType = field.getType().toString();
        String res = "";
        if (fieldClsType.endsWith("java.lang.String") && Modifier.isStatic(field.getModifiers())) {
            // For a static field, Field.get ignores its argument, so passing the Class object
            // reads the static value.
            res = (String) field.get(cls);
        }
        return res;
    }

    /**
     * Posts the fail code with errorCode 0, the same code an auth failure uses, so only errorMsg
     * separates the two cases.
     */
    private static void sendLivenessStartFail(Handler handler) {
        Bundle data = new Bundle();
        data.putInt("functionNO", FUNCTION_NO_OCR_FAIL);
        data.putInt("errorCode", 0);
        data.putString("errorMsg", "活体检测启动失败");
        Utils.sendMsg(handler, 1000, data);
    }

    /**
     * Reads the whole file into an array sized by available() and returns null on any exception;
     * the input stream is closed in finally on every path.
     */
    private static byte[] readFileBytes(String filePath) {
        File file = new File(filePath);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] fileBytes = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            fileBytes = new byte[inputStream.available()];
            inputStream.read(fileBytes);
            outputStream.write(fileBytes);
        } catch (Exception e) {
            fileBytes = null;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileBytes;
    }

}
