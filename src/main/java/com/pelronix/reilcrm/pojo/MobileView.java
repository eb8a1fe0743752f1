/*
 * Describes one view of a module with its module id, a name, two associated form ids, a default
 * flag and a security mark, each a public String with a get/set pair.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the MobileView table. ISSecure is set to "1" by TKSecurityRole for the views the user's
 * security role may see; it is not a server value.
 */
public class MobileView implements Serializable {
    public String MobileViewID;
    public String ModuleID;
    public String ViewName;
    public String IsDefault;
    /**
     * AssociatedMobileFormID and AssociatedTabletFormID are held separately and either may be
     * null, so a caller reading one can't assume the other is set.
     */
    public String AssociatedMobileFormID;
    public String AssociatedTabletFormID;
    /**
     * Spelled ISSecure with two capitals, unlike Module.IsSecure. As a public String it stays null
     * until set, so a view not yet marked reads null rather than "0".
     */
    public String ISSecure;

    public String getMobileViewID() {
        return MobileViewID;
    }

    public void setMobileViewID(String value) {
        this.MobileViewID = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getViewName() {
        return ViewName;
    }

    public void setViewName(String value) {
        this.ViewName = value;
    }

    public String getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(String value) {
        this.IsDefault = value;
    }

    public String getAssociatedMobileFormID() {
        return AssociatedMobileFormID;
    }

    public void setAssociatedMobileFormID(String value) {
        this.AssociatedMobileFormID = value;
    }

    public String getAssociatedTabletFormID() {
        return AssociatedTabletFormID;
    }

    public void setAssociatedTabletFormID(String value) {
        this.AssociatedTabletFormID = value;
    }

    public String getISSecure() {
        return ISSecure;
    }

    public void setISSecure(String value) {
        this.ISSecure = value;
    }
}
