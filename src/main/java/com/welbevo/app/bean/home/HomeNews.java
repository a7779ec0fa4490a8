/*
 * Serializable holder for a news group: four descriptive strings plus the Indexes list of
 * HomeNewsBean items. The strings start null. Indexes starts as an empty list, so callers can
 * iterate it without a null check unless setIndexes was given null. HomeAnnouncementItemBean's
 * copying constructor can turn each entry of Indexes into an announcement item.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeNews implements Serializable{

    private String Code;
    private String GroupID;
    private String Industry;
    private String Market;
    private ArrayList<HomeNewsBean> Indexes = new ArrayList<>();

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public String getIndustry() {
        return Industry;
    }

    public void setIndustry(String industry) {
        Industry = industry;
    }

    public String getMarket() {
        return Market;
    }

    public void setMarket(String market) {
        Market = market;
    }

    public ArrayList<HomeNewsBean> getIndexes() {
        return Indexes;
    }

    public void setIndexes(ArrayList<HomeNewsBean> indexes) {
        Indexes = indexes;
    }


}
