/*
 * Serializable pairing of a security role ID with its display name; both are plain strings,
 * exposed as public fields and through accessors.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

public class SecurityRole implements Serializable {
    public String SecurityRoleID;
    public String SecurityRoleName;

    public String getSecurityRoleID() {
        return SecurityRoleID;
    }

    public void setSecurityRoleID(String value) {
        this.SecurityRoleID = value;
    }

    public String getSecurityRoleName() {
        return SecurityRoleName;
    }

    public void setSecurityRoleName(String value) {
        this.SecurityRoleName = value;
    }
}
