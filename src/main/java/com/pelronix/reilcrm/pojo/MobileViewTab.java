/*
 * Describes one tab of a view: the view id, a tab name, a sort order and two filter flags, each a
 * String with a get/set pair.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileViewTab implements Serializable {
    public String MobileViewTabID;
    public String MobileViewID;
    public String TabName;
    /**
     * SortOrder is a String, so ordering tabs by it as text puts "10" before "9". Parse it with
     * Integer.parseInt for numeric order; that call throws NumberFormatException on null.
     */
    public String SortOrder;
    public String IsFilterVisible;
    public String IsFilterPinned;

    public String getMobileViewTabID() {
        return MobileViewTabID;
    }

    public void setMobileViewTabID(String value) {
        this.MobileViewTabID = value;
    }

    public String getMobileViewID() {
        return MobileViewID;
    }

    public void setMobileViewID(String value) {
        this.MobileViewID = value;
    }

    public String getTabName() {
        return TabName;
    }

    public void setTabName(String value) {
        this.TabName = value;
    }

    public String getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(String value) {
        this.SortOrder = value;
    }

    public String getIsFilterVisible() {
        return IsFilterVisible;
    }

    public void setIsFilterVisible(String value) {
        this.IsFilterVisible = value;
    }

    public String getIsFilterPinned() {
        return IsFilterPinned;
    }

    public void setIsFilterPinned(String value) {
        this.IsFilterPinned = value;
    }
}
