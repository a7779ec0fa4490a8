package com.welbevo.app.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 类的功能：字符串与json转换工具类（基于fastjson开源框架）
 */

class JsonUtils {

    /**
     * 将json解析成相应的bean
     *
     * @param content json字符串
     * @param c       一般为.class
     * @return 解析后的对象
     */
    public static <T> T parse(String content, Class<T> c) {
        return JSON.parseObject(content, c);
    }

    /**
     * bean转换成json
     *
     * @param object 要转换的对象
     * @return json字符串
     */
    public static String toJson(Object object) {
        // WriteNullListAsEmpty writes null list fields as []; DisableCheckSpecialChar turns off
        // fastjson's special-character check on strings.
        return JSON.toJSONString(object, new SerializerFeature[]{
                SerializerFeature.DisableCheckSpecialChar,
                SerializerFeature.WriteNullListAsEmpty
        });
    }
}
