/*
 * Serializable row recording whether one security role may see a view of a module. It is keyed by
 * both a mobile view ID and a view ID, and all members are strings stored as given.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecurityViewRole implements Serializable {
    public String SecurityViewRoleID;
    public String SecurityRoleID;
    public String ModuleID;
    /**
     * MobileViewID and ViewID are held side by side with nothing tying one to the other, so a
     * caller matching rows must choose which key it compares.
     */
    public String MobileViewID;
    public String ViewID;
    /**
     * IsViewable is a raw string that is never parsed here; an unset value reads as null, not as
     * false.
     */
    public String IsViewable;

    public String getSecurityViewRoleID() {
        return SecurityViewRoleID;
    }

    public void setSecurityViewRoleID(String value) {
        this.SecurityViewRoleID = value;
    }

    public String getSecurityRoleID() {
        return SecurityRoleID;
    }

    public void setSecurityRoleID(String value) {
        this.SecurityRoleID = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getMobileViewID() {
        return MobileViewID;
    }

    public void setMobileViewID(String value) {
        this.MobileViewID = value;
    }

    public String getViewID() {
        return ViewID;
    }

    public void setViewID(String value) {
        this.ViewID = value;
    }

    public String getIsViewable() {
        return IsViewable;
    }

    public void setIsViewable(String value) {
        this.IsViewable = value;
    }
}
