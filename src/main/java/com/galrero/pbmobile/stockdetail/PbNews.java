package com.galrero.pbmobile.stockdetail;

/**
 * One news item of a contract: its id, type, title and publishing time as the news server gives them.
 */
public class PbNews {
    public String NewsID;
    public String Title;
    public String PubTime;
    /** news type id, passed to the news detail screen */
    public int Type;

    public String getNewsID() {
        return NewsID;
    }

    public void setNewsID(String newsID) {
        NewsID = newsID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPubTime() {
        return PubTime;
    }

    public void setPubTime(String pubTime) {
        PubTime = pubTime;
    }
}
