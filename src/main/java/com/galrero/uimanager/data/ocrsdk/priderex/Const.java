package com.galrero.uimanager.data.ocrsdk.priderex;

public final class Const {
    private Const() {
    }

    /**
     * Package-private, so only classes in this package can use these Message what values.
     */
    static final int MSG_RESULT = 1000; // Message: 包含认证结果
    static final int MSG_ERROR = 1001;  // Message: 包含错误结果

    public static final int ACTIVITY_SUCCESS_RESULT = 0;

    public static final String USER_NAME = "demo_user";
    public static final String PASSWORD = "YOUR_PASSWORD";
    /**
     * These four are not final because PrideRexBase overwrites them from the config center when it
     * loads; read them only after that.
     */
    public static String APPID = "";//易道 AppID
    public static String APPKEY = "";//易道 AppKey
    public static String BASE_URL = "";//易道 服务器地址
    public static String AESKEY = "";//易道 aes
    /**
     * Card side codes are the strings "1" and "0", not booleans.
     */
    public static final String ID_CARD_FRONT = "1"; //证件正面
    public static final String ID_CARD_BACK = "0"; //证件反面
    public static final String ID_FRONT = "idCardFrontImg";//证件正面图片
    public static final String ID_BACK = "idCardBackImg";//证件反面图片
    public static final String ORC_DATA = "ocrdata";//OCR数据
    /**
     * Request codes 101 to 106 must stay distinct from each other and from the literal 500 used by
     * PrideRexBankCard.
     */
    public static final int REQUEST_OCRID_CODE = 101;//身份证OCR requestcode
    public static final int REQUEST_OCRBANK_CODE = 102;
    public static final int REQUEST_LIVE_CODE = 103;
    /**
     * -1 equals Activity.RESULT_OK.
     */
    static final int RESULT_OK_CODE = -1;
    public static final int REQUEST_OCRID_DATA_CODE = 104;
    public static final int REUEST_IDCARD_VERIFY_CODE = 105;//身份证校验
    /**
     * PrideRexBankCard sends BANK_CARD_FUNCNO as "functionNO" in its result bundles.
     */
    public static final int IDOCR_H5_FUNCNO = 103003;//易道OCR 请求
    public static final int IDOCR_RESULT_H5_FUNCNO = 103004;//易道OCR 返回
    public static final int ID_OCR_ONLY = 103001;//易道OCR 请求
    public static final int ID_LIVENESS = 103002;//易道活体检测 请求
    public static final int BANK_CARD_FUNCNO = 103005;//交易委托易道bank请求

    private static final String API_PATH_PREFIX = "/mhall-web-server";
    public static final String TOKEN = API_PATH_PREFIX + "/api/token";
    public static final String REGISTER = API_PATH_PREFIX + "/ocr/token/register";
    public static final String QUERY = API_PATH_PREFIX + "/ocr/query";
    public static final String FACE_COMPARE = API_PATH_PREFIX + "/ocr/faceCompare";
    public static final String LOGIN = API_PATH_PREFIX + "/trade/login";

    //网络响应状态码
    public static final String ERRCODE_OK = "0"; //返回成功
    /**
     * Codes are strings compared as text. PrideRexBankCard reports every failure, recognition
     * errors included, as ERRCODE_USER_RETURNED.
     */
    public static final String ERRCODE_USER_RETURNED = "-100000";  //用户返回
    public static final String ERRCODE_GENERAL_ERR = "-100001";  //通用错误

    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String KEY_DATA = "data";

    public static final String KEY_NAME = "name";
    public static final String KEY_SEX = "sex";
    public static final String KEY_FOLK = "folk";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_ID = "cardId";
    public static final String KEY_AUTHORITY = "authority";
    public static final String KEY_VALIDATEFROM = "validateFrom";
    public static final String KEY_VALIDATETO = "validateTo";
    public static final String KEY_CARDTYPE = "cardType";
    public static final String KEY_TONFUDUN_TOKEN = "tongfudunToken";

    public static final String KEY_FACE_IMG_BASE64 = "realImgBase64";

    /**
     * Keys read from the "OCR" section of the config center by PrideRexBase.
     */
    public static final String COMM_CONF_AES = "aesKey";
    public static final String COMM_CONF_SHOW_ALBUM = "isShowAlbum";
    public static final String COMM_CONF_APPID = "appId";
    public static final String COMM_CONF_APPKEY = "appKey";
    public static final String COMM_CONF_OCR = "OCR";
    public static final String COMM_CONF_URL = "url";
    public static final String COMM_CONF_FACE = "faceName";

    public static final int QY_KEY_TO_DETECT_REQUEST_CODE = 106;
}
