/*
 * Describes one form of a module: its id, the owning module's id, a name and three flags, each a
 * String with a get/set pair.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class MobileForm implements Serializable {
    public String MobileFormID;
    public String ModuleID;
    public String FormName;
    /**
     * The three flags IsMobileView, ShowInContextMenu and AllowIMWall are Strings, not booleans,
     * so a missing value is null. Compare with the constant on the left to avoid a
     * NullPointerException.
     */
    public String IsMobileView;
    public String ShowInContextMenu;
    public String AllowIMWall;

    public String getMobileFormID() {
        return MobileFormID;
    }

    public void setMobileFormID(String value) {
        this.MobileFormID = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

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

    public String getAllowIMWall() {
        return AllowIMWall;
    }

    public void setAllowIMWall(String value) {
        this.AllowIMWall = value;
    }
}
