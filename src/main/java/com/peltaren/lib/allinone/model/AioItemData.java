package com.peltaren.lib.allinone.model;

import android.text.TextUtils;

/**
 * One recommended app of the panel (from the relates API), or a "more" filler of type MORE_ONE or
 * MORE_TWO when there are fewer than three.
 */
public class AioItemData {
    private int type = AioItemType.NORMAL;
    private String channelId;
    private String channelTitle;
    private String channelName;
    private String channelRemark;
    private String company;
    private String channelPicUrl;
    private String appSize;
    private String pkgName;
    private String linkUrl;

    public AioItemData() {
    }

    public AioItemData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelRemark() {
        return channelRemark;
    }

    public void setChannelRemark(String channelRemark) {
        this.channelRemark = channelRemark;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getChannelPicUrl() {
        return channelPicUrl;
    }

    public void setChannelPicUrl(String channelPicUrl) {
        this.channelPicUrl = channelPicUrl;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getPkgName() {
        return pkgName == null ? "" : pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * The app size for display: a byte count becomes "12.3M"; other text is shown as it is.
     */
    public String getFormatAppSize() {
        if (TextUtils.isEmpty(appSize)) {
            return "";
        }
        try {
            long bytes = Long.parseLong(appSize.trim());
            if (bytes >= 1024 * 1024) {
                return String.format("%.1fM", bytes / 1024f / 1024f);
            }
            return String.format("%.1fK", bytes / 1024f);
        } catch (NumberFormatException e) {
            return appSize;
        }
    }
}
