/*
 * Public-field holder for a share: description, title, link, image, several content strings, share
 * and jump types, a jump id and an int scene value.
 */
package com.welbevo.app.bean;

public class WxDataBean {
	    public String des;//描述
	    public String title;//标题
	    public String webShareUrl;//连接地址
	    public String shareImg;
	public String content;
    public String message_content;
    public String copy_content;
    public String content_type;//微信分享类型
    public String type;//跳转类型
    public String content_id;//跳转id
    public int  wxSceneSession;
}
