/*
 * Plain data holder with public fields; isEnable starts as true, and the other fields start as
 * zero or null.
 */
package com.galrero.pbmobile.customui;

/**
 * One entry of PbDetailBottomMenuWindow.
 */
public class PbDetailBottomMenuItem {
    public int menuId;
    public String menuText;
    public int menuLeftIconId;
    public int menuBGId;
    public int menuTextColor;
    public float menuTextSize;
    public boolean isEnable = true;
}
