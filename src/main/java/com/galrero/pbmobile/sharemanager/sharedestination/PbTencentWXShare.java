/*
 * Sends one share to WeChat through the Tencent open SDK, built from the WxDataBean given to the
 * constructor. doShare first creates and registers a process-wide IWXAPI if none exists yet, then
 * checks that WeChat is installed and picks the target scene from desType ("0" friend chat, "1"
 * Moments timeline). It then reports to the optional callback, and sendMessage builds a
 * WXMediaMessage for the bean's contentType and sends it. Image content is also scaled to a
 * 150x150 thumbnail and JPEG-compressed by bmpToByteArray. The static api is also what the static
 * setCallBack uses to pass WeChat result intents to a handler.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareCallBackInterface;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class PbTencentWXShare implements PbShareInterface<PbShareDataInterface.WxDataBean> {

    /**
     * Static, so every instance shares it: it is built once, with the appid of the first bean that
     * reaches doShare, and later shares with other beans reuse that same object.
     */
    private static IWXAPI api;
    /**
     * Thumbnail width and height in pixels; both are forced to this value, so a non-square image
     * is stretched rather than cropped.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Values of desType other than "0" and "1" leave this unchanged, so the share goes to the
     * friend chat or to whatever scene an earlier doShare on this instance chose.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;//默认发送到好友会话
    private PbShareDataInterface.WxDataBean dataBean;
    private PbShareCallBackInterface callBack;

    public PbTencentWXShare(PbShareDataInterface.WxDataBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    public void setCallBack(PbShareCallBackInterface callBack) {
        this.callBack = callBack;
    }

    /**
     * Drops the bean and its activity; after this getDataBean returns null, and doShare must not
     * be called again on this instance.
     */
    public void clearData() {
        dataBean.activity = null;
        dataBean = null;
    }

    @Override
    public void doShare() {
        // Must run before the api checks below, because api is null until the first share. The API
        // is built from the application context in PbGlobalData, not from this activity.
        initApi(dataBean.activity);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(dataBean.activity, "请先安装微信!", Toast.LENGTH_SHORT).show();
            if (callBack != null) {
                // When WeChat is missing the callback gets the bean's desType with 0. The
                // installed branch passes 1 for "0" and "1", and makes no callback for any other
                // desType.
                callBack.onItemClick(this, dataBean.desType, 0);
            }
        } else {
            // "0": 微信好友，"1": 朋友圈
            switch (dataBean.desType) {
                case "1":
                    scene = SendMessageToWX.Req.WXSceneTimeline;
                    if (callBack != null) {
                        callBack.onItemClick(this, "1", 1);
                    }
                    break;
                case "0":
                    scene = SendMessageToWX.Req.WXSceneSession;
                    if (callBack != null) {
                        callBack.onItemClick(this, "0", 1);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every desType once WeChat is installed, unrecognised ones included, using
            // the current scene.
            sendMessage();
        }
    }

    @Override
    public PbShareDataInterface.WxDataBean getDataBean() {
        return dataBean;
    }

    /**
     * Passes a result intent to the given handler through the shared api. It does nothing until
     * some doShare has created the api.
     */
    public static void setCallBack(IWXAPIEventHandler callBack, Intent intent) {
        if (api != null) {
            api.handleIntent(intent, callBack);
        }
    }

    private void initApi(Activity activity) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(PbGlobalData.getInstance().getContext(), dataBean.appid, true);
            api.registerApp(dataBean.appid);
        }
    }


    /**
     * Each content type fills mediaObject and, for images, thumbData before the request is built.
     * A blank URL returns after a toast, while a missing or undecodable image returns with no
     * message, and in both cases nothing is sent.
     */
    private void sendMessage() {
        //Step 1：创建WXMediaMessage，并设置标题、描述、缩略图以及多媒体数据
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap bitmap;
        switch (dataBean.contentType) {
            case PbShareDataInterface.TYPE_CONTENT_URL:
                //分享网页
                if (TextUtils.isEmpty(dataBean.shareUrl)) {
                    Toast.makeText(dataBean.activity, "网页连接不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = dataBean.shareUrl;
                msg.mediaObject = webpageObject;
                // The title falls back to the URL itself and the description to a fixed prompt, so
                // the card never shows empty text.
                msg.title = TextUtils.isEmpty(dataBean.title) ? dataBean.shareUrl : dataBean.title;
                msg.description = TextUtils.isEmpty(dataBean.content) ? "点击查看" : dataBean.content;
                // With no icon string the app's own icon is used; otherwise the bean decodes the
                // string. A null result simply leaves thumbData unset.
                if (TextUtils.isEmpty(dataBean.iconImageString)) {
                    bitmap = BitmapFactory.decodeResource(dataBean.activity.getResources(), R.drawable.pb_icon);
                } else {
                    bitmap = dataBean.getBitmap(dataBean.iconImageString);
                }
                if (bitmap != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                    // The source is recycled once the thumbnail exists, and bmpToByteArray is told
                    // to recycle the thumbnail as well, so neither bitmap stays in memory.
                    bitmap.recycle();
                    msg.thumbData = bmpToByteArray(thumbBmp, true);
                }
                break;
            case PbShareDataInterface.TYPE_CONTENT_WORD:
                //分享文本
                WXTextObject textObj = new WXTextObject();
                textObj.text = dataBean.content;
                msg.mediaObject = textObj;
                msg.description = dataBean.content;
                break;
            case PbShareDataInterface.TYPE_CONTENT_IMAGE:
                //分享大图
                String bigImageUrl = dataBean.createImg(dataBean.bigImageString, "bigImageString");
                if (TextUtils.isEmpty(bigImageUrl)) {
                    return;
                }
                bitmap = BitmapFactory.decodeFile(bigImageUrl);
                if (bitmap == null) {
                    return;
                }
                msg.mediaObject = new WXImageObject(bitmap);

                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                bitmap.recycle();
                msg.thumbData = bmpToByteArray(thumbBitmap, true);//缩略图
                break;
            case PbShareDataInterface.TYPE_CONTENT_SCREENSHOT:
            // Also catches every contentType not matched above, so an unknown type shares a fresh
            // screenshot, decoded from the path that PbScreenUtils.screenshot returns.
            default:
                //分享截图
                Bitmap bit = BitmapFactory.decodeFile(PbScreenUtils.screenshot());
                if (bit == null) {
                    return;
                }
                msg.mediaObject = new WXImageObject(bit);

                Bitmap thumbBm = Bitmap.createScaledBitmap(bit, THUMB_SIZE, THUMB_SIZE, true);
                bit.recycle();
                msg.thumbData = bmpToByteArray(thumbBm, true);//缩略图
                break;
        }
        //step2 创建SendMessageToWX.Req,封装WXMediaMessage（req.message = msg;）
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request, so two shares sent in the same
        // millisecond get the same transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        //step3 发送请求，留意结果
        if (!api.sendReq(req)) {
            Toast.makeText(dataBean.activity, "分享失败，请稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将Bitmap以JPEG格式压缩为字节数组
     *
     * @param bmp         源数据
     * @param needRecycle 压缩完成是否recycle
     * @return 压缩后的字节数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 50 of 100, which keeps thumbData small; JPEG has no alpha channel, so
        // transparent pixels lose their transparency.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
        // The bytes are copied out before close, so a failing close still returns the full array.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not close threw. The isRecycled check makes a second call on a
            // bitmap that is already recycled harmless.
            if (needRecycle && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        return result;
    }
}
