/*
 * Builds the cloud request authentication set: a device uuid from getIMEI, a millisecond
 * timestamp, a random sequence number and the stored auth code. It signs them with an uppercase
 * MD5 over those four joined by newlines. It then writes them, with auth-ver fixed at 101, into a
 * connection builder, an async client's headers or a JSON object. Each addCloudAuthHeader call
 * computes fresh values and logs them at debug level.
 */
package com.galrero.pbkit.cloud;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.utils.PbMD5Util;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;

import java.security.SecureRandom;
import java.util.Random;

import net.minidev.json.JSONObject;

public class PbCloudDataTool {


    private static final String ALPHABET = "ABCDEFG";

    public static String getCurrentTimeStamp(){
        String tspValue = "";
        try {
            tspValue = String.valueOf(System.currentTimeMillis());
        } catch (Exception e) {

        }
        return tspValue;
    }

    /**
     * Returns a random integer in [0, maxNumber) as text. A zero or negative bound becomes
     * 1000000, so getRandom(0) yields a value from 0 to 999999.
     */
    public static String getRandom(int maxNumber){
        if(maxNumber <= 0){
            maxNumber = 1000000;
        }
        String randomStr = "";
        try {
            // If the SHA1PRNG algorithm is unavailable, getInstance throws. randomStr then stays
            // empty and triggers the java.util.Random fallback below.
            java.security.SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            int randomNum = random.nextInt(maxNumber); //生成随机数
            randomStr = PbSTD.IntToString(randomNum);
        }catch (Exception e){

        }
        if(TextUtils.isEmpty(randomStr)){
            Random r = new Random();
            randomStr = PbSTD.IntToString(r.nextInt(maxNumber));
        }
        return randomStr;
    }

    public static String getCloudReqAuthUUID(){
        return PbGlobalData.getInstance().getIMEI(true);
    }

    /**
     * Example: authCode A, uuid U, timestamp 12345 and seq 42 sign the text A\nU\n12345\n42. The
     * hex digest is then uppercased.
     */
    public static String getCloudReqAuthSign(String authCode,String uuid,String timestamp,String seq){
        /**
         *  auth-sign = MD5(auth-code + "\n" + auth-uid + "\n" + auth-time + "\n" + auth-seq)，结果转大写
         */
        String singStr = PbMD5Util.MD5(authCode + "\n" + uuid + "\n" + timestamp + "\n" + seq);
        // A null or empty digest is returned as is, not uppercased.
        if(!TextUtils.isEmpty(singStr)){
            singStr = singStr.toUpperCase();
        }

        return singStr;
    }

    public static String getAuthCode(){
        return PbGlobalData.getInstance().getAuthCode();
    }

    /**
     * Returns the same builder for chaining. A null builder is returned unchanged, and no values
     * are computed.
     */
    public static BaseHttpBuilder addCloudAuthHeader(BaseHttpBuilder httpBuilder){

        if(null != httpBuilder){
//            auth-uid	设备标识
            String uuid = getCloudReqAuthUUID();
//            auth-time	当前毫秒时间戳
            String timestamp = getCurrentTimeStamp();

//            auth-seq	请求序列号（随机数）
            String seq = getRandom(0);
            // The signature must cover exactly the uuid, timestamp and seq that are sent, so each
            // is computed once and reused below.
            String authCode = getAuthCode();
//            auth-sign	签名
            String sign = getCloudReqAuthSign(authCode,uuid,timestamp,seq);
//            auth-ver	版本号，固定值：101
            httpBuilder.setRequestProperty("auth-uid",uuid);
            httpBuilder.setRequestProperty("auth-time",timestamp);
            httpBuilder.setRequestProperty("auth-seq",seq);
            httpBuilder.setRequestProperty("auth-sign",sign);
            httpBuilder.setRequestProperty("auth-ver","101");

            PbLog.d("AuthSign"," add could header. http conn:" + httpBuilder.getUrl()
                    + " \n auth-uid:" + uuid
                    + " \n auth-time:" + timestamp
                    + " \n auth-seq:" + seq
                    + " \n auth-sign:" + sign
                    + " \n auth-ver:101" );
        }

        return httpBuilder;
    }

    /**
     * AsyncHttpClient 添加 CloudAuth Header
     */
    public static void addCloudAuthHeader(PbAsyncHttpClient httpClient){
        // A null client is ignored. Values are computed at this call, not at each later request
        // the client sends.
        if(null != httpClient){
            String uuid = getCloudReqAuthUUID();
//            auth-time	当前毫秒时间戳
            String timestamp = getCurrentTimeStamp();

//            auth-seq	请求序列号（随机数）
            String seq = getRandom(0);
            String authCode = getAuthCode();
//            auth-sign	签名
            String sign = getCloudReqAuthSign(authCode,uuid,timestamp,seq);
//            auth-ver	版本号，固定值：101
            httpClient.addHeader("auth-uid",uuid);
            httpClient.addHeader("auth-time",timestamp);
            httpClient.addHeader("auth-seq",seq);
            httpClient.addHeader("auth-sign",sign);
            httpClient.addHeader("auth-ver","101");

            PbLog.d("AuthSign"," add PbAsyncHttpClient could header." +
                     " auth-uid:" + uuid
                    + " \n auth-time:" + timestamp
                    + " \n auth-seq:" + seq
                    + " \n auth-sign:" + sign
                    + " \n auth-ver:101" );
        }
    }
    /**
     * JSONObject 添加 CloudAuth 字段
     */
    public static JSONObject addCloudAuthHeader(JSONObject httpClient){
        // Same fields as the header overloads, written as JSON keys. The object is changed in
        // place and returned; null is returned unchanged.
        if(null != httpClient){
            String uuid = getCloudReqAuthUUID();
//            auth-time	当前毫秒时间戳
            String timestamp = getCurrentTimeStamp();

//            auth-seq	请求序列号（随机数）
            String seq = getRandom(0);
            String authCode = getAuthCode();
//            auth-sign	签名
            String sign = getCloudReqAuthSign(authCode,uuid,timestamp,seq);
//            auth-ver	版本号，固定值：101
            httpClient.put("auth-uid",uuid);
            httpClient.put("auth-time",timestamp);
            httpClient.put("auth-seq",seq);
            httpClient.put("auth-sign",sign);
            httpClient.put("auth-ver","101");

            PbLog.d("AuthSign"," add could header." +
                    " auth-uid:" + uuid
                    + " \n auth-time:" + timestamp
                    + " \n auth-seq:" + seq
                    + " \n auth-sign:" + sign
                    + " \n auth-ver:101" );
        }
        return httpClient;
    }
}
