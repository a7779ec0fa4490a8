/*
 * Holds the SDK's process-wide state in one eagerly created singleton plus static fields. These
 * cover photo buffers, button colours, and an application context used to launch screens and build
 * request headers. start() opens the ID-card activity, whose end reaches the callback from
 * setAuthenticationCallBack through notifySuccessful or notifyFailed. Bank cards take a separate
 * path: createBankCardOCRIntent opens the camera, and recognizeBankCard posts the photo and
 * answers through its own callback. setContext must come before start; until then start fails and
 * the header helpers return empty strings.
 */
package cn.priderex.authsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Base64;

import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.http.HttpClient;
import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.HttpRequestListener;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;

import com.alibaba.fastjson.JSONObject;
import com.priderex.face.LivenessActivity;
import com.priderex.ocr.ui.camera.CameraActivity;
import com.priderex.ocr.ui.util.FileUtil;

import java.security.MessageDigest;

/**
 * Entry of the identity-check SDK: its settings, the photos taken during a check, the ID-card
 * check screens (start) and bank-card recognition.
 */
public class PriderexAuthSDK {
    /**
     * Set outside this class and shared through static fields; init() clears all four, and
     * retakeIDCard clears the two card sides.
     */
    public static byte[] idCardFrontData;
    public static byte[] idCardBackData;
    public static byte[] idCardData;
    public static byte[] bestFaceData;
    public static int buttonTextColor = Color.WHITE;
    public static int buttonBackgroundColor = 0xFF3366CC;

    private static final PriderexAuthSDK instance = new PriderexAuthSDK();
    /**
     * Static and always an application context, so the singleton never keeps an activity alive.
     */
    private static Context context;

    private String appId;
    private String appKey;
    private boolean deviceRiskOpen;
    private boolean showAlbum = true;
    private String token;
    private AuthenticationCallBack authenticationCallBack;

    /**
     * Result of a bank-card recognition: code 0 with the card, or an error code and message.
     */
    public interface BankCardCallBack {
        void onResult(BankCardOCRInfo info, int code, String message);
    }

    public static PriderexAuthSDK getInstance() {
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setIsDeviceRiskOpen(boolean open) {
        this.deviceRiskOpen = open;
    }

    public void setContext(Context ctx) {
        // An activity passed in is replaced by its application context; null clears it, after
        // which start fails with code -1.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }

    /**
     * Clears the photos of an earlier check.
     */
    public void init() {
        idCardFrontData = null;
        idCardBackData = null;
        idCardData = null;
        bestFaceData = null;
    }

    public PriderexAuthSDK setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        // Never null, so request bodies always carry a token string, empty when none was set.
        return token == null ? "" : token;
    }

    public PriderexAuthSDK setAuthenticationCallBack(AuthenticationCallBack callBack) {
        this.authenticationCallBack = callBack;
        return this;
    }

    /**
     * Opens the ID-card check screens for the transaction token set before.
     */
    public void start() {
        // Without a context no activity can be launched, so the callback hears code -1 at once
        // instead.
        if (context == null) {
            notifyFailed(-1, "SDK未初始化");
            return;
        }
        Intent intent = new Intent(context, BeginAuthenticationActivity.class);
        // Needed because the context is an application context, not an activity; starting an
        // activity from it without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Package-private and called by BeginAuthenticationActivity; with no callback set, both
     * reports do nothing.
     */
    void notifySuccessful() {
        if (authenticationCallBack != null) {
            authenticationCallBack.onAuthenticationSuccessful();
        }
    }

    void notifyFailed(int code, String error) {
        if (authenticationCallBack != null) {
            authenticationCallBack.onAuthenticationFailed(code, error);
        }
    }

    /**
     * The camera screen set up to photograph a bank card; its result carries "imagePath".
     */
    public Intent createBankCardOCRIntent(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // Tells the camera screen which file to write the photo to.
        intent.putExtra("outputFilePath", FileUtil.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra("showAlbum", showAlbum);
        return intent;
    }

    /**
     * The face liveness screen asking for the given number of random actions; it ends with result
     * code 2008 when the check passed and leaves the best face frame in bestFaceData.
     */
    public Intent createRandomLivenessIntent(Activity activity, int actionCount) {
        // Cleared first so a face frame from an earlier run cannot be read as this run's result.
        bestFaceData = null;
        Intent intent = new Intent(activity, LivenessActivity.class);
        intent.putExtra("actionCount", actionCount);
        return intent;
    }

    /**
     * Sends a bank card photo to the server; the callback comes on the main thread.
     */
    public void recognizeBankCard(final byte[] image, final BankCardCallBack callBack) {
        // Sends appId rather than the token, and encodes the image as Base64 without line breaks
        // so it stays one JSON string.
        final HttpRequest request = new HttpRequest() {
            @Override
            public String getPath() {
                return "/api/ocr/bankcard";
            }

            @Override
            public JSONObject getBody() {
                JSONObject body = new JSONObject();
                body.put("appId", appId == null ? "" : appId);
                body.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
                return body;
            }
        };
        // A new client per call; its listener runs on the main thread, so callBack may update
        // views directly.
        new HttpClient(context, new HttpRequestListener() {
            @Override
            public void onHttpRequestSuccess(HttpRequest httpRequest, int status) {
                // Reached only for HTTP 200 with a body that parsed; the server's own code then
                // decides, and a non-zero code passes the server message through.
                if (request.getCode() == 0) {
                    JSONObject d = request.getData();
                    // A field missing from data comes through as a null string in the result.
                    callBack.onResult(new BankCardOCRInfo(d.getString("bankName"), d.getString("cardNo"), d.getString("cardType")), 0, "");
                } else {
                    callBack.onResult(null, request.getCode(), request.getMessage());
                }
            }

            @Override
            public void onHttpRequestError(HttpRequest httpRequest, int status) {
                // status is the HTTP status, or -1 when no response code was read.
                callBack.onResult(null, status, "网络请求失败");
            }
        }).sendRequest(request);
    }

    public static String getApplicationPackage() {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * SHA-1 of the app's signing certificate, in hex ("" when it cannot be read).
     */
    public static String getApplicationSignature() {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Hashes the first signing certificate; the 20-byte digest becomes 40 upper-case hex
            // digits, two per byte, so byte 0x0A becomes "0A".
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
