/*
 * Describes a grouping rule for a view list: the list id, the field to group by and two display
 * flags, all Strings with get/set pairs.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileViewListGroup implements Serializable {
    public String MobileViewListGroupID;
    public String MobileViewListID;
    public String GroupByFieldID;
    /**
     * IsCollapsed and IsShowCount are Strings, not booleans, so they are null until set. Compare
     * with the constant on the left so that a missing flag does not throw.
     */
    public String IsCollapsed;
    public String IsShowCount;

    public String getMobileViewListGroupID() {
        return MobileViewListGroupID;
    }

    public void setMobileViewListGroupID(String value) {
        this.MobileViewListGroupID = value;
    }

    public String getMobileViewListID() {
        return MobileViewListID;
    }

    public void setMobileViewListID(String value) {
        this.MobileViewListID = value;
    }

    public String getGroupByFieldID() {
        return GroupByFieldID;
    }

    public void setGroupByFieldID(String value) {
        this.GroupByFieldID = value;
    }

    public String getIsCollapsed() {
        return IsCollapsed;
    }

    public void setIsCollapsed(String value) {
        this.IsCollapsed = value;
    }

    public String getIsShowCount() {
        return IsShowCount;
    }

    public void setIsShowCount(String value) {
        this.IsShowCount = value;
    }
}
