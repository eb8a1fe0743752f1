/*
 * Serializable row giving one security role add, edit and delete rights on one mobile subgrid.
 * Unlike the form, field and view role rows, it carries no ModuleID, so the subgrid ID alone
 * locates the target.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecuritySubgridRole implements Serializable {
    public String SecuritySubgridRoleID;
    public String SecurityRoleID;
    public String MobileSubgridID;
    /**
     * The three right flags are independent strings that stay null until set; the class does not
     * parse them or fill in defaults.
     */
    public String IsAdd;
    public String IsEdit;
    public String IsDelete;

    public String getSecuritySubgridRoleID() {
        return SecuritySubgridRoleID;
    }

    public void setSecuritySubgridRoleID(String value) {
        this.SecuritySubgridRoleID = value;
    }

    public String getSecurityRoleID() {
        return SecurityRoleID;
    }

    public void setSecurityRoleID(String value) {
        this.SecurityRoleID = value;
    }

    public String getMobileSubgridID() {
        return MobileSubgridID;
    }

    public void setMobileSubgridID(String value) {
        this.MobileSubgridID = value;
    }

    public String getIsAdd() {
        return IsAdd;
    }

    public void setIsAdd(String value) {
        this.IsAdd = value;
    }

    public String getIsEdit() {
        return IsEdit;
    }

    public void setIsEdit(String value) {
        this.IsEdit = value;
    }

    public String getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(String value) {
        this.IsDelete = value;
    }
}
