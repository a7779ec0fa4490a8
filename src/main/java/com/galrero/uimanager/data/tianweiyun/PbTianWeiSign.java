/*
 * Creates or uses a signing certificate through a sign manager loaded by reflection, and posts
 * each outcome as a Bundle to a Handler with code 1000. startSign parses a JSON request and
 * branches on its "type" field. Type "1" reads a license asset, initializes a new manager and
 * enrolls a certificate, whose result comes back later through a proxied listener. Type "2" signs
 * with a given key on a new thread. Both paths build a fresh manager through createSignManager and
 * pass the shared static pinStr as the PIN; successes carry errorCode 0 and a
 * ___jsonObject:-prefixed JSON string, and failures carry -10001 and a message.
 */
package com.galrero.uimanager.data.tianweiyun;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.ocrsdk.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTianWeiSign {
    private static final String TAG = "PbTianWeiSign";

    // 回调给 handler 的功能号
    private static final int FUNCTION_NO_ENROLL_FAIL = 304001;
    /**
     * Enrollment success is reported with this code; there is no separate enroll-success code, and
     * enroll failures use FUNCTION_NO_ENROLL_FAIL.
     */
    private static final int FUNCTION_NO_CSR_SUCCESS = 304004;
    private static final int FUNCTION_NO_SIGN_SUCCESS = 304002;
    private static final int FUNCTION_NO_SIGN_FAIL = 304003;

    /**
     * Public and mutable: the same value is passed as the PIN to both doSign and doEnrollCert, so
     * changing it affects every later call.
     */
    public static String pinStr = "123456";


    public static void startSign(final Activity activity, final Handler handler, String jsonData) {
        // Null or empty input returns without posting anything to the handler.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        JSONObject params = (JSONObject) JSONValue.parse(jsonData);

        //签名类型 1(证书申请) 2（证书签名）
        String signType = params.getAsString("type");
        // Only "1" and "2" are acted on; any other or missing type is ignored and nothing is
        // posted.
        if ("1".equals(signType)) {
            //证书申请
            String userName = params.getAsString("userName");
            String email = params.getAsString("email");
            startEnroll(activity, handler, userName, email);
        } else if ("2".equals(signType)) {
            //证书签名
            String userId = params.getAsString("userId");
            String signKey = params.getAsString("signKey");
            signWithKey(activity, handler, signKey, userId);
        }

    }

    /**
     * The whole sign call runs on a new thread, including creating the manager, and each path
     * through it posts exactly one result to the handler.
     */
    private static void signWithKey(final Activity activity, final Handler handler, final String signKey, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object signManager = createSignManager(activity);

                    // doSign takes (signKey, PIN, userId); a null result is reported as a sign
                    // failure with the message "reflect error".
                    Object signResult = PbReflectUtils.invokeMethod(signManager, "doSign", new Class[]{String.class, String.class, String.class}, signKey, pinStr, userId);
                    if (signResult == null) {
                        sendSignFailed(handler, "reflect error");
                        return;
                    }

                    // Result fields are read by name: success first, then signStr and certNumber
                    // on success, or message on failure.
                    boolean success = (boolean) PbReflectUtils.getFieldValue(signResult, "success");
                    if (success) {
                        String signStr = (String) PbReflectUtils.getFieldValue(signResult, "signStr");
                        String signCertNumber = (String) PbReflectUtils.getFieldValue(signResult, "certNumber");
                        // userId is passed as the sign context, so it comes back as
                        // signOriginString.
                        sendSignResult(handler, signStr, userId, signCertNumber);
                    } else {
                        String errorMsg = (String) PbReflectUtils.getFieldValue(signResult, "message");
                        sendSignFailed(handler, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendSignFailed(handler, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Each call builds a new manager bound to the given Activity; no instance is kept between
     * calls.
     */
    private static Object createSignManager(Activity activity) throws InvocationTargetException, NoSuchMethodException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        return PbReflectUtils.newInstance("com.pobo.xingzhenglib.ikey.PbCertSignManager", new Class[]{Activity.class}, new Object[]{activity});
    }


    /**
     * Reading the license and initTopESA run on the caller's thread, and only doEnrollCert runs on
     * the worker. If init reports failure, it is logged and an enroll failure is sent to the handler.
     */
    private static void startEnroll(final Activity activity, final Handler handler, final String userName, final String email) {

        // readLicenseJson catches its own I/O errors, so a missing asset does not stop enrollment
        // here; the text passed to initTopESA is then whatever was read, possibly empty.
        String licenseJson = readLicenseJson(activity);
        try {
            final Object signManager = createSignManager(activity);
            //关闭调试日志
            PbReflectUtils.invokeMethod(signManager, "setDebugMode", new Class[]{boolean.class}, false);

            Object initResult = PbReflectUtils.invokeMethod(signManager, "initTopESA", new Class[]{String.class}, licenseJson);
            //初始化
            boolean success = (boolean) PbReflectUtils.getFieldValue(initResult, "success");
            if (!success) {
                PbLog.d(TAG, "initTopESA error");
                sendEnrollFailed(handler, "initTopESA error");
                return;
            }
            // The worker captures the manager that was just initialized; init has already finished
            // on the caller's thread, so enrollment always starts after it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener interface is nested in the manager class and loaded by
                        // name, so it is implemented with a Proxy.
                        Class<?> resultLsnCls = Class.forName("com.pobo.xingzhenglib.ikey.PbCertSignManager$ResultListener");
                        // doEnrollCert is resolved with six String parameters plus the listener
                        // type, in the same order as the invoke call below.
                        final Method enrollMethod = signManager.getClass().getMethod("doEnrollCert", String.class, String.class, String.class, String.class, String.class, String.class, resultLsnCls);

                        Object lsnObj = Proxy.newProxyInstance(PbTianWeiSign.class.getClassLoader(), new Class[]{resultLsnCls}, new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                // Only onResult with a non-empty argument list is handled; its
                                // first argument is the enroll result, read by field name like the
                                // sign result.
                                if ("onResult".equals(method.getName())) {
                                    PbLog.d(TAG, "method:" + method.getName());
                                    if (args != null && args.length > 0) {
                                        PbLog.d("doEnrollCert", " success");
                                        Object enrollResult = args[0];
                                        boolean success = (boolean) PbReflectUtils.getFieldValue(enrollResult, "success");
                                        String certStr = (String) PbReflectUtils.getFieldValue(enrollResult, "certStr");
                                        String certNumber = (String) PbReflectUtils.getFieldValue(enrollResult, "certNumber");
                                        if (success) {
                                            // On success the certificate string and number are
                                            // posted as csrString and csrNumber.
                                            sendCsrResult(handler, certStr, certNumber);
                                        } else {
                                            String errorMsg = (String) PbReflectUtils.getFieldValue(enrollResult, "message");
                                            sendEnrollFailed(handler, errorMsg);
                                        }
                                    }
                                }
                                return null;
                            }
                        });

                        // Arguments in order: PIN, userName, email, then RA address, account hash
                        // and challenge from the PbTianWeiUtils singleton, then the listener; the
                        // outcome arrives later through onResult.
                        enrollMethod.invoke(signManager, pinStr, userName, email, PbTianWeiUtils.getInstance().getRaAddress(), PbTianWeiUtils.getInstance().getAccountHash(), PbTianWeiUtils.getInstance().getCertReqChallenge(), lsnObj);

                    } catch (Exception e) {
                        // A lookup or invoke failure on the worker thread posts an enroll failure
                        // with the exception's message.
                        e.printStackTrace();
                        sendEnrollFailed(handler, e.getMessage());
                    }
                }
            }).start();

        } catch (Exception e) {
            // Covers manager creation, setDebugMode and initTopESA, all of which run on the
            // caller's thread.
            e.printStackTrace();
            sendEnrollFailed(handler, e.getMessage());
        }
    }

    /**
     * Reads the TianWeiLicense.json asset as text, joining lines with "\n" and adding no trailing
     * newline; lines "a" and "b" give "a\nb". The first line is appended without a null check, so
     * an empty asset produces the text "null".
     */
    private static String readLicenseJson(Activity activity) {
        AssetManager assetManager = activity.getApplicationContext().getAssets();

        BufferedReader bf = null;
        InputStreamReader inputReader = null;
        InputStream is = null;
        StringBuffer Result = new StringBuffer();
        try {
            is = assetManager.open("TianWeiLicense.json");
            inputReader = new InputStreamReader(is);
            bf = new BufferedReader(inputReader);
            Result.append(bf.readLine());
            String line = "";
            while ((line = bf.readLine()) != null) {
                Result.append("\n" + line);
            }
            bf.close();
            inputReader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Result.toString();
    }


    /**
     * signContext is stored under signOriginString; startSign passes userId there.
     */
    private static void sendSignResult(Handler handler, String signStr, String signContext, String certNumber) {

        JSONObject resultObj = new JSONObject();
        resultObj.put("signString", signStr);
        resultObj.put("signOriginString", signContext);
        resultObj.put("signCertNumber", certNumber);
        Bundle data = new Bundle();
        data.putInt("functionNO", FUNCTION_NO_SIGN_SUCCESS);
        data.putInt("errorCode", 0);
        data.putString("data", "___jsonObject:" + resultObj.toJSONString());
        Utils.sendMsg(handler, 1000, data);
    }

    /**
     * errorCode is always -10001 for a sign failure; errorMsg may be null when it comes from an
     * exception that has no message.
     */
    private static void sendSignFailed(Handler handler, String errorMsg) {
        Bundle data = new Bundle();
        data.putInt("functionNO", FUNCTION_NO_SIGN_FAIL);
        data.putInt("errorCode", -10001);
        data.putString("errorMsg", errorMsg);
        Utils.sendMsg(handler, 1000, data);
    }


    /**
     * Used for both init and enrollment failures, with the same fixed errorCode -10001 as a sign
     * failure.
     */
    private static void sendEnrollFailed(Handler handler, String errorMsg) {
        Bundle data = new Bundle();
        data.putInt("functionNO", FUNCTION_NO_ENROLL_FAIL);
        data.putInt("errorCode", -10001);
        data.putString("errorMsg", errorMsg);
        Utils.sendMsg(handler, 1000, data);
    }

    /**
     * The enrollment's certificate string and number are sent under the CSR success code.
     */
    private static void sendCsrResult(Handler handler, String certStr, String certNumber) {

        JSONObject resultObj = new JSONObject();
        resultObj.put("csrString", certStr);
        resultObj.put("csrNumber", certNumber);
        Bundle data = new Bundle();
        data.putInt("functionNO", FUNCTION_NO_CSR_SUCCESS);
        data.putInt("errorCode", 0);
        data.putString("data", "___jsonObject:" + resultObj.toJSONString());
        Utils.sendMsg(handler, 1000, data);
    }
}
