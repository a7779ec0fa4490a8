package com.galrero.uimanager.data;

import java.util.Objects;

/**
 * A column title of a quote list: field id, sub id, name, market and sort type; fixed titles
 * cannot be removed, checked ones are shown.
 */
public class PbMyTitleSetting {
    public String id;
    public boolean isChecked;
    public boolean isFixed;
    public String market;
    public String name;
    public String sortType;
    public String subID;

    /**
     * Whether the other setting stands for the same column.
     */
    public boolean isEQuqla(PbMyTitleSetting other) {
        if (other == null) {
            return false;
        }
        return Objects.equals(id, other.id) && Objects.equals(subID, other.subID) && Objects.equals(market, other.market)
                && Objects.equals(name, other.name) && Objects.equals(sortType, other.sortType);
    }
}
