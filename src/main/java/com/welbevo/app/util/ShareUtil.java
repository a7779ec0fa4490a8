/*
 * Sends WeChat share requests for a web page, an in-memory bitmap or an image file through a
 * lazily created singleton. The doShare methods first rebuild and register the WeChat API object,
 * then check that the client is installed, and only then build a SendMessageToWX request with a
 * time-stamped transaction and a scene. The app id is read from the application's WX_APPID
 * meta-data on first use and kept in a static field.
 */
package com.welbevo.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.welbevo.app.R;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.bean.WxDataBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享 图片和文字
 */
public class ShareUtil {

    /**
     * Replaced by each regToWeiXin call. It is null until the first one, and while it is null
     * isWeiXinAppInstall returns false.
     */
    private IWXAPI wxapi;
    // app注册到微信 AppId
    private static String appID = null;
    // 支持朋友圈版本
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    // 略缩图缩放尺寸
    private static final int THUMB_SIZE = 100;
    private static ShareUtil instance=null;

    private ShareUtil(String appID) {
        this.appID = appID;
	}

    public static ShareUtil getInstance(){
        // The static appID is resolved from meta-data before the constructor runs, and the
        // constructor writes the same value back to the static field.
        if (instance==null){
            synchronized (ShareUtil.class){
                if (instance==null){
                    if (appID==null){
                        appID = AndroidUtil.getAppMetaData(SywgqhMobileApplication.app, "WX_APPID");
                    }
                    instance=new ShareUtil(appID);
                }
            }
        }
        return instance;
    }

    /**
     * 分享url
     */
    public void doShare(final WxDataBean wxDataBean) {
        // regToWeiXin must run first, because isWeiXinAppInstall and getWxApi both read the wxapi
        // it sets.
        regToWeiXin();
        //判断是否装了微信
        if (isWeiXinAppInstall()) {
                shareUrlToWx(wxDataBean);
        }
    }

    /**
     * 分享 图片
     */
    public  void doShareImg(Bitmap bitmap,int shareType) {
        regToWeiXin();
        //判断是否装了微信
        if (isWeiXinAppInstall()) {
                WXImageObject imageObject = new WXImageObject(bitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // shareType goes straight into the scene field. StringUtil defines 0 for the chat
                // scene and 1 for the timeline.
                req.scene = shareType;
                getWxApi().sendReq(req);
        }
    }
    /**
     * 分享 图片
     */
    public  void doShareImg(String filePath, int shareType) {
        regToWeiXin();
        //判断是否装了微信
        if (isWeiXinAppInstall()) {
                WXImageObject imageObject = new WXImageObject();
            // Unlike the Bitmap overload, the image here is given as a file path rather than pixel
            // data.
            imageObject.setImagePath(filePath);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = shareType;
                getWxApi().sendReq(req);
        }
    }
    /**
     * 向微信注册
     */
    public void regToWeiXin() {
        // A new API object is created and registered on every call, so repeated shares never reuse
        // the previous one.
        wxapi = WXAPIFactory.createWXAPI(SywgqhMobileApplication.app, appID, true);
        wxapi.registerApp(appID);
    }


    /**
     * 判断微信客户端是否存在
     *
     * @return
     */
    public boolean isWeiXinAppInstall() {
        if (wxapi == null) {
            return false;
        } else if (wxapi.isWXAppInstalled()) {
            return true;
        } else {
            Toast.makeText(SywgqhMobileApplication.app,"请先安装微信",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 构造分享请求。
     *
     * @param type 分享的消息类型 文字，图片，网页...
     * @return 一个唯一地代表该分享请求的字符串
     */
    public String buildTransaction(final String type) {
        // A null type gives just the current milliseconds; otherwise the type is prefixed, as in
        // img plus the millis. Two calls with the same type in the same millisecond produce equal
        // strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * 微信的api属性
     *
     * @return
     */
    public IWXAPI getWxApi() {
        return wxapi;
    }

    /**
     * 微信分享 url
     */
    public void shareUrlToWx(final WxDataBean dataBean) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl =dataBean.webShareUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = dataBean.title;
        msg.description = dataBean.des;
        // The launcher icon is decoded, scaled to a 100 x 100 thumbnail, and the decoded original
        // is then recycled.
        Bitmap thumb = BitmapFactory.decodeResource(SywgqhMobileApplication.app.getResources(), R.mipmap.ic_launcher);
        // Held in a one-element array so the anonymous Runnable below can read it.
        final Bitmap[] thumbBmp = {Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true)};
        thumb.recycle();

        // The byte conversion and the send run on a new background thread. Because this method
        // calls getWxApi() without registering first, regToWeiXin must have run before it, as
        // doShare ensures.
        new Thread(new Runnable() {
            @Override
            public void run() {
                msg.thumbData =ImgUtil. Bitmap2Bytes(thumbBmp[0]);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction( "webpage");
                req.message = msg;
                req.scene = dataBean.wxSceneSession;
                getWxApi().sendReq(req);
            }
        }).start();
    }
}
