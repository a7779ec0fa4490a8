/*
 * Posts both card-side photos, with the SDK's current token, to the ID-card recognition path.
 * After HttpClient reports success, the caller reads the recognised fields from getData.
 */
package cn.priderex.authsdk.http.request;

import android.util.Base64;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads an ID card from photos of its two sides; data holds name, idcard, validateFrom, validateTo.
 */
public class IDCardOcrRequest extends HttpRequest {
    private final byte[] frontData;
    private final byte[] backData;

    public IDCardOcrRequest(byte[] frontData, byte[] backData) {
        this.frontData = frontData;
        this.backData = backData;
    }

    @Override
    public String getPath() {
        return "/api/ocr/idcard";
    }

    @Override
    public JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("token", PriderexAuthSDK.getInstance().getToken());
        // A missing side is sent as an empty string rather than left out, so the body always has
        // both image keys.
        body.put("frontImg", frontData == null ? "" : Base64.encodeToString(frontData, Base64.NO_WRAP));
        body.put("backImg", backData == null ? "" : Base64.encodeToString(backData, Base64.NO_WRAP));
        return body;
    }
}
