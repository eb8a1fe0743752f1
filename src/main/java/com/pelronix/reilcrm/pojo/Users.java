/*
 * Serializable user record made entirely of strings: an ID, names, salutation, department, job
 * title and reporting IDs, contact details, login name and user type name. Fields are public and
 * the accessors pass values through, so nothing is validated, trimmed or copied, and an unset
 * member reads as null.
 */
package com.pelronix.reilcrm.pojo;

import java.io.Serializable;

/**
 * A row of the User table (server key "User"); also the profile of the signed-in user.
 */
public class Users implements Serializable {
    public String UserID;
    public String FirstName;
    public String SurName;
    /**
     * SalutationID, DepartmentID and JobTitleID are references held as strings; this class does
     * not resolve them to names.
     */
    public String SalutationID;
    public String DepartmentID;
    public String JobTitleID;
    /**
     * PhoneNo and EmailID are free text, and no format check happens when they are set.
     */
    public String PhoneNo;
    public String EmailID;
    public String Username;
    public String UserTypeName;
    /**
     * ReportingToID holds an ID as a string; nothing stops it equalling this UserID or pointing at
     * an ID with no matching row.
     */
    public String ReportingToID;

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

    public String getSalutationID() {
        return SalutationID;
    }

    public void setSalutationID(String value) {
        this.SalutationID = value;
    }

    public String getDepartmentID() {
        return DepartmentID;
    }

    public void setDepartmentID(String value) {
        this.DepartmentID = value;
    }

    public String getJobTitleID() {
        return JobTitleID;
    }

    public void setJobTitleID(String value) {
        this.JobTitleID = value;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String value) {
        this.PhoneNo = value;
    }

    public String getEmailID() {
        return EmailID;
    }

    public void setEmailID(String value) {
        this.EmailID = value;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String value) {
        this.Username = value;
    }

    public String getUserTypeName() {
        return UserTypeName;
    }

    public void setUserTypeName(String value) {
        this.UserTypeName = value;
    }

    public String getReportingToID() {
        return ReportingToID;
    }

    public void setReportingToID(String value) {
        this.ReportingToID = value;
    }
}
