/*
 * Holds the server base URLs and a table from short keys to relative endpoint paths, and getUrl
 * joins a base with a path looked up by key. Both base URLs are read once when the class loads,
 * from the system properties wb.baseUrl and wb.zhBaseUrl, falling back to the BuildConfig values.
 * They are public and mutable, so a later assignment changes every getUrl result that follows it.
 */
package com.welbevo.app;

import android.text.TextUtils;

import java.util.HashMap;

public class Env {
    public static String baseUrl= System.getProperty("wb.baseUrl", BuildConfig.SERVER_BASE_URL);

    public static String zhBaseUrl = System.getProperty("wb.zhBaseUrl", BuildConfig.SERVER_ZH_BASE_URL);

    public static HashMap<String,String> map = new HashMap<>();

    static {
        map.put("pb_data","/servlet/json");
        map.put("login","user/user0001/login");
        map.put("head_img_up","user/user0002/upload_head_img");
        map.put("head_img_get","user/user0002/get_head_img_url");

        map.put("modify_pwd_generate_code","user/user0002/send_modify_pwd_generate_code");//修改密码获取验证码
        map.put("modify_pwd","user/user0002/modify_pwd");//修改密码
        map.put("get_ad_info","func/func0001/get_ad_info");//获取广告位信息
        map.put("get_menu_info","func/func0001/get_menu_info");//获取菜单配置信息

        map.put("update_token","user/user0002/update_token");//更新推送token

        map.put("get_graphic_code","user/user0001/get_graphic_code");//获取图形验证码
        map.put("send_reset_pwd_generate_code","user/user0001/send_reset_pwd_generate_code");//忘记密码发送验证码
        map.put("reset_pwd","user/user0001/reset_pwd");//重置密码
        map.put("feedback","base/base0001/feedback");//意见反馈
        map.put("register","user/user0001/register");//注册接口
        map.put("send_registe_generate_code","user/user0001/send_registe_generate_code");//注册验证码接口
        map.put("record_click_count","func/func0001/record_click_count");
        map.put("get_app_version","base/base0001/get_app_version");//获取APP的最新版本信息

        map.put("indNews_newsInfo","web/indNews/newsInfo.html?newsid=");//机构新闻详情
        map.put("indNews_index","web/indNews/index.html");//机构资讯首页
        map.put("us_xieyi","web/aboutUser/protocol_v2.html");//用户协议
        map.put("record_imei","user/user0001/record_imei_uuid_info");//记录设备的 imei、uuid 信息。

        map.put("get_front_page_ad","func/func0001/get_front_page_ad");

        map.put("get_url_info","base/base0001/get_url_info");//获取跳转 url 等信息。

        map.put("key_login","user/user0001/a_key_login");//一键登录

        map.put("get_login_sms_code","user/user0001/get_login_sms_code");//获取验证码登录验证码
    }
    /**
     * An empty key returns an empty string, and an empty url falls back to baseUrl. For example
     * getUrl(null, "login") gives baseUrl followed by user/user0001/login, which joins cleanly
     * because the default baseUrl ends in a slash. A key missing from the map appends the text
     * null, since map.get returns null and string concatenation prints it.
     */
    public static String getUrl(String url,String key){
        if (TextUtils.isEmpty(key)){
            return "";
        }
        if (TextUtils.isEmpty(url)){
            return baseUrl + map.get(key);
        }
        return url+map.get(key);
    }
}
