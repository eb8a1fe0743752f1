/*
 * Serializable row linking a security role to one field of one module, with two permission flags
 * for editing and viewing. All six members are strings, stored and returned as given, with no
 * checks, copies or defaults.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecurityFieldRole implements Serializable {
    public String SecurityFieldRoleID;
    public String SecurityRoleID;
    public String ModuleID;
    public String FieldID;
    /**
     * Both flags are raw strings, and nothing here ties IsEditable to IsViewable, so a row may
     * mark a field editable but not viewable.
     */
    public String IsEditable;
    public String IsViewable;

    public String getSecurityFieldRoleID() {
        return SecurityFieldRoleID;
    }

    public void setSecurityFieldRoleID(String value) {
        this.SecurityFieldRoleID = value;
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

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getIsEditable() {
        return IsEditable;
    }

    public void setIsEditable(String value) {
        this.IsEditable = value;
    }

    public String getIsViewable() {
        return IsViewable;
    }

    public void setIsViewable(String value) {
        this.IsViewable = value;
    }
}
