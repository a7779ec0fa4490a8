/*
 * A futures company entry for the choice list: its name and id, plus the pinyin forms used to
 * sort, group by letter and search. Every field is set independently through a setter without
 * checks and stays null until set.
 */
package com.galrero.pbmobile.jgchoose;

import java.util.List;

/**
 * A futures company in the choice list, with the pinyin used to sort, index and search it.
 */
public class PbJgChooseEntity {
    private String name;
    private String jgid;
    private String pinyin;
    /**
     * It isn't derived from pinyin here, so both must be set and kept matching by the caller.
     */
    private String firstLetter;
    private List<String> pingyinList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJgid() {
        return jgid;
    }

    public void setJgid(String jgid) {
        this.jgid = jgid;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public List<String> getPingyinList() {
        return pingyinList;
    }

    public void setPingyinList(List<String> pingyinList) {
        this.pingyinList = pingyinList;
    }
}
