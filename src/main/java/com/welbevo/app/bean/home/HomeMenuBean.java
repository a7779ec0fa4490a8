/*
 * Plain data holder for one home menu entry, with five String fields behind getters and setters
 * that store and return values unchanged. Each field stays null until it is set.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

/**
 * A home function-menu entry (get_menu_info): name, icon and the address or page command it opens.
 */
public class HomeMenuBean implements Serializable {
    private String id;
    private String title;
    /**
     * The bean keeps menuName and title as separate values and does not choose between them.
     */
    private String menuName;
    private String iconUrl;
    /**
     * The bean stores this as a plain string and does not tell an address from a page command.
     */
    private String menuUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }
}
