package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileViewTab implements Serializable {
    public String MobileViewTabID;
    public String TabName;
    public String IsFilterVisible;
    public String IsFilterPinned;

    public String getMobileViewTabID() {
        return MobileViewTabID;
    }

    public void setMobileViewTabID(String value) {
        this.MobileViewTabID = value;
    }

    public String getTabName() {
        return TabName;
    }

    public void setTabName(String value) {
        this.TabName = value;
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
