package com.pelronix.reilcrm.pojo.subgrid;

import java.io.Serializable;

/**
 * What a security role may do in a subgrid.
 */
public class SecurityRoleForMobileSubgrid implements Serializable {
    public String SecurityRoleID;
    public String MobileSubgridID;
    public String IsAdd;
    public String IsEdit;
    public String IsDelete;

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
