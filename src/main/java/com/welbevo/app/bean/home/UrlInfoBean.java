package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * An address the server names by code (get_url_info), e.g. ZXKF for the online service.
 */
public class UrlInfoBean implements Serializable {
    private String code;
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
