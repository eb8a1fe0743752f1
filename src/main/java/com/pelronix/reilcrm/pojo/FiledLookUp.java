/*
 * Describes one lookup field setting: the field it belongs to, a module id, a multi-select flag,
 * and a role id and user id. Each is a public String with pass-through accessors.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the FieldLookup table (server key "FieldLookup").
 */
public class FiledLookUp implements Serializable {
    public String FieldLookupID;
    public String FieldID;
    public String ModuleID;
    /**
     * Kept as text, so callers decide what counts as true.
     */
    public String IsMultiselect;
    /**
     * SecurityRoleID and UserID are separate ids, and this class neither requires nor checks that
     * either one is set.
     */
    public String SecurityRoleID;
    public String UserID;

    public String getFieldLookupID() {
        return FieldLookupID;
    }

    public void setFieldLookupID(String value) {
        this.FieldLookupID = value;
    }

    public String getFieldID() {
        return FieldID;
    }

    public void setFieldID(String value) {
        this.FieldID = value;
    }

    public String getModuleID() {
        return ModuleID;
    }

    public void setModuleID(String value) {
        this.ModuleID = value;
    }

    public String getIsMultiselect() {
        return IsMultiselect;
    }

    public void setIsMultiselect(String value) {
        this.IsMultiselect = value;
    }

    public String getSecurityRoleID() {
        return SecurityRoleID;
    }

    public void setSecurityRoleID(String value) {
        this.SecurityRoleID = value;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String value) {
        this.UserID = value;
    }
}
