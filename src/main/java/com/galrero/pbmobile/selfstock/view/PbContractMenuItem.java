package com.galrero.pbmobile.selfstock.view;

/**
 * One entry of a pop-up menu: the id its click is handled under and its text.
 */
public class PbContractMenuItem {
    public int menuId;
    public String menuText;

    public PbContractMenuItem(int menuId, String menuText) {
        this.menuId = menuId;
        this.menuText = menuText;
    }
}
