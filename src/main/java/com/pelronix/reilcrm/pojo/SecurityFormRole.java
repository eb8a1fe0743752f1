/*
 * Serializable row holding one security role's insert, edit and delete rights on one mobile form
 * of one module. Each member is a string set and read as given; the class enforces no link between
 * the IDs and no value range for the flags.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecurityFormRole implements Serializable {
    public String SecurityFormRoleID;
    public String SecurityRoleID;
    public String ModuleID;
    /**
     * MobileFormID identifies the form, while ModuleID is kept beside it; nothing checks that the
     * form belongs to that module.
     */
    public String MobileFormID;
    /**
     * The three right flags are independent strings with no default, so an unset flag reads as
     * null.
     */
    public String IsInsertable;
    public String IsEditable;
    public String IsDeletable;

    public String getSecurityFormRoleID() {
        return SecurityFormRoleID;
    }

    public void setSecurityFormRoleID(String value) {
        this.SecurityFormRoleID = value;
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

    public String getMobileFormID() {
        return MobileFormID;
    }

    public void setMobileFormID(String value) {
        this.MobileFormID = value;
    }

    public String getIsInsertable() {
        return IsInsertable;
    }

    public void setIsInsertable(String value) {
        this.IsInsertable = value;
    }

    public String getIsEditable() {
        return IsEditable;
    }

    public void setIsEditable(String value) {
        this.IsEditable = value;
    }

    public String getIsDeletable() {
        return IsDeletable;
    }

    public void setIsDeletable(String value) {
        this.IsDeletable = value;
    }
}
