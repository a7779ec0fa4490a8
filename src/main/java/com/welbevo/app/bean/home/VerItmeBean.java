/*
 * Carries three Strings with plain accessors and no checks. The version stays text and nothing
 * here compares versions; compared as strings, "10" would sort before "9".
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * The latest app version (get_app_version): number, download address and what changed.
 */
public class VerItmeBean implements Serializable {
    private String version;
    private String url;
    private String content;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
