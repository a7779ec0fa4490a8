/*
 * Defines what one share target carries and the bean classes that carry it. The constants code the
 * destination and the content mode as string digits. The four getters are what the popup grid and
 * the manager read. BaseShareDataBean holds public fields that the caller fills in before sharing.
 * Its two helpers turn a comma-prefixed Base64 string into a Bitmap or into a PNG in the cache
 * directory, for the share classes to pass on. PbShareManager picks the share class from which of
 * the three subclasses a bean is.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.galrero.pbkit.config.local.PbCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public interface PbShareDataInterface {

    String WX_FRIEND = "朋友圈";
    String WX = "微信";
    String QQ = "QQ";

    /**
     * 目标地址类型：0-微信朋友圈、1-微信连接、2-分享到QQ好友界面，3-微博
     */
    String TYPE_DES_WX_TOFRIEND = "0";
    String TYPE_DES_WX_CONNECTION = "1";
    String TYPE_DES_QQ_TOFRIEND = "2";
    String TYPE_DES_WEIBO = "3";

    /**
     * 待分享内容类型：0-URL模式（带缩略图）、1-截屏模式、2-图片模式、3-仅文字模式
     */
    String TYPE_CONTENT_URL = "0";                  //URL模式
    String TYPE_CONTENT_SCREENSHOT = "1";           //截屏模式
    /**
     * The share classes compare contentType against these values with equalsIgnoreCase. In the QQ
     * share, any value other than URL or IMAGE falls through to the screenshot path.
     */
    String TYPE_CONTENT_IMAGE = "2";                //图片模式
    String TYPE_CONTENT_WORD = "3";                 //仅文字模式

    /**
     * 获取分享目标类型
     *
     * @return
     */
    String getDesType();

    /**
     * 获取校验的appid
     *
     * @return
     */
    String getAppId();

    /**
     * 获取分享item名称
     *
     * @return
     */
    String getTypeName();

    /**
     * 获取item名称图标
     *
     * @return
     */
    int getTypeIconResId();

    /**
     * The fields are public and are set directly by the caller. activity must be set before a
     * share runs, because the share classes use it for the SDK call, for toasts and for permission
     * requests.
     */
    public abstract class BaseShareDataBean implements PbShareDataInterface {
        private static final String TAG = "BaseShareDataBean";
        public Activity activity;
        public String appid;    //分享平台的AppID
        public String desType;  //分享目标类型
        public String contentType;  //待分享内容类型
        public String shareUrl; //分享链接
        public String title;    //分享标题
        public String content;  //分享内容
        public String thumbImageString; //分享缩略图
        public ArrayList<String> imageLocalPath;    //图片URL
        public String typeName;         //分享平台名称：微信、朋友圈、QQ
        public int iconRes;             //分享图标资源
        /**
         * Both Base64 image fields are parsed by createImg and getBitmap as "header,payload". Only
         * the part after the first comma is decoded.
         */
        public String iconImageString;  //分享图标（Base64字符串）
        public String bigImageString;   //待分享图片（字符串）

        @Override
        public String getDesType() {
            return desType;
        }

        @Override
        public String getAppId() {
            return appid;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getTypeIconResId() {
            return iconRes;
        }

        public BaseShareDataBean() {
        }


        /**
         * 由Base64字符串生成png图片并保存到缓存目录
         *
         * @param imageBase64
         * @param type
         * @return 生产成功返回png的图片地址
         */
        public String createImg(String imageBase64,String type) {
            if (TextUtils.isEmpty(imageBase64)) {
                return "";
            }

            // For input "header,payload" the split gives two parts and only index 1 is decoded. A
            // string with no comma gives one part and returns "". Any parts after a second comma
            // are ignored.
            String[] base64Array = imageBase64.split(",");
            if (base64Array == null || base64Array.length < 2) {
                return "";
            }

            // Malformed Base64 makes Base64.decode throw IllegalArgumentException. That happens
            // here, outside the try block below, so it reaches the caller instead of returning "".
            byte[] bs = Base64.decode(base64Array[1], Base64.NO_WRAP);
            if (bs == null || bs.length == 0) {
                return "";
            }

            // decodeByteArray returns null for bytes that are not a supported image, and that is
            // turned into "".
            Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            if (null == bitmap) {
                return "";
            }
            // The name is the time to the second, then type, then "_share.png", for example
            // "yyyyMMddHH_mm_ss" + "_icon_share.png". Two calls with the same type in the same
            // second write the same path, and the later one overwrites.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH_mm_ss");
            Date date = new Date(System.currentTimeMillis());
            String location = PbCacheManager.getInstance().getPbMobileCacheDir() + File.separator + sdf.format(date)+type + "_share.png";
            try {
                File fi = new File(location);
                FileOutputStream out = new FileOutputStream(fi);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The bitmap was created only for this write, so it is recycled once compressed.
                // It can't be drawn after this.
                bitmap.recycle();
                out.close();

                return location;
            } catch (Exception e) {
                // A write failure returns "", the same as bad input, so callers test the result
                // with TextUtils.isEmpty.
                return "";
            }
        }

        /**
         * 生产bitmap
         */
        public Bitmap getBitmap(String imageBase64) {
            // Same parsing as createImg, but it returns the decoded Bitmap in memory. Every
            // failure case gives null.
            if (TextUtils.isEmpty(imageBase64)) {
                return null;
            }

            String[] base64Array = imageBase64.split(",");
            if (base64Array.length < 2) {
                return null;
            }

            byte[] bs = Base64.decode(base64Array[1], Base64.NO_WRAP);
            if (bs == null || bs.length == 0) {
                return null;
            }

            return BitmapFactory.decodeByteArray(bs, 0, bs.length);
        }
    }

    public class QQDataBean extends BaseShareDataBean {
    }

    public class WxDataBean extends BaseShareDataBean {
    }

    public class SystemDataBean extends BaseShareDataBean {
        @Override
        public String getAppId() {
            return "";
        }

        public int type;
    }
}
