/*
 * Receives the result of a login call: a status code, a message, an access token and two nested
 * objects for the login and the user. The nested classes are static and Serializable, so
 * serializing a response writes them along with it. Each field is public and also has a get/set
 * pair.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * Answer of the login calls. The login screen keeps accessToken as pref "token", Logins as "Login_object"
 * and UserInfo as "User_object".
 */
public class LoginResponse implements Serializable {
    /**
     * An Integer, not an int, so it is null when the answer has no status code, and comparing it
     * with an int literal then throws NullPointerException on unboxing.
     */
    public Integer statusCode;
    public String message;
    public String accessToken;
    /**
     * Inside this file the type name Logins means the nested LoginResponse.Logins, which hides the
     * top-level com.pelronix.reilcrm.pojo.Logins. The two have the same fields but are different
     * types, so neither can be assigned or cast to the other; moving data means copying LoginID,
     * UserID and UserTypeID.
     */
    public Logins Logins;
    public UserInfo UserInfo;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String value) {
        this.accessToken = value;
    }

    public Logins getLogins() {
        return Logins;
    }

    public void setLogins(Logins value) {
        this.Logins = value;
    }

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo value) {
        this.UserInfo = value;
    }

    /**
     * The login: LoginID is the current user of the app (CreatedBy, LoginID), UserID the person it belongs to.
     */
    public static class Logins implements Serializable {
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

    /**
     * Serializable because the outer response holds it in a field, and serializing a response with
     * a non-null UserInfo would otherwise throw NotSerializableException.
     */
    public static class UserInfo implements Serializable {
        public String UserID;
        public String FirstName;
        public String SurName;
        public String RoleID;
        public String OrganisationID;

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String value) {
            this.UserID = value;
        }

        public String getFirstName() {
            return FirstName;
        }

        public void setFirstName(String value) {
            this.FirstName = value;
        }

        public String getSurName() {
            return SurName;
        }

        public void setSurName(String value) {
            this.SurName = value;
        }

        public String getRoleID() {
            return RoleID;
        }

        public void setRoleID(String value) {
            this.RoleID = value;
        }

        public String getOrganisationID() {
            return OrganisationID;
        }

        public void setOrganisationID(String value) {
            this.OrganisationID = value;
        }
    }
}
