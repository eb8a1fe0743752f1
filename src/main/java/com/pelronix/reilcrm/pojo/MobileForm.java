package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileForm implements Serializable {
    public String FormName;
    public String IsMobileView;
    public String ShowInContextMenu;

    public String getFormName() {
        return FormName;
    }

    public void setFormName(String value) {
        this.FormName = value;
    }

    public String getIsMobileView() {
        return IsMobileView;
    }

    public void setIsMobileView(String value) {
        this.IsMobileView = value;
    }

    public String getShowInContextMenu() {
        return ShowInContextMenu;
    }

    public void setShowInContextMenu(String value) {
        this.ShowInContextMenu = value;
    }
}
