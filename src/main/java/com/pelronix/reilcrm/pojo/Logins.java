package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the Logins table: the login LoginID of the person UserID.
 */
public class Logins implements Serializable {
    public String LoginID;
    public String UserID;
    public String UserTypeID;

    public String getLoginID() {
        return LoginID;
    }

    public void setLoginID(String value) {
        this.LoginID = value;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String value) {
        this.UserID = value;
    }

    public String getUserTypeID() {
        return UserTypeID;
    }

    public void setUserTypeID(String value) {
        this.UserTypeID = value;
    }
}
