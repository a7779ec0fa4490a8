/*
 * Defines the two environment constants and their API URL templates. The array is indexed by DEBUG
 * (0) and PRODUCT (1), and one system property overrides both entries.
 */
package com.peltaren.lib.allinone;

/**
 * 聚合广告的环境设置
 * 
 */

public class AioEnvironment {

	public final static int DEBUG = 0;// 测试环境
	public final static int PRODUCT = 1;// 生产环境

	public final static String[] AIO_API_TEMPLATES = {
			System.getProperty("aio.apiRelates", "http://203.0.113.10:8005/ulb3/rest/group/channel/relates?cid=%s&rettype=appjson"),
			System.getProperty("aio.apiRelates", "https://api.example/rest/group/channel/relates?cid=%s&rettype=appjson") };

}
